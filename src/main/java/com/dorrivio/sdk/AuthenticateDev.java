package com.dorrivio.sdk;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class will Authenticate the SDK Device.
 * The device streams are given as Parameters to this class and it will authenticate with Firmware 
 */
public class AuthenticateDev {
	/**
	 * The return value of this function is SUCCESS if firmware is successfully
	 * authenticated.
	 */
	public final static int SUCCESS = -1;
	/** Failure value while authentication SDK Device Firmware */
	public final static int FAILURE = -2;
	/**
	 * All codes are negative and SUCCESS is -1, so compare against the constants, never against
	 * zero or sign.
	 */
	public final static int PARAM_ERROR = -3;
	public final static int NO_RESPONSE_FIRMWARE_ERROR = -4;
	public final static int WRONG_KEY = -5;

	private InputStream inSt = null;
	private OutputStream outSt = null;
	private static final String TAG = "Acme AuthDev";

	/**
	 * Every command frame is STX, the command bytes, the payload, then ETX.
	 */
	private static byte STX = (byte) 0x8A;
	private static byte ETX = 0x04;

	/**
	 * This is the wait in milliseconds for the first response byte after a command is sent.
	 */
	private long timeOut = 4000L;

	private Timer timer;
	private TimerTask task;
	/**
	 * The flag and the timer belong to each instance, so every instance has its own timeout. The timer thread sets
	 * the flag, and the polling loop reads it.
	 */
	private volatile boolean toWaitAuthStopRecv = false;

	private static final String bDefaultKey = "IMPRESSIVE";
	
	/**
	 * "IMPRESSIVE" is 10 characters, which matches the 10-byte key length that iAuthenticate
	 * requires.
	 */
	public byte[] getDefaultKey(){
		return bDefaultKey.getBytes();
	}

	/**
	 * Creates the authenticator on the given streams.
	 * 
	 * @param out
	 *            OutputStream from the socket used
	 * @param in
	 *            InputStream from the socket used
	 * @throws Exception
	 *             if the parameters are Null or Invalid streams are given.
	 */
	public AuthenticateDev(OutputStream out, InputStream in) throws Exception {
		if (out == null || in == null)
			throw new Exception("Null Parameters");
		try {

			// These probes make closed or broken streams fail here rather than on the first
			// command.
			out.flush();
			in.available();

		} catch (Exception e) {
			throw new Exception("Invalid Streams\n" + e);
		}

		this.inSt = in;
		this.outSt = out;

	}

	private int iSendRecvCommand(byte[] bCommand, byte[] bRespBuffer) {
		byte[] bResponse;
		int iResLen = 0;
		int iRet = FAILURE;
		byte[] bRespBytes = new byte[10];
		bResponse = bRespBuffer;
		// The flag is reset first so that a timeout left over from an earlier command cannot end
		// this wait.
		toWaitAuthStopRecv = false;

		try {
			outSt.flush();
			// Bytes still pending after a short pause are discarded, so they are not read as this
			// command's reply.
			Thread.sleep(100L);
			inSt.skip(inSt.available());
			outSt.write(bCommand);
			// The timer starts after the write, so the 4000 ms wait is counted from the send.
			startTimer();

			// wait for a response until the timer sets the time-out flag
			while (true) {
				if (toWaitAuthStopRecv) {
					cancelTimer();
					return NO_RESPONSE_FIRMWARE_ERROR;
				}
				// Polling every 100 ms gives about 40 checks before the timeout fires.
				Thread.sleep(100L);
				if (inSt.available() > 0)
					break;
			}
			cancelTimer();
			Logd(TAG, "   Response Length : " + inSt.available());
			// At most 10 bytes are read, and only the first byte decides the result. If read
			// returns -1, that byte stays 0 and the result is FAILURE.
			iResLen = inSt.read(bRespBytes);
			Logd(TAG, "   Response Received : " + iResLen);

			if (bRespBytes[0] == (byte) 0x80)
				return SUCCESS;
			else if (bRespBytes[0] == 0x60){
				return WRONG_KEY;
			}
			else
				return FAILURE;

		} catch (Exception e) {
			Logd(TAG, "IO Exception Occcoured");
			e.printStackTrace();
			return FAILURE;
		}
	}

	/**
	 * This writes to standard error with a timestamp, not to the Android log.
	 */
	private void Logd(String tag, String string) {
		String TimeStamp = new Date().toString();
		System.err.println(TimeStamp + ": " + tag + " : " + string);

	}

	private TimerTask timeOutTask() {

		TimerTask timer = new TimerTask() {

			@Override
			public void run() {
				Logd(TAG, "<<<<<<<<<<<<<<<<Timeout Happened>>>>>>>>>>>>>>>");
				toWaitAuthStopRecv = true;
				// The task cancels this instance's timer from the timer's own thread.
				cancelTimer();
			}
		};

		return timer;
	}

	private void startTimer() {

		try {
			timer = new Timer();
			task = timeOutTask();
			Logd(TAG, "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>>");
			timer.schedule(task, timeOut);
		} catch (Exception e) {
		}

	}

	private void cancelTimer() {
		try {
			timer.cancel();
			task = null;
			timer = null;
			Logd(TAG, "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");
		} catch (Exception e) {
		}

	}

	/**
	 * This method will help in authenticating the Firmware Key.
	 * 
	 * @param bKey
	 *            The 10 bytes array of the key.
	 * @return The return value of this function is SUCCESS if firmware is
	 *         successfully authenticated. PARAM_ERROR if the parameters are null or 
	 *         key length is not equal to 10 bytes.
	 *         NO_RESPONSE_FIRMWARE_ERROR if there is no response from Firmware from
	 *         timeOut defined in this class. WRONG_KEY if key is wrong.
	 */
	public int iAuthenticate(byte[] bKey) {

		int iRet = FAILURE;
		// The frame is 2 + 10 + 1 = 13 bytes.
		if (bKey == null || bKey.length != 10)
			return PARAM_ERROR;

		try {
			byte[] start = { STX, (byte) 0xC9 };
			byte[] cmdFinal = new byte[13];
			byte[] bEnd = { ETX };

			System.arraycopy(start, 0, cmdFinal, 0, start.length);
			System.arraycopy(bKey, 0, cmdFinal, start.length, bKey.length);
			System.arraycopy(bEnd, 0, cmdFinal, start.length + bKey.length,
					bEnd.length);

			iRet = iSendRecvCommand(cmdFinal, null);
			return iRet;
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}
	}

	/**
	 * Please do make a note that, default key is "IMPRESSIVE". If this key is
	 * changed then same should be used post this key.
	 * 
	 * @param bOldKey
	 *            The key existing
	 * @param bNewKey
	 *            The new key to be replaced with
	 * @return SUCCESS if key is replaced. PARAM_ERROR if the keys are null or
	 *         length are not equal to 10 bytes.
	 * 
	 */
	public int iChangeAuthKey(byte[] bOldKey, byte[] bNewKey) {
		int iRet = FAILURE;

		if (bOldKey == null || bOldKey.length != 10)
			return PARAM_ERROR;

		if (bNewKey == null || bNewKey.length != 10)
			return PARAM_ERROR;

		try {
			// The frame is 3 + 10 + 10 + 1 = 24 bytes: the header, the old key, the new key and
			// ETX.
			byte[] start = { STX, (byte) 0xC9, (byte) 0x95 };
			byte[] cmdFinal = new byte[24];
			byte[] bEnd = { ETX };
			int offset = 0;
			System.arraycopy(start, 0, cmdFinal, offset, start.length);

			offset = start.length;
			System.arraycopy(bOldKey, 0, cmdFinal, offset, bOldKey.length);

			offset = start.length + bOldKey.length;
			System.arraycopy(bNewKey, 0, cmdFinal, offset, bNewKey.length);

			offset = start.length + bOldKey.length + bNewKey.length;
			System.arraycopy(bEnd, 0, cmdFinal, offset, bEnd.length);

			iRet = iSendRecvCommand(cmdFinal, null);
			return iRet;
		} catch (Exception e) {
			e.printStackTrace();
			return FAILURE;
		}
	}
}
