/*
 * Lets callers drive the USB fingerprint reader through plain methods that hand their arguments to
 * the RenratraFPS_SDKManage singleton and return its answer. The constructor works in a fixed
 * order: it passes the context to the manager first, then registers a ConnectionStatus receiver
 * for USB attach and detach broadcasts on the application context. The static receiverContext is
 * shared by all instances and guarded by the class lock, so building many instances on the same
 * application context registers that receiver only once. Most methods log their own name first;
 * captureFPS, verifyFPS and verifyFPSMatch do not.
 */
package com.melleBex.fpssdkservice.fps_implementation.fpsusbotg;

import android.content.Context;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.util.Log;

import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.support.PrintLog;

/**
 * Thin forwarding layer. Each call goes to the RenratraFPS_SDKManage singleton, which passes it on
 * to USB_FPSManager. Return codes and responses come back unchanged.
 */
public class AidlRenratraFPSSDKImpl {

    /**
     * Field initializers run before the constructor body, so this holds the same singleton that
     * the constructor then gives its context to; getInstance creates that singleton on first use.
     */
    private final RenratraFPS_SDKManage fpManage = RenratraFPS_SDKManage.getInstance();

    /**
     * The application context that the receiver is registered on, once, for every instance.
     */
    private static Context receiverContext;

    /**
     * The context must be set before any other method here is used. RenratraFPS_SDKManage only
     * obtains its USB manager inside setContext.
     */
    public AidlRenratraFPSSDKImpl(Context context) {
        // Register the broadcast receiver
        RenratraFPS_SDKManage.getInstance().setContext(context);
        // The lock is on the class because receiverContext is static: without it, two constructors
        // running at once could both see a different context and each register a receiver.
        synchronized (AidlRenratraFPSSDKImpl.class) {
            Context appContext = context.getApplicationContext();
            // This is a reference comparison. Passing the same application context again skips
            // registration, while a different one is stored and gets its own receiver; nothing
            // here unregisters the earlier receiver.
            if (receiverContext != appContext) {
                receiverContext = appContext;
                ConnectionStatus receiver = new ConnectionStatus();
                // One receiver object is registered under two filters so it gets both broadcasts;
                // its onReceive tells them apart by the action string.
                appContext.registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_ATTACHED"));
                appContext.registerReceiver(receiver, new IntentFilter("android.hardware.usb.action.USB_DEVICE_DETACHED"));
            }
        }
    }

    /**
     * The comm type is checked in the manager, not here; a value other than the USB type comes
     * back as a bad-parameter code.
     */
    public int InitFPS(int comm_Type) throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: initFPS");
        return fpManage.InitFPS(comm_Type);
    }

    public int getTemplate() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getTemplate");
        return fpManage.getTemplate();
    }

    public int setTemplate(int template) throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: setTemplate");
        return fpManage.setTemplate(template);
    }

    public int getImgCompressionAlgo() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getImgCompressionAlgo");
        return fpManage.getImgCompressionAlgo();
    }

    public int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: setImgCompressionAlgo");
        return fpManage.setImgCompressionAlgo(imageCompressionAlgo);
    }

    public int getTimeout() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getTimeout");
        return fpManage.getTimeout();
    }

    public int setTimeout(int timeout) throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: setTimeout");
        return fpManage.setTimeout(timeout);
    }

    public String getFPSSensorModelNumber() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getFPSSensorModelNumber");
        return fpManage.getFPSSensorModelNumber();
    }

    public String getServiceSDKVersion() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getServiceSDKVersion");
        return fpManage.getServiceSDKVersion();
    }

    public SensorResponse captureFPS() throws RemoteException {
        return fpManage.captureFPS();
    }

    public SensorVerifyResponse verifyFPS(byte[] refTemp) throws RemoteException {
        return fpManage.verifyFPS(refTemp);
    }

    public SensorVerifyResponse verifyFPSMatch(byte[] refTemp1, byte[] refTemp2) throws RemoteException {
        return fpManage.verifyFPSMatch(refTemp1, refTemp2);
    }

    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] refTemp) throws RemoteException {

        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: verifyFPSWithTemplate");
        return fpManage.verifyFPSWithTemplate(refTemp);
    }

    /**
     * With the fingerDataEnabled flag, the reply type becomes SensorVerifyImageResponse instead of
     * SensorVerifyResponse.
     */
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] refTemp, boolean fingerDataEnabled) throws RemoteException {

        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: verifyFPSWithTemplate");
        return fpManage.verifyFPSWithTemplate(refTemp, fingerDataEnabled);
    }

    public FPSDeviceInfo getFPSDeviceInfo() throws RemoteException {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getFPSDeviceInfo");
        return fpManage.getFPSDeviceInfo();
    }

    /**
     * Logs through PrintLog, not Log.e like the methods around it.
     */
    public int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException {
        PrintLog.log("FPS_SDK", "AidlRenratraFPSSDKImpl: setFFDSecurityLevel");
        return fpManage.setFFDSecurityLevel(ffdSecurityLevel);
    }

    /**
     * Unlike the other methods, this one and enableFingerPositionUpdates declare no
     * RemoteException, which matches the interface.
     */
    public int getImageQuality() {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: getImageQuality");
        return fpManage.getImageQuality();
    }

    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage) {
        Log.e("FPS_SDK", "AidlRenratraFPSSDKImpl: enableFingerPositionUpdates");
        return fpManage.enableFingerPositionUpdates(fpsCallbackManage);
    }
}
