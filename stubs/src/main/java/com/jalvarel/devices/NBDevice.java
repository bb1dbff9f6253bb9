/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * One NB sensor attached by USB. It plays the sensor: a scan images the finger presented with
 * setPresentedFinger (a ridge pattern whose direction in each 20x20 block follows from the finger
 * number), and fails with a timeout while no finger is presented. There is no SPI sensor here.
 */
package com.jalvarel.devices;

import android.hardware.usb.UsbDevice;

import com.jalvarel.system.JalvaRelException;
import com.jalvarel.system.NBObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class NBDevice extends NBObject {

    /** The side of the blocks of one ridge direction, and the number of directions. */
    public static final int BLOCK = 20;
    public static final int DIRECTIONS = 16;
    private static final double RIDGE_PERIOD = 8.0;

    private static volatile int presentedFinger = 0;

    private final UsbDevice usbDevice;
    private final NBDeviceType type;
    private final Map<Integer, Integer> parameters = new HashMap<>();
    private final Map<Integer, byte[]> blobs = new HashMap<>();
    private boolean sessionOpen = false;

    NBDevice(UsbDevice usbDevice, NBDeviceType type) {
        this.usbDevice = usbDevice;
        this.type = type;
    }

    /**
     * Puts a finger on every NB sensor: each number is another finger; 0 lifts it.
     */
    public static void setPresentedFinger(int finger) {
        presentedFinger = finger;
    }

    public static NBDevice connectToSpi(String spiName, String sysfsPath, int spiClk, int awakePin,
                                        int resetPin, int chipSelectPin, int flags) {
        throw new JalvaRelException("No SPI sensor at " + spiName);
    }

    public String getSerialNumber() {
        String serial = usbDevice.getSerialNumber();
        return serial == null ? "" : serial;
    }

    public String getModel() {
        return usbDevice.getProductName();
    }

    public String getManufacturer() {
        String manufacturer = usbDevice.getManufacturerName();
        return manufacturer == null ? "" : manufacturer;
    }

    public NBDeviceType getType() {
        return type;
    }

    @Override
    public String toString() {
        return getModel() + " " + getSerialNumber();
    }

    /** A USB sensor here needs neither a secure session nor external calibration data. */
    public NBDeviceCapabilities getCapabilities() {
        return new NBDeviceCapabilities(0, false);
    }

    public boolean isSessionOpen() {
        return sessionOpen;
    }

    public void openSession(byte[] keyId, byte[] key) {
        checkNotDisposed();
        if (NBDeviceSecurityModel.get(getCapabilities().securityModel) == null) {
            throw new JalvaRelException("The device has no secure session");
        }
        sessionOpen = true;
    }

    public void closeSession() {
        sessionOpen = false;
    }

    public void SetBlobParameter(int id, byte[] blob) {
        checkNotDisposed();
        blobs.put(id, blob);
    }

    public byte[] GenerateCalibrationData() {
        throw new JalvaRelException("The device needs no external calibration data");
    }

    public NBDeviceScanFormatInfo[] getSupportedScanFormats() {
        checkNotDisposed();
        return new NBDeviceScanFormatInfo[]{new NBDeviceScanFormatInfo(300, 400)};
    }

    public void setParameter(int id, int value) {
        checkNotDisposed();
        parameters.put(id, value);
    }

    /** Scans the empty sensor: a white image. */
    public NBDeviceScanResult scanBGImage(NBDeviceScanFormatInfo format) {
        checkNotDisposed();
        byte[] image = new byte[format.width * format.height];
        Arrays.fill(image, (byte) 255);
        return new NBDeviceScanResult(image, format.width, format.height);
    }

    /** Scans the presented finger. */
    public NBDeviceScanResult scan(NBDeviceScanFormatInfo format) {
        checkNotDisposed();
        int finger = presentedFinger;
        if (finger == 0) {
            throw new JalvaRelException("Timeout: no finger on the sensor");
        }
        int w = format.width;
        int h = format.height;
        Random random = new Random(finger);
        int blocksX = (w + BLOCK - 1) / BLOCK;
        int[] direction = new int[blocksX * ((h + BLOCK - 1) / BLOCK)];
        for (int i = 0; i < direction.length; i++) {
            direction[i] = random.nextInt(DIRECTIONS);
        }
        byte[] image = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double angle = direction[(y / BLOCK) * blocksX + x / BLOCK] * Math.PI / DIRECTIONS;
                double wave = Math.cos(2 * Math.PI * (x * Math.cos(angle) + y * Math.sin(angle)) / RIDGE_PERIOD);
                image[y * w + x] = (byte) (128 + 100 * wave);
            }
        }
        return new NBDeviceScanResult(image, w, h);
    }
}
