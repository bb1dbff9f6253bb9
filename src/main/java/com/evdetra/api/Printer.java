/*
 * Subclasses the SDK printer with the same constructor and the same calls, so the result codes,
 * return values and exceptions of the overridden calls come straight from the base class. The
 * three colour helpers stand alone: iGetLuminance passes one red, green and blue triple to iGetMax
 * and iGetMin and averages the two results.
 */
package com.evdetra.api;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Wrapper over the base Printer. The public methods forward unchanged; only the package-private
 * colour helpers below hold logic of their own.
 */
public class Printer extends com.dorrivio.sdk.Printer {

	/**
	 * The setup object and both streams go to the base constructor unchanged. Any exception the
	 * base constructor throws passes to the caller, and then no object is created.
	 */
	public Printer(Setup llSetup, OutputStream outSt, InputStream inSt)
			throws Exception {
		
		super(llSetup, outSt, inSt);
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
	public int iLogoPrint(byte[][] bBinaryData) {
		
		return super.iLogoPrint(bBinaryData);
	}

	@Override
	public int iPrinterAddData(byte bFont, byte[] bBinaryData) {
		
		return super.iPrinterAddData(bFont, bBinaryData);
	}

	@Override
	public int iPrinterAddData(byte bFont, String stTextData) {
		
		return super.iPrinterAddData(bFont, stTextData);
	}

	@Override
	public int iPrinterAddLine(byte bFont, char cSymbol) {
	
		return super.iPrinterAddLine(bFont, cSymbol);
	}

	@Override
	public int iStartPrinting(int startAddr) {
		
		return super.iStartPrinting(startAddr);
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

	@Override
	public int iGreyscalePrint(InputStream instBmpFileDataInputStream) {
		
		return super.iGreyscalePrint(instBmpFileDataInputStream);
	}

	@Override
	public int iGreyscalePrint(Context contextOfApp, int iResAppBmpInputStream) {
		
		return super.iGreyscalePrint(contextOfApp, iResAppBmpInputStream);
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
	public int iBmpPrint(Context contextOfApp, int iResAppBmpInputStream) {
		
		return super.iBmpPrint(contextOfApp, iResAppBmpInputStream);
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
	public int iPrintBarcode(byte barcodeType, String stbarcodedata) {
		
		return super.iPrintBarcode(barcodeType, stbarcodedata);
	}

	@Override
	public byte[][] bGetBmpPackets(Context contextOfApp,
			int iResAppBmpInputStream) {
		
		return super.bGetBmpPackets(contextOfApp, iResAppBmpInputStream);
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
	 * Returns the largest of three values; when values tie, the one returned is equal to the
	 * others, so the result is still the maximum.
	 */
	int iGetMax(int r, int g, int b) {
		// Worked case: r=10, g=10, b=20 fails r > g, then fails g > b, and returns b = 20. For
		// r=30, g=10, b=20 both tests pass and 30 is returned.
		if (r > g) {
			if (r > b) {
				return r;
			} else {
				return b;
			}
		} else {
			if (g > b) {
				return g;
			} else {
				return b;
			}
		}
	}

	/**
	 * Returns the smallest of three values, with the comparisons of iGetMax reversed. Worked case:
	 * r=50, g=20, b=20 fails r < g, then fails g < b, and returns b = 20. That equals g, so a tie
	 * still gives the minimum.
	 */
	int iGetMin(int r, int g, int b) {
		if (r < g) {
			if (r < b) {
				return r;
			} else {
				return b;
			}
		} else {
			if (g < b) {
				return g;
			} else {
				return b;
			}
		}
	}

	/**
	 * Lightness is the mean of the largest and smallest channel, truncated by integer division.
	 * For example, r=200, g=100, b=50 gives (200+50)/2 = 125, and 255, 0, 0 gives 127.
	 */
	int iGetLuminance(int r, int g, int b) {
		// Both helpers get the same arguments, so the two extremes come from one triple. The sum
		// is halved only once, after the two values are added.
		return (iGetMax(r, g, b) + iGetMin(r, g, b)) / 2;
	}

}
