/*
 * Declares two native methods, and loads the capture and then the filter library when the class is
 * first initialised.
 */
package com.pelnofen.trustfinger.sdk;

public class FilterNative {
	public native int nativeFilter(byte[] img, int row, int col, int filter);
	public native int nativeInit();
	
	static {
		System.loadLibrary("capture");
		System.loadLibrary("filter");
	}
}
