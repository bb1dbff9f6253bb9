/*
 * Switches the peripheral and the Bluetooth module between baud rates; each method forwards to the
 * SDK superclass and returns its result.
 */
package com.telveria.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * API to switch baud rate of the peripheral and Bluetooth module for different usage.
 */
public class BaudChange extends com.dorrivio.sdk.BaudChange{
	public BaudChange(Setup objSetup,OutputStream OutStream, InputStream InStream)
			throws Exception {
		super(objSetup, OutStream, InStream);
	}

	public int iResetPeripheral9600() {
		return super.iResetPeripheral9600();
	}

	public int iSwitchPeripheral1152() {
		return super.iSwitchPeripheral1152();
	}

	public String getLogSwitchPeriphral() {
		return super.getLogSwitchPeriphral();
	}

	public String getLogSwitchBT() {
		return super.getLogSwitchBT();

	}

	/**
	 * Unlike the peripheral methods, the Bluetooth reset and switch take the streams on every call
	 * instead of relying only on those given to the constructor.
	 */
	public int iResetBT9600(OutputStream OutStream, InputStream InStream) {
		return super.iResetBT9600(OutStream, InStream);
	}


	public int iSwitchBT1152(OutputStream OutStream, InputStream InStream) {
		return super.iSwitchBT1152(OutStream, InStream);
	}

}
