/*
 * Declares the operations RenratraFPS_SDKManage offers over the USB fingerprint reader: setup,
 * getters and setters for settings, capture, and several verify variants. Setup and settings calls
 * return int codes, while capture and verify return response objects.
 */
package com.melleBex.fpssdkservice.fps_implementation.fpsusbotg;

import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;

public interface IRenratraFPS_SDKManage {

    /**
     * The implementation returns a fixed string and never touches the USB manager, so this call
     * can be made before setContext.
     */
    String getServiceSDKVersion() throws RemoteException;

    /**
     * In RenratraFPS_SDKManage only 102 starts the USB reader. Other values return 103.
     */
    int InitFPS(int comm_Type) throws RemoteException;

    int setTemplate(int template) throws RemoteException;

    int getTemplate() throws RemoteException;

    int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException;

    int getImgCompressionAlgo() throws RemoteException;

    int setTimeout(int timeout) throws RemoteException;

    int getTimeout() throws RemoteException;

    int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException;

    String getFPSSensorModelNumber() throws RemoteException;

    /**
     * RenratraFPS_SDKManage answers this from USB_FPSManager.getFPSDeviceDetails.
     */
    FPSDeviceInfo getFPSDeviceInfo() throws RemoteException;

    SensorResponse captureFPS() throws RemoteException;

    SensorVerifyResponse verifyFPS(byte[] storedFMR) throws RemoteException;

    /**
     * The fingerDataEnabled overloads return SensorVerifyImageResponse rather than
     * SensorVerifyResponse.
     */
    SensorVerifyImageResponse verifyFPS(byte[] storedFMR, boolean fingerDataEnabled) throws RemoteException;

    SensorVerifyResponse verifyFPSMatch(byte[] probFmr, byte[] storedFMR) throws RemoteException;

    /**
     * The same verify call, taking an array of TemplateData instead of a single byte array.
     */
    SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] storedFMR) throws RemoteException;

    SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] storedFMR, boolean fingerDataEnabled) throws RemoteException;

    /**
     * These last two declare no RemoteException, so callers need not catch it.
     */
    int getImageQuality();

    int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage);
}
