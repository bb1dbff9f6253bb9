/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

public class IddkFloat {
    private float value;

    public float getValue() {
        return value;
    }

    void setValue(float value) {
        this.value = value;
    }
}
