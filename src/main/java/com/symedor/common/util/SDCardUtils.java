package com.symedor.common.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * SDCard
 */
public class SDCardUtils {

	/**
	 * Gets whether or not SD card available
	 * @return
	 */
	public static boolean isMounted() {
		// Only MEDIA_MOUNTED counts, so a read-only mount is treated as unavailable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * @param context
	 * @return Local SD card path Method
	 */
	public static String getExternalCacheDir(Context context){
		return getExternalDir(context, true);
	}
	
	/**
	 * @param context
	 * @return Local SD card path Method
	 */
	public static String getExternalFileDir(Context context){
		return getExternalDir(context, false);
	}
	
	/**
	 * Select a file path where filesDir or cacheDir
	 * @param context
	 * @param isCache
	 * @return
	 */
	private static String getExternalDir(Context context, boolean isCache){
		String dataPath;
		
		// Without mounted external storage, the internal cache or files directory is used instead.
		if (!isMounted()){
			dataPath = (isCache ? context.getCacheDir().getAbsolutePath() : context.getFilesDir().getAbsolutePath()) + File.separator;
		} else {
			StringBuilder sb = new StringBuilder();
			File file;

			if(isCache){
				file = context.getExternalCacheDir();
			}else{
				file = context.getExternalFilesDir(null);
			}
			// The Context methods can return null even when storage is mounted; the app-specific
			// path is then built by hand.
			if (file != null) {
				sb.append(file.getAbsolutePath()).append(File.separator);
			} else {
			   // Build the app-specific external directory path by hand
			   sb.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/").append(context.getPackageName()).append(isCache ? "/cache/" : "/files/")
			   				.append(File.separator);
			}
			// The hand-built path ends in a doubled separator, e.g.
			// ".../Android/data/pkg/cache//". File collapses it, but the returned string keeps it.
			File folder = new File(sb.toString());
	        // Only the external branch creates the folder. Callers join file names directly onto
	        // the trailing separator.
	        if(!folder.exists()){
	        	folder.mkdirs();
	        }
	        dataPath = sb.toString();
		}
		
        return dataPath;
	}

}
