/*
 * Exposes the parent NFIQ quality check under this package; the constructor and iGetNfiqValue
 * delegate straight to it, so its checks and return codes apply.
 */
package com.solmeza.api;

import android.content.Context;

import com.dorrivio.sdk.Setup;

public class Nfiq extends com.jalravik.nfiqscore.Nfiq {

	private Context m_context;
	private Setup gSetup;

	public static final int FAILURE = -11;
	public static final int INVALID_IMAGE_DATA = -12;
	public static final int INVALID_IMAGE_INPUTS = -13;
	public static final int INVALID_DEVICE_SDK = -14;

	public Nfiq(Context appcontext, Setup setup) {
		super(appcontext, setup);
	}

	@Override
	public int iGetNfiqValue(byte[] bRawImage, int iWidth, int iHeight) {

		return super.iGetNfiqValue(bRawImage, iWidth, iHeight);

	}
}
