package com.melleBex.fpssdkservice.fps_implementation.connection_manager;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jalravik.android.usb.USBDeviceAttributes;
import com.melleBex.fpssdkservice.support.PrintLog;

import java.util.Locale;

/**
 * Finds the fingerprint sensor among the attached USB devices and tells its vendor from its name.
 */
public class USBManagerEsys {

    private static final String TAG = "USBManagerEsys";

    public enum BioType {Invalid, Morpho, PelnofenA600, NbSensor}

    private static USBManagerEsys instance = null;

    private Context mContext;
    private String mPackageName;

    private USBManagerEsys() {
    }

    public static synchronized USBManagerEsys getInstance() {
        if (instance == null) {
            instance = new USBManagerEsys();
        }
        return instance;
    }

    public void setContext(Context context, String packageName) {
        mContext = context;
        mPackageName = packageName;
    }

    /**
     * The attached device whose name names a known sensor, else the first attached device, or null
     * when nothing is attached.
     */
    public USBDeviceAttributes getScanDevice() {
        if (mContext == null) {
            return null;
        }
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }
        USBDeviceAttributes first = null;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            USBDeviceAttributes atr = new USBDeviceAttributes(device.getVendorId(), device.getProductId(), friendlyName(device));
            PrintLog.log(TAG, mPackageName + " found " + device.getDeviceName() + " : " + atr.getFreindlyName());
            if (getBioType(atr.getFreindlyName()) != BioType.Invalid) {
                return atr;
            }
            if (first == null) {
                first = atr;
            }
        }
        return first;
    }

    /**
     * The sensor vendor from the tokens of the device name: "Morpho" or "MSO..." for Morpho,
     * "A600" for the Pelnofen A600, "NB" followed by digits (NB-65210-S, NB2023U) for NB.
     */
    public BioType getBioType(String friendlyName) {
        if (friendlyName == null) {
            return BioType.Invalid;
        }
        String[] tokens = friendlyName.toUpperCase(Locale.ROOT).split("[^A-Z0-9]+");
        for (int i = 0; i < tokens.length; i++) {
            String t = tokens[i];
            if (t.equals("MORPHO") || t.startsWith("MORPHOSMART") || t.startsWith("MSO")) {
                return BioType.Morpho;
            }
            if (t.equals("A600")) {
                return BioType.PelnofenA600;
            }
            if (t.matches("NB\\d+[A-Z]?") || (t.equals("NB") && i + 1 < tokens.length && tokens[i + 1].matches("\\d+"))) {
                return BioType.NbSensor;
            }
        }
        return BioType.Invalid;
    }

    private static String friendlyName(UsbDevice device) {
        if (device.getProductName() != null) {
            return device.getProductName();
        }
        if (device.getManufacturerName() != null) {
            return device.getManufacturerName();
        }
        return device.getDeviceName();
    }
}
