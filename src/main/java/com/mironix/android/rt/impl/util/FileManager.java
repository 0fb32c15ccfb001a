/*
 * Reads, writes, ages and deletes SDK files by name, and every method resolves the name through
 * one helper, so they all see the same folder for the same context. Content is handled as whole
 * strings in a charset the caller chooses.
 */
package com.mironix.android.rt.impl.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Files of the SDK in the app's external files folder (the SD card), or its internal one when no
 * external storage is there.
 */
public class FileManager {

	private FileManager() {
	}

	private static File file(Context pContext, String pFileName) {
		File dir = pContext.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// folder is used instead, so a file's place can change between calls.
		return new File(dir != null ? dir : pContext.getFilesDir(), pFileName);
	}

	/** True when the file is missing or last written more than pMillis ago. */
	public static boolean fileTimestampOlderThan(Context pContext, String pFileName, long pMillis) {
		File f = file(pContext, pFileName);
		// A missing file counts as old; with pMillis 3600000, a file written two hours ago is
		// older and one written ten minutes ago is not.
		return !f.exists() || System.currentTimeMillis() - f.lastModified() > pMillis;
	}

	/** The file's content, or null when there is no such file. */
	public static String readFromSdCard(Context pContext, String pFileName, Charset pCharset) throws IOException {
		File f = file(pContext, pFileName);
		if (!f.exists()) {
			return null;
		}
		byte[] data = new byte[(int) f.length()];
		InputStream in = new FileInputStream(f);
		try {
			int off = 0;
			int n;
			// read may return fewer bytes than asked, so the loop goes on until the buffer is full
			// or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
		} finally {
			in.close();
		}
		return new String(data, pCharset);
	}

	public static void saveToSdCard(Context pContext, String pFileName, String pContent, Charset pCharset)
			throws IOException {
		File f = file(pContext, pFileName);
		// Creates missing parent folders for names that hold subfolders; the result is ignored,
		// and a failure shows up when the stream is opened.
		f.getParentFile().mkdirs();
		// Opening the stream replaces any earlier content of the file.
		OutputStream out = new FileOutputStream(f);
		try {
			out.write(pContent.getBytes(pCharset));
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(Context pContext, String pFileName) {
		return file(pContext, pFileName).delete();
	}
}
