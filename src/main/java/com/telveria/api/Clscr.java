package com.telveria.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class for communicating with Contactless Card
 *
 */
public class Clscr extends com.dorrivio.sdk.Clscr {
	/**
	 * Takes the Setup from com.cynevio.api rather than this package, so callers must build that
	 * type.
	 */
	public Clscr(com.cynevio.api.Setup objSetup,OutputStream OutStream, InputStream InStream)
			throws Exception {
		super(objSetup, OutStream, InStream);
	}
	
	public int iGetReturnCode() {
		return super.iGetReturnCode();
	}

	public byte[] bGetATQ() {
		return super.bGetATQ();
	}

	public byte[] bSendRecvAPDU(byte[] bSendApdu){
		return super.bSendRecvAPDU(bSendApdu);
	}

	public int iPowerdown(){
		return super.iPowerdown();
	}


}
