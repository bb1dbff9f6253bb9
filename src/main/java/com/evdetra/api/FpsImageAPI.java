/*
 * Static image conversion helpers that take byte arrays, or an Android Bitmap, and return byte
 * arrays by calling the same-named static method on the superclass.
 */
package com.evdetra.api;

import android.graphics.Bitmap;

public class FpsImageAPI extends com.dorrivio.sdk.FpsImageAPI {

	public static byte[] bGetUncompressedRawData(byte[] bJPEG2KImageData) {
		
		// The call names the parent class because static methods are hidden, not overridden; an
		// unqualified call here would resolve to this method and recurse until the stack
		// overflows.
		return com.dorrivio.sdk.FpsImageAPI.bGetUncompressedRawData(bJPEG2KImageData);
	}

	public static byte[] bConvertRaw2bmp(byte[] bRawImage) {

		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2bmp(bRawImage);
	}
	
	public static byte[] bConvertRaw2ISOFIR(byte[] bRawImageData) {
		
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2ISOFIR(bRawImageData);
	}

	public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float fBitrate,
			boolean blNistHdrRequired) {

		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2Wsq(
				bRAWImageData, fBitrate, blNistHdrRequired);
	}
	
	public static byte[] bConvertWsq2Raw(byte[] bWSQImageData){
		
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Raw(bWSQImageData);
	}

	public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) {

		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Bmp(bWSQImageData);
	}
	
	public static byte[] bGetFpsImageBmpData(Bitmap bmpFpImage) {
		
		return com.dorrivio.sdk.FpsImageAPI.bGetFpsImageBmpData(bmpFpImage);
	}
	
	public static byte[] bGetBmpFileData(Bitmap bmpInput){
		
		return com.dorrivio.sdk.FpsImageAPI.bGetBmpFileData(bmpInput);
	}
}
