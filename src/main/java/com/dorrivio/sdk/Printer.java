package com.dorrivio.sdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Thermal printer of the device (384 dots a line), reached in printer/magnetic-card mode. Commands
 * are frames 8A cmd ... 04 answered by 0x80 (done) or 0x60 (refused); the status frame is
 * answered by 8A C4 bits millivolts(2) 04, serial number and firmware as for Setup.
 * <p>
 * Gates as MagCard: the printer peripheral must be enabled and the library activated; status,
 * test print, paper feed, diagnostics and filling the buffer work in demo mode, printing the
 * application's own data (buffer, bitmaps, logo, barcode) needs the full licence and gives
 * DEMO_VERSION (-51) otherwise.
 */
public class Printer {

	private static final String TAG = "ProwessSDK1.0Printer";

	public static final int PR_SUCCESS = 0x00;
	public static final int PR_NOT_ALLOWED = 0x01;
	public static final int PR_INVALID_PARAM = 0x02;
	public static final int PR_MALFORMED = 0x03;
	public static final int PR_NOT_PRESENT = 0x04;
	public static final int PR_TIME_OUT = 0x05;

	static final int CMD_TEST_PRINT = 0xC1;
	static final int CMD_PAPER_FEED = 0xC2;
	static final int CMD_DIAGNOSTICS = 0xC3;
	static final int CMD_STATUS = 0xC4;
	static final int CMD_TEXT = 0xC5;
	static final int CMD_RASTER = 0xC6;
	static final int CMD_BARCODE = 0xCB;

	/** Bytes of one raster line: 384 dots. */
	public static final int LINE_BYTES = 48;
	private static final int LINE_CHARS = 32;
	private static final int MAX_BUFFER = 4096;
	private static final int MAX_ROWS = 2000;

	private final Setup gSetup;
	private OutputStream outSt;
	private InputStream inSt;
	private int returnCode = 0;
	private final List<byte[]> printBuffer = new ArrayList<byte[]>();
	private int iBufferBytes = 0;

	public Printer(Setup setup, OutputStream outSt, InputStream inSt) throws Exception {
		if (setup == null || outSt == null || inSt == null)
			throw new Exception("Null Parameters");
		gSetup = setup;
		this.outSt = outSt;
		this.inSt = inSt;
	}

	/** Peripheral and licence gate, as in MagCard; resets the device on first use. */
	private int iDoPrnVerification(boolean blData) {
		if (gSetup.isIOstGlbChanged() && gSetup.IOstPrintrChanged) {
			inSt = gSetup.getInpStGlb();
			outSt = gSetup.getOutstGlb();
			gSetup.IOstPrintrChanged = false;
		}
		if (!gSetup.isPRI_MAG())
			return Setup.SM_INACTIVE_PERIPHERAL;
		if (!gSetup.isDemoMode())
			return Setup.ILLEGAL_LIBRARY;
		if (blData && !gSetup.isFullMode())
			return Setup.DEMO_VERSION;
		gSetup.doDeviceReset(outSt, inSt);
		if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST && !gSetup.isDeviceVerified()
				&& gSetup.iVerifyDevice(null, outSt, inSt) != Setup.SUCCESS)
			return MagCard.MAG_INVALID_DEVICE_ID;
		if (gSetup.iGetCurrentMode() != Setup.PRINTER_MAGCARD
				&& gSetup.iModeChange(Setup.PRINTER_MAGCARD, outSt, inSt) != Setup.SUCCESS)
			return PR_NOT_PRESENT;
		return PR_SUCCESS;
	}

	/** Writes one frame and returns the whole reply, or null with returnCode set. */
	private synchronized byte[] sendrecv(byte[] frame) {
		try {
			synchronized (inSt) {
				inSt.skip(inSt.available());
				outSt.flush();
				outSt.write(frame);
				long end = System.currentTimeMillis() + 5000L;
				while (inSt.available() <= 0) {
					if (System.currentTimeMillis() > end) {
						returnCode = PR_TIME_OUT;
						return null;
					}
					Thread.sleep(10);
				}
				byte[] res = new byte[64];
				int len = inSt.read(res);
				byte[] out = new byte[len];
				System.arraycopy(res, 0, out, 0, len);
				if (Setup.help)
					Log.d(TAG, "Printer reply " + HexString.bufferToHex(out));
				return out;
			}
		} catch (Exception e) {
			returnCode = PR_NOT_PRESENT;
			return null;
		}
	}

	private static byte[] frame(int cmd, byte[]... parts) {
		ByteBuffer b = new ByteBuffer();
		b.appendByte((byte) 0x8A);
		b.appendByte((byte) cmd);
		for (byte[] p : parts)
			b.appendBytes(p);
		b.appendByte((byte) 0x04);
		return b.getBuffer();
	}

	/** Gate, then frames answered by 0x80/0x60: 0 when every frame is done. */
	private int iCommand(boolean blData, byte[]... frames) {
		int tmp = iDoPrnVerification(blData);
		if (tmp != PR_SUCCESS) {
			returnCode = tmp;
			return tmp;
		}
		for (byte[] f : frames) {
			byte[] res = sendrecv(f);
			if (res == null)
				return returnCode;
			if (res[0] != (byte) 0x80) {
				returnCode = PR_NOT_ALLOWED;
				return returnCode;
			}
		}
		returnCode = PR_SUCCESS;
		return PR_SUCCESS;
	}

	/** Status bits (bit 0 battery low, bit 1 paper present) and battery millivolts, or null. */
	private int[] iStatus() {
		int tmp = iDoPrnVerification(false);
		if (tmp != PR_SUCCESS) {
			returnCode = tmp;
			return null;
		}
		byte[] res = sendrecv(frame(CMD_STATUS));
		if (res == null)
			return null;
		if (res.length < 6 || res[1] != (byte) CMD_STATUS) {
			returnCode = PR_NOT_ALLOWED;
			return null;
		}
		returnCode = PR_SUCCESS;
		return new int[] { res[2] & 0x03, ((res[3] & 0xFF) << 8) | (res[4] & 0xFF) };
	}

	public int iIdentifyPeripherals() {
		int[] st = iStatus();
		return st == null ? returnCode : st[0];
	}

	public int iGetBatteryStatus() {
		int[] st = iStatus();
		return st == null ? returnCode : st[1];
	}

	/** Reply text from byte 'from' to the last byte, as Setup reads it. */
	private String sQuery(byte[] cmd, int from) {
		int tmp = iDoPrnVerification(false);
		if (tmp != PR_SUCCESS) {
			returnCode = tmp;
			return null;
		}
		byte[] res = sendrecv(cmd);
		if (res == null)
			return null;
		if (res.length <= from + 1) {
			returnCode = PR_NOT_ALLOWED;
			return null;
		}
		returnCode = PR_SUCCESS;
		return new String(res, from, res.length - from - 1).trim();
	}

	public String sGetSerialNumberNew() {
		return sGetSerialNumber();
	}

	public String sGetSerialNumber() {
		return sQuery(new byte[] { (byte) 0x8A, (byte) 0xCD, (byte) 0x99, 0x04 }, 3);
	}

	public String sGetFirmwareVersion() {
		return sQuery(new byte[] { (byte) 0x8A, (byte) 0xCA, 0x04 }, 2);
	}

	public int iTestPrint() {
		return iCommand(false, frame(CMD_TEST_PRINT));
	}

	public int iPaperFeed() {
		return iCommand(false, frame(CMD_PAPER_FEED));
	}

	public int iPrinterDiagnostics() {
		return iCommand(false, frame(CMD_DIAGNOSTICS));
	}

	/** Adds a text line (font, LEN(2), data) to the local buffer; nothing is sent. */
	public int iPrinterAddData(byte bFont, byte[] bBinaryData) {
		if (bBinaryData == null || bBinaryData.length == 0) {
			returnCode = PR_INVALID_PARAM;
			return returnCode;
		}
		if (iBufferBytes + bBinaryData.length > MAX_BUFFER) {
			returnCode = PR_NOT_ALLOWED;
			return returnCode;
		}
		printBuffer.add(frame(CMD_TEXT, new byte[] { bFont, (byte) (bBinaryData.length >> 8), (byte) bBinaryData.length },
				bBinaryData));
		iBufferBytes += bBinaryData.length;
		returnCode = PR_SUCCESS;
		return PR_SUCCESS;
	}

	public int iPrinterAddData(byte bFont, String stTextData) {
		return iPrinterAddData(bFont, stTextData == null ? null : stTextData.getBytes());
	}

	/** Adds a full line of one symbol. */
	public int iPrinterAddLine(byte bFont, char chSymbol) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < LINE_CHARS; i++)
			sb.append(chSymbol);
		return iPrinterAddData(bFont, sb.toString());
	}

	/** Sends the buffer iNoofPrints times; the buffer stays until iFlushBuf. */
	public int iStartPrinting(int iNoofPrints) {
		if (iNoofPrints < 1 || printBuffer.isEmpty()) {
			returnCode = PR_INVALID_PARAM;
			return returnCode;
		}
		List<byte[]> frames = new ArrayList<byte[]>();
		for (int i = 0; i < iNoofPrints; i++)
			frames.addAll(printBuffer);
		return iCommand(true, frames.toArray(new byte[0][]));
	}

	public int iFlushBuf() {
		printBuffer.clear();
		iBufferBytes = 0;
		returnCode = PR_SUCCESS;
		return PR_SUCCESS;
	}

	/** Raster lines of LINE_BYTES each; null prints the logo stored in the device. */
	public int iLogoPrint(byte[][] bData) {
		if (bData == null)
			return iCommand(true, frame(CMD_RASTER, new byte[] { 0, 0 }));
		if (bData.length == 0 || bData.length > MAX_ROWS) {
			returnCode = PR_NOT_ALLOWED;
			return returnCode;
		}
		ByteBuffer rows = new ByteBuffer();
		for (byte[] row : bData) {
			if (row == null || row.length != LINE_BYTES) {
				returnCode = PR_MALFORMED;
				return returnCode;
			}
			rows.appendBytes(row);
		}
		return iCommand(true, frame(CMD_RASTER, new byte[] { (byte) (bData.length >> 8), (byte) bData.length },
				rows.getBuffer()));
	}

	private int iPrintBmp(InputStream in, boolean blGreyscale) {
		byte[][] rows = bBmpRows(in, blGreyscale);
		return rows == null ? returnCode : iLogoPrint(rows);
	}

	public int iGreyscalePrint(InputStream instBmpFileDataInputStream) {
		return iPrintBmp(instBmpFileDataInputStream, true);
	}

	public int iGreyscalePrint(Context contextOfApp, int iResId) {
		return iPrintBmp(open(contextOfApp, iResId), true);
	}

	public int iGreyscalePrint(File fBmpFile) {
		return iPrintBmp(open(fBmpFile), true);
	}

	public int iGreyscalePrint(String stFileName) {
		return iPrintBmp(open(stFileName == null ? null : new File(stFileName)), true);
	}

	public int iBmpPrint(InputStream instBmpFileDataInputStream) {
		return iPrintBmp(instBmpFileDataInputStream, false);
	}

	public int iBmpPrint(Context contextOfApp, int iResId) {
		return iPrintBmp(open(contextOfApp, iResId), false);
	}

	public int iBmpPrint(File fBmpFile) {
		return iPrintBmp(open(fBmpFile), false);
	}

	public int iBmpPrint(String stFileName) {
		return iPrintBmp(open(stFileName == null ? null : new File(stFileName)), false);
	}

	/** Barcode type, LEN(1), printable ASCII data. */
	public int iPrintBarcode(byte bBarcodeType, String stData) {
		if (stData == null || stData.length() == 0 || stData.length() > 255) {
			returnCode = 0x04;
			return returnCode;
		}
		for (char c : stData.toCharArray())
			if (c < 0x20 || c > 0x7E) {
				returnCode = PR_MALFORMED;
				return returnCode;
			}
		return iCommand(true, frame(CMD_BARCODE, new byte[] { bBarcodeType, (byte) stData.length() }, stData.getBytes()));
	}

	public byte[][] bGetBmpPackets(Context contextOfApp, int iResId) {
		return bBmpRows(open(contextOfApp, iResId), false);
	}

	public byte[][] bGetBmpPackets(File fBmpImgFile) {
		return bBmpRows(open(fBmpImgFile), false);
	}

	public byte[][] bGetBmpPackets(String stFileName) {
		return bBmpRows(open(stFileName == null ? null : new File(stFileName)), false);
	}

	public int iGetReturnCode() {
		return returnCode;
	}

	private InputStream open(Context context, int iResId) {
		try {
			return context.getResources().openRawResource(iResId);
		} catch (Exception e) {
			return null;
		}
	}

	private InputStream open(File file) {
		try {
			return new FileInputStream(file);
		} catch (Exception e) {
			return null;
		}
	}

	private static final int[][] BAYER = { { 0, 8, 2, 10 }, { 12, 4, 14, 6 }, { 3, 11, 1, 9 }, { 15, 7, 13, 5 } };

	/**
	 * Decodes an uncompressed BMP (1, 8, 24 or 32 bits a pixel) into raster lines, 1 = black dot.
	 * A pixel is black when its lightness ((max + min) / 2 of the channels) is below 128, or,
	 * for greyscale, below a 4x4 ordered-dither threshold. Null with 0x02 for no BMP header, 0x03
	 * for a malformed or unsupported file, 0x01 for an image wider than the paper.
	 */
	private byte[][] bBmpRows(InputStream in, boolean blGreyscale) {
		byte[] f;
		try {
			if (in == null) {
				returnCode = PR_INVALID_PARAM;
				return null;
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;)
				all.write(chunk, 0, n);
			in.close();
			f = all.toByteArray();
		} catch (IOException e) {
			returnCode = PR_MALFORMED;
			return null;
		}
		if (f.length < 54 || f[0] != 'B' || f[1] != 'M') {
			returnCode = PR_INVALID_PARAM;
			return null;
		}
		int offset = le(f, 10, 4), width = le(f, 18, 4), height = le(f, 22, 4), bpp = le(f, 28, 2);
		boolean bottomUp = height > 0;
		height = Math.abs(height);
		if (le(f, 30, 4) != 0 || (bpp != 1 && bpp != 8 && bpp != 24 && bpp != 32) || width <= 0 || height == 0) {
			returnCode = PR_MALFORMED;
			return null;
		}
		if (width > LINE_BYTES * 8 || height > MAX_ROWS) {
			returnCode = PR_NOT_ALLOWED;
			return null;
		}
		int stride = ((width * bpp + 31) / 32) * 4;
		int palette = 14 + le(f, 14, 4);
		if (offset + stride * height > f.length) {
			returnCode = PR_MALFORMED;
			return null;
		}
		byte[][] rows = new byte[height][LINE_BYTES];
		for (int y = 0; y < height; y++) {
			int line = offset + stride * (bottomUp ? height - 1 - y : y);
			for (int x = 0; x < width; x++) {
				int p, light;
				if (bpp == 1 || bpp == 8) {
					int idx = bpp == 1 ? (f[line + x / 8] >> (7 - x % 8)) & 1 : f[line + x] & 0xFF;
					p = palette + 4 * idx;
				} else {
					p = line + x * (bpp / 8);
				}
				int b = f[p] & 0xFF, g = f[p + 1] & 0xFF, r = f[p + 2] & 0xFF;
				light = (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2;
				int limit = blGreyscale ? BAYER[y % 4][x % 4] * 16 + 8 : 128;
				if (light < limit)
					rows[y][x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}
		returnCode = PR_SUCCESS;
		return rows;
	}

	private static int le(byte[] b, int at, int n) {
		int v = 0;
		for (int i = n - 1; i >= 0; i--)
			v = (v << 8) | (b[at + i] & 0xFF);
		return v;
	}
}
