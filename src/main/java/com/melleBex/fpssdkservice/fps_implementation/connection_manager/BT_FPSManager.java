/*
 * Provides a lazily created process-wide BT_FPSManager with a stored context and timestamped debug
 * logging. getInstance creates the object once under double-checked locking. setDebugLog switches
 * on both static flags that debugLog needs before it prints anything.
 */
package com.melleBex.fpssdkservice.fps_implementation.connection_manager;

import android.content.Context;

import com.melleBex.fpssdkservice.support.PrintLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BT_FPSManager {

    /**
     * volatile makes the double-checked locking in getInstance safe, so no thread can see a partly
     * constructed instance.
     */
    private static volatile BT_FPSManager instance = null;
    private static String TAG = "FPS_MANAGE";

    private Context mcontext;

    private static boolean debugOutput = false;
    private static boolean logEnabled = false;

    /**
     * Holds the hash code of the package name, not the name itself. It is 0 until setContext runs.
     */
    private int mPackageName = 0;


    public BT_FPSManager() {
    }

    /**
     * The second null check inside the lock keeps two racing threads from each creating an
     * instance.
     */
    public static BT_FPSManager getInstance() {
        if (debugOutput) {
            PrintLog.log(TAG, "in TransactionProcess TransactionProcess() : " + instance);
        }
        if (instance == null) {
            synchronized (BT_FPSManager.class) {
                if (instance == null) {
                    instance = new BT_FPSManager();
                    debugLog("first getInstance");
                }
            }
        } else {
            debugLog("repeated getInstance");
        }
        return instance;
    }


    public int InitFPS() {
        return 0;
    }

    public void setContext(Context context) {
        this.mcontext = context;
        // A null context throws NullPointerException here, and mcontext is already set to null by
        // then.
        mPackageName = mcontext.getPackageName().hashCode();
    }

    public String getDeviceDetails() {
        return null;
    }

    /**
     * Prints a millisecond timestamped line, but only when both logEnabled and debugOutput are on.
     */
    public static void debugLog(String msg) {
        if (logEnabled) {
            Date date = new Date();
            // A new formatter is made on each call, so threads never share one SimpleDateFormat.
            SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            String timestamp = sDate.format(date);

            String line = timestamp + "  " + msg + "\n";
            if (debugOutput) {
                PrintLog.log(TAG, "debugLog: " + line);
            }
        }
    }

    /**
     * Sets both static flags together, so it switches debugLog on or off for every caller, not
     * just this instance.
     */
    public void setDebugLog(boolean on) {
        debugOutput = on;
        logEnabled = on;
        if (debugOutput) {
            PrintLog.log(TAG, "-- setDebugLog : "
                    + debugOutput);
        }
    }

}
