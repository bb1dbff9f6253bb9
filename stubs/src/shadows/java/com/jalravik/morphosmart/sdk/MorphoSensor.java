package com.jalravik.morphosmart.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for plugging a Morpho MSO fingerprint sensor into the USB port: attaches a USB device
 * of that name (USB permission granted) and puts finger 1 on the simulated sensor of MorphoDevice.
 */
public final class MorphoSensor {

    private static final String SERIAL = "MSO1300-0001";

    private MorphoSensor() {
    }

    public static UsbDevice attach(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x079b, 0x0047, 0, 0, 0, "Morpho",
                "MorphoSmart MSO 1300 E3", "1.0", new UsbConfiguration[0], SERIAL, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        MorphoDevice.presentFinger(1, 96);
        return device;
    }
}
