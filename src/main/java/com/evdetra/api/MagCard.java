/*
 * Forwards magnetic card reading to the same-named superclass: vReadMagCardData with a timeout,
 * the three track getters and iGetReturnCode, all returned unchanged.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

public class MagCard extends com.dorrivio.sdk.MagCard {

	public MagCard(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		
		super(llSetup, outSt, inSt);
	}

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
