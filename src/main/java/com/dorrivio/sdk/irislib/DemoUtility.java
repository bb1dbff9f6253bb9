/*
 * Provides two static helpers for the iris code: a blocking pause built on SystemClock.sleep, and
 * a lookup that turns an SDK result into readable text for status messages and logs.
 */
package com.dorrivio.sdk.irislib;

import android.os.SystemClock;

import com.evbefen.iddk.android.IddkResult;

/**
 * Helpers of the iris library: a pause, and the text of an SDK result code.
 */
public class DemoUtility {

    /**
     * Blocks the calling thread for the given number of milliseconds; SystemClock.sleep keeps
     * waiting through interrupts instead of throwing InterruptedException.
     */
    public static void sleep(int ms) {
        SystemClock.sleep(ms);
    }

    /**
     * Maps the numeric value of the result to a fixed message. Any value not listed, such as 11,
     * falls to the default and yields "Unknown error 11", so the method never returns null.
     */
    public static String getErrorDesc(IddkResult result) {
        switch (result.getValue()) {
            case 0: return "Success";
            case 1: return "Failed with unspecified error";
            case 2: return "Iris device not found";
            case 3: return "Device open failed";
            case 4: return "Device isn't opened";
            case 5: return "Device is already opened";
            case 6: return "Device access denied";
            case 7: return "Too many devices open";
            case 8: return "Device IO failed";
            case 9: return "Device IO timed out";
            case 10: return "Invalid or corrupted data received from device";
            case 14: return "Invalid handle passed";
            case 15: return "Invalid parameter passed";
            case 18: return "Version incompatible";
            case 0x1004: return "Device license is missing or invalid";
            case 0x100B: return "Device is busy, request canceled";
            case 0x3001: return "The capture has not been initialized";
            case 0x3002: return "No camera found to use";
            case 0x3003: return "Unable to start or stop capture";
            case 0x3005: return "No frame to process for enrollment";
            case 0x3006: return "No qualified frame to process for enrollment";
            case 0x4005: return "Iris ID was not found in gallery";
            case 0x4008: return "Enrolled iris ID is having templates equal to the max slot number";
            default: return "Unknown error " + result.getValue();
        }
    }
}
