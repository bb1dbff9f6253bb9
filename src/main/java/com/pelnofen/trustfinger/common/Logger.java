package com.pelnofen.trustfinger.common;

import android.util.Log;

/**
 * Tagged logging to android.util.Log, for all loggers on or off at once.
 */
public class Logger {
    private static boolean logEnabled = true;
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void log(String msg) {
        if (logEnabled) {
            Log.d(tag, msg);
        }
    }

    public void error(String msg) {
        if (logEnabled) {
            Log.e(tag, msg);
        }
    }
}
