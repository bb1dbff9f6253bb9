/*
 * Exposes the base Setup class in this package by subclassing it: each override passes its
 * arguments unchanged to the superclass method with the same signature and returns that result, so
 * all state and call-order rules come from the base class.
 */
package com.telrino.sdk;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

public class Setup extends com.dorrivio.sdk.Setup {

	/**
	 * Any exception from the superclass constructor propagates to the caller, as none is handled
	 * here.
	 */
	public Setup() throws Exception {
		super();
	}

	@Override
	public int iResetDevice(OutputStream outSt, InputStream inSt) {
		return super.iResetDevice(outSt, inSt);
	}

	@Override
	public String getSdkDetails() {
		return super.getSdkDetails();
	}

	@Override
	public int iSetBtNameAdd(OutputStream outSt, InputStream inSt, String btName, String btAddress) {
		return super.iSetBtNameAdd(outSt, inSt, btName, btAddress);
	}

	@Override
	public boolean isLibActivated() {
		return super.isLibActivated();
	}

	@Override
	public boolean blActivateLibrary(Context context, int iRawFileId) {
		return super.blActivateLibrary(context, iRawFileId);
	}

	@Override
	public boolean blActivateLibrary(Context context, InputStream inStRawFileId) {
		return super.blActivateLibrary(context, inStRawFileId);
	}

	@Override
	public void setContextofApplication(Context contextofApplication) {
		super.setContextofApplication(contextofApplication);
	}

	@Override
	public int iReInitializeStreams(OutputStream outSt, InputStream inSt) {
		return super.iReInitializeStreams(outSt, inSt);
	}

	@Override
	public int iIsDeviceConnected(OutputStream outSt, InputStream inSt) {
		return super.iIsDeviceConnected(outSt, inSt);
	}

}
