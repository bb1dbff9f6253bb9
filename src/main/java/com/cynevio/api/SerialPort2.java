/*
 * Gives the SDK's second serial port the same call surface as the first. Construction passes a
 * Setup and a stream pair to the SDK constructor and rethrows whatever it throws.
 * bSendReceiveBinaryData takes the outgoing bytes between its timeout and response length, and
 * stScanBarCode takes only a timeout.
 */
package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Same forwarding layer as SerialPort1, over com.dorrivio.sdk.SerialPort2. Arguments and results
 * pass through unchanged.
 */
public class SerialPort2 extends com.dorrivio.sdk.SerialPort2 {

    public SerialPort2(Setup setup, OutputStream outSt,InputStream inSt) throws Exception {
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
