/*
 * Wraps the base fingerprint SDK class so callers get this package's type, and every method hands
 * its arguments unchanged to the base method of the same name and returns its result unchanged.
 * The calls fall into capture, image retrieval into caller-supplied arrays, one-to-one and
 * one-to-many verification, and a record database. The only state this class adds is the object's
 * own lock, which four of the methods share.
 */
package com.evdetra.api;

import java.io.InputStream;
import java.io.OutputStream;

public class FPS extends com.dorrivio.sdk.FPS {

	/**
	 * Any exception from the base constructor reaches the caller; nothing is caught or wrapped
	 * here.
	 */
	public FPS(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		super(llSetup, outSt, inSt);
	}

	/**
	 * Returns exactly what the base capture returns; the config is not copied or changed here.
	 */
	public byte[] bFpsCaptureMinutiae(FpsConfig conf) {
		
		return super.bFpsCaptureMinutiae(conf);
	}

	public byte[] bFpsCaptureTemplate(FpsConfig conf) {
		
		return super.bFpsCaptureTemplate(conf);
	}
	
	/**
	 * The caller supplies the bWSQImageData array. This overload passes blNISTHeader through,
	 * while the next one omits it and leaves that choice to the base.
	 */
	public int iGetFingerImageCompressedWSQ(byte[] bWSQImageData, FpsConfig conf,
			int iBitrate, boolean blNISTHeader) {

		return super.iGetFingerImageCompressedWSQ(bWSQImageData, conf, iBitrate, blNISTHeader);
	}
	
	public int iGetFingerImageCompressedWSQ(byte[] bWSQImageData, FpsConfig conf,
			int iBitrate) {

		return super.iGetFingerImageCompressedWSQ(bWSQImageData, conf, iBitrate);
	}
	
	public int iGetFingerImageCompressed(byte[] bJPEG2KImageData,
			FpsConfig conf) {
		
		return super.iGetFingerImageCompressed(bJPEG2KImageData, conf);
	}
	
	public int iGetFingerImageUnCompressed(byte[] bRawData,
			FpsConfig conf) {
		
		return super.iGetFingerImageUnCompressed(bRawData, conf);
	}

	/**
	 * The int results of the verify methods come straight from the base, so their meaning is
	 * whatever the base defines.
	 */
	public int iFpsVerifyMinutiae(byte[] bFpMinutiaeData, FpsConfig conf) {
		
		return super.iFpsVerifyMinutiae(bFpMinutiaeData, conf);
	}

	public int iFpsVerifyTemplate(byte[] bFpTemplateData, FpsConfig conf) {
		
		return super.iFpsVerifyTemplate(bFpTemplateData, conf);
	}

	/**
	 * No check is made here that the list array or its entries are non-null.
	 */
	@Override
	public int iFpsVerifyMatchMinutiae(byte[] bFpMinutiaeData,
			byte[][] bAllFPMinutiaeListArr) {
	
		return super.iFpsVerifyMatchMinutiae(bFpMinutiaeData, bAllFPMinutiaeListArr);
	}

	@Override
	public int iFpsVerifyMatch(byte[] bFpTemplateData,
			byte[][] bAllFPTemplateListArr) {
		
		return super.iFpsVerifyMatch(bFpTemplateData, bAllFPTemplateListArr);
	}

	@Override
	public int iFpsVerifyManyMinutiae(byte[][] bAllFPMinutiaeListArr) {
		
		return super.iFpsVerifyManyMinutiae(bAllFPMinutiaeListArr);
	}

	/**
	 * Overload adding a config; the one-argument version above is the base override.
	 */
	public int iFpsVerifyManyMinutiae(byte[][] bAllFPMinutiaeListArr,
			FpsConfig conf) {
		
		return super.iFpsVerifyManyMinutiae(bAllFPMinutiaeListArr, conf);
	}

	@Override
	public int iFpsVerifyMany(byte[][] bAllFPTemplateListArr) {
		
		return super.iFpsVerifyMany(bAllFPTemplateListArr);
	}

	public int iFpsVerifyMany(byte[][] bAllFPTemplateListArr,
			FpsConfig conf) {
		
		return super.iFpsVerifyMany(bAllFPTemplateListArr, conf);
	}
	
	/**
	 * These four methods are synchronized on this FPS object, so on one instance none of them runs
	 * while another of the four holds the lock.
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

	/**
	 * Unlike the four methods above, this method and the ones after it are not synchronized.
	 * Calling them alongside those methods gets no locking from this class.
	 */
	@Override
	public byte[] bGetMinutiaeData() {
		
		return super.bGetMinutiaeData();
	}

	@Override
	public byte[] bGetImageData() {
		
		return super.bGetImageData();
	}

	/**
	 * Returns the base's code without reading or resetting anything here.
	 */
	@Override
	public int iGetReturnCode() {
		
		return super.iGetReturnCode();
	}

	@Override
	public int iCheckDBAvailable() {
		
		return super.iCheckDBAvailable();
	}

	/**
	 * Arguments reach the base call unchanged and in the same order; no range checks are made
	 * here.
	 */
	@Override
	public int iCreateDB(int iMaxRecords, int iMaxTemplatesPerRecord,
			com.dorrivio.sdk.FpsConfig.TemplateType eTemplateType) {
		
		// The limits and template type reach the base as given; no range check is made here.
		return super.iCreateDB(iMaxRecords, iMaxTemplatesPerRecord, eTemplateType);
	}

	@Override
	public int iDestroyDB() {
		
		return super.iDestroyDB();
	}

	@Override
	public int iAddRecord(boolean blCheckDuplicate, com.dorrivio.sdk.FpsConfig.TemplateType eTemplateType,
			int iTotalTemplatesInRecord, byte[][] bUsertemplate, byte[] bGuid) {
		
		// No check is made here that iTotalTemplatesInRecord matches the length of bUsertemplate.
		// Duplicate handling is left to the base through blCheckDuplicate.
		return super.iAddRecord(blCheckDuplicate, eTemplateType, iTotalTemplatesInRecord, bUsertemplate, bGuid);
	}

	/**
	 * Takes the base FpsConfig type, so an instance of this package's subclass is accepted too.
	 */
	@Override
	public byte[] bIdentifyLive(com.dorrivio.sdk.FpsConfig conf) {
		
		return super.bIdentifyLive(conf);
	}

	@Override
	public byte[] bIdentifyMatch(com.dorrivio.sdk.FpsConfig.TemplateType eTemplateType, byte[] bUserTemplate) {
		
		return super.bIdentifyMatch(eTemplateType, bUserTemplate);
	}

	@Override
	public int iRemoveRecord(byte[] bGuid) {
		
		// bGuid goes to the base exactly as given, with no null or length check.
		return super.iRemoveRecord(bGuid);
	}
	
	
}
