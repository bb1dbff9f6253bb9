/*
 * Static logging that tags each message with thread ID, caller class, method and line. It writes
 * the message to Logcat in chunks and, when logFile is set, also appends a trimmed, timestamped
 * copy to that file. Every convenience overload funnels into log(type, TAG, message), and all but
 * the three-argument primary and secondary forms log at error level.
 */
package com.melleBex.fpssdkservice.support;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PrintLog {
    public static File logFile = null;

    public static void log(String type, String TAG, String message) {
        String BASE_LOG_TAG = "RENRATRA_FPS_Iris_SDK ";
        message = BASE_LOG_TAG + buildMessage(message);
        TAG = "EVOL_FPS_SDK_" + TAG;
        logInFile(TAG, message);
        // Logcat gets the first 4053 characters at the requested level, and unknown types fall
        // back to error. The loop below sends the rest at error level: a 9000-character message
        // gives chunks 0-4053, 4053-8106 and 8106-9000.
        String first = message.substring(0, Math.min(4053, message.length()));
        if (type.equalsIgnoreCase("v")) {
            Log.v(TAG, first);
        } else if (type.equalsIgnoreCase("d")) {
            Log.d(TAG, first);
        } else if (type.equalsIgnoreCase("i")) {
            Log.i(TAG, first);
        } else if (type.equalsIgnoreCase("w")) {
            Log.w(TAG, first);
        } else if (type.equalsIgnoreCase("e")) {
            Log.e(TAG, first);
        } else {
            Log.e(TAG, first);
        }

        for (int i = 4053; i < message.length(); i += 4053) {
            try {
                Log.e(TAG, message.substring(i, Math.min(i + 4053, message.length())));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String buildMessage(String msg) {

        Thread thread = Thread.currentThread();
        // Index 5 counts frames down from the top of this thread's stack, so the reported caller
        // is right only at one call depth. Reaching log through a different number of wrappers
        // shifts it to another frame.
        StackTraceElement stl = thread.getStackTrace()[5];

        String className = stl.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);

        return String.format(Locale.US, "[%d] %s.%s(Line:%d) %s", thread.getId(), className,
                stl.getMethodName(), stl.getLineNumber(), msg);

    }

    public static void log(String Tag, String message) {
        log("e", Tag, message);
    }

   public static void debugLog(String Tag, String message) {
        log("e", Tag, message);
    }

    public static void primaryLog(String Tag, String message) {
        log("e", Tag, message);
    }

   public static void secondaryLog(String Tag, String message) {
       log("e", Tag, message);

   }

    public static void titleLog(String message) {
        String finalText = "";
        if (message.length() == 1) {
            for (int i = 0; i < 90; i++)
                finalText += message;
        } else {
            // Centres the text in dashes to 90 characters. For example, "ABC" gives (88-3)/2 = 42
            // dashes on each side, making 89 characters, and the loop adds one more.
            int dash = (88 - message.length()) / 2;
            String d = "";
            for (int i = 0; i < dash; i++)
                d += "-";
            finalText = d + " " + message + " " + d;
            while (finalText.length() < 90) {
                finalText += "-";
            }
        }
        // With two arguments this call resolves to log(Tag, message), so "e" becomes the tag, not
        // the level.
        log("e", finalText);
    }

    public static void primaryLog(String type, String Tag, String message) {
        log(type, Tag, message);
    }

    public static void secondaryLog(String type, String Tag, String message) {
        log(type, Tag, message);

    }

    public static void log(String message) {
        log("SPAYCardApp", message);
    }

    public static void logInFile(String TAG, String message) {
        // File lines are capped at 1000 characters even though Logcat gets the full message. An
        // empty TAG writes the message after blank lines with no timestamp.
        if(message.length() > 1000){
            message = message.substring(0,1000);
        }
        if (logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                if (!TAG.equals(""))
                    writer.append( "\n" +currentTime() +" ::: " + TAG + " :: " +message);
                else {
                    message = "\n\n\n\n\n" + message;
                    writer.append(message);
                }
                writer.flush();
            } catch (Exception e) {
               Log.e(TAG,"Exception : "+e.getMessage());
            }
        }
    }

    public  static String currentTime() {

        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
        Date resultDate = new Date(System.currentTimeMillis());
        return sdf.format(resultDate);
    }
}
