/*
 * Gives callers in this package the same-named SDK class for resetting the peripheral and
 * Bluetooth links to 9600 or switching them to 115200; every method only forwards to the
 * superclass, so behavior and return codes are inherited.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

public class BaudChange extends com.dorrivio.sdk.BaudChange {

	public BaudChange(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		super(llSetup, outSt, inSt);
	}

	@Override
	public String getLogSwitchPeriphral() {
		return super.getLogSwitchPeriphral();
	}

	@Override
	public String getLogSwitchBT() {
		return super.getLogSwitchBT();
	}

	@Override	
	public int iResetPeripheral9600() {
		return super.iResetPeripheral9600();
	}

	/**
	 * The Bluetooth variants take an output and input stream on each call, besides the ones given
	 * to the constructor.
	 */
	@Override
	public int iResetBT9600(OutputStream outSt, InputStream inSt) {
		
		return super.iResetBT9600(outSt, inSt);
	}

	@Override
	public int iSwitchPeripheral1152() {
		
		return super.iSwitchPeripheral1152();
	}

	@Override
	public int iSwitchBT1152(OutputStream outSt, InputStream inSt) {
		
		return super.iSwitchBT1152(outSt, inSt);
	}
	
	
}
