/*
 * Serializable match outcome that also carries the BMP image bytes alongside code, flag and
 * similarity.
 */
package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

public class SensorVerifyImageResponse implements Serializable{
	public byte[] BMPImageData;
	public int responseCode;
	public boolean isMatched;
	public int matchedTemplate;
	public int similarity;
}
