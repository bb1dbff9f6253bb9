/*
 * Magnetic stripe reading for this package, built from a Setup and two streams and forwarded to
 * the superclass.
 */
package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pass-through over com.dorrivio.sdk.MagCard.
 */
public class MagCard extends com.dorrivio.sdk.MagCard{

    public MagCard(Setup setup, OutputStream outSt, InputStream inSt) throws Exception{
        super(setup, outSt, inSt);
    }
    /**
     * The three track getters and iGetReturnCode return what the superclass reports, with no state
     * kept here.
     */
    public  void vReadMagCardData(long lTimeout){
        super.vReadMagCardData(lTimeout);
    }

    public  String sGetTrack1Data(){
        return super.sGetTrack1Data();
    }

    public  String sGetTrack2Data(){
        return super.sGetTrack2Data();
    }

    public  String sGetTrack3Data(){
        return super.sGetTrack3Data();
    }

    public  int iGetReturnCode(){
        return super.iGetReturnCode();
    }
}
