/*
 * Copies assets and files to disk through StreamToFileWriter, taking only the first entry from a
 * zip source. setContext must be called before copyAssetIfNeeded, which reads assets through the
 * context; it returns this so the calls can be chained.
 */
package com.torleno.commonandroid.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class FileUtil {
	
	Context context;
	
	public FileUtil setContext(Context context) {
		this.context = context;
		return this;
	}
	
	/** Copy a file from assets at assetLocation to destDir/destFile.
	 *  A ".zip" asset is unzipped (first entry only) unless isPlain is set,
	 *  in which case it is copied as is.
	 * **/
	public  boolean copyAssetIfNeeded(
			String assetLocation, String destDir, String destFile, boolean overwrite, boolean isPlain) throws IOException {

		boolean copied = false;

		File destDirF = new File(destDir);
		if (!destDirF.exists()) {
			destDirF.mkdirs();
		}
		File destFileF = new File(destDirF, destFile);
		File tmpDestFileF = new File(destDirF, destFile+".tmp");
		
		// Returns false only here, when an existing file is kept; every other path returns true or
		// throws.
		if (!overwrite && destFileF.exists()) {
			return copied;
		}
		InputStream is = null;
		

		// getNextEntry positions the stream on the first entry, and reads end at that entry's end,
		// so any later entries are ignored.
		if (!isPlain && assetLocation.endsWith(".zip")) {
			Log.i(getClass().getSimpleName(), "zipped asset");
			is = new ZipInputStream(new BufferedInputStream(context.getAssets().open(assetLocation)));
			((ZipInputStream) is).getNextEntry();
		}
		else {
			
			Log.i(getClass().getSimpleName(), "plain asset");
			is = context.getAssets().open(assetLocation);
		}
		
		StreamToFileWriter stf = new StreamToFileWriter();
		// Writing goes to the .tmp file first, so if it throws, the old destination file is still
		// in place.
		stf.write(is, tmpDestFileF);
		
		//Now the tmpDestFileF is complete. Just do rename of tmp to actual file.
		destFileF.delete();
		tmpDestFileF.renameTo(destFileF);
		copied = true;
		Log.i(this.getClass().getSimpleName(), "copied asset to " + destFileF);
		
		
		return copied;
	}
	
	public void copyFile(String src, String dest) throws IOException {
		
		InputStream is = new FileInputStream(src);
		StreamToFileWriter stf = new StreamToFileWriter();
	
		stf.write(is, new File(dest));
	}
	
	/**
	 * Deletes dest before opening the source, so if the source cannot be opened the old file is
	 * already gone.
	 */
	public void unzipFile(String src, String dest) throws IOException {

		File destFile = new File(dest);
		destFile.delete();
		InputStream is = null;

		 is = new ZipInputStream(new BufferedInputStream(new FileInputStream(src)));
			((ZipInputStream) is).getNextEntry();
		StreamToFileWriter stf = new StreamToFileWriter();
	
		stf.write(is, destFile);
		Log.i(getClass().getSimpleName(), "unzipped " + src + " to " + destFile);
		
		
	}
	
}
