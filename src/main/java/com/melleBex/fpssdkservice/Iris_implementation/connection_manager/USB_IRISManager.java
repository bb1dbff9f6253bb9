/*
 * Singleton front end for a USB-attached iris sensor. InitIRIS switches the port into the iris
 * mode for the current device model, then builds and initialises an IrisShield_IRIS adapter.
 * Capture, verify and device-info calls hand their work to that adapter, along with the enroll ID,
 * media, distortion and timeout settings stored here. Every public sensor operation first returns
 * -100 when FPS_Service.isMulti_Invoke() is true. InitIRIS, capture, verify and device-info reset
 * FPS_Service.callCounter to 0 when they finish. CloseIRIS closes the adapter and switches the
 * port back to device mode.
 */
package com.melleBex.fpssdkservice.Iris_implementation.connection_manager;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.renratra.sdkservice.DeviceModel;
import com.renratra.sdkservice.Mode;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS_Service;
import com.melleBex.fpssdkservice.Iris_implementation.vendors.IrisShield_IRIS;
import com.melleBex.fpssdkservice.sdkservice.IIRISAdapter;
import com.melleBex.fpssdkservice.sdkservice.IrisCallbackManage;
import com.melleBex.fpssdkservice.support.HelperFunctions;
import com.melleBex.fpssdkservice.support.PrintLog;

public class USB_IRISManager {

    private static final String TAG = "USB_IRISManager";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile USB_IRISManager instance = null;
    private Context mContext;

    /**
     * Timeout handed to capture and verify; setTimeout keeps it within 1 to 99.
     */
    private int _intTimeout = 30;
    /**
     * Enroll ID handed to capture and verify; setEnrollID only accepts non-empty runs of ASCII
     * letters and digits.
     */
    private String _sEnrollID = "Iris";
    private boolean _bMedia = false, _bDistortion = false;
    /**
     * Null until InitIRIS succeeds, and null again after a failed init. Calls made before a
     * successful init hit a NullPointerException in their try block and report code 1.
     */
    private IIRISAdapter irisAdapter = null;

    /**
     * The lock is taken only while no instance exists; later calls return the stored one directly.
     */
    public static USB_IRISManager getInstance() {
        PrintLog.log(TAG, "getInstance() : " + instance);
        if (instance == null) {
            synchronized (USB_IRISManager.class) {
                if (instance == null) {
                    instance = new USB_IRISManager();
                }
                PrintLog.log(TAG, "first getInstance");
                return instance;
            }
        } else {
            PrintLog.log(TAG, "repeated getInstance");
            return instance;
        }
    }

    /**
     * The adapter receives whatever context is stored at the time of each call, so this should be
     * set before InitIRIS.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }


    /**
     * Returns -100 when isMulti_Invoke reports another call in progress. Returns 1 on a failed USB
     * switch, a failed sensor init or any exception. Returns 0 once a working adapter exists.
     */
    public Integer InitIRIS() {
        PrintLog.log(TAG, "InitIRIS");

        try {
            // This early return leaves FPS_Service.callCounter unchanged, unlike every other exit
            // of this method.
            if (FPS_Service.isMulti_Invoke()) {
                return -100;
            }

            // Any previous adapter is closed and dropped, so each init starts from a new adapter.
            if (irisAdapter != null) {
                irisAdapter.CloseIris();
            }
            irisAdapter = null;
            System.gc();

            // If the switch throws, -99 remains, so it counts as a failure below just like any
            // other non-zero result.
            int _retSwitchUSB = -99;
            try {
                _retSwitchUSB = manageUSBSwitchBasedOnDevice();
            } catch (Exception ex) {
                PrintLog.log(TAG, "InitFPS Switch USB error: " + ex.getMessage());
            }

            if (_retSwitchUSB != 0) {
                PrintLog.log(TAG, "SwitchUSB to FPS Iris Mode Failed");
                FPS_Service.callCounter = 0;
                return 1;
            }

            // Always null at this point because it was cleared above, so a new adapter is always
            // built.
            if (irisAdapter == null) {
                irisAdapter = new IrisShield_IRIS();

                boolean resIris = irisAdapter.InitIris(0, mContext);

                if (resIris) {
                    PrintLog.log(TAG, "IrisShield sensor init success");
                } else {
                    PrintLog.log(TAG, "IrisShield sensor init failed");
                    // Dropping the failed adapter makes the check below report 1, and later calls
                    // end in their catch with code 1.
                    irisAdapter = null;
                }
            }

            if (irisAdapter != null) {
                FPS_Service.callCounter = 0;
                return 0;
            } else {
                PrintLog.log(TAG, "Iris Sensor Init Failed, no Iris hardware found");
                FPS_Service.callCounter = 0;
                return 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FPS_Service.callCounter = 0;
            return 1;
        }
    }


    /**
     * Returns 0 only when the adapter reports a successful close. The port is then switched to
     * device mode, and that result is only logged. The adapter reference is kept after closing.
     */
    public Integer CloseIRIS() {
        PrintLog.log(TAG, "CloseIRIS");

        try {
            boolean res = irisAdapter.CloseIris();
            if (res) {
                int ret = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Device);
                PrintLog.log(TAG, "closeIRIS : USB Mode switch change : " + ret);
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

    }

    public Integer setEnrollID(String EnrollID) {

        // Requires one or more ASCII letters or digits. For example, "Iris01" is stored and
        // returns 0, while "my id" returns 1 and keeps the previous ID.
        String pattern = "^[a-zA-Z0-9]+$";
        if (EnrollID == null || EnrollID.equalsIgnoreCase("") || !EnrollID.matches(pattern)) {

            return 1;
        } else {
            _sEnrollID = EnrollID;
            return 0;
        }
    }

    public String getEnrollID() {
        return _sEnrollID;
    }

    /**
     * Always succeeds; the flag is only read when a capture or verify call forwards it.
     */
    public Integer setMedia(boolean Media) {
        _bMedia = Media;
        return 0;
    }

    public boolean getMedia() {
        return _bMedia;
    }

    public Integer setDistortion(boolean Distortion) {
        _bDistortion = Distortion;
        return 0;
    }

    public boolean getDistortion() {
        return _bDistortion;
    }

    /**
     * For example, 30 is stored and returns 0, while 0 or 100 returns -5 and keeps the old value.
     */
    public Integer setTimeout(int Timeout) {
        if (Timeout < 1 || Timeout > 99) {
            return -5;
        } else {
            _intTimeout = Timeout;
            return 0;
        }
    }

    public Integer getTimeout() {
        return _intTimeout;
    }


    /**
     * On an exception the assignment never happens, so the freshly created object is returned
     * carrying response code 1.
     */
    public IrisDeviceInfo getIrisDeviceDetails() {

        PrintLog.log(TAG, "getIrisDeviceDetails");
        IrisDeviceInfo irisDeviceInfo = new IrisDeviceInfo();

        if (FPS_Service.isMulti_Invoke()) {
            irisDeviceInfo.setResponseCode(-100);
            return irisDeviceInfo;
        }

        try {
            irisDeviceInfo = irisAdapter.getIrisDeviceInfo(mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            irisDeviceInfo.setResponseCode(1);
        }
        FPS_Service.callCounter = 0;
        return irisDeviceInfo;
    }


    /**
     * Passes all four stored settings to the adapter. Any exception yields a fresh response with
     * code 1.
     */
    public IrisResponse captureIRIS() {

        PrintLog.log(TAG, "captureIRIS");
        IrisResponse irisResponse = new IrisResponse();

        if (FPS_Service.isMulti_Invoke()) {
            irisResponse.responseCode = -100;
            return irisResponse;
        }

        try {
            irisResponse = irisAdapter.captureIris(getEnrollID(), getMedia(), getDistortion(), getTimeout(), mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            irisResponse.responseCode = 1;
        }

        FPS_Service.callCounter = 0;
        return irisResponse;
    }


    /**
     * Unlike the plain overload, this one forwards the listener and leaves out the distortion
     * flag.
     */
    public IrisResponse captureIRIS(IrisCallbackManage irisCallbackListener) {

        PrintLog.log(TAG, "captureIRIS with irisCallbackListener");
        IrisResponse irisResponse = new IrisResponse();

        if (FPS_Service.isMulti_Invoke()) {
            irisResponse.responseCode = -100;
            return irisResponse;
        }
        try {
            irisResponse = irisAdapter.captureIris(irisCallbackListener, getEnrollID(), getMedia(), getTimeout(), mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            irisResponse.responseCode = 1;
        }
        FPS_Service.callCounter = 0;
        return irisResponse;
    }


    /**
     * Same pattern as captureIRIS, but calls the adapter's verify routine with all four stored
     * settings.
     */
    public IrisResponse verifyIris() {

        PrintLog.log(TAG, "verifyIris");
        IrisResponse irisResponse = new IrisResponse();

        if (FPS_Service.isMulti_Invoke()) {
            irisResponse.responseCode = -100;
            return irisResponse;
        }

        try {
            irisResponse = irisAdapter.verifyIris(getEnrollID(), getMedia(), getDistortion(), getTimeout(), mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            irisResponse.responseCode = 1;
        }
        FPS_Service.callCounter = 0;
        return irisResponse;
    }

    /**
     * Forwards the listener and omits the distortion flag, mirroring the callback capture
     * overload.
     */
    public IrisResponse verifyIris(IrisCallbackManage irisCallbackListener) {

        PrintLog.log(TAG, "verifyIris with irisCallbackListener");
        IrisResponse irisResponse = new IrisResponse();

        if (FPS_Service.isMulti_Invoke()) {
            irisResponse.responseCode = -100;
            return irisResponse;
        }
        try {
            irisResponse = irisAdapter.verifyIris(irisCallbackListener, getEnrollID(), getMedia(), getTimeout(), mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
            irisResponse.responseCode = 1;
        }

        FPS_Service.callCounter = 0;
        return irisResponse;
    }


    //region USB Mode Switching
    private int manageUSBSwitchBasedOnDevice() {

        // Returned as -99 whenever an exception is thrown, which InitIRIS treats as failure.
        int retValue = -99;

        try {

            // The port goes to device mode first, then to the model's iris mode.
            DeviceModel deviceModel = HelperFunctions.getDeviceType();

            //Switch USB to device mode first, then to the iris mode of the model
            retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Device);
            PrintLog.log(TAG, "Switch USB , Device Mode : " + retValue);
            // 500 ms pause between the two mode changes.
            SystemClock.sleep(500);

            // Models other than these two get no iris switch, so the device-mode result is
            // returned; a 0 there still lets InitIRIS continue.
            switch (deviceModel) {
                case UNIPOS_A5:
                    retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Fps_Iris);
                    PrintLog.log(TAG, "Switch USB , FPS IRIS Mode : " + retValue);
                    break;

                case LEOPARD_PLUS:
                    retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.US_Iris);
                    PrintLog.log(TAG, "Switch USB , IRIS Mode : " + retValue);
                    break;

                default:
                    break;
            }
            // Another 500 ms pause after the final switch before InitIRIS goes on to open the
            // sensor.
            SystemClock.sleep(500);
            return retValue;

        } catch (Exception ex) {
            Log.e(TAG, "manageUSBBasedOnDevice: Error : " + ex.getMessage());
        }
        return -99;
    }
    //endregion USB Mode Switching
}
