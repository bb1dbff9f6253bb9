package com.pelnofen.trustfinger.sdk;

import com.pelnofen.trustfinger.common.Logger;
import com.pelnofen.trustfinger.common.ScanParams;

/**
 * Runs a capture of the device in the background and reports it to the callback.
 */
class SdkTaskRunner {
    private Thread task;

    void start(ScanParams params, final TrustFingerDevice device, final TrustFingerDevice.CaptureCallback callback) {
        stop();
        task = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    device.captureRawData();
                    callback.onImageReady();
                } catch (TrustFingerException e) {
                    callback.onCaptureFailed();
                }
                callback.onCaptureFinished();
            }
        });
        task.start();
    }

    void stop() {
        if (task != null) {
            task.interrupt();
            task = null;
        }
    }

    /** Level 0 turns the SDK's logging off, any other level on. */
    static void setLogLevel(int level) {
        Logger.setLogEnabled(level != 0);
    }
}
