/*
 * Holds the shared state of a device SDK and drives a command link over streams that the caller
 * supplies. blActivateLibrary decrypts a license resource and sets the demo and full flags, the
 * license type and the per-peripheral enable flags; on matching device models it also binds three
 * Android services. doDeviceReset reads the serial and firmware strings to pick the device type,
 * sensor and packet size. iModeChange switches the hardware between peripherals and records
 * CurrentMode. Each exchange first drains stale bytes with vFlushJunkData, then waits for the
 * reply against a Timer that sets the static toWaitCommStopRecv flag.
 */
package com.dorrivio.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renratra.printservice.AidlPrint;
import com.renratra.sdkservice.AidlSDK;
import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.fps_implementation.fpsusbotg.AidlRenratraFPSSDKImpl;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One instance keeps the license result, the enabled peripherals and the current hardware mode.
 * Other SDK classes read these through the package-private getters, so activation has to run
 * before any peripheral call.
 */
public class Setup {

	/**
	 * Shown by showDialogBox when the decrypted license has the wrong marker line or when
	 * activation throws.
	 */
	private static final String		WARNING_DEMO		= "The Prowess SDK library being used by this Application is a demo version only.\nRights reserved by Acme Instruments Pvt Ltd." ;
	private static final String		ALEART_Title			= "Prowess SDK";
	private static final String		WARNING_DEMO_USE	= "This License is a Demo Version of Prowess SDK\nPartially Activated";
	private static final String		WARNING_FULL_USE	= "This is a Full Version of Prowess SDK";
	private static final String		WARNING_ILLEGAL		= "This is an Illegal Version of Prowess SDK and is Inactivated";
	/**
	 * Feeds SDK, which in turn forms the TAG prefix on every log line written by this class.
	 */
	private static final String		SDK_VERSION			= "1.0";

	static final String				SDK					= "ProwessSDK" + SDK_VERSION;
	static final String				TAG					= SDK + "Setup";

	/**
	 * Sets both the static help flag, which gates most logging here, and the Log class's own
	 * switch. isHelpEnabled reads only the latter, so the two agree only when they are changed
	 * through this setter.
	 */
	public void setHelp(boolean bHelp) {
		help = bHelp;
		Log.setEnable(help);
	}

	public boolean isHelpEnabled() {
		return Log.isEnabled();
	}

	/**
	 * Static, so one setHelp call affects every instance. It starts true, so logging is on until
	 * setHelp(false) is called.
	 */
	static volatile boolean			help				= true;

	/**
	 * After a full-type activation both this flag and bFullMode are true. A demo license leaves
	 * this true and bFullMode false. The public entry points such as iResetDevice need both flags
	 * to be true.
	 */
	private boolean					bDemoMode			= false;

	private boolean					bFullMode			= false;

	AidlRenratraFPSSDKImpl aidlRenratraFPSSDK;

	protected boolean isDemoMode() {
		return bDemoMode;
	}

	void setDemoMode(boolean bDemoMode) {
		this.bDemoMode = bDemoMode;
	}

	boolean isFullMode() {
		return bFullMode;
	}

	void setFullMode(boolean bFullMode) {
		this.bFullMode = bFullMode;
	}

	/**
	 * Set only by getRenratraDeviceType. When it is true, blActivateLibrary binds the FPS, printer
	 * and smart-card services.
	 */
	protected static boolean isLeopardPlus = false;


	/**
	 * Returns the full-mode flag, which becomes true only on the Full_Version, Device_List or
	 * Validity license paths of blActivateLibrary.
	 */
	public boolean isLibActivated() {
		return isFullMode();

	}

	
	/**
	 * Peripheral enable flags, turned on bit by bit in activatePeriphrals. iModeChange answers
	 * SM_INACTIVE_PERIPHERAL for any peripheral whose flag is still false.
	 */
	private boolean					P_PRI_MAG			= false;
	private boolean					P_FPS				= false;
	private boolean					P_PRI_SC			= false;
	private boolean					P_SEC_SC			= false;
	private boolean					P_S_PRT1			= false;
	private boolean					P_S_PRT2			= false;
	private boolean					P_SAM				= false;
	private boolean					P_CL_SC				= false;
	private boolean					P_GPS				= false;

	/**
	 * Peripheral codes passed to iModeChange and returned by iGetCurrentMode. Each equals the
	 * ordinal of the matching Modes constant, for example FPS = 2 = FPS_MODE.ordinal(), and the
	 * mode-change log relies on this when it indexes Modes.values().
	 */
	static final int				PRINTER_MAGCARD		= 1;
	static final int				FPS					= 2;
	static final int				PRIMARYSMARTCARD	= 3;
	static final int				SECONDARYSMARTCARD	= 4;
	static final int				SERIALPORT_1		= 5;
	static final int				SERIALPORT_2		= 6;
	static final int				CLSCR				= 7;							// contactless smartcard
	static final int				SAM					= 8;
	static final int				INVALIDMODE			= -25;

	/**
	 * SUCCESS is 10, not 0, so callers must compare against these constants rather than test for
	 * zero or for a positive value.
	 */
	public static final int			SUCCESS				= 10;
	public static final int			FAILURE				= -1;
	public static final int			PARAM_ERROR			= -3;
	public static final int			ILLEGAL_LIBRARY		= -50;
	public static final int			DEMO_VERSION		= -51;
	static final int				SM_INACTIVE_PERIPHERAL=-52;
	
	public static final int PR_NO_RESPONSE = -11;

	boolean isPRI_MAG() {
		return P_PRI_MAG;
	}

	boolean isFPS() {
		return P_FPS;
	}

	boolean isPRI_SC() {
		return P_PRI_SC;
	}

	boolean isSEC_SC() {
		return P_SEC_SC;
	}

	boolean isSER_PORT1() {
		return P_S_PRT1;
	}

	boolean isSER_PORT2() {
		return P_S_PRT2;
	}

	boolean isSAM() {
		return P_SAM;
	}

	protected boolean isCL_SC() {
		return P_CL_SC;
	}

	boolean isGPS() {
		return P_GPS;
	}

	/**
	 * Constant order must match the int codes above: INVALID_MODE is ordinal 0, then
	 * PRINTER_MAG_MODE 1 through SAM_MODE 8.
	 */
	enum		Modes				{ INVALID_MODE, PRINTER_MAG_MODE, FPS_MODE, PRIMARY_SMARTCARD_MODE, SECONDARY_SMARTCARD_MODE, SERIAL_PORT_1_MODE, SERIAL_PORT_2_MODE, CLSCR_MODE, SAM_MODE }
	/**
	 * Last mode the device confirmed. iModeChange sends nothing when asked for this mode. Reset,
	 * stream re-initialisation, the connection probe and activation all set it back to
	 * PRINTER_MAG_MODE.
	 */
	Modes						CurrentMode			= Modes.INVALID_MODE;
	private boolean priNadPcb=false;
	private boolean secNadPcb=false;
	boolean isPriNadPcb(){
		return priNadPcb;
	}
	void setPriNadPcb(boolean priNadPcb){
		this.priNadPcb=priNadPcb;
	}
	
	boolean isSecNadPcb(){
		return secNadPcb;
	}
	void setSecNadPcb(boolean secNadPcb){
		this.secNadPcb=secNadPcb;
	}
	/**
	 * Set by iModeChange only on a successful switch to the primary (priMode) or secondary
	 * (secMode) smart card, one true and the other false. Switching to any other peripheral leaves
	 * both as they were.
	 */
	boolean priMode=false;
	boolean secMode=false;

	boolean isPriMode(){
		return priMode;
	}
	void setPriMode(boolean priMode){
		this.priMode=priMode;
	}
	
	boolean isSecMode(){
		return secMode;
	}
	void setSecMode(boolean secMode){
		this.secMode=secMode;
	}
	/**
	 * Clears the activation flag, so a new instance starts unactivated and must go through
	 * blActivateLibrary again.
	 */
	public Setup() throws Exception {
		blAlreadyActivated=false;
		if(blAlreadyActivated)
			throw new Exception();

	}

	/**
	 * Junk-drain state. junktimeOut bounds how long stale bytes are drained, in milliseconds.
	 * toWaitForJunkAvailability is the stop flag shared by the drain loop, the reader thread and
	 * the timeout task. inStGlbFlush is the stream being drained and also the lock around its
	 * reads.
	 */
	private Timer				junktimer;
	private TimerTask			junktask;
	private long				junktimeOut			= 300L;
	private volatile boolean	toWaitForJunkAvailability = false;
	InputStream inStGlbFlush;

	/**
	 * call back handler method after timeout for flushing junk data
	 * 
	 * @return
	 */
	private TimerTask timeOutJunkTask() {
		// Runs once, junktimeOut milliseconds after startJunkTimer. The flag it sets is what ends
		// both the reader loop and the wait loop in vFlushJunkData, because SystemClock.sleep does
		// not throw when the thread is interrupted.
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;
				Setup.this.toWaitForJunkAvailability = true;
			}
		};
		return timer;
	};

	/**
	 * Starts the junk reader thread and the timer that stops it
	 */
	private void startJunkTimer() {
		// The reader thread starts before the timer is scheduled, so it drains for about 300 ms.
		// Any exception here is swallowed.
		try {
			checkJunkDataIsAvailabe = new AvailabilityJunkThread();
			checkJunkDataIsAvailabe.start();
			junktimer = new Timer();
			junktask = timeOutJunkTask();
			junktimer.schedule(junktask, junktimeOut);
		} catch (Exception e) {
		}
	}

	/**
	 * Every step is inside one try; a thread reference already cleared by the timeout task is
	 * skipped. A second call, as vFlushJunkData makes, finds the timer null and changes nothing.
	 */
	private void cancelJunkTimer() {
		try {
			if (checkJunkDataIsAvailabe != null) checkJunkDataIsAvailabe.interrupt();
			checkJunkDataIsAvailabe = null;
			junktimer.cancel();
			junktask = null;
			junktimer = null;
			checkJunkDataIsAvailabe=null;
			this.toWaitForJunkAvailability = true;
		} catch (Exception e) {
		}
	}

	/**
	 * Polls the stream every 25 ms under its lock. When bytes are reported it reads them all and
	 * discards them, so a reply to the next command is not mixed with leftovers from an earlier
	 * one.
	 */
	private class AvailabilityJunkThread extends Thread {

		@Override
		public void run() {
			try {
				int avi = 0;
				while (true) {
					avi = 0;
					// Spins until bytes arrive or the timeout task raises the stop flag. With an
					// empty stream this costs one available() call per 25 ms.
					do
					{
						synchronized (inStGlbFlush) {
						avi = inStGlbFlush.available();
					}
					
					SystemClock.sleep(25);
					}
					while(avi==0&&!toWaitForJunkAvailability);
					
					// Checked again after the poll, so a timeout that fires while bytes are also
					// present ends the thread without reading them.
					if(toWaitForJunkAvailability)break;
					int readnow = 0;
					if (avi > 0 && !toWaitForJunkAvailability) {
						// Sized to the count available() reported, so one read normally takes
						// everything pending. For example, 12 stale bytes give a 12-byte buffer,
						// which is read and then dropped.
						byte[] junkData = new byte[avi];
						synchronized (inStGlbFlush) {
							readnow = inStGlbFlush.read(junkData);
						}

					Log.i(TAG, "Something Junk is Available.......: " + avi
							+ ", and read: " + readnow);
					}
					SystemClock.sleep(15);
				}

			} catch (Exception e) {
				// Any I/O failure, such as a closed stream, also raises the stop flag, so
				// vFlushJunkData does not wait forever.
				if(help)Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				toWaitForJunkAvailability = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	private AvailabilityJunkThread	checkJunkDataIsAvailabe;
	/**
	 * Blocks the caller for roughly junktimeOut plus the polling sleeps, about 300–350 ms, and it
	 * does so on every call. iModeChange, sGetSerialNumber, iReInitializeStreams1 and
	 * iIsDeviceConnected1 call it before they write a command.
	 */
	private void vFlushJunkData(InputStream inStGlbFl) {
		try {
			inStGlbFlush = inStGlbFl;
			Log.i(TAG, "FlushJunkData");
			// Must be reset before the reader starts; otherwise a true left over from the previous
			// flush would end both loops at once.
			toWaitForJunkAvailability = false;
			startJunkTimer();
			// Waits in 25 ms steps for the timeout task (or a reader failure) to raise the flag.
			// startJunkTimer catches its own exceptions, so this loop ends only once one of those
			// raises the flag.
			do {
				SystemClock.sleep(25);
			} while (!toWaitForJunkAvailability);
			cancelJunkTimer();
			cancelJunkTimer();
			SystemClock.sleep(10);
			Log.i(TAG, "Junk Over ......!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts CurrentMode back to the int codes. INVALID_MODE, the state before activation or
	 * reset, gives INVALIDMODE (-25).
	 */
	protected int iGetCurrentMode() {
		switch (CurrentMode) {
			case		PRINTER_MAG_MODE	:	return PRINTER_MAGCARD;
			case		FPS_MODE			:	return FPS;
			case		PRIMARY_SMARTCARD_MODE:	return PRIMARYSMARTCARD;
			case		SECONDARY_SMARTCARD_MODE:return SECONDARYSMARTCARD;
			case		SERIAL_PORT_1_MODE	:	return SERIALPORT_1;
			case		SERIAL_PORT_2_MODE	:	return SERIALPORT_2;
			case		CLSCR_MODE			:	return CLSCR;
			case		SAM_MODE			:	return SAM;
		}
		return INVALIDMODE;
	}

	/**
	 * Synchronized, so two mode changes on one instance cannot interleave their writes and reads.
	 * Flow: drain stale bytes, pick the command, return early if already in that mode or if the
	 * peripheral is disabled, send the command, wait up to 3 s for a reply, test it for 0x80, then
	 * record the new mode. Example: CurrentMode FPS_MODE, iPeriphral 1 and P_PRI_MAG true sends
	 * cmdPrinterMag and, on an 0x80 reply, sets PRINTER_MAG_MODE.
	 */
	public synchronized int iModeChange(int iPeriphral, OutputStream outSt, InputStream inSt) {
		byte cmd[] = new byte[10];
		if (help) Log.e(TAG, "iModeChange From " + CurrentMode.name());
		// The range check keeps the log from throwing on a bad code; an out-of-range value logs
		// INVALID_MODE and later hits the default case.
		if (help) Log.e(TAG, "iModeChange to " + ((iPeriphral >= 0 && iPeriphral < Modes.values().length) ? Modes.values()[iPeriphral] : Modes.INVALID_MODE));
		// The drain runs before the switch, so even the early SUCCESS returns and bad codes cost
		// about 300 ms.
		vFlushJunkData(inSt);

		// Fixed five-byte command per target mode. They differ only in the third and fifth bytes,
		// and each is chosen below without change.
		byte[] cmdPrinterMag = { (byte) 0x8A, (byte) 0xC9, (byte) 0x92, (byte) 0x04, (byte) 0x5F };
		byte[] cmdFps = { (byte) 0x8A, (byte) 0xC9, (byte) 0x91, (byte) 0x04, (byte) 0x5C };
		byte[] cmdPriSC = { (byte) 0x8A, (byte) 0xC9, (byte) 0x93, (byte) 0x04, (byte) 0x5E };
		byte[] cmdSecSC = { (byte) 0x8A, (byte) 0xC9, (byte) 0x94, (byte) 0x04, (byte) 0x59 };
		byte[] cmdSerPrt1Leo = { (byte) 0x8A, (byte) 0xC9, (byte) 0x96, (byte) 0x04, (byte) 0x5B };
		byte[] cmdSerPrt2Imp = { (byte) 0x8A, (byte) 0xC9, (byte) 0x99, (byte) 0x04, (byte) 0x54 };
		byte[] cmdSam = { (byte) 0x8A, (byte) 0xC9, (byte) 0x90, (byte) 0x04, (byte) 0x5D };
		byte[] cmdClscr = { (byte) 0x8A, (byte) 0xC9, (byte) 0x98, (byte) 0x04, (byte) 0x55 };

		switch (iPeriphral) {
			case SERIALPORT_1:
				if (CurrentMode == Modes.SERIAL_PORT_1_MODE) return Setup.SUCCESS;
				else {
					if (!isSER_PORT1())	return SM_INACTIVE_PERIPHERAL;
					else {
						// Set Mode , if mode is different
						cmd = cmdSerPrt1Leo;
					}
				}
				break;

			case SERIALPORT_2:
				if (CurrentMode == Modes.SERIAL_PORT_2_MODE) return Setup.SUCCESS;
				else {
					if (!isSER_PORT2())	return SM_INACTIVE_PERIPHERAL;
					else {
						// Set Mode , if mode is different
						cmd = cmdSerPrt2Imp;
					}
				}
				break;

			case FPS:
				if (CurrentMode == Modes.FPS_MODE) return Setup.SUCCESS;
				else {
					if (!isFPS()) return SM_INACTIVE_PERIPHERAL;
					else cmd = cmdFps;
				}
				break;

			case PRIMARYSMARTCARD:
				if (CurrentMode == Modes.PRIMARY_SMARTCARD_MODE) return Setup.SUCCESS;
				else {
					if (!isPRI_SC()) return SM_INACTIVE_PERIPHERAL;
					else cmd = cmdPriSC;
				}
				break;

			case SECONDARYSMARTCARD:
				if (CurrentMode == Modes.SECONDARY_SMARTCARD_MODE) return Setup.SUCCESS;
				else {
					if (!isSEC_SC()) return SM_INACTIVE_PERIPHERAL;
					else {
						// Set Mode , if mode is different
						cmd = cmdSecSC;
					}
				}
				break;
			case SAM:
				if (CurrentMode == Modes.SAM_MODE) return Setup.SUCCESS;
				else {
					if (!isSAM()) return SM_INACTIVE_PERIPHERAL;
					else {
						// Set Mode , if mode is different
						cmd = cmdSam;
					}
				}
				break;

			// Unlike the other cases, the enable flag is tested before the current mode, so a
			// disabled printer returns SM_INACTIVE_PERIPHERAL even when the device is already in
			// printer mode.
			case PRINTER_MAGCARD:
				if (!isPRI_MAG()) return SM_INACTIVE_PERIPHERAL;
				else {
					if (CurrentMode == Modes.PRINTER_MAG_MODE) return Setup.SUCCESS;
					else {
						// Set Mode , if mode is different
						cmd = cmdPrinterMag;
					}
				}
				break;

			case CLSCR:
				if (CurrentMode == Modes.CLSCR_MODE) return Setup.SUCCESS;
				else {
					if (!isCL_SC()) return SM_INACTIVE_PERIPHERAL;
					else {
						// Set Mode , if mode is different
						cmd = cmdClscr;
					}
				}
				break;

			// An unknown code returns FAILURE after the drain, with nothing written.
			default:
				return Setup.FAILURE;
		}

		int result = 0;
		byte[] bytebuff = new byte[8192];
		try {
			// Cleared before the write because the static flag may still be true from an earlier
			// timeout; a stale true would end the wait loop at once.
			toWaitCommStopRecv = false;
			outSt.flush();
			SystemClock.sleep(20);
			if (help) Log.e(TAG, "Mode change  command: " + HexString.bufferToHex(cmd));
			outSt.write(cmd);

			// Holding the input stream's lock keeps other code that reads under the same lock from
			// taking this reply.
			synchronized (inSt) {
				// The FPS switch is given 2.5 s before polling starts and other modes 200 ms. The
				// 3 s timer starts after that, so an FPS switch can take up to about 5.5 s before
				// it counts as no response.
				if(iPeriphral==FPS)
					SystemClock.sleep(2500);
				else SystemClock.sleep(200);
				startTimer(3000);
				// Busy-waits on available() with no sleep until bytes arrive or the timer task
				// sets the flag.
				do {
					if (toWaitCommStopRecv) {
						cancelTimer();

						if(help)Log.e(TAG, "Mode Change No Response ");
						// On timeout, a switch to printer mode is still recorded and reported as
						// SUCCESS; every other target returns FAILURE and leaves CurrentMode
						// unchanged.
						if (iPeriphral == PRINTER_MAGCARD){
							CurrentMode = Modes.PRINTER_MAG_MODE;
							if (help) Log.e(TAG, "check current mode command: 1 " + CurrentMode);
							return Setup.SUCCESS;
						}
						else
							return Setup.FAILURE;
					}
				} while (inSt.available() <= 0);
				cancelTimer();
				// A single read of up to 8192 bytes; only what has arrived by now is tested.
				result = inSt.read(bytebuff);
				if (result > 0)	if (help) Log.e(TAG, "Mode change resp: " + HexString.bufferToHex(bytebuff, 0, result));
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (help) Log.e(TAG, "Mode change Exception is Generated.....!");
			return FAILURE;
		}
		boolean blGoahead = false;

		// Serial-port switches need 0x80 as the first reply byte. Other peripherals accept 0x80 as
		// either the first or the last byte read. For example, a reply of 0x11 0x80 passes for FPS
		// but fails for SERIALPORT_1.
		if (iPeriphral == SERIALPORT_1 || iPeriphral == SERIALPORT_2) {
			if (bytebuff[0] == (byte) 0x80)
				blGoahead = true;
			else
				blGoahead = false;
		} else {
			if (bytebuff[result-1] == (byte) 0x80 || bytebuff[0] == (byte) 0x80)
				blGoahead = true;
			else
				blGoahead = false;
		}

		// Only a confirmed reply changes CurrentMode. A reply without 0x80 returns FAILURE and
		// keeps the old mode, so the next call sends the command again.
		if (blGoahead) {
			switch (iPeriphral) {
				case PRINTER_MAGCARD:
					CurrentMode = Modes.PRINTER_MAG_MODE;
					if (help) Log.e(TAG, "check current mode command: 1 " + CurrentMode);
					break;
				case FPS: CurrentMode = Modes.FPS_MODE;
					if (help) Log.e(TAG, "check current mode command: 2 " + CurrentMode);
					break;
				case PRIMARYSMARTCARD: CurrentMode = Modes.PRIMARY_SMARTCARD_MODE;
					priMode=true;
					secMode=false;
					if (help) Log.e(TAG, "check current mode command: 3 " + CurrentMode);
					break;
				case SECONDARYSMARTCARD: CurrentMode = Modes.SECONDARY_SMARTCARD_MODE;
					priMode=false;
					secMode=true;
					if (help) Log.e(TAG, "check current mode command: 4 " + CurrentMode);
					break;
				case SERIALPORT_1: CurrentMode = Modes.SERIAL_PORT_1_MODE;
					if (help) Log.e(TAG, "check current mode command: 5 " + CurrentMode);
					break;
				case SERIALPORT_2: CurrentMode = Modes.SERIAL_PORT_2_MODE;
					if (help) Log.e(TAG, "check current mode command: 6 " + CurrentMode);
					break;
				case CLSCR: CurrentMode = Modes.CLSCR_MODE;
					if (help) Log.e(TAG, "check current mode command: 8 " + CurrentMode);
					break;
				case SAM: CurrentMode = Modes.SAM_MODE;
					if (help) Log.e(TAG, "check current mode command: 7 " + CurrentMode);
					break;
				}

				return Setup.SUCCESS;
			} else {
				if (help)	Log.e(TAG, "Mode change Fail");
				return Setup.FAILURE;
			}
	}

	/**
	 * doDeviceReset returns at once while this is true. iResetDevice1 clears it, so the next
	 * doDeviceReset runs the full sequence again.
	 */
	boolean	bDeviceReset	= false;

	boolean isDeviceReset() {
		return bDeviceReset;
	}

	void setDeviceReset(boolean bDeviceReset) {
		this.bDeviceReset = bDeviceReset;
	}

	/**
	 * ScrMode carries the same bytes as cmdPriSC and PrnMode the same as cmdPrinterMag; these are
	 * sent through sendrecv rather than through iModeChange.
	 */
	private static final byte[] ScrMode = new byte[] { (byte) 0x8A, (byte) 0xC9, (byte) 0x93, (byte) 0x04, (byte) 0x5E };
	private static final byte[] PrnMode = new byte[] { (byte) 0x8A, (byte) 0xC9, (byte) 0x92, (byte) 0x04, (byte) 0x5F };
	/**
	 * Sent by doDeviceReset after the device has been identified, followed by a long fixed delay.
	 */
	private static final byte[] RESETBaudChange = new byte[] { (byte) 0x8A, (byte) 0xC8, (byte) 0x04 };
	   
	/**
	 * Packet size chosen once per reset by getCurrentPaketSize(EsysDevice, String). It starts at
	 * CMP_256 until doDeviceReset runs.
	 */
	enum Packet {CMP_256,CMP_2200,UN_CMP}
	Packet pCurrentPacket=Packet.CMP_256;
	Packet getCurrentPaketSize(){
		return pCurrentPacket;
	}
	
	enum EsysDevice{Impress,Leopard,Falcon,Lily,Identi5,Leopard_Mini,Pride,Legend,Impress_IBC,Unknown}
	/**
	 * Set in doDeviceReset from the serial-number prefix; Impress is only the starting value.
	 */
	EsysDevice eCurrentDevice=EsysDevice.Impress;
	EsysDevice getCurrentDevice(){
		return eCurrentDevice;
	}
	enum Controller{Freescale,Renasys,NXP}
	Controller eCurrCntrlr=Controller.Freescale;
	Controller getCurrentCtrl() {
		return eCurrCntrlr;
	}

	/**
	 * Impress always gets CMP_256. For other devices the firmware string must contain 'V'. The
	 * controller is chosen by letters: 'R' gives Renasys, else "GEN" gives Freescale, else 'N'
	 * gives NXP, else Freescale. "GEN" is tested before 'N', so such strings stay Freescale even
	 * though they contain N. The version text after the last 'V' is stripped of dots and letters,
	 * its leading number is parsed, and the result is compared with a threshold for each device.
	 * Any case that is not matched ends with CMP_256.
	 */
	Packet getCurrentPaketSize(EsysDevice edev,String firmware){

		if(edev==EsysDevice.Impress)
			return Packet.CMP_256;
		else{
			if(help)Log.e(TAG,"Device : "+edev+", Firmware : "+firmware);
			// An empty firmware string, which doDeviceReset passes when the query fails, ends here
			// with CMP_256.
			if(!firmware.contains("V"))
			{
				return Packet.CMP_256;
			}
			Controller lController=Controller.Freescale;
			if(firmware.contains("R"))
				lController=Controller.Renasys;
			else if(firmware.contains("GEN"))
				lController=Controller.Freescale;
			else if(firmware.contains("N"))
				lController=Controller.NXP;

			// split drops trailing empty strings, so a string ending in V uses the text before
			// that V. Example: "V0.08RV" splits to ["", "0.08R"], so sVer is "0.08R".
			String[] sVerArr=firmware.split("V");
			String sVer=sVerArr[sVerArr.length-1];

			if(help)Log.e(TAG,"Version Only : "+sVer);
			if(lController==Controller.Renasys){
				if(help)Log.e(TAG,"Controller : "+lController);
				switch(edev){
					case Falcon:if(firmware.contains("R")){
						String s=sVer.replaceAll( "R", "");
						if(sVer.contains("V")){
							s=sVer.replaceAll( "V", "").trim();
							s=s.replace(".","").trim();
							if(help)Log.e(TAG,edev+", s : "+s);

							// The regex splits at each point where a digit is followed by a
							// non-digit, so part[0] is the leading number with its digits joined.
							// A non-numeric start makes parseInt throw NumberFormatException,
							// which this method does not catch.
							String []part=s.split("(?<=\\d)(?=\\D)");
							s=part[0].trim();
							if(help)Log.e(TAG,"Final val : "+s);
							int iv=Integer.parseInt(s);
							if(help)Log.e(TAG,"Final val INT : "+iv);

							if(iv>=5){
								if(help)Log.e(TAG,edev+", Identified [V0.05RV and above]: "+sVer+", returning "+Packet.CMP_2200);
								return Packet.CMP_2200;
							}
						}
						// Example for Falcon: sVer "0.08R" loses the R to give "0.08", then the
						// dot to give "008". That parses to 8, and 8 >= 8 returns CMP_2200, while
						// "0.07R" would give 7 and fall through to CMP_256.
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);

						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);

						if(iv>=8){
							if(help)Log.e(TAG,edev+", Identified [V0.08RV and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;

					// Renasys thresholds: Leopard needs at least 5, Leopard_Mini at least 8 and
					// Pride at least 1. Other devices return CMP_256 from the default case.
					case Leopard:if(firmware.contains("R")){
						String s=sVer.replaceAll( "R", "");
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);

						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);

						if(iv>=5){
							if(help)Log.e(TAG,edev+", Identified [V0.05R and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;

					case Leopard_Mini:if(firmware.contains("R")){
						String s=sVer.replaceAll( "R", "");
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);

						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);

						if(iv>=8){
							if(help)Log.e(TAG,edev+", Identified [V0.08R and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;
					case Pride:if(firmware.contains("R")){
						String s=sVer.replaceAll( "R", "");
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);
						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);
						if(iv>=1){
							if(help)Log.e(TAG,edev+", Identified [V0.08R and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;
					default:if(help)Log.e(TAG,edev+", Identified DEFAULT : "+sVer+", returning "+Packet.CMP_256);
						return Packet.CMP_256;
				}
			}
			else if(lController==Controller.Freescale){
				if(help)Log.e(TAG,"Controller : "+lController);
				switch(edev){
					// Freescale Falcon example: sVer "1.9" becomes "19", and 19 >= 19 gives
					// CMP_2200; "1.8" gives 18 and falls to CMP_256.
					case Falcon: {
						if(help)Log.e(TAG,edev+", sVer : "+sVer);
						String s=sVer.replace(".","");
						if(help)Log.e(TAG,edev+", s : "+s);
						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)	Log.e(TAG,"Final val INT : "+iv);
						if(iv>=19){
							if(help)Log.e(TAG,edev+", Identified [V1.9 and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
						break;
					}
					// Freescale Leopard compares the number and the first letter after it. "1.9"
					// gives 19 > 18, so CMP_2200. "1.8F" gives 18 with letter 'F' (byte 70 >= 70),
					// so CMP_2200. "1.8E" gives 18 with 'E' (69), and "1.7F" gives 17; both fall
					// to CMP_256.
					case Leopard: {
						String s=sVer.replace(".","").trim();
						if(help)Log.e(TAG,"Final val : "+s);
						String []part=s.split("(?<=\\d)(?=\\D)");
						if(help)	Log.e(TAG,"part[0] : "+part[0].trim());
						boolean blStrVer=false;
						boolean blIntVer=false;
						if(part.length>1){
							if(help)Log.e(TAG,"part[1] : "+part[1].trim());
							// Uses the first byte of the text after the number as its character
							// code, so any letter from 'F' upward, or any other byte of 70 or
							// more, sets blStrVer.
							int val=part[1].trim().getBytes()[0]&0xFF;
							if(help)Log.e(TAG,"part[1] (A65 B66 C67 D68 E69 F70 G71) INT val : "+val);
							if(val>=70)
								blStrVer=true;
						}
						int iv=Integer.parseInt(part[0].trim());
						if(help)Log.e(TAG,"Final val INT : "+iv);
						if(iv>=18){
							blIntVer=true;
						}
						if(iv>18){
							if(help)Log.e(TAG,edev+", Identified [V1.8F and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
						if(blIntVer&&blStrVer){
							if(help)Log.e(TAG,edev+", Identified [V1.8F and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
						break;
					}
					// Leopard_Mini on Freescale breaks out and so ends with the final CMP_256, the
					// same as the default case.
					case Leopard_Mini:
						break;
					default: return Packet.CMP_256;
				}
			}
			else if(lController==Controller.NXP){
				if(help)Log.e(TAG,"Controller : "+lController);
				// NXP thresholds are all 1, so Falcon, Leopard or Pride firmware with 'N' and a
				// leading number of 1 or more gets CMP_2200; for example sVer "0.01N" becomes
				// "001", which parses to 1.
				switch(edev){
					case Falcon:
						if(firmware.contains("N")){
							String s=sVer.replaceAll( "N", "");
							if(sVer.contains("V")){
								s=sVer.replaceAll( "V", "").trim();
								s=s.replace(".","").trim();
								if(help)Log.e(TAG,edev+", s : "+s);

								String []part=s.split("(?<=\\d)(?=\\D)");
								s=part[0].trim();
								if(help)Log.e(TAG,"Final val : "+s);
								int iv=Integer.parseInt(s);
								if(help)Log.e(TAG,"Final val INT : "+iv);

								if(iv>=1){
									if(help)Log.e(TAG,edev+", Identified [V0.05RV and above]: "+sVer+", returning "+Packet.CMP_2200);
									return Packet.CMP_2200;
								}
							}
							s=s.replace(".","").trim();
							if(help)Log.e(TAG,edev+", s : "+s);

							String []part=s.split("(?<=\\d)(?=\\D)");
							s=part[0].trim();
							if(help)Log.e(TAG,"Final val : "+s);
							int iv=Integer.parseInt(s);
							if(help)Log.e(TAG,"Final val INT : "+iv);

							if(iv>=1){
								if(help)Log.e(TAG,edev+", Identified [V0.08RV and above]: "+sVer+", returning "+Packet.CMP_2200);
								return Packet.CMP_2200;
							}
						}
						break;

					case Leopard:if(firmware.contains("N")){
						String s=sVer.replaceAll( "N", "");
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);

						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);

						if(iv>=1){
							if(help)Log.e(TAG,edev+", Identified [V0.05R and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;

					case Pride:if(firmware.contains("N")){
						String s=sVer.replaceAll( "N", "");
						s=s.replace(".","").trim();
						if(help)Log.e(TAG,edev+", s : "+s);
						String []part=s.split("(?<=\\d)(?=\\D)");
						s=part[0].trim();
						if(help)Log.e(TAG,"Final val : "+s);
						int iv=Integer.parseInt(s);
						if(help)Log.e(TAG,"Final val INT : "+iv);
						if(iv>=1){
							if(help)Log.e(TAG,edev+", Identified [V0.08R and above]: "+sVer+", returning "+Packet.CMP_2200);
							return Packet.CMP_2200;
						}
					}
					break;
					default:if(help)Log.e(TAG,edev+", Identified DEFAULT : "+sVer+", returning "+Packet.CMP_256);
						return Packet.CMP_256;
				}
			}
			return Packet.CMP_256;
		}
	}
	
	/**
	 * Prefix checks are case-sensitive and run in this order. For example "FIMA1234" gives Falcon,
	 * "PE..." gives Pride, and "lep..." gives Unknown. A null name throws NullPointerException.
	 */
	EsysDevice getCurrentDevice(String sDevName){
		if(sDevName.startsWith("SLNO"))
			return EsysDevice.Impress;
		else if(sDevName.startsWith("LEP")||sDevName.startsWith("LEA"))
			return EsysDevice.Leopard;
		else if(sDevName.startsWith("LMP")||sDevName.startsWith("LMA"))
			return EsysDevice.Leopard_Mini;
		else if(sDevName.startsWith("FIMP")||sDevName.startsWith("FIMA"))
			return EsysDevice.Falcon;
		else if(sDevName.startsWith("IIMP")||sDevName.startsWith("IIMA"))
			return EsysDevice.Identi5;
		else if(sDevName.startsWith("LIMP")||sDevName.startsWith("LIMA"))
			return EsysDevice.Lily;
		else if(sDevName.startsWith("PG")||sDevName.startsWith("PE"))
			return EsysDevice.Pride;
		else
			return EsysDevice.Unknown;

	}

	//Leopard Plus code
	public DeviceType getRenratraDeviceType() {
		// The first model string must match exactly; the other three are compared ignoring case.
		// The static isLeopardPlus is updated on every call, so the last check wins for all
		// instances.
		String buildModel = android.os.Build.MODEL;
		if (buildModel.equals("UniPOS A5") || Build.MODEL.equalsIgnoreCase("Leopard+") || Build.MODEL.equalsIgnoreCase("LEOPARD_PLUS") || Build.MODEL.equalsIgnoreCase("sl8541e_su806_v2_Natv")) {
			Log.e(TAG, "Device : " + buildModel);
			isLeopardPlus = true;
			return DeviceType.UNIFAMILY;
		} else {
			Log.e(TAG, "Device " + " : " + buildModel);
			isLeopardPlus = false;
			return DeviceType.GENERIC;
		}
	}

	/**
	 * Result of getRenratraDeviceType: UNIFAMILY for the listed models, GENERIC for any other.
	 */
	public enum DeviceType{
		GENERIC, UNIFAMILY
	}

	//FPS sdk aidl intergration start

	public static AidlFPS fpService = null;
	/**
	 * Static and shared by all instances. It is set only when the bound service connects, which
	 * happens asynchronously on the main thread after bindService; until then the FPS methods
	 * below see null.
	 */
	public static boolean service_con = false;
	/**
	 * Converts the binder to the service interface on connect, and clears both the reference and
	 * the flag if the service process goes away.
	 */
	private final ServiceConnection serConnSDKFPS = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			fpService = AidlFPS.Stub.asInterface(iBinder);
			Log.e(TAG, "onServiceConnected: " + fpService);
			service_con = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "onServiceDisconnected: ");
			fpService = null;
			service_con = false;

		}
	};

	/**
	 * Binds with an explicit action and package. BIND_AUTO_CREATE starts the service if it is not
	 * running. The boolean from bindService is not checked, so a missing service simply leaves
	 * fpService null.
	 */
	private void bindingSDK(Context context) {
		Log.e(TAG, "bindingSDK: ");
		Intent intent = new Intent();
		intent.setAction("com.melleBex.fpssdkservice.FPS_Service");
		intent.setPackage("com.melleBex.fpssdkservice");
		context.bindService(intent, serConnSDKFPS, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Same pattern as the FPS binding; the printer and smart-card services live in one package but
	 * are reached through two different actions.
	 */
	public static AidlPrint printerService = null;
	public static boolean service_con_printer = false;
	private final ServiceConnection serConnSDKPrinter = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			printerService = AidlPrint.Stub.asInterface(iBinder);
			Log.e(TAG, "onServiceConnected: " + printerService);
			service_con_printer = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "onServiceDisconnected: ");
			printerService = null;
			service_con_printer = false;

		}
	};

	private void bindingPrinterSDK(Context context) {
		Log.e(TAG, "bindingPrinterSDK: ");
		Intent intent = new Intent();
		intent.setAction("com.renratra.service.printservice");
		intent.setPackage("com.renratra.sdkservice");
		context.bindService(intent, serConnSDKPrinter, Context.BIND_AUTO_CREATE);
	}

	public static AidlSDK smartCardService = null;
	public static boolean service_con_smartCards = false;
	private final ServiceConnection serviceConSmartCard = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			smartCardService = AidlSDK.Stub.asInterface(iBinder);
			Log.e(TAG, "onServiceConnected: " + smartCardService);
			service_con_smartCards = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.e(TAG, "onServiceDisconnected: ");
			smartCardService = null;
			service_con_smartCards = false;
		}
	};

	private void bindingSmartCardSDK(Context context) {
		Log.e(TAG, "bindingSmartCardSDK: ");
		Intent intent = new Intent();
		intent.setAction("com.renratra.service.SDKService");
		intent.setPackage("com.renratra.sdkservice");
		context.bindService(intent, serviceConSmartCard, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sets the service timeout, then calls InitFPS with a fixed argument. A null service or a
	 * remote exception gives -100; otherwise the service's own return code is passed through.
	 */
	public int initFPS() {
		int ret;
		if (fpService != null) {
			try {
				fpService.setTimeout(6);
				ret = fpService.InitFPS(102);
				Log.e(TAG, "Ret : " + ret);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "FPSService Exception: " + e.getMessage());
				ret = -100;
			}
		} else {
			Log.e(TAG, "FPSService: " + "FPService null");
			ret = -100;
		}
		return ret;
	}

	/**
	 * Starts from a fresh response so a result object is always returned. The code is -100 when
	 * the service is missing or the call throws; otherwise the service's object replaces it.
	 */
	public SensorResponse captureFPSSDK() {
		SensorResponse sensorResponse = new SensorResponse();
		if (fpService != null) {
			try {
				sensorResponse = fpService.captureFPS();
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "FPSService Exception: " + e.getMessage());
				sensorResponse.responseCode = -100;
			}
		} else {
			Log.e(TAG, "FPSService: " + "FPService null");
			sensorResponse.responseCode = -100;
		}
		return sensorResponse;
	}

	/**
	 * If the remote call throws, the fresh response gets -100. If fpService is null, that fresh
	 * response is returned without a code being set.
	 */
	public SensorVerifyResponse verifyFPSSDK(byte [] bFindTemplates,byte [] templates) {
		SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
		if (fpService != null) {
			try {
				sensorVerifyResponse = fpService.verifyFPSMatch(bFindTemplates,templates);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "FPSService Exception: " + e.getMessage());
				sensorVerifyResponse.responseCode = -100;
			}
		}
		return sensorVerifyResponse;
	}
	//FPS sdk aidl integration end



	enum CommSensor {BT_Morpho,BT_Pelnofen,UsbOtg_Morpho,UsbOtg_Pelnofen,UnAssigned,UsbOtg_Nbsensor}
	/**
	 * Static, so every instance sees the last sensor link picked. doDeviceReset sets BT_Morpho
	 * first and switches to BT_Pelnofen for serial numbers marked with 'A'.
	 */
	static CommSensor currCommSensor=CommSensor.UnAssigned;
	static CommSensor getCurrCommSensor() {
		return currCommSensor;
	}
	static void setCurrCommSensor(CommSensor identified) {
		Log.e(TAG," ||>>> Identified = "+identified.toString());
		currCommSensor = identified;
	}


	public enum DeviceFpsSensor{Morpho,Pelnofen,NBSensor}

	/**
	 * Starts as Morpho and is reassigned by every doDeviceReset that gets a serial number.
	 */
	private DeviceFpsSensor currDevFpsSensor=DeviceFpsSensor.Morpho;

	Printer prnt;


	void setCurrDevFpsSensor(DeviceFpsSensor currDevFpsSensor) {
		Log.e(TAG," ||>>> Identified = "+currDevFpsSensor.toString());
		this.currDevFpsSensor = currDevFpsSensor;
	}

	public DeviceFpsSensor getCurrDevFpsSensor() {
		return currDevFpsSensor;
	}

	/**
	 * Last status stored by the serial, firmware and Bluetooth helpers. Their return values do not
	 * depend on it.
	 */
	private int		returnCode 	= 0;
	/**
	 * Static, unlike task, so one timer reference is shared by all instances. Together with the
	 * static toWaitCommStopRecv, only one timed exchange at a time is tracked.
	 */
	private static Timer			timer;
	private TimerTask				task;

	/**
	 * Sequence: skip if already reset, send printer mode, read the serial number, map it to a
	 * device, query firmware for non-Impress devices, choose the packet size, then either stop
	 * early for 'A'-marked serials or send the reset command and wait. Only a missing serial
	 * number returns PR_NO_RESPONSE; a missing firmware string is replaced by "" and the reset
	 * carries on.
	 */
	protected int doDeviceReset( OutputStream outSt, InputStream inSt ) {
		if(help)Log.e(TAG,"doDeviceReset");
		if (isDeviceReset()) {
			if(help)Log.e(TAG,"Already Reset");
			return Setup.SUCCESS;
		}
		if(help)Log.e(TAG,"Resetting");
		// With longTimeOut false, sendrecv writes, waits about 550 ms and returns null without
		// reading, so this log never prints. The reply stays in the stream until the drain at the
		// start of sGetSerialNumber removes it.
		byte res[] = sendrecv( PrnMode, outSt, inSt, false);
		if (res != null) if(help)Log.e(TAG,"Printer Mode: " + HexString.bufferToHex(res));

		String serlNo = sGetSerialNumber(outSt, inSt);
		// Returns before setDeviceReset(true), so the next call tries the whole sequence again.
		if (serlNo == null) return Setup.PR_NO_RESPONSE;
		eCurrentDevice=getCurrentDevice(serlNo);

		setCurrDevFpsSensor(DeviceFpsSensor.Morpho);
		setCurrCommSensor(CommSensor.BT_Morpho);

		Log.e(TAG,"doDeviceReset: DEVICE = "+eCurrentDevice.name()+", FPS SENSOR = "+getCurrDevFpsSensor());
		String firmware="";
		// The wait after the reset command is 3000 ms for Impress and 2000 ms for every other
		// device.
		long delayDft=1500l;
		if(eCurrentDevice!=EsysDevice.Impress){
			firmware=sGetFirmwareVersion(outSt, inSt);
			// A failed query becomes "", which getCurrentPaketSize maps to CMP_256 because it
			// holds no 'V'.
			if (firmware == null) firmware = "";
			delayDft=2000l;
		}else{
			delayDft=3000l;
		}

		pCurrentPacket=getCurrentPaketSize(eCurrentDevice,firmware);
		if(help)Log.e(TAG,"SerNo : "+serlNo+", F/w No : "+firmware);

		// an 'A' at index 2 or 3 of the serial number marks an Pelnofen sensor device
		if(serlNo.charAt(3)=='A' || serlNo.charAt(3)=='a' || serlNo.charAt(2)=='A' || serlNo.charAt(2)=='a')
		{
			android.util.Log.e(TAG, "doDeviceReset: checking inside");
			setCurrDevFpsSensor(DeviceFpsSensor.Pelnofen);
			setCurrCommSensor(CommSensor.BT_Pelnofen);
			setDeviceReset(true);
			return Setup.SUCCESS;

		}

		if(help)Log.e(TAG,"pCurrentPacket >>>>>> "+pCurrentPacket);
		if(help)Log.e(TAG,"eCurrentDevice >>>>>> "+eCurrentDevice);

		// The reset uses the long wait of up to 5 s for a reply. The reply is only logged, and the
		// fixed delay that follows runs either way.
		SystemClock.sleep(300);
		res = sendrecv( RESETBaudChange, outSt, inSt, true);
		if (res != null) if(help)Log.e(TAG,"Reset Deivce : " + HexString.bufferToHex(res));
		if(help)Log.e(TAG,"Delay starts : " + delayDft);
		SystemClock.sleep(delayDft);
		if(help)Log.e(TAG,"Delay ends : " + delayDft);
		setDeviceReset(true);
		if(help)Log.e(TAG,"Device is Reset");

		// After the reset the code treats the device as being in printer mode, so the next
		// iModeChange to printer returns at once.
		CurrentMode = Modes.PRINTER_MAG_MODE;
		return Setup.SUCCESS;
	}

	private boolean checkVal(String firmware){
		return false;
	}
	/**
	 * The 1.5 s timer starts before the 250 ms pause, so about 1.25 s remain for polling. Unlike
	 * sGetSerialNumber, no drain runs before the write.
	 */
	private String sGetFirmwareVersion( OutputStream outSt, InputStream inSt ) {
		int result = 0;
		byte[] bytebuff = new byte[25];
		byte cmd[] = new byte[] { (byte) 0x8A, (byte) 0xCA, (byte) 0x04 };
		try {
			toWaitCommStopRecv = false;
			outSt.flush();
			if(help)Log.e(TAG, "Get Firmware Number Command : " + HexString.bufferToHex(cmd));
			outSt.write(cmd);
			startTimer(1500);
			SystemClock.sleep(250);
			synchronized (inSt) {
				do {
					if (toWaitCommStopRecv) {
						// The first assignment is overwritten at once; a timeout leaves returnCode
						// as PR_NO_RESPONSE and returns null.
						returnCode = FAILURE;
						cancelTimer();
						returnCode = PR_NO_RESPONSE;
						return null;
						}
				} while (inSt.available() <= 0);
				cancelTimer();
				result = inSt.read(bytebuff);
			}
			if (help && result > 0)
				Log.e(TAG, "Get Firmware Number Status: " + HexString.bufferToHex(bytebuff));
			if (result > 0) {
				// Drops two leading bytes and one trailing byte. Example: 10 bytes read give the
				// text of bytes 2 to 8. Fewer than 3 bytes make the length negative; the exception
				// is caught and null is returned.
				String s = new String(bytebuff, 2, result - 3).trim();
				if(help)Log.e(TAG, "Get Firmware Number Status: " + s);
				returnCode = Setup.SUCCESS;
				return s;
			}
			returnCode = Setup.FAILURE;
		} catch (Exception e) {
			if(help)Log.e(TAG, "Exception Generated...!");
			e.printStackTrace();
			returnCode = Setup.FAILURE;
		}
		return null;
	}
	/**
	 * Drains stale bytes first, then sends a four-byte query and waits up to 1.5 s from the write,
	 * polling after a 200 ms pause. One read of at most 25 bytes is taken, so a longer reply
	 * leaves its tail in the stream.
	 */
	private String  sGetSerialNumber( OutputStream outSt, InputStream inSt ) {
		int result = 0;
		byte[] bytebuff = new byte[25];
		byte cmd[] = new byte[] { (byte) 0x8A, (byte) 0xCD, (byte) 0x99, (byte) 0x04};
		try {
			vFlushJunkData(inSt);
			toWaitCommStopRecv = false;
			outSt.flush();
			if(help)Log.e(TAG, "Get Serial Number Command : " + HexString.bufferToHex(cmd));
			outSt.write(cmd);
			startTimer(1500);
			SystemClock.sleep(200);
			synchronized (inSt) {
				do{
					if(toWaitCommStopRecv){returnCode = FAILURE;cancelTimer();returnCode = PR_NO_RESPONSE; return null;}
				} while (inSt.available() <= 0);
				cancelTimer();
				result = inSt.read(bytebuff);
			}
			if(help)Log.e(TAG,"Get Serial status: " + HexString.bufferToHex(bytebuff));
			if (result > 0) {
				// Drops three leading bytes and one trailing byte. Example: 20 bytes read give the
				// trimmed text of bytes 3 to 18. Fewer than 4 bytes throw; the exception is caught
				// and null is returned.
				String s = new String(bytebuff, 3, result - 4).trim();
				if(help)Log.e(TAG,"Get Serial status: " + s);
				returnCode = Setup.SUCCESS;
				return s;
			}
			returnCode = Setup.FAILURE;
		} catch (Exception e) {
			if(help)Log.e(TAG, "Exception Generated...!");
			e.printStackTrace();
			returnCode = Setup.FAILURE;
		}
		return null;
	}

	/**
	 * Returns ILLEGAL_LIBRARY unless the demo flag is set and DEMO_VERSION unless the full flag is
	 * set. After a demo license this gives DEMO_VERSION; only a full-type activation, which sets
	 * both flags, reaches the reset.
	 */
	public int iResetDevice(OutputStream outSt, InputStream inSt){
		if(help)Log.e(TAG,"iResetDevice");
		if(!isDemoMode())	return ILLEGAL_LIBRARY;
		if(!isFullMode())	return DEMO_VERSION;

		return iResetDevice1(outSt, inSt);

	}

	/**
	 * Sends nothing; it only clears the reset flag so that the next doDeviceReset re-identifies
	 * and resets the device.
	 */
	private int iResetDevice1(OutputStream outSt, InputStream inSt){
		setDeviceReset(false);
		return Setup.SUCCESS;
	}
	public int iReInitializeStreams(OutputStream outSt, InputStream inSt){
		if(help)Log.e(TAG,"iReInitializeStreams");
		if(!isDemoMode())	return ILLEGAL_LIBRARY;
		if(!isFullMode())	return DEMO_VERSION;

		return iReInitializeStreams1(outSt, inSt);
	}
	/**
	 * Stores the new streams as the global pair and raises every per-peripheral changed flag so
	 * each peripheral picks them up. It then drains stale bytes, sends printer mode without
	 * reading a reply, waits 1 s and records PRINTER_MAG_MODE.
	 */
	private int iReInitializeStreams1(OutputStream outSt, InputStream inSt){
		try {
			try {
				if (outSt == null || inSt == null) return	PARAM_ERROR;
			} catch (Exception e) {
				return	PARAM_ERROR;
			}
			setInpStGlb(inSt);
			setOutstGlb(outSt);
			setIOstGlbChanged(true);
			vFlushJunkData(inSt);
			byte res[] = sendrecv(PrnMode, outSt, inSt, false);
			if (res != null) {
				if(help)Log.e(TAG,"Sending Printer Mode: " + HexString.bufferToHex(res));
			}
			SystemClock.sleep(1000);
			CurrentMode = Modes.PRINTER_MAG_MODE;
			return Setup.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return Setup.FAILURE;
		}
	}
	 public int iIsDeviceConnected(OutputStream outSt, InputStream inSt){
		 if(help)Log.e(TAG,"iReInitializeStreams");
		if(!isDemoMode())	return ILLEGAL_LIBRARY;
		if(!isFullMode())	return DEMO_VERSION;

		return iIsDeviceConnected1(outSt, inSt);
	}

	/**
	 * Probes the link: the smart-card mode command is sent with the long wait, and any reply
	 * counts as connected. Printer mode is then sent back. CurrentMode becomes PRINTER_MAG_MODE
	 * whether or not that second reply arrives.
	 */
	private int iIsDeviceConnected1(OutputStream outSt, InputStream inSt) {
		try {
			try {
				if (outSt == null || inSt == null) return PARAM_ERROR;
			} catch (Exception e) {
				return PARAM_ERROR;
			}
			setInpStGlb(inSt);
			setOutstGlb(outSt);
			setIOstGlbChanged(true);
			vFlushJunkData(inSt);
			if(help)Log.e(TAG,"Sending SCR Mode: " + HexString.bufferToHex(ScrMode));
			byte res[]=sendrecv(ScrMode, outSt, inSt, true);
			// The 1 s pause runs before the null check, so a failed probe also takes this extra
			// second on top of the wait of up to 5 s.
			SystemClock.sleep(1000);
			if (res != null) {
				if(help)Log.e(TAG,"Response SCR Mode: " + HexString.bufferToHex(res));
				byte res1[]=sendrecv(PrnMode, outSt, inSt, true);
				if (res1 != null) if(help)Log.e(TAG,"Response Prn Mode: " + HexString.bufferToHex(res1));
				CurrentMode = Modes.PRINTER_MAG_MODE;
				return Setup.SUCCESS;
			}
			else {
				if(help)Log.e(TAG,"Response SCR Mode Not Received ");
				return Setup.FAILURE;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return Setup.FAILURE;
		}
	}

	private long				timeOut				= 3000l;
	/**
	 * Static and volatile because the Timer thread writes it while reading loops on the caller's
	 * thread poll it. Each exchange clears it before writing its command.
	 */
	private static volatile boolean	toWaitCommStopRecv	= false;

	/**
	 * call back handler method after timeout for getting response
	 * 
	 * @return
	 */
	private TimerTask timeOutTask() {
		// On expiry it raises the flag and releases the timer. A reading loop that then calls
		// cancelTimer finds timer null; that call's exception is swallowed.
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				if(help)Log.e(TAG, "<<<<<<<<<<<<<<<< Timeout Happened >>>>>>>>>>>>>>>");
				toWaitCommStopRecv = true;
				cancelTimer();
			}
		};
		return timer;
	};

	/**
	 * Start Timer For Read the response is Expected Time Out
	 * 
	 * @param lTimeOut
	 */
	private void startTimer(long lTimeOut) {
		// Each call creates a new Timer thread and overwrites the static field without cancelling
		// the old one, so callers cancel before starting again, as sendrecv does before its retry.
		try {
			timer = new Timer();
			task = timeOutTask();
			if(help)Log.e(TAG, "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
			timer.schedule(task, lTimeOut);
		} catch (Exception e) {
		}
	}

	/**
	 * A second call finds timer null; the NullPointerException is caught and the log is skipped,
	 * so nothing else changes.
	 */
	private void cancelTimer() {
		try {
			timer.cancel();
			task = null;
			timer = null;

		if(help)Log.e(TAG, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
		} catch (Exception e) {
		}
	}

	/**
	 * With longTimeOut false it writes, waits about 550 ms, never reads and returns null. With
	 * true it waits up to 5 s for data, pauses 500 ms so more bytes can arrive, reads up to 25
	 * bytes and returns them. Synchronized, so exchanges on one instance run one at a time.
	 */
	private synchronized byte[] sendrecv(byte[] cmd, OutputStream outSt,InputStream inSt,boolean longTimeOut) { 
		int len = 0;
		String stTmp;
		byte[] bytebuff = new byte[25];

		try {
			if (help) Log.e(TAG, "Command is " + HexString.bufferToHex(cmd));
			toWaitCommStopRecv = false;
			
			outSt.flush();
			SystemClock.sleep(50);
			long timeout = 1500l;
			if(longTimeOut){
				timeout = 5000l;
			}
			// The timer starts before the write, so the timeout window includes the time spent
			// writing.
			startTimer(timeout);

			outSt.write(cmd);

			while (true) {
				synchronized (inSt) {
					do {
						if (toWaitCommStopRecv) {
							cancelTimer();
							if (help) {
								Log.e(TAG, "No Response ");
							}
							return null;
						}
					} while (longTimeOut && (inSt.available() <= 0));
					cancelTimer();
					SystemClock.sleep(500L);
					if (longTimeOut) {
						len = inSt.read(bytebuff);
						// a response starting with 0x30 is discarded and read again
						if (bytebuff[0] == (byte) 0x30) {
							// The 0x30 reply is dropped and a fresh 5 s window starts for the next
							// one; continue leaves and re-enters the stream lock.
							startTimer(timeout);
							continue;
						}
					}
				}
				if (len > 0 && longTimeOut) {
					SystemClock.sleep(100L);
					if (help)	Log.e(TAG, "Response is : " + len + " : " + HexString.bufferToHex(bytebuff, 0, len));
					break;
				}
				if (help)	Log.e(TAG, "Response is not Expected");
				break;
			}
		} catch (Exception e) {
			if (help)	Log.e(TAG, "sendrecv Exception Generated : " + e);
			e.printStackTrace();
			return null;
		}
		if (longTimeOut) {
			// Only the first len bytes are converted to hex and back, so the returned array is
			// built from the reply and not from the rest of the 25-byte buffer.
			stTmp = HexString.bufferToHex(bytebuff, 0, len);
			return HexString.hexToBuffer(stTmp);
		}
		return null;
	}
	/**
	 * Volatile flag checked first by iVerifyDevice. Activation sets it true for demo and full
	 * licenses and false for a device-list license, so only the latter makes iVerifyDevice query
	 * the hardware.
	 */
	private volatile boolean bDeviceVerified = false;

    protected boolean isDeviceVerified() {
        return bDeviceVerified;
    }

    void setDeviceVerified(boolean bDeviceVerified) {
        this.bDeviceVerified = bDeviceVerified;
    }

    private InputStream instreamVerifier = null;
	private static String DevGlobal="";

	/**
	 * Holds the license type parsed in blActivateLibrary; it starts as DEMO_MODE.
	 */
	enum LicnseTypes {DEMO_MODE,FULL_VERSION,DEVICE_LIST,VALIDITY}
	LicnseTypes CurrLicense=LicnseTypes.DEMO_MODE;

	/**
	 * The first 16 bytes of the license resource are read as the IV, which matches the AES block
	 * size.
	 */
	private static final int IV_LENGTH = 16;

	protected LicnseTypes getCurrLicense() {
		return CurrLicense;
	}

	void setCurrLicense(LicnseTypes currLicense) {
		CurrLicense = currLicense;
	}

	/**
	 * Used for device-list licenses. It switches to printer mode if needed, a failed switch giving
	 * SM_INACTIVE_PERIPHERAL. It then sends the serial query, waits a fixed 1 s and reads once.
	 * The name is cut from the reply and compared with each trimmed line of DevListGlb. A match
	 * marks the device verified, so later calls return SUCCESS without any I/O.
	 */
	protected synchronized int iVerifyDevice(String stDevSerialNo, OutputStream outSt, InputStream inSt) {
        if (isDeviceVerified()) return Setup.SUCCESS;
        if (inSt == null || outSt == null) return Setup.FAILURE;
        instreamVerifier = inSt;
        byte[] bytebuff = new byte[30];
        int result = 0;
        String DevName = "";
        if (iGetCurrentMode() != PRINTER_MAGCARD) {
		    int i = iModeChange(PRINTER_MAGCARD, outSt, inSt);
		    if (i != Setup.SUCCESS) {
			    return Setup.SM_INACTIVE_PERIPHERAL;
		    }
        }
        byte cmd[] = new byte[]{(byte) 0x8A, (byte) 0xCD, (byte) 0x99, (byte) 0x04};

        try {
            outSt.flush();
            SystemClock.sleep(100);
            outSt.write(cmd);

            SystemClock.sleep(1000);
            synchronized (inSt) {
                result = inSt.read(bytebuff);
            }
            if(help)Log.e(TAG, "Response 1 is " + HexString.bufferToHex(bytebuff, 0, result));
            byte[] name = new byte[30];
            // Copies reply bytes 3 to 22 whatever the read length was. Positions never filled stay
            // zero, and trim removes those NUL characters, because it strips every character up to
            // a space.
            System.arraycopy(bytebuff, 3, name, 0, 20);
            if(help)Log.e(TAG, "Response 2 is " + HexString.bufferToHex(name));
            String stName = new String(name);
            if(help)Log.e(TAG, "Response 3 is " + stName.trim());
            DevName=stName.trim();
            // Keeps the text after the first ':'; with no colon, indexOf gives -1 and the whole
            // trimmed string is kept.
            DevName=DevName.substring(DevName.indexOf(":")+1);
        } catch (IOException e) {
        	if(help)Log.e(TAG, "Exception Generated...!");
            e.printStackTrace();
            return Setup.FAILURE;
        }
        String [] DevList=DevListGlb;
        if(help)Log.e(TAG, ">>>> The device is : "+DevName);
        boolean devPresent=false;
        // Every decrypted line is compared, the header fields at indices 0 to 7 included, not only
        // the device entries.
        for(int i=0;i<DevList.length;i++) {
        	if(DevName.equals(DevList[i].trim())) {
        		devPresent=true;
        		setDeviceVerified(true);
        		if(help)Log.e(TAG, "The impress device "+DevList[i]+" is verified");
        		break;
        	}
        }
        if(devPresent){
        	if(help)Log.e(TAG, "The impress device "+DevName+" is verified");
            setDeviceVerified(true);
        	return Setup.SUCCESS;
        }
        else {
        	if(help)Log.e(TAG, "The impress device "+DevName+" is NOT verified");
        	return Setup.FAILURE;
        }
	}

    /**
     * Decrypts the rest of the stream with AES in CFB8 mode without padding. The key is the
     * password's bytes in the platform charset, so their count must be 16, 24 or 32 or Cipher.init
     * throws. The text is gathered in 1024-byte chunks, split on newlines, and the first 8 lines
     * are reduced to the trimmed text after their first ':'.
     */
    private static String[] decryptDevData(InputStream in, String password) throws Exception {
         byte[] iv = new byte[IV_LENGTH];
         in.read(iv);
         if(help)Log.e(TAG, ">>> Decrypting");
         Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
         SecretKeySpec keySpec = new SecretKeySpec(password.getBytes(), "AES");
         IvParameterSpec ivSpec = new IvParameterSpec(iv);
         cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
         in = new CipherInputStream(in, cipher);
         byte[] buf = new byte[1024];
         int numRead = 0;
         StringBuffer stBuf=new StringBuffer();
         while ((numRead = in.read(buf)) >= 0) {
             stBuf=stBuf.append(new String(buf, 0, numRead));
         }
         String stFinal=stBuf.toString();
        if(help)Log.e(TAG, "Decoded Data : \n"+stFinal);
         String [] stFinalData=stFinal.split("\n");
         if(help)Log.e(TAG, "Decoded Data Lines: "+stFinalData.length);
         for(int i=0;i<stFinalData.length;i++){
        	 // Lines from index 8 on are kept whole, so device entries need no label. Example: a
        	 // line "Name: X" at index 1 becomes "X".
        	 if(i<8) 
        		 stFinalData[i]=stFinalData[i].substring(stFinalData[i].indexOf(":")+1).trim();	 
			if(help)Log.e(TAG, "Data i : "+(i+1)+" : "+stFinalData[i].trim());
        	
         }
         if(help)Log.e(TAG, ">>> Decrypting Over "+stFinalData.length);
         return stFinalData;
    }
    
    /**
     * Once true, blActivateLibrary returns true straight after its service-binding step. Only the
     * successful license path sets it.
     */
    private volatile boolean blAlreadyActivated=false;
	Context contextofApplication;
	int iDeviceListFileId;
	/**
	 * Receives every decrypted line. The dialog and log code treat index 9 onward as the licensed
	 * device entries.
	 */
	String [] DevListGlb=new String[]{};

	/**
	 * Its bytes form the AES key in decryptDevData, so their count must be a valid AES key size.
	 */
	private static String linkit="YOUR_LICENSE_KEY";

	/**
	 * Opens a raw resource by id and hands the stream to the main overload; the stream is not
	 * closed here.
	 */
	public boolean blActivateLibrary(Context context, int iRawFileId){
		contextofApplication=context;
		InputStream istream=context.getResources().openRawResource(iRawFileId);
		return blActivateLibrary(context,istream);
	}

	public void setContextofApplication(Context contextofApplication) {
		this.contextofApplication = contextofApplication;
	}

	Context getContext(){
		return contextofApplication;
	}

	/**
	 * Builds the same fixed JSON text on every call and logs it before returning it.
	 */
	public String getSdkDetails(){
		Log.e(TAG, "getSdkDetails");
		String sJson= "{\n" +
				"\"ProwessSDK\":\"3.4.1\"\n" +
				"}";
		Log.e(TAG, "getSdkDetails: " + sJson);
		return sJson;
	}


	/**
	 * Bound to the main looper when the instance is built; used only to post the delayed initFPS
	 * call.
	 */
	Handler mainHandler =new Handler(Looper.getMainLooper()) ;

	Runnable myRunnable ;

	public boolean blActivateLibrary(final Context context, InputStream inStRawFileId) {

		contextofApplication = context;
		// Runs on every call, even after activation, so repeated calls bind the services again on
		// matching models.
		getRenratraDeviceType();
		if(isLeopardPlus) {
			bindingSDK(contextofApplication);
			bindingPrinterSDK(contextofApplication);
			bindingSmartCardSDK(contextofApplication);

			myRunnable= new Runnable() {

				@Override
				public void run() {

					int ret = initFPS();
					Log.e(TAG, "initFPS Response : " + ret);
				}
			};
			// The 3 s delay gives the asynchronous bindings time to connect. If fpService is still
			// null then, initFPS just logs and returns -100, and nothing retries it.
			mainHandler.postDelayed(myRunnable, 3000);
		}
		if (blAlreadyActivated)
			return true;

		try {
			InputStream istream =inStRawFileId;
			BufferedInputStream is = new BufferedInputStream(istream);
			if(help)Log.e(TAG, "Enq/Deq Just Started....!");
			// Fields 0 to 7 are read below, so a resource with fewer than 8 lines throws; the
			// catch block then falls back to demo mode.
			String [] dataFields=decryptDevData(is, linkit);
			DevListGlb=dataFields;
			if(help)Log.e(TAG, "Setup " +"0 Library: "+ dataFields[0]);
			if(help)Log.e(TAG, "Setup " +"1 Cutomer Name: "+ dataFields[1]);
			if(help)Log.e(TAG, "Setup " +"2 Customer Address: "+ dataFields[2]);
			if(help)Log.e(TAG, "Setup " +"3 Customer City: "+ dataFields[3]);
			if(help)Log.e(TAG, "Setup " +"4 Status Alert Box: "+ dataFields[4]);
			if(help)Log.e(TAG, "Setup " +"5 Demo/Full Versoin: "+ dataFields[5]);
			if(help)Log.e(TAG, "Setup " +"6 Peripherals: "+ dataFields[6]);
			if(help)Log.e(TAG, "Setup " +"7 Version: "+ dataFields[7]+"\n");

			boolean executionDemo=false;
			boolean executionFull=false;
			boolean showAlartBox=true;
			if(dataFields[0].equals("Prowess_Licence")){
				System.out.println("Proper Library");
				if(dataFields[4].equals("Dont_Disp_AlertBox")) {
					showAlartBox = false;
					Log.e(TAG, "blActivateLibrary: show alert box");
				}


				if(dataFields[5].equals("Demo_Version")) {
					Log.e(TAG, "blActivateLibrary: if condition - Demo version");
					executionDemo=true;
					setCurrLicense(LicnseTypes.DEMO_MODE);
					this.setDeviceVerified(true);
				}
				// Three license values count as full. Only Device_List leaves the device
				// unverified, so that iVerifyDevice must later match the hardware against the
				// list.
				if(dataFields[5].equals("Full_Version")||dataFields[5].equals("Device_List")||dataFields[5].equals("Validity")){
					Log.e(TAG, "blActivateLibrary: if condition - full version");
					executionFull=true;
					if(dataFields[5].equals("Full_Version")) {
						setCurrLicense(LicnseTypes.FULL_VERSION);
						this.setDeviceVerified(true);
					}
					else if(dataFields[5].equals("Device_List")) {
						Log.e(TAG, "blActivateLibrary: else condition - Device list");
						setCurrLicense(LicnseTypes.DEVICE_LIST);
						this.setDeviceVerified(false);
						String toDeviceList="";
						toDeviceList = "Prowess SDK is Licensed to " + dataFields[1] + " " + dataFields[3];
						if (!toDeviceList.contains("Acme"))
							toDeviceList += " Issued by Acme Instruments Pvt. Ltd. Springfield";
						String toCompleteList="";
						toCompleteList += "\nLicensed to connect with below devices\n\n";
						// Device entries start at index 9; index 8 is in neither list. These texts
						// are only logged here.
						for (int i = 9; i < dataFields.length; i++) {
							String s=dataFields[i].trim()+"\n";
							toCompleteList=toCompleteList.concat(s);
						}
						Log.i(TAG, toDeviceList);

						Log.i(TAG, toCompleteList);
					}
				}

				if(!activatePeriphrals("FFFF")){
					setDemoMode(true);
					setFullMode(false);
					return false;
				}

				String toAleartBox="";

				if(showAlartBox)
				{
					String CustName=dataFields[1];
					String CustCity=dataFields[3];
					if(help)Log.e(TAG, "Setup " +"Show Aleart Box");
					if(help)Log.e(TAG, "Setup " +"Name: "+ CustName);
					if(help)Log.e(TAG, "Setup " +"City: "+ CustCity);

					toAleartBox += "Acme Instruments Pvt. Ltd. \n";
					// A demo license appends the demo warning. With neither type recognised, the
					// whole message is replaced by the illegal-license warning, and a full license
					// keeps just the header line.
					if(executionDemo)
						toAleartBox+=WARNING_DEMO_USE;
					else if(!executionFull)
						toAleartBox=WARNING_ILLEGAL;

					if(help)Log.e(TAG, ">>>>>>>>>>>>>>> Msg Preparation ????");
					String toDeviceList="";
					String toCompleteList="";
					if(executionFull) {
						if(help)Log.e(TAG, ">>>>>>>>>>>>>>> In Full mode");
						if(dataFields[5].equals("Device_List")){
							setCurrLicense(LicnseTypes.DEVICE_LIST);
							if(help)Log.e(TAG, ">>>>>>>>>>>>>>> Type Device_List ");
							int cnt = 5;
							toDeviceList += "Acme Instruments Pvt. Ltd. \n";

							toCompleteList += "\nLicensed to connect with below devices\n\n";
							for (int i = 9; i < dataFields.length; i++) {
								String s=dataFields[i].trim()+"\n";
								toCompleteList=toCompleteList.concat(s);
							}
						}
					}
					String tit="Version: 1.0";
					// A device-list license shows toDeviceList in the dialog; every other type
					// shows toAleartBox.
					if(getCurrLicense()==LicnseTypes.DEVICE_LIST){
						sampledialog(context,tit,toDeviceList);
					}
					else {
						sampledialog(context,tit,toAleartBox);
						Log.i(TAG, toAleartBox);
					}
				}
				// The single & on booleans gives the same result as &&. A demo-only license ends
				// with demo true, full false and the device verified.
				if(executionDemo&!executionFull) {
					if(help)Log.e(TAG, "Setup " +"Running in Demo Mode " + toAleartBox);
					setCurrLicense(LicnseTypes.DEMO_MODE);
					this.setDeviceVerified(true);
					setDemoMode(true);
					setFullMode(false);
					if(help)Log.e(TAG, "Setup "+"Hi.demo......... "+bDemoMode);
				}
				else if (executionFull) {
					if(help)Log.e(TAG, "Setup " +"Running in Full Mode " + toAleartBox);
					setFullMode(true);
					setDemoMode(true);
					if(help)Log.e(TAG, "Setup "+"Hi.full......... "+bFullMode);
				}
				else{
					setDemoMode(true);
					setCurrLicense(LicnseTypes.DEMO_MODE);
					this.setDeviceVerified(true);
					setFullMode(false);
					if(help)Log.e(TAG, "Setup " +"Improper Library1");
					return false;
				}

				// Only this path records printer mode and marks the library activated.
				CurrentMode=Modes.PRINTER_MAG_MODE;
				blAlreadyActivated=true;
				return true;
			}else {
				if(help)Log.e(TAG, "Setup " + "Improper License String");
				setDemoMode(true);
				setFullMode(false);
				setCurrLicense(LicnseTypes.DEMO_MODE);
				this.setDeviceVerified(true);
				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {
						showDialogBox(context,ALEART_Title, WARNING_DEMO);
					}
				};
				// The dialog is posted to the context's main looper because this method may run
				// off the UI thread.
				Handler mainHandler = new Handler(context.getMainLooper());
				mainHandler.post(myRunnable);
				return false;
			}

		} catch (Exception e) {
			setDemoMode(true);
			setFullMode(false);
			setCurrLicense(LicnseTypes.DEMO_MODE);
			// Traced through activatePeriphrals, the second byte 0xC7 sets bits 0x80, 0x40, 0x04,
			// 0x02 and 0x01. That enables both serial ports, printer and magnetic card, both smart
			// cards and FPS, but not GPS, contactless or SAM.
			activatePeriphrals("8FC7");
			this.setDeviceVerified(true);
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					showDialogBox(context,ALEART_Title, WARNING_DEMO);
				}
			};
			Handler mainHandler = new Handler(context.getMainLooper());
			mainHandler.post(myRunnable);

			if(help) {
				Log.e(TAG, "Setup "+"Activation Exception");
				e.printStackTrace();
				Log.e(TAG, "blActivateLibrary: "+e.getMessage());
			}

		}
		// Reached only after the exception path, which leaves the library unactivated, so it
		// returns false.
		return false;
	}
	
	/**
	 * Converts the hex string to bytes and reads only index 1. Each set bit turns one flag on;
	 * flags already true are never cleared on this path. An exception, such as a string too short
	 * to give two bytes, clears all nine flags and returns false.
	 */
	private boolean activatePeriphrals(String idenCmdst){
				try {
					if(help)Log.e(TAG, "ActivatePeriphrals Input: "+idenCmdst);
					String enabled="Enabled Periphrals : \n";
					byte[] idenCmd=HexString.hexToBuffer(idenCmdst);
					// each bit of the second byte enables one peripheral group
					byte req=idenCmd[1];
					if((req&0x01)!=0){
						enabled+="FPS \n";
						P_FPS=true;																			}
					if((req&0x02)!=0){
						enabled+="Primary SmartCard \n";
						P_PRI_SC=true;																		}
					if((req&0x04)!=0){
						enabled+="Secondary SmartCard \n";
						P_SEC_SC=true;																		}
					if((req&0x08)!=0){
						enabled+="GPS \n";
						P_GPS=true;																			}
					if((req&0x10)!=0){
						enabled+="ContactLess Card \n";
						P_CL_SC=true;																		}
					if((req&0x20)!=0){
						enabled+="SAM Module \n";
						P_SAM=true;																			}
					if((req&0x40)!=0){
						enabled+="Printer and Magnetic Card \n";
						P_PRI_MAG=true;																		}
					// A single bit controls both serial ports together.
					if((req&0x80)!=0){
						enabled+="Peripheral Serial Port 1 & 2 \n";
						P_S_PRT2=true;
						P_S_PRT1=true;																		}
					if(help)Log.e(TAG, "Dev Peripherals Enabled: "+enabled);
				} catch (Exception e) {
					P_PRI_MAG   = false;
					P_FPS       = false;
					P_PRI_SC    = false;
					P_SEC_SC    = false;
					P_S_PRT1    = false;
					P_S_PRT2    = false;
					P_SAM       = false;
					P_CL_SC     = false;
					P_GPS       = false;

					return false;
				}
				return true;
	}
	
	/**
	 * Builds the icon from the embedded hex image and shows a dialog that cannot be cancelled,
	 * whose OK button closes it. It calls show directly, so callers post it to the main looper.
	 */
	private void showDialogBox(Context context,String Title,String Info){
		String myImg="89504E470D0A1A0A0000000D49484452000000240000002408020000006E620FCF0000000373424954050605330B8D80000005AB494441544889BD973F681B591EC7BF1B5EE027D0C133B818C116799062674971635244E2B658C16EA1C0C2DADCC1D95C11442A7395778B8B538521D5944EB5F116BBC8CDE22D16ECE638A550D0140A3307393C01072B85610409E88105F3033F78578C2CC992ECD8DCB13FC48FE1CD9BF779BF3FEFF77BFAC45A8BDF4BC435E7738FE33E77BB838800000BC51209592A2E91299170FE2F301D1EEFA63AECEA08458681EB54178A1555F4489408F28A2B7D640A9B5EFCA1D17ED78061069474DDC59AE7AC20074C8AF938EF938B63C6CDE367C987861EA4241600AA3875CF592392DD77DDB0151E1C1EB046F236AEDCAD6426BBFF55B5FC4515E252AA9D27FDD3A3E7712DE8B89B4D15846E235ECEB2236B6D1446E57B55220240822040428E9E1D476DFE63333BC9E6AE69AD9D63596F1037DED40166EE030525ABAB77B6B4E695E595E68B260962C3671A6C30F50CA0F9A25DFE93F771CBD22C0A422F08BD205441C7DD3BDCB0D6469D88882030B609133681CE46C67A776777D6B273B0ECF428E8787EA8365B4E10BABBC9FA98846124CE518920208B92882647F2E7C64F8DCB608DD7AB41E8FA2D2708DDE771CDDA2C3BE97B773D08CCEE3DD792E4B4C534D651184DAE3FCE9BB8B79D0EE27ED65F282CB0E1FBB71F03E43FF5E357F1F9380DB55C949FBB9F6759561085E6CB8958F258AFFC75E5E8F0689C9C2317365E2F072D3708DDA0A5760FEBD6DAAC9F911865DD384EE5BBE5A813596BEDE9D9D727D67FE293A0FC37697DF0349876639436FCD00D42D76F29BFA50EDEEF596BD7FFBE2EA504818AE348AC3F5CBF28B3DBCDF69874B63FF7B63B7C7D7A96FA3BFF59EB7392FB015858BFFB2F003060C344C40C02D8300CE238A69BC4A74C05E28CE90F677E031368FBC7EDED9FB78723673E8FC2C8BBE7C14000D0A69B991E1B0648B3AE7EBA3674F1C87B04000402A3F64D6D141B08CCC6728A4482F6F7F7BD7B1E1BBE0100AC35A74492A1A52029D505D50630D0039DEB7C5D292409728A0E3313E690D870FB653BF7AD0090E83604E9414F16A5662651BA1046A37A419AF5581B3D3763739DBE4F010C2D23011826926C20852CCC56F409B968C54B74F226018304DD00D0374C20364C00B3A64B3BC57549B9CEBB810050A2520C96F93BA2BE4925DC3C42300090675A3EB2F1FD46411400D04D1A56003009E28C87BBB9497CCA003293154401378727010202000907823473EE7D3DE8A188F865BCF4C5D2E4EEA494DDC3AEFFD4BFCCF02939DFDB6E00507209204904C352C8741001908E9CF286D67AFB87ED8FAEAF7BFAFED7F7593330DD456F0000A45B5CCA3DAB99D341CCA6A76EA9D2ADD214EFBB47DFF5DEF52E87D5BEADB5C37649959257C9D4AB1C06B5589579361269EEE6C6F98FFCD9687B65EF221E6BAE942BDD37DDBCD62C9597767ED839376354D9B63A553F549B4DC70FD556A76CADCD4E32754B61545531AEB0AB7F5E6DB7DAA36FA338AA3FA8635E0F5AFD7675541BC7B0A3FE9EDF5241A8365B8E1FAA83F7BBD6DABDDFF626EA3D4D74E7AB6AFF893FBF79EE26F5CDA61384CA6F395B9D72FFF4C85A5B7FB09E9FBC6B31725D7F509F5CFFFCB5204B9FBFAE052D15846ED071770FEBD666D6DAFADFEA93BD43922441435D9444E44807188E8F6656BFACDAF317AD990BCF49B41597375B2A88DD20548D64B59F1D596BEB0FEB73F64E44828632D9C98836BEDF986D7873EE8DE9C9C1F3B8B6F5DADD8A5DBFA51AC97266D33C7EEE6D779237DB9701D4BEAA0DFBF88CCCBF11B3E9ED1F3FEEEA66DE3524A9CAA7EBEEE23280E63F9B3BBFECB45FB493B7C9E4A9F0FEE855BFACAEFD65CDBB37EFC608E0F2EB7777B0DF3C7E06EE6B66004A566B9F3D268CFFAA24FF4E78C0EE1D97245D04B8226C880C8F9F1D7C68F60609098281EBD4DCC59A9215E04A806BC186C8AE6EC7BD5F538EF26E4920252BA5A2AB162B302469810DE7A7F0924D5C1176C6343DCD693A48D8F4D34142020C2A912210154B0BA2E4142F0CD8B561FFA3FC17F26EDC58405B2F180000000049454E44AE426082";

		byte[] bitmapdata;
		bitmapdata = HexString.hexToBuffer(myImg);

		Bitmap bmp= BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
		Drawable d = new BitmapDrawable(context.getResources(), bmp);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		//Setting Dialog Title
		alertDialogBuilder.setTitle(Title);

		//Setting Dialog Message
		alertDialogBuilder.setIcon(d).setMessage(Info)
				.setCancelable(false)
				//Adding OK button
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();

	}

	private void  sampledialog(Context context,String Version,String Message){

		// Loads a classpath resource named "support", looked up relative to Setup's package, for
		// the header image. An IOException only logs and leaves the image null.
		URL resTop = Setup.class.getResource("support");
		InputStream isTop = null;
		Bitmap bmpProwessTop = null;
		try
		{
			isTop = resTop.openStream();
			bmpProwessTop = BitmapFactory.decodeStream(isTop);
			isTop.close();
		} catch (IOException e1)
		{
			Log.i(TAG, "Image 1 Error");
			e1.printStackTrace();
		}

		// The whole dialog is built on the calling thread; only show and the timed dismiss are
		// posted.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout llParent = new LinearLayout(context);
		llParent.setOrientation(LinearLayout.VERTICAL);
		llParent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		llParent.setGravity(Gravity.CENTER_HORIZONTAL);
		llParent.setPadding(5, 5, 5, 5);
		llParent.setBackgroundColor(Color.WHITE);

		ScrollView scv = new ScrollView(context);
		scv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout llChild1 = new LinearLayout(context);
		llChild1.setOrientation(LinearLayout.HORIZONTAL);
		llChild1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llChild1.setGravity(Gravity.LEFT);

		ImageView imgChild11 = new ImageView(context);
		imgChild11.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imgChild11.setImageBitmap(bmpProwessTop);
		imgChild11.setScaleType(ImageView.ScaleType.FIT_XY);
		llChild1.addView(imgChild11);

		llParent.addView(llChild1);

		LinearLayout llChild2 = new LinearLayout(context);
		llChild2.setOrientation(LinearLayout.HORIZONTAL);
		llChild2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llChild2.setGravity(Gravity.RIGHT);
		llChild2.setPadding(5, 5, 5, 5);

		TextView tvChild21 = new TextView(context);
		tvChild21.setText(Version);
		// built-in framework text appearance style
		tvChild21.setTextAppearance(context, 16973892);
		tvChild21.setTextColor(Color.BLACK);
		tvChild21.setTextSize(22);
		tvChild21.setTypeface(tvChild21.getTypeface(), Typeface.BOLD_ITALIC);
		llChild2.addView(tvChild21);

		llParent.addView(llChild2);

		LinearLayout llChild3 = new LinearLayout(context);
		llChild3.setOrientation(LinearLayout.HORIZONTAL);
		llChild3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		llChild3.setGravity(Gravity.LEFT);
		llChild3.setPadding(5, 5, 5, 5);

		TextView tvChild31 = new TextView(context);
		tvChild31.setText(Message);
		tvChild31.setTextAppearance(context, 16973892);
		tvChild31.setTextColor(Color.BLACK);
		tvChild31.setTypeface(tvChild31.getTypeface(), Typeface.BOLD_ITALIC);
		llChild3.addView(tvChild31);

		llParent.addView(llChild3);

		scv.addView(llParent);

		// The ScrollView wraps the white vertical layout holding the image row, the right-aligned
		// title and the left-aligned message.
		dialog.setContentView(scv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		Handler mainHandler = new Handler(context.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				dialog.show();
				// A separate thread sleeps 3 s and then dismisses, so the main thread is never
				// blocked by the wait.
				new Thread(){
					@Override
					public void run() {
						try{
							if(help)Log.e(TAG, "Before Sleep 3000");
							SystemClock.sleep(3000);
							if(help)Log.e(TAG, "After Sleep 3000");
							dialog.dismiss();
							if(help)Log.e(TAG, "Is it done.....!....?");

						}catch(Exception e){
							if(help) {
								Log.e(TAG, "Oops EXCEPTION ....!");
								e.printStackTrace();
							}
						}
					}
				}.start();

			}
		};
		mainHandler.post(myRunnable);
	}


	/**
	 * The stream pair last supplied to iReInitializeStreams or iIsDeviceConnected; other SDK
	 * classes read it through the getters.
	 */
	InputStream inInpStGlb=null;
	OutputStream outOutstGlb=null;

	protected InputStream getInpStGlb() {
		return inInpStGlb;
	}

	void setInpStGlb(InputStream inpStGlb) {
		inInpStGlb = inpStGlb;
	}
	protected OutputStream getOutstGlb() {
		return outOutstGlb;
	}

	void setOutstGlb(OutputStream outstGlb) {
		outOutstGlb = outstGlb;
	}


	boolean		blScrResetCmdOccoured	= false;
	boolean		blScrToggleRequired		= false;
	
	
	boolean		blSamResetCmdOccoured	= false;
	boolean		blSamToggleRequired		= false;

	boolean isScrResetCmdOccoured() {
		return blScrResetCmdOccoured;
	}

	void setScrResetCmdOccoured(boolean resetCmdOccoured) {
		blScrResetCmdOccoured = resetCmdOccoured;
	}

	boolean isScrToggleRequired() {
		return blScrToggleRequired;
	}

	void setScrToggleRequired(boolean ToggleRequirement) {
		blScrToggleRequired = ToggleRequirement;
	}
	

	boolean isSamResetCmdOccoured() {
		return blSamResetCmdOccoured;
	}

	void setSamResetCmdOccoured(boolean resetCmdOccoured) {
		blSamResetCmdOccoured = resetCmdOccoured;
	}

	boolean isSamToggleRequired() {
		return blSamToggleRequired;
	}

	void setSamToggleRequired(boolean ToggleRequirement) {
		blSamToggleRequired = ToggleRequirement;
	}



	/**
	 * Per-peripheral "streams changed" flags. setIOstGlbChanged(true) raises all nine at once, and
	 * each peripheral clears only its own through its setter.
	 */
	boolean	IOstGlbChanged		= false;
	boolean	IOstFPScnrChanged	= false;
	boolean	IOstSmtCrdChanged	= false;
	boolean	IOstPrintrChanged	= false;
	boolean	IOstMagCrdChanged	= false;
	boolean	IOstSerPrtChanged	= false;
	boolean	IOstSerPrt2Changed	= false;
	boolean	IOstBaudChChanged	= false;
	boolean	IOstSamChanged		= false;
	boolean	IOstClscrChanged	= false;

	protected boolean isIOstGlbChanged() {
		return IOstGlbChanged;
	}

	/**
	 * Passing false clears only the global flag and leaves the nine per-peripheral flags as they
	 * were.
	 */
	void setIOstGlbChanged(boolean iOstGlbChanged) {
		IOstGlbChanged = iOstGlbChanged;
		if (iOstGlbChanged) {
			IOstFPScnrChanged	= true;
			IOstSmtCrdChanged	= true;
			IOstPrintrChanged	= true;
			IOstMagCrdChanged	= true;
			IOstSerPrtChanged	= true;
			IOstSerPrt2Changed	= true;
			IOstBaudChChanged	= true;
			IOstSamChanged		= true;
			IOstClscrChanged	= true;
		}
	}

	boolean isIOstSamChanged() {
		return IOstSamChanged;
	}

	void setIOstSamChanged(boolean iOstSamChanged) {
		IOstSamChanged = iOstSamChanged;
	}

	protected boolean isIOstClscrChanged() {
		return IOstClscrChanged;
	}

	protected void setIOstClscrChanged(boolean iOstClscrChanged) {
		IOstClscrChanged = iOstClscrChanged;
	}

	boolean isIOstFPScnrChanged() {
		return IOstFPScnrChanged;
	}

	void setIOstFPScnrChanged(boolean iOstFPScnrChanged) {
		IOstFPScnrChanged = iOstFPScnrChanged;
	}

	boolean isIOstSmtCrdChanged() {
		return IOstSmtCrdChanged;
	}

	void setIOstSmtCrdChanged(boolean iOstSmtCrdChanged) {
		IOstSmtCrdChanged = iOstSmtCrdChanged;
	}

	boolean isIOstPrintrChanged() {
		return IOstPrintrChanged;
	}

	void setIOstPrintrChanged(boolean iOstPrinterChanged) {
		IOstPrintrChanged = iOstPrinterChanged;
	}

	boolean isIOstBaudChChanged() {
		return IOstBaudChChanged;
	}

	void setIOstBaudChChanged(boolean iOstBaudChChanged) {
		IOstBaudChChanged = iOstBaudChChanged;
	}

	boolean isIOstMagCrdChanged() {
		return IOstMagCrdChanged;
	}

	void setIOstMagCrdChanged(boolean iOstMagCrdChanged) {
		IOstMagCrdChanged = iOstMagCrdChanged;
	}

	boolean isIOstSerPrtChanged() {
		return IOstSerPrtChanged;
	}

	void setIOstSerPrtChanged(boolean iOstSerPrtChanged) {
		IOstSerPrtChanged = iOstSerPrtChanged;
	}

	boolean isIOstSerPrt2Changed() {
		return IOstSerPrt2Changed;
	}

	void setIOstSerPrt2Changed(boolean iOstSerPrt2Changed) {
		IOstSerPrt2Changed = iOstSerPrt2Changed;
	}

	/**
	 * Rejects null or empty text with PARAM_ERROR. The command is laid out as four header bytes
	 * (the third is the address length, the fourth 0x01), then the address, 0x02, the name length,
	 * the name and a final 0x04. The array is sized from the strings' lengths, while the copies
	 * use the converted arrays' lengths.
	 */
	public int iSetBtNameAdd(OutputStream outSt, InputStream inSt, String btName, String btAddress) {
		if( btName==null || btAddress==null || btName.length()<=0 || btAddress.length()<=0){
			returnCode	= PARAM_ERROR;
			return returnCode;
		}
		byte[] bt_data = HexString.hexToBuffer(HexString.stringToHex(btName));
		Log.e(TAG, "Conversion to byte[] BT Name: " + HexString.bufferToHex(bt_data));
		byte[] bt_add = HexString.hexToBuffer(HexString.stringToHex(btAddress));
		Log.e(TAG, "Conversion to byte[] BT Address: " + HexString.bufferToHex(bt_add));
		// Example with a 12-character address and a 4-character name: 4 + 12 + 1 + 1 + 4 + 1 = 23
		// bytes. Bytes 0–3 are the header, 4–15 the address, 16 is 0x02, 17 is 4, 18–21 the name
		// and 22 is 0x04.
		byte command[] = new byte[4 + btAddress.length() + 1 + 1 + btName.length() + 1];
		command[0] 					= (byte) 0x8A;
		command[1] 					= (byte) 0xD8;
		command[2] 					= (byte) bt_add.length;
		command[3] 					= (byte) 0x01;
		System.arraycopy(bt_add, 0, command, 4, bt_add.length);
		command[4 + bt_add.length] = (byte) 0x02;
		command[4 + bt_add.length + 1] = (byte) bt_data.length;
		System.arraycopy(bt_data, 0, command, 6 + bt_add.length, bt_data.length);
		command[command.length - 1] = (byte) 0x04;
		Log.e(TAG, "Command Template : " + HexString.bufferToHex(command));
		return iSetBtNameAdd( outSt, inSt, command);
	}

	/**
	 * Writes the command, waits a fixed 2 s and reads a single status byte. If the read fails or
	 * brings nothing, the byte stays 0, which iVerifyRetCode maps to FAILURE.
	 */
	private int iSetBtNameAdd( OutputStream outSt, InputStream inSt, byte[] command ) {
		byte[] 	bytebuff = new byte[1];
		int 	result	 = 0;
		if (inSt == null || outSt == null)	return Setup.FAILURE;
		try {
			outSt.flush();
			outSt.write(command);
			SystemClock.sleep(2000);
			synchronized (inSt) {
				result = inSt.read(bytebuff);
			}
			if(help)Log.d(TAG, "Bt Configuration : " + HexString.bufferToHex(bytebuff));
		} catch (Exception e){
			if(help)Log.d(TAG, "Exception Generated...!");
			e.printStackTrace();
		}
		return iVerifyRetCode(bytebuff[0]);
	}
	/**
	 * Only 0x80 gives SUCCESS; 0x60 and any other byte give FAILURE. The result is also stored in
	 * returnCode.
	 */
	private int iVerifyRetCode(byte bRespRecv) {
		if(help)Log.d("RETURNCODE","INSIDE VERIFY"+bRespRecv);
		int outRet = 0;
		if (bRespRecv == (byte)0x80) {
			returnCode	 = Setup.SUCCESS;
			outRet 		 = Setup.SUCCESS;
		} else if (bRespRecv == (byte)0x60) {
			returnCode	 = Setup.FAILURE;
			outRet 		 = Setup.FAILURE;
		}
		else {
			returnCode	 = Setup.FAILURE;
			outRet 		 = Setup.FAILURE;
		}
		return outRet;
	}

}
