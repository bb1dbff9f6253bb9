/*
 * Serializable match outcome with code, match flag, matched template and similarity but no image.
 */
package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

public class SensorVerifyResponse implements Serializable {
	public int responseCode;
	public boolean isMatched;
	public int matchedTemplate;
	public int similarity;
}
