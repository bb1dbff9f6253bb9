package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the finger detection mode of
 * a verification, handed to the device as an int.
 */
public enum DetectionMode {
    MORPHO_VERIF_DETECT_MODE(1);

    private final int value;

    DetectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
