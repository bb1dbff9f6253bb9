/*
 * Image format conversions for fingerprint data, reached as static calls on this class and routed
 * to the superclass statics of the same name.
 */
package com.cynevio.api;

import android.graphics.Bitmap;

/**
 * Static pass-throughs to com.dorrivio.sdk.FpsImageAPI. Extending it adds no state, and every
 * conversion happens in the superclass.
 */
public class FpsImageAPI extends com.dorrivio.sdk.FpsImageAPI{

	public static byte[] bGetUncompressedRawData(byte[] bCompressedRawData) 
	{
		// The call is qualified with the superclass name because these statics hide the inherited
		// ones; an unqualified call here would resolve to this same method and recurse until
		// StackOverflowError.
		return com.dorrivio.sdk.FpsImageAPI.bGetUncompressedRawData(bCompressedRawData);
	} 

	public static byte[] bConvertRaw2bmp(byte[] bUncompressedRawImageData) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2bmp(bUncompressedRawImageData);
	} 

	public static byte[] bConvertRaw2ISOFIR(byte[] bUncompressedRawImageData) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2ISOFIR(bUncompressedRawImageData);
	} 

	public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float fBitrate, boolean blNistHdrRequired) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2Wsq(bRAWImageData, fBitrate, blNistHdrRequired);
	}

	public static byte[] bConvertWsq2Raw(byte[] bWSQImageData) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Raw(bWSQImageData);
	}

	public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Bmp(bWSQImageData);
	}
	
	/**
	 * These two take an Android Bitmap instead of a byte array, turning in-memory images into byte
	 * output.
	 */
	public static byte[] bGetFpsImageBmpData(Bitmap bFpsImage) 
	{
		return com.dorrivio.sdk.FpsImageAPI.bGetFpsImageBmpData(bFpsImage);
	}

	public static byte[] bGetBmpFileData(Bitmap bmpInput)
	{
		return com.dorrivio.sdk.FpsImageAPI.bGetBmpFileData(bmpInput);
	}
}
