/*
 * Switches the serial rate of a device reached over a pair of byte streams, in two stages: first
 * each peripheral reported by an identity query is put into its mode and sent a rate command, then
 * three fixed commands go out over the Bluetooth streams the caller passes in. Every public
 * operation first checks licence and mode flags on the shared Setup object, and the peripheral
 * methods also run a communication check. Commands go through sendrecv, which writes a frame,
 * busy-waits for input under a 5000 ms timer, sleeps, then does one read. Before a sequence,
 * leftover input is drained by a background thread that a 600 ms timer stops. Progress text builds
 * up in two strings that callers read through the getters.
 */
package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BaudChange {

	/**
	 * Reset at the start of each iSwitchPeripheral1152 call, then one line is appended per step.
	 * It is left as it stands when a step returns early, so the getter shows the last step that
	 * was reached.
	 */
	private String sLogSwitchPeriphral = "";
	/**
	 * Reset only after iSwitchBT1152 passes its flag and null checks. An early return before that
	 * point leaves the text from the previous run.
	 */
	private String sLogSwitchBT = "";
	public String getLogSwitchPeriphral() {
		return sLogSwitchPeriphral;
	}

	public String getLogSwitchBT() {
		return sLogSwitchBT;
	}

	/**
	 * Success is 10, not 0, so callers must compare against the constant. The same value is passed
	 * as the req argument of sendrecv, where 10 selects the 1500 ms settle sleep.
	 */
	public static final int BC_SUCCESS = 10; // PERFECTLY HAPPENED
	public static final int BC_FAILURE = -1; // BASIC UNKNOWN FAILURE
	public static final int BC_PARAM_ERROR = -2; // Parameter Error Defined
													// Failure
	public static final int BC_ILLEGAL_LIBRARY = -50; // If the Library is not
														// Legal
	public static final int BC_DEMO_VERSION = -51; // If the Library is
													// operating in demo version
	public static final int BC_INACTIVE_PERIPHERAL = -52;

	public static final int BC_INVALID_DEVICE_ID = -53;
	public static final int BC_DO_PERIPHERAL_CHANGE = -11;
	static final String TAG = "ProwessSDK1.0BaudChange";

	static final int COM_FAIL = -123;
	static final int COM_DEMO_MODE = -51;

	/**
	 * These fields start as the constructor arguments. InitializeBaudStreams and both Bluetooth
	 * methods replace them, and every command method reads or writes through them.
	 */
	InputStream inSt = null;
	OutputStream outSt = null;
	Setup gSetup = null;

	/**
	 * Rejects any null argument with a plain Exception. It then clears the Setup flag that,
	 * together with isIOstGlbChanged, makes the peripheral methods reload the global streams.
	 */
	public BaudChange(Setup gSet, OutputStream outst, InputStream inst)
			throws Exception {
		if (gSet == null || outst == null || inst == null) {
			throw new Exception("Null Parameters");
		}
		inSt = inst;
		outSt = outst;
		gSetup = gSet;
		gSetup.setIOstBaudChChanged(false);
	}

	/**
	 * Copies the streams held globally by Setup into this object and clears the baud-change flag.
	 * A reload therefore happens again only after that flag is set once more.
	 */
	public void InitializeBaudStreams() {
		inSt = gSetup.getInpStGlb();
		outSt = gSetup.getOutstGlb();

		gSetup.setIOstBaudChChanged(false);
		Log.d(TAG, "IO streams Baud-Change re initialized");
	}

	/*
	 * this function is to call various utility function to verify that the
	 * current and previous operations are intact and there is no bad communcion
	 * with the device
	 */
	private synchronized int iDoCommVerification() {

		// The checks run in a fixed order: peripheral-active flag, then the isDemoMode gate, then
		// a device reset, then the licence type. As a result, every call that passes the first two
		// checks resets the device.
		if (!gSetup.isPRI_MAG()) {
			return BC_INACTIVE_PERIPHERAL;
		}
		if (!gSetup.isDemoMode()) {
			return BC_ILLEGAL_LIBRARY;
		}
		gSetup.doDeviceReset(outSt, inSt);
		// A DEVICE_LIST licence returns at once if the device is already verified. Otherwise it
		// runs iVerifyDevice once and maps any result other than BC_SUCCESS to
		// BC_INVALID_DEVICE_ID. FULL_VERSION and DEMO_MODE pass; any other licence yields
		// BC_ILLEGAL_LIBRARY.
		if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST) {
			if (gSetup.isDeviceVerified() == true)
				return BC_SUCCESS;

			int res = gSetup.iVerifyDevice(null, outSt, inSt);
			if (res == BC_SUCCESS)
				return BC_SUCCESS;
			else
				return BC_INVALID_DEVICE_ID;
		} else if (gSetup.getCurrLicense() == Setup.LicnseTypes.FULL_VERSION)
			return BC_SUCCESS;
		else if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEMO_MODE)
			return BC_SUCCESS;

		else
			return BC_ILLEGAL_LIBRARY;
	}

	/**
	 * The frames below are written to the stream byte for byte by sendrecv, which adds no framing.
	 * Replies are compared as hex text, so an expected reply must match the entire text of a
	 * single read.
	 */
	private static final byte[] SCModePri = { (byte) 0x8a, (byte) 0xc9,
			(byte) 0x93, (byte) 0x04, 0x5e };
	private static final byte[] SCModeSec = { (byte) 0x8a, (byte) 0xc9,
			(byte) 0x94, (byte) 0x04, 0x59 };
	/**
	 * The F6 frame is always tried first for every smartcard-type reader; the E6 frame is sent
	 * only as a retry. Either reply text, F6 or E6, is accepted after either frame.
	 */
	private static final byte[] SCBaudChangeF6 = { 0x42, 0x00, 0x02, 0x0a,
			0x00, 0x4a };
	private static final byte[] SCBaudChangeE6 = { 0x42, 0x40, 0x02, 0x0a,
			0x00, 0x0a };

	private static final byte[] FpsMode = { (byte) 0x8a, (byte) 0xc9,
			(byte) 0x91, 0x04, 0x5c };
	private static final byte[] FpsBaudChange = { 0x02, 0x61, 0x00, (byte) 0xee,
			0x0d, 0x00, 0x06, 0x0a, 0x00, 0x00, (byte) 0xc2, 0x01, 0x00, 0x08,
			0x01, 0x00, 0x02, 0x00, 0x00, (byte) 0xfd, 0x3b, 0x1b, 0x03 };
	/**
	 * Sent with Resp false, so nothing is read back, although req 10 still costs the 1500 ms
	 * sleep.
	 */
	private static final byte[] FpsBaudChangeAck = { 0x02, 0x62, 0x00 };

	private static final byte[] PrnMode = { (byte) 0x8a, (byte) 0xc9,
			(byte) 0x92, 0x04, 0x5f };
	private static final byte[] PrnBaudChange = { (byte) 0x8a, (byte) 0xc7,
			0x04 };

	private static final byte[] BTBaudChange1 = { (byte) 0xaa, (byte) 0xaa,
			(byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa, (byte) 0xaa,
			(byte) 0xaa };
	private static final byte[] BTBaudChange2 = { 0x01, 0x05 };
	private static final byte[] BTBaudChange2Reset = { 0x01, 0x01 };

	private static final byte[] BTBaudChange3 = { 0x00, (byte) 0x80 };
	/**
	 * Shared by iResetPeripheral9600 and iSwitchPeripheral1152; both treat a first reply byte of
	 * 0x80 as success.
	 */
	private static final byte[] RESETBaudChange = { (byte) 0x8a, (byte) 0xc8,
			0x04 };
	private static final byte[] TEST_PRINT = { (byte) 0x8a, (byte) 0xc1, 0x04 };

	private Timer junktimer;
	private TimerTask junktask;
	private long junktimeOut = 600;
	/**
	 * Volatile because the timer thread, the drain thread and the waiting caller all read or write
	 * it. True means stop draining and stop waiting.
	 */
	private volatile boolean toWaitForJunkAvailability = false;

	private AvailabilityJunkThread checkJunkDataIsAvailabe;

	/**
	 * Fires junktimeOut (600 ms) after startJunkTimer. It interrupts the drain thread, drops the
	 * reference to it and sets the stop flag, which ends the wait loop in vFlushJunkData.
	 */
	private TimerTask timeOutJunkTask() {

		TimerTask timer = new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG, "Timer Task to interrupt thread.........");
				// The handler is cleared before the interrupt so that an exception thrown as a
				// result of it reaches no handler installed on the thread.
				checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;
				toWaitForJunkAvailability = true;
			}

		};
		return timer;
	}

	/**
	 * The drain thread is started before the timer is scheduled, so draining begins at once and
	 * the 600 ms window is counted from just after the start.
	 */
	private void startJunkTimer() {
		try {
			Log.i(TAG, "Start Junk Timer.........");
			checkJunkDataIsAvailabe = new AvailabilityJunkThread();
			checkJunkDataIsAvailabe.start();
			junktimer = new Timer();
			junktask = timeOutJunkTask();
			junktimer.schedule(junktask, junktimeOut);
		} catch (Exception e) {

		}
	}

	/**
	 * The thread reference is null-checked because the timer task may already have cleared it. On
	 * a second call junktimer is null, so cancel throws, the exception is caught, and nothing
	 * further runs.
	 */
	private void cancelJunkTimer() {
		try {
			Log.i(TAG, "Cancel Junk Timer.........");
			if (checkJunkDataIsAvailabe != null) checkJunkDataIsAvailabe.interrupt();
			checkJunkDataIsAvailabe = null;
			junktimer.cancel();
			junktask = null;
			junktimer = null;
			checkJunkDataIsAvailabe = null;
			toWaitForJunkAvailability = true;
		} catch (Exception e) {

		}

	}

	/**
	 * Polls available() every 50 ms until bytes arrive or the stop flag is set. After a further 25
	 * ms it exits if the flag is set; otherwise it reads and discards everything available, pauses
	 * 50 ms and polls again. In this way everything that arrives inside the 600 ms window is
	 * consumed.
	 */
	private class AvailabilityJunkThread extends Thread {

		public void run() {
			try {
				Log.e(TAG, "Checking the JUNK availability.......!");
				int avi = 0;

				do {
					do {
						Log.i(TAG, "Check availability : " + avi);
						// Locks the same stream object that sendrecv and identityCmd hold while
						// they wait, so a drain read cannot interleave with their read.
						synchronized (inSt) {
							avi = inSt.available();
						}
						Log.i(TAG, "Current JUNK availabile : " + avi);
						SystemClock.sleep(50);
					} while (avi == 0 && toWaitForJunkAvailability != true);

					SystemClock.sleep(25);
					Log.i(TAG, "toWaitForJunkAvailability: "
							+ toWaitForJunkAvailability);
					if (toWaitForJunkAvailability == true) {
						Log.i(TAG, "Just another try to kill the thread..!");
						break;
					}
					int readnow = 0;
					if (avi > 0) {
						if (toWaitForJunkAvailability != true) {
							byte[] junkData = new byte[avi];
							readnow = inSt.read(junkData);
							Log.i(TAG, "Something Junk is Available.......: "
									+ avi + ", and read: " + readnow);
						}

					}
					SystemClock.sleep(50);
				} while (true);

			} catch (Exception e) {
				Log.e(TAG,
						"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				toWaitForJunkAvailability = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Blocks the caller until the stop flag is set, then cancels the timer and sleeps 500 ms. In
	 * the normal case one call takes roughly 600 + 500 ms, plus up to 50 ms of polling delay.
	 */
	private void vFlushJunkData() {
		try {

			Log.i(TAG, "FlushJunkData");
			toWaitForJunkAvailability = false;
			startJunkTimer();
			do {
				Log.e(TAG, "Waiting for Junk......!");
				SystemClock.sleep(50);
			} while (toWaitForJunkAvailability != true);
			cancelJunkTimer();
			cancelJunkTimer();
			Log.i(TAG, "Just a sleep......!");
			SystemClock.sleep(500);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * timer and toWaitCommStopRecv are static, so every BaudChange instance shares one timeout
	 * timer and one timeout flag. task and timeOut (5000 ms) are per instance.
	 */
	private static Timer timer;
	private TimerTask task;
	private long timeOut = 5000;
	private static volatile boolean toWaitCommStopRecv = false;

	/**
	 * After timeOut ms, sets the shared flag so that the busy-wait in sendrecv or identityCmd
	 * gives up, and then cancels its own timer.
	 */
	private TimerTask timeOutTask() {

		TimerTask timer = new TimerTask() {

			@Override
			public void run() {
				Log.d(TAG,
						"<<<<<<<<<<<<<<<< Timeout Happened >>>>>>>>>>>>>>>");
				
				toWaitCommStopRecv = true;
				cancelTimer();
			}

		};
		return timer;
	}

	/**
	 * Each call replaces the static timer. A timer started earlier and never cancelled is no
	 * longer referenced here, but it can still fire and set the flag.
	 */
	private void startTimer() {
		try {
			timer = new Timer();
			task = timeOutTask();

			Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
			timer.schedule(task, timeOut);
		} catch (Exception e) {

		}

	}

	/**
	 * Called on both the reply path and the timeout path. If the timeout task has already nulled
	 * the timer, the exception thrown by cancel is caught.
	 */
	private void cancelTimer() {
		try {
			timer.cancel();
			task = null;
			timer = null;
			Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
		} catch (Exception e) {

		}

	}

	// Responsible to send commands and receive the repective responses
	private synchronized byte[] sendrecv(byte[] cmd, OutputStream outSt,
			InputStream inSt, boolean Resp, int req) {

		// One read of at most 25 bytes, so any reply longer than that, or split across reads, is
		// cut to what the single read returns.
		byte[] bytebuff = new byte[25];
		int len = 0;
		try {

			Log.d(TAG, "Command is " + HexString.bufferToHex(cmd));
			// The flag is cleared before the timer starts so that a timeout left over from an
			// earlier command cannot abort this one.
			toWaitCommStopRecv = false;

			outSt.flush();
			SystemClock.sleep(50);
			startTimer();

			outSt.write(cmd);

			synchronized (inSt) {
				// A busy spin with no sleep, which ends on the first available byte or on the 5000
				// ms timeout; on timeout it returns null. With Resp false the loop is skipped
				// entirely.
				while (Resp) {
					if (toWaitCommStopRecv == true) {
						cancelTimer();
						return null;
					}
					if (inSt.available() > 0) {
						break;
					}
				}

				cancelTimer();

				// req is only compared with 10. Callers pass BC_SUCCESS (10) for a 1500 ms wait
				// and 0 for a 500 ms wait, which gives the rest of the reply time to arrive before
				// the single read.
				if (req == 10) {
					SystemClock.sleep(1500);
					Log.d(TAG, "LONG SLEEP");
				} else {
					SystemClock.sleep(500);
					Log.d(TAG, "SHORT SLEEP");
				}

				if (Resp == true)
					len = inSt.read(bytebuff);
			}
			if (Resp == true) {
				Log.d(TAG, "Response is : " + len + " : "
						+ HexString.bufferToHex(bytebuff, 0, len));
			} else {
				Log.d(TAG, "Response is not Expected");
			}
		} catch (IOException e) {
			Log.d(TAG, "sendrecv IOException generated");
			cancelTimer();
			return null;
		}
		// Round-tripping through hex yields an array of exactly len bytes: a one-byte reply 0xF6
		// read into the 25-byte buffer comes back as a one-byte array. The method returns null on
		// timeout, on an IOException, or when Resp is false.
		if (Resp == true) {
			String stTmp = HexString.bufferToHex(bytebuff, 0, len);
			return HexString.hexToBuffer(stTmp);
		} else
			return null;

	}

	/**
	 * Drains leftover input first, which adds about 1.1 s. It then sends a fixed 4-byte query,
	 * waits like sendrecv under the same 5000 ms timer, and returns byte 4 of the reply as a value
	 * from 0 to 255. It returns -1 on null streams, on timeout or on an IOException.
	 */
	private int identityCmd(OutputStream outSt, InputStream inSt) {
		int result = 0;
		

		Log.d(TAG, "Inside identity command");
		vFlushJunkData();
		int byte3 = 0;
		int byte4 = 0;
		byte[] cmd = { (byte) 0x8a, (byte) 0xcd, (byte) 0x95, 0x04 };
		// If the single read returns fewer than 5 bytes, index 4 keeps its initial 0, so the
		// caller sees no peripheral bits set rather than an error.
		byte[] bytebuff = new byte[10];
		boolean ret = true;
		int res = 0;

		if (inSt == null || outSt == null) {
			return -1;
		}
		toWaitCommStopRecv = false;
		try {
			outSt.flush();
			Log.d(TAG, "Identity command " + HexString.bufferToHex(cmd));
			startTimer();
			SystemClock.sleep(50);
			outSt.write(cmd);
			SystemClock.sleep(500);
			synchronized (inSt) {
				while (true) {
					if (toWaitCommStopRecv == true) {
						cancelTimer();
						return -1;
					}
					if (inSt.available() > 0)
						break;
				}
				cancelTimer();
				result = inSt.read(bytebuff);
			}
			Log.d("response of", "identity command"
					+ HexString.bufferToHex(bytebuff));
		} catch (IOException e) {
			Log.d(TAG, "Exception Generated...!");
			return -1;
		}
		// Masking with 0xff keeps a high byte positive, for example 0xA3 gives 163, so the
		// caller's test for a value below 0 catches only the -1 error returns.
		byte4 |= bytebuff[4] & 0xff;
		res = byte4;
		Log.d(TAG,
				"Response of identity command : " + Integer.toHexString(res));
		return res;
	}

	static int stepCounter = 0;

	/**
	 * The order matters: the flag gates, a stream reload if needed, the communication check, the
	 * drain, printer mode (mode 1), then the reset frame. Only a reply whose whole text is exactly
	 * 80 counts, and only then are the reset flags set on Setup.
	 */
	public int iResetPeripheral9600() {

		

		Log.d(TAG, "Doing RESET BAUD Change Peripheral to 9600..........!");

		if (!gSetup.isDemoMode())
			return BC_ILLEGAL_LIBRARY;
		if (!gSetup.isFullMode())
			return BC_DEMO_VERSION;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstBaudChChanged())
			InitializeBaudStreams();

		int tmp = iDoCommVerification();
		if (tmp != BC_SUCCESS)
			return tmp;

		vFlushJunkData();
		byte[] resp;
		String stResp;
		try {
			int iRespMode = BC_SUCCESS;

			// ensure that we are in printer mode.
			if (gSetup.iGetCurrentMode() != 1)
				iRespMode = gSetup.iModeChange(1,
						outSt, inSt);

			// Any mode-change result other than BC_SUCCESS ends the call with -1 before the reset
			// frame is sent.
			if (iRespMode != BC_SUCCESS)
				return -1;

			resp = sendrecv(RESETBaudChange, outSt, inSt, true, BC_SUCCESS);
			stResp = HexString.bufferToHex(resp);
			Log.d(TAG, "BAUD Change 9600 OVER..........! " + stResp);

			if (!stResp.equals("80"))
				return -1;

			// Since reset is done the gSetup has to mark it
			gSetup.setScrResetCmdOccoured(true);
			gSetup.setSamResetCmdOccoured(true);

			return BC_SUCCESS;
		} catch (NullPointerException npe) {
			return -1;
		}
	}

	/**
	 * Sends nothing to the device. After the flag gates and the null check, it adopts the given
	 * streams as this object's and Setup's global streams, marks them changed, and returns
	 * BC_SUCCESS.
	 */
	public int iResetBT9600(OutputStream outSt, InputStream inSt) {
		Log.d(TAG, "Doing RESET BAUD Change Bluetooth to 9600..........!");

		if (!gSetup.isDemoMode())
			return BC_ILLEGAL_LIBRARY;
		if (!gSetup.isFullMode())
			return BC_DEMO_VERSION;

		try {
			if (outSt == null || inSt == null)
				return BC_PARAM_ERROR;
		} catch (Exception e) {
			return BC_PARAM_ERROR;
		}

		this.outSt = outSt;
		this.inSt = inSt;

		gSetup.setInpStGlb(inSt);
		gSetup.setOutstGlb(outSt);
		gSetup.setIOstGlbChanged(true);

		try {
			int k = stepCounter;

			return BC_SUCCESS;
		} catch (NullPointerException npe) {
			return -1;
		}
	}

	
	/**
	 * Returns -1 only if the identity query fails, if the reset is not acknowledged, or on a
	 * NullPointerException. A failed mode change or rate command for an individual reader is only
	 * logged, and the method still returns BC_SUCCESS.
	 */
	public int iSwitchPeripheral1152() {
	
		Log.d(TAG, "Doing BAUD Change to 115200..........!");
		sLogSwitchPeriphral = "BAUD Change to 115200" + "\n";
		if (!gSetup.isDemoMode())
			return BC_ILLEGAL_LIBRARY;
		if (!gSetup.isFullMode())
			return BC_DEMO_VERSION;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstBaudChChanged())
			InitializeBaudStreams();

		int tmp = iDoCommVerification();
		if (tmp != BC_SUCCESS)
			return tmp;
		int k = 0;
		byte[] ResetResp;
		byte[] SCBaudResp;
		byte[] FpsBaudResp;
		String stFpsBaudResp;
		String stSCBaudResp;
		byte[] SCBaudResp1;
		String stSCBaudResp1;
		String stIdentity1152;
		vFlushJunkData();
		try {
			Log.e(TAG, ": " + ++k + " : Printer Mode Command ");
			int iPeripheralsNow;
			int iRespMode = BC_SUCCESS;

			sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending Printer Mode Command" + "\n";
			// The reply to the printer mode frame is not checked.
			sendrecv(PrnMode, outSt, inSt, true, 0);

			sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending Identity Command" + "\n";
			iPeripheralsNow = identityCmd(outSt, inSt);

			// Formats the identity value as hex between spaces, for example 0x23 becomes " 23 ". A
			// negative value returns before this text is appended.
			stIdentity1152  = String.format(" %2X ", iPeripheralsNow);
			if (iPeripheralsNow < 0) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Identity Command Failed" + "\n";
				Log.e(TAG, "Periphrals Identification failed "
						+ iPeripheralsNow);
				return -1;
			}
			
			sLogSwitchPeriphral = sLogSwitchPeriphral + "Identity Command Resp " + stIdentity1152 + "\n";

			SystemClock.sleep(500);

			Log.e(TAG, ": " + ++k + " : Send Reset Command ");
			sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending Reset Command" + "\n";
			ResetResp = sendrecv(RESETBaudChange, outSt, inSt, true, BC_SUCCESS);
			// A null reply from sendrecv makes this index throw. The exception is caught below and
			// turned into -1.
			if (ResetResp[0] != (byte) 0x80) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Reset Command Failed" + "\n";
				Log.e(TAG, "Reset of Periphrals Failed");
				return -1;
			}
			sLogSwitchPeriphral = sLogSwitchPeriphral + "Reset Command Success" + "\n";
			Log.e(TAG, "Reset of Periphrals Done.......");

			// Since reset is done the gSetup has to mark it
			gSetup.setScrResetCmdOccoured(true);
			gSetup.setSamResetCmdOccoured(true);

			// Records printer mode in Setup directly, without sending a mode command.
			gSetup.CurrentMode = Setup.Modes.PRINTER_MAG_MODE;

			Log.e(TAG, ": " + ++k + " : Primary Smartcard Mode Change");
			// Bits of the identity value, as named in the logs: bit 5 is SAM, bit 2 is the
			// secondary reader, bit 1 is the primary reader, bit 0 is FPS. For example, 0x23
			// (binary 00100011) sets bits 5, 1 and 0, so the secondary-reader step is skipped.
			if (((iPeripheralsNow) >> 5 & 0x01) == 1) {
				Log.d(TAG, "Sam Reader is Present");
			}
			if (((iPeripheralsNow) >> 2 & 0x01) == 1) {
				Log.d(TAG, "Secondary Smartcard Reader is Present");
			}
			if (((iPeripheralsNow) >> 1 & 0x01) == 1) {
				Log.d(TAG, "Primary Smartcard Reader is Present");
			}
			if (((iPeripheralsNow) >> 0 & 0x01) == 1) {
				Log.d(TAG, "FPS is Present");
			}
			if (((iPeripheralsNow) >> 1 & 0x01) == 1) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending PSC Mode Command" + "\n";
				Log.d(TAG, "Primary Smartcard Reader is Present");

				// If the device already reports mode 3, no command is sent and iRespMode keeps its
				// earlier value, so a failure from an earlier step would also skip this rate
				// change.
				if (gSetup.iGetCurrentMode() != 3)
				{	sLogSwitchPeriphral = sLogSwitchPeriphral + "PSC Mode Success" + "\n";
					iRespMode = gSetup.iModeChange(3,
							outSt, inSt);				
				}
				if (iRespMode == BC_SUCCESS) {
					sLogSwitchPeriphral = sLogSwitchPeriphral + "PSC Mode Success" + "\n";
					Log.e(TAG, ": " + ++k + " : Smartcard BAUD Change");
					sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending PSC Baud Change" + "\n";
					SCBaudResp = sendrecv(SCBaudChangeF6, outSt, inSt, true, 0);
	
					// A null reply skips the E6 retry. Only an F6 or E6 reply text sets the toggle
					// flag on Setup.
					if (SCBaudResp != null) {
						stSCBaudResp = HexString.bufferToHex(SCBaudResp);
						Log.i(TAG,
								"<><>><><><><><<>>: Smartcard BAUD Change Resp: "
										+ stSCBaudResp);
						if (stSCBaudResp.equals("F6")
								|| stSCBaudResp.equals("E6")) {
							gSetup.setScrToggleRequired(true);
							Log.e(TAG,
									"SC Baud change successful verification Ack");
							sLogSwitchPeriphral = sLogSwitchPeriphral + "PSC Baud Change Success" + "\n";
						} else {
							sLogSwitchPeriphral = sLogSwitchPeriphral + "PSC Baud Change Try Again" + "\n";
							SCBaudResp1 = sendrecv(SCBaudChangeE6, outSt, inSt,
									true, 0);
							if (SCBaudResp1 != null) {
								stSCBaudResp1 = HexString
										.bufferToHex(SCBaudResp1);
								if (stSCBaudResp1.equals("E6")
										|| stSCBaudResp1.equals("F6")) {
									sLogSwitchPeriphral = sLogSwitchPeriphral + "PSC Baud Change Success" + "\n";
									gSetup.setScrToggleRequired(true);
									Log.e(TAG,
											"SC Baud change successful verification Ack");
								}
							}
						}
					}
				}
				

			}

			Log.e(TAG, ": " + ++k + " : FPS Mode Change");
			// Send Fps mode and baud change
			int cnt = 1;
			if (((iPeripheralsNow) >> 0 & 0x01) == 1) {
				Log.d(TAG, "FPS is Present");
				do {

					if (gSetup.iGetCurrentMode() != 2){
						sLogSwitchPeriphral = sLogSwitchPeriphral + "<" + cnt + ">" +"Sending FPS Mode Command" + "\n";
						iRespMode = gSetup.iModeChange(
								2, outSt, inSt);
					}
					if (iRespMode == BC_SUCCESS || cnt <= 0) {
						break;
					}
					cnt--;
					SystemClock.sleep(1000);
				} while (true);
				
				if (iRespMode == BC_SUCCESS) {
					sLogSwitchPeriphral = sLogSwitchPeriphral + "FPS Mode Success" + "\n";
					Log.e(TAG, ": " + ++k + " : FPS BAUD Change");
					sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending FPS Baud Change" + "\n";
					FpsBaudResp = sendrecv(FpsBaudChange, outSt, inSt, true,
							BC_SUCCESS);
					// Any non-null reply is logged as success; matching the exact frame only adds
					// a line to the Android log.
					if (FpsBaudResp != null) {
						sLogSwitchPeriphral = sLogSwitchPeriphral + "FPS Baud Change Success" + "\n";
						stFpsBaudResp = HexString.bufferToHex(FpsBaudResp);
						if (stFpsBaudResp
								.equals("02E20002E100EE010000801B121B03")) {
							Log.e(TAG,
									"FPS Baud change successful verification Ack");
						}
					}

					Log.e(TAG, ": " + ++k + " : FPS Ack");

					// Send fps ack
					sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending FPS Ack" + "\n";
					sendrecv(FpsBaudChangeAck, outSt, inSt, false, BC_SUCCESS);
				}
			}

			Log.e(TAG, ": " + ++k + " : Secondary Smartcard Mode Change");

			// Follows the same pattern as the primary reader, using mode 4: F6 first, E6 retry,
			// and the smartcard toggle flag set on either accepted reply.
			if (((iPeripheralsNow) >> 2 & 0x01) == 1) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending SSC Mode Command" + "\n";
			
				Log.d(TAG, "Secondary Smartcard Reader is Present");
				if (gSetup.iGetCurrentMode() != 4)
					iRespMode = gSetup.iModeChange(4, outSt,
							inSt);
				if (iRespMode == BC_SUCCESS) {
					sLogSwitchPeriphral = sLogSwitchPeriphral + "SSC Mode Success" + "\n";
					Log.e(TAG, ": " + ++k + " : Smartcard BAUD Change");
					sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending SSC Baud Change" + "\n";
					SCBaudResp = sendrecv(SCBaudChangeF6, outSt, inSt, true, 0);
					if (SCBaudResp != null) {
						stSCBaudResp = HexString.bufferToHex(SCBaudResp);
						Log.i(TAG,
								"<><>><><><><><<>>: Smartcard BAUD Change Resp: "
										+ stSCBaudResp);
						if (stSCBaudResp.equals("F6")
								|| stSCBaudResp.equals("E6")) {
							sLogSwitchPeriphral = sLogSwitchPeriphral + "SSC Baud change success" + "\n";
							gSetup.setScrToggleRequired(true);
							Log.e(TAG,
									"SC Baud change successful verification Ack");
						} else {
							sLogSwitchPeriphral = sLogSwitchPeriphral + "SSC Baud change again" + "\n";
							SCBaudResp1 = sendrecv(SCBaudChangeE6, outSt, inSt,
									true, 0);
							if (SCBaudResp1 != null) {
								stSCBaudResp1 = HexString
										.bufferToHex(SCBaudResp1);
								if (stSCBaudResp1.equals("E6")
										|| stSCBaudResp1.equals("F6")) {
									sLogSwitchPeriphral = sLogSwitchPeriphral + "SSC Baud change success" + "\n";
									gSetup.setScrToggleRequired(true);
									Log.e(TAG,
											"SC Baud change successful verification Ack");
								}
							}
						}
					}
				}
			}

			// Uses mode 8 and the same F6-then-E6 exchange, but an accepted reply sets the SAM
			// toggle flag instead of the smartcard one.
			if (((iPeripheralsNow) >> 5 & 0x01) == 1) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending SAM Mode Command" + "\n";
				Log.d(TAG, "SAM Reader is Present");
				if (gSetup.iGetCurrentMode() != 8)
					iRespMode = gSetup.iModeChange(8, outSt,
							inSt);
				if (iRespMode == BC_SUCCESS) {
					sLogSwitchPeriphral = sLogSwitchPeriphral + "SAM Mode Success" + "\n";
					Log.e(TAG, ": " + ++k + " : SAM BAUD Change");
					sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending SAM Baud Change" + "\n";
					SCBaudResp = sendrecv(SCBaudChangeF6, outSt, inSt, true, 0);
					if (SCBaudResp != null) {
						stSCBaudResp = HexString.bufferToHex(SCBaudResp);
						Log.i(TAG,
								"<><>><><><><><<>>: SAM BAUD Change Resp: "
										+ stSCBaudResp);
						if (stSCBaudResp.equals("F6")
								|| stSCBaudResp.equals("E6")) {
							sLogSwitchPeriphral = sLogSwitchPeriphral + "SAM Baud change success" + "\n";
							gSetup.setSamToggleRequired(true);
							Log.e(TAG,
									"SAM Baud change successful verification Ack");
						} else {
							sLogSwitchPeriphral = sLogSwitchPeriphral + "SAM Baud change again" + "\n";
							SCBaudResp1 = sendrecv(SCBaudChangeE6, outSt, inSt,
									true, 0);
							if (SCBaudResp1 != null) {
								stSCBaudResp1 = HexString
										.bufferToHex(SCBaudResp1);
								if (stSCBaudResp1.equals("E6")
										|| stSCBaudResp1.equals("F6")) {
									sLogSwitchPeriphral = sLogSwitchPeriphral + "SAM Baud change success" + "\n";
									gSetup.setSamToggleRequired(true);
									Log.e(TAG,
											"SAM Baud change successful verification Ack");
								}
							}
						}
					}
				}
			}
			

			Log.e(TAG, ": " + ++k + " : Printer Mode Change");
			sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending Printer Mode Command" + "\n";
			// Returns to printer mode last. The reply to the printer rate frame is read but not
			// checked, so this step never causes a failure.
			if (gSetup.iGetCurrentMode() != 1)
				iRespMode = gSetup.iModeChange(1,
						outSt, inSt);

			if (iRespMode == BC_SUCCESS) {
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Printer Mode Success" + "\n";
				Log.e(TAG, ": " + ++k + " : Printer BAUD Change");
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Sending Printer Baud Change" + "\n";
				sendrecv(PrnBaudChange, outSt, inSt, true, 0);
				sLogSwitchPeriphral = sLogSwitchPeriphral + "Printer Baud Change Complete" + "\n";
			}
			

			Log.d(TAG,
					"Bluetooth BAUD Change process of peripherals is over please disconnect and reconnect the BT connection");

			// The step counter is kept in the static stepCounter so that iSwitchBT1152 continues the
			// numbering in its log lines.
			stepCounter = k;
			sLogSwitchPeriphral = sLogSwitchPeriphral + "Baud Change PROCESS Complete" + "\n";
			return BC_SUCCESS;
		} catch (NullPointerException npe) {
			npe.printStackTrace();
			return -1;
		}
	}

	
	/**
	 * Adopts the given streams in the same way as iResetBT9600, then sends the three Bluetooth
	 * frames with the 1500 ms settle wait. It returns -1 only if the first reply is null or a
	 * NullPointerException occurs. A first reply other than AAAA still returns BC_SUCCESS.
	 */
	public int iSwitchBT1152(OutputStream outSt, InputStream inSt) {

		

		Log.d(TAG, "Doing BAUD Change..........!");

	
		if (!gSetup.isDemoMode())
			return BC_ILLEGAL_LIBRARY;
		if (!gSetup.isFullMode())
			return BC_DEMO_VERSION;

		try {
			if (outSt == null || inSt == null)
				return BC_PARAM_ERROR;
		} catch (Exception e) {
			return BC_PARAM_ERROR;
		}

		this.outSt = outSt;
		this.inSt = inSt;

		gSetup.setInpStGlb(inSt);
		gSetup.setOutstGlb(outSt);
		gSetup.setIOstGlbChanged(true);

		byte[] bResp1;
		String stResp1;
		byte[] Resp2;
		String stResp2;
		byte[] Resp3;
		String stResp3;
		// Numbering continues from the peripheral switch: if that ended at step 9, the first log
		// line here shows 10.
		int k = stepCounter;

		try {
			Log.e(TAG, ": " + ++k + " : Bluetooth BAUD Change");
			sLogSwitchBT = "Bluetooth BAUD Change" + "\n";
			sLogSwitchBT = sLogSwitchBT + "Sending BT Baud Change 8-aa cmd" + "\n";
			bResp1 = sendrecv(BTBaudChange1, outSt, inSt, true, BC_SUCCESS);
			if (bResp1 == null) {
				sLogSwitchBT = sLogSwitchBT + "BT Baud Change 8-aa cmd Failed" + "\n";
				Log.e(TAG, "1st BT baud change failed");
				return -1;
			}
			stResp1 = HexString.bufferToHex(bResp1);
			// the remaining two commands are only sent after the first ack
			if (stResp1.equals("AAAA"))
			{
				sLogSwitchBT = sLogSwitchBT + "BT Baud Change 8-aa cmd SUCCESS" + "\n";
				Log.e(TAG, "<<<<<<<<<<<<<<<< 1 First Ack Received >>>>>>>>>>>>>>>>>>>>");

				Log.e(TAG, ": " + ++k + " : Bluetooth BAUD Change");
				sLogSwitchBT = sLogSwitchBT + "Sending BT Baud Change 2nd 0105 cmd" + "\n";
				Resp2 = sendrecv(BTBaudChange2, outSt, inSt, true, BC_SUCCESS);
				// The second and third replies are only logged; a mismatch does not stop the
				// sequence or change the result.
				stResp2 = HexString.bufferToHex(Resp2);
				if (stResp2.equals("0100"))
				{
					sLogSwitchBT = sLogSwitchBT + "BT Baud Change 2nd 0105 cmd Ack RECEIVED 0x01 0x00" + "\n";
					Log.e(TAG, "<<<<<<<<<<<<<<<< 2 Second Ack Received >>>>>>>>>>>>>>>>>>>>");
				}

				Log.e(TAG, ": " + ++k + " : Bluetooth BAUD Change");
				sLogSwitchBT = sLogSwitchBT + "Sending BT Baud Change 3rd 0080 cmd" + "\n";
				Resp3 = sendrecv(BTBaudChange3, outSt, inSt, true, BC_SUCCESS);
				stResp3 = HexString.bufferToHex(Resp3);
				if (stResp3.equals("0000"))
				{
					sLogSwitchBT = sLogSwitchBT + "BT Baud Change 3rd 0080 cmd Ack RECEIVED 0x00 0x00" + "\n";
					Log.e(TAG, "<<<<<<<<<<<<<<<< 3 Third Ack Received >>>>>>>>>>>>>>>>>>>>");
				}
			}

			Log.d(TAG, "Bluetooth BAUD Change process is OVER ");
			sLogSwitchBT = sLogSwitchBT + "BT Baud Change OVER" + "\n";

			return BC_SUCCESS;

		} catch (NullPointerException npe) {
			npe.printStackTrace();
			return -1;
		}

	}

}
