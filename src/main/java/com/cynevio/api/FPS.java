/*
 * Fingerprint operations for this package, grouped as live capture, image retrieval, verification,
 * asynchronous status queries and an on-device record database, each forwarded unchanged to the
 * superclass. An instance is built from a Setup plus the output and input streams it hands upward.
 * It holds no state of its own, so return codes and captured data all come from the superclass.
 */
package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Re-exposes com.dorrivio.sdk.FPS under com.cynevio.api. Capture, verify, image and database
 * methods delegate to the superclass.
 */
public class FPS extends com.dorrivio.sdk.FPS {
    public FPS(Setup setup, OutputStream outSt, InputStream inSt) throws Exception {
        super(setup, outSt, inSt);
    }

    /**
     * Takes this package's FpsConfig, so only subclass instances can be passed here, unlike
     * bIdentifyLive.
     */
    public byte[] bFpsCaptureMinutiae(FpsConfig fpsConfig) {
        return super.bFpsCaptureMinutiae(fpsConfig);
    }

    public byte[] bFpsCaptureTemplate(FpsConfig fpsConfig) {
        return super.bFpsCaptureTemplate(fpsConfig);
    }

    /**
     * There are two overloads; the three-argument form below passes no header flag, so the
     * superclass decides that case.
     */
    public int iGetFingerImageCompressedWSQ(byte[] bDatabuf, FpsConfig fpsConfig, int iCompressionRatio, boolean blNISTHeader) {
        return super.iGetFingerImageCompressedWSQ(bDatabuf, fpsConfig, iCompressionRatio, blNISTHeader);
    }

    public int iGetFingerImageCompressedWSQ(byte[] bDatabuf, FpsConfig fpsConfig, int iCompressionRatio) {
        return super.iGetFingerImageCompressedWSQ(bDatabuf, fpsConfig, iCompressionRatio);
    }

    public int iGetFingerImageCompressed(byte[] bDatabuf, FpsConfig fpsConfig) {
        return super.iGetFingerImageCompressed(bDatabuf, fpsConfig);
    }

    public int iGetFingerImageUnCompressed(byte[] bDatabuf, FpsConfig fpsConfig) {
        return super.iGetFingerImageUnCompressed(bDatabuf, fpsConfig);
    }

    public int iFpsVerifyMinutiae(byte[] bMinutiaedata, FpsConfig fpsConfig) {
        return super.iFpsVerifyMinutiae(bMinutiaedata, fpsConfig);
    }

    public int iFpsVerifyTemplate(byte[] bFpdata, FpsConfig fpsConfig) {
        return super.iFpsVerifyTemplate(bFpdata, fpsConfig);
    }

    /**
     * The minutiae form and iFpsVerifyMatch take the same two arguments, a single byte array and
     * an array of byte arrays, and differ only in which superclass method receives them.
     */
    public int iFpsVerifyMatchMinutiae(byte[] bFindTemplateData, byte[][] bTemplates) {
        return super.iFpsVerifyMatchMinutiae(bFindTemplateData, bTemplates);
    }

    public int iFpsVerifyMatch(byte[] bFindTemplateData, byte[][] bTemplates) {
        return super.iFpsVerifyMatch(bFindTemplateData, bTemplates);
    }

    /**
     * Each Many method has a form with FpsConfig and one without; the shorter forms pass no
     * config, so any default is chosen by the superclass.
     */
    public int iFpsVerifyManyMinutiae(byte[][] bTemplates) {
        return super.iFpsVerifyManyMinutiae(bTemplates);
    }

    public int iFpsVerifyManyMinutiae(byte[][] bTemplates, FpsConfig fpsConfig) {
        return super.iFpsVerifyManyMinutiae(bTemplates, fpsConfig);
    }

    public int iFpsVerifyMany(byte[][] bTemplates) {
        return super.iFpsVerifyMany(bTemplates);
    }

    public int iFpsVerifyMany(byte[][] bTemplates, FpsConfig fpsConfig) {
        return super.iFpsVerifyMany(bTemplates, fpsConfig);
    }

    /**
     * These four methods are synchronized on this FPS object, so they exclude each other across
     * threads. Capture and verify methods are not synchronized and can run alongside them.
     */
    public synchronized void vSetAsyncInstance() {
        super.vSetAsyncInstance();
    }

    public synchronized boolean blGetAsyncInstance() {
        return super.blGetAsyncInstance();
    }

    public synchronized int iGetCurrentFingerPosition() {
        return super.iGetCurrentFingerPosition();
    }

    public synchronized int iGetCurrentFingerQuality() {
        return super.iGetCurrentFingerQuality();
    }

    public byte[] bGetMinutiaeData() {
        return super.bGetMinutiaeData();
    }

    public byte[] bGetImageData() {
        return super.bGetImageData();
    }

    public int iGetReturnCode() {
        return super.iGetReturnCode();
    }

    public int iCheckDBAvailable() {
        return super.iCheckDBAvailable();
    }

    /**
     * Database methods take the SDK's nested TemplateType directly, because this package's
     * FpsConfig declares no TemplateType of its own.
     */
    public int iCreateDB(int iMaxRecordCount, int iFingerCountPerRecord, com.dorrivio.sdk.FpsConfig.TemplateType eTemplate) {
        return super.iCreateDB(iMaxRecordCount, iFingerCountPerRecord, eTemplate);
    }

    public int iDestroyDB() {
        return super.iDestroyDB();
    }

    public int iAddRecord(boolean blCheckDeduplication, com.dorrivio.sdk.FpsConfig.TemplateType eTemplate, int iFingerCount, byte[][] bFingerMinutiae, byte[] bUserID) {
        return super.iAddRecord(blCheckDeduplication, eTemplate, iFingerCount, bFingerMinutiae, bUserID);
    }

    /**
     * Takes com.dorrivio.sdk.FpsConfig, so this package's FpsConfig, a subclass, is accepted too.
     */
    public byte[] bIdentifyLive(com.dorrivio.sdk.FpsConfig fpsConfig) {
        return super.bIdentifyLive(fpsConfig);
    }

    public byte[] bIdentifyMatch(com.dorrivio.sdk.FpsConfig.TemplateType eTemplate, byte[] bSearchTemplate) {
        return super.bIdentifyMatch(eTemplate, bSearchTemplate);
    }

    public int iRemoveRecord(byte[] bUserID) {
        return super.iRemoveRecord(bUserID);
    }
}
