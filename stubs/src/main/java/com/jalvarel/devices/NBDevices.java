/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * Lists the NB sensors attached by USB: the devices of UsbManager whose product name names an
 * NBDeviceType.
 */
package com.jalvarel.devices;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jalvarel.system.JalvaRelException;

import java.util.ArrayList;
import java.util.List;

public class NBDevices {

    private static UsbManager usbManager;

    public static synchronized void initialize(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static synchronized NBDevice[] getDevices() {
        if (usbManager == null) {
            throw new JalvaRelException("NBDevices not initialized");
        }
        List<NBDevice> devices = new ArrayList<>();
        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            NBDeviceType type = NBDeviceType.fromProductName(usbDevice.getProductName());
            if (type != null) {
                devices.add(new NBDevice(usbDevice, type));
            }
        }
        return devices.toArray(new NBDevice[0]);
    }

    public static synchronized void terminate() {
        usbManager = null;
    }
}
