/*
 * Forwards SAM card operations to the same-named superclass: power-up for a given card number,
 * power-down, card status, an APDU exchange from a command string and a return code, all returned
 * unchanged.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

public class SAM extends com.dorrivio.sdk.SAM {
	
	public SAM(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		super(llSetup, outSt, inSt);
	}

	@Override
	public byte[] bPowerUpCommand(byte bCardNo) {
		
		return super.bPowerUpCommand(bCardNo);
	}

	@Override
	public int iPowerDown() {
		
		return super.iPowerDown();
	}

	@Override
	public int iGetCardStatus() {
		
		return super.iGetCardStatus();
	}

	@Override
	public byte[] bSendReceiveApduCmd(String stApduCommand) {
		
		return super.bSendReceiveApduCmd(stApduCommand);
	}

	@Override
	public int iGetReturnCode() {
		
		return super.iGetReturnCode();
	}
	
	
}
