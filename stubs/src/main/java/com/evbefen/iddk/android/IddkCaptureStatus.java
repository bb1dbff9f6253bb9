/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

/** Capture state: 0 idle, 1 capturing, 2 eye detected, 3 finished, 5 aborted. */
public class IddkCaptureStatus {
    private int value;

    public IddkCaptureStatus() {
    }

    public IddkCaptureStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int intValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
