/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

/** An 8-bit grey image, one byte a pixel, row by row. */
public class IddkImage {
    private final byte[] imageData;
    private final int imageWidth;
    private final int imageHeight;

    IddkImage(byte[] imageData, int imageWidth, int imageHeight) {
        this.imageData = imageData;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
