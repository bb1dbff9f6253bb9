package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): an int the SDK fills in.
 */
public class CustomInteger {

    private int value;

    public void setValueOf(int value) {
        this.value = value;
    }

    public int getValueOf() {
        return value;
    }
}
