/*
 * Exposes the base SmartCard class in this package: the constructor hands the Setup object and the
 * two streams to the base constructor, and each override forwards its arguments unchanged to the
 * same superclass method and returns that int. No state is kept here, so any order in which card
 * operations must be called is set by the base class.
 */
package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

public class SmartCard extends com.dorrivio.sdk.SmartCard {

	/**
	 * Accepts this package's Setup, which the base constructor takes because this Setup extends
	 * the base Setup; exceptions from the base constructor are not caught.
	 */
	public SmartCard(Setup Obj,OutputStream outSt, InputStream inSt) throws Exception {
		super(Obj, outSt, inSt);
	}

	@Override
	public int iSelectSCReader(int iReaderType) {
		return super.iSelectSCReader(iReaderType);
	}

	@Override
	public int iSCPowerUpCommand(byte bLevel, byte[] bRespData) {
		// The caller's response array is handed over by reference, so whatever the base method
		// writes into it is what the caller sees.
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

	@Override
	public int iSCCreateFile(String stFileDetails, byte[] bResponseBuffer) {
		return super.iSCCreateFile(stFileDetails, bResponseBuffer);
	}

	/**
	 * P1, P2 and le are passed as raw bytes with no range check here, so a value above 127 arrives
	 * as a negative byte exactly as the caller cast it.
	 */
	@Override
	public int iSCReadBinary(boolean blShortFileId, byte P1, byte P2, byte le, byte[] bResponseBuffer) {
		return super.iSCReadBinary(blShortFileId, P1, P2, le, bResponseBuffer);
	}

	@Override
	public int iSCReadRecord(byte bRecNo, byte P2, byte le, byte[] bResponseBuffer) {
		return super.iSCReadRecord(bRecNo, P2, le, bResponseBuffer);
	}

	@Override
	public int iSCWriteBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		return super.iSCWriteBinary(blShortFileId, P1, P2, stBinaryData, bResponseBuffer);
	}

	/**
	 * Overload without the boolean flag; it calls the base overload of the same shape rather than
	 * the flagged variant, so how this form is handled is decided by the base class.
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

	@Override
	public int iSendReceiveApduCommand(String stApduCommand, byte[] bRespData) {
		return super.iSendReceiveApduCommand(stApduCommand, bRespData);
	}
	
	
}
