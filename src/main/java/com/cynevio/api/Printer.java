/*
 * Subclasses the SDK printer so it can be built from this package's Setup and a device output and
 * input stream. It also adds three package-private integer helpers that keep no state and work on
 * three colour channel values. iGetMax and iGetMin each return one of their inputs, and
 * iGetLuminance averages those two results.
 */
package com.cynevio.api;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every override below only forwards to com.dorrivio.sdk.Printer with its arguments unchanged, so
 * results and return codes are whatever that class gives. Changing behaviour means adding code in
 * these bodies.
 */
public class Printer extends com.dorrivio.sdk.Printer {

    /**
     * The Setup and both streams reach the SDK constructor as given, and any exception it throws
     * passes out through this constructor's throws Exception clause.
     */
    public Printer(Setup setup, OutputStream outSt,InputStream inSt) throws Exception {
        super(setup, outSt, inSt);
    }

    @Override
    public int iIdentifyPeripherals() {
        return super.iIdentifyPeripherals();
    }

    @Override
    public int iGetBatteryStatus() {
        return super.iGetBatteryStatus();
    }

    @Override
    public String sGetSerialNumberNew() {
        return super.sGetSerialNumber();
    }

    @Override
    public String sGetSerialNumber() {
        return super.sGetSerialNumber();
    }

    @Override
    public String sGetFirmwareVersion() {
        return super.sGetFirmwareVersion();
    }

    @Override
    public int iTestPrint() {
        return super.iTestPrint();
    }

    @Override
    public int iLogoPrint(byte[][] bData) {
        return super.iLogoPrint(bData);
    }

    /**
     * Of the two iPrinterAddData overloads, this one takes raw bytes and the next takes a String;
     * bFont is forwarded unchanged in both.
     */
    @Override
    public int iPrinterAddData(byte bFont, byte[] bBinaryData) {
        return super.iPrinterAddData(bFont, bBinaryData);
    }

    @Override
    public int iPrinterAddData(byte bFont, String stTextData) {
        return super.iPrinterAddData(bFont, stTextData);
    }

    @Override
    public int iPrinterAddLine(byte bFont, char chSymbol) {
        return super.iPrinterAddLine(bFont, chSymbol);
    }

    @Override
    public int iStartPrinting(int iNoofPrints) {
        return super.iStartPrinting(iNoofPrints);
    }

    @Override
    public int iFlushBuf() {
        return super.iFlushBuf();
    }

    @Override
    public int iPrinterDiagnostics() {
        return super.iPrinterDiagnostics();
    }

    @Override
    public int iPaperFeed() {
        return super.iPaperFeed();
    }

    /**
     * The four iGreyscalePrint overloads, like the four iBmpPrint ones below, take the image as a
     * stream, an Android resource id with its Context, a File, or a file name String.
     */
    @Override
    public int iGreyscalePrint(InputStream instBmpFileDataInputStream) {
        return super.iGreyscalePrint(instBmpFileDataInputStream);
    }

    @Override
    public int iGreyscalePrint(Context contextOfApp, int iResId) {
        return super.iGreyscalePrint(contextOfApp, iResId);
    }

    @Override
    public int iGreyscalePrint(File fBmpFile) {
        return super.iGreyscalePrint(fBmpFile);
    }

    @Override
    public int iGreyscalePrint(String stFileName) {
        return super.iGreyscalePrint(stFileName);
    }

    @Override
    public int iBmpPrint(InputStream instBmpFileDataInputStream) {
        return super.iBmpPrint(instBmpFileDataInputStream);
    }

    @Override
    public int iBmpPrint(Context contextOfApp, int iResId) {
        return super.iBmpPrint(contextOfApp, iResId);
    }

    @Override
    public int iBmpPrint(File fBmpFile) {
        return super.iBmpPrint(fBmpFile);
    }

    @Override
    public int iBmpPrint(String stFileName) {
        return super.iBmpPrint(stFileName);
    }

    @Override
    public int iPrintBarcode(byte bBarcodeType, String stData) {
        return super.iPrintBarcode(bBarcodeType, stData);
    }

    /**
     * Each bGetBmpPackets overload returns byte[][], the same type that iLogoPrint accepts.
     */
    @Override
    public byte[][] bGetBmpPackets(Context contextOfApp, int iResId) {
        return super.bGetBmpPackets(contextOfApp, iResId);
    }

    @Override
    public byte[][] bGetBmpPackets(File fBmpImgFile) {
        return super.bGetBmpPackets(fBmpImgFile);
    }

    @Override
    public int iGetReturnCode() {
        return super.iGetReturnCode();
    }

    @Override
    public byte[][] bGetBmpPackets(String stFileName) {
        return super.bGetBmpPackets(stFileName);
    }

    /**
     * Returns an argument that neither of the others exceeds; for example (200,100,50) passes r>g
     * and r>b and returns 200.
     */
    int iGetMax(int r,int g,int b)
    {
        // The test is strict, so r equal to g falls to the else branch, where g also stands for r.
        // For example r=g=5, b=3 returns g=5, and r=7, g=2, b=7 returns b=7, which equals r.
        if(r>g)
        {
            if(r>b)
            {
                //r>g and r>b
                return r;
            }
            else
            {
                //r>g and b>r
                return b;
            }

        }
        else
        {
            //g>r
            if(g>b)
            {
                //g>r and g>b
                return g;
            }
            else
            {
                //g>r && b>g
                return b;
            }
        }
    }
    /**
     * Mirrors iGetMax with < in place of >. (10,40,30) returns r=10; with r=b=10 and g=40 the test
     * r<b fails, so b=10, equal to r, is returned.
     */
    int iGetMin(int r,int g,int b)
    {
        if(r<g)
        {
            if(r<b)
            {
                //r<g && r<b
                return r;
            }
            else
            {
                //r<g && b<r
                return b;
            }

        }
        else
        {
            //g<r
            if(g<b)
            {
                //g<r && g<b
                return g;
            }
            else
            {
                //g<r && b<g
                return b;
            }
        }
    }
    /**
     * Halves the sum of the largest and smallest channel and ignores the middle one. Integer
     * division truncates, so (200,100,51) gives 251/2 = 125. With inputs in 0 to 255 the sum
     * cannot overflow and the result stays in 0 to 255.
     */
    int iGetLuminance(int r,int g,int b)
    {
        return (iGetMax(r,g,b)+iGetMin(r,g,b))/2;
    }
}
