/*
 * Checks a remote URL for newer database content and downloads it over the file at dbPathname. The
 * URL is a static field shared by all instances and must be set with setContentUrl before either
 * call. An update is found by comparing the response's etag header with the last-update value held
 * by the injected ContentMetadataDao, and a successful download stores the new etag there.
 * Progress reaches the optional Handler directly, as a size message, and through the
 * StreamToFileWriter.
 */
package com.torleno.commonandroid.db;

import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torleno.commonandroid.util.StreamToFileWriter;

import java.io.File;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class DropboxContentProviderImpl implements CloudContentProvider {
	
	static final String HEADER_NAME_UPDATE = "etag";
	static final String HEADER_NAME_LENGTH = "Content-Length";
	
	/**
	 * Static, so one URL serves every instance.
	 */
	static String contentUrl;
	
	StreamToFileWriter streamWriter = new StreamToFileWriter();
	
	String dbPathname;
	
	ContentMetadataDao metaDao;
	
	Handler progressHandler;
	
	public static void setContentUrl(String url) {
		contentUrl = url;
	}
	
	public void setDbPathname(String dbPathname) {
		this.dbPathname = dbPathname;
	}
	
	public void setContentMetadataDao(ContentMetadataDao md) {
		metaDao = md;
	}
	
	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
		this.streamWriter.setProgressHandler(progressHandler);
	}
	
	public boolean isUpdatedContentAvailable() {
		Log.i(this.getClass().getSimpleName(), "checking for content updates");
		HttpGet get = new HttpGet(contentUrl);
		AndroidHttpClient client = AndroidHttpClient.newInstance("dropboxcloud");
		
		try {
			HttpResponse response = client.execute(get);
			
			String etag = null;
			
			if (response != null) {
				for (Header header : response.getAllHeaders()) {
					Log.i(this.getClass().getSimpleName(), String.format("header %s = %s", header.getName(), header.getValue()));
				}
				
				if (response.getLastHeader(HEADER_NAME_UPDATE) != null) {
					etag = response.getLastHeader(HEADER_NAME_UPDATE).getValue();
				}
			}
			
			Log.i(this.getClass().getSimpleName(), "etag= " + etag);
			client.close();
			
			String dbUpdateValue = metaDao.fetchLastUpdate();
			
			Log.i(this.getClass().getSimpleName(), "dbUpdateValue= " + dbUpdateValue);
			
			// A missing etag also counts as an update, so a server without the header reports an
			// update on every check; any IOException reports none.
			boolean updateAvailable = etag == null || !etag.equals(dbUpdateValue);
			return updateAvailable;
		}
		catch (IOException e) {
			Log.i(this.getClass().getSimpleName(), "content check error", e);
			return false;
		}
		finally {
			client.close();
		}
	}
	
	public void fetchUpdatedContent() {
		Log.i(this.getClass().getSimpleName(), "getting content");
		HttpGet get = new HttpGet(contentUrl);
		AndroidHttpClient client = AndroidHttpClient.newInstance("dropboxcloud");
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("content fetch status " + response.getStatusLine());
			}
			String etag = null;
			
			if (response.getLastHeader(HEADER_NAME_UPDATE) != null) {
				etag = response.getLastHeader(HEADER_NAME_UPDATE).getValue();
			}
			 
			if (progressHandler != null) {
				if (response.getLastHeader(HEADER_NAME_LENGTH) != null) {
					// Message 501 carries the Content-Length as arg1, so the handler knows the
					// total size before writing starts.
					int max = Integer.parseInt(response.getLastHeader(HEADER_NAME_LENGTH).getValue());
					Message msg = Message.obtain();
					msg.what = 501;
					msg.arg1 = max;
					progressHandler.sendMessage(msg);
				}
			}

			Log.i(this.getClass().getSimpleName(), "writing content");
			
			// Writes to dbPathname plus ".tmp" first, so a failed download leaves the current file
			// in place; the old file is deleted only after the write completes.
			File tempPathname = new File(dbPathname + ".tmp");
			tempPathname.delete();
			
			streamWriter.write(response.getEntity().getContent(), tempPathname);
			Log.i(this.getClass().getSimpleName(), "done writing content");
			
			File oldContent = new File(dbPathname);
			oldContent.delete();
			
			// A failed rename throws, so persistLastUpdate is skipped and the next check still
			// reports an update.
			if (!tempPathname.renameTo(new File(dbPathname))) {
				throw new IOException("content rename failed");
			}
			
			metaDao.persistLastUpdate(etag);
			
			Log.i(this.getClass().getSimpleName(), "done content update");
		}
		catch (IOException e) {
			Log.i(this.getClass().getSimpleName(), "content fetch error", e);
		}
		finally {
			client.close();
		}
	}
}
