/*
 * Reacts to USB attach and detach broadcasts. An attach only logs the device's vendor and product
 * IDs and changes no state; a detach sets USB_FPSManager's static reinit-required flag to true.
 */
package com.melleBex.fpssdkservice.fps_implementation.fpsusbotg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;

public class ConnectionStatus extends BroadcastReceiver {
    private static final String TAG = "ConnectionStatus";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // AidlRenratraFPSSDKImpl registers this receiver for exactly these two actions.
        if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
            Log.e(TAG, "android.hardware.usb.action.USB_DEVICE_ATTACHED");
            // The device extra can be absent, so the IDs are logged only when it is present.
            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (usbDevice != null) {
                int vendorID = usbDevice.getVendorId();
                int productID = usbDevice.getProductId();
                Log.e(TAG, "connected device vendorID = " + vendorID + ", productID = " + productID);
                // Logs the same IDs again as four-digit uppercase hex; for example, vendor ID 1234
                // prints as 04D2.
                Log.e(TAG, "connected device vendorID = " + String.format("%04X", vendorID) + ", productID = " + String.format("%04X", productID));
            }
        } else if (action.equalsIgnoreCase("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
            // No device check is made on detach, so unplugging any USB device sets the flag.
            Log.e(TAG, "android.hardware.usb.action.USB_DEVICE_DETACHED");
            Log.e(TAG, "Need to add reinitialization flag here");
            // Set a flag to reinitialize the reader
            USB_FPSManager.setReInitRequired(true);
        }
    }
}
