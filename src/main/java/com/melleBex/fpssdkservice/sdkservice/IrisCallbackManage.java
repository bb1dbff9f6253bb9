/*
 * Iris capture event contract covering status text, a progress image, and a final image with its
 * raw bytes.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.graphics.Bitmap;

public interface IrisCallbackManage {
    void irisStatusMessageCB(String irisStatusMsg);

    void irisCaptureProgressCB(Bitmap irisCaptureImg);

    void irisCaptureCompleteCB(Bitmap irisCaptureCompleteImg, byte[] irisData);
}
