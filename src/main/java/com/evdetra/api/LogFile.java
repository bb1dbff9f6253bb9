/*
 * Static log writer: createFileLog opens Log.txt at the external storage root, and only after that
 * does addLog write each message plus a newline to it, flushing every time, while also keeping a
 * copy in memory.
 */
package com.evdetra.api;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LogFile {
	private static StringBuffer logfile =new StringBuffer();
	private static FileOutputStream outStream;
	private static boolean filecreated = false;
	
	
	public static void addLog(String arg_logtxt)
	{
		if (filecreated == true)
		{
		logfile.append("\n Log :");
		logfile.append(arg_logtxt);
		try {
			arg_logtxt = arg_logtxt+"\n";
			outStream.write(arg_logtxt.getBytes());
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		}	
		
	}
	public static void createFileLog()
		{
		String path = Environment.getExternalStorageDirectory().toString();

		File sddirect = new File(path, "Log.txt");
	
	
			try {
				if (outStream != null) {
					// Clearing the flag before close stops addLog from writing to the stream being
					// replaced; if opening the new file throws, the flag stays false and logging
					// stops.
					filecreated = false;
					outStream.close();
				}
				// Opened without append, so an existing Log.txt is truncated.
				outStream = new FileOutputStream(sddirect);
			filecreated = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	private static String getLogMsg()
	{
		return  logfile.toString();
	}
	private static void clearLogMsg()
	{
	
		logfile = new StringBuffer();
	}
}
