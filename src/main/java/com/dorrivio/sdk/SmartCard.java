package com.dorrivio.sdk;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.os.SystemClock;

import com.renratra.sdkservice.CardMap;
import com.renratra.sdkservice.listener.CardObserver;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"ALL", "SameReturnValue"})
public class SmartCard {
	// Copied once when the class loads, so later changes to Setup.help do not reach this class.
	private static volatile boolean help = Setup.help;
	// Header bytes kept for each channel: NAD 0x42 and a PCB that alternates between 0x00 and 0x40
	// on every frame.
	private byte curPCB_Pri = 0, curNAD_Pri = 0x42;
	private byte curPCB_Sec = 0, curNAD_Sec = 0x42;
	 String name;
	private static Timer timer;
	private TimerTask task;
	private long timeOut = 5000;
	private int returnCode = 0;
	private volatile boolean toWaitPriSCStopRecv = false;
	private boolean Gpsc = true,  //primary smartcard mode
			Gssc = false     //secondary smartcard mode
	;

	private static final String TAG = "ProwessSDK1.0Smartcard";
	private static final String PARAM_ERR_STR = "SMARTCARD_PARAM_ERROR";

	// Errors are negative, so they cannot be confused with the non-negative byte counts the
	// command methods return. SC_ISO_MODE and SC_EMV_MODE are positive because they are arguments
	// to iSetOperatingMode, not results.
	public static final int SC_SUCCESS = 0,
			NOT_IN_SMARTCARD_MODE = -5,
			PARAM_ERROR = -2,
			READ_TIME_OUT = -1,
			SC_FAILURE = -3,
			SC_ILLEGAL_LIBRARY = -50,
			SC_DEMO_VERSION = -51,
			SC_INACTIVE_PERIPHERAL = -52,
			SC_INVALID_DEVICE_ID = -53,
			SC_ISO_MODE = 0x15,
			SC_EMV_MODE = 0x16,
			SC_INSERTED_BUT_NOT_POWERED = -11,
			SC_INSERTED_AND_POWERED = -12,
			SC_Lc_Length_EXCEEDED = -13
	;

	// SC_MASTER_FILE and SC_CURRENT_FILE share the value 1, so both take the SC_CURRENT_FILE
	// branch in the file methods.
	public static final int SC_MASTER_FILE = 1,
			SC_CURRENT_FILE = 1,
			SC_DEDICATED_FILE_NAME = 2,
			SC_DEDICATED_FILE_ID = 3,
			SC_ELEMENTARY_FILE_ID = 4
	;

	// INS bytes that sendCMD places after CLA 0x00.
	private static final byte CMD_SELECT = (byte) 0xA4,
			CMD_CREATE = (byte) 0xE0,
			CMD_DELETE = (byte) 0xE4,
			CMD_ACTIVATE = (byte) 0x44,
			CMD_DEACTIVATE = (byte) 0x04,
			CMD_READ_BINARY = (byte) 0xB0,
			CMD_WRITE_BINARY = (byte) 0xD0,
			CMD_UPDATE_BINARY = (byte) 0xD6,
			CMD_ERASE_BINARY = (byte) 0x0E,
			CMD_READ_RECORD = (byte) 0xB2,
			CMD_WRITE_RECORD = (byte) 0xD2,
			CMD_UPDATE_RECORD = (byte) 0xDC,
			CMD_APPEND_RECORD = (byte) 0xE2
	;

	private boolean powerup = false;
	private boolean powerdown = false;
	// Receives the reply on the isLeopardPlus path of iSendReceiveApduCommand. Up to 256 bytes
	// are copied to the caller, as many as bRespData holds.
	byte[] tagout = new byte[256];

	private OutputStream outSt;
	private InputStream inSt;

	private Setup  gSetup;

	// Arguments to iSelectSCReader. The service path also compares the result of ICCSlotSelect
	// with SC_SecondarySCReader.
	public static final int SC_PrimarySCReader = -32,
			SC_SecondarySCReader = -33;

	// On the isLeopardPlus path the streams may be null and only setup is checked; gSetup is kept
	// only for the UNIFAMILY device type. On the other path all three arguments are required.
	public SmartCard(Setup setup, OutputStream outSt, InputStream inSt) throws Exception {
		if (Setup.isLeopardPlus) {
			if (setup == null) {
				throw new Exception("Null Parameters");
			}
			if (setup.getRenratraDeviceType() == Setup.DeviceType.UNIFAMILY) {
				gSetup = setup;
				Log.e(TAG, "FPS Constructor :  ");
			}
		} else {
			if (setup == null || outSt == null || inSt == null) {
				throw new Exception("Null Parameters");
			}

			this.inSt = inSt;
			this.outSt = outSt;

			gSetup = setup;

			// Setting changed makes the first card command switch the device into primary mode
			// through iResetMode.
			Gpsc = true; // by default to primary switch
			changed = true;
			Gssc = false;
		}
	}

	// Called when Setup reports new global streams and this card's flag is still set. Clearing
	// only the card flag makes the swap happen once per change and leaves the global flag as it
	// is.
	private void InitializeSCrdStreams() {
		inSt = gSetup.getInpStGlb();
		outSt = gSetup.getOutstGlb();
		gSetup.setIOstSmtCrdChanged(false);
		if (help)
			Log.d(TAG, "IO streams SmartCard re initialized");
	}

	void setPriNadPcb() {
		curNAD_Pri = 0x42;
		curPCB_Pri = 0x00;
	}

	void setSecNadPcb1() {
		curNAD_Sec = 0x42;
		curPCB_Sec = 0x00;
	}

	/*
	 * Selects the primary or secondary smart card channel according to the
	 * current mode of the device and resets the GBP protocol parameters
	 * (NAD 0x42, PCB 0x00) when the device requests it.
	 */

	@SuppressWarnings("BooleanMethodIsAlwaysInverted")
	private void verifyMode() {
		// Re-reads the device mode on every framed command, so Gpsc and Gssc follow Setup even
		// after iSelectSCReader has set them.
		if (gSetup.isPriMode()) {
			Gpsc = true;
			Gssc = false;
			
			//SETTING THE gbp PROTOCOL PARAM FOR PRIMARY
			if (gSetup.isPriNadPcb()) {
				// Resets the primary NAD and PCB once per request. Clearing the Setup flag keeps
				// the next command from resetting them again.
				setPriNadPcb();
				gSetup.setPriNadPcb(false);
			}
		} else if (gSetup.isSecMode()) {
			Gpsc = false;
			Gssc = true;

			//SETTING THE gbp PROTOCOL PARAM FOR SECONDARY  
			if (gSetup.isSecNadPcb()) {
				// Same one-shot reset for the secondary channel.
				setSecNadPcb1();
				gSetup.setSecNadPcb(false);
			}
		} else {
			// In neither mode, callers return NOT_IN_SMARTCARD_MODE or PARAM_ERROR without sending
			// anything.
			Gpsc = false;
			Gssc = false;
		}

		//THE FOLLOWING WILL BE USED FOR PRIMARY AND SECONDARFY CHANEEL RESPECTVILY SIMULTANIOUSLY
		if (gSetup.isScrResetCmdOccoured()) {
			resetPCBs();
			if (help)
				Log.d(TAG, "The PCBs are Reset....!");

			if (gSetup.isScrToggleRequired()) {
				togglePCB();
				togglePCB1();
				gSetup.setScrToggleRequired(false);
				if (help)
					Log.d(TAG, "The PCBs are Toggled....!");
			}

			gSetup.setScrResetCmdOccoured(false);
		}
	}

	// Switches the device to mode 0x03 for primary or 0x04 for secondary, the same values
	// iGetCurrentMode is compared with. Only a result of 10 from iModeChange counts as success,
	// and it clears changed so later commands skip the switch. Any other result gives SC_FAILURE.
	private int iResetMode() {
		int x = SC_FAILURE, selmode = 0;

		if (Gpsc) {
			selmode = 0x03;		// SMARTCARD Primary Mode
		} else if (Gssc) {
			selmode = 0x04;		// SMARTCARD Secondary Mode
		} else {
			return SC_INACTIVE_PERIPHERAL;
		}

		int i = gSetup.iModeChange(selmode, outSt, inSt);

		if (i == 10) {
			changed = false;
			return SC_SUCCESS;
		}

		return x;
	}

	// Set by the constructor and by iSelectSCReader, and cleared only by a successful iResetMode.
	// While it is true, every command first asks the device to switch mode.
	private boolean changed = false;

	// Runs before every card command and resets the device each time. Returns SC_ILLEGAL_LIBRARY
	// unless isDemoMode() is true and the license type is DEVICE_LIST, FULL_VERSION or DEMO_MODE.
	// For DEVICE_LIST, iVerifyDevice is called until isDeviceVerified() reports true, and only a
	// result of 10 passes.
	private synchronized int iDoScVerification() {

		if (!gSetup.isDemoMode()) {
			return SC_ILLEGAL_LIBRARY;
		} else {
			gSetup.doDeviceReset(outSt, inSt);

			if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST) {
				if (gSetup.isDeviceVerified()) {
					return SC_SUCCESS;
				} else {
					int res = gSetup.iVerifyDevice(null, outSt, inSt);
					if (res == 10) {
						return SC_SUCCESS;
					} else {
						return SC_INVALID_DEVICE_ID;
					}

				}
			} else if (gSetup.getCurrLicense() == Setup.LicnseTypes.FULL_VERSION) {
				return SC_SUCCESS;
			} else if (gSetup.getCurrLicense() == Setup.LicnseTypes.DEMO_MODE) {
				return SC_SUCCESS;
			}
		}

		return SC_ILLEGAL_LIBRARY;
	}

	/**
	 * This Function Selects the Primary or Secondary Card to
	 * perform the next smart card operations. This function
	 * internally switches the mode between primary and
	 * secondary smart card modes in exclusive/critical manner.
	 *
	 * @param iReaderType Reader Type to select the primary
	 *                      or secondary smart card, just
	 *                      supply parameter SC_PrimarySCReader
	 *                      to select primary smart card and
	 *                      SC_SecondarySCReader to select
	 *                      secondary smart card.
	 * @return State of operation performed as per the status
	 * codes. If the state of operation is SC_SUCCESS then
	 * the implicit reader type selection is successful.
	 */
	public int iSelectSCReader(int iReaderType) {
		// On the service path the slot is switched before the isPRI_SC check, so it changes even
		// when SC_INACTIVE_PERIPHERAL is returned. A RemoteException is rethrown unchecked.
		if (Setup.isLeopardPlus) {
			switch (iReaderType) {
				case SC_PrimarySCReader:
					try {
						Setup.smartCardService.ICCSlotSelect(1);
					} catch (RemoteException e) {
						throw new RuntimeException(e);
					}
					if (gSetup.isPRI_SC() == false) {
						return SC_INACTIVE_PERIPHERAL;
					}
					Gpsc = true;
					Gssc = false;
					changed = true;
					return SC_SUCCESS;

				case SC_SecondarySCReader:
					try {
						// Success requires ICCSlotSelect(2) to return -33, the value of
						// SC_SecondarySCReader. Any other result falls through to READ_TIME_OUT.
						if (Setup.smartCardService.ICCSlotSelect(2) == SC_SecondarySCReader) {
							if (gSetup.isSEC_SC() == false) {
								return SC_INACTIVE_PERIPHERAL;
							}
							Gpsc = true;
							Gssc = false;
							changed = true;
							return SC_SUCCESS;
						}
					} catch (RemoteException e) {
						throw new RuntimeException(e);
					}
					break;
				default:
			}
			return READ_TIME_OUT;
		} else {
			// Without the service, selection only sets the flags and changed. The device mode
			// switch waits for the next card command.
			if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
				InitializeSCrdStreams();
			}

			int tmp = iDoScVerification();
			if (tmp != SC_SUCCESS)
				return tmp;

			switch (iReaderType) {
				case SC_SecondarySCReader:
					if (gSetup.isSEC_SC() == false)
						return SC_INACTIVE_PERIPHERAL;

					Gpsc = false;
					Gssc = true;
					changed = true;
					return SC_SUCCESS;

				case SC_PrimarySCReader:
					if (gSetup.isPRI_SC() == false)
						return SC_INACTIVE_PERIPHERAL;

					Gpsc = true;
					Gssc = false;
					changed = true;
					return SC_SUCCESS;
			}
			// Any reader type other than the two constants.
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function power ON the Primary or Secondary Card to
	 * perform the next smart card operations. This function
	 * internally switches the mode between primary and
	 * secondary smart card modes in exclusive/critical manner.
	 *
	 * @param bLevel Voltage Level, appended to the power up command when not 0x00
	 * @param bRespData byte array to contain response data[ATR].
	 * @return The returned response can be interpreted as
	 * smart card operation status codes or Negative number
	 * indicates the operation State/failure, if the returned value is
	 * positive value >= 0 then that indicates the number of bytes of data
	 * that is contained in response buffer. Negative Number indicates
	 * Error/state of operation performed. Here, response data buffer should
	 * have contain the response bytes of the command being executed.
	 * Also the user can interpret the response using the functions like
	 * bufferToHex( byte[] ) function or its alternatives that converts
	 * hex bytes to Character(string) format to print or write.
	 */
	public int iSCPowerUpCommand(final byte bLevel, byte[] bRespData) {
		if (Setup.isLeopardPlus) {
			// A one-element array lets the anonymous observer signal completion to the wait loop
			// below.
			final int[] flag = {0x00};
			try {
				powerup = true;
				Setup.smartCardService.checkCard(2, 1, new CardObserver.Stub() {
					@Override
					public void onWaitingForCardSwipe() throws RemoteException {
					}

					@SuppressLint("SetTextI18n")

					@Override
					public void onCheckCardCompleted(int cardType, int Status, String atr, String ksn, CardMap cardMap) throws RemoteException {

						Log.e(TAG, "onCheckCardCompleted: cardMap --- " + cardMap);
						Log.e(TAG, "onCheckCardCompleted: Status --- " + Status);
						Log.e(TAG, "onCheckCardCompleted: cardType --- " + cardType);

						if (cardMap.getAtr() != null) {
							Log.e(TAG, "ATR" + cardMap.getAtr());
							// 10 marks a card that reported an ATR. This path returns 10 rather
							// than SC_SUCCESS or an ATR length, and it does not use bLevel or
							// bRespData.
							returnCode = 10;
						} else if (cardMap.getAtr() == null) {
							returnCode = SC_NOT_INSERTED;
						}
						flag[0] = 1;
					}
				});
				// Polls every 1 ms with no timeout, so the call returns only after
				// onCheckCardCompleted runs or checkCard throws.
				while (flag[0] == 0) {
					SystemClock.sleep(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnCode = SC_FAILURE;
			}
		} else {
			// Order matters here. Streams are refreshed before verification, which uses them.
			// Verification resets the device before the mode switch. The mode switch runs when a
			// new reader was selected or when the device is in neither mode 3 nor mode 4.
			if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
				InitializeSCrdStreams();
			}

			int tmp = iDoScVerification();
			if (tmp != SC_SUCCESS)
				return tmp;

			// Mode 3 is primary and mode 4 is secondary, matching the values iResetMode sends.
			if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
				return SC_INACTIVE_PERIPHERAL;
			if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
				return SC_INACTIVE_PERIPHERAL;

			if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
				int i = iResetMode();
				if (i != SC_SUCCESS)
					return SC_INACTIVE_PERIPHERAL;
			}

			if (inSt == null || outSt == null) {
				return SC_FAILURE;
			}

			return iSCPowerUpCommand(outSt, inSt, bLevel, bRespData);
		}
		return returnCode;
	}

	/*
	 * Sends the power up command (0x12, followed by the level when not 0x00)
	 * and copies the response data to bRespData.
	 */
	private int iSCPowerUpCommand(OutputStream outSt, InputStream inSt, byte level, byte[] bRespData) {
		byte cmd1[];
		// Sends 0x12, followed by the level byte unless it is 0. Level 5 gives 12 05, and (byte)
		// 0x80 gives 12 80, because %02X prints a negative byte as its unsigned value.
		if (level == 0) {
			cmd1 = HexString.hexToBuffer("12");
		} else {
			cmd1 = HexString.hexToBuffer("12" + String.format("%02X", level));
		}

		Log.e(TAG, "iSCPowerUpCommand: command is  " + HexString.bufferToHex(cmd1));
		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		// The caller's buffer must hold at least 256 bytes; a shorter one returns PARAM_ERROR
		// before anything is sent.
		if (bRespData.length < 256)
			return PARAM_ERROR;

		byte[] cmd, res = new byte[300];
		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		verifyMode();

		if (Gpsc) {
			cmd = makeCommandFormatPri(cmd1);
		} else if (Gssc) {
			cmd = makeCommandFormatSec(cmd1);
		} else {
			return NOT_IN_SMARTCARD_MODE;
		}
		if (help)
			Log.d(TAG, "PowerUp Command:\n" + HexString.bufferToHex(cmd));

		startTimer();

		int len = sendrecv(cmd, (byte) 2, outSt, inSt, res);

		cancelTimer();

		if (len <= 0) {
			if (returnCode == 6)
				return READ_TIME_OUT;

			return SC_FAILURE;
		}

		if (help)
			Log.d(TAG, "PowerUp Respose is: " + res.length + "\n" + HexString.bufferToHex(res, 0, len));

		// A reply frame is NAD, PCB, LEN, the status at index 3, the data, then the check byte, so
		// the data length is len - 5.
		int resErr = getResultStat(res[3]);

		// Status 0: the ATR starts at index 4, so a reply with len 15 yields 10 ATR bytes.
		if (res[3] == 0x00) {
			if (help)
				Log.d(TAG, "> Power UP 00 Received");
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return len - 5;
		} else if (res[3] != 0x00 && len == 5) {
			if (help)
				Log.d(TAG, "> Power UP 00 NOT Received Only one byte Recd");
			System.arraycopy(res, 3, bRespData, 0, len - 4);
			return resErr;
		} else if (res[3] != 0x00) {
			if (help)
				Log.d(TAG, "> Power UP 00 NOT Received More than one byte Recd");
			System.arraycopy(res, 3, bRespData, 0, len - 4);
			return len - 4;
		}

		return SC_FAILURE;
	}

	/**
	 * This Function Powers Down the Primary or Secondary Card to
	 * perform the next smart card operations. This function
	 * internally switches the mode between primary and
	 * secondary smart card modes in exclusive/critical manner.
	 *
	 * @return The returned response can be interpreted as
	 * smart card operation status codes. If the returned status
	 * is SC_SUCCESS then the card power down operation is
	 * successful.
	 */
	public int iSCPowerDown() {
		// Aborts any pending checkCard and clears powerup, so service-path status and APDU calls
		// return SC_FAILURE until the next power-up.
		if (Setup.isLeopardPlus) {
			powerup = false;
			try {
				powerdown = true;
				Setup.smartCardService.abortCheckCard();
				returnCode = SC_SUCCESS;
			} catch (RemoteException e) {
				returnCode = SC_FAILURE;
			}
		} else {
			if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
				return SC_INACTIVE_PERIPHERAL;
			if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
				return SC_INACTIVE_PERIPHERAL;
			if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
				InitializeSCrdStreams();
			}

			if (inSt == null || outSt == null) {
				return SC_FAILURE;
			}

			int tmp = iDoScVerification();
			if (tmp != SC_SUCCESS)
				return tmp;

			if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
				int i = iResetMode();
				if (i != SC_SUCCESS)
					return SC_INACTIVE_PERIPHERAL;
			}

			return iSCPowerDown(outSt, inSt);
		}
		return returnCode;
	}

	// Sends 0x11. Status 0 at index 3 means powered down; any other value is mapped by
	// getResultStat.
	private int iSCPowerDown(OutputStream outSt, InputStream inSt) {
		byte[] cmd1 = HexString.hexToBuffer("11"), cmd, res = new byte[100];
		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}


		verifyMode();

		if (Gpsc) {
			cmd = makeCommandFormatPri(cmd1);
		} else if (Gssc) {
			cmd = makeCommandFormatSec(cmd1);
		} else {
			return NOT_IN_SMARTCARD_MODE;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		startTimer();

		int len = sendrecv(cmd, (byte) 2, outSt, inSt, res);

		cancelTimer();

		if (len <= 0) {
			if (returnCode == 6)
				return READ_TIME_OUT;

			return SC_FAILURE;
		}

		if (help)
			Log.d(TAG, "Respose is: " + res.length + "\n" + HexString.bufferToHex(res));

		if (res.length > 3 && res[3] == 0) {
			return SC_SUCCESS;
		} else if (res[3] != 0) {
			return getResultStat(res[3]);
		}

		return SC_FAILURE;
	}

	/**
	 * This Function will get the smart card state from smart
	 * card reader from the specific smart card reader i.e.
	 * primary or secondary, this please note the reader sets
	 * the operating mode depending on the specified reader type.
	 *
	 * @return The returned status can be interpreted as smart
	 * card operation status codes.<br>
	 *          Possible return codes are  <br>
	 *          SC_INSERTED_BUT_NOT_POWERED <br>
	 *          SC_INSERTED_AND_POWERED     <br>
	 */
	public int iSCGetCardStatus() {
		if (Setup.isLeopardPlus) {
			byte[] res = new byte[100];
			final int flag[] = {0x00};
			// Runs only after a service power-up. It starts a new checkCard and waits on it with 2
			// ms polls and no timeout.
			if (powerup) {
				try {
					Setup.smartCardService.checkCard(2, 1, new CardObserver.Stub() {
						@Override
						public void onWaitingForCardSwipe() throws RemoteException {

						}

						@SuppressLint("SetTextI18n")
						@Override
						public void onCheckCardCompleted(int i, int i1, String ATR, String s1, CardMap cardMap) throws RemoteException {
							Log.e(TAG, "onCheckCardCompleted:cardmap " + cardMap);
							Log.e(TAG, "ATR" + cardMap.getAtr());
							if (cardMap.getAtr() != null) {
								returnCode = SC_INSERTED_AND_POWERED;
							} else if (cardMap.getAtr() == null) {
								returnCode = SC_NOT_INSERTED;
							}
							flag[0] = 1;

						}
					});
					while (flag[0] == 0) {
						SystemClock.sleep(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					returnCode = SC_FAILURE;
				}
			} else {
				returnCode = SC_FAILURE;
				return SC_FAILURE;
			}
		} else {
			if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
				return SC_INACTIVE_PERIPHERAL;
			if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
				return SC_INACTIVE_PERIPHERAL;

			if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
				InitializeSCrdStreams();
			}

			int tmp = iDoScVerification();
			if (tmp != SC_SUCCESS)
				return tmp;

			if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
				int i = iResetMode();
				if (i != SC_SUCCESS)
					return SC_INACTIVE_PERIPHERAL;
			}

			if (inSt == null || outSt == null) {
				return SC_FAILURE;
			}

			return iSCGetCardStatus(outSt, inSt);
		}
		return returnCode;
	}

	// Sends 0x17 and reads the card state from index 4: 0x00 not inserted, 0x04 inserted but
	// unpowered, 0x06 or 0x07 powered, 0xF8 drawing too much power. Any other value, including
	// 0xA2, gives CARD_MALFUNCTION.
	private int iSCGetCardStatus(OutputStream outSt, InputStream inSt) {
		byte[] cmd1 = HexString.hexToBuffer("17"), cmd, res = new byte[100];
		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		verifyMode();

		if (Gpsc) {
			cmd = makeCommandFormatPri(cmd1);
		} else if (Gssc) {
			cmd = makeCommandFormatSec(cmd1);
		} else {
			return NOT_IN_SMARTCARD_MODE;
		}

		startTimer();

		int len = sendrecv(cmd, (byte) 5, outSt, inSt, res);

		cancelTimer();

		if (len <= 0) {
			if (returnCode == 6)
				return READ_TIME_OUT;

			return SC_FAILURE;
		}

		if (help)
			Log.e(TAG, "Respose is: " + res.length + "\n" + HexString.bufferToHex(res));

		if (res.length > 4) {
			if (res[4] == 0x00)
				return SC_NOT_INSERTED;
			else if (res[4] == 0x04)
				return SC_INSERTED_BUT_NOT_POWERED;
			else if (res[4] == 0x06 || res[4] == 0x07)
				return SC_INSERTED_AND_POWERED;
			else if (res[4] == (byte) 0xA2) {
				return CARD_MALFUNCTION;
			} else if (res[4] == (byte) 0xF8) // Ex: -8
				return CARD_CONSUMING_MORE_POWER;
			return CARD_MALFUNCTION;
		}

		return SC_FAILURE;
	}

	/**
	 * This Function Deletes File in the Smart Card of Primary or
	 * Secondary. This function internally switches the mode
	 * between primary and secondary smartcard modes in critical
	 * manner.
	 *
	 * @param iTypeFile       by default supply SC_CURRENT_FILE
	 * @param stFileName      Name of (DF) Dedicated File to Delete<br>
	 *                        if the user supplied (iTypeFile) DF or EF Name like 0x01,0x02 etc
	 *                        then the user must supply stFileName.
	 * @param bResponseBuffer the response will be sent in
	 *                        this buffer.If user needs to get any data from response
	 *                        he needs to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCDeleteFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCDeleteFile(outSt, inSt, iTypeFile, stFileName, bResponseBuffer);

	}

	// stFileName is a hex string; null or empty sends no data. A NumberFormatException while
	// parsing maps to PARAM_ERROR.
	private int iSCDeleteFile(OutputStream outSt, InputStream inSt, int itypeFile, String stFileName, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] fileNameBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stFileName == null || stFileName.equals("")) {
				lc = 0;
			} else {
				fileNameBytes = HexString.hexToBuffer(stFileName);
				// The cast makes lengths above 127 negative (200 becomes -56); sendCMD masks the
				// value back to 200.
				lc = (byte) fileNameBytes.length;
				// More than 249 data bytes are rejected before any I/O.
				if (fileNameBytes.length > 249) {
					if (help)
						Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			// P1 is 0x00 for the current file or a DF id, 0x04 for a DF name and 0x02 for an EF
			// id; P2 is always 0x04. An unknown type returns PARAM_ERROR.
			switch (itypeFile) {
				case SC_CURRENT_FILE:
					return sendCMD(CMD_DELETE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_ID:
					return sendCMD(CMD_DELETE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_NAME:
					return sendCMD(CMD_DELETE, (byte) 0x04, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_ELEMENTARY_FILE_ID:
					return sendCMD(CMD_DELETE, (byte) 0x02, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
			}
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}

		return PARAM_ERROR;
	}

	/**
	 * This Function Selects a file in the Smart Card of Primary or
	 * Secondary. This function internally switches the mode
	 * between primary and secondary smartcard modes in critical
	 * manner.
	 *
	 * @param iTypeFile       by default supply SC_CURRENT_FILE
	 * @param stFileName      Name of (DF) Dedicated File to Select<br>
	 *                        if the user supplied (iTypeFile) DF or EF Name like 0x01,0x02 etc. <br>
	 *                        Note: Either of (fileName)ElementarryFileId or FileName or File Identifier need to
	 *                        be specified
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCSelectFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCSelectFile(outSt, inSt, iTypeFile, stFileName, bResponseBuffer);

	}

	// Same parameter rules as iSCDeleteFile. SC_DEDICATED_FILE_ID with "3F00" sends 00 A4 00 04 02
	// 3F 00 00.
	private int iSCSelectFile(OutputStream outSt, InputStream inSt, int itypeFile, String stFileName, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] fileNameBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stFileName == null || stFileName.equals("")) {
				lc = 0;
			} else {
				fileNameBytes = HexString.hexToBuffer(stFileName);
				lc = (byte) fileNameBytes.length;
				if (fileNameBytes.length > 249) {
					if (help)
						Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			switch (itypeFile) {
				case SC_CURRENT_FILE:
					return sendCMD(CMD_SELECT, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_ID:
					return sendCMD(CMD_SELECT, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_NAME:
					return sendCMD(CMD_SELECT, (byte) 0x04, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_ELEMENTARY_FILE_ID:
					return sendCMD(CMD_SELECT, (byte) 0x02, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
			}
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}

		return PARAM_ERROR;
	}

	/**
	 * This Function Activates a file in the Smart Card of Primary or
	 * Secondary. This function internally switches the mode
	 * between primary and secondary smartcard modes in critical
	 * manner.
	 *
	 * @param iTypeFile       by default supply SC_CURRENT_FILE
	 * @param stFileName      Name of (DF) Dedicated File to activate<br>
	 *                        if the user supplied (iTypeFile) DF or EF Name like 0x01,0x02 etc. <br>
	 *                        Note: Either of (fileName)ElementarryFileId or FileName or File Identifier need to
	 *                        be specified
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCActivateFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCActivateFile(outSt, inSt, iTypeFile, stFileName, bResponseBuffer);

	}

	// Same parameter rules as iSCDeleteFile, with INS 0x44.
	private int iSCActivateFile(OutputStream outSt, InputStream inSt, int itypeFile, String stFileName, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] fileNameBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}


		try {
			if (stFileName == null || stFileName.equals("")) {
				lc = 0;
			} else {
				fileNameBytes = HexString.hexToBuffer(stFileName);
				lc = (byte) fileNameBytes.length;
				if (fileNameBytes.length > 249) {
					if (help)
						Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			switch (itypeFile) {
				case SC_CURRENT_FILE:
					return sendCMD(CMD_ACTIVATE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_ID:
					return sendCMD(CMD_ACTIVATE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_NAME:
					return sendCMD(CMD_ACTIVATE, (byte) 0x04, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_ELEMENTARY_FILE_ID:
					return sendCMD(CMD_ACTIVATE, (byte) 0x02, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
			}
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}

		return PARAM_ERROR;
	}

	/**
	 * This Function Deactivates a file in the Smart Card of Primary or
	 * Secondary. This function internally switches the mode
	 * between primary and secondary smartcard modes in critical
	 * manner.
	 *
	 * @param iTypeFile       by default supply SC_CURRENT_FILE
	 * @param stFileName      Name of (DF) Dedicated File to deactivate<br>
	 *                        if the user supplied (iTypeFile) DF or EF Name like 0x01,0x02 etc. <br>
	 *                        Note: Either of (fileName)ElementarryFileId or FileName or File Identifier need to
	 *                        be specified
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCDeactivateFile(int iTypeFile, String stFileName, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCDeactivateFile(outSt, inSt, iTypeFile, stFileName, bResponseBuffer);

	}

	// Same parameter rules as iSCDeleteFile, with INS 0x04.
	private int iSCDeactivateFile(OutputStream outSt, InputStream inSt, int itypeFile, String stFileName, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] fileNameBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stFileName == null || stFileName.equals("")) {
				lc = 0;
			} else {
				fileNameBytes = HexString.hexToBuffer(stFileName);
				lc = (byte) fileNameBytes.length;
				if (fileNameBytes.length > 249) {
					if (help)
						Log.e(TAG, "The fileNameBytes Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			switch (itypeFile) {
				case SC_CURRENT_FILE:
					return sendCMD(CMD_DEACTIVATE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_ID:
					return sendCMD(CMD_DEACTIVATE, (byte) 0x00, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_DEDICATED_FILE_NAME:
					return sendCMD(CMD_DEACTIVATE, (byte) 0x04, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
				case SC_ELEMENTARY_FILE_ID:
					return sendCMD(CMD_DEACTIVATE, (byte) 0x02, (byte) 0x04, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);
			}
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}

		return PARAM_ERROR;
	}

	/**
	 * This Function Creates a File in the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between primary
	 * and secondary smartcard modes in critical manner.
	 *
	 * @param stFileDetails   String containing EF or DF file details
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCCreateFile(String stFileDetails, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCCreateFile(outSt, inSt, stFileDetails, bResponseBuffer);
	}

	// P1 and P2 are both 0. stFileDetails is the whole data field in hex, limited to 249 bytes.
	private int iSCCreateFile(OutputStream outSt, InputStream inSt, String stFileDetails, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] fileNameBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stFileDetails == null || stFileDetails.equals("")) {
				lc = 0;
			} else {
				fileNameBytes = HexString.hexToBuffer(stFileDetails);
				lc = (byte) fileNameBytes.length;
				if (fileNameBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stFileDetails Length <" + fileNameBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			return sendCMD(CMD_CREATE, (byte) 0x00, (byte) 0x00, lc, fileNameBytes, le, outSt, inSt, bResponseBuffer);

		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Reads Binary Data from the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between primary
	 * and secondary smartcard modes in critical manner.
	 *
	 * @param blShortFileId   set true if using short file identifier
	 * @param P1              Offset and for short File Id P1=-128+P1 (ex:if value is 0 same must be pass as 0. but actual value will be -128 and offset being 0.)
	 * @param P2              Offset
	 * @param le              length of data to read
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCReadBinary(boolean blShortFileId, byte P1, byte P2, byte le, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode()) {
			return SC_DEMO_VERSION;
		}
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC()) {
			return SC_INACTIVE_PERIPHERAL;
		}
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode())) {
			return SC_INACTIVE_PERIPHERAL;
		}

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCReadBinary(outSt, inSt, blShortFileId, P1, P2, le, bResponseBuffer);
	}

	private int iSCReadBinary(OutputStream outSt, InputStream inSt, boolean bShortFileId, byte P1, byte P2, byte le, byte[] bResponseBuffer) {
		byte lc = 0;
		byte[] emptyDataBytes = new byte[0];

		if (inSt == null || outSt == null) {

			return PARAM_ERROR;
		}

		// For P1 from 0x00 to 0x7F this sets bit 7, so 0x05 becomes 0x85. A P1 of 0x80 or above
		// wraps, so 0x85 becomes 0x05.
		if (bShortFileId) {
			P1 = (byte) (0x80 + P1);
		}
		// With no data the APDU is the header plus Le. P1 0, P2 0 and le 0x10 send 00 B0 00 00 10.
		return sendCMD(CMD_READ_BINARY, P1, P2, lc, emptyDataBytes, le, outSt, inSt, bResponseBuffer);
	}

	/**
	 * This Function Reads one record of record based file from the Smart Card of
	 * Primary or Secondary. This function internally switches the
	 * mode between primary and secondary smartcard modes in
	 * critical manner.
	 *
	 * @param bRecNo          Record number to read.
	 * @param P2              parameter
	 * @param le              length of data to read
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCReadRecord(byte bRecNo, byte P2, byte le, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCReadRecord(outSt, inSt, bRecNo, P2, le, bResponseBuffer);
	}

	private int iSCReadRecord(OutputStream outSt, InputStream inSt, byte recNo, byte P2, byte le, byte[] bResponseBuffer) {
		byte lc = 0;
		byte[] emptyDataBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		// The record number goes in P1.
		return sendCMD(CMD_READ_RECORD, recNo, P2, lc, emptyDataBytes, le, outSt, inSt, bResponseBuffer);
	}

	/**
	 * This Function Writes Binary Data to the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between primary
	 * and secondary smartcard modes in critical manner.
	 *
	 * @param blShortFileId   set true if using short file identifier
	 * @param P1              offset
	 * @param P2              offset
	 * @param stBinaryData    in Hex string format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCWriteBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		// The OR leaves a P1 of 0x80 or above unchanged, unlike the addition used by read, update
		// and erase.
		if (blShortFileId) {
			P1 = (byte) (P1 | 0x80);
		}
		return iSCWriteBinary(P1, P2, stBinaryData, bResponseBuffer);
	}

	/**
	 * This Function Writes Binary Data to the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between primary
	 * and secondary smartcard modes in critical manner.
	 *
	 * @param P1              offset
	 * @param P2              offset
	 * @param stBinaryData    in Hex string format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCWriteBinary(byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCWriteBinary1(outSt, inSt, P1, P2, stBinaryData, bResponseBuffer);
	}

	private int iSCWriteBinary1(OutputStream outSt, InputStream inSt, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];


		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stBinaryData == null || stBinaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(stBinaryData);

				if (help)
					Log.d(TAG, "The stBinaryData Length is: " + binDataBytes.length);
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The Binary Data Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}

				lc = (byte) binDataBytes.length;
				if (help)
					Log.d(TAG, "The Lc Length is: " + (lc) + " : " + String.format("%d - %02X", lc, lc));
			}

			return sendCMD(CMD_WRITE_BINARY, P1, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Writes one Record of Record based file to the Smart Card of
	 * Primary or Secondary. This function internally switches the
	 * mode between primary and secondary smartcard modes in
	 * critical manner.
	 *
	 * @param bRecNo          Record Number to be Written
	 * @param P2              parameter
	 * @param stBinaryData    Binary Data in Hex string Format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCWriteRecord(byte bRecNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCWriteRecord(outSt, inSt, bRecNo, P2, stBinaryData, bResponseBuffer);
	}

	private int iSCWriteRecord(OutputStream outSt, InputStream inSt, byte recNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stBinaryData == null || stBinaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(stBinaryData);
				lc = (byte) binDataBytes.length;
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stBinaryData Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			return sendCMD(CMD_WRITE_RECORD, recNo, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Updates Binary Data of the binary
	 * file in the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between
	 * primary and secondary smartcard modes in critical manner.
	 *
	 * @param blShortFileId   set true if using short file id
	 * @param P1              offset and if true it contains shortfileid of a file.
	 * @param P2              offset
	 * @param stBinaryData    the binary data to be updated, in Hex string format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCUpdateBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCUpdateBinary(outSt, inSt, blShortFileId, P1, P2, stBinaryData, bResponseBuffer);
	}

	private int iSCUpdateBinary(OutputStream outSt, InputStream inSt, boolean bShortFileId, byte P1, byte P2, String binaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (binaryData == null || binaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(binaryData);

				lc = (byte) binDataBytes.length;
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stBinaryData Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			// Same short-file-id addition as iSCReadBinary.
			if (bShortFileId) {
				P1 = (byte) (0x80 + P1);
			}

			return sendCMD(CMD_UPDATE_BINARY, P1, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Updates one record based file record of
	 * the Smart Card of Primary or Secondary. This function
	 * internally switches the mode between primary and
	 * secondary smartcard modes in critical manner.
	 *
	 * @param bRecNo          Record no of the file to be updated
	 * @param P2              parameter
	 * @param stBinaryData    the binary data to be updated, in Hex string format.
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCUpdateRecord(byte bRecNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCUpdateRecord(outSt, inSt, bRecNo, P2, stBinaryData, bResponseBuffer);
	}

	private int iSCUpdateRecord(OutputStream outSt, InputStream inSt, byte recNo, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];

		if (inSt == null || outSt == null) {

			return PARAM_ERROR;
		}

		try {
			if (stBinaryData == null || stBinaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(stBinaryData);
				lc = (byte) binDataBytes.length;
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stBinaryData Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			return sendCMD(CMD_UPDATE_RECORD, recNo, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Erases Binary Data of the binary file
	 * in the Smart Card of Primary or Secondary.
	 * This function internally switches the mode between primary
	 * and secondary smartcard modes in critical manner.
	 *
	 * @param blShortFileId   set  true if using short file id
	 * @param P1              offset contains shortfileid of a file
	 * @param P2              offset
	 * @param stBinaryData    the binary data to be erase, in Hex string format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCEraseBinary(boolean blShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCEraseBinary(outSt, inSt, blShortFileId, P1, P2, stBinaryData, bResponseBuffer);

	}

	private int iSCEraseBinary(OutputStream outSt, InputStream inSt, boolean bShortFileId, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stBinaryData == null || stBinaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(stBinaryData);
				lc = (byte) binDataBytes.length;
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stBinaryData Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			if (bShortFileId) {
				P1 = (byte) (0x80 + P1);
			}

			return sendCMD(CMD_ERASE_BINARY, P1, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	/**
	 * This Function Appends one Record of Record based file to the
	 * Smart Card of Primary or Secondary. This function
	 * internally switches the mode between primary and
	 * secondary smartcard modes in critical manner.
	 *
	 * @param P1              offset
	 * @param P2              offset
	 * @param stBinaryData    Binary Data in Hex string Format
	 * @param bResponseBuffer the response will be sent in this
	 *                        buffer.If user needs to get any data from response he needs
	 *                        to parse this buffer. For example to convert to user
	 *                        readable format use the bufferToHex , bufferToString
	 *                        functions.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSCAppendRecord(byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		return iSCAppendRecord(outSt, inSt, P1, P2, stBinaryData, bResponseBuffer);
	}

	private int iSCAppendRecord(OutputStream outSt, InputStream inSt, byte P1, byte P2, String stBinaryData, byte[] bResponseBuffer) {
		byte lc = 0, le = 0;

		byte[] binDataBytes = new byte[0];

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		try {
			if (stBinaryData == null || stBinaryData.equals("")) {
				lc = 0;
			} else {
				binDataBytes = HexString.hexToBuffer(stBinaryData);
				lc = (byte) binDataBytes.length;
				if (binDataBytes.length > 249) {
					if (help)
						Log.e(TAG, "The stBinaryData Length <" + binDataBytes.length + "> Exceeded 249(0xF9) bytes ");
					return SC_Lc_Length_EXCEEDED;
				}
			}

			return sendCMD(CMD_APPEND_RECORD, P1, P2, lc, binDataBytes, le, outSt, inSt, bResponseBuffer);
		} catch (NumberFormatException e) {
			return PARAM_ERROR;
		}
	}

	// Builds a short APDU of CLA INS P1 P2, then Lc and the data when there is data, then Le. Both
	// lengths are masked to 0..255, so a zero le is still sent as a 00 byte. The APDU leaves as a
	// hex string and is parsed again by iSendReceiveApduCommand.
	private int sendCMD(byte ins, byte P1, byte P2, byte lc, byte[] data, byte le, OutputStream outSt, InputStream inSt, byte[] bResponseBuffer) {
		ByteBuffer arrCmd = new ByteBuffer();
		byte cla = (byte) 0x00;
		byte[] arrAPDU = {cla, ins, P1, P2};

		int ile = 0, ilc = 0;

		ilc = lc  &0xFF;
		ile = le  &0xFF;

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		if (ilc < 0 && ile < 0) { // APDU 1 case when no Lc nor Le apply.
			arrCmd.appendBytes(arrAPDU);
		} else if (ilc <= 0 && ile >= 0) { // APDU 2 case when no Lc apply.
			arrCmd.appendBytes(arrAPDU);
			arrCmd.appendByte(le);
		} else if (ilc > 0 && ile < 0) { // APDU 3 case when no Le apply.
			arrCmd.appendBytes(arrAPDU);
			arrCmd.appendByte(lc);
			arrCmd.appendBytes(data);
		} else if (ilc > 0 && ile >= 0) { // APDU 4 case.
			arrCmd.appendBytes(arrAPDU);
			arrCmd.appendByte(lc);
			arrCmd.appendBytes(data);
			arrCmd.appendByte(le);
		} else {
			return PARAM_ERROR;
		}

		byte[] apdu = arrCmd.getBuffer();
		String apduCommand = HexString.bufferToHex(apdu);

		if (help)
			Log.e(TAG, "APDU Command: <" + apduCommand + ">");


		return iSendReceiveApduCommand(outSt, inSt, apduCommand, bResponseBuffer);
	}

	/**
	 * This function sets the Operating Mode of Smart Card of
	 * Primary or Secondary.
	 *
	 * @param iMode Smart Card operating Mode, SC_ISO_MODE for
	 *              ISO and SC_EMV_MODE for EMV.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being executed
	 */
	public int iSetOperatingMode(int iMode) {
		if (!gSetup.isFullMode())
			return SC_DEMO_VERSION;
		if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC())
			return SC_INACTIVE_PERIPHERAL;
		if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode()))
			return SC_INACTIVE_PERIPHERAL;

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			InitializeSCrdStreams();
		}

		int tmp = iDoScVerification();
		if (tmp != SC_SUCCESS)
			return tmp;

		if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
			int i = iResetMode();
			if (i != SC_SUCCESS)
				return SC_INACTIVE_PERIPHERAL;
		}

		if (inSt == null || outSt == null) {
			return SC_FAILURE;
		}

		// This check runs after verification and the mode switch, so an invalid iMode still resets
		// the device.
		if (iMode != SC_ISO_MODE && iMode != SC_EMV_MODE)
			return PARAM_ERROR;

		String cmd = "";
		// 270 bytes meets the 260-byte minimum of iSendReceiveApduCommand1.
		byte[] resp = new byte[270];

		if (iMode == SC_ISO_MODE) {
			cmd = "170047";
		} else if (iMode == SC_EMV_MODE) {
			cmd = "170045";
		}

		int ret = iSendReceiveApduCommand1(outSt, inSt, cmd, resp);

		if (ret < 1)
			return ret;

		if (help)
			Log.d(TAG, "Resp: " + HexString.bufferToHex(resp, 0, 1));

		String st = HexString.bufferToHex(resp, 0, 1);

		// Success needs the first response byte to be 47 or 45, the same value as the last command
		// byte.
		if (!st.equals("47") && !st.equals("45"))
			return SC_FAILURE;
		else {
			if (help)
				Log.d(TAG, "Resp:.......... " + st);

			return SC_SUCCESS;
		}

	}

	// Unlike iSendReceiveApduCommand, this sends the given bytes without the 0x15 prefix.
	// bRespData needs at least 260 bytes, and every send is preceded by a 200 ms pause.
	private int iSendReceiveApduCommand1(OutputStream outSt, InputStream inSt, String stApduCommand, byte[] bRespData) {
		byte cmd1[] = HexString.hexToBuffer(stApduCommand);
		byte[] cmd = new byte[0], res = new byte[300];

		int len = 0;

		if (help)
			Log.d(TAG, "b " + Gpsc);
		if (help)
			Log.d(TAG, "b " + HexString.bufferToHex(cmd1));

		verifyMode();

		if (Gpsc) {
			cmd = makeCommandFormatPri(cmd1);
		} else if (Gssc) {
			cmd = makeCommandFormatSec(cmd1);
		} else {
			return PARAM_ERROR;
		}


		if (help)
			Log.d(TAG, "b " + HexString.bufferToHex(cmd));

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}

		if (bRespData.length < 260)
			return PARAM_ERROR;

		if (help)
			Log.d(TAG, "d " + cmd);


		SystemClock.sleep(200);

		try {
			startTimer();

			len = sendrecv(cmd, (byte) 7, outSt, inSt, res);

			cancelTimer();
		} catch (Exception e) {
			if (returnCode == 6) {
				return READ_TIME_OUT;
			}
		}

		if (len <= 0) {
			return len < 0 ? READ_TIME_OUT : SC_FAILURE;
		}


		if (help)
			Log.d(TAG, "Respose is: " + res.length + "\n" + HexString.bufferToHex(res, 0, len));

		int resErr = getResultStat(res[3]);

		if (res[3] == 0x00) {
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return len - 5;
		} else if (res[3] == (byte) 0xE7 && res[4] == (byte) 0x61) { // more response data available, fetch it with GET RESPONSE
			SystemClock.sleep(200);
			String sxle = "FF";

			try {
				sxle = HexString.bufferToHex(res, 5, 1);
				if (help)
					Log.d(TAG, "> Ruccursing Get Respose Command : 00C00000<" + sxle + ">");
			} catch (Exception e) {
				if (help)
					Log.e(TAG, "> Idea didnt work");
				e.printStackTrace();
			}

			byte[] databuf = new byte[300];
			int newlen = iSendReceiveApduCommand(outSt, inSt, "00C00000" + sxle, databuf);

			if (newlen > 0) {
				System.arraycopy(databuf, 0, bRespData, 0, newlen);
				if (help)
					Log.d(TAG, "> Ruccursed Get Respose is : " + HexString.bufferToHex(bRespData, 0, newlen));
			} else {
				if (help)
					Log.d(TAG, "> Ruccursed Failed : " + newlen);
			}

			return newlen;
		} else if (res[3] != 0x00) {
			// With a nonzero status the data is still copied, but the mapped status is returned.
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return resErr;
		}

		return SC_FAILURE;
	}

	/**
	 * This Function will send the APDU command to smart card
	 * reader according to the value set by SetOperatingMode(
	 * int ). This function checks the response from smart card
	 * reader and returns the number of bytes of received
	 * response data.
	 *
	 * @param stApduCommand APDU command to be send to smart
	 *                      card reader in Hex String Format.
	 * @param bRespData     byte array to contain the response
	 *                      to be received from smart card reader. To get response in
	 *                      user readable format use the conversion function
	 *                      HexString.bufferToHex( byte[] ) or its alternatives that converts hex bytes to
	 *                      String(Character) format to print or write.
	 * @return The returned response can be interpreted as smart
	 * card operation status codes. Or positive value >= 0 that
	 * indicates the number of bytes of data that is contained
	 * in response buffer. Negative value indicates the
	 * operation State/failure. Response data buffer might have
	 * contain the response bytes of the command being
	 */
	public int iSendReceiveApduCommand(String stApduCommand, byte[] bRespData) {
		if (Setup.isLeopardPlus)
		{
			int cmdd = 0, apducommand;
			// Requires a service power-up. A result of 235 from ICCSendRecv means not inserted.
			// Above 1, as much of tagout as bRespData holds is copied and the count is returned; 1 or less gives
			// SC_NOT_INSERTED.
			if (powerup) {
				try {
					byte[] apdu = HexString.hexToBuffer(stApduCommand);
					apducommand = Setup.smartCardService.ICCSendRecv(apdu, apdu.length, tagout);
					Log.e(TAG, "iccsendreceive-----" + HexString.bufferToHex(tagout));
					Log.e(TAG, "iSendReceive------" + apducommand);
					if (apducommand == 235) {
						Log.e(TAG, "For malfunctioned card");
						returnCode = SC_NOT_INSERTED;
						return returnCode;
					} else if (apducommand > 1) {
						Log.e(TAG, "success scenario");
						System.arraycopy(tagout, 0, bRespData, 0, Math.min(tagout.length, bRespData.length));
					} else if (apducommand <= 1) {
						Log.e(TAG, "failure scenario");
						returnCode = SC_NOT_INSERTED;
						return returnCode;
					}

				} catch (RemoteException e) {
					e.printStackTrace();
					returnCode = SC_FAILURE;
					return returnCode;
				}
				cmdd = apducommand;
				return cmdd;
			} else {
				returnCode = SC_FAILURE;
			}
			return returnCode;
		} else {
			if (!gSetup.isFullMode()) {
				return SC_DEMO_VERSION;
			}
			if (gSetup.iGetCurrentMode() == 3 && !gSetup.isPRI_SC()) {
				return SC_INACTIVE_PERIPHERAL;
			}
			if ((gSetup.iGetCurrentMode() == 4 && !gSetup.isSecMode())) {
				return SC_INACTIVE_PERIPHERAL;
			}

			if (gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
				InitializeSCrdStreams();
			}

			int tmp = iDoScVerification();
			if (tmp != SC_SUCCESS)
				return tmp;

			if (changed || (gSetup.iGetCurrentMode() != 3 && gSetup.iGetCurrentMode() != 4)) {
				int i = iResetMode();
				if (i != SC_SUCCESS) {
					return SC_INACTIVE_PERIPHERAL;
				}
			}

			if (inSt == null || outSt == null) {
				return SC_FAILURE;
			}

			return iSendReceiveApduCommand(outSt, inSt, stApduCommand, bRespData);

		}
	}

	// Prefixes 0x15 to the APDU, so the frame payload is one byte longer: "00A40004023F00" becomes
	// 8 bytes. More than 255 bytes is rejected because the frame length field is one byte.
	private int iSendReceiveApduCommand(OutputStream outSt, InputStream inSt, String stApduCommand, byte[] bRespData) {
		byte[] cmd1 = HexString.hexToBuffer("15" + stApduCommand);

		if (cmd1.length > 255) {
			if (help)
				Log.e(TAG, "The stBinaryData Length <" + cmd1.length + "> Exceeded 249(0xF9)+6 bytes ");
			return SC_Lc_Length_EXCEEDED;
		}

		byte[] cmd = new byte[0], res = new byte[300];
		int len = 0;

		verifyMode();

		if (Gpsc) {
			cmd = makeCommandFormatPri(cmd1);
		} else if (Gssc) {
			cmd = makeCommandFormatSec(cmd1);
		} else {
			return PARAM_ERROR;
		}

		if (inSt == null || outSt == null) {
			return PARAM_ERROR;
		}


		// The caller's buffer must hold at least 256 bytes.
		if (bRespData.length < 256) {
			return PARAM_ERROR;
		}

		SystemClock.sleep(20);

		try {
			startTimer();

			len = sendrecv(cmd, (byte) 7, outSt, inSt, res);

			cancelTimer();
		} catch (Exception e) {
			if (returnCode == 6)
				return READ_TIME_OUT;
		}

		if (len <= 0)
			return len < 0 ? READ_TIME_OUT : SC_FAILURE;


		if (help)
			Log.d(TAG, "Respose is: " + res.length + "\n" + HexString.bufferToHex(res, 0, len));

		int resErr = getResultStat(res[3]);

		if (res[3] == 0x00) {
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return len - 5;
		} else if (res[3] == (byte) 0xE7 && res[4] == (byte) 0x61) { // more response data available, fetch it with GET RESPONSE
			SystemClock.sleep(200);
			String sxle = "FF";

			try {
				sxle = HexString.bufferToHex(res, 5, 1);
				if (help)
					Log.d(TAG, "> Ruccursing Get Respose Command : 00C00000<" + sxle + ">");
			} catch (Exception e) {
				if (help)
					Log.e(TAG, "> Idea didnt work");
				e.printStackTrace();
			}

			byte[] databuf = new byte[300];
			int newlen = iSendReceiveApduCommand(outSt, inSt, "00C00000" + sxle, databuf);

			if (newlen > 0) {
				System.arraycopy(databuf, 0, bRespData, 0, newlen);
				if (help)
					Log.d(TAG, "> Ruccursed Get Respose is : " + HexString.bufferToHex(bRespData, 0, newlen));
			} else {
				if (help)
					Log.d(TAG, "> Ruccursed Failed : " + newlen);
			}

			return newlen;
		} else if (res[3] == (byte) 0xE7) {
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return len - 5;
		} else if (res[3] != 0x00) {
			System.arraycopy(res, 4, bRespData, 0, len - 5);
			return resErr;
		}

		return SC_FAILURE;
	}

	// One name per entry of GBP_ERROR_CODES, in the same order; both tables hold 28 entries.
	private static final String[] GBP_ERROR_CODES_STRINGS =
			{
					"SUCCESSFUL_COMMAND",
					"UNKNOWN_DRIVER",
					"IMPOSSIBLE_OP_DRIVER",
					"INCORRECT_ARGUMENTS",
					"UNKNOWN_READER_COMMAND",
					"RESP_BUFFER_OVERFLOW",
					"WRONG_RES_UPON_RESET",
					"MSG_LENGTH_EXCEEDS",
					"BYTE_READING_ERROR",
					"CARD_POWERED_DOWN",
					"CMD_INCORRECT_PARAM",
					"INCORRECT_TCK_BYTE",
					"CARD_RESET_ERROR",
					"PROTOCOL_ERROR",
					"CARD_MALFUNCTION",
					"PARITY_ERROR",
					"CARD_ABORTED",
					"READER_ABORTED",
					"RESYNCH_SUCCESS",
					"PROTOCOL_PARAM_ERROR",
					"ALREADY_CARD_POWERED_DOWN",
					"PCLINK_CMD_NOT_SUPPORTED",
					"INVALID_PROCEDUREBYTE",
					"MORE_DATA_SENT_OR_RECV",
					"CARD_RESPONSE_ERROR",
					"CARD_REMOVED",
					"CARD_CONSUMING_MORE_POWER",
					"ERR_BAD_ARGUMENT",
	};

	// Must stay index-aligned with GBP_ERROR_CODES_STRINGS and with the constants -2001 to -2026
	// below. Inserting or moving an entry shifts every code after it. 0x00 maps to -2000, which
	// has no named constant. 0xFB, at index 27, maps to -2027, the same value as SC_NOT_INSERTED.
	private static final byte[] GBP_ERROR_CODES =
			{
					(byte) 0x00,
					(byte) 0x01,
					(byte) 0x02,
					(byte) 0x03,
					(byte) 0x04,
					(byte) 0x05,
					(byte) 0x10,
					(byte) 0x12,
					(byte) 0x13,
					(byte) 0x15,
					(byte) 0x1B,
					(byte) 0x1D,
					(byte) 0xA0,
					(byte) 0xA1,
					(byte) 0xA2,
					(byte) 0xA3,
					(byte) 0xA4,
					(byte) 0xA5,
					(byte) 0xA6,
					(byte) 0xA7,
					(byte) 0xA8,
					(byte) 0xB0,
					(byte) 0xE4,
					(byte) 0xE5,
					(byte) 0xE7,
					(byte) 0xF7,
					(byte) 0xF8,
					(byte) 0xFB,
	};

	// Each value equals -(2000 + index) of the matching status byte in GBP_ERROR_CODES.
	// SC_NOT_INSERTED is also produced directly by the card status and service paths.
	public static final int UNKNOWN_DRIVER = -2001,
			IMPOSSIBLE_OP_DRIVER = -2002,
			INCORRECT_ARGUMENTS = -2003,
			UNKNOWN_READER_CMD = -2004,
			RESP_BUFFER_OVERFLOW = -2005,
			WRONG_RES_UPON_RESET = -2006,
			MSG_LEN_EXCEEDS = -2007,
			BYTE_READING_ERR = -2008,
			CARD_POWERED_DOWN = -2009,
			CMD_INCORRECT_PARAM = -2010,
			INCORRECT_TCK_BYTE = -2011,
			CARD_RESET_ERROR = -2012,
			PROTOCOL_ERROR = -2013,
			CARD_MALFUNCTION = -2014,
			PARITY_ERROR = -2015,
			CARD_ABORTED = -2016,
			READER_ABORTED = -2017,
			RESYNCH_SUCCESS = -2018,
			PROTOCOL_PARAM_ERR = -2019,
			ALREADY_CARD_POWERED_DOWN = -2020,
			PCLINK_CMD_NOT_SUPPORTED = -2021,
			INVALID_PROCEDUREBYTE = -2022,
			MORE_DATA_SENT_OR_RECV = -2023,
			CARD_RESP_ERROR = -2024,
			CARD_REMOVED = -2025,
			CARD_CONSUMING_MORE_POWER = -2026,
			SC_NOT_INSERTED = -2027;


	// Maps a reader status byte to -(2000 + its index in GBP_ERROR_CODES), so the order of that
	// table fixes the value of every public error constant. For example, 0xA2 sits at index 14 and
	// becomes -2014, CARD_MALFUNCTION, and 0xF8 at index 26 becomes -2026,
	// CARD_CONSUMING_MORE_POWER. A byte that is not in the table gives -3, the value of
	// SC_FAILURE.
	private int getResultStat(byte res) {

		for (int i = 0; i < GBP_ERROR_CODES.length; i++) {
			if (GBP_ERROR_CODES[i] == res) {
				return -1 * (2000 + i);
			}
		}
		return -3;
	}


	private long junktimeOut = 300;
	private Timer junktimer;
	private TimerTask junktask;
	private volatile boolean toWaitForJunkAvailability = false;
	private AvailabilityJunkThread checkJunkDataIsAvailabe;

	// Fires junktimeOut ms after startJunkTimer. It detaches and interrupts the helper, then sets
	// the flag that releases vFlushJunkData.
	private TimerTask timeOutJunkTask() {
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;
				toWaitForJunkAvailability = true;
			}
		};
		return timer;
	}

	private void startJunkTimer() {
		try {
			checkJunkDataIsAvailabe = new AvailabilityJunkThread();
			checkJunkDataIsAvailabe.start();

			junktimer = new Timer();
			junktask = timeOutJunkTask();
			junktimer.schedule(junktask, junktimeOut);
		} catch (Exception e) {
			returnCode = SC_FAILURE;
		}
	}

	private void cancelJunkTimer() {
		try {
			AvailabilityJunkThread helper = checkJunkDataIsAvailabe;
			if (helper != null)
				helper.interrupt();
			checkJunkDataIsAvailabe = null;

			junktimer.cancel();
			junktask = null;
			junktimer = null;

			checkJunkDataIsAvailabe = null;
			toWaitForJunkAvailability = true;
		} catch (Exception e) {
			returnCode = SC_FAILURE;
		}
	}

	// Discards bytes while any are available, checking every 10 ms, until
	// toWaitForJunkAvailability is set. The flag is volatile because the Timer thread writes it
	// and this thread reads it.
	private class AvailabilityJunkThread extends Thread {
		@Override
		public void run() {
			try {
				int avi = 0;

				do {
					do {
						// The lock covers only available(); the read below runs outside it.
						synchronized (inSt) {
							avi = inSt.available();
						}

						SystemClock.sleep(10);
					} while (avi == 0 && !toWaitForJunkAvailability);

					SystemClock.sleep(15);

					if (toWaitForJunkAvailability) {
						break;
					}

					int readnow = 0;
					if (avi > 0 && !toWaitForJunkAvailability) {
						byte[] junkData = new byte[avi];
						readnow = inSt.read(junkData);
					}
					SystemClock.sleep(15);
				} while (true);
			} catch (Exception e) {
				if (help)
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				toWaitForJunkAvailability = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	// Empties the input stream before a send. A helper thread reads and discards bytes for
	// junktimeOut (300 ms). The timer then sets toWaitForJunkAvailability, which ends both the
	// helper and the poll loop here.
	private void vFlushJunkData() {
		try {
			if (help)
				Log.i(TAG, "FlushJunkData");
			toWaitForJunkAvailability = false;
			startJunkTimer();

			// SystemClock.sleep ignores interrupts, so this loop and the helper stop because of
			// the flag, not because of interrupt().
			do {
				SystemClock.sleep(15);
			} while (!toWaitForJunkAvailability);

			// The second call finds the helper and timer already null, and its catch sets
			// returnCode to SC_FAILURE. Callers compare returnCode only with 6, so this does not
			// change their result.
			cancelJunkTimer();
			cancelJunkTimer();

			// Settle time between the drain and the write of the command.
			SystemClock.sleep(70);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends one frame and reads the reply. Returns the number of bytes read, 0 when a stream is
	// null, or READ_TIME_OUT with returnCode set to 6 when the timeout fires first. Callers test
	// returnCode == 6 to tell a timeout apart from other short replies.
	private int sendrecv(byte[] data, byte resLen, OutputStream outSt, InputStream inSt, byte[] resp) {
		int len = 0;

		// Both values are cleared on entry, so only a timeout that fires after this point ends the
		// wait below.
		toWaitPriSCStopRecv = false;
		returnCode = SC_SUCCESS;


		if (inSt == null || outSt == null) {
			return 0;
		}

		try {
			// Discards whatever bytes are already waiting, so the read below sees only the reply
			// to this frame. This adds about 370 ms to every command: 300 ms of draining plus a 70
			// ms settle.
			vFlushJunkData();

			outSt.flush();
			outSt.write(data);
			SystemClock.sleep(25);

			if (help)
				Log.e(TAG, "Sent Data:" + HexString.bufferToHex(data));

			// AvailabilityJunkThread takes the same stream lock around available().
			synchronized (inSt) {
				// Spins without sleeping until a byte arrives or the timeout task sets
				// toWaitPriSCStopRecv after 10 s.
				do {
					if (toWaitPriSCStopRecv) {
						if (help)
							Log.d(TAG, "Timeout Occourred");
						returnCode = 6;
						return READ_TIME_OUT;
					}
				} while (inSt.available() <= 0);

				// resLen only decides whether to read; it does not limit the length. After the
				// first byte, 50 ms is allowed for the rest of the reply, and a single read takes
				// whatever has arrived, up to resp.length.
				if (resLen > 0) {
					SystemClock.sleep(50);
					len = inSt.read(resp);
				}
			}
		} catch (Exception e) {
			if (help)
				Log.d(TAG, "Send Exception generated");

			// An exception after a timeout returns PARAM_ERROR. Any other exception returns the
			// bytes read so far, which is normally 0.
			if (returnCode == 6) {
				return PARAM_ERROR;
			}
		}

		return len;
	}

	private void resetPCBs() {
		curPCB_Pri = 0x00;
		curNAD_Pri = 0x42;
		curPCB_Sec = 0x00;
		curNAD_Sec = 0x42;
	}

	private void togglePCB() {
		if (curPCB_Pri == 0x00)
			curPCB_Pri = 0x40;
		else
			curPCB_Pri = 0x00;
	}

	private void togglePCB1() {
		if (curPCB_Sec == 0x00)
			curPCB_Sec = 0x40;
		else
			curPCB_Sec = 0x00;
	}

	// Wraps a reader command in the frame NAD, PCB, LEN, payload, then an XOR check byte over all
	// earlier bytes. With NAD 0x42, PCB 0x00 and payload 11, the frame is 42 00 01 11 52, since
	// 0x42 ^ 0x00 ^ 0x01 ^ 0x11 = 0x52.
	private byte[] makeCommandFormatPri(byte[] command) {
		int len = command.length;

		// The length has to fit one byte, so a 256-byte command is cut to its first 255 bytes.
		// Longer input wraps through the 0xFF mask, so 300 bytes gives size 44.
		if (len == 256) // whn 256 bcomes 00
			len--;

		int size = len & 0xFF;

		if (help)
			Log.d(TAG, "makeCmdFmtPri Gbp i/p Size of Command : " + size + ", ipLen: " + command.length + ", crLen: " + len);

		byte bGbpProtocolData[] = new byte[size + 4]; // 3<PCB+CMD+LEN>
		bGbpProtocolData[0] = curNAD_Pri;
		bGbpProtocolData[1] = curPCB_Pri;
		bGbpProtocolData[2] = HexString.hexToBuffer(Integer.toHexString(len))[0]; // Length

		for (int i = 0; i < size; i++) {
			bGbpProtocolData[i + 3] = command[i];
		}

		bGbpProtocolData = findExOr(bGbpProtocolData, size + 3);

		// The primary PCB alternates between 0x00 and 0x40 on every frame built, whether or not
		// the send later succeeds. verifyMode returns it to 0x00, with an optional single toggle,
		// when the device reports a reset.
		if (curPCB_Pri == 0x00)
			curPCB_Pri = 0x40;
		else
			curPCB_Pri = 0x00;

		int outGngDataLen = size + 4;
		byte temp[] = new byte[outGngDataLen];
		System.arraycopy(bGbpProtocolData, 0, temp, 0, (outGngDataLen));

		return temp;
	}


	// Same framing as makeCommandFormatPri, but it uses the secondary NAD and PCB, so each channel
	// keeps its own PCB alternation.
	private byte[] makeCommandFormatSec(byte[] command) {
		int len = command.length;

		if (len == 256) // whn 256 bcomes 00
			len--;

		int size = len & 0xFF;

		if (help)
			Log.d(TAG, "makeCmdFmtSec Gbp i/p Size of Command : " + size + ", ipLen: " + command.length + ", crLen: " + len);

		byte bGbpProtocolData[] = new byte[size + 4]; // 3<PCB+CMD+LEN>
		bGbpProtocolData[0] = curNAD_Sec;
		bGbpProtocolData[1] = curPCB_Sec;
		bGbpProtocolData[2] = HexString.hexToBuffer(Integer.toHexString(len))[0]; // Length

		for (int i = 0; i < size; i++) {
			bGbpProtocolData[i + 3] = command[i];
		}

		bGbpProtocolData = findExOr(bGbpProtocolData, size + 3);

		if (curPCB_Sec == 0x00)
			curPCB_Sec = 0x40;
		else
			curPCB_Sec = 0x00;

		int outGngDataLen = size + 4;
		byte temp[] = new byte[outGngDataLen];
		System.arraycopy(bGbpProtocolData, 0, temp, 0, (outGngDataLen));

		return temp;
	}


	// XORs the first length bytes and stores the result at index length. The array needs length +
	// 1 entries, which both frame builders supply by allocating size + 4.
	private static byte[] findExOr(byte[] protocol, int length) {
		byte exOr = (byte) 0x00;

		for (int i = 0; i < length; i++) {
			exOr = (byte) (exOr ^ protocol[i]);
		}

		protocol[length] = exOr;

		return protocol;
	}

	// Runs on the Timer thread and only sets flags. The wait loop in sendrecv notices the flag and
	// overwrites returnCode with 6.
	private TimerTask timeOutTask() {
		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				if (help)
					Log.d(TAG, "Timeout Happened..........!");
				returnCode = READ_TIME_OUT;
				toWaitPriSCStopRecv = true;
			}
		};
		return timer;
	}


	// Arms a 10000 ms timeout for one sendrecv. The timer field is static, so it holds the timer
	// most recently started by any instance.
	private void startTimer() {
		try {
			if (help)
				Log.d(TAG, "Start the Timeout Timer");

			timer = new Timer();
			task = timeOutTask();
			timer.schedule(task, 10000L);
		} catch (Exception e) {
			returnCode = 10;
		}
	}

	// Must run after every sendrecv, or the pending 10 s task could set the stop flag during a
	// later exchange. If the timer is null, the catch absorbs the exception and sets returnCode to
	// 10.
	private void cancelTimer() {
		try {
			if (help)
				Log.d(TAG, "Cancel the Timeout Timer");

			timer.cancel();
			task = null;
			timer = null;
		} catch (Exception e) {
			returnCode = 10;
		}
	}

}
