package com.telrino.sdk.usb.model;

import android.hardware.usb.UsbDevice;

import com.telrino.sdk.usb.driver.UsbSerialDriver;

/**
 * One entry of USBService's device listing: an attached device, one of its serial ports, and the
 * driver found for it (null when no driver knows the device).
 */
public class USBDevice {
    public UsbDevice device;
    public int port;
    public UsbSerialDriver driver;

    public USBDevice(UsbDevice device, int port, UsbSerialDriver driver) {
        this.device = device;
        this.port = port;
        this.driver = driver;
    }
}
