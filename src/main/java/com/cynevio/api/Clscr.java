package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pass-through over com.dorrivio.sdk.Clscr. Every call delegates unchanged, so return codes and
 * APDU handling come from the superclass.
 */
public class Clscr extends com.dorrivio.sdk.Clscr {

    public Clscr(Setup setup, OutputStream outSt,InputStream inSt)throws Exception{
        super( setup,outSt, inSt);
    }

    public byte [] bGetATQ(){
        return super.bGetATQ();
    }

    public int iGetReturnCode(){
        return super.iGetReturnCode();
    }

    public byte [] bSendRecvAPDU(byte [] bApdu){
        return super.bSendRecvAPDU(bApdu);
    }

    public int iPowerdown(){
        return super.iPowerdown();
    }
}
