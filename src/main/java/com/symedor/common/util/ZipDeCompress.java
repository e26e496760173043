package com.symedor.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzipping
 */
public class ZipDeCompress {

	/**
	 * Unpacks the zip file into folder and returns the name of its top folder (the first part of
	 * the first entry's name), e.g. "chart_v2" for entries "chart_v2/temp_chart.html".
	 */
	public static String decompression(String zipFile, String folder) throws IOException {
		String top = null;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				String name = entry.getName();
				if (top == null) {
					int index = name.indexOf('/');
					top = index < 0 ? name : name.substring(0, index);
				}
				File file = new File(folder, name);
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					StreamUtils.copy(in, out);
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
		return top;
	}

}
