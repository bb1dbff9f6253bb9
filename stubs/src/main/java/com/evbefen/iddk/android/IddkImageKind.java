/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

public class IddkImageKind {
    private final int value;

    public IddkImageKind(int value) {
        this.value = value;
    }
}
