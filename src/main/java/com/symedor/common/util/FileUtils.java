package com.symedor.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Files
 */
public class FileUtils {

	/**
	 * The text of folder/fileName, or "" when it can't be read; never null.
	 */
	public static String readString(Context context, String folder, String fileName) {
		InputStream in = null;
		try {
			in = new FileInputStream(new File(folder, fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copy(in, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		} finally {
			StreamUtils.close(in);
		}
	}

	/**
	 * Appends text to folder/fileName, making both if needed.
	 */
	public static void appendFile(String text, String folder, String fileName) {
		new File(folder).mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName), true);
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtils.close(out);
		}
	}

	public static void deleteFiles(String path) {
		deleteFiles(new File(path));
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}

}
