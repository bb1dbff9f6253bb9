/*
 * Wraps the SDK serial port 1 class, and every override only forwards to the superclass, so
 * timeouts, response lengths and return codes follow the SDK. It is built from this package's
 * Setup plus output and input streams.
 */
package com.telveria.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * SerialPort API interface facilitating API to communicate with serial port 1 of the device
 */
public class SerialPort1 extends com.dorrivio.sdk.SerialPort1 {

	public SerialPort1(Setup objSetup, OutputStream OutStream, InputStream InStream) throws Exception {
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

	/**
	 * Text and raw-byte send overloads both return nothing, so any outcome has to be read through
	 * iGetReturnCode.
	 */
	@Override
	public void vSendData(String data) {
		super.vSendData(data);
	}

	@Override
	public void vSendData(byte[] bData) {
		super.vSendData(bData);
	}
}
