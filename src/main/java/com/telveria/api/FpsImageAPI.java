/*
 * Static converters between raw, WSQ, BMP and ISOFIR image data, plus BMP extraction from a
 * Bitmap, each forwarding to the SDK class's static method of the same name.
 */
package com.telveria.api;

import android.graphics.Bitmap;

public class FpsImageAPI extends com.dorrivio.sdk.FpsImageAPI {
	
	/**
	 * Static methods are hidden, not overridden, so which version runs depends on the class named
	 * in the call; these fully qualified calls always reach the SDK implementations.
	 */
	public static byte[] bConvertRaw2bmp(byte[] bRAWImageData){
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2bmp(bRAWImageData);
	}

	public static byte[] bConvertRaw2ISOFIR(byte[] bRAWImageData) {
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2ISOFIR(bRAWImageData);
	}

	public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) {
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Bmp(bWSQImageData);
	}

	public static byte[] bConvertWsq2Raw(byte[] bWSQImageData) {
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Raw(bWSQImageData);
	}

	/**
	 * Here bitRate is a float and the NIST header flag is required; there is no overload without
	 * it.
	 */
	public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float bitRate,
			boolean bNistHeaderRequired) {
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2Wsq(bRAWImageData, bitRate, bNistHeaderRequired);
	}

	public static byte[] bGetFpsImageBmpData(Bitmap bFpsImage) {
		return com.dorrivio.sdk.FpsImageAPI.bGetFpsImageBmpData(bFpsImage);
	}

	public static byte[] bGetUncompressedRawData(byte[] bCompressedRawData) {
		return com.dorrivio.sdk.FpsImageAPI.bGetUncompressedRawData(bCompressedRawData);
	}

	public static byte[] bGetBmpFileData(Bitmap bmpInput) {
		return com.dorrivio.sdk.FpsImageAPI.bGetBmpFileData(bmpInput);
	}
	
}
