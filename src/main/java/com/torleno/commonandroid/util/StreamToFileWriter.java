/*
 * Copies an input stream to a file or output stream in chunks of up to 32767 bytes and can report
 * progress through an optional Handler. The File overloads open a buffered FileOutputStream,
 * delegate to the matching stream overload and close the output. The stream overloads copy and
 * close the input in a finally block. Each chunk sends a STREAM_PROGRESS message, and an
 * IOException sends STREAM_ERROR before it is rethrown.
 */
package com.torleno.commonandroid.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamToFileWriter {
	
	public static final int STREAM_PROGRESS = 500;
	public static final int STREAM_ERROR = 499;
	
	/**
	 * Null by default, in which case no progress or error messages are sent.
	 */
	Handler progressHandler;
	
	static final int BUFFER_LENGTH = 32767;
	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}
	
	/**
	 * Closes both streams when done; a failed final flush on closing the output is thrown, and
	 * close errors after an earlier failure are ignored.
	 */
	public void write (InputStream srcStream, File dest) throws IOException {
		OutputStream os = null;
		try {
			Log.i(getClass().getSimpleName(), "os before = " + os
					+ " dest file = " + dest);
			os = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_LENGTH);
			Log.i(getClass().getSimpleName(), "os before write = " + os
					+ " srcStream = " + dest);
			write(srcStream, os);
			os.close();
		} finally {
			
			// os is null only when the file could not be opened, and then nothing was written.
			if (os != null) {
				try {
					os.close();
				}catch (IOException ie) {}
			}
		}
	}

	public void write (InputStream srcStream, OutputStream os) throws IOException {
		long totalCount = 0;
		
		try {
			byte[] buf = new byte[BUFFER_LENGTH];
			int count;
			
			
			
			Log.i(getClass().getSimpleName(), "is= " + srcStream);
			// read may return fewer bytes than the buffer holds; only count bytes are written, and
			// -1 ends the loop.
			while ((count = srcStream.read(buf, 0, buf.length))
					!= -1) {
				os.write(buf, 0, count);
				totalCount += count;
				// arg1 carries the bytes of this chunk, not a running total, so a receiver must
				// sum them; e.g. 100000 bytes read in full buffers give 32767, 32767, 32767 and
				// 1699.
				sendProgressMessage(STREAM_PROGRESS, count);
			}
				Log.i(this.getClass().getSimpleName(), "stream totalCount= " + totalCount);
			
		} catch (IOException ie) {
			Log.i(getClass().getSimpleName(), "stream error", ie);
			sendProgressMessage(STREAM_ERROR, -1);
			throw ie;
		}
		finally {
			if (srcStream != null) {
				try {
					
					srcStream.close();
				} catch (IOException ie) {}
			}
		}
	}
	
	/**
	 * Returns true when the copy completes; any failure throws instead, so false is never
	 * returned.
	 */
	public boolean writeWithIndicator (InputStream srcStream, File dest) throws IOException {
		OutputStream os = null;
		boolean success= false;
		try {
			Log.i(getClass().getSimpleName(), "os before = " + os
					+ " is before= " + srcStream + " dest file = " + dest);
			os = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_LENGTH);
			Log.i(getClass().getSimpleName(), "os after = " + os);
			success = writeWithIndicator(srcStream, os);
			os.close();
		} finally {
			
			if (os != null) {
				try {
					os.close();
				}catch (IOException ie) {}
			}
		}
		return success;
	}

	public boolean writeWithIndicator (InputStream srcStream, OutputStream os) throws IOException {
		long totalCount = 0;
		Log.i(getClass().getSimpleName(), "db writing is started");
		try {
			byte[] buf = new byte[BUFFER_LENGTH];
			int count;

			while ((count = srcStream.read(buf, 0, buf.length))
					!= -1) {
				os.write(buf, 0, count);

				totalCount += count;

				sendProgressMessage(STREAM_PROGRESS, count);
			}
				Log.i(this.getClass().getSimpleName(), "stream totalCount= " + totalCount);
			return true;
		} catch (IOException ie) {
			Log.i(getClass().getSimpleName(), "stream error", ie);
			sendProgressMessage(STREAM_ERROR, -1);
			throw ie;
		}
		finally {
			if (srcStream != null) {
				try {

					srcStream.close();
				} catch (IOException ie) {}
			}
		}
	}
	
	/**
	 * Messages come from Message.obtain's pool and are handled on the Handler's own thread, so
	 * progress can be posted from a background copy.
	 */
	void sendProgressMessage (int action, int progress) {
		if (progressHandler != null) {
			Message msg = Message.obtain();
			msg.what = action;
			msg.arg1 = progress;
			progressHandler.sendMessage(msg);
			
		}
	}


}
