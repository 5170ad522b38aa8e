package com.torleno.commonandroid.db;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One content bundle as the content update service describes it.
 */
public class ContentUpdateInfo {

	/**
	 * The service's publishedTimeStamp format, in UTC.
	 */
	static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	String contentId;
	String bundleId;
	String name;
	long sizeInBytes;
	String publishedTimeStamp;
	long formattedPublishedTimeStamp;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getBundleId() {
		return bundleId;
	}

	public void setBundleId(String bundleId) {
		this.bundleId = bundleId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSizeInBytes(long sizeInBytes) {
		this.sizeInBytes = sizeInBytes;
	}

	public void setPublishedTimeStamp(String publishedTimeStamp) {
		this.publishedTimeStamp = publishedTimeStamp;
	}

	/**
	 * @return the published time stamp in epoch milliseconds
	 */
	public long getFormattedPublishedTimeStamp() {
		return formattedPublishedTimeStamp;
	}

	/**
	 * Reads the service's time stamp; one that cannot be read fails like any other bad answer.
	 */
	public void setFormattedPublishedTimeStamp(String publishedTimeStamp) throws IOException {
		SimpleDateFormat sdf = new SimpleDateFormat(TIMESTAMP_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			this.formattedPublishedTimeStamp = sdf.parse(publishedTimeStamp).getTime();
		} catch (ParseException e) {
			throw new IOException("unreadable publishedTimeStamp " + publishedTimeStamp, e);
		}
	}
}
