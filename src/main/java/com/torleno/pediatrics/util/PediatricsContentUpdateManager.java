/*
 * Supplies a fixed metadata content set id and metadata version to the inherited update logic by
 * overriding two getters that return string constants.
 */
package com.torleno.pediatrics.util;

import android.content.Context;

import com.torleno.commonandroid.util.ContentUpdateManager;

public class PediatricsContentUpdateManager extends ContentUpdateManager
{
	/**
	 * Constant -- Metadata Content SetId
	 */
	private static final String META_DATA_CONTENT_SET_ID = "9105";

	/**
	 * Constant -- Metadata Version
	 */
	private static final String META_DATA_VERSION = "1";

	/**
	 * Adds no setup of its own; the context goes straight to the base constructor.
	 */
	public PediatricsContentUpdateManager(Context context) {
		super(context);
	}

	@Override
	public String getMetadataContentSetId() {
		return META_DATA_CONTENT_SET_ID;
	}

	/**
	 * The version is returned as a string, not a number, to match the overridden signature.
	 */
	@Override
	public String getMetadataVersion() {
		return META_DATA_VERSION;
	}
}
