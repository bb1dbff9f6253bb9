/*
 * Test-scope stand-in for plugging an IriShield iris camera (USB vendor id 8035, serial DE0018001,
 * kernel 3.0) into the device: it is listed by the UsbManager with permission granted. The camera
 * itself is played by the Iddk2000Apis stand-in.
 */
package com.evbefen.iddk.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public final class IriShieldCamera {
    public static final String SERIAL = "DE0018001";

    private IriShieldCamera() {
    }

    /** Attaches the camera with USB permission granted and puts eye "A" in front of it. */
    public static UsbDevice attach(Context context) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 8035, 0x2120, 0, 0, 0, "EvbeFen",
                "IriShield-USB MK2120U", "3.0", new UsbConfiguration[0], SERIAL, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        Iddk2000Apis.presentEye("A");
        return device;
    }
}
