package com.telveria.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Magnetic stripe card API interface facilitating API to communicate with Magnetic card of the device
 */
public class MagCard extends com.dorrivio.sdk.MagCard {
	public MagCard(Setup objSetup, OutputStream OutStream, InputStream InStream) throws Exception {
		super(objSetup, OutStream, InStream);
	}

	/**
	 * This method returns nothing, so the track data and status are fetched afterwards through the
	 * getters below.
	 */
	@Override
	public void vReadMagCardData(long lTimeout) {
		super.vReadMagCardData(lTimeout);
	}

	@Override
	public String sGetTrack1Data() {
		return super.sGetTrack1Data();
	}

	@Override
	public String sGetTrack2Data() {
		return super.sGetTrack2Data();
	}

	@Override
	public String sGetTrack3Data() {
		return super.sGetTrack3Data();
	}

	@Override
	public int iGetReturnCode() {
		return super.iGetReturnCode();
	}
}
