/*
 * Stand-in for an NB fingerprint sensor plugged in by USB (test scope): attaches a USB device with
 * the sensor's product name to Robolectric's UsbManager, with permission granted. Its scans are
 * played by the NB SDK stand-in (NBDevice).
 */
package com.jalvarel.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

public class NBUsbSensor {

    /** Attaches the sensor, e.g. productName "NB-65210-S", and presents finger 1 on it. */
    public static UsbDevice attach(Context context, String productName, final String serial) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x6521, 0, 0, 0,
                "NB", productName, "1.0", new UsbConfiguration[0], serial,
                false, false, false, false, false).build(new IUsbSerialReader() {
            @Override
            public String getSerial(String packageName) {
                return serial;
            }

            @Override
            public IBinder asBinder() {
                return null;
            }
        });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        NBDevice.setPresentedFinger(1);
        return device;
    }
}
