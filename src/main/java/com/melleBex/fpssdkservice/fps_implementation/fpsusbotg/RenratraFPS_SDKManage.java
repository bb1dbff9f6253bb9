/*
 * Holds one shared manager that implements IRenratraFPS_SDKManage by handing each call to the
 * USB_FPSManager singleton and returning its result unchanged. Calls must come in order:
 * getInstance, then setContext, which fetches the USB manager and passes it the context, then
 * InitFPS with the USB comm type, then the other operations. Only getServiceSDKVersion and the
 * rejecting branch of InitFPS work without the USB manager; every forwarding method dereferences
 * it. Most methods log their name through PrintLog first.
 */
package com.melleBex.fpssdkservice.fps_implementation.fpsusbotg;

import android.content.Context;
import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.support.PrintLog;

public class RenratraFPS_SDKManage implements IRenratraFPS_SDKManage {

    /**
     * Kept only to hand to the USB manager in setContext; nothing else here reads it.
     */
    private Context mContext;
    private static final String TAG = "IRenratraFPS_SDKManage";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static RenratraFPS_SDKManage instance;
    /**
     * Static and null until setContext runs; any forwarding method called before then throws
     * NullPointerException.
     */
    private static USB_FPSManager USBFpsManager;

    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private RenratraFPS_SDKManage() {
    }

    // Public method to get the single instance
    public static RenratraFPS_SDKManage getInstance() {
        if (instance == null) {
            instance = new RenratraFPS_SDKManage();
        }
        return instance;
    }

    /**
     * Every AidlRenratraFPSSDKImpl constructor calls this, so it can run many times; each run
     * fetches USB_FPSManager.getInstance() again and sets the latest context on it.
     */
    public void setContext(Context context) {
        // Save the context for future use
        this.mContext = context;
        USBFpsManager = USB_FPSManager.getInstance();
        USBFpsManager.setContext(mContext);
        PrintLog.log(TAG, "USBFpsManager : " + USBFpsManager);
    }

    @Override
    public String getServiceSDKVersion() throws RemoteException {
        PrintLog.log(TAG, "getServiceSDKVersion");
        // A constant answer that needs no reader, so it works even before setContext.
        return "02.01.01-01".replace("_", ".");
    }

    @Override
    public int InitFPS(int comm_Type) throws RemoteException {
        PrintLog.log(TAG, "InitFPS");
        // A non-USB comm type is refused without calling the USB manager; for example, InitFPS(5)
        // returns CommType_BADPARAMETER.
        if (comm_Type == SDKConstants.CommType_USB) {
            return USBFpsManager.InitFPS();
        } else {
            return SDKConstants.CommType_BADPARAMETER;
        }
    }

    @Override
    public int setTemplate(int template) throws RemoteException {
        PrintLog.log(TAG, "setTemplate");
        return USBFpsManager.setTemplate(template);
    }

    @Override
    public int getTemplate() throws RemoteException {
        PrintLog.log(TAG, "getTemplate");
        return USBFpsManager.getTemplate();
    }

    @Override
    public int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException {
        PrintLog.log(TAG, "setImgCompressionAlgo");
        return USBFpsManager.setImgCompressionAlgo(imageCompressionAlgo);
    }

    @Override
    public int getImgCompressionAlgo() throws RemoteException {
        PrintLog.log(TAG, "getImgCompressionAlgo");
        return USBFpsManager.getImgCompressionAlgo();
    }

    @Override
    public int setTimeout(int timeout) throws RemoteException {
        PrintLog.log(TAG, "setTimeout");
        return USBFpsManager.setTimeout(timeout);
    }

    @Override
    public int getTimeout() throws RemoteException {
        PrintLog.log(TAG, "getTimeout");
        return USBFpsManager.getTimeout();
    }

    @Override
    public int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException {
        PrintLog.log(TAG, "setFFDSecurityLevel");
        return USBFpsManager.setFFDSecurityLevel(ffdSecurityLevel);
    }

    @Override
    public String getFPSSensorModelNumber() throws RemoteException {
        PrintLog.log(TAG, "getFPSSensorModelNumber");
        return USBFpsManager.getFPSSensorModelNumber();
    }

    @Override
    public FPSDeviceInfo getFPSDeviceInfo() throws RemoteException {
        PrintLog.log(TAG, "getFPSDeviceInfo");
        // The interface name differs from the USB manager's: device info comes from
        // getFPSDeviceDetails.
        return USBFpsManager.getFPSDeviceDetails();
    }

    @Override
    public SensorResponse captureFPS() throws RemoteException {
        PrintLog.log(TAG, "captureFPS");
        return USBFpsManager.captureFPS();
    }

    @Override
    public SensorVerifyResponse verifyFPS(byte[] storedFMR) throws RemoteException {
        PrintLog.log(TAG, "verifyFPS");
        return USBFpsManager.verifyFPS(storedFMR);
    }

    /**
     * The flag selects the response type that carries image data and is passed through as given.
     */
    @Override
    public SensorVerifyImageResponse verifyFPS(byte[] storedFMR, boolean fingerDataEnabled) throws RemoteException {
        PrintLog.log(TAG, "verifyFPS");
        return USBFpsManager.verifyFPS(storedFMR, fingerDataEnabled);
    }

    @Override
    public SensorVerifyResponse verifyFPSMatch(byte[] probFmr, byte[] storedFMR) throws RemoteException {
        PrintLog.log(TAG, "verifyFPSMatch");
        return USBFpsManager.verifyFPSMatch(probFmr, storedFMR);
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] storedFMR) throws RemoteException {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        return USBFpsManager.verifyFPSWithTemplate(storedFMR);
    }

    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] storedFMR, boolean fingerDataEnabled) throws RemoteException {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        return USBFpsManager.verifyFPSWithTemplate(storedFMR, fingerDataEnabled);
    }

    /**
     * Neither this method nor enableFingerPositionUpdates writes a log line, unlike the other
     * forwarding methods.
     */
    @Override
    public int getImageQuality() {
        return USBFpsManager.getImageQuality();
    }

    @Override
    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage) {
        return USBFpsManager.enableFingerPositionUpdates(fpsCallbackManage);
    }
}
