/*
 * Immutable holder of a scanner's image width, height and resolution, set once in the constructor
 * and read through the getters; the constructor does no range checks, so zero or negative values
 * are stored as given.
 */
package com.pelnofen.trustfinger.sdk;

/**
 * Size and resolution of the images a scanner delivers.
 */
public final class ScannerImageInfo {
    private final int width;
    private final int height;
    private final int resolution;

    public ScannerImageInfo(int width, int height, int resolution) {
        this.width = width;
        this.height = height;
        this.resolution = resolution;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getResolution() {
        return resolution;
    }
}
