/*
 * Drives a contactless card reader over an output and input stream, with license checks and mode
 * switching delegated to a static Setup object. Most operations run one preamble: refresh the
 * streams when Setup flags both changes, verify the license, require non-null streams and switch
 * to mode 7. They then hand off to a worker that builds a frame, exchanges it through a sendrecv
 * variant, checks the reply and copies out the payload. Frames either open 8A C9 98, with a status
 * at reply bytes 6 and 7, or open 00 00 FF, with length and body checksums. Outcomes land in
 * returnCode, read by iGetReturnCode, and Timer threads and a junk-draining thread share flags
 * with the send loops.
 */
package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clscr Class Implements the APIs for communicating with contactless tags and
 * cards.
 *
 */
public class Clscr {

	/**
	 * Tag passed to every android.util.Log call; most calls are gated on help, but some, such as
	 * the iRetPop lines, log every time.
	 */
	private static final String TAG = "ProwessSDK1.0Clscr";

	/**
	 * Chooses the key bytes in the MiFare frames. Key_A gives key-type byte 1 in
	 * bMiFare_Key_StoreX and the pair 0A 01 in the auth frames; Key_B gives 2 and 0B 02. A null
	 * key counts as type 2 in the key-store frame.
	 */
	private enum Key {
		Key_A, Key_B
	};

	/**
	 * This value indicates the status on success.
	 */
	public static final int SUCCESS = 0;
	/**
	 * This value indicates the status on parameter error.
	 */
	public static final int PARAM_ERROR = -2;
	/**
	 * This value indicates the status on timeout error.
	 */
	public static final int READ_TIME_OUT = -1;
	/**
	 * This value indicates the status on 2nd timeout error.
	 */
	public static final int READ_TIME_OUT_2 = -31;
	/**
	 * This value indicates the status on some failure.
	 */
	public static final int FAILURE = -3;
	/**
	 * This value indicates the status on illegal library.
	 */
	public static final int ILLEGAL_LIBRARY = -50;
	/**
	 * This value indicates the status on Demo Version.
	 */
	public static final int DEMO_VERSION = -51;
	/**
	 * This value indicates the status on Inactive Peripheral.
	 */
	public static final int INACTIVE_PERIPHERAL = -52;
	/**
	 * This value indicates the status on Invalid Device Id.
	 */
	public static final int INVALID_DEVICE_ID = -53;

	/**
	 * Used as the after-ack wait in sendrecv2 by the initialize, power-down, raw and Scosta paths,
	 * and as the after-ack wait behind the public bGetATQ.
	 */
	public static final long Timeout_10000 = (10 * 1000);
	/**
	 * The wait for the first reply byte in the four-argument sendrecv and in sendrecv2, whatever
	 * timeout the caller passes to sendrecv2.
	 */
	public static final long Timeout_15000 = (15 * 1000);

	// RF error codes mapped to local error codes
	private static final int TARGET_NOT_ANSWERED_01 = -2000;
	/* ! CRC Error Internal*/
	private static final int CRC_ERROR_INTERNAL_02 = -2001;
	/* ! Parity Error Internal*/
	private static final int PARITY_ERROR_INTERNAL_03 = -2002;
	/* ! Erroneous Bitcount*/
	private static final int ERRONEOUS_BITCOUNT_04 = -2003;
	/* ! MIFARE Framing Error*/
	private static final int MIFARE_FRAMING_ERROR_05 = -2004;
	/* ! Abnormal Bit Collision*/
	private static final int ABNORMAL_BIT_COLLISION_06 = -2005;
	/* ! Insufficient Communication Buffer*/
	private static final int INSUFFICIENT_COMM_BUFFER_07 = -2006;
	/* ! Residual rf Buffer Overflow CIU*/
	private static final int RF_BUFFER_OVERFLOW_CIU_09 = -2007;
	/* ! Activation Delay in Force On*/
	private static final int FIELD_ACTIVATION_DELAY_0A = -2008;
	/* ! RF Protocol Error*/
	private static final int RF_PROTOCOL_ERROR_0B = -2009;
	/* ! Internal Operation Temperature Error*/
	private static final int INTERNAL_TEMP_ERROR_0D = -2010;
	/* ! Internal Buffer Overflow*/
	private static final int INTERNAL_BUFFER_OVERFLOW_0E = -2011;
	/* ! Invalid Internal Parameter*/
	private static final int INVALID_INTERNAL_PARAM_10 = -2012;
	/* ! DEP Protocol Target Recv. Issue*/
	private static final int DEP_PROTOCOL_TARGET_RECV_ISSUE_12 = -2013;
	/* ! Invalid Internal Frame*/
	private static final int INVALID_INTERNAL_FRAME_13 = -2014;
	/* ! MIFARE Authentication Error*/
	private static final int MIFARE_AUTH_ERROR_14 = -2015;
	/* ! UID Checkbyte Error*/
	private static final int UID_CHECKBYTE_ERROR_23 = -2016;
	/* ! DEP Protocol Invalid Dev State*/
	private static final int DEP_PROTOCOL_INVALID_DEVSTATE_25 = -2017;
	/* ! Operation not allowed*/
	private static final int OPERATION_NOT_ALLOWED_26 = -2018;
	/* ! Command not Accepted*/
	private static final int COMMAND_NOT_ACCEPTED_27 = -2019;
	/* ! Initiator Released Target*/
	private static final int INITIATOR_RELEASED_TARGET_29 = -2020;
	/* ! 14443-3B ID not matched*/
	private static final int IEC14443_3B_ID_NOT_MATCHED_2A = -2021;
	/* ! 14443-3B Active Card Error*/
	private static final int IEC14443_3B_ACTIVATED_CARD_ERROR_2B = -2022;
	/* ! DEP 212&424 active/Passive Mismatch*/
	private static final int DEP_212_424_PASSIVE_MISMATCH_2C = -2023;
	/* ! Over current error*/
	private static final int OVER_CURRENT_DETECTED_2D = -2024;
	/* ! Missing NAD in DEP frame*/
	private static final int MISSING_NAD_DEP_FRAME_2E = -2025;

	/* ! an error is detected, nothing has been found.*/
	private static final int PHAC_DISCLOOP_FAILURE = -4080;
	/* ! nothing found so far, collision pending*/
	private static final int PHAC_DISCLOOP_COLLISION_PENDING = -4081;
	/* ! external Rf collision detected*/
	private static final int PHAC_DISCLOOP_EXTERNAL_RFOFF = -4083;
	/* ! no technology in discovery loop detected*/
	private static final int PHAC_DISCLOOP_NO_TECH_DETECTED = -4084;
	/* ! no technology detected in LPCD mode*/
	private static final int PHAC_DISCLOOP_LPCD_NO_TECH_DETECTED = -4086;
	/* ! hardware error*/
	private static final int HardwareError = -4845;

	/* ! \brief I/O timeout occurred */
	private static final int PH_ERR_IO_TIMEOUT = -4001;
	/* ! \brief Any data integrity error (CRC, Parity) */
	private static final int PH_ERR_INTEGRITY_ERROR = -4002;
	/* ! \brief A collision occurred (Invalid bit, (RF) Collision, etc.) */
	private static final int PH_ERR_COLLISION_ERROR = -4003;
	/* ! \brief Insufficient/exccceding datalength or buffer */
	private static final int PH_ERR_BUFFER_OVERFLOW = -4004;
	/* ! \brief Any form of framing error */
	private static final int PH_ERR_FRAMING_ERROR = -4005;
	/* ! \brief Any protocol errors */
	private static final int PH_ERR_PROTOCOL_ERROR = -4006;
	/*
	 * ! \brief Error defined by Mifare,CL T=CL operation failed, ISO14443-3
	 * Authentication error
	 */
	private static final int PH_ERR_AUTH_ERROR = -4007;
	/* ! \brief Any data read or write (unspecified) error */
	private static final int PH_ERR_READ_WRITE_ERROR = -4008;
	/* ! Chip temparature required. Please try after few seconds */
	private static final int PH_ERR_TEMPERATURE_ERROR = -4009;
	/* ! \brief Any Rf transmission or reception error */
	private static final int PH_ERR_RF_ERROR = -4010;
	/* ! \brief Device/resource already in use/ not ready/ not present */
	private static final int PH_ERR_INTERFACE_ERROR = -4011;
	/* ! \brief Error detected in the lower layer*/
	private static final int PH_ERR_LENGTH_ERROR = -4012;
	/* ! \brief Task/Component required is not ready */
	private static final int PH_ERR_RESOURCE_ERROR = -4013;
	/* ! Specified ACK not received */
	private static final int PH_ERR_TX_NAK_ERROR = -4014;
	/* ! Expected ACK not received */
	private static final int PH_ERR_RX_NAK_ERROR = -4015;
	/* ! OS error /Invalid driver state / unexpected error condition detected */
	private static final int PH_ERR_EXT_RF_ERROR = -4016;
	/* ! \brief Noise is detected on the Reader Receive lines. */
	private static final int PH_ERR_NOISE_ERROR = -4017;
	/*
	 * ! \brief Any above ISR is driver aborted / any one write more than once /
	 * bus reset by HAL is detected
	 */
	private static final int PH_ERR_ABORTED = -4018;
	/*
	 * ! OS error /Invalid driver state / unexpected error condition detected
	 */
	private static final int PH_ERR_INTERNAL_ERROR = -4019;
	/* ! Idle Extra Delay time by Device */
	private static final int PH_ERR_AUTH_DELAY = -4020;
	/* ! \brief Command parameters to be sent are faulty/invalid */
	private static final int PH_ERR_INVALID_DATA_PARAMS = -4021;
	/* ! \brief Invalid parameter supplied for command */
	private static final int PH_ERR_INVALID_PARAMETER = -4022;
	/* ! \brief A buffer /parameter value cannot be set due to memory overflow */
	private static final int PH_ERR_PARAMETER_OVERFLOW = -4023;
	/* ! \brief Requested/Specified Parameter is not supported */
	private static final int PH_ERR_UNSUPPORTED_PARAMETER = -4024;
	/* ! \brief Unsupported Command */
	private static final int PH_ERR_UNSUPPORTED_COMMAND = -4025;
	/* ! \brief Command can't be executed due to bad conditions */
	private static final int PH_ERR_USE_CONDITION = -4026;
	/* ! Key Err returned from Components if parameters are not changed */
	private static final int PH_ERR_KEY = -4027;

	/**
	 * Maps the status word taken from reply bytes 6 and 7 of an 8A C9 98 frame to a local negative
	 * code through a chain of equality tests; each value appears once, so the order does not
	 * matter. Statuses 1-18, 32-38, 127, 173 and the hex values 0x4080 to 0x4086 other than 0x4082
	 * have entries. Anything else, 0x4082 included, falls to FAILURE. Callers handle a zero status
	 * before calling.
	 */
	private int iGetErrCode(int iRet) {
		if (iRet == 1)
			return PH_ERR_IO_TIMEOUT;
		if (iRet == 2)
			return PH_ERR_INTEGRITY_ERROR;
		if (iRet == 3)
			return PH_ERR_COLLISION_ERROR;
		if (iRet == 4)
			return PH_ERR_BUFFER_OVERFLOW;
		if (iRet == 5)
			return PH_ERR_FRAMING_ERROR;
		if (iRet == 6)
			return PH_ERR_PROTOCOL_ERROR;
		if (iRet == 7)
			return PH_ERR_AUTH_ERROR;
		if (iRet == 8)
			return PH_ERR_READ_WRITE_ERROR;
		if (iRet == 9)
			return PH_ERR_TEMPERATURE_ERROR;
		if (iRet == 10)
			return PH_ERR_RF_ERROR;
		if (iRet == 11)
			return PH_ERR_INTERFACE_ERROR;
		if (iRet == 12)
			return PH_ERR_LENGTH_ERROR;
		if (iRet == 13)
			return PH_ERR_RESOURCE_ERROR;
		if (iRet == 14)
			return PH_ERR_TX_NAK_ERROR;
		if (iRet == 15)
			return PH_ERR_RX_NAK_ERROR;
		if (iRet == 16)
			return PH_ERR_EXT_RF_ERROR;
		if (iRet == 17)
			return PH_ERR_NOISE_ERROR;
		if (iRet == 18)
			return PH_ERR_ABORTED;
		if (iRet == 127)
			return PH_ERR_INTERNAL_ERROR;
		if (iRet == 173)
			return PH_ERR_AUTH_DELAY;
		if (iRet == 32)
			return PH_ERR_INVALID_DATA_PARAMS;
		if (iRet == 33)
			return PH_ERR_INVALID_PARAMETER;
		if (iRet == 34)
			return PH_ERR_PARAMETER_OVERFLOW;
		if (iRet == 35)
			return PH_ERR_UNSUPPORTED_PARAMETER;
		if (iRet == 36)
			return PH_ERR_UNSUPPORTED_COMMAND;
		if (iRet == 37)
			return PH_ERR_USE_CONDITION;
		if (iRet == 38)
			return PH_ERR_KEY;
		// These entries compare against hex literals, unlike the decimal ones above: a status of
		// 0x40 at byte 6 and 0x84 at byte 7 gives 0x4084, which maps to
		// PHAC_DISCLOOP_NO_TECH_DETECTED.
		if (iRet == 0x4080)
			return PHAC_DISCLOOP_FAILURE;
		if (iRet == 0x4081)
			return PHAC_DISCLOOP_COLLISION_PENDING;
		if (iRet == 0x4083)
			return PHAC_DISCLOOP_EXTERNAL_RFOFF;
		if (iRet == 0x4084)
			return PHAC_DISCLOOP_NO_TECH_DETECTED;
		if (iRet == 0x4086)
			return PHAC_DISCLOOP_LPCD_NO_TECH_DETECTED;
		if (iRet == 0x4085)
			return HardwareError;
		return FAILURE;
	}

	/**
	 * Outcome of the most recent operation, read through iGetReturnCode. Every sendrecv variant
	 * resets it to SUCCESS on entry, and the timeout task sets READ_TIME_OUT from the Timer
	 * thread. Most workers then overwrite it with their final status, so it never describes more
	 * than the latest call.
	 */
	private int returnCode;
	/**
	 * Streams checked by each preamble and passed to the workers; the constructor sets them and
	 * InitializeClscrStreams replaces them with the global streams held by Setup.
	 */
	private OutputStream outSt;
	private InputStream inSt;
	/**
	 * Static, so all Clscr instances share one timeout Timer reference; startTimer replaces it and
	 * cancelTimer cancels and clears it.
	 */
	private static Timer timer;
	private TimerTask task;
	/**
	 * Static and replaced by each constructor call, so every instance consults whichever Setup was
	 * passed last.
	 */
	private static Setup gSetup;
	/**
	 * Copied from Setup.help once, when the class is initialized; later changes to Setup.help do
	 * not change logging here.
	 */
	private static boolean help = Setup.help;

	/**
	 * Junk-drain timer and task, created by startJunkTimer and dropped by cancelJunkTimer.
	 */
	private Timer junktimer;
	private TimerTask junktask;
	/**
	 * Raised by the timeout TimerTask on the Timer thread and polled by the send loops on the
	 * calling thread. It is volatile so the loop sees the change without further locking. Each
	 * sendrecv variant clears it before sending.
	 */
	private volatile boolean toWaitSamStopRecv = false;

	/**
	 * Constructor taking a setup from the com.cynevio.api package; it hands its
	 * arguments to the constructor below.
	 */
	public Clscr(com.cynevio.api.Setup setup, OutputStream outSt,
			InputStream inSt) throws Exception {
		// The cast checks the runtime type, so an object that is a com.cynevio.api.Setup but not a
		// com.dorrivio.sdk.Setup throws ClassCastException before the other constructor runs.
		this((Setup) setup, outSt, inSt);
	}

	/**
	 * Clsscr Constructor
	 */
	public Clscr(Setup setup, OutputStream outSt, InputStream inSt)
			throws Exception {
		// Any null argument throws, so inSt and outSt start non-null; InitializeClscrStreams may
		// later replace them with whatever Setup supplies.
		if (setup == null || outSt == null || inSt == null)
			throw new Exception("Null Parameters");
		this.inSt = inSt;
		this.outSt = outSt;
		// Writes the static field, so constructing a second Clscr moves the first instance to the
		// new Setup as well.
		gSetup = setup;
	}

	/**
	 * Task to perform the time out based on the set (long time value in ms)
	 */
	private TimerTask timeOutTask() {
		// Builds a fresh one-shot task for each startTimer call, because a TimerTask cannot be
		// scheduled twice. It runs on the Timer thread and only sets state; the waiting send loop
		// notices the flag and returns.
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				if (help)
					android.util.Log.i(TAG, "Timeout Happened..........!");
				toWaitSamStopRecv = true;
				returnCode = READ_TIME_OUT;

			}
		};
		return timer;
	}

	/**
	 * Function to start the Timer with set (long time value in ms)
	 */
	private void startTimer(long timeout) {
		try {
			if (help)
				android.util.Log.i(TAG, ">>> Start the " + timeout
						+ " Timeout Timer");
			// Each call makes a new Timer, and a Timer keeps a background thread alive until it is
			// cancelled, so every send path that starts one calls cancelTimer. A scheduling
			// exception is caught and stored as returnCode 10.
			timer = new Timer();
			task = this.timeOutTask();
			timer.schedule(task, timeout);
		} catch (Exception e) {
			returnCode = 10;
		}
	}

	/**
	 * Function to start the Timer with set Constant value '10000' in ms
	 */
	private void startTimer() {
		// Same as startTimer(long) with the delay fixed at 10000 ms; only sendrecv1 and the
		// three-argument sendrecv2 use it.
		try {
			if (help)
				android.util.Log.i(TAG, "Start the " + 10000
						+ " Timeout Timer");
			timer = new Timer();
			task = this.timeOutTask();
			timer.schedule(task, 10000);
		} catch (Exception e) {
			returnCode = 10;
		}
	}

	/**
	 * Function to Cancel the Timer
	 */
	private void cancelTimer() {
		try {
			if (help)
				android.util.Log.i(TAG, ">>> Cancel the Timeout Timer");
			// Timer.cancel ends the Timer's thread and discards the pending task. If timer is
			// already null, the NullPointerException is caught and returnCode becomes 10.
			timer.cancel();
			task = null;
			timer = null;
		} catch (Exception e) {
			returnCode = 10;
		}
	}

	/**
	 * Adopts the global streams from Setup and clears the Clscr change flag, so each preamble
	 * performs the refresh once per change rather than on every call. Its first log line is not
	 * gated on help.
	 */
	private void InitializeClscrStreams() {
		android.util.Log.e(TAG, "Begin Initialize..1");
		this.inSt = gSetup.getInpStGlb();
		this.outSt = gSetup.getOutstGlb();
		gSetup.setIOstClscrChanged(false);
		if (help)
			android.util.Log.d(TAG, "IO streaif (help) ms FPS re initialized");
	}

	/**
	 * Synchronized on this instance, so two threads sharing one Clscr cannot run verification and
	 * its device reset at once. It returns INACTIVE_PERIPHERAL when the contactless flag is off.
	 * Otherwise it resets the device and decides by license type: DEVICE_LIST needs an already
	 * verified device or an iVerifyDevice result of 10, FULL_VERSION and DEMO_MODE pass, and any
	 * other type gives ILLEGAL_LIBRARY.
	 */
	private synchronized int iDoClscrVerification() {
		if (!gSetup.isCL_SC()) {
			return INACTIVE_PERIPHERAL;
		}

		// Outside demo mode this only stores ILLEGAL_LIBRARY in returnCode and carries on; the
		// returned value is still decided by the license checks below.
		if (!gSetup.isDemoMode()) {
			returnCode = ILLEGAL_LIBRARY;
		}
		// Runs on every verification, so every preamble resets the device before its command. This
		// includes the nested preamble that bAuthX triggers through iMiFare_Key_Store.
		gSetup.doDeviceReset(outSt, inSt);

		if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST) {
			if (gSetup.isDeviceVerified())
				return SUCCESS;
			else {
				int res = gSetup.iVerifyDevice(null, outSt, inSt);
				// A result of 10 from iVerifyDevice is the only one accepted; any other result
				// maps to INVALID_DEVICE_ID.
				if (res == 10)
					return SUCCESS;
				else
					return INVALID_DEVICE_ID;
			}
		} else if (gSetup.getCurrLicense() == Setup.LicnseTypes.FULL_VERSION) {
			return SUCCESS;
		} else if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEMO_MODE) {
			return SUCCESS;
		} else {
			return ILLEGAL_LIBRARY;
		}
	}

	/**
	 * Returns the info of proxcard
	 * 
	 * @return byte array of proxcard info
	 */
	private byte[] bInit_CardDetails() {
		// Unlike the other preambles, each check here only records its failure in returnCode and
		// execution continues. The worker still sends its command, and its outcome replaces
		// returnCode.
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
		}

		// Switches to mode 7 only when the device reports another mode; iModeChange must return 10
		// for the switch to count as done.
		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
			}
		}
		return bInit_CardDetailsX(outSt, inSt);
	}

	/**
	 * Sends a fixed 8A C9 98 0A frame with a 12000 ms wait and returns the card details carried in
	 * the reply, or null with the reason in returnCode. The reply must be at least 4 bytes long,
	 * echo the first four command bytes and carry a zero status in bytes 6 and 7.
	 */
	private byte[] bInit_CardDetailsX(OutputStream outSt, InputStream inSt) {
		try {
			// In these six-byte headers, byte 4 equals the number of body bytes before the closing
			// 0x04. This frame has no body, so byte 4 is 0 and 04 follows at once.
			String sIni = "8AC9980A000004";
			byte[] cmd = HexString.hexToBuffer(sIni);
			byte[] res = new byte[300];

			if (help)
				android.util.Log.d(TAG, "Initiaer Command:\n"
						+ HexString.bufferToHex(cmd));
			int len = sendrecv(cmd, outSt, inSt, res, 12000L);
			// A non-positive length is recorded here but not returned; the len < 4 test below then
			// replaces returnCode with FAILURE.
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured " + len);
				returnCode = len;
			}
			if (help)
				android.util.Log.d(TAG, "Initiator Respose is: " + len + "\n"
						+ HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, "Improper response" + len);
				returnCode = FAILURE;
				return null;
			} else {
				// The reply must start with the same four bytes as the command, 8A C9 98 0A, or it
				// is treated as a protocol error.
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0A) {
					if (help)
						android.util.Log.e(TAG, "Protocol Error ");
					returnCode = FAILURE;
					return null;
				}
			}
			// status is carried in bytes 6 (high) and 7 (low)
			int iRetPop = 0;
			// Bytes 6 and 7 form a big-endian status. For example 0x00 and 0x07 give 7, which
			// iGetErrCode maps to PH_ERR_AUTH_ERROR, while 0x00 0x00 means success.
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String s = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + s);
			if (iRetPop == SUCCESS) {

				// The payload starts at byte 9, and 13 bytes of the reply are left out in total; a
				// 20-byte reply yields the 7 bytes res[9..15].
				byte[] respout = new byte[len - 13];
				System.arraycopy(res, 9, respout, 0, len - 13);
				if (help)
					android.util.Log
							.e(TAG, "respout Len : " + (len - 13) + ", data : "
									+ HexString.bufferToHex(respout));
				returnCode = SUCCESS;
				return respout;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// An exception ends here with null and returnCode SUCCESS, so callers must test the array
		// rather than rely on returnCode.
		returnCode = SUCCESS;
		return null;
	}

	/**
	 * Preamble for storing a MiFare key. Each failed check returns its code at once and also
	 * leaves it in returnCode; on success bMiFare_Key_StoreX builds and sends the frame.
	 */
	private int iMiFare_Key_Store(Key key, byte[] bKey) {
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return returnCode;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return returnCode;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return returnCode;
			}
		}
		return bMiFare_Key_StoreX(outSt, inSt, key, bKey);
	}

	private int bMiFare_Key_StoreX(OutputStream outSt, InputStream inSt,
			Key key, byte[] bKey) {
		try {
			// Only a non-null key whose bytes are not exactly 6 long is rejected here; a null key
			// or a null bKey passes this test.
			if (key != null && bKey != null && bKey.length != 6) {
				returnCode = PARAM_ERROR;
				return returnCode;
			}

			ByteBuffer bCmdForm = new ByteBuffer();
			// Byte 4, 0x08, equals the bytes appended before the closing 0x04: one key-type byte,
			// one length byte and six key bytes, giving a 15-byte frame.
			String sHdr = "8AC9980E0800";
			byte bKeyType = 1;
			byte bLen = 6; // Keylen;

			byte[] bHdr = HexString.hexToBuffer(sHdr);
			bCmdForm.appendBytes(bHdr);
			if (key == Key.Key_A)
				bKeyType = 1;
			else
				bKeyType = 2;
			bCmdForm.appendByte(bKeyType);
			bCmdForm.appendByte(bLen);
			bCmdForm.appendBytes(bKey);
			bCmdForm.appendByte((byte) 0x04);
			byte[] bCmd = bCmdForm.getBuffer();

			if (help)
				android.util.Log.d(TAG, "bMiFare_Key_Store Command length : "
						+ bCmd.length);

			byte[] res = new byte[300];
			// Waits 3000 ms through the five-argument sendrecv, which pauses 50 ms before starting
			// its timer.
			int len = sendrecv(bCmd, outSt, inSt, res, 3000L);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, " bMiFare_Key_Store Error Occoured "
							+ len);
				returnCode = len;
			}

			if (help)
				android.util.Log.d(TAG, " bMiFare_Key_Store Initiator Respose is: "
						+ len + "\n" + HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, " bMiFare_Key_Store Improper response"
							+ len);
				returnCode = FAILURE;
				return returnCode;
			} else {
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0E) {
					if (help)
						android.util.Log.e(TAG, " bMiFare_Key_Store Protocol Error ");
					returnCode = FAILURE;
					return returnCode;
				}
			}
			// Same status decoding as in bInit_CardDetailsX: zero is success, and anything else
			// goes through iGetErrCode.
			int iRetPop = 0;
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String s = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + s);
			if (iRetPop == SUCCESS) {
				returnCode = SUCCESS;
				return returnCode;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return returnCode;
			}

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}
		// Reached only after an exception, which is logged when help is set.
		returnCode = FAILURE;
		return returnCode;
	}

	/**
	 * Authenticates block iBlockNo with the given key and UID after the usual preamble; bAuthX
	 * stores the key first and then sends the auth frame.
	 */
	private int iAuth(int iBlockNo, Key key, byte[] bKey, byte[] bUID) {
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return returnCode;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return returnCode;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return returnCode;
			}
		}

		return bAuthX(outSt, inSt, iBlockNo, key, bKey, bUID);
	}

	private int bAuthX(OutputStream outSt, InputStream inSt, int iBlockNo,
			Key key, byte[] bKey, byte[] bUID) {
		try {
			// The auth frame carries only the key-type pair and no key bytes, so bKey is stored
			// first. This runs the whole preamble again, including another device reset. Its
			// status is discarded, and the steps below rewrite returnCode.
			iMiFare_Key_Store(key, bKey);
			android.util.Log.e(TAG,
					"iAuth.................................................... : ");
			// The block number must fit one byte (0-255), a key type must be given and the UID
			// must be 4 or 7 bytes long; anything else gives PARAM_ERROR without sending.
			if (iBlockNo < 0 || iBlockNo > 0xFF || key == null
					|| bUID == null
					|| (bUID.length != 4 && bUID.length != 7)) {
				android.util.Log.e(
						TAG,
						"iAuth.................................................... : "
								+ (bUID == null ? 0 : bUID.length));
				returnCode = PARAM_ERROR;
				return returnCode;
			}
			byte bBlkNo = (byte) (0xFF & iBlockNo);
			ByteBuffer bCmdForm = new ByteBuffer();
			String sHdr = "8AC9980B";
			String s = "0800";
			// Header byte 4 equals the body length: block (1), key pair (2), UID length (1) and
			// UID. That is 0x08 for a 4-byte UID and 0x0B for a 7-byte UID, giving a 15- or
			// 18-byte frame.
			if (bUID.length == 4)
				s = "0800";
			else if (bUID.length == 7)
				s = "0B00";

			sHdr = sHdr.concat(s);

			byte[] bHdr = HexString.hexToBuffer(sHdr);

			bCmdForm.appendBytes(bHdr);
			bCmdForm.appendByte(bBlkNo);

			if (key == Key.Key_A) {
				bCmdForm.appendByte((byte) 0x0A);
				bCmdForm.appendByte((byte) 0x01);
			} else if (key == Key.Key_B) {
				bCmdForm.appendByte((byte) 0x0B);
				bCmdForm.appendByte((byte) 0x02);
			}
			// The UID length byte repeats bUID.length, which the validation above limits to 4 or
			// 7.
			if (bUID.length == 4) {
				bCmdForm.appendByte((byte) 0x04);
			} else if (bUID.length == 7) {
				bCmdForm.appendByte((byte) 0x07);
			}
			bCmdForm.appendBytes(bUID);
			// Every 8A C9 98 frame here ends with 0x04 after its body.
			bCmdForm.appendByte((byte) 0x04);
			byte[] bCmd = bCmdForm.getBuffer();

			if (help)
				android.util.Log.d(TAG, "bAuth APDU Command : "
						+ HexString.bufferToHex(bCmd));

			byte[] res = new byte[300];
			int len = sendrecv(bCmd, outSt, inSt, res, 3000L);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "bAuth Error Occoured " + len);
				returnCode = len;
			}
			if (help)
				android.util.Log.d(TAG, "bAuth Initiator Respose is: " + len
						+ "\n" + HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, "bAuth Improper response" + len);
				returnCode = FAILURE;
				return returnCode;
			} else {
				// The reply must echo 8A C9 98 0B before its status is read.
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0B) {
					if (help)
						android.util.Log.e(TAG, "bAuth Protocol Error ");
					returnCode = FAILURE;
					return returnCode;
				}
			}

			int iRetPop = 0;
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String S = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + S);
			if (iRetPop == SUCCESS) {
				returnCode = SUCCESS;
				return returnCode;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return returnCode;
			}

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}

		returnCode = FAILURE;
		return returnCode;
	}

	/**
	 * Same preamble as iAuth, then bMiFare_AuthX, which sends the auth frame without storing a key
	 * first.
	 */
	private int iMiFare_AuthBlock(int iBlockNo, Key key, byte[] bUID) {
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return returnCode;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return returnCode;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return returnCode;
			}
		}
		return bMiFare_AuthX(outSt, inSt, iBlockNo, key, bUID);
	}

	/**
	 * Builds the same auth frame as bAuthX, with the same validation and layout, but skips the
	 * key-store step, so only the key type goes to the reader.
	 */
	private int bMiFare_AuthX(OutputStream outSt, InputStream inSt,
			int iBlockNo, Key key, byte[] bUID) {
		try {
			if (iBlockNo < 0 || iBlockNo > 0xFF || key == null
					|| bUID == null
					|| (bUID.length != 4 && bUID.length != 7)) {
				returnCode = PARAM_ERROR;
				return returnCode;
			}
			byte bBlkNo = (byte) (0xFF & iBlockNo);
			ByteBuffer bCmdForm = new ByteBuffer();
			String sHdr = "8AC9980B";
			String s = "0800";
			if (bUID.length == 4)
				s = "0800";
			else if (bUID.length == 7)
				s = "0B00";

			sHdr = sHdr.concat(s);

			byte[] bHdr = HexString.hexToBuffer(sHdr);

			bCmdForm.appendBytes(bHdr);
			bCmdForm.appendByte(bBlkNo);

			if (key == Key.Key_A) {
				bCmdForm.appendByte((byte) 0x0A);
				bCmdForm.appendByte((byte) 0x01);
			} else if (key == Key.Key_B) {
				bCmdForm.appendByte((byte) 0x0B);
				bCmdForm.appendByte((byte) 0x02);
			}
			if (bUID.length == 4) {
				bCmdForm.appendByte((byte) 0x04);
			} else if (bUID.length == 7) {
				bCmdForm.appendByte((byte) 0x07);
			}
			bCmdForm.appendBytes(bUID);
			bCmdForm.appendByte((byte) 0x04);
			byte[] bCmd = bCmdForm.getBuffer();

			if (help)
				android.util.Log.d(TAG, "bAuth APDU Command : "
						+ HexString.bufferToHex(bCmd));

			byte[] res = new byte[300];
			int len = sendrecv(bCmd, outSt, inSt, res, 3000L);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured " + len);
				returnCode = len;
			}
			if (help)
				android.util.Log.d(TAG, "Initiator Respose is: " + len + "\n"
						+ HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, "Improper response" + len);
				returnCode = FAILURE;
				return returnCode;
			} else {
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0B) {
					if (help)
						android.util.Log.e(TAG, "Protocol Error ");
					returnCode = FAILURE;
					return returnCode;
				}
			}

			int iRetPop = 0;
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String S = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + S);
			if (iRetPop == SUCCESS) {
				returnCode = SUCCESS;
				return returnCode;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return returnCode;
			}

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}

		returnCode = FAILURE;
		return returnCode;
	}

	/**
	 * Preamble for reading a block; any failure returns null with the code left in returnCode.
	 */
	private byte[] bMiFare_ReadBlock(int iBlockNo) {
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}
		return bMiFare_ReadBlockX(outSt, inSt, iBlockNo);
	}

	/**
	 * Reads one block. It sends an 8-byte frame (six header bytes, the block number, 0x04) with a
	 * 3000 ms wait and returns the bytes after the status, or null.
	 */
	private byte[] bMiFare_ReadBlockX(OutputStream outSt, InputStream inSt,
			int iBlockNo) {
		try {
			if (iBlockNo < 0 || iBlockNo > 0xFF) {
				returnCode = PARAM_ERROR;
				return null;
			}
			byte bBlkNo = (byte) (0xFF & iBlockNo);

			ByteBuffer bCmdForm = new ByteBuffer();
			// Byte 4, 0x01, matches the single block-number byte in the body.
			String sHdr = "8AC9980C0100";
			byte[] bHdr = HexString.hexToBuffer(sHdr);

			bCmdForm.appendBytes(bHdr);
			bCmdForm.appendByte(bBlkNo);
			bCmdForm.appendByte((byte) 0x04);
			byte[] bCmd = bCmdForm.getBuffer();
			byte[] res = new byte[300];

			if (help)
				android.util.Log.d(TAG, " bMiFare_ReadBlockX APDU Command : "
						+ HexString.bufferToHex(bCmd));
			int len = sendrecv(bCmd, outSt, inSt, res, 3000L);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured " + len);
				returnCode = len;
			}
			if (help)
				android.util.Log.d(TAG, "bMiFare_ReadBlockX Command Respose is: "
						+ len + "\n" + HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, "bMiFare_ReadBlockX Improper response"
							+ len);
				returnCode = FAILURE;
				return null;
			} else {
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0C) {
					if (help)
						android.util.Log.e(TAG, "Protocol Error ");
					returnCode = FAILURE;
					return null;
				}
			}
			int iRetPop = 0;
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String s = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + s);
			if (iRetPop == SUCCESS) {
				// Data starts at byte 8, and 9 bytes of the reply are left out; a 25-byte reply
				// yields 16 data bytes from res[8..23].
				byte[] respout = new byte[len - 9];
				System.arraycopy(res, 8, respout, 0, len - 9);
				if (help)
					android.util.Log.e(TAG, "respout Len : " + (len - 9)
							+ ", data : " + HexString.bufferToHex(respout));
				returnCode = SUCCESS;
				return respout;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return null;
			}

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}

		returnCode = FAILURE;
		return null;
	}

	/**
	 * Write a Block/Page of data into a MiFare card.
	 * 
	 * @param iBlockNo
	 *            Block/Page number into which data is to be written.
	 * @param bData
	 *            The block/page data which is to be written.
	 * @return Integer value which indicates status of the function.
	 */
	private int iMiFare_WriteBlock(int iBlockNo, byte[] bData) {
		// Preamble for writing a block; each failing check returns its code right away and leaves
		// it in returnCode.
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return returnCode;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return returnCode;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return returnCode;
			}
		}
		return bMiFare_WriteBlockX(iBlockNo, bData);
	}

	/**
	 * Unlike the other workers, it takes no stream parameters and uses the outSt and inSt fields
	 * the preamble checked.
	 */
	private int bMiFare_WriteBlockX(int iBlockNo, byte[] bData) {
		try {
			// A block is exactly 16 bytes and the block number must fit 0-255; anything else
			// returns PARAM_ERROR without sending.
			if (bData == null || bData.length != 16 || iBlockNo < 0
					|| iBlockNo > 0xFF) {
				android.util.Log.e(TAG, "bMiFare_WriteBlock bData.length "
						+ (bData == null ? 0 : bData.length));
				returnCode = PARAM_ERROR;
				return returnCode;
			}
			byte bBlkNo = (byte) (0xFF & iBlockNo);
			ByteBuffer bCmdForm = new ByteBuffer();
			// Byte 4, 0x11 (17), equals the block-number byte plus 16 data bytes; with the closing
			// 0x04 the frame is 24 bytes.
			String sHdr = "8AC9980D1100";
			byte[] bHdr = HexString.hexToBuffer(sHdr);
			bCmdForm.appendBytes(bHdr);
			bCmdForm.appendByte(bBlkNo);
			bCmdForm.appendBytes(bData);
			bCmdForm.appendByte((byte) 0x04);

			byte[] bCmd = bCmdForm.getBuffer();

			if (help)
				android.util.Log.d(TAG, "bMiFare_WriteBlockX : "
						+ HexString.bufferToHex(bCmd));

			byte[] res = new byte[300];
			int len = sendrecv(bCmd, outSt, inSt, res, 3000L);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured " + len);
				returnCode = len;
			}
			if (help)
				android.util.Log.d(TAG, "Initiator Respose is: " + len + "\n"
						+ HexString.bufferToHex(res, 0, len));
			if (len < 4) {
				if (help)
					android.util.Log.e(TAG, "Improper response" + len);
				returnCode = FAILURE;
				return returnCode;
			} else {
				if (res[0] != (byte) 0x8A || res[1] != (byte) 0xC9
						|| res[2] != (byte) 0x98 || res[3] != (byte) 0x0D) {
					if (help)
						android.util.Log.e(TAG, "Protocol Error ");
					returnCode = FAILURE;
					return returnCode;
				}
			}
			int iRetPop = 0;
			int h = ((int) res[6]) & 0xFF;
			h = h << 8;
			int l = ((int) res[7]) & 0xFF;
			iRetPop = h | l;
			String S = String.format("%08X", iRetPop);
			android.util.Log.e(TAG, "iRetPop : " + S);
			if (iRetPop == SUCCESS) {
				returnCode = SUCCESS;
				return returnCode;
			} else {
				returnCode = iGetErrCode(iRetPop);
				return returnCode;
			}

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}

		returnCode = FAILURE;
		return returnCode;
	}

	/**
	 * This function sends the APDU to Card & receives the response APDU from
	 * card.
	 * 
	 */
	private int sendrecv(byte[] data, OutputStream outSt, InputStream inSt,
			byte[] resp, long lTimeOut) {

		// Writes one command and returns the length of a single read. It returns READ_TIME_OUT if
		// lTimeOut passes before any byte arrives, FAILURE on an exception, or 0 when a stream is
		// null.
		int len = 0;
		// The flag must be cleared before the timer starts, or a flag left by an earlier timeout
		// would end this wait immediately.
		this.toWaitSamStopRecv = false;
		returnCode = SUCCESS;
		if (inSt != null && outSt != null) {
		} else {
			return 0;
		}
		try {
			outSt.flush();
			outSt.write(data);
			// The 50 ms pause comes before the timer starts, so the full lTimeOut is counted from
			// after it.
			SystemClock.sleep(50);
			startTimer(lTimeOut);
			if (help)
				android.util.Log.d(TAG, "Sent Data: " + data.length + " bytes");
			// Holding the inSt lock keeps this wait and read from interleaving with iReadNoofBytes
			// or with the junk thread's availability check on the same stream object.
			synchronized (inSt) {
				// Spins without sleeping until a byte is available or the timeout flag rises; both
				// exits cancel the timer.
				while (true) { // do we have data
					if (this.toWaitSamStopRecv) {
						if (help)
							android.util.Log.e(TAG, "Timeout Occourred");
						cancelTimer();
						returnCode = READ_TIME_OUT;
						return READ_TIME_OUT;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				// The 50 ms pause lets more of the reply arrive before one read collects whatever
				// is buffered, up to resp.length bytes. Bytes that arrive after that read stay in
				// the stream.
				SystemClock.sleep(50);
				len = inSt.read(resp);
				if (help) {
					if (len > 0) {
						android.util.Log.e(TAG,
								">>>>>Resp: "
										+ HexString.bufferToHex(resp, 0, len));
					}
				}
			}
		} catch (Exception e) {
			if (help)
				android.util.Log.e(TAG, "Send Exception generated");
			cancelTimer();
			returnCode = FAILURE;
			return FAILURE;
		}

		return len;
	}

	/**
	 * Variant with the fixed 10000 ms timer and 100 ms pauses, one before the timer starts and one
	 * before the read. It returns a length the same way the five-argument sendrecv does.
	 */
	private int sendrecv1(byte[] data, OutputStream outSt, InputStream inSt,
			byte[] resp) {

		int len = 0;
		this.toWaitSamStopRecv = false;
		returnCode = SUCCESS;
		if (inSt != null && outSt != null) {
		} else {
			return 0;
		}
		try {
			outSt.flush();
			outSt.write(data);
			if (help)
				android.util.Log.d(TAG, "Sent 2 Data:"
						+ HexString.bufferToHex(data));

			SystemClock.sleep(100);
			startTimer();
			synchronized (inSt) {
				while (true) { // do we have data
					if (this.toWaitSamStopRecv) {
						if (help)
							android.util.Log.e(TAG, "Timeout 2 Occourred");
						cancelTimer();
						returnCode = READ_TIME_OUT;
						return READ_TIME_OUT;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				SystemClock.sleep(100);
				len = inSt.read(resp);
				if (help) {
					if (len > 0) {
						android.util.Log.e(TAG,
								">>>>> 2 Resp: "
										+ HexString.bufferToHex(resp, 0, len));
					}
				}
			}
		} catch (Exception e) {
			if (help)
				android.util.Log.e(TAG, "Send 2 Exception generated");
			cancelTimer();
			returnCode = FAILURE;
			return FAILURE;
		}
		return len;
	}

	/**
	 * Reads a reply of declared length rather than a single read: a 10-byte head, then the value
	 * in byte 9 plus 3 more bytes. It returns the joined bytes, or null on a null stream, timeout
	 * or failed read; returnCode is set on timeout and on exceptions.
	 */
	private byte[] sendrecv2(byte[] data, OutputStream outSt, InputStream inSt) {
		if (help)
			android.util.Log.d(TAG, "sendrecv2");
		byte[] resp = new byte[0];
		int len = 0;
		this.toWaitSamStopRecv = false;
		returnCode = SUCCESS;
		if (inSt != null && outSt != null) {
		} else {
			return null;
		}
		try {
			outSt.flush();
			outSt.write(data);
			if (help)
				android.util.Log.d(TAG, "Sent 3 Data:"
						+ HexString.bufferToHex(data));
			startTimer();
			synchronized (inSt) {
				while (true) {
					if (this.toWaitSamStopRecv) {
						if (help)
							android.util.Log.e(TAG, "Timeout 3 Occourred");
						cancelTimer();
						returnCode = READ_TIME_OUT;
						return null;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				ByteBuffer buf = new ByteBuffer();
				// iReadNoofBytes blocks until all 10 bytes are read, and the timer was cancelled
				// just before, so the timeout covers only the first byte.
				byte[] bIni = iReadNoofBytes(10, inSt);
				if (bIni == null || bIni.length != 10) {
					if (help)
						android.util.Log.e(TAG, "Data 3 Reception Error");
					resp = new byte[0];
					return null;
				}

				// byte 9 holds the length of the remaining data
				int x = (int) bIni[9] & 0xFF;

				if (help)
					android.util.Log.e(TAG, "Reading 3 Rest data Len : " + x
							+ ", +3:" + (x + 3));
				// For example, byte 9 of 0x05 means 8 more bytes, giving an 18-byte result.
				x = x + 3;
				byte[] bNxt = iReadNoofBytes(x, inSt);
				if (bNxt == null || bNxt.length == 0) {
					if (help)
						android.util.Log.e(TAG, "Data 3 Reception Error");
					resp = new byte[0];
					return null;
				}
				buf.appendBytes(bIni);
				buf.appendBytes(bNxt);
				resp = buf.getBuffer();
				if (help)
					android.util.Log.e(TAG,
							"Total Data 3 : " + HexString.bufferToHex(resp));
				len = resp.length;
			}
		} catch (Exception e) {
			if (help)
				android.util.Log.e(TAG, "Send Exception generated");
			cancelTimer();
			returnCode = FAILURE;
			return null;
		}
		return resp;
	}

	/**
	 * Reads exactly iNoofBytes bytes one at a time, holding the inSt lock throughout, and returns
	 * them; it blocks until they arrive.
	 */
	private byte[] iReadNoofBytes(int iNoofBytes, InputStream inSt) {
		if (help)
			android.util.Log.d(TAG, "<<<<<<<<<<  iReadNoofBytes : "
					+ iNoofBytes);
		ByteBuffer buffer = new ByteBuffer();
		int count = 0;
		synchronized (inSt) {
			while (count < iNoofBytes) {
				try {
					// InputStream.read() returns -1 at end of stream; cast to byte, that becomes
					// 0xFF and still counts toward the total.
					byte rd = (byte) inSt.read();
					buffer.appendByte(rd);
					count++;
				} catch (Exception e) {
					if (help)
						android.util.Log.d(TAG, "Exception is " + e);
				}

			}
		}
		byte[] res = buffer.getBuffer();
		// The loop stops only once iNoofBytes bytes are appended, so an empty buffer, and hence
		// null, arises only when iNoofBytes is zero or less.
		if (res.length == 0)
			return null;
		if (help)
			android.util.Log.d(TAG, ">>>>>>>>>>  Response  <" + iNoofBytes
					+ "> " + HexString.bufferToHex(res));

		if (help)
			android.util.Log.d(TAG, "Response: " + HexString.bufferToHex(res));
		return res;
	}

	/**
	 * Public entry that runs the preamble and returns any failing code directly instead of storing
	 * it in returnCode, then sends the initialize frame through iInititalizeX.
	 */
	public int iInitialize() {
		android.util.Log.e(TAG, "Begin Initialize..0");

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			return tmp;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			return FAILURE;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				return INACTIVE_PERIPHERAL;
			}
		}
		return iInititalizeX(outSt, inSt);
	}

	/**
	 * Drains stale input, then sends a fixed initialize frame with a 15000 ms first wait and a
	 * Timeout_10000 wait after an ack. Returns 0 when reply bytes 12 and 13 are 0x15 and 0x16,
	 * FAILURE for other replies, or the negative code from sendrecv2.
	 */
	private int iInititalizeX(OutputStream outSt, InputStream inSt) {

		try {
			// After its leading bytes, this literal follows the 00 00 FF layout built in
			// bSendRecvAPDU1. Length 03 plus FD makes 0x100, and the body D4 14 01 plus 17 sums to
			// 0x100, so any edit to the body needs both checksum bytes recomputed.
			String sIni = "55550000000000FF03FDD414011700";
			byte[] cmd = HexString.hexToBuffer(sIni);
			byte[] res = new byte[300];

			vFlushJunkData();
			if (help)
				android.util.Log.d(TAG, "Initiaer Command:\n"
						+ HexString.bufferToHex(cmd));
			// Calls the five-argument sendrecv2, which fills the 300-byte res and handles a 6-byte
			// ack.
			int len = sendrecv2(cmd, outSt, inSt, res, Timeout_10000);
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured ");
				return len;
			}
			// A length of 0 from a null stream passes the len < 0 test and fails here with
			// FAILURE.
			if (len < 14 || res[12] != 0x15 || res[13] != 0x16) {
				returnCode = FAILURE;
				return FAILURE;
			}

			if (len <= 0)
				return len;
			if (help)
				android.util.Log.d(TAG, "Initiator Respose is: " + len + "\n"
						+ HexString.bufferToHex(res, 0, len));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// After an exception the stack trace is printed and the method still returns 0.
		return 0;
	}

	// Not used
	private int iInititalizeY(OutputStream outSt, InputStream inSt) {
		try {
			// Another 00 00 FF frame: 07 plus F9 makes 0x100, and the seven body bytes plus the
			// checksum 91 sum to 0x200.
			String sIni = "0000FF07F9D440015A0000009100";
			byte[] cmd = HexString.hexToBuffer(sIni);
			byte[] res = new byte[300];

			vFlushJunkData();
			if (help)
				android.util.Log.d(TAG, "Initiaer Command of Disfare:\n"
						+ HexString.bufferToHex(cmd));
			int len = sendrecv2(cmd, outSt, inSt, res, Timeout_10000);
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured ");
				return len;
			}
			if (len < 14 || res[12] != 0x15 || res[13] != 0x16) {
				returnCode = FAILURE;
				return FAILURE;
			}

			if (len <= 0)
				return len;
			if (help)
				android.util.Log.d(TAG,
						"Initiator Respose Disfare is: " + len + "\n"
								+ HexString.bufferToHex(res, 0, len));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Public but skips the preamble. It uses the streams passed in, with no license check or mode
	 * switch, then drains input, sends its fixed frame and accepts the same 0x15 0x16 reply as
	 * iInititalizeX.
	 */
	public int iInititalizeSelApp(OutputStream outSt, InputStream inSt) {
		try {
			// 09 plus F7 makes 0x100, and the nine body bytes plus the checksum 1B sum to 0x300,
			// matching the rule in bCalcDCS.
			String sIni = "0000FF09F7D44001CA010101FF041b00";
			byte[] cmd = HexString.hexToBuffer(sIni);
			byte[] res = new byte[300];

			vFlushJunkData();
			if (help)
				android.util.Log.d(TAG, "Initiaer Command of Disfare:\n"
						+ HexString.bufferToHex(cmd));
			int len = sendrecv2(cmd, outSt, inSt, res, Timeout_10000);
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured ");
				return len;
			}
			if (len < 14 || res[12] != 0x15 || res[13] != 0x16) {
				returnCode = FAILURE;
				return FAILURE;
			}

			if (len <= 0)
				return len;
			if (help)
				android.util.Log.d(TAG,
						"Initiator Respose Disfare is: " + len + "\n"
								+ HexString.bufferToHex(res, 0, len));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Preamble for sending bData unframed; failures return null with the code in returnCode.
	 */
	private byte[] bSendRecv(byte[] bData) {
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}
		return bSendRecv1(bData, outSt, inSt);
	}

	private byte[] bSendRecv1(byte[] bData, OutputStream outSt, InputStream inSt) {
		try {
			String sIni = "55550000000000FF03FDD414011700";
			byte[] cmd = com.cynevio.api.HexString.hexToBuffer(sIni);
			byte[] res = new byte[300];

			if (help)
				android.util.Log.d(TAG, "Initiaer Command:\n"
						+ com.cynevio.api.HexString.bufferToHex(cmd));
			// bData goes out exactly as given through the four-argument sendrecv, with its 15000
			// ms wait and single read. A non-positive length is stored in returnCode and null is
			// returned.
			int len = sendrecv(bData, outSt, inSt, res);
			if (len <= 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured ");
				returnCode = len;
				return null;
			}
			returnCode = SUCCESS;
			// The first len bytes of the 300-byte reply buffer are copied out.
			byte[] bb = new byte[len];
			System.arraycopy(res, 0, bb, 0, bb.length);
			return bb;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Private timed variant of bGetATQ. The timeout is checked after the mode switch, and any
	 * value of zero or less gives PARAM_ERROR, so the -420 sentinel cannot reach bGetATQ1 through
	 * here.
	 */
	private byte[] bGetATQ(long lTimeout) {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {

		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}

		if (lTimeout <= 0) {
			returnCode = PARAM_ERROR;
			return null;
		}

		return bGetATQ1(outSt, inSt, lTimeout);
	}

	/**
	 * Public form that runs the preamble and then asks bGetATQ1 for its default frame and a
	 * Timeout_10000 after-ack wait.
	 */
	public byte[] bGetATQ() {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {

		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}
		// -420 selects the default command and timeout in bGetATQ1
		return bGetATQ1(outSt, inSt, -420);
	}

	/**
	 * Sends one of two fixed frames through sendrecv2 and returns the reply payload, a single zero
	 * byte after a second-stage timeout, or null.
	 */
	private byte[] bGetATQ1(OutputStream outSt, InputStream inSt, long lTimeout) {

		try {
			String sGet = "0000FF05FBD460010100CA00";

			// -420 picks the first frame and Timeout_10000; any other value picks the second frame
			// and uses lTimeout as the after-ack wait. Both literals satisfy the length and body
			// checksum rules applied in bSendRecvAPDU1.
			if (lTimeout == -420) {
				sGet = "0000FF09F7D460010500032023404000";
				lTimeout = Timeout_10000;
			} else {
				sGet = "0000FF09F7D460FF0F00032023403800";
			}

			byte[] cmd = HexString.hexToBuffer(sGet);
			byte[] res = new byte[300];

			if (help)
				android.util.Log.d(TAG, "GetATQ&UID Command:\n"
						+ com.cynevio.api.HexString.bufferToHex(cmd));
			int len = sendrecv2(cmd, outSt, inSt, res, lTimeout);
			if (help) {
				if (len > 0)
					android.util.Log.d(TAG, "GetATQ&UID Response is : " + len
							+ ", Data : "
							+ com.cynevio.api.HexString.bufferToHex(res, 0, len));
			}
			// READ_TIME_OUT_2 arises only when sendrecv2 received an ack but no reply in time. The
			// caller then gets a one-byte {0} array with returnCode READ_TIME_OUT.
			if (len == READ_TIME_OUT_2) {
				if (help)
					android.util.Log.e(TAG, "2nd Read Timeout has occurred");
				returnCode = READ_TIME_OUT;
				byte[] res2 = new byte[1];
				res2[0] = 0;
				return res2;
			}
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured : " + len);
				return null;
			}
			if (len < 10) {
				if (help)
					android.util.Log.e(TAG, "Less Data received : " + len);
				returnCode = FAILURE;
				return null;
			}

			// The copy takes the value of byte 9 minus 2 bytes, starting at byte 13; 0x0A yields
			// the 8 bytes res[13..20].
			int iDataReceived = (int) res[9] & 0xFF;
			if (help)
				android.util.Log.d(TAG, "Out Data Len: " + iDataReceived);

			byte[] bOut = new byte[iDataReceived - 2];
			System.arraycopy(res, 13, bOut, 0, iDataReceived - 2);
			if (help)
				android.util.Log.d(TAG, "Final Out Data : "
						+ HexString.bufferToHex(bOut));
			returnCode = SUCCESS;
			// A payload of exactly one zero byte is also reported as READ_TIME_OUT, matching the
			// array returned after a second-stage timeout.
			if ((bOut.length == 1) && (bOut[0] == (byte) 0x00)) {
				returnCode = READ_TIME_OUT;
				if (help)
					android.util.Log.e(TAG, "Read time out occurred ");
			}
			return bOut;

		} catch (Exception e) {
			e.printStackTrace();
		}
		returnCode = FAILURE;
		return null;
	}

	/**
	 * Returns the return code
	 * 
	 * @return integer values of return code
	 */
	public int iGetReturnCode() {
		// Reflects only the latest operation. iInitialize and iPowerdown return some preamble
		// failures directly without storing them here.
		return returnCode;
	}

	/**
	 * This function sends the APDU to Card & receives the response APDU from
	 * card.
	 * 
	 * @param bApdu
	 *            Command APDU
	 * @return byte array of response APDU
	 */
	public byte[] bSendRecvAPDU(byte[] bApdu) {

		// Preamble, then bSendRecvAPDU1 wraps bApdu in a 00 00 FF frame and returns the reply
		// data.
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {

		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}
		return bSendRecvAPDU1(outSt, inSt, bApdu);
	}

	/**
	 * Four-argument form: the same wait-then-single-read as the five-argument sendrecv, but with a
	 * fixed Timeout_15000 and 25 ms pauses.
	 */
	private int sendrecv(byte[] data, OutputStream outSt, InputStream inSt,
			byte[] resp) {
		int len = 0;
		this.toWaitSamStopRecv = false;
		returnCode = SUCCESS;
		if (inSt != null && outSt != null) {
		} else {
			return 0;
		}
		try {
			if (help)
				android.util.Log.d(TAG, "Raw bytes Sent Data : "
						+ com.cynevio.api.HexString.bufferToHex(data));

			outSt.flush();
			outSt.write(data);
			SystemClock.sleep(25);
			startTimer(Timeout_15000);
			synchronized (inSt) {
				while (true) { // do we have data
					if (this.toWaitSamStopRecv) {
						if (help)
							android.util.Log.e(TAG, "Timeout Occourred");
						cancelTimer();
						returnCode = READ_TIME_OUT;
						return READ_TIME_OUT;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				SystemClock.sleep(25);
				len = inSt.read(resp);
				if (help) {
					if (len > 0) {
						android.util.Log.e(
								TAG,
								">>>>> Raw Resp bytes : "
										+ HexString.bufferToHex(resp, 0, len));
					}
				}
			}
		} catch (Exception e) {
			if (help)
				android.util.Log.e(TAG, "Send Exception generated");
			cancelTimer();
			returnCode = FAILURE;
			return FAILURE;
		}
		return len;
	}

	/**
	 * Sends the data and reads the response. A 6 byte response is taken as an
	 * ACK only and the rest of the response is awaited for lTimeOUT ms.
	 * 
	 * @return length of the response or an error code
	 */
	private int sendrecv2(byte[] data, OutputStream outSt, InputStream inSt,
			byte[] resp, long lTimeOUT) {
		// The first wait is always Timeout_15000; lTimeOUT applies only to a second wait after a
		// 6-byte ack. Returns the total length, READ_TIME_OUT, READ_TIME_OUT_2 when an ack came
		// but no reply followed in time, FAILURE, or 0 for a null stream.
		int len = 0;
		this.toWaitSamStopRecv = false;
		returnCode = SUCCESS;
		if (inSt != null && outSt != null) {
		} else {
			return 0;
		}
		try {
			if (help)
				android.util.Log.d(TAG, "Sent Data 2 : "
						+ HexString.bufferToHex(data));
			outSt.flush();
			outSt.write(data);
			startTimer(Timeout_15000);
			synchronized (inSt) {
				while (true) { // do we have data
					if (this.toWaitSamStopRecv) {
						if (help)
							android.util.Log.e(TAG, "Timeout Occourred");
						cancelTimer();
						returnCode = READ_TIME_OUT;
						return READ_TIME_OUT;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				SystemClock.sleep(30);
				len = inSt.read(resp);
				if (help) {
					if (len > 0) {
						android.util.Log.e(TAG,
								">>>>> 2 Resp " + len + ": "
										+ HexString.bufferToHex(resp, 0, len));
					}
				}
				// A first read of exactly 6 bytes is taken as an ack; any other length is returned
				// as the whole reply.
				if (len == 6) { // Ack received
					if (help)
						android.util.Log.e(TAG,
								"Only Ack Received... Waiting more to read... ");
					// The flag is cleared again before the second timer starts, so the first
					// wait's state cannot end the new wait.
					toWaitSamStopRecv = false;
					startTimer(lTimeOUT);
					while (true) { // do we have data
						if (this.toWaitSamStopRecv) {
							if (help)
								android.util.Log.e(TAG, "Timeout Occourred");
							cancelTimer();
							returnCode = READ_TIME_OUT;
							return READ_TIME_OUT_2;
						}
						if (inSt.available() > 0)
							break;
					}
					cancelTimer();
					SystemClock.sleep(35);
					// The second read goes into a 512-byte scratch array and is then copied in
					// after the ack.
					byte[] resp2 = new byte[512];
					int len1 = inSt.read(resp2);
					if (len1 > 0) {
						if (help)
							android.util.Log.e(TAG, ">>>>>>> Resp2 " + len1
									+ ": "
									+ HexString.bufferToHex(resp2, 0, len1));
						// resp must hold len + len1 bytes. A 6-byte ack and a 20-byte reply give
						// len 26, with the reply at resp[6..25]; if resp is too small, the copy
						// throws and the catch returns FAILURE.
						System.arraycopy(resp2, 0, resp, len, len1);
						len += len1;

						if (help)
							android.util.Log.e(TAG,
									">>>>>>> 2 All Resp " + len + ": "
											+ HexString.bufferToHex(
													resp, 0, len));
					}
				}
			}
		} catch (Exception e) {
			if (help)
				android.util.Log.e(TAG, "Send Exception generated");
			cancelTimer();
			returnCode = FAILURE;
			return FAILURE;
		}

		return len;
	}

	/**
	 * Wraps bApdu as 00 00 FF, length, length checksum, D4 40 01, bApdu, body checksum and 00. It
	 * sends the frame through the four-argument sendrecv and returns the reply data from byte 12.
	 */
	private byte[] bSendRecvAPDU1(OutputStream outSt, InputStream inSt,
			byte[] bApdu) {
		try {
			if (bApdu == null || bApdu.length == 0) {
				returnCode = PARAM_ERROR;
				return null;
			}
			ByteBuffer bCmdForm = new ByteBuffer();
			String sHdr = "0000FF";
			byte[] bHdr = HexString.hexToBuffer(sHdr);
			bCmdForm.appendBytes(bHdr);
			// Length
			int iApduLen = bApdu.length + 3; // Includes D4 + 40 + 01
			// The length byte holds (bApdu.length + 3) modulo 256, so it equals the body length
			// only for APDUs of up to 252 bytes.
			byte bLen = (byte) iApduLen;
			// LCS
			int c = iApduLen & 0xFF;
			int ff = 0xFF;
			// The length checksum makes length plus checksum a multiple of 0x100. A 5-byte APDU
			// gives length 8 and sub 0xF8, and 0x08 + 0xF8 = 0x100. Taking element 3 of the
			// eight-hex-digit form keeps only the low byte, so a length byte of 0 gives sub 0x100
			// and checksum 0x00.
			int sub = ff - c + 1;
			String sLenRev = String.format("%08X", sub);
			byte[] bOut2 = HexString.hexToBuffer(sLenRev);
			if (help)
				android.util.Log.d(TAG,
						"> 3 " + HexString.bufferToHex(bOut2));
			byte bLenRev = (byte) bOut2[3];
			bCmdForm.appendByte(bLen);
			bCmdForm.appendByte(bLenRev);

			String sBtn = "D44001";
			byte[] bBtn = HexString.hexToBuffer(sBtn);
			bCmdForm.appendBytes(bBtn);
			bCmdForm.appendBytes(bApdu);

			// For DCS
			ByteBuffer btmp = new ByteBuffer();
			// The body checksum covers D4 40 01 and the APDU, the same bytes the length byte
			// counts.
			btmp.appendBytes(bBtn);
			btmp.appendBytes(bApdu);
			byte[] bCalcDcsArr = btmp.getBuffer();
			byte bDcs = bCalcDCS(bCalcDcsArr);
			bCmdForm.appendByte(bDcs);
			// A trailing 0x00 closes every 00 00 FF frame built here.
			bCmdForm.appendByte((byte) 0x00);

			byte[] bCmd = bCmdForm.getBuffer();
			byte[] res1 = new byte[1000];

			if (help)
				android.util.Log.d(TAG, "APDU Command : "
						+ HexString.bufferToHex(bCmd));
			int len = sendrecv(bCmd, outSt, inSt, res1);
			if (help)
				android.util.Log.e(TAG, "Data received len....." + len);
			// A negative result leaves returnCode as sendrecv set it, READ_TIME_OUT or FAILURE.
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured  " + len);
				return null;
			}

			if (len < 10) {
				if (help)
					android.util.Log.e(TAG, "Less Data Received Len : " + len);
				returnCode = FAILURE;
				return null;
			}
			int iDataReceived = (int) res1[9] & 0xFF;
			if (help)
				android.util.Log.d(TAG, "Out Data Len: " + iDataReceived);
			// The copy takes the value of byte 9 minus 1 bytes from byte 12, with values below 2
			// raised to 2. So 0x06 gives the 5 bytes res1[12..16], and 0, 1 or 2 give the single
			// byte res1[12].
			if (iDataReceived <= 2)
				iDataReceived = 2;
			byte[] bOut = new byte[iDataReceived - 1];
			System.arraycopy(res1, 12, bOut, 0, iDataReceived - 1);
			if (help)
				android.util.Log.d(TAG, "Final Out Data : "
						+ HexString.bufferToHex(bOut));
			returnCode = SUCCESS;
			return bOut;

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}
		returnCode = FAILURE;
		return null;
	}

	/**
	 * Preamble for the raw form, which frames bApdu after D4 alone instead of D4 40 01.
	 */
	private byte[] bSendRecvAPDU_Raw(byte[] bApdu) {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {

		} else {
			returnCode = FAILURE;
			return null;
		}
		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}

		return bSendRecvAPDU_Raw2(outSt, inSt, bApdu);
	}

	private byte[] bSendRecvAPDU_Raw2(OutputStream outSt, InputStream inSt,
			byte[] bApdu) {
		try {
			if (bApdu == null || bApdu.length == 0) {
				returnCode = PARAM_ERROR;
				return null;
			}
			ByteBuffer bCmdForm = new ByteBuffer();
			String sHdr = "0000FF";
			byte[] bHdr = HexString.hexToBuffer(sHdr);
			bCmdForm.appendBytes(bHdr);
			// Length
			int iApduLen = bApdu.length + 1; // Includes D4
			// Here the length is bApdu.length + 1, so a 5-byte APDU gives 6 and length checksum
			// 0xFA.
			byte bLen = (byte) iApduLen;
			// LCS
			int c = iApduLen & 0xFF;
			int ff = 0xFF;
			int sub = ff - c + 1;
			String sLenRev = String.format("%08X", sub);
			byte[] bOut2 = HexString.hexToBuffer(sLenRev);
			if (help)
				android.util.Log.d(TAG,
						"> 3 " + com.cynevio.api.HexString.bufferToHex(bOut2));
			byte bLenRev = (byte) bOut2[3];
			bCmdForm.appendByte(bLen);
			bCmdForm.appendByte(bLenRev);

			String sBtn = "D4";
			byte[] bBtn = HexString.hexToBuffer(sBtn);
			bCmdForm.appendBytes(bBtn);
			bCmdForm.appendBytes(bApdu);

			// For DCS
			com.cynevio.api.ByteBuffer btmp = new com.cynevio.api.ByteBuffer();
			btmp.appendBytes(bBtn);
			btmp.appendBytes(bApdu);
			byte[] bCalcDcsArr = btmp.getBuffer();
			byte bDcs = bCalcDCS(bCalcDcsArr);
			bCmdForm.appendByte(bDcs);
			bCmdForm.appendByte((byte) 0x00);

			byte[] bCmd = bCmdForm.getBuffer();
			byte[] res1 = new byte[1000];

			if (help)
				android.util.Log.d(TAG, "APDU Command 2 : "
						+ com.cynevio.api.HexString.bufferToHex(bCmd));
			// Unlike bSendRecvAPDU1, this sends through sendrecv2, so a 6-byte ack is followed by
			// a wait of up to Timeout_10000 for the rest. The reply is then parsed the same way
			// from byte 12.
			int len = sendrecv2(bCmd, outSt, inSt, res1, Timeout_10000);
			if (help)
				android.util.Log.e(TAG, "Data received len....." + len);
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured  " + len);
				return null;
			}

			if (len < 10) {
				if (help)
					android.util.Log.e(TAG, "Less Data Received Len : " + len);
				returnCode = FAILURE;
				return null;
			}
			int iDataReceived = (int) res1[9] & 0xFF;
			if (help)
				android.util.Log.d(TAG, "Out Data Len: " + iDataReceived);
			if (iDataReceived <= 2)
				iDataReceived = 2;
			byte[] bOut = new byte[iDataReceived - 1];
			System.arraycopy(res1, 12, bOut, 0, iDataReceived - 1);
			if (help)
				android.util.Log.d(TAG, "Final Out Data : "
						+ HexString.bufferToHex(bOut));
			returnCode = SUCCESS;
			return bOut;

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}
		returnCode = FAILURE;
		return null;
	}

	/**
	 * Public: preamble, then bSendRecvAPDU_Scosta2, which sends the same D4 40 01 frame as
	 * bSendRecvAPDU1 but through sendrecv2 and reads two status bytes before the data.
	 */
	public byte[] bSendRecvAPDU_Scosta(byte[] bApdu) {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			returnCode = tmp;
			return null;
		}
		if (this.inSt != null && this.outSt != null) {

		} else {
			returnCode = FAILURE;
			return null;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			}
		}

		return bSendRecvAPDU_Scosta2(outSt, inSt, bApdu);
	}

	private byte[] bSendRecvAPDU_Scosta2(OutputStream outSt, InputStream inSt,
			byte[] bApdu) {
		try {
			if (bApdu == null || bApdu.length == 0) {
				returnCode = PARAM_ERROR;
				return null;
			}
			com.cynevio.api.ByteBuffer bCmdForm = new com.cynevio.api.ByteBuffer();
			String sHdr = "0000FF";
			byte[] bHdr = com.cynevio.api.HexString.hexToBuffer(sHdr);
			bCmdForm.appendBytes(bHdr);
			// Length
			int iApduLen = bApdu.length + 3; // Includes D4 + 40 + 01
			byte bLen = (byte) iApduLen;
			// LCS
			int c = iApduLen & 0xFF;
			int ff = 0xFF;
			int sub = ff - c + 1;
			String sLenRev = String.format("%08X", sub);
			byte[] bOut2 = com.cynevio.api.HexString.hexToBuffer(sLenRev);
			if (help)
				android.util.Log.d(TAG,
						"> 3 " + com.cynevio.api.HexString.bufferToHex(bOut2));

			byte bLenRev = (byte) bOut2[3];
			bCmdForm.appendByte(bLen);
			bCmdForm.appendByte(bLenRev);

			String sBtn = "D44001";
			byte[] bBtn = com.cynevio.api.HexString.hexToBuffer(sBtn);
			bCmdForm.appendBytes(bBtn);
			bCmdForm.appendBytes(bApdu);

			// For DCS
			com.cynevio.api.ByteBuffer btmp = new com.cynevio.api.ByteBuffer();
			btmp.appendBytes(bBtn);
			btmp.appendBytes(bApdu);
			byte[] bCalcDcsArr = btmp.getBuffer();

			byte bDcs = bCalcDCS(bCalcDcsArr);
			bCmdForm.appendByte(bDcs);
			bCmdForm.appendByte((byte) 0x00);

			byte[] bCmd = bCmdForm.getBuffer();
			byte[] res1 = new byte[1000];

			if (help)
				android.util.Log.d(TAG, "APDU Command 2 : "
						+ com.cynevio.api.HexString.bufferToHex(bCmd));
			int len = sendrecv2(bCmd, outSt, inSt, res1, Timeout_10000);
			if (help)
				android.util.Log.e(TAG, "Data received len....." + len);
			if (len < 0) {
				if (help)
					android.util.Log.e(TAG, "Error Occoured  " + len);
				return null;
			}

			if (len < 10) {
				if (help)
					android.util.Log.e(TAG, "Less Data Received Len : " + len);
				returnCode = FAILURE;
				return null;
			}
			int iDataReceived = (int) res1[9] & 0xFF;
			if (help)
				android.util.Log.d(TAG, "Out Data Len: " + iDataReceived);
			// A byte-9 value of 3 means only status bytes came back. 0x41 then 0x00 at bytes 12
			// and 13 gives SUCCESS with an empty array; otherwise byte 13 goes through getRetCode,
			// so 0x01 becomes TARGET_NOT_ANSWERED_01.
			if (iDataReceived == 3) {
				if (help)
					android.util.Log.e(TAG, "Only Status Byte Received Len : "
							+ len + "\n>>>> "
							+ HexString.bufferToHex(res1, 0, len));
				if (res1[12] == (byte) 0x41 && res1[13] == (byte) 0x00) {
					returnCode = SUCCESS;
					return new byte[0];
				} else {
					returnCode = getRetCode(res1[13]);
					return null;
				}
			}
			// Otherwise the data starts at byte 14 and is 3 shorter than byte 9's value; 0x07
			// yields the 4 bytes res1[14..17].
			byte[] bOut = new byte[iDataReceived - 3];
			System.arraycopy(res1, 14, bOut, 0, iDataReceived - 3);
			if (help)
				android.util.Log.d(TAG, "Final Out Data : "
						+ com.cynevio.api.HexString.bufferToHex(bOut));
			returnCode = SUCCESS;
			return bOut;

		} catch (Exception e) {
			if (help) {
				android.util.Log.e(TAG, "Exception in SendRecvAPDU " + e);
				e.printStackTrace();
			}
		}
		returnCode = FAILURE;
		return null;
	}

	/**
	 * Maps the status byte from bSendRecvAPDU_Scosta2 to a local code. Any value not listed, such
	 * as 0x08 or 0x0C, gives FAILURE.
	 */
	private int getRetCode(byte b) {
		switch (b) {
		case (byte) 0x00:
			return SUCCESS;
		case (byte) 0x01:
			return TARGET_NOT_ANSWERED_01;
		case (byte) 0x02:
			return CRC_ERROR_INTERNAL_02;
		case (byte) 0x03:
			return PARITY_ERROR_INTERNAL_03;
		case (byte) 0x04:
			return ERRONEOUS_BITCOUNT_04;
		case (byte) 0x05:
			return MIFARE_FRAMING_ERROR_05;
		case (byte) 0x06:
			return ABNORMAL_BIT_COLLISION_06;
		case (byte) 0x07:
			return INSUFFICIENT_COMM_BUFFER_07;
		case (byte) 0x09:
			return RF_BUFFER_OVERFLOW_CIU_09;
		case (byte) 0x0A:
			return FIELD_ACTIVATION_DELAY_0A;
		case (byte) 0x0B:
			return RF_PROTOCOL_ERROR_0B;
		case (byte) 0x0D:
			return INTERNAL_TEMP_ERROR_0D;
		case (byte) 0x0E:
			return INTERNAL_BUFFER_OVERFLOW_0E;
		case (byte) 0x10:
			return INVALID_INTERNAL_PARAM_10;
		case (byte) 0x12:
			return DEP_PROTOCOL_TARGET_RECV_ISSUE_12;
		case (byte) 0x13:
			return INVALID_INTERNAL_FRAME_13;
		case (byte) 0x14:
			return MIFARE_AUTH_ERROR_14;
		case (byte) 0x23:
			return UID_CHECKBYTE_ERROR_23;
		case (byte) 0x25:
			return DEP_PROTOCOL_INVALID_DEVSTATE_25;
		case (byte) 0x26:
			return OPERATION_NOT_ALLOWED_26;
		case (byte) 0x27:
			return COMMAND_NOT_ACCEPTED_27;
		case (byte) 0x29:
			return INITIATOR_RELEASED_TARGET_29;
		case (byte) 0x2A:
			return IEC14443_3B_ID_NOT_MATCHED_2A;
		case (byte) 0x2B:
			return IEC14443_3B_ACTIVATED_CARD_ERROR_2B;
		case (byte) 0x2C:
			return DEP_212_424_PASSIVE_MISMATCH_2C;
		case (byte) 0x2D:
			return OVER_CURRENT_DETECTED_2D;
		case (byte) 0x2E:
			return MISSING_NAD_DEP_FRAME_2E;
		default:
			return FAILURE;
		}
	}

	/**
	 * Powerdown the current Rf/mode
	 * 
	 * @return Status after closing the Rf/mode
	 */
	public int iPowerdown() {

		// Preamble like iInitialize, returning failure codes directly, then iPowerdown1.
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstClscrChanged()) {
			InitializeClscrStreams();
		}
		int tmp = iDoClscrVerification();
		if (tmp != SUCCESS) {
			return tmp;
		}
		if (this.inSt != null && this.outSt != null) {
		} else {
			return FAILURE;
		}

		if (gSetup.iGetCurrentMode() != 7) {
			int i = gSetup
					.iModeChange(7, this.outSt, this.inSt);
			if (i != 10) {
				return INACTIVE_PERIPHERAL;
			}
		}
		return iPowerdown1(outSt, inSt);
	}

	/**
	 * Drains stale input, then sends a fixed frame with a Timeout_10000 after-ack wait. It returns
	 * 0 for any positive reply length without inspecting the content; zero or negative results
	 * from sendrecv2 are returned unchanged, and an exception gives FAILURE.
	 */
	private int iPowerdown1(OutputStream outSt, InputStream inSt) {

		try {
			// 04 plus FC makes 0x100, and the body D4 16 10 00 plus the checksum 06 sums to 0x100.
			String sPowrdwn = "0000FF04FCD41610000600";
			byte[] cmd = com.cynevio.api.HexString.hexToBuffer(sPowrdwn);
			byte[] res = new byte[300];
			vFlushJunkData();
			if (help)
				android.util.Log.d(TAG, "Powerdown Command:\n"
						+ com.cynevio.api.HexString.bufferToHex(cmd));

			int len = sendrecv2(cmd, outSt, inSt, res, Timeout_10000);
			if (len <= 0) {
				return len;
			}

			if (help)
				android.util.Log.d(TAG, "Powerdown Respose is: " + res.length
						+ "\n" + com.cynevio.api.HexString.bufferToHex(res, 0, len));
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}
		return 0;
	}

	/**
	 * Checksum: two's complement of the low byte of the sum of all bytes.
	 */
	private byte bCalcDCS(byte[] bArray) {
		// For example, the body D4 40 01 00 A4 sums to 0x1B9, whose low byte is 0xB9. Then 0xFF -
		// 0xB9 + 1 = 0x47, and 0xB9 + 0x47 = 0x100. A low byte of 0 gives sub 0x100, whose element
		// 3 is 0x00.
		byte bOut;
		int x = 0;
		x = addArray(bArray);
		String s = String.format("%08X", x);
		byte[] b4Byte = HexString.hexToBuffer(s);
		bOut = b4Byte[3];
		x = (int) bOut & 0xFF;
		int ff = 0xFF;
		int sub = ff - x + 1;
		String s1 = String.format("%08X", sub);
		byte[] bOut1 = HexString.hexToBuffer(s1);
		bOut = bOut1[3];
		return bOut;
	}

	/**
	 * Adds the unsigned value of each byte into an int. Each byte adds at most 255, so the sum
	 * cannot overflow for arrays under about 8.4 million bytes.
	 */
	private int addArray(byte[] bArray) {
		int k = 0;
		// help1 is a local false, so none of the logging in this loop runs.
		boolean help1 = false;
		if (help1)
			android.util.Log.d(TAG, "addArray");

		for (int i = 0; i < bArray.length; i++) {
			if (help1)
				android.util.Log.d(TAG, " " + i + ">> bArray i Dec: "
						+ bArray[i] + ", Hex: "
						+ com.cynevio.api.HexString.bufferToHex(new byte[] { bArray[i] }));
			int tmp = (int) bArray[i] & 0xFF;
			String s = String.format("%08X", tmp);
			if (help1)
				android.util.Log.d(TAG, "  >> tmp val  Dec: " + tmp
						+ ", Hex: " + s);
			k = k + tmp;
			String stmp = String.format("%08X", k);
			if (help1)
				android.util.Log.d(TAG, "  >> k value  Dec: " + k + ", Hex: "
						+ stmp);
			if (help1)
				android.util.Log.d(TAG, "-----" + i + "-----");
		}
		return k;
	}

	/**
	 * Length in ms of each junk-drain window: the junk timer stops the helper thread this long
	 * after it starts.
	 */
	private long junktimeOut = 200;
	/**
	 * Set by the junk timer task, by cancelJunkTimer or by a helper-thread exception, and polled
	 * by both the helper thread and the wait loop in vFlushJunkData. It is volatile so each thread
	 * sees the others' writes.
	 */
	private volatile boolean toWaitForJunkAvailability = false;
	/**
	 * The current drain thread; the timer task and cancelJunkTimer clear it, so each flush starts
	 * a new one.
	 */
	private AvailabilityJunkThread checkJunkDataIsAvailabe;

	/**
	 * Reads and discards any pending input until told to stop.
	 */
	private class AvailabilityJunkThread extends Thread {
		/**
		 * Polls inSt.available() about every 20 ms under the inSt lock, reads and discards
		 * whatever is pending, and repeats until toWaitForJunkAvailability becomes true.
		 */
		@Override
		public void run() {
			try {
				if (help)
					android.util.Log.e(TAG,
							"Checking the JUNK availability.......!");
				int avi = 0;
				while (true) {
					avi = 0;
					while (true) {
						if (help)
							android.util.Log.i(TAG, "Check availability : "
									+ avi);
						synchronized (inSt) {
							avi = inSt.available();
						}
						SystemClock.sleep(20);

						// The inner loop ends when bytes are waiting or a stop has been requested.
						if (avi > 0 || toWaitForJunkAvailability) {
							break;
						}
					}

					SystemClock.sleep(10);
					// The stop flag is checked again before reading, so a stop that arrives while
					// bytes are pending ends the thread without reading them.
					if (toWaitForJunkAvailability)
						break;
					int readnow = 0;

					if (avi > 0 && !toWaitForJunkAvailability) {
						byte[] junkData = new byte[avi];
						// Reads up to avi bytes into a scratch array that is then dropped; this
						// read happens outside the inSt lock.
						readnow = inSt.read(junkData);
						if (help)
							android.util.Log.i(TAG, "Something Junk is Available.......: "
									+ avi + ", and read: " + readnow);
					}
					SystemClock.sleep(20);

				}
			} catch (Exception e) {
				if (help)
					android.util.Log
							.e(TAG,
									"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				// Any exception also raises the stop flag, so the wait loop in vFlushJunkData ends
				// even if the thread stops early.
				toWaitForJunkAvailability = true;
				e.printStackTrace();
			}
			// Thread.run only calls a Runnable passed at construction, and none was passed, so
			// this call does nothing.
			super.run();
		}
	}

	private TimerTask timeOutJunkTask() {
		// Runs once, junktimeOut ms after startJunkTimer, on the junk Timer's thread. It
		// interrupts and drops the helper thread, then raises the stop flag that both the helper
		// and vFlushJunkData poll.
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				if (help)
					android.util.Log.d(TAG,
							"Timer Task to interrupt thread.........");
				checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;
				toWaitForJunkAvailability = true;

			}
		};

		return timer;
	}

	/**
	 * Starts the helper thread first and then schedules its stop, so the 200 ms window is measured
	 * from the thread's start.
	 */
	private void startJunkTimer() {
		try {
			if (help)
				android.util.Log.i(TAG, "Start Junk Timer.........");
			checkJunkDataIsAvailabe = new AvailabilityJunkThread();
			checkJunkDataIsAvailabe.start();
			junktimer = new Timer();
			junktask = this.timeOutJunkTask();
			junktimer.schedule(junktask, junktimeOut);

		} catch (Exception e) {
			returnCode = FAILURE;
		}
	}

	/**
	 * Interrupts the helper if it is still referenced, cancels the junk Timer so its thread ends,
	 * clears the references and raises the stop flag. Any exception is caught and stores FAILURE
	 * in returnCode.
	 */
	private void cancelJunkTimer() {
		try {
			if (help)
				android.util.Log.i(TAG, "Cancel Junk Timer.........");
			AvailabilityJunkThread junkThread = checkJunkDataIsAvailabe;
			if (junkThread != null)
				junkThread.interrupt();
			checkJunkDataIsAvailabe = null;

			junktimer.cancel();
			junktask = null;
			junktimer = null;
			checkJunkDataIsAvailabe = null;

			toWaitForJunkAvailability = true;
		} catch (Exception e) {
			returnCode = FAILURE;
		}
	}

	/**
	 * Drains input that arrived before a command. The helper thread discards bytes for junktimeOut
	 * ms while this loop waits in 20 ms steps for the stop flag; then the junk timer is released
	 * and a 50 ms pause follows.
	 */
	private void vFlushJunkData() {
		try {
			if (help)
				android.util.Log.i(TAG, "FlushJunkData");

			android.util.Log.i(TAG, "FlushJunkData");

			// The flag must be cleared before the thread starts; a true value left from the last
			// flush would stop both the thread and this loop at once.
			toWaitForJunkAvailability = false;
			startJunkTimer();
			while (true) {
				if (help)
					android.util.Log.e(TAG, "Waiting for Junk......!");
				SystemClock.sleep(20);
				if (toWaitForJunkAvailability)
					break;
			}
			cancelJunkTimer();
			cancelJunkTimer();

			if (help)
				android.util.Log.i(TAG, "Just a sleep......!");
			// The 50 ms pause after draining comes before the caller writes its command.
			SystemClock.sleep(50);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
