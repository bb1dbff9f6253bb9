/*
 * Serves the AidlFPS binder interface for fingerprint and iris devices by forwarding every call,
 * with its arguments unchanged, to the RenratraFPSIRISSDKManage instance and returning its result
 * as is. No method here holds state, checks input or catches errors, so validation, device state
 * and status codes all come from the manager. Fingerprint and iris calls share that one manager,
 * so both device families are driven through the same object.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.FingerPositionCallback;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

/**
 * Extending the generated AidlFPS.Stub makes each method callable from other processes through
 * Binder, where incoming calls run on binder threads rather than the main thread.
 */
public class AidlRenratraFPSIRISSDKImpl extends AidlFPS.Stub {

    /**
     * Taken from RenratraFPSIRISSDKManage.getInstance() in the constructor and never reassigned;
     * every method below delegates to it.
     */
    private final RenratraFPSIRISSDKManage fpManage;


    public AidlRenratraFPSIRISSDKImpl() {
        fpManage = RenratraFPSIRISSDKManage.getInstance();
    }

    @Override
    public String getServiceSDKVersion() throws RemoteException {
        return fpManage.getServiceSDKVersion();
    }

    @Override
    public int InitFPS(int comm_Type) throws RemoteException {
        // comm_Type is passed on unchecked, and the returned int is whatever status the manager
        // reports.
        return fpManage.InitFPS(comm_Type);
    }

    @Override
    public int closeFPS() throws RemoteException {
        return fpManage.closeFPS();
    }

    @Override
    public int setTemplate(int template) throws RemoteException {
        return fpManage.setTemplate(template);
    }

    @Override
    public int getTemplate() throws RemoteException {
        return fpManage.getTemplate();
    }

    @Override
    public int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException {
        return fpManage.setImgCompressionAlgo(imageCompressionAlgo);
    }

    @Override
    public int getImgCompressionAlgo() throws RemoteException {
        return fpManage.getImgCompressionAlgo();
    }

    @Override
    public int setTimeout(int timeout) throws RemoteException {
        // The timeout reaches the manager without a range check in this layer.
        return fpManage.setTimeout(timeout);
    }

    @Override
    public int getTimeout() throws RemoteException {
        return fpManage.getTimeout();
    }

    @Override
    public int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException {
        return fpManage.setFFDSecurityLevel(ffdSecurityLevel);
    }

    @Override
    public int getImageQuality() throws RemoteException {
        return fpManage.getImageQuality();
    }

    @Override
    public int enableFingerPositionUpdates(FingerPositionCallback fingerPositionCallback) throws RemoteException {
        // The callback is a client-side binder object that this method only hands over, so the
        // manager decides when and on which thread it is invoked.
        return fpManage.enableFingerPositionUpdates(fingerPositionCallback);
    }

    @Override
    public String getFPSSensorModelNumber() throws RemoteException {
        return fpManage.getFPSSensorModelNumber();
    }

    @Override
    public FPSDeviceInfo getFPSDeviceInfo() throws RemoteException {
        return fpManage.getFPSDeviceInfo();
    }

    @Override
    public SensorResponse captureFPS() throws RemoteException {
        return fpManage.captureFPS();
    }

    @Override
    public SensorVerifyResponse verifyFPS(byte[] fingerData) throws RemoteException {
        return fpManage.verifyFPS(fingerData);
    }

    @Override
    public SensorVerifyImageResponse verifyFPS(byte[] fingerData, boolean fingerDataEnabled) throws RemoteException {
        // Differs from the one-argument overload by returning SensorVerifyImageResponse and
        // passing fingerDataEnabled along with the data.
        return fpManage.verifyFPS(fingerData, fingerDataEnabled);
    }

    @Override
    public SensorVerifyResponse verifyFPSMatch(byte[] fingerData1, byte[] fingerData2) throws RemoteException {
        // Both arrays are forwarded in the order given.
        return fpManage.verifyFPSMatch(fingerData1, fingerData2);
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fingerData) throws RemoteException {
        return fpManage.verifyFPSWithTemplate(fingerData);
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] fingerData1, TemplateData[] fingerData2) throws RemoteException {
        // Pairs a byte array with the template array; neither is copied or length-checked here.
        return fpManage.verifyFPSWithTemplate(fingerData1, fingerData2);
    }

    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fingerData, boolean fingerDataEnabled) throws RemoteException {
        return fpManage.verifyFPSWithTemplate(fingerData, fingerDataEnabled);
    }


    @Override
    public int InitIRIS(int comm_Type) throws RemoteException {
        // Iris calls go through the same manager object as the fingerprint calls above.
        return fpManage.InitIRIS(comm_Type);
    }

    @Override
    public int CloseIRIS() throws RemoteException {
        return fpManage.CloseIRIS();
    }

    @Override
    public int setEnrollID(String enrollID) throws RemoteException {
        // The enrollID string is forwarded exactly as received.
        return fpManage.setEnrollID(enrollID);
    }

    @Override
    public String getEnrollID() throws RemoteException {
        return fpManage.getEnrollID();
    }

    @Override
    public int setMedia(boolean value) throws RemoteException {
        return fpManage.setMedia(value);
    }

    @Override
    public boolean getMedia() throws RemoteException {
        return fpManage.getMedia();
    }

    @Override
    public int setDistortion(boolean value) throws RemoteException {
        return fpManage.setDistortion(value);
    }

    @Override
    public boolean getDistortion() throws RemoteException {
        return fpManage.getDistortion();
    }

    @Override
    public int setIrisTimeout(int timeout) throws RemoteException {
        // This is separate from setTimeout, and the iris timeout value is forwarded unchecked.
        return fpManage.setIrisTimeout(timeout);
    }

    @Override
    public int getIrisTimeout() throws RemoteException {
        return fpManage.getIrisTimeout();
    }

    @Override
    public IrisDeviceInfo getIrisDeviceInfo() throws RemoteException {
        return fpManage.getIrisDeviceInfo();
    }


    @Override
    public IrisResponse captureIris() throws RemoteException {
        return fpManage.captureIris();
    }

    @Override
    public IrisResponse captureIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
        // The observer is passed through as given, and the manager decides whether captureIris
        // returns before or after notifying it.
        return fpManage.captureIris(callbackIrisObserver);
    }

    @Override
    public IrisResponse verifyIris() throws RemoteException {
        return fpManage.verifyIris();
    }

    @Override
    public IrisResponse verifyIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
        // Same pattern as captureIris: the observer overload only adds the client's callback to
        // the forwarded call.
        return fpManage.verifyIris(callbackIrisObserver);
    }

}
