package com.melleBex.fpssdkservice.sdkservice;

import android.content.Context;

import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

/**
 * Per-device fingerprint adapter. Unlike the facade, it takes TimeOut, Templatefor9000 and WSQRate
 * with each capture or verify call, and InitFPS reports only a boolean.
 */
public interface IFPSAdapter {

    boolean InitFPS(int type, Context context);
    SensorResponse captureFPS(int TimeOut, int Templatefor9000, int WSQRate);
    String getFPSSensorModelNumber();
    SensorVerifyResponse verifyFPS(byte[] RegTemplate,int TimeOut, int Templatefor9000, int WSQRate);
    SensorVerifyImageResponse verifyFPS(byte[] RegTemplate,int TimeOut, int Templatefor9000, int WSQRate, boolean getImage);
    SensorVerifyResponse verifyFPSMatch(byte[] RegTemplate, byte[] VrfyTemplate,int Templatefor9000);
    SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] RegTemplate,int TimeOut, int Templatefor9000, int WSQRate);
    SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] RegTemplate,int TimeOut, int Templatefor9000, int WSQRate, boolean getImage);
    SensorVerifyResponse verifyFPSWithTemplate(byte[] LiveTemplate,TemplateData[] RegTemplate,int TimeOut);
    void closeFPS();
    int getImageQuality();
    /**
     * Takes the local FingerPositionCallbackManage, not the remote FingerPositionCallback.
     */
    int enableFingerPositionUpdates(FingerPositionCallbackManage fpcb);
    Integer setFFDSecurityLevel(int i);
    String getSensorName();
    String getSerialNumber();

}
