/*
 * Serializable holder pairing an int result code with template bytes, image bytes in three formats
 * and a template object; unset fields stay null.
 */
package com.melleBex.fpssdkservice.FPS;

import com.jalvarel.biometrics.NBBiometricsTemplate;

import java.io.Serializable;

public final class SensorResponse implements Serializable {
	
	public int responseCode;
	public byte[] responseData;
	public byte[] templateData;
	public byte[] ISOImageData;
	public byte[] BMPImageData;
	public byte[] WSQImageData;
	public NBBiometricsTemplate nbBiometricsTemplate;

}
