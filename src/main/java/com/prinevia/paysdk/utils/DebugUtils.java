/*
 * Keeps one static append-mode writer on the log file: startDebug opens it, writeLog adds a line
 * with a timestamp, tag and message and flushes it, and finishDebug closes it. writeLog opens the
 * writer itself if startDebug has not run. The v, d, i, w and e methods write nothing and always
 * return -1, and printStackTrace turns a Throwable's stack trace into a String.
 */
package com.prinevia.paysdk.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends timestamped lines to PrineViaSdk/debug.log on external storage and does nothing while
 * storage is not mounted.
 */
public class DebugUtils {
	/**
	 * Shared by every writeLog call; lines get stamps such as 2000-01-01_12:00:00 in the US
	 * locale.
	 */
	private final static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
	private static FileWriter logWriter;

	public static void startDebug() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath();
			String logDir = sdcardPath + File.separator + "PrineViaSdk" + File.separator;
			File logDirFile = new File(logDir);
			// mkdir creates only the last directory, which works here because external storage is
			// mounted and its root already exists.
			if (logDirFile != null && !logDirFile.exists()) {
				logDirFile.mkdir();
			}
			File logFile = new File(logDir + "debug.log");
			try {
				// Opening in append mode keeps lines from earlier sessions.
				logWriter = new FileWriter(logFile, true);
				// Writes a separator line so each session's lines can be told apart in the file.
				writeLog("-------------", "---------------------------------------");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private static void writeLog(String tag, String msg) {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			if (logWriter == null) {
				// startDebug sets the writer before it calls writeLog, so this lazy open does not
				// start another open.
				startDebug();
			}
			try {
				logWriter.append(timestampFormat.format(new Date()));
				logWriter.append(" ");
				logWriter.append(tag);
				logWriter.append(" ");
				logWriter.append(msg);
				logWriter.append("\r\n");
			 // Flushing after each line puts it in the file right away, without waiting for
			 // finishDebug.
			 logWriter.flush();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void finishDebug() {
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static int v(String TAG, String msg) {
		return -1;
	}

	public static int d(String TAG, String msg) {
		return -1;
	}

	public static int i(String TAG, String msg) {
		return -1;
	}

	public static int w(String TAG, String msg) {
		return -1;
	}

	public static int e(String TAG, String msg) {
		return -1;
	}

	public static String printStackTrace(Throwable e) {
		StringWriter sw = new StringWriter();
		// The trace is printed into an in-memory StringWriter, so nothing reaches the console or
		// the log file.
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
