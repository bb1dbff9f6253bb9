/*
 * Appends log messages to Log.txt in external storage once createFileLog has opened it, and also
 * keeps them in an in-memory buffer.
 */
package com.cynevio.api;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class LogFile {
	private static StringBuffer logfile = new StringBuffer();
	private static FileOutputStream outStream;
	private static boolean filecreated = false;

	public static void addLog(String msg) {
		// Messages are dropped, not queued, until a stream is open, and each write is flushed at
		// once.
		if (filecreated)
			try {
				logfile.append("\n Log :");
				logfile.append(msg);
				msg += "\n";
				outStream.write(msg.getBytes());
				outStream.flush();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	}

	public static void createFileLog() {
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file = new File(extStorageDirectory, "Log.txt");
		if (outStream != null) {
			// The flag is cleared before closing so that addLog skips the old stream. Opening in
			// non-append mode truncates any existing Log.txt.
			filecreated = false;
			try {
				outStream.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			outStream = new FileOutputStream(file);
			filecreated = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}
	
	private static String getLogMsg(){
		return logfile.toString();
	}
	
	private static void clearLogMsg(){
		logfile = new StringBuffer();
	}
}
