package com.dorrivio.sdk.irislib;

import android.graphics.Bitmap;

//Callback
public interface iCallbackIris {
    /**
     * Update Status Message CallBack
     *
     * @param message Text that contains a status message
     */
    void irisStatusMessageCB(String message);

    /**
     * Capture Progress CallBack
     *
     * @param image current capture image
     */
    void irisCaptureProgressCB(Bitmap image);

    /**
     * Capture Complete CallBack
     *
     * @param image        captured image
     * @param irisTemplate generated iris template
     */
    void irisCaptureCompleteCB(Bitmap image, byte[] irisTemplate);
}
