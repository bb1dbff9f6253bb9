/*
 * Declares device-level fingerprint operations: setup with InitFPS, capture, several verify
 * variants, matching of two templates, and sensor queries, ending with closeFPS. Every capture and
 * live verify takes its timeout, template type and compression algorithm as arguments, so callers
 * supply these settings on each call. A finger position listener is registered through
 * enableFingerPositionUpdates.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.content.Context;

import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

/**
 * Per-device fingerprint adapter. Unlike the facade, it takes the timeout, template type and
 * compression algorithm with each capture or verify call, and InitFPS reports only a boolean.
 */
public interface IFPSAdapter {

    boolean InitFPS(int type, Context context);
    SensorResponse captureFPS(int timeout, int compressionAlgorithm, int templateType);
    String getFPSSensorModelNumber();
    SensorVerifyResponse verifyFPS(byte[] RegTemplate,int TimeOut, int Templatefor9000, int compressionAlgorithm);
    /**
     * The overloads with a trailing boolean, here and for verifyFPSWithTemplate, return
     * SensorVerifyImageResponse instead of SensorVerifyResponse.
     */
    SensorVerifyImageResponse verifyFPS(byte[] RegTemplate,int TimeOut, int Templatefor9000, int compressionAlgorithm, boolean getImage);
    SensorVerifyResponse verifyFPSMatch(byte[] RegTemplate, byte[] VrfyTemplate,int Templatefor9000);
    SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] RegTemplate,int TimeOut, int Templatefor9000, int compressionAlgorithm);
    SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] RegTemplate,int TimeOut, int Templatefor9000, int compressionAlgorithm, boolean getImage);
    /**
     * Matches an already captured live template against stored ones, so it takes no timeout or
     * compression argument.
     */
    SensorVerifyResponse verifyFPSWithTemplate(byte[] LiveTemplate,TemplateData[] RegTemplate,int templateType);
    void closeFPS();
    int getImageQuality();
    int enableFingerPositionUpdates(FingerPositionCallbackManage fpcb);
    Integer setFFDSecurityLevel(int ffdSecurityLevel);
    String getSensorName();
    String getSerialNumber();

}
