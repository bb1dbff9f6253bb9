/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * One scanned 8-bit grey image (0 black, 255 white), row by row.
 */
package com.jalvarel.devices;

public class NBDeviceScanResult {

    private final byte[] image;
    private final int width;
    private final int height;

    NBDeviceScanResult(byte[] image, int width, int height) {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public byte[] getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
