/*
 * Exposes fingerprint scanner operations by forwarding each call to the SDK FPS superclass. These
 * cover database setup and records, live identification, capture, image export and verification.
 * Most calls return an int code or a byte array taken directly from the superclass. Four accessors
 * are synchronized on this instance, so those calls from different threads run one at a time. The
 * other methods take no lock here.
 */
package com.telveria.api;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * FPS class provides all API connected with Fingerprint Scanner
 */
public class FPS extends com.dorrivio.sdk.FPS {
	public FPS(Setup objSetup, OutputStream OutStream, InputStream InStream)
			throws Exception {
		super(objSetup, OutStream, InStream);
	}

	@Override
	public int iCheckDBAvailable() {
		return super.iCheckDBAvailable();
	}

	/**
	 * The maximum record count, the fingers per record and the template format all pass through
	 * unchanged.
	 */
	@Override
	public int iCreateDB(int maxRecordCount, int fingerPerRecord,
			com.dorrivio.sdk.FpsConfig.TemplateType eTemplateFormat) {
		return super.iCreateDB(maxRecordCount, fingerPerRecord, eTemplateFormat);
	}

	@Override
	public int iDestroyDB() {
		return super.iDestroyDB();
	}

	@Override
	public int iAddRecord(boolean enroll,
			com.dorrivio.sdk.FpsConfig.TemplateType eTemplateFormat, int noOfFinger,
			byte[][] fingerFeatures, byte[] userId) {

		return super.iAddRecord(enroll, eTemplateFormat, noOfFinger,
				fingerFeatures, userId);
	}

	/**
	 * Takes the SDK FpsConfig type, so both a plain SDK instance and the local FpsConfig subclass
	 * are accepted. The capture and verify methods below, by contrast, require the local type.
	 */
	public byte[] bIdentifyLive(com.dorrivio.sdk.FpsConfig FPsConfig) {
		return super.bIdentifyLive(FPsConfig);
	}

	public byte[] bIdentifyMatch(
			com.dorrivio.sdk.FpsConfig.TemplateType fpsTemplateFormat,
			byte[] fpdata) {
		return super.bIdentifyMatch(fpsTemplateFormat, fpdata);
	}

	public int iRemoveRecord(byte[] userID) {
		return super.iRemoveRecord(userID);
	}

	/**
	 * Synchronized on this FPS object, so it cannot run at the same time as the other three
	 * synchronized accessors on the same instance.
	 */
	@Override
	public synchronized void vSetAsyncInstance() {
		super.vSetAsyncInstance();
	}

	@Override
	public synchronized boolean blGetAsyncInstance() {
		return super.blGetAsyncInstance();
	}

	@Override
	public synchronized int iGetCurrentFingerPosition() {
		return super.iGetCurrentFingerPosition();
	}

	@Override
	public synchronized int iGetCurrentFingerQuality() {
		return super.iGetCurrentFingerQuality();
	}

	@Override
	public byte[] bGetMinutiaeData() {
		return super.bGetMinutiaeData();
	}

	@Override
	public byte[] bGetImageData() {
		return super.bGetImageData();
	}

	public int iGetReturnCode() {
		return super.iGetReturnCode();
	}

	public byte[] bFpsCaptureTemplate(FpsConfig fpsConfig) {
		return super.bFpsCaptureTemplate(fpsConfig);
	}

	public byte[] bFpsCaptureMinutiae(FpsConfig fpsConfig) {
		return super.bFpsCaptureMinutiae(fpsConfig);
	}

	/**
	 * This overload passes bNistHeaderRequired explicitly, while the next one omits it and leaves
	 * the choice to the superclass. Here bitRate is an int, unlike the float that
	 * FpsImageAPI.bConvertRaw2Wsq takes.
	 */
	public int iGetFingerImageCompressedWSQ(byte[] bDatabuf,
			FpsConfig fpsConfig, int bitRate, boolean bNistHeaderRequired) {
		return super.iGetFingerImageCompressedWSQ(bDatabuf, fpsConfig, bitRate,
				bNistHeaderRequired);
	}

	public int iGetFingerImageCompressedWSQ(byte[] bDatabuf,
			FpsConfig fpsConfig, int bitRate) {
		return super.iGetFingerImageCompressedWSQ(bDatabuf, fpsConfig, bitRate);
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

	@Override
	public int iFpsVerifyMatchMinutiae(byte[] bFindTemplateData,
			byte[][] bTemplates) {
		return super.iFpsVerifyMatchMinutiae(bFindTemplateData, bTemplates);
	}

	@Override
	public int iFpsVerifyMatch(byte[] bFindTemplateData, byte[][] bTemplates) {
		return super.iFpsVerifyMatch(bFindTemplateData, bTemplates);
	}

	/**
	 * The verify-many calls come in pairs: the one-argument forms override the superclass, and the
	 * two-argument forms add an FpsConfig.
	 */
	@Override
	public int iFpsVerifyManyMinutiae(byte[][] bTemplates) {
		return super.iFpsVerifyManyMinutiae(bTemplates);
	}

	public int iFpsVerifyManyMinutiae(byte[][] bTemplates, FpsConfig fpsConfig) {
		return super.iFpsVerifyManyMinutiae(bTemplates, fpsConfig);
	}

	@Override
	public int iFpsVerifyMany(byte[][] bTemplates) {
		return super.iFpsVerifyMany(bTemplates);
	}

	public int iFpsVerifyMany(byte[][] bTemplates, FpsConfig fpsConfig) {
		return super.iFpsVerifyMany(bTemplates, fpsConfig);
	}
}
