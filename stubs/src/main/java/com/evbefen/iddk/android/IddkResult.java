/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

/** An SDK call's result code: 0 success, otherwise the error codes of the SDK's documentation. */
public class IddkResult {
    private int value;

    public IddkResult() {
    }

    IddkResult(int value) {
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

    @Override
    public String toString() {
        return "IddkResult " + value;
    }
}
