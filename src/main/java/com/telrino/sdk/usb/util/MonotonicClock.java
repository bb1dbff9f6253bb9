/*
 * Milliseconds from System.nanoTime; it measures intervals and does not follow changes to the wall
 * clock.
 */
package com.telrino.sdk.usb.util;

public class MonotonicClock {
    private MonotonicClock() {
        // Utility class
    }

    private static final long NS_PER_MS = 1000000;

    public static long millis() {
        return System.nanoTime() / NS_PER_MS;
    }

}
