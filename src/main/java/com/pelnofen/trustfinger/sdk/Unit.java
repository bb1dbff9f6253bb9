package com.pelnofen.trustfinger.sdk;

/**
 * Scale units of an ISO/ANSI image record: pixels per inch (1) or per centimetre (2).
 */
public enum Unit {
    INCH(1), CM(2);

    private final int unit;

    Unit(int unit) {
        this.unit = unit;
    }

    public int getUnit() {
        return unit;
    }
}
