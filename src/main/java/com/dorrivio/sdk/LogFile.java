/*
 * Writes log messages to Log.txt in external storage and keeps a copy in a shared in-memory
 * buffer. createFileLog must be called first: it opens the file and sets the flag, and until then
 * addLog drops every message. Each message is flushed to the file right after it is written.
 */
package com.dorrivio.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFile {

	private static StringBuffer logfile = new StringBuffer();
	private static FileOutputStream outStream;
	private static boolean filecreated = false;
	private static final String TAG = "AcmeSDK1.0LogFile";

	public static void addLog(String msg) {
		if (filecreated) {
			logfile.append("\n Log :");
			logfile.append(msg);
			try {
				// The buffer copy gets a "\n Log :" prefix, while the file gets the bare message
				// followed by a newline.
				msg = msg + "\n";
				outStream.write(msg.getBytes());
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void createFileLog() {

		String extStorageDirectory = Environment
				.getExternalStorageDirectory().toString();

		File file = new File(extStorageDirectory, "Log.txt");
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Each call truncates Log.txt and replaces the stream after closing the previous
			// one.
			outStream = new FileOutputStream(file);
			filecreated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String getLogMsg() {
		return logfile.toString();
	}

	private static void clearLogMsg() { // Code to clear the text
		logfile = new StringBuffer();
	}
}
