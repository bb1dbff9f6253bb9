/*
 * Wraps the SDK smart-card reader, built from a Setup and a stream pair. Callers pick a reader and
 * an operating mode, power the card up or down, query its status, and run file and record
 * operations or raw APDU strings. Most calls return an int and put their response bytes into a
 * byte[] that the caller allocates and reads after the call.
 */
package com.cynevio.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Each method forwards its arguments to com.dorrivio.sdk.SmartCard unchanged. Nothing here checks
 * lengths, nulls or ranges, so the int result and any bytes put in the caller's buffer come from
 * the SDK.
 */
public class SmartCard extends com.dorrivio.sdk.SmartCard {

    public SmartCard(Setup setup, OutputStream outSt,InputStream inSt) throws Exception {
        super(setup, outSt, inSt);
    }

    @Override
    public int iSelectSCReader(int iReaderType) {
        return super.iSelectSCReader(iReaderType);
    }

    /**
     * The card's response is put into bRespData rather than returned, so the int is the only value
     * this method returns.
     */
    @Override
    public int iSCPowerUpCommand(byte bLevel, byte[] bRespData) {
        return super.iSCPowerUpCommand(bLevel, bRespData);
    }

    @Override
    public int iSCPowerDown() {
        return super.iSCPowerDown();
    }

    @Override
    public int iSCGetCardStatus() {
        return super.iSCGetCardStatus();
    }

    /**
     * The delete, select, activate and deactivate calls share one signature: an int file type, a
     * file name String and a response buffer, all passed on as given.
     */
    @Override
    public int iSCDeleteFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
        return super.iSCDeleteFile(iTypeFile, stFileName, bResponseBuffer);
    }

    @Override
    public int iSCSelectFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
        return super.iSCSelectFile(iTypeFile, stFileName, bResponseBuffer);
    }

    @Override
    public int iSCActivateFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
        return super.iSCActivateFile(iTypeFile, stFileName, bResponseBuffer);
    }

    @Override
    public int iSCDeactivateFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
        return super.iSCDeactivateFile(iTypeFile, stFileName, bResponseBuffer);
    }

    /**
     * Unlike the four file calls above, creation takes one String of file details and no file
     * type.
     */
    @Override
    public int iSCCreateFile(String stFileDetails, byte[] bResponseBuffer) {
        return super.iSCCreateFile(stFileDetails, bResponseBuffer);
    }

    /**
     * P1, P2 and le are forwarded as raw bytes alongside the blShortFileId flag, and nothing here
     * checks their ranges.
     */
    @Override
    public int iSCReadBinary(boolean blShortFileId, byte P1, byte P2, byte le, byte[] bResponseBuffer) {
        return super.iSCReadBinary(blShortFileId, P1, P2, le, bResponseBuffer);
    }

    /**
     * bRecNo takes the place that P1 holds in the binary calls, while P2 and le pass through
     * unchanged.
     */
    @Override
    public int iSCReadRecord(byte bRecNo, byte P2, byte le, byte[] bResponseBuffer) {
        return super.iSCReadRecord(bRecNo, P2, le, bResponseBuffer);
    }

    @Override
    public int iSCWriteBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCWriteBinary(blShortFileId, P1, P2, stBinaryData, bResponseBuffer);
    }

    /**
     * This overload has no blShortFileId argument, so overload resolution sends it to a different
     * SDK method than the five-argument form above.
     */
    @Override
    public int iSCWriteBinary(byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCWriteBinary(P1, P2, stBinaryData, bResponseBuffer);
    }

    @Override
    public int iSCWriteRecord(byte bRecNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCWriteRecord(bRecNo, P2, stBinaryData, bResponseBuffer);
    }

    @Override
    public int iSCUpdateBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCUpdateBinary(blShortFileId, P1, P2, stBinaryData, bResponseBuffer);
    }

    @Override
    public int iSCUpdateRecord(byte bRecNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCUpdateRecord(bRecNo, P2, stBinaryData, bResponseBuffer);
    }

    /**
     * Erase takes stBinaryData just like the write and update calls, and forwards it unchanged.
     */
    @Override
    public int iSCEraseBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCEraseBinary(blShortFileId, P1, P2, stBinaryData, bResponseBuffer);
    }

    @Override
    public int iSCAppendRecord(byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
        return super.iSCAppendRecord(P1, P2, stBinaryData, bResponseBuffer);
    }

    @Override
    public int iSetOperatingMode(int iMode) {
        return super.iSetOperatingMode(iMode);
    }

    /**
     * The APDU goes in as a String and the reply lands in bRespData. SAM's bSendReceiveApduCmd
     * instead returns the reply as a byte[].
     */
    @Override
    public int iSendReceiveApduCommand(String stApduCommand, byte[] bRespData) {
        return super.iSendReceiveApduCommand(stApduCommand, bRespData);
    }
}
