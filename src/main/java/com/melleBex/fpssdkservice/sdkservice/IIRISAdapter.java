/*
 * Declares iris device operations, opened by InitIris and ended by CloseIris. Capture and verify
 * each come in two forms: one takes an IrisCallbackManage, and the other takes a distortion flag
 * instead. Both forms take the enroll id, media flag, timeout and Context on every call.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.content.Context;

import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;

public interface IIRISAdapter {

    boolean InitIris(int type, Context context);
    boolean CloseIris();
    IrisResponse captureIris(IrisCallbackManage irisCallback, String enrollId, boolean Media, int TimeOut, Context context);
    IrisResponse captureIris(String enrollId, boolean Media, boolean Distortion, int TimeOut, Context context);
    IrisResponse verifyIris(IrisCallbackManage irisCallback, String enrollId, boolean Media, int TimeOut, Context context);
    IrisResponse verifyIris(String enrollId, boolean Media, boolean Distortion, int TimeOut, Context context);
    IrisDeviceInfo getIrisDeviceInfo(Context context);

}
