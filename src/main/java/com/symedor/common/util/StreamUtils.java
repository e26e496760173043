/*
 * Stream helpers: copy moves every byte from in to out in 8 KB chunks and closes neither, and
 * close shuts a stream, only printing an IOException.
 */
package com.symedor.common.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Streams
 */
public class StreamUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Flushed so that buffered bytes reach the target before the caller uses or closes it.
		out.flush();
	}

	/**
	 * Closes quietly; null is allowed.
	 */
	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
