/*
 * Reads screen size and density from the context's display metrics and keeps one random identifier
 * per install in preferences.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtil {
	
	
	/**
	 * The first call stores a new random UUID under PrefUtil.UNIQUE_ID; later calls return that
	 * stored value.
	 */
	public static String getDeviceId(Context context) {
		String did  = PrefUtil.getStringValue(context,PrefUtil.UNIQUE_ID);
		if (did == null) {
			did = UUID.randomUUID().toString();
			PrefUtil.setValue(context, PrefUtil.UNIQUE_ID, did);
		}
		return did;
	}

	public int getDisplayHeight (Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels;
	}
	public int getDisplayWidth (Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels;
	}
	/**
	 * Pixels divided by dots per inch gives inches, e.g. 1080 px at 420 dpi is about 2.57 in.
	 */
	public float getPhysicalWidth (Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.widthPixels / displayMetrics.xdpi ;
	}
	public float getPhysicalHeight (Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return displayMetrics.heightPixels /displayMetrics.ydpi;
	}
	/**
	 * Converts dp to pixels; the added 0.5 makes a later int cast round, e.g. 10 dp at density
	 * 2.625 gives 26.75, cast to 26.
	 */
	public float convertDeviceIndependentToPhysical(Context context, float size) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		return size * displayMetrics.density + 0.5f;
	}
}
