/*
 * Holds the fixed settings that the capture code reads when it calls startCapture, plus one
 * switchable flag for whether the live stream is read.
 */
package com.dorrivio.sdk.irislib;

import com.evbefen.iddk.android.IddkCaptureMode;
import com.evbefen.iddk.android.IddkCaptureOperationMode;
import com.evbefen.iddk.android.IddkQualityMode;

/**
 * Capture parameters passed to startCapture: time-based capture of 3 frames, normal quality,
 * automatic operation, and whether the live stream is read.
 */
public class IddkCaptureInfo {
    /**
     * The mode, quality and operation values are final and built once per instance, so every
     * capture started with the same object uses the same settings; only showStream can change.
     */
    private final IddkCaptureMode captureMode = new IddkCaptureMode(1);
    private final int count = 3;
    private final IddkQualityMode qualityMode = new IddkQualityMode(0);
    private final IddkCaptureOperationMode captureOperationMode = new IddkCaptureOperationMode(0);
    private boolean showStream = true;

    public IddkCaptureMode getCaptureMode() {
        return captureMode;
    }

    public int getCount() {
        return count;
    }

    public IddkQualityMode getQualitymode() {
        return qualityMode;
    }

    public IddkCaptureOperationMode getCaptureOperationMode() {
        return captureOperationMode;
    }

    public void setShowStream(boolean showStream) {
        this.showStream = showStream;
    }

    public boolean isShowStream() {
        return showStream;
    }
}
