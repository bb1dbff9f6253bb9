/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The sensor LED states.
 */
package com.jalvarel.devices;

public enum NBDeviceLedState {
    CUSTOM(0);

    private final int value;

    NBDeviceLedState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
