package com.evdetra.api;

import android.graphics.Bitmap;

/**
 * Call back interface for Iris Capture function
 */
public interface iCallbackIris extends com.dorrivio.sdk.irislib.iCallbackIris{
	/**
	 * These callbacks are redeclared from the SDK iris interface, so one implementation satisfies
	 * both types.
	 */
	public void irisStatusMessageCB(String stMessage);
	public void irisCaptureProgressCB(Bitmap bitmapWsq);
	public void irisCaptureCompleteCB(Bitmap bmpImage, byte[] imageData);
}
