/*
 * Callback contract for status text, stream frames and the final image with ISO data.
 */
package com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield;

import android.graphics.Bitmap;

public interface iCallbackIris {
    void irisStatusMessageCB(String status);
    void irisCaptureProgressCB(Bitmap bitmap);
    void irisCaptureCompleteCB(Bitmap bitmap,byte[] irisISOData);
}
