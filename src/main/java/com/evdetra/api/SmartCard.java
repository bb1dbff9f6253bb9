/*
 * Exposes smart card reader operations by forwarding each call, with its arguments unchanged, to
 * the SDK SmartCard superclass. It is built from this package's Setup plus the output and input
 * streams, which go straight to the superclass constructor. Every operation returns an int from
 * the superclass. Power-up, the file and record commands and the APDU call also take a byte array
 * that the caller allocates and passes through.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Smart Card API interface facilitating API to communicate with Smart Card Reader of the device
 */
public class SmartCard extends com.dorrivio.sdk.SmartCard {

	public SmartCard(Setup objSetup, OutputStream OutStream, InputStream InStream) throws Exception {
		super(objSetup, OutStream, InStream);
	}

	@Override
	public int iSelectSCReader(int reader) {
		return super.iSelectSCReader(reader);
	}

	@Override
	public int iSCPowerUpCommand(byte bVoltage, byte[] output) {
		return super.iSCPowerUpCommand(bVoltage, output);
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
	public int iSCDeleteFile(int P1, String P2, byte[] result) {
		return super.iSCDeleteFile(P1, P2, result);
	}

	@Override
	public int iSCSelectFile(int P1, String P2, byte[] result) {
		return super.iSCSelectFile(P1, P2, result);
	}

	@Override
	public int iSCActivateFile(int P1, String P2, byte[] result) {
		return super.iSCActivateFile(P1, P2, result);
	}

	@Override
	public int iSCDeactivateFile(int P1, String P2, byte[] result) {
		return super.iSCDeactivateFile(P1, P2, result);
	}

	@Override
	public int iSCCreateFile(String strType, byte[] result) {
		return super.iSCCreateFile(strType, result);
	}

	/**
	 * The boolean flag and SFI byte are handed on together with P2 and Le; the same flag-plus-SFI
	 * pattern recurs in the update and erase calls.
	 */
	@Override
	public int iSCReadBinary(boolean bIsSFIEnabled, byte SFI, byte P2, byte Le, byte[] result) {
		return super.iSCReadBinary(bIsSFIEnabled, SFI, P2, Le, result);
	}

	@Override
	public int iSCReadRecord(byte recNumber, byte P2, byte Le, byte[] result) {
		return super.iSCReadRecord(recNumber, P2, Le, result);
	}

	/**
	 * There are two write overloads: this one takes an SFI flag and SFI byte, the next takes P1
	 * directly; both take the data as a String.
	 */
	@Override
	public int iSCWriteBinary(boolean blIsSfiEnabled, byte bSFI, byte P2, String Data, byte[] result) {
		return super.iSCWriteBinary(blIsSfiEnabled, bSFI, P2, Data, result);
	}

	@Override
	public int iSCWriteBinary(byte P1, byte P2, String Data, byte[] result) {
		return super.iSCWriteBinary(P1, P2, Data, result);
	}

	@Override
	public int iSCWriteRecord(byte recNumber, byte P2, String Data, byte[] result) {
		return super.iSCWriteRecord(recNumber, P2, Data, result);
	}

	@Override
	public int iSCUpdateBinary(boolean bIsSFIEnabled, byte SFI, byte P2, String Data, byte[] result) {
		return super.iSCUpdateBinary(bIsSFIEnabled, SFI, P2, Data, result);
	}

	@Override
	public int iSCUpdateRecord(byte recNumber, byte P2, String Data, byte[] result) {
		return super.iSCUpdateRecord(recNumber, P2, Data, result);
	}

	/**
	 * Length and offset travel together in one String that is passed on without any parsing here.
	 */
	@Override
	public int iSCEraseBinary(boolean bIsSfiEnabled, byte bSFI, byte P2, String strLenNOffset, byte[] result) {
		return super.iSCEraseBinary(bIsSfiEnabled, bSFI, P2, strLenNOffset, result);
	}

	@Override
	public int iSCAppendRecord(byte P1, byte P2, String Data, byte[] result) {
		return super.iSCAppendRecord(P1, P2, Data, result);
	}

	@Override
	public int iSetOperatingMode(int iSlot) {
		return super.iSetOperatingMode(iSlot);
	}

	/**
	 * Takes the whole command as one String instead of separate P1 and P2 bytes; bOutputData is
	 * handed through unchanged.
	 */
	@Override
	public int iSendReceiveApduCommand(String command, byte[] bOutputData) {
		return super.iSendReceiveApduCommand(command, bOutputData);
	}
}
