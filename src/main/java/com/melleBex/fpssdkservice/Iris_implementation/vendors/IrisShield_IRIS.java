/*
 * Manages an IrisShield iris scanner over USB and exposes it through IIRISAdapter. InitIris finds
 * the scanner by USB vendor ID, asks for USB permission if needed, and opens the device. Capture
 * and verify each come in two forms. One form reports to a caller-supplied IrisCallbackManage. The
 * other starts IrisActivity and relays events to a static iIrisCallback that every instance
 * shares. Each call builds its own Iris object, so the device session lives in Iris rather than
 * here, and the static receiverRegistered flag ensures the permission receiver is registered once
 * per process.
 */
package com.melleBex.fpssdkservice.Iris_implementation.vendors;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield.Iris;
import com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield.IrisActivity;
import com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield.iCallbackIris;
import com.melleBex.fpssdkservice.sdkservice.IIRISAdapter;
import com.melleBex.fpssdkservice.sdkservice.IrisCallbackManage;
import com.melleBex.fpssdkservice.support.PrintLog;
import com.jalravik.android.usb.USBManager;

import java.util.HashMap;
import java.util.Iterator;

/**
 * IIRISAdapter backed by the Iris helper. Every call builds a new Iris object. Failures come back
 * as false, null or a response with code 1 rather than as exceptions.
 */
public class IrisShield_IRIS implements IIRISAdapter {

    private static final String TAG = "IrisShield_IRIS";
    /**
     * Static, so one listener is shared by every instance. The activity-based capture and verify
     * relay to it once it is set; until then their events are dropped.
     */
    private static iIrisCallback miCallbackIris;
    /**
     * Set under the class lock in InitIris, so the permission receiver is registered only once
     * however many instances call InitIris.
     */
    private static boolean receiverRegistered;


    /**
     * Returns true only when a vendor-8035 device is present, already has permission, and initIris
     * returns 0. Every other path returns false, including the one that has just requested
     * permission.
     */
    @Override
    public boolean InitIris(int comm_Type, Context mContext) {
        PrintLog.log(TAG, "InitIris");
        boolean blResult = false;
        boolean blIrisShield = false;
        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // The system adds EXTRA_PERMISSION_GRANTED to this intent when it answers, which is why
        // the PendingIntent is mutable. setPackage keeps the broadcast inside this app.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(USBManager.ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), PendingIntent.FLAG_MUTABLE);
        IntentFilter filter = new IntentFilter(USBManager.ACTION_USB_PERMISSION);
        synchronized (IrisShield_IRIS.class) {
            if (!receiverRegistered) {
                // Registers on the application context so the receiver is not tied to the lifetime
                // of the caller's context.
                mContext.getApplicationContext().registerReceiver(broadcastReceiver, filter);
                receiverRegistered = true;
            }
        }
        // Blocks the calling thread for 10000 ms (10 s) on every call, before the device list is
        // read.
        SystemClock.sleep(10000);

        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        UsbDevice device = null;
        // The first device with vendor ID 8035 wins. If none matches, device ends up as the last
        // one examined, but it is used only when blIrisShield is true.
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            PrintLog.log(TAG, "USB device vendor ID : " + device.getVendorId());
            if (device.getVendorId() == 8035) {
                PrintLog.log(TAG, "USB device is an IrisShield device");
                blIrisShield = true;
                break;
            } else {
                PrintLog.log(TAG, "USB device is not an IrisShield device" + " : " + device.getVendorId());
            }
        }

        if (blIrisShield){
            // Requesting permission is asynchronous and this call still returns false. The grant
            // reaches broadcastReceiver, which only logs it, so only a later InitIris call opens
            // the device.
            if (!mUsbManager.hasPermission(device)) {
                PrintLog.log(TAG, "IrisShield device is not having permission");
                mUsbManager.requestPermission(device,
                        mPermissionIntent);
            } else {
                PrintLog.log(TAG, "IrisShield device has permission");
                Iris iris = new Iris(mContext);
                // The new Iris object is closed before initIris, so initialisation always follows
                // a close. A return of 0 counts as success.
                iris.closeIris();
                int iRetValue = iris.initIris();

                PrintLog.log(TAG, "initIris return value : " + iRetValue);
                if (iRetValue == 0) {
                    blResult = true;
                }else {
                    blResult = false;
                }
            }
        }else {
            blResult = false;
        }
        return blResult;
    }

    /**
     * Static, so the instance registered once in InitIris serves every adapter instance.
     */
    private static final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (USBManager.ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    if (granted) {
                        PrintLog.log(TAG, "USB Permission granted for IrisShield");
                        // ready to use scanner now
                    } else {
                        PrintLog.log(TAG, "USB Permission denied for IrisShield");
                    }
                }
            }
        }
    };

    /**
     * Builds Iris from USBManager.context rather than from a caller's context. It clears
     * irisCaptureStatus before closing, and returns true only when closeIris returns 0. An
     * exception yields false.
     */
    @Override
    public boolean CloseIris() {
        PrintLog.log(TAG, "CloseIris");
        boolean blResult = false;
        try {
            Iris iris = new Iris(USBManager.context);
            iris.irisCaptureStatus = false;
            int iRetValue = iris.closeIris();
            if (iRetValue == 0) {
                blResult = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return blResult;
    }

    @Override
    public IrisDeviceInfo getIrisDeviceInfo(Context mContext) {
        PrintLog.log(TAG, "getIrisDeviceInfo");
        IrisDeviceInfo irisDeviceInfo = null;
        try {
            irisDeviceInfo = new IrisDeviceInfo();
            Iris iris = new Iris(mContext);
            irisDeviceInfo = iris.getDeviceDetails();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return irisDeviceInfo;
    }

    /**
     * Capture through the caller's listener. The third argument, false, marks capture, while
     * verifyIris passes true.
     */
    @Override
    public IrisResponse captureIris(IrisCallbackManage irisCallbackListener, String transactionID, boolean irisFilter, int timeout, Context mContext) {
        PrintLog.log(TAG, "captureIris");
        IrisResponse irisResponse = null;
        try {
            irisResponse = new IrisResponse();
            Iris iris = new Iris(irisCallbackListener,mContext);
            irisResponse = iris.captureIris(transactionID, irisFilter, false, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            // Because the assignment from captureIris did not complete, this sets code 1 on the
            // blank response made before the try.
            irisResponse.responseCode = 1;
        }
        return irisResponse;
    }
    /**
     * Starts IrisActivity, then captures on this thread, relaying Iris events to the static
     * listener. irisFilter goes only to the activity; captureIris receives isMedia in the second
     * argument.
     */
    @Override
    public IrisResponse captureIris(String transactionID, boolean isMedia, boolean irisFilter, int timeout, Context mContext) {
        PrintLog.log(TAG, "captureIris in activity");
        IrisResponse irisResponse = null;
        try {
            irisResponse = new IrisResponse();
            Intent intent = new Intent(mContext, IrisActivity.class);
            intent.putExtra("IRIS_FILTER", irisFilter);
            // Needed because mContext may not be an Activity, and Android refuses startActivity
            // from a non-Activity context without FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Each relay checks for null on every event, so events arriving before a listener is
            // set are dropped.
            Iris iris = new Iris(new iCallbackIris() {
                @Override
                public void irisStatusMessageCB(String message) {
                    if (miCallbackIris != null) miCallbackIris.irisStatusMessageCB(message);
                }

                @Override
                public void irisCaptureProgressCB(Bitmap bitmap) {
                    if (miCallbackIris != null) miCallbackIris.irisCaptureProgressCB(bitmap);
                }

                @Override
                public void irisCaptureCompleteCB(Bitmap bitmap, byte[] isoTemp) {
                    if (miCallbackIris != null) miCallbackIris.irisCaptureCompleteCB(bitmap, isoTemp);
                }
            },mContext);
            irisResponse = iris.captureIris(transactionID, isMedia, false, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            irisResponse.responseCode = 1;
        }
        return irisResponse;
    }

    /**
     * Same as the listener form of captureIris, except that it passes true as the third argument
     * to request verification.
     */
    @Override
    public IrisResponse verifyIris(IrisCallbackManage irisCallbackListener, String transactionID, boolean irisFilter, int timeout, Context mContext) {
        PrintLog.log(TAG, "verifyIris");
        IrisResponse irisResponse = null;
        try {
            irisResponse = new IrisResponse();
            Iris iris = new Iris(irisCallbackListener, mContext);
            irisResponse = iris.captureIris(transactionID, irisFilter, true, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            irisResponse.responseCode = 1;
        }
        return irisResponse;
    }
    /**
     * Mirrors the activity form of captureIris, but passes true to request verification.
     */
    @Override
    public IrisResponse verifyIris(String transactionID, boolean isMedia, boolean irisFilter, int timeout, Context mContext) {
        PrintLog.log(TAG, "verifyIris in activity");
        IrisResponse irisResponse = null;
        try {
            irisResponse = new IrisResponse();
            Intent intent = new Intent(mContext, IrisActivity.class);
            intent.putExtra("IRIS_FILTER", irisFilter);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            Iris iris = new Iris(new iCallbackIris() {
                @Override
                public void irisStatusMessageCB(String message) {
                    if (miCallbackIris != null) miCallbackIris.irisStatusMessageCB(message);
                }

                @Override
                public void irisCaptureProgressCB(Bitmap bitmap) {
                    if (miCallbackIris != null) miCallbackIris.irisCaptureProgressCB(bitmap);
                }

                @Override
                public void irisCaptureCompleteCB(Bitmap bitmap, byte[] isoTemp) {
                    if (miCallbackIris != null) miCallbackIris.irisCaptureCompleteCB(bitmap, isoTemp);
                }
            },mContext);
            irisResponse = iris.captureIris(transactionID, isMedia, true, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            irisResponse.responseCode = 1;
        }
        return irisResponse;
    }

    /**
     * Writes the static field through the instance, so the listener set here replaces the one for
     * every instance.
     */
    public void iCallbackIris(iIrisCallback miCallbackIris) {
        this.miCallbackIris = miCallbackIris;
    }

    /**
     * Receives the events relayed from the activity-based capture and verify calls.
     */
    public interface iIrisCallback {
        void irisStatusMessageCB(String Message);

        void irisCaptureProgressCB(Bitmap irisImage);

        void irisCaptureCompleteCB(Bitmap irisImage, byte[] irisTemplate);
    }

}
