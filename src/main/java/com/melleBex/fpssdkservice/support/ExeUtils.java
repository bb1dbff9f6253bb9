/*
 * Every return method blocks on its Future through the shared get helper, which logs any failure
 * and turns it into null. The typed wrapper then swaps null for its fallback value, so callers get
 * a value instead of an exception.
 */
package com.melleBex.fpssdkservice.support;

import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;

import java.util.concurrent.Future;

/**
 * Waits, with no timeout, for a call queued by RenratraFPSIRISSDKManage and hands back its result.
 * A failure of the call (any exception or Error, such as a missing native library) or a null result
 * becomes the error value the managers use themselves: -1 and a responseCode of -1 for fingerprint,
 * a responseCode of 1 for iris.
 */
public class ExeUtils {
    private static final String TAG = "ExeUtils";

    private static <T> T get(Future<T> future) {
        // Catches Throwable, so an interruption, a cancellation or an Error from the task also
        // ends up here as null.
        try {
            return future.get();
        } catch (Throwable e) {
            // ExecutionException wraps the task's own failure, so its cause is logged when
            // present.
            PrintLog.log(TAG, "Call failed : " + (e.getCause() != null ? e.getCause() : e));
            return null;
        }
    }

    public static int returnInt(Future<Integer> future) {
        Integer result = get(future);
        // Unboxing a null Integer would throw, so null becomes -1. A task that itself returns -1
        // looks the same to the caller.
        return result == null ? -1 : result;
    }

    public static String returnString(Future<String> future) {
        // No fallback here: a failed or null result reaches the caller as null.
        return get(future);
    }

    public static boolean returnBoolean(Future<Boolean> future) {
        Boolean result = get(future);
        // A failure and a null result both read as false.
        return result != null && result;
    }

    public static FPSDeviceInfo returnFPSDeviceInfo(Future<FPSDeviceInfo> future) {
        FPSDeviceInfo result = get(future);
        if (result == null) {
            result = new FPSDeviceInfo();
            // For example, a task that throws UnsatisfiedLinkError yields a fresh FPSDeviceInfo
            // whose responseCode is -1.
            result.setResponseCode(-1);
        }
        return result;
    }

    public static IrisDeviceInfo returnIrisDeviceInfo(Future<IrisDeviceInfo> future) {
        IrisDeviceInfo result = get(future);
        if (result == null) {
            result = new IrisDeviceInfo();
            result.setResponseCode(1);
        }
        return result;
    }

    public static IrisResponse returnIrisResponse(Future<IrisResponse> future) {
        IrisResponse result = get(future);
        if (result == null) {
            result = new IrisResponse();
            // A fresh object is returned even on failure, so callers test responseCode rather than
            // null.
            result.responseCode = 1;
        }
        return result;
    }

    public static SensorResponse returnSensorResponse(Future<SensorResponse> future) {
        SensorResponse result = get(future);
        if (result == null) {
            result = new SensorResponse();
            result.responseCode = -1;
        }
        return result;
    }

    public static SensorVerifyResponse returnSensorVerifyResponse(Future<SensorVerifyResponse> future) {
        SensorVerifyResponse result = get(future);
        if (result == null) {
            result = new SensorVerifyResponse();
            result.responseCode = -1;
        }
        return result;
    }

    public static SensorVerifyImageResponse returnSensorVerifyImageResponse(Future<SensorVerifyImageResponse> future) {
        SensorVerifyImageResponse result = get(future);
        if (result == null) {
            result = new SensorVerifyImageResponse();
            result.responseCode = -1;
        }
        return result;
    }
}
