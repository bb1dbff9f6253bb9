/*
 * Forwards each call to the same-named superclass: the ATQ getter, an APDU send-and-receive, power
 * down and a return code, all returned unchanged.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

public class Clscr extends com.dorrivio.sdk.Clscr {

	public Clscr(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		
		super(llSetup, outSt, inSt);
	}

	@Override
	public byte[] bGetATQ(){
		
		return super.bGetATQ();
	}

	@Override
	public int iGetReturnCode() {
		
		return super.iGetReturnCode();
	}

	@Override
	public byte[] bSendRecvAPDU(byte[] bAPDU) {
		
		return super.bSendRecvAPDU(bAPDU);
	}

	@Override
	public int iPowerdown() {
		
		return super.iPowerdown();
	}
}
