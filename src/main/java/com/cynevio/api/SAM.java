package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thin layer over com.dorrivio.sdk.SAM. Each method forwards its arguments unchanged, so return
 * values and codes come from the SDK class.
 */
public class SAM extends com.dorrivio.sdk.SAM {

    public SAM(Setup setup, OutputStream outSt,InputStream inSt) throws Exception {
        super(setup, outSt, inSt);
    }

    @Override
    public byte[] bPowerUpCommand(byte bLevel) {
        return super.bPowerUpCommand(bLevel);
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
