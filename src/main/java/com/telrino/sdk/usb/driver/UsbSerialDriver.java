/*
 * A probed serial driver, giving its Android USB device and its serial ports.
 */
package com.telrino.sdk.usb.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();
    List<UsbSerialPort> getPorts();
}
