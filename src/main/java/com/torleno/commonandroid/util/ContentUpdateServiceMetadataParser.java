/*
 * Reads the content service's JSON replies with a lenient JsonReader. parseMetadata checks the
 * status code and turns each element of the item array into a ContentUpdateInfo, returning the
 * last one, while parseForError only checks the status. Either method throws IOException on a
 * status other than SUCCESS or on malformed JSON.
 */
package com.torleno.commonandroid.util;

import android.util.JsonReader;
import android.util.Log;

import com.torleno.commonandroid.db.ContentUpdateInfo;

import java.io.IOException;
import java.io.StringReader;

/**
 * Parses the responses of the content update service.
 */
public class ContentUpdateServiceMetadataParser {

    /**
     * JSON field names of the service's replies.
     */
    private static final String NAME_BUNDLE_ID = "bundleId";
    private static final String NAME_CONTENT_ID = "contentId";
    private static final String NAME_ITEM = "item";
    private static final String NAME_NAME = "name";
    private static final String NAME_PUBLISHED_TIME_STAMP = "publishedTimeStamp";
    private static final String NAME_SIZE_IN_BYTES = "sizeInBytes";
    private static final String NAME_STATUS_CODE = "statusCode";
    private static final String VALUE_STATUS_CODE_SUCCESS = "SUCCESS";

    /**
     * Fields are handled in document order: for {"statusCode":"SUCCESS","item":[{..},{..}]} the
     * second item is returned. With no item key or an empty array the result is null, and a
     * failing status throws wherever it appears.
     */
    public ContentUpdateInfo parseMetadata(String json) throws IOException {

        ContentUpdateInfo info = null;
        JsonReader reader = null;
        reader = new JsonReader(new StringReader(json));
        // Lenient mode accepts JSON that is not strictly well formed, such as unquoted names.
        reader.setLenient(true);

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(NAME_STATUS_CODE)) {
                String statusCode = reader.nextString();
                if (!statusCode.equals(VALUE_STATUS_CODE_SUCCESS)) {
                    Log.i(getClass().getSimpleName(), "status code= " + statusCode);
                    throw new IOException("server returned error status code " + statusCode);
                }

            } else if (name.equals(NAME_ITEM)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Each element replaces the previous result, so only the last item survives.
                    info = setContentUpdateInfoValue(reader);
                }
                reader.endArray();
            } else {
                // Skips unknown fields, including nested objects and arrays.
                reader.skipValue();
            }
        }
        reader.endObject();
        return info;
    }

    /**
     * Returns normally when the status is SUCCESS or when no statusCode field exists; it stops at
     * a SUCCESS status without reading the rest of the object.
     */
    public void parseForError(String json) throws IOException {

        JsonReader reader = null;
        reader = new JsonReader(new StringReader(json));
        reader.setLenient(true);

        reader.beginObject();

        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(NAME_STATUS_CODE)) {
                String statusCode = reader.nextString();
                if (!statusCode.equals(VALUE_STATUS_CODE_SUCCESS)) {
                    Log.i(getClass().getSimpleName(), "status code= " + statusCode);
                    throw new IOException("server returned error status code " + statusCode);
                } else {
                    break;
                }
            } else {
                reader.skipValue();
            }
        }
    }

    /**
     * Reads one item object; fields it does not know are skipped and fields that are absent are
     * never set.
     */
    private ContentUpdateInfo setContentUpdateInfoValue(JsonReader reader) throws IOException {
        ContentUpdateInfo cui = new ContentUpdateInfo();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals(NAME_CONTENT_ID)) {
                cui.setContentId(reader.nextString());
            } else if (name.equals(NAME_BUNDLE_ID)) {
                cui.setBundleId(reader.nextString());
            } else if (name.equals(NAME_NAME)) {
                cui.setName(reader.nextString());
            } else if (name.equals(NAME_SIZE_IN_BYTES)) {
                // nextLong throws if the value cannot be read as a long, which aborts the whole
                // parse.
                cui.setSizeInBytes(reader.nextLong());
            } else if (name.equals(NAME_PUBLISHED_TIME_STAMP)) {
                String nextString = reader.nextString();
                cui.setPublishedTimeStamp(nextString);
                // The same raw string goes to both setters; the formatted value is the one
                // compared with the stored timestamp.
                cui.setFormattedPublishedTimeStamp(nextString);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return cui;
    }
}
