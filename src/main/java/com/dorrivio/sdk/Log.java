package com.dorrivio.sdk;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class is used for logging within the SDK It will Prepend Class,Line
 * Number as well as Thread Id in all the logs printed on Android Console
 * 
 */
public class Log {
	/**
	 * Logging is on by default. The flag is checked before any message is built, so disabled
	 * logging skips the stack walk.
	 */
	private static boolean blLogEnable = true;
	private static final String TAG = "Log";

	private static String buildMessage(String msg) {
		try {
			Thread thread = Thread.currentThread();
			// frame of the caller of e/i/d/w/v
			StackTraceElement stl = thread.getStackTrace()[4];
			// The frame depth is fixed. Calling buildMessage from a different depth reports the
			// wrong caller, and a stack that is too short falls back to the "[Location Error]"
			// prefix.
			String className = stl.getClassName();
			// This keeps only the simple class name: "a.b.Main" becomes "Main". A name without a
			// dot is kept whole.
			className = className.substring(className.lastIndexOf(".") + 1);

			// Locale.US keeps the digits ASCII. The result looks like "[12] Main.onCreate(Line:40)
			// msg".
			return (String.format(Locale.US, "[%d] %s.%s(Line:%d)  %s",
					thread.getId(), className, stl.getMethodName(),
					stl.getLineNumber(), msg));
		} catch (Exception e) {
			return "[Location Error]  " + msg;
		}
	}

	/**
	 * Return the value of blLogEnable
	 * */
	public static boolean isEnabled() {
		return blLogEnable;
	}

	/**
	 * Set/Reset the value of blLogEnable variable
	 * @param enable
	 *            The boolean value for setting the loggging Enable.
	 */
	public static void setEnable(boolean enable) {
		Log.blLogEnable = enable;
	}

	/**
	 * Send an ERROR log message, given TAG and MESSAGE.
	 * 
	 * @param tag
	 *            agruments indicates the Tag which should be printed in logs.
	 * @param msg
	 *            the message shown in the logs.
	 * */
	public static void e(String tag, String msg) {
		if (blLogEnable)
			android.util.Log.e(tag, buildMessage(msg));
	}

	/**
	 * Send an INFO log message, given TAG and MESSAGE; it is written at ERROR level.
	 * 
	 * @param tag
	 *            agruments indicates the Tag which should be printed in logs.
	 * @param msg
	 *            the message shown in the logs.
	 * */

	public static void i(String tag, String msg) {
		if (blLogEnable)
			android.util.Log.e(tag, buildMessage(msg));
	}

	/**
	 * Send an DEBUG log message, given TAG and MESSAGE; it is written at ERROR level.
	 * 
	 * @param tag
	 *            agruments indicates the Tag which should be printed in logs.
	 * @param msg
	 *            the message shown in the logs.
	 * 
	 * 
	 * */
	public static void d(String tag, String msg) {
		if (blLogEnable)
			android.util.Log.e(tag, buildMessage(msg));
	}

	/**
	 * Send an WARN log message, given TAG and MESSAGE; it is written at ERROR level.
	 * 
	 * @param tag
	 *            agruments indicates the Tag which should be printed in logs.
	 * @param msg
	 *            the message shown in the logs.
	 * 
	 * */
	public static void w(String tag, String msg) {
		if (blLogEnable)
			android.util.Log.e(tag, buildMessage(msg));
	}

	/**
	 * Send an VERBOSE log message, given TAG and MESSAGE; it is written at ERROR level.
	 * 
	 * @param tag
	 *            agruments indicates the Tag which should be printed in logs.
	 * @param msg
	 *            the message shown in the logs.
	 * */

	public static void v(String tag, String msg) {
		if (blLogEnable)
			android.util.Log.e(tag, buildMessage(msg));
	}


	static File fl = null;
	static PrintWriter prn = null;

	
	static void openLogFile() {
		try {
			File path = Environment.getExternalStorageDirectory();
			// The name has only second precision and the default locale's month name, so two opens
			// in the same second pick the same file.
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMM_HHmmss");
			String ts = sdf.format(new Date());

			fl = new File(path, "log_" + ts + ".txt");
			Log.e(TAG, "File name " + fl.toString());
			if (!fl.exists())
				fl.createNewFile();

			// PrintWriter(File) truncates any existing file.
			prn = new PrintWriter(fl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void closeLogFile() {
		try {
			// If openLogFile failed, prn is null, and the resulting exception is only printed.
			prn.close();
			fl = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	static void writeToFile(String s) {
		try {
			// The writer does not flush automatically, so text reaches the file only when it is
			// closed.
			prn.append(s);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
