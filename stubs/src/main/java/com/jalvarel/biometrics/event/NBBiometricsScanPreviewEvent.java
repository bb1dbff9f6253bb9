/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * One frame of a running scan: the image, the scan state, and how much of the sensor the finger
 * covers (0..100).
 */
package com.jalvarel.biometrics.event;

import com.jalvarel.devices.NBDeviceScanStatus;

public class NBBiometricsScanPreviewEvent {

    private final byte[] image;
    private final NBDeviceScanStatus scanStatus;
    private final int fingerDetectValue;

    public NBBiometricsScanPreviewEvent(byte[] image, NBDeviceScanStatus scanStatus, int fingerDetectValue) {
        this.image = image;
        this.scanStatus = scanStatus;
        this.fingerDetectValue = fingerDetectValue;
    }

    public byte[] getImage() {
        return image;
    }

    public NBDeviceScanStatus getScanStatus() {
        return scanStatus;
    }

    public int getFingerDetectValue() {
        return fingerDetectValue;
    }
}
