package com.symedor.common.imageloader;

import android.content.Context;

import com.symedor.common.util.FileUtils;
import com.symedor.common.util.MD5Util;
import com.symedor.common.util.StringUtils;

import java.io.File;

/**
 * Image cache files
 * 
 * @Class FileCache.java
 *
 */
public class FileCache {
	
	private File cacheDir = null;
	
	public FileCache(Context context, String imageCacheFolder) {
		String absoluteFolderPath = FileUtils.getFolderPath(context, imageCacheFolder);
		cacheDir =new File(absoluteFolderPath);
		if(!cacheDir.exists())
			cacheDir.mkdirs();
	}
	
	/**
	 * Create the cache file
	 * @param id  game id
	 * @param url  file's url
	 * @return
	 */
	public File getFile(String id, String url){
		String filename = encodeFileName(id, url);
		// Only a path is built here; the file may not exist yet.
		return new File(cacheDir, filename);
        
	}
	
	/**
	 * Builds the cache file name from the id and the MD5 of the url's last path segment.
	 * @param id
	 * @param fileUrl
	 * @return
	 */
	private String encodeFileName(String id, String fileUrl){
		String name;
		
		// A blank URL gives just the id and an underscore, e.g. "7_", so all blank URLs for one id
		// share one file.
		if(StringUtils.isBlank(fileUrl)){
			name = id + "_";
		} else {
			// Only the part after the last '/' is hashed. For id 7, ".../a/x.png" and
			// ".../b/x.png" both map to "7_" plus the MD5 of "x.png".
			String newName = fileUrl.substring(fileUrl.lastIndexOf('/')+1, fileUrl.length());
			name = id + "_" + MD5Util.encrypt(newName);
		}
		
		return name;
	}
	
}
