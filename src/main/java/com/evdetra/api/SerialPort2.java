package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * SerialPort API interface facilitating API to communicate with serial port 2 of the device
 */
public class SerialPort2 extends com.dorrivio.sdk.SerialPort2 {

	/**
	 * Thin wrapper over the SDK serial port 2 class; every override only forwards to the
	 * superclass, so timeouts, response lengths and return codes follow com.dorrivio.sdk.
	 */
	public SerialPort2(Setup objSetup, OutputStream OutStream, InputStream InStream) throws Exception {
		super(objSetup, OutStream, InStream);
	}
	
	@Override
	public int iGetReturnCode() {
		return super.iGetReturnCode();
	}
	
	@Override
	public byte[] bReadBinaryData(long lTimeOut, int iRespLen) {
		return super.bReadBinaryData(lTimeOut, iRespLen);
	}
	
	@Override
	public byte[] bSendReceiveBinaryData(long lTimeOut, byte[] bDataToSend, int iRespLen) {
		return super.bSendReceiveBinaryData(lTimeOut, bDataToSend, iRespLen);
	}
	
	@Override
	public String stScanBarCode(long lTimeOut) {
		return super.stScanBarCode(lTimeOut);
	}

	@Override
	public void vSendData(String data) {
		super.vSendData(data);
	}

	@Override
	public void vSendData(byte[] bData) {
		super.vSendData(bData);
	}

}
