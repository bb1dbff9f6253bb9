package com.dorrivio.sdk;

import android.graphics.Bitmap;

import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finger-print scanner of the device. Every command is one frame 8A cmd LEN(2) payload 04, sent
 * after switching the device to FPS mode; the reply is 8A cmd status LEN(4) data 04, where status
 * is one of the return codes below (0xFF no finger, 0xFE finger moving).
 * <p>
 * Gates as MagCard: the FPS peripheral must be enabled and the library activated; status, verify
 * and database calls work in demo mode, calls that hand out finger data (minutiae, templates,
 * images) need the full licence and give DEMO_VERSION (-51) otherwise. On the service-backed
 * models (Setup.isLeopardPlus) capture and match go through the FPS service instead.
 */
public class FPS {

	private static final String TAG = "ProwessSDK1.0FPS";

	public enum ConnectionMode { BLUETOOTH, USB }

	/** Template type last set through FpsConfig.setTemplate. */
	static FpsConfig.TemplateType template = FpsConfig.TemplateType.ISO_FMR;
	/** 3 when the scanner is a Pelnofen sensor reached over USB. */
	static int DEVICE_TYPE = 0;

	public static final int FPS_SUCCESS = 0x00;
	public static final int FPS_NOT_ALLOWED = 0x01;
	public static final int FPS_INVALID_PARAM = 0x02;
	public static final int FPS_BUSY = 0x03;
	public static final int FPS_NOT_PRESENT = 0x04;
	public static final int FPS_TIME_OUT = 0x05;
	public static final int FPS_NO_FINGER = 0xFF;
	public static final int FPS_FINGER_MOVING = 0xFE;
	public static final int FPS_NOT_MATCHED_INDEX = 0xFF;
	public static final int PROWESS_Template_Matched = 0x02;
	public static final int PROWESS_Template_Not_Matched = 0x03;

	static final int CMD_CAPTURE_TEMPLATE = 0xE1;
	static final int CMD_CAPTURE_IMAGE = 0xE2;
	static final int CMD_VERIFY = 0xE3;
	static final int CMD_MATCH = 0xE4;
	static final int CMD_VERIFY_MANY = 0xE5;
	static final int CMD_DB = 0xE6;
	static final int CMD_FINGER_STATE = 0xE7;

	static final int DB_CHECK = 1, DB_CREATE = 2, DB_DESTROY = 3, DB_ADD = 4, DB_IDENTIFY_LIVE = 5,
			DB_IDENTIFY_MATCH = 6, DB_REMOVE = 7;

	private static final int IMAGE_ROWS = 400;
	private static final int DEFAULT_WSQ_RATIO = 10;

	private final Setup gSetup;
	private OutputStream outSt;
	private InputStream inSt;
	private int returnCode = 0;
	private boolean blAsync = false;
	private boolean blVerificationImage = false;
	private byte[] bMinutiae;
	private byte[] bImage;
	private int iImageWidth = 256;

	public FPS(Setup setup, OutputStream outSt, InputStream inSt) throws Exception {
		this(setup, outSt, inSt, ConnectionMode.BLUETOOTH);
	}

	public FPS(Setup setup, OutputStream outSt, InputStream inSt, ConnectionMode eMode) throws Exception {
		if (setup == null || ((outSt == null || inSt == null) && !Setup.isLeopardPlus))
			throw new Exception("Null Parameters");
		gSetup = setup;
		this.outSt = outSt;
		this.inSt = inSt;
		if (eMode == ConnectionMode.USB && setup.getCurrDevFpsSensor() == Setup.DeviceFpsSensor.Pelnofen)
			DEVICE_TYPE = 3;
	}

	/** Peripheral and licence gate, as in MagCard; resets the device on first use. */
	private int iDoFpsVerification(boolean blData) {
		if (gSetup.isIOstGlbChanged() && gSetup.IOstFPScnrChanged) {
			inSt = gSetup.getInpStGlb();
			outSt = gSetup.getOutstGlb();
			gSetup.IOstFPScnrChanged = false;
		}
		if (!gSetup.isFPS())
			return Setup.SM_INACTIVE_PERIPHERAL;
		if (!gSetup.isDemoMode())
			return Setup.ILLEGAL_LIBRARY;
		if (blData && !gSetup.isFullMode())
			return Setup.DEMO_VERSION;
		if (Setup.isLeopardPlus)
			return FPS_SUCCESS;
		gSetup.doDeviceReset(outSt, inSt);
		if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST && !gSetup.isDeviceVerified()
				&& gSetup.iVerifyDevice(null, outSt, inSt) != Setup.SUCCESS)
			return MagCard.MAG_INVALID_DEVICE_ID;
		if (gSetup.iGetCurrentMode() != Setup.FPS && gSetup.iModeChange(Setup.FPS, outSt, inSt) != Setup.SUCCESS)
			return FPS_NOT_PRESENT;
		iImageWidth = gSetup.getCurrDevFpsSensor() == Setup.DeviceFpsSensor.Pelnofen ? 304 : 256;
		return FPS_SUCCESS;
	}

	/** Gate, then one exchange; the reply's data, or null with returnCode set. */
	private byte[] bCommand(boolean blData, int cmd, byte[] payload, FpsConfig cfg) {
		int tmp = iDoFpsVerification(blData);
		if (tmp != FPS_SUCCESS) {
			returnCode = tmp;
			return null;
		}
		long timeout = 5000L + (cfg == null ? 0 : (cfg.getTimeOut() & 0xFF) * 1000L);
		return sendrecv(cmd, payload, timeout);
	}

	private synchronized byte[] sendrecv(int cmd, byte[] payload, long timeout) {
		try {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			frame.write(0x8A);
			frame.write(cmd);
			frame.write(payload.length >> 8);
			frame.write(payload.length);
			frame.write(payload);
			frame.write(0x04);
			synchronized (inSt) {
				inSt.skip(inSt.available());
				outSt.flush();
				outSt.write(frame.toByteArray());
				long end = System.currentTimeMillis() + timeout;
				while (inSt.available() <= 0) {
					if (System.currentTimeMillis() > end) {
						returnCode = FPS_TIME_OUT;
						return null;
					}
					Thread.sleep(10);
				}
				byte[] head = readFully(7);
				if ((head[0] & 0xFF) != 0x8A || (head[1] & 0xFF) != cmd) {
					returnCode = FPS_NOT_ALLOWED;
					return null;
				}
				int len = ((head[3] & 0xFF) << 24) | ((head[4] & 0xFF) << 16) | ((head[5] & 0xFF) << 8) | (head[6] & 0xFF);
				byte[] data = readFully(len);
				readFully(1);
				returnCode = head[2] & 0xFF;
				if (help())
					Log.d(TAG, "FPS reply " + HexString.bufferToHex(head) + ", data " + len);
				return returnCode == FPS_SUCCESS ? data : null;
			}
		} catch (Exception e) {
			returnCode = FPS_NOT_ALLOWED;
			return null;
		}
	}

	private byte[] readFully(int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = inSt.read(b, got, n - got);
			if (r < 0)
				throw new IOException("Stream closed");
			got += r;
		}
		return b;
	}

	private static boolean help() {
		return Setup.help;
	}

	private static byte[] join(byte[]... parts) {
		ByteBuffer b = new ByteBuffer();
		for (byte[] p : parts)
			b.appendBytes(p);
		return b.getBuffer();
	}

	/** count, then each template as LEN(2) data. */
	private static byte[] templateList(byte[][] list) {
		ByteBuffer b = new ByteBuffer();
		b.appendByte((byte) list.length);
		for (byte[] t : list) {
			b.appendShort((short) t.length);
			b.appendBytes(t);
		}
		return b.getBuffer();
	}

	private static byte[] threshold(FpsConfig cfg) {
		int t = cfg == null ? 100 : cfg.getThreshold();
		return new byte[] { (byte) (t >> 8), (byte) t };
	}

	private byte[] bCapture(FpsConfig fpsConfig) {
		if (fpsConfig == null) {
			returnCode = FPS_INVALID_PARAM;
			return null;
		}
		if (Setup.isLeopardPlus) {
			int tmp = iDoFpsVerification(true);
			if (tmp != FPS_SUCCESS) {
				returnCode = tmp;
				return null;
			}
			SensorResponse r = gSetup.captureFPSSDK();
			returnCode = r.templateData != null ? FPS_SUCCESS : FPS_NOT_PRESENT;
			bMinutiae = r.templateData;
			return bMinutiae;
		}
		byte[] data = bCommand(true, CMD_CAPTURE_TEMPLATE,
				new byte[] { (byte) fpsConfig.getTemplate().ordinal(), fpsConfig.getTimeOut() }, fpsConfig);
		if (data != null)
			bMinutiae = data;
		return data;
	}

	public byte[] bFpsCaptureMinutiae(FpsConfig fpsConfig) {
		return bCapture(fpsConfig);
	}

	public byte[] bFpsCaptureTemplate(FpsConfig fpsConfig) {
		return bCapture(fpsConfig);
	}

	/** Raw image: 12-byte header (0, 10, rows, columns little-endian) then the pixel rows. */
	private byte[] bCaptureImage(FpsConfig fpsConfig) {
		if (fpsConfig == null) {
			returnCode = FPS_INVALID_PARAM;
			return null;
		}
		byte[] pixels = bCommand(true, CMD_CAPTURE_IMAGE, new byte[] { fpsConfig.getTimeOut() }, fpsConfig);
		if (pixels == null)
			return null;
		iImageWidth = pixels.length / IMAGE_ROWS;
		byte[] raw = new byte[12 + pixels.length];
		raw[1] = 10;
		raw[2] = (byte) IMAGE_ROWS;
		raw[3] = (byte) (IMAGE_ROWS >> 8);
		raw[4] = (byte) iImageWidth;
		raw[5] = (byte) (iImageWidth >> 8);
		System.arraycopy(pixels, 0, raw, 12, pixels.length);
		bImage = raw;
		return raw;
	}

	/** Copies data into the caller's buffer: its length, 0x01 when it does not fit or is empty. */
	private int iToBuffer(byte[] data, byte[] buf) {
		if (data == null)
			return returnCode == FPS_SUCCESS ? FPS_NOT_ALLOWED : returnCode;
		if (data.length == 0 || buf == null || buf.length < data.length) {
			returnCode = FPS_NOT_ALLOWED;
			return FPS_NOT_ALLOWED;
		}
		System.arraycopy(data, 0, buf, 0, data.length);
		return data.length;
	}

	public int iGetFingerImageCompressedWSQ(byte[] bWsqData, FpsConfig fpsConfig, int bWSQCompressionRatio) {
		return iGetFingerImageCompressedWSQ(bWsqData, fpsConfig, bWSQCompressionRatio, false);
	}

	public int iGetFingerImageCompressedWSQ(byte[] bWsqData, FpsConfig fpsConfig, int bWSQCompressionRatio, boolean blNISTHeader) {
		if (bWsqData == null || bWSQCompressionRatio <= 0) {
			returnCode = FPS_INVALID_PARAM;
			return FPS_INVALID_PARAM;
		}
		byte[] raw = bCaptureImage(fpsConfig);
		if (raw == null)
			return iToBuffer(null, bWsqData);
		byte[] pixels = new byte[raw.length - 12];
		System.arraycopy(raw, 12, pixels, 0, pixels.length);
		byte[] wsq = FpsImageAPI.bConvertRaw2Wsq(pixels, 8f / bWSQCompressionRatio, blNISTHeader);
		if (wsq == null) {
			returnCode = FPS_NOT_ALLOWED;
			return FPS_NOT_ALLOWED;
		}
		return iToBuffer(wsq, bWsqData);
	}

	public int iGetFingerImageCompressed(byte[] bWsqData, FpsConfig fpsConfig) {
		return iGetFingerImageCompressedWSQ(bWsqData, fpsConfig, DEFAULT_WSQ_RATIO);
	}

	public int iGetFingerImageUnCompressed(byte[] bDatabuf, FpsConfig fpsConfig) {
		return iToBuffer(bCaptureImage(fpsConfig), bDatabuf);
	}

	/** Live finger against one template: 0x02 matched, 0x03 not matched, else the error code. */
	public int iFpsVerifyMinutiae(byte[] bMinutiaedata, FpsConfig fpsConfig) {
		if (bMinutiaedata == null || fpsConfig == null) {
			returnCode = FPS_INVALID_PARAM;
			return Setup.PARAM_ERROR;
		}
		byte[] data = bCommand(false, CMD_VERIFY, join(threshold(fpsConfig), bMinutiaedata), fpsConfig);
		return data == null ? returnCode : data[0];
	}

	public int iFpsVerifyTemplate(byte[] bFpdata, FpsConfig fpsConfig) {
		return iFpsVerifyMinutiae(bFpdata, fpsConfig);
	}

	/** Index of the first template matching bFindTemplateData, 0xFF for none. */
	public int iFpsVerifyMatchMinutiae(byte[] bFindTemplateData, byte[][] bTemplates) {
		if (bFindTemplateData == null || bTemplates == null || bTemplates.length == 0) {
			returnCode = FPS_INVALID_PARAM;
			return Setup.PARAM_ERROR;
		}
		if (Setup.isLeopardPlus) {
			int tmp = iDoFpsVerification(false);
			if (tmp != FPS_SUCCESS) {
				returnCode = tmp;
				return tmp;
			}
			returnCode = FPS_SUCCESS;
			for (int i = 0; i < bTemplates.length; i++) {
				SensorVerifyResponse r = gSetup.verifyFPSSDK(bFindTemplateData, bTemplates[i]);
				if (r.isMatched)
					return i;
			}
			return FPS_NOT_MATCHED_INDEX;
		}
		byte[] data = bCommand(false, CMD_MATCH, join(threshold(null), templateList(join2(bFindTemplateData, bTemplates))), null);
		return data == null ? returnCode : data[0] & 0xFF;
	}

	private static byte[][] join2(byte[] first, byte[][] rest) {
		byte[][] all = new byte[rest.length + 1][];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}

	public int iFpsVerifyMatch(byte[] bFindTemplateData, byte[][] bTemplates) {
		return iFpsVerifyMatchMinutiae(bFindTemplateData, bTemplates);
	}

	public int iFpsVerifyManyMinutiae(byte[][] bTemplates) {
		return iFpsVerifyMany(bTemplates, new FpsConfig());
	}

	public int iFpsVerifyManyMinutiae(byte[][] bTemplates, FpsConfig fpsConfig) {
		return iFpsVerifyMany(bTemplates, fpsConfig);
	}

	public int iFpsVerifyMany(byte[][] bTemplates) {
		return iFpsVerifyMany(bTemplates, new FpsConfig());
	}

	/** Live finger against many templates: index of the first match, 0xFF for none. */
	public int iFpsVerifyMany(byte[][] bTemplates, FpsConfig fpsConfig) {
		if (bTemplates == null || bTemplates.length == 0 || fpsConfig == null) {
			returnCode = FPS_INVALID_PARAM;
			return Setup.PARAM_ERROR;
		}
		byte[] data = bCommand(false, CMD_VERIFY_MANY, join(threshold(fpsConfig), templateList(bTemplates)), fpsConfig);
		return data == null ? returnCode : data[0] & 0xFF;
	}

	public synchronized void vSetAsyncInstance() {
		blAsync = true;
	}

	public synchronized boolean blGetAsyncInstance() {
		return blAsync;
	}

	/** 0xFF no finger contact, 0xFE finger moving, 0x00 finger placed. */
	public synchronized int iGetCurrentFingerPosition() {
		byte[] data = bCommand(false, CMD_FINGER_STATE, new byte[0], null);
		return data == null ? returnCode : data[0] & 0xFF;
	}

	/** 1 good quality, 0 bad. */
	public synchronized int iGetCurrentFingerQuality() {
		byte[] data = bCommand(false, CMD_FINGER_STATE, new byte[0], null);
		return data == null ? returnCode : data[1];
	}

	public byte[] bGetMinutiaeData() {
		int tmp = iDoFpsVerification(true);
		returnCode = tmp;
		return tmp == FPS_SUCCESS ? bMinutiae : null;
	}

	public byte[] bGetImageData() {
		int tmp = iDoFpsVerification(true);
		returnCode = tmp;
		return tmp == FPS_SUCCESS ? bImage : null;
	}

	/** The last captured image as a JPEG file. */
	public byte[] bGetJpgImageData() {
		byte[] raw = bGetImageData();
		if (raw == null)
			return null;
		int[] argb = new int[raw.length - 12];
		for (int i = 0; i < argb.length; i++) {
			int g = raw[12 + i] & 0xFF;
			argb[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
		}
		Bitmap bmp = Bitmap.createBitmap(argb, iImageWidth, IMAGE_ROWS, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, jpg);
		return jpg.toByteArray();
	}

	public int iGetReturnCode() {
		return returnCode;
	}

	private int iDb(int op, byte[] args) {
		byte[] data = bCommand(false, CMD_DB, join(new byte[] { (byte) op }, args), null);
		return data == null ? 1 : 0;
	}

	public int iCheckDBAvailable() {
		return iDb(DB_CHECK, new byte[0]);
	}

	public int iCreateDB(int iMaxRecordCount, int iFingerCountPerRecord, FpsConfig.TemplateType eTemplate) {
		if (iMaxRecordCount <= 0 || iFingerCountPerRecord <= 0 || eTemplate == null) {
			returnCode = FPS_INVALID_PARAM;
			return 1;
		}
		return iDb(DB_CREATE, new byte[] { (byte) (iMaxRecordCount >> 8), (byte) iMaxRecordCount,
				(byte) iFingerCountPerRecord, (byte) eTemplate.ordinal() });
	}

	public int iDestroyDB() {
		return iDb(DB_DESTROY, new byte[0]);
	}

	/** dedup flag, template type, the fingers as a template list, then the user id as LEN(1) id. */
	public int iAddRecord(boolean blCheckDeduplication, FpsConfig.TemplateType eTemplate, int iFingerCount,
			byte[][] bFingerMinutiae, byte[] bFpUserID) {
		if (eTemplate == null || bFingerMinutiae == null || bFpUserID == null || iFingerCount <= 0
				|| iFingerCount > bFingerMinutiae.length) {
			returnCode = FPS_INVALID_PARAM;
			return 1;
		}
		byte[][] fingers = new byte[iFingerCount][];
		System.arraycopy(bFingerMinutiae, 0, fingers, 0, iFingerCount);
		return iDb(DB_ADD, join(new byte[] { (byte) (blCheckDeduplication ? 1 : 0), (byte) eTemplate.ordinal() },
				templateList(fingers), new byte[] { (byte) bFpUserID.length }, bFpUserID));
	}

	/** The user id whose record matches the live finger, null for none (code 0xFF). */
	public byte[] bIdentifyLive(FpsConfig fpsConfig) {
		if (fpsConfig == null) {
			returnCode = FPS_INVALID_PARAM;
			return null;
		}
		return bCommand(false, CMD_DB, join(new byte[] { DB_IDENTIFY_LIVE }, threshold(fpsConfig)), fpsConfig);
	}

	public byte[] bIdentifyMatch(FpsConfig.TemplateType eTemplate, byte[] bSearchTemplate) {
		if (eTemplate == null || bSearchTemplate == null) {
			returnCode = FPS_INVALID_PARAM;
			return null;
		}
		return bCommand(false, CMD_DB, join(new byte[] { DB_IDENTIFY_MATCH }, threshold(null), bSearchTemplate), null);
	}

	public int iRemoveRecord(byte[] bFpUserID) {
		if (bFpUserID == null) {
			returnCode = FPS_INVALID_PARAM;
			return 1;
		}
		return iDb(DB_REMOVE, bFpUserID);
	}

	public boolean isVerificationImageReturned() {
		return blVerificationImage;
	}

	public void setVerificationImageReturn(boolean returnImage) {
		blVerificationImage = returnImage;
	}
}
