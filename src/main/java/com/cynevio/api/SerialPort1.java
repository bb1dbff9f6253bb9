/*
 * Exposes the SDK's first serial port through a subclass whose constructor takes a Setup and the
 * device's output and input streams. Reads take a long timeout and an expected response length.
 * The send-and-receive call also takes the outgoing bytes, barcode scanning returns a String, and
 * both vSendData forms return nothing.
 */
package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forwards every call unchanged to com.dorrivio.sdk.SerialPort1. SerialPort2 has the same method
 * set over its own SDK class.
 */
public class SerialPort1 extends com.dorrivio.sdk.SerialPort1 {

    public SerialPort1(Setup setup, OutputStream outSt,InputStream inSt) throws Exception {
        super(setup, outSt, inSt);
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
    public void vSendData(String stData) {
        super.vSendData(stData);
    }

    @Override
    public void vSendData(byte[] bData) {
        super.vSendData(bData);
    }
}
