package com.telrino.sdk;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Used to create a log file(".txt") in the root directory of SDCard of target device.
 * 
 */
public class LogFile {
	
	private static StringBuffer logfile = new StringBuffer();
	private static FileOutputStream outStream;
	private static boolean filecreated = false;
	
	/**
	 * Make and add a log entry to the log file.
	 * @param msg Log message
	 */
	public static void addLog(String msg)
	{
		// Logging is silently skipped until createFileLog has opened the file.
		if(filecreated){
			// The in-memory copy gets a " Log :" prefix, while the file gets the bare message plus
			// a newline.
			logfile.append("\n Log :");
			logfile.append(msg);
			try 
			{
				msg = msg + "\n";
				// getBytes uses the platform default charset.
				outStream.write(msg.getBytes());
				outStream.flush();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Creates a file on SDCard of target device, will create the log and write on it
	 */
	public static void createFileLog()
	{
		String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
		File file = new File(extStorageDirectory, "Log.txt");
		try {
			if (outStream != null) {
				filecreated = false;
				outStream.close();
			}
			// Opens without append, so each call overwrites any earlier Log.txt.
			outStream = new FileOutputStream(file);
			// Set only after the stream opens; if opening fails, addLog stays a no-op.
			filecreated = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	private static String getLogMsg()
	{
		return logfile.toString();
	}
	private static void clearLogMsg()
	{
		logfile = new StringBuffer();
	}
}
