package com.jalravik.android.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the Morpho vendor's USB helper {@code USBManager}: keeps the application context in
 * the static {@link #context} and, when asked, requests USB permission for the attached devices with
 * a broadcast of {@link #ACTION_USB_PERMISSION}.
 */
public class USBManager {

    public static final String ACTION_USB_PERMISSION = "com.jalravik.android.usb.USB_PERMISSION";

    public static Context context;

    private static USBManager instance;

    private USBManager() {
    }

    public static synchronized USBManager getInstance() {
        if (instance == null) {
            instance = new USBManager();
        }
        return instance;
    }

    /**
     * Keeps the context; with requestPermission, asks for permission for every attached device that
     * lacks it. Returns 0, or -1 without a context or USB service.
     */
    public int initialize(Context ctx, String packageName, boolean requestPermission) {
        if (ctx == null) {
            return -1;
        }
        context = ctx;
        UsbManager usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return -1;
        }
        if (requestPermission) {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(packageName);
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            for (UsbDevice device : usbManager.getDeviceList().values()) {
                if (!usbManager.hasPermission(device)) {
                    usbManager.requestPermission(device, pi);
                }
            }
        }
        return 0;
    }
}
