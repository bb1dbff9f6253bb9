package com.telrino.sdk;

import android.graphics.Bitmap;

/**
 * The FpsImageAPI class contains collection of fp data conversion related methods.
 *
 * <hr>
 * The purpose of this API is to provide features related to images captured from the FP device.<br>
 * Format used includes NIST/FIR (ANSI/INCITS 381-2004).<br>
 * 
 */
public class FpsImageAPI extends com.dorrivio.sdk.FpsImageAPI {

	/**
	 * This method is used to decode the encrypted finger scanner data and
	 * stores it in decoded FTR format. If a compressed image is present in tag ‘0x63’ 
	 * (i.e. in RAW form) and reference image is present in the tag ‘0x8E’ 
	 * then compressed image is decompressed and is stored in tag ‘0x7F2E’ and older tags 
	 * are removed and data is converted to the new form.
	 * 
	 * @param bCompressedRawData --> [IN] Data containing compressed image data in tag 0x63
	 * 
	 * @return BYTE TLV containing the old tags and decompressed image in 0x7F2E tag.
	 */
	public static byte[] bGetUncompressedRawData(byte[] bCompressedRawData) {
		// Qualified with the parent name because an unqualified call would resolve to this same
		// static method and recurse without end.
		return com.dorrivio.sdk.FpsImageAPI.bGetUncompressedRawData(bCompressedRawData);
	}

	/**
	 * This method is used to convert raw image data to BMP format.
	 * 
	 * @param bUncompressedRawImageData --> [IN] byte array containing Finger image raw data
	 * 
	 * @return BYTE array containing finger image data in .bmp format.
	 */
	public static byte[] bConvertRaw2bmp(byte[] bUncompressedRawImageData) {
		// Expects uncompressed raw data, so compressed capture output goes through
		// bGetUncompressedRawData first.
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2bmp(bUncompressedRawImageData);
	}
	
	/**
	 * This method is used to convert Raw image data to ISO template data format.
	 * 
	 * @param bUncompressedRawImageData --> [IN] byte array containing Finger image raw data
	 * 
	 * @return BYTE array containing finger image data in ISO template format.
	 */
	public static byte[] bConvertRaw2ISOFIR(byte[] bUncompressedRawImageData) {
		// Same input rule as bConvertRaw2bmp: pass uncompressed raw image data.
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2ISOFIR(bUncompressedRawImageData);
	}
	
	/**
	 * This method is used to compress Raw image data to WSQ format.
	 * 
	 * @param bRAWImageData --> [IN] byte array containing Fp image data
	 * @param fCompressionRatio --> [IN] Compression ratio of wsq compression.
	 * @param blNistHeaderReq --> [IN] Boolean flag to decide whether NIST header is needed to be added to image.
	 * 
	 * @return BYTE array containing compressed finger image data in .wsq format.
	 */
	public static byte[] bConvertRaw2Wsq(byte[] bRAWImageData, float fCompressionRatio, boolean blNistHeaderReq) {
		// The ratio is a float passed through unchanged; blNistHeaderReq decides whether a NIST
		// header is added to the output.
		return com.dorrivio.sdk.FpsImageAPI.bConvertRaw2Wsq(bRAWImageData, fCompressionRatio, blNistHeaderReq);
	}
	
	/**
	 * This method is used to convert WSQ image data to RAW format.
	 * 
	 * @param bWSQImageData --> [IN] byte array containing compressed finger image data in .wsq format
	 * 
	 * @return BYTE array containing uncompressed finger image data
	 */
	public static byte[] bConvertWsq2Raw(byte[] bWSQImageData) {
		// Reverses bConvertRaw2Wsq; any loss from WSQ compression is not recovered.
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Raw(bWSQImageData);
	}
	
	/**
	 * This method is used to convert WSQ image data to BMP format.
	 * 
	 * @param bWSQImageData --> [IN] byte array containing compressed finger image data in .wsq format
	 * 
	 * @return BYTE array containing finger image data in .bmp format
	 */
	public static byte[] bConvertWsq2Bmp(byte[] bWSQImageData) {
		return com.dorrivio.sdk.FpsImageAPI.bConvertWsq2Bmp(bWSQImageData);
	}
	
	/**
	 * Method to return FPS Image byte data in bmp format.
	 * 
	 * @param bFpsImage --> [IN] Bitmap instance of Fps image
	 * @return BYTE array containing Fp image data in .bmp format.
	 */
	public static byte[] bGetFpsImageBmpData( Bitmap bFpsImage ) {
		// Static, so calling through this class or the parent reaches the same code.
		return com.dorrivio.sdk.FpsImageAPI.bGetFpsImageBmpData(bFpsImage);
	}
	
	/**
	 * This method is used to get bmp image byte data for a given bitmap.
	 * 
	 * @param bmpInput --> [IN] Bitmap which is used to get bmp image data.
	 * 
	 * @return BYTE array containing image data in .bmp format.
	 */
	public static byte[] bGetBmpFileData(Bitmap bmpInput) {
		return com.dorrivio.sdk.FpsImageAPI.bGetBmpFileData(bmpInput);
	}
}
