package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pass-through over com.dorrivio.sdk.BaudChange. Every method only delegates to the superclass, so
 * all behaviour and return codes come from there.
 */
public class BaudChange extends com.dorrivio.sdk.BaudChange {
	public BaudChange(Setup setup, OutputStream outSt,InputStream inSt)throws Exception {
		super(setup,outSt, inSt);
	}

	public String getLogSwitchPeriphral() {
		return super.getLogSwitchPeriphral();
	}

	public String getLogSwitchBT() {
		return super.getLogSwitchBT();
	}

	public int iResetPeripheral9600() {
		return super.iResetPeripheral9600();
	}

	public int iResetBT9600(OutputStream outSt, InputStream inSt) {
		return super.iResetBT9600(outSt, inSt);
	}

	public int iSwitchPeripheral1152() {
		return super.iSwitchPeripheral1152();
	}

	public int iSwitchBT1152(OutputStream outSt, InputStream inSt) {
		return super.iSwitchBT1152(outSt, inSt);
	}
}
