/*
 * Drives a SAM slot over a pair of streams taken from Setup. Each public call reloads the streams
 * when Setup flags them as changed, runs the license and device checks, and switches the device
 * into mode 8 if needed. It then frames a command byte plus data, sends it, and parses the reply.
 * Frames carry NAD, PCB, length, payload and an XOR byte, and the PCB alternates between 0x00 and
 * 0x40 unless Setup reports a reset. Methods that return arrays leave a length or an error code
 * for iGetReturnCode.
 */
package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SAM {
	private static final String TAG = "ProwessSDK1.0Sam";
	/**
	 * Copied once from Setup.help when the class loads, so later changes to Setup.help are not
	 * seen here.
	 */
	private static volatile boolean help = Setup.help;
	/**
	 * Sequence bit for the next frame. makeCommandFormatPri writes it and flips it between 0x00
	 * and 0x40, and resetPCBs puts it back to 0x00.
	 */
	private byte curPCB_Pri = 0; 
	/**
	 * NAD byte placed first in every frame. Only resetPCBs assigns it, always to 0x42.
	 */
	private byte curNAD_Pri = 0x42;
	String name;

	/**
	 * Static, so all SAM instances share one reply-timer slot: startTimer replaces it and
	 * cancelTimer clears it.
	 */
	private static Timer timer ;
	private TimerTask task; 
	private long timeOut = 5000;
	public static final int SUCCESS = 0;
	public static final int PARAM_ERROR = -2;
	public static final int READ_TIME_OUT = -1;
	public static final int FAILURE = -3;

    public static final int ILLEGAL_LIBRARY = -50;
    public static final int DEMO_VERSION = -51;
    public static final int INACTIVE_PERIPHERAL = -52;
    public static final int INVALID_DEVICE_ID = -53;
	
    
    //Reader card status codes
	public static final int INSERTED_BUT_NOT_POWERED = -11;
	public static final int INSERTED_AND_POWERED = -12;
	
    private OutputStream outSt;
	private InputStream inSt;
	
	/**
	 * Searched by getResultStat, where the index of a matching byte, not its value, decides the
	 * returned code.
	 */
	private static final byte[] GBP_ERROR_CODES = { 0x00, 0x01, 0x02, 0x03,
		0x04, 0x05, 0x10, 0x12, 0x13, 0x15, 0x1b, 0x1d, (byte)0xa0, (byte)0xa1,
		(byte)0xa2, (byte)0xa3, (byte)0xa4, (byte)0xa5, (byte)0xa6, (byte)0xa7, (byte)0xa8, (byte)0xb0,
		(byte)0xe4, (byte)0xe5, (byte)0xe7, (byte)0xf7, (byte)0xf8, (byte)0xfb };
	
	//GBP error constants with negative signs
	public static final int UNKNOWN_DRIVER = -2001;
	public static final int IMPOSSIBLE_OP_DRIVER = -2002;
	public static final int INCORRECT_ARGUMENTS = -2003;
	public static final int UNKNOWN_READER_CMD = -2004;
	public static final int RESP_BUFFER_OVERFLOW = -2005;
	public static final int WRONG_RES_UPON_RESET = -2006;
	public static final int MSG_LEN_EXCEEDS = -2007;
	public static final int BYTE_READING_ERR = -2008;
	public static final int CARD_POWERED_DOWN = -2009;
	public static final int CMD_INCORRECT_PARAM = -2010;
	public static final int INCORRECT_TCK_BYTE = -2011;
	public static final int CARD_RESET_ERROR = -2012;
	public static final int PROTOCOL_ERROR = -2013;
	public static final int CARD_MALFUNCTION = -2014;
	public static final int PARITY_ERROR = -2015;
	public static final int CARD_ABORTED = -2016;
	public static final int READER_ABORTED = -2017;
	public static final int RESYNCH_SUCCESS = -2018;
	public static final int PROTOCOL_PARAM_ERR = -2019;
	public static final int ALREADY_CARD_POWERED_DOWN = -2020;
	public static final int PCLINK_CMD_NOT_SUPPORTED = -2021;
	public static final int INVALID_PROCEDUREBYTE = -2022;
	public static final int MORE_DATA_SENT_OR_RECV = -2023;
	public static final int CARD_RESP_ERROR = -2024;
	public static final int CARD_REMOVED = -2025;
	public static final int CARD_CONSUMING_MORE_POWER = -2026;
	public static final int NOT_INSERTED = -2027;
    
    /**
     * Outcome of the last call. It holds a non-negative payload length after a successful byte[]
     * call, one of the negative codes, or 6 or 10 set by the internal timer helpers.
     */
    private int returnCode = 0;
	/**
	 * Set by the reply timer task on its own thread and polled by the wait loop in sendrecv. It is
	 * volatile so the loop sees the change.
	 */
	private volatile boolean toWaitPriSCStopRecv = false;
	private Setup gSetup;
	
	
	/**
	 * Any null argument throws a plain Exception. These streams stay in use until
	 * initializeSamStreams replaces them.
	 */
	public SAM(Setup setup, OutputStream outSt, InputStream inSt) throws Exception{
		if (setup == null || outSt == null || inSt == null) {
			throw new Exception("Null Parameters");
		}
		this.inSt = inSt;
		this.outSt = outSt;
		this.gSetup = setup;
	}

    /**
     * Takes the current global streams from Setup and clears Setup's SAM stream-changed flag.
     */
    private void initializeSamStreams() {
        //update the io streams from setup class
        inSt = gSetup.getInpStGlb();
        outSt = gSetup.getOutstGlb();
        gSetup.setIOstSamChanged(false);
        if(help)
        Log.d(TAG,"IO streams SmartCard re initialized");
    }

	private void resetPCBs() {
		curPCB_Pri = 0x00; 
		curNAD_Pri = 0x42;
	}
	
	private void togglePCB() {
		if(curPCB_Pri == 0x00) {
			curPCB_Pri = 0x40;
		} else {
			curPCB_Pri = 0x00;
		}
	}
	
	/**
	 * Must run before makeCommandFormatPri in each exchange. After Setup reports a reset, it
	 * restarts the sequence at PCB 0x00 and flips once to 0x40 if Setup asks. It then clears both
	 * flags so this happens once per reset.
	 */
	private void verifyPcbResetReqd() {
		if(gSetup.isSamResetCmdOccoured()) {
			resetPCBs();
			if(help)
			Log.d(TAG,"The PCBs are Reset....!");
			if(gSetup.isSamToggleRequired()) {
				togglePCB();
				gSetup.setSamToggleRequired(false);
				if(help)
				Log.d(TAG,"The PCBs are Toggled....!");
			}
			gSetup.setSamResetCmdOccoured(false);
		} 
	}

	// Set reset mode before start
   	private int iResetMode() {
  		// Asks Setup to switch to mode 8 on the current streams. Only a result of 10 gives 0;
  		// anything else gives -3, the value of FAILURE.
  		int x = -3;
   		int selmode = 8;
   		int i = gSetup.iModeChange(selmode, outSt, inSt);
	    if (i == 10) {
   			x = 0;
   		}
   		return x;
   	}
   	
    /**
     * Gate run by every public command. It returns ILLEGAL_LIBRARY unless Setup.isDemoMode is
     * true, and INACTIVE_PERIPHERAL if the SAM is disabled. Otherwise it resets the device:
     * FULL_VERSION and DEMO_MODE pass directly, while DEVICE_LIST passes if already verified or if
     * iVerifyDevice returns 10. It is synchronized, so concurrent callers run the reset one at a
     * time.
     */
    private synchronized int iDoSamVerification() {
        if(!gSetup.isDemoMode()) { return ILLEGAL_LIBRARY; }
        if(!gSetup.isSAM()) { return INACTIVE_PERIPHERAL; }
        
        gSetup.doDeviceReset(outSt, inSt);
        
        if(gSetup.getCurrLicense()==Setup.LicnseTypes.FULL_VERSION) {
            return SUCCESS;
        }else if(gSetup.getCurrLicense()==Setup.LicnseTypes.DEMO_MODE) {
            return SUCCESS;
        }else 
        if(gSetup.getCurrLicense()==Setup.LicnseTypes.DEVICE_LIST) {
            if(gSetup.isDeviceVerified()) {
                return SUCCESS;
            }
            int res = gSetup.iVerifyDevice(null, outSt, inSt);
            if(res==10)  {
               return SUCCESS;
            } else {
                return INVALID_DEVICE_ID;
            }
        }
        return ILLEGAL_LIBRARY;
    }

	// SmartCard Power up command routines
	public byte[] bPowerUpCommand(byte bLevel) {
		
		// Streams are reloaded only when Setup flags both the global and the smart-card streams as
		// changed.
		if(gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			initializeSamStreams();
		}

		int tmp = iDoSamVerification();
		if(tmp!=SUCCESS) {
			returnCode = tmp; 
			return null;
		}
		
		// A mode change is sent only when the current mode is not already 8.
		if (gSetup.iGetCurrentMode() != 8) {
			int i = iResetMode();
			if (i != 0) {
				 returnCode = INACTIVE_PERIPHERAL;
				 return null;
			}
		}
			
		if (inSt != null && outSt != null) {
			return iPowerUpCommand(outSt, inSt, bLevel);
		}
		returnCode = FAILURE;
		return null;
	}

	private byte[] iPowerUpCommand(OutputStream outSt, InputStream inSt, byte level) {
		
		  byte[] cmd1;
		  // Level 0 sends the bare command byte. Any other level is appended as two hex digits, so
		  // level 3 gives the text 1203.
		  if(level==0)
			  cmd1 = HexString.hexToBuffer("12");
		  else
			  cmd1 = HexString.hexToBuffer("12"+String.format("%02X", level));
			  
		  // sendrecv fills this with one read of at most 300 bytes.
		  byte[] res = new byte[300];
		  byte[] cmd = new byte[0];
		  
				verifyPcbResetReqd();
				cmd = makeCommandFormatPri(cmd1);
				if(help)
					Log.d(TAG,"PowerUp Command:\n" + HexString.bufferToHex(cmd));
				
				// The timer must bracket sendrecv, because its task sets the flag that ends the
				// wait loop in sendrecv.
				startTimer();
				int len = sendrecv(cmd, (byte) 0x02, outSt, inSt, res);
				cancelTimer();
				// Any non-positive length fails. It is reported as READ_TIME_OUT only when
				// sendrecv left returnCode at 6, which it sets when the timer flag ends the wait.
				if(len <= 0){
					if(returnCode == 6){
						returnCode = READ_TIME_OUT;
						return null;
					}
					returnCode = FAILURE;
					return null;
				}

				if(help)
					Log.d(TAG,"PowerUp Respose is: " + res.length + "\n"+ HexString.bufferToHex(res, 0, len));
				// The reply is NAD, PCB, LEN, a status byte at index 3, data, then one trailing
				// byte. The mapped error is used only when the status byte stands alone.
				int resErr = getResultStat(res[3]);
				// With status 0x00, data runs from index 4 up to the trailing byte. For example,
				// len 12 copies 7 bytes, res[4..10], and returnCode becomes 7.
				if (res[3] == 0x00) {
					if(help)
						Log.d(TAG,"> Power UP 00 Received");
					byte[] bRespData = new byte[len - 5];
					
					System.arraycopy(res, 4, bRespData, 0, len - 5);
					returnCode = len - 5;
					return bRespData;
				}
				else if(res[3] != 0x00 && len == 5){
					if(help)
						Log.d(TAG,"> Power UP 00 NOT Received Only one byte Recd");
					returnCode = resErr;
					return null;
				}
				else if(res[3] != 0x00){
					if(help)
						Log.d(TAG,"> Power UP 00 NOT Received More than one byte Recd");
					byte[] bRespData = new byte[len - 4];
					System.arraycopy(res, 3, bRespData, 0, len - 4);
					returnCode = len - 4;
					return bRespData;
				}
		returnCode = FAILURE;
		return null;
	}

	// Card power down routines
	public int iPowerDown() {
		
		if(gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			initializeSamStreams();
		} 
		
		// Unlike bPowerUpCommand, the streams are checked here before verification runs.
		if(inSt != null && outSt != null) {
			int tmp = iDoSamVerification();
			if(tmp!=SUCCESS) { 
				return tmp;
			}
			
			if (!gSetup.isSAM()) { return  
				INACTIVE_PERIPHERAL; }
			
			if (gSetup.iGetCurrentMode() != 8) {
				int i = iResetMode();
				if (i != 0) {
					return INACTIVE_PERIPHERAL;
				}
			}
			
			return iPowerDown(outSt, inSt);
		}
		return FAILURE;
	}

	private int iPowerDown(OutputStream outSt, InputStream inSt) {
		  
		  // Power-down is a single command byte with no data.
		  byte[] cmd1 = HexString.hexToBuffer("11");
		  byte[] res = new byte[100];
		  byte[] cmd = new byte[0];
		  
		  if(inSt != null && outSt != null) {
				verifyPcbResetReqd();
				cmd = makeCommandFormatPri(cmd1);
						if(inSt != null && outSt != null) {
							startTimer();
							int len = sendrecv(cmd, (byte) 0x02, outSt, inSt, res);
							cancelTimer();
							
							if(len <= 0){
								if(returnCode == 6){
									return READ_TIME_OUT;
								}
								return FAILURE;
							}
							if(help)
								Log.d(TAG,"Respose is: " + res.length + "\n"+ HexString.bufferToHex(res));
							// Only the status byte at index 3 is inspected. 0x00 means success;
							// any other byte goes through getResultStat, which gives -3 for bytes
							// not in the table.
							if (res.length > 3 && res[3] == 0x00) {
								return SUCCESS;
							}
							else if(res[3] != 0x00){
								return getResultStat(res[3]);
							}
							return FAILURE;
						}
		  }
		  return FAILURE;
	  }

	// Card status check routines
	public int iGetCardStatus() {
		
		if(gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			initializeSamStreams();
		} 
		
		int tmp = iDoSamVerification();
		if(tmp!=SUCCESS) { 
			return tmp;
		}
		
		if (!gSetup.isSAM()) { return  INACTIVE_PERIPHERAL; }
		
		if (gSetup.iGetCurrentMode() != 8) {
			int i = iResetMode();
			if (i != 0) {
				return INACTIVE_PERIPHERAL;
			}
		}
		if(inSt != null && outSt != null) {
			return iGetCardStatus(outSt, inSt);
		}
		return FAILURE;
	}

	private int iGetCardStatus(OutputStream outSt, InputStream inSt) {
		  
		  // Card status is a single command byte with no data, and the reply uses the same frame
		  // layout.
		  byte[] cmd1 = HexString.hexToBuffer("17");
		  byte[] res = new byte[100];
		  byte[] cmd = new byte[0];
		  if(inSt != null && outSt != null) {
				verifyPcbResetReqd();
				cmd = makeCommandFormatPri(cmd1);
				
						if(inSt != null && outSt != null) {
							startTimer();
							int len = sendrecv(cmd, (byte) 0x05, outSt, inSt, res);
							cancelTimer();
							if(len <= 0){
								if(returnCode == 6){
									return READ_TIME_OUT;
								}
								return FAILURE;
							}
							if(help)
								Log.d(TAG,"Respose is: " + res.length + "\n" + HexString.bufferToHex(res));
								
							// The card state comes from index 4, after the status byte at index 3,
							// which is not checked here. 0x06 and 0x07 both count as powered, and
							// any unlisted value gives CARD_MALFUNCTION.
							if (res.length > 4) {
								if (res[4] == 0x00) {
									return NOT_INSERTED;
								}
								
								else if (res[4] == 0x04) {
									return INSERTED_BUT_NOT_POWERED;
								}
								
								else if (res[4] == 0x06 || res[4] == 0x07) {
									return INSERTED_AND_POWERED;
								}
								
								else if (res[4] == (byte) 0xa2) {
								    return CARD_MALFUNCTION;
								}
								  
								else if (res[4] == (byte) 0xf8) {
								    return CARD_CONSUMING_MORE_POWER;
								}
								
								else {
								    return CARD_MALFUNCTION;
								}
							}
							
							else {
								return FAILURE;
							}
						}
		  }
		  // Reached only with a null stream, which the public wrapper already rules out.
		  return PARAM_ERROR;
	  }
	

	// SmartCard Send receive commands
	public byte[] bSendReceiveApduCmd(String stApduCommand) {

		// APDU exchange needs full mode in Setup before any stream or device work is done.
		if(!gSetup.isFullMode()) {
			returnCode = DEMO_VERSION;
			return null;
		}	
		if(gSetup.isIOstGlbChanged() && gSetup.isIOstSmtCrdChanged()) {
			initializeSamStreams();
		} 
		
		int tmp = iDoSamVerification();
		if(tmp!=SUCCESS) {
			returnCode = tmp; 
			return null;
		}
		
		if (gSetup.iGetCurrentMode() != 8) {
			int i = iResetMode();
			if (i != 0) {
				returnCode = INACTIVE_PERIPHERAL;
				return null;
			} 
		}
		
		if (inSt != null && outSt != null) {
			byte[] bApdu = new byte[0];
			// A NumberFormatException from this conversion gives PARAM_ERROR before anything is
			// sent.
			try {
				bApdu = HexString.hexToBuffer(stApduCommand);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				returnCode = PARAM_ERROR;
				return null;
			}
			return bSendReceiveApduCmd(outSt, inSt, bApdu);
		} 
		
		returnCode = FAILURE;
		return null;
	}

	private byte[] bSendReceiveApduCmd(OutputStream outSt, InputStream inSt, byte[] bApduCommand) {
		  
		  // The APDU is turned back into hex and prefixed with 15, so the APDU text 00A40400
		  // becomes the command text 1500A40400.
		  String stApduCommand = HexString.bufferToHex(bApduCommand);
		  byte[] cmd1 = HexString.hexToBuffer("15" + stApduCommand);
		  byte[] cmd = new byte[0]; 
		  byte[] res = new byte[300];
		  int len = 0;
			  
			  verifyPcbResetReqd();
				
				cmd = makeCommandFormatPri(cmd1);
				
							// Adds a 100 ms pause before sending, on top of the delays inside
							// sendrecv.
							SystemClock.sleep(100);							
							try{
								startTimer();
								len = sendrecv(cmd, (byte) 0x05, outSt, inSt, res);
								cancelTimer();
							}catch(Exception e){
								if(returnCode == 6){
									returnCode = READ_TIME_OUT;
									return null;
								}
							}	
							
							// Unlike power-up, every non-positive length here is reported as
							// READ_TIME_OUT.
							if(len <= 0) {
								returnCode = READ_TIME_OUT;
								return null;
							}

							if(help)
								Log.d(TAG,"Respose is: " + res.length + ", " + HexString.bufferToHex(res, 0, len));
							// Parsed the same way as in iPowerUpCommand: the status byte at index
							// 3 selects data after it, a mapped error, or data starting at the
							// status byte.
							int resErr = getResultStat(res[3]);
							if (res[3] == 0x00) {
								if(help)
									Log.d(TAG,"> APDU 00 Received");
								byte[] bRespData = new byte[len - 5];
								System.arraycopy(res, 4, bRespData, 0, len - 5);
								returnCode = len - 5;
								return bRespData;
							}
							else if(res[3] != 0x00 && len == 5){
								if(help)
									Log.d(TAG,"> APDU 00 NOT Received Only one byte Recd");
								returnCode = resErr;
								return null;
							}
							else if(res[3] != 0x00){
								if(help)
									Log.d(TAG,"> APDU 00 NOT Received More than one byte Recd");
								byte[] bRespData = new byte[len - 4];
								System.arraycopy(res, 3, bRespData, 0, len - 4);
								returnCode = len - 4;
								return bRespData;
							}
		  returnCode = FAILURE;
		  return null;
	  }
	
	/**
	 * Reflects only the latest call on this instance, including data lengths from the byte[]
	 * methods, so read it right after the call it belongs to.
	 */
	public int iGetReturnCode() {
		
		return returnCode;
	}
	
	/**
	 * 
	 * @param res = Error value returned while processing the command received
	 * @return errStatus = custom mapped error code received from the GBP device
	 */
	private int getResultStat(byte res) {
		// Matches by position: a byte found at index i gives -(2000 + i), so index 5 gives -2005.
		// A byte not in the table gives -3, the value of FAILURE.
		for(int i = 0; i < GBP_ERROR_CODES.length; i++) {
			if(GBP_ERROR_CODES[i] == res) {
				return -1 * (2000 + i);
			}
		}
		return -3;
	}
    
    
	/**
	 * resLen only decides whether a read happens. Any positive value reads once into resp after a
	 * 400 ms pause, and it does not limit the length read.
	 */
	private int sendrecv(byte[] data, byte resLen, OutputStream outSt, InputStream inSt, byte[] resp) {
		int len = 0;
		// Clears the timeout flag and returnCode so leftovers from an earlier exchange cannot end
		// this wait early.
		toWaitPriSCStopRecv = false;
		returnCode = SUCCESS;
		
		if(inSt != null && outSt != null) {
		    try {
		    	// Drains stale input first, so a late reply to an earlier command is not taken as
		    	// this one's. This step alone takes about 600 ms.
		    	vFlushJunkData();
	        	outSt.flush();
	            SystemClock.sleep(50);
	            outSt.write(data);
	            SystemClock.sleep(100);
	            
	            if(help)
	            Log.e(TAG,"Sent Data  : " + HexString.bufferToHex(data));
	            
	            // Locking inSt keeps the drain thread's available() calls out while this loop
	            // runs. The loop spins without sleeping until data arrives or the timer flag is
	            // set.
	            synchronized (inSt) {
					// wait for the response until data arrives or the timeout timer fires
					while (true) {
						if (toWaitPriSCStopRecv) {
							Log.e(TAG,">>>Timeout Occourred");
							// 6 marks a timeout, which the callers turn into READ_TIME_OUT.
							returnCode = 6;
							return -1;
						}
						int avi = inSt.available();
						if (avi > 0) {
							if(resLen > 0) {
								// Waits 400 ms after the first bytes so more of the frame arrives
								// before the single read. Anything arriving later stays in the
								// stream until the next flush discards it.
								SystemClock.sleep(400);
								len = inSt.read(resp);
							}
							break;
						}
					}
					if(len > 0 && help){
						Log.e(TAG,"Response is: " + resp.length + ", " + HexString.bufferToHex(resp, 0, len));
					}
				}
		        return len;
			} catch (Exception e) {
				if(help)
					Log.d(TAG,"Send Exception generated");
				// On an exception, PARAM_ERROR is returned only if a timeout already set
				// returnCode to 6. Otherwise 0 is returned, which callers treat as no reply.
				if(returnCode == 6){
					return PARAM_ERROR;
				}
				return SUCCESS;
			}
		}
		return SUCCESS;
	}

	// SAM util routines
	private long junktimeOut = 300;   //msec
	/**
	 * Set true by the junk timer task, by cancelJunkTimer or by the drain thread's catch block.
	 * vFlushJunkData busy-waits on it.
	 */
	private volatile boolean toWaitForJunkAvailability = false;
	private AvailabilityJunkThread checkJunkDataIsAvailabe;
	private Timer junktimer;
    private TimerTask junktask;

    // Reads and discards any pending input until interrupted by the junk timer
    private class AvailabilityJunkThread extends Thread {
    	  @Override
    	public void run() {
    		try {
				int avi=0;
				do {
					avi=0;
					do 
					{ 
						synchronized (inSt) { avi = inSt.available(); }
						SystemClock.sleep(50);
					}
					while (avi == 0 && !toWaitForJunkAvailability);
					
					SystemClock.sleep(25);
										
					// Checked after the 25 ms pause, so a flag set during the sleep stops the loop
					// before it reads.
					if(toWaitForJunkAvailability) {
						break;
					}
					int readnow=0;
					if (avi > 0 && !toWaitForJunkAvailability) {
						byte[] junkData = new byte[avi];
						readnow = inSt.read(junkData);
					}
					SystemClock.sleep(50);
				} while (true);
				} catch (Exception e) {
				  Log.e(TAG,"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				  toWaitForJunkAvailability=true;
				  e.printStackTrace();
			}
    		super.run();
    	}
    }
    
    /**
     * Starts the drain thread and timer, then waits in 50 ms steps until the flag is set. It stops
     * both and waits another 300 ms before the caller writes its command.
     */
    private void vFlushJunkData(){
		try {
			if(help)
			Log.i(TAG, "FlushJunkData");
			toWaitForJunkAvailability=false;
			startJunkTimer();
			do {
				SystemClock.sleep(50);
			}while(!toWaitForJunkAvailability);
			cancelJunkTimer();
			cancelJunkTimer();
			SystemClock.sleep(300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Runs on the Timer thread after junktimeOut. It interrupts the drain thread and raises the
     * flag that releases vFlushJunkData.
     */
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
    
    /**
     * Creates a new thread and a one-shot Timer for every flush.
     */
    private void startJunkTimer() {
        try {
        	checkJunkDataIsAvailabe = new AvailabilityJunkThread();
   			checkJunkDataIsAvailabe.start();
   			junktimer = new Timer();
            junktask = timeOutJunkTask();
            junktimer.schedule(junktask, junktimeOut);
        } catch (Exception e) {
        	returnCode = FAILURE;
        }
    }
    
    /**
     * Interrupts the drain thread if one is still set, stops the timer and raises the flag. Any
     * exception here sets returnCode to FAILURE.
     */
    private void cancelJunkTimer() {
        try {
        	Thread junkThread = checkJunkDataIsAvailabe;
        	if (junkThread != null) { junkThread.interrupt(); }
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
	 * Builds one frame: NAD, PCB, LEN, payload, and the XOR of all the preceding bytes, then flips
	 * the PCB for the next call. A 256-byte command is cut to 255. For example, a 20-byte command
	 * gives size 20, a LEN from the hex text 14, and a 24-byte frame.
	 */
	private byte[] makeCommandFormatPri(byte[] command) {
		int len = command.length;
		if(len == 256) { len--; }
		int size = len & 0xff;
		if(help)
		Log.d(TAG, "makeCmdFmtPri Gbp i/p Size of Command : " + size
				+ ", ipLen: " + command.length + ", crLen: " + len);

		byte[] bGbpProtocolData = new byte[size + 4];

		bGbpProtocolData[0] = curNAD_Pri;// NAD
		bGbpProtocolData[1] = curPCB_Pri;// PCB
		bGbpProtocolData[2] = (HexString.hexToBuffer(Integer.toHexString(len)))[0];// LEN

		for (int i = 0; i < size; i++) {
			bGbpProtocolData[i + 3] = command[i];
		}

		// The XOR byte goes into the last slot, at index size + 3.
		bGbpProtocolData = findExOr(bGbpProtocolData, size + 3);// calculate
																// ExOr

		if (curPCB_Pri == 0x00) {
			curPCB_Pri = 0x40;
		} else {
			curPCB_Pri = 0x00;
		}

		int outGngDataLen = size + 4;
		byte temp[] = new byte[outGngDataLen];

		System.arraycopy(bGbpProtocolData, 0, temp, 0, outGngDataLen);

		return temp;
	}

	/**
	 * XORs bytes 0 to length-1 and stores the result at index length in the same array, which is
	 * returned. For example, the bytes 42 00 01 11 give 52.
	 */
	private static byte[] findExOr(byte[] protocol, int length) {
		byte exOr = 0;
		for (int i = 0; i < length; i++) {
			exOr ^= protocol[i];
		}
		protocol[length] = exOr;
		return protocol;
	}
	
	/**
	 * Fires on the Timer thread and sets READ_TIME_OUT and the stop flag. sendrecv then overwrites
	 * returnCode with 6 when it sees the flag.
	 */
	private TimerTask timeOutTask() {
        TimerTask timer = new TimerTask() {
            @Override
            public void run() {            	
            	if(help)
            	Log.d(TAG, "Timeout Happened..........!");
                returnCode = READ_TIME_OUT;
            	toWaitPriSCStopRecv = true;
            }
        };
        return timer;
    }
    /**
     * Arms a one-shot 10000 ms timeout. If scheduling throws, returnCode becomes 10.
     */
    private void startTimer() {
        try {
        	if(help)
        	Log.d(TAG, "Start the Timeout Timer");
			timer = new Timer();
            task = timeOutTask();
            timer.schedule(task, 10000);
        } catch (Exception e) {
        	returnCode = 10;
        }
    }
    /**
     * Must follow every startTimer so a pending task cannot set the flag during a later exchange.
     */
    private void cancelTimer() {
        try {
        	if(help)
        	Log.d(TAG, "Cancel the Timeout Timer");
            timer.cancel();
            task = null;
            timer = null;
        } catch (Exception e) {
        	returnCode = 10;
        }
    }
}
