/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * A scan format of a sensor: the image size in pixels.
 */
package com.jalvarel.devices;

public class NBDeviceScanFormatInfo {

    final int width;
    final int height;

    NBDeviceScanFormatInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
