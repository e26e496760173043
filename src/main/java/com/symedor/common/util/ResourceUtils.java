/*
 * Reads resources through a Context: the text of an asset file, or a color or dimension by
 * resource id.
 */
package com.symedor.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 资源工具类
 */
public class ResourceUtils {
	
	/**
	 * 读取assets文件中的文件内容
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String getFileFromAssets(Context context, String fileName){
		// Returns null for a null context or an empty name, and also when the asset cannot be
		// opened or read.
		if(context == null || TextUtils.isEmpty(fileName)) return null;
		
		StringBuilder s = new StringBuilder("");
		try (BufferedReader br = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open(fileName)))) {
			String line;
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped: lines "a" and "b" come back as "ab".
				s.append(line);
			}
			return s.toString();
		} catch (IOException e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static int getColor(Context context, int color){
	    return context.getResources().getColor(color);
	}
	
	public static float getDimen(Context context, int dimen){
	    return context.getResources().getDimension(dimen);
	}

}
