/*
 * Declares the combined fingerprint and iris facade, and every method declares RemoteException.
 * Unlike the adapters, captureFPS, verifyFPS, captureIris and verifyIris take no timeout, template
 * type, compression, enroll id, media or distortion arguments. Those values are reachable only
 * through the set and get pairs here, so changing them means calling the setters before a capture
 * or verify. Init and close report an int rather than the adapters' boolean, and neither facade
 * init takes a Context.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.FingerPositionCallback;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

public interface IRenratraFPSIRISSDKManage {

    String getServiceSDKVersion() throws RemoteException;
    int InitFPS(int comm_mode) throws RemoteException;
    int closeFPS() throws RemoteException;
    int setTemplate(int template) throws RemoteException;
    int getTemplate() throws RemoteException;
    int setImgCompressionAlgo(int imgCompAlgo) throws RemoteException;
    int getImgCompressionAlgo()throws RemoteException;
    int setTimeout(int timeout)throws RemoteException;
    int getTimeout()throws RemoteException;
    int setFFDSecurityLevel(int ffdSecurityLevel)throws RemoteException;
    int getImageQuality()throws RemoteException;
    /**
     * Takes the cross-process FingerPositionCallback, whereas the adapter takes
     * FingerPositionCallbackManage, and FingerPositionCallbackManageImpl wraps the first in the
     * second.
     */
    int enableFingerPositionUpdates(FingerPositionCallback fpcb)throws RemoteException;
    String getFPSSensorModelNumber()throws RemoteException;
    FPSDeviceInfo getFPSDeviceInfo()throws RemoteException;
    SensorResponse captureFPS()throws RemoteException;
    SensorVerifyResponse verifyFPS(byte[] template)throws RemoteException;
    SensorVerifyImageResponse verifyFPS(byte[] template, boolean storeImage)throws RemoteException;
    /**
     * Unlike the adapter's verifyFPSMatch, this takes no template type argument, and setTemplate
     * is the only way this interface offers to choose one.
     */
    SensorVerifyResponse verifyFPSMatch(byte[] fpRegTemplate, byte[] fpVrfyTemplate)throws RemoteException;
    SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] templateArray)throws RemoteException;
    SensorVerifyResponse verifyFPSWithTemplate(byte[] fpLiveTemplate,TemplateData[] templateArray )throws RemoteException;
    SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] templateArray, boolean storeImage)throws RemoteException;
    int InitIRIS(int comm_mode) throws RemoteException;
    int CloseIRIS() throws RemoteException;
    int setEnrollID(String enroll_id) throws RemoteException;
    String getEnrollID() throws RemoteException;
    int setMedia(boolean med) throws RemoteException;
    boolean getMedia() throws RemoteException;
    int setDistortion(boolean distortion) throws RemoteException;
    boolean getDistortion() throws RemoteException;
    int setIrisTimeout(int timeout) throws RemoteException;
    int getIrisTimeout() throws RemoteException;
    IrisDeviceInfo getIrisDeviceInfo() throws RemoteException;
    IrisResponse captureIris() throws RemoteException;
    /**
     * The observer overloads of captureIris and verifyIris take CallbackIrisObserver, while the
     * adapter's callback forms take IrisCallbackManage and no distortion flag.
     */
    IrisResponse captureIris(CallbackIrisObserver cb)throws RemoteException;
    IrisResponse verifyIris()throws RemoteException;
    IrisResponse verifyIris(CallbackIrisObserver cb)throws RemoteException;

}
