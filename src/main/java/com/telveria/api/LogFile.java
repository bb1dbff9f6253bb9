package com.telveria.api;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * LogFile class is designed to write SDK log on to the file in external storage of the device.
 */
public class LogFile {
	private static StringBuffer logfile = new StringBuffer();
	private static FileOutputStream outStream;
	
	private static boolean filecreated = false;

	/**
	 * Does nothing until createFileLog has opened the file; each entry then goes to the memory
	 * buffer and to the file, flushed every time.
	 */
	public static void addLog(String log)
	{
		if (filecreated) {
			logfile.append("\n Log :");
			logfile.append(log);
			try {
				log = log + "\n";
				outStream.write(log.getBytes());
				outStream.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens Log.txt in external storage without append, so an existing file is truncated; on
	 * failure filecreated stays false and addLog ignores calls.
	 */
	public static void createFileLog() {
		String ExternalStorageDirectoryPath = Environment
				.getExternalStorageDirectory().toString();

		File file = new File(ExternalStorageDirectoryPath, "Log.txt");
		try {
			if (outStream != null) {
				filecreated = false;
				outStream.close();
			}
			outStream = new FileOutputStream(file);
			filecreated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String getLogMsg() {
		return logfile.toString();
	}

	/**
	 * Used to clear the buffered log messages.
	 */
	private static void clearLogMsg() {
		logfile = new StringBuffer();
	}
}
