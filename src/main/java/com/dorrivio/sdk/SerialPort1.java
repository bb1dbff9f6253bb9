package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**This class provides methods to access Android Serial Port.
 * 
 */
public class SerialPort1{
	
	private final static String TAG = "ProwessSDK1.0SerialPort1";
	/**
	 * Holds the result of the latest public call, read through iGetReturnCode(). It is -1
	 * (SP1_FAILED) until a call sets it.
	 */
	private int returnCode =-1;
	/**
	 * Copied once when the class is initialized; later changes to Setup.help do not switch this
	 * class's logging on or off.
	 */
	private static volatile boolean help = Setup.help;
	
	/**
	 * Constant which indicates success
	 */
	public static final int SP1_SUCCESS = 0;
	/**
	 *Constant which indicates General failure
	 */
	public static final int SP1_FAILED = -1;
	/**
	 * Constant which indicates that there is no data on the Serial port
     */
	public static final int SP1_NO_DATA = -2;
	/**
	 * Constant which indicates that time out has occurred
     */
	public static final int SP1_TIME_OUT = -6;
	/**
	 * Constant which indicates wrong parameters
     */
	public static final int SP1_PARAM_ERROR = -7;
	/**
	 * Constant which indicates that only part of the expected data was received
     */
	public static final int SP1_PARTIAL_DATA_RECEIVED = -8;
	
	/**
	 * Constant which indicates that the library is not legitimately licensed
     */
	public static final int SP1_ILLEGAL_LIBRARY = -50;
	/**
	 * Constant which indicates the Demo version
     */
	public static final int SP1_DEMO_VERSION = -51;
	/**
	 * Constant which indicates that the Serial port peripheral is inactive or could not be activated
     */
	public static final int SP1_INACTIVE_PERIPHERAL = -52;
	
	/**
	 * Constant which indicates that the device could not be verified
     */
	public static final int SP1_INVALID_DEVICE_ID = -53;
	
	private static Timer timer;
	private TimerTask task;  
	/**
	 * The default is 3,600,000 ms (one hour). Each blocking read overwrites it with lTimeOut
	 * before startTimer() uses it.
	 */
	private long timeOut = 1000 * 60 * 60;
	private volatile boolean toWaitSerPortStopRecv = false;
	private volatile boolean toWaitForAvailability = false;
	private OutputStream outSt;
	private InputStream inSt;
	Setup gSetup;
	private static Timer timerComplete;
	private TimerTask taskComplete;
	private AvailabilityThread checkDataIsAvailabe;
	
	
	/**
	 * This contructor creates interface for accessing the Serial port
	 * @param setObj A Valid initialized setup object
	 * @param os The Output stream
	 * @param is The Input Stream
	 * @throws Exception 
	 */
	public SerialPort1(Setup setObj, OutputStream os, InputStream is) throws Exception{
	
		// All three are required. The streams may later be replaced by the ones Setup holds
		// globally, once both change flags are set.
		if(setObj == null || os == null || is == null)
			throw new Exception("Null Parameters");
		
		this.inSt = is;
		this.outSt = os;
		this.gSetup = setObj;
		
		return;
		
	}
	
	/**
	 * Takes the streams Setup now holds globally and clears the serial-port change flag, so the
	 * reload happens once per global change.
	 */
	private void InitializeSerStreams(){
		inSt = gSetup.getInpStGlb();
		outSt = gSetup.getOutstGlb();
		gSetup.setIOstSerPrtChanged(false);
		if(help)
			Log.d(TAG, "IO streams Serial Port re initialized");
	}
	
	/**
	 * Checks run in a fixed order and the first failure wins: peripheral enabled, library mode, a
	 * device reset, then the license. Every public operation pays for the device reset before any
	 * serial I/O.
	 */
	private synchronized int iDoSerPortVerification(){
		
		if(!gSetup.isSER_PORT1()){
			return  SP1_INACTIVE_PERIPHERAL;
		}
		
		if(!gSetup.isDemoMode()){
			return SP1_ILLEGAL_LIBRARY;
		}
		
		gSetup.doDeviceReset(outSt, inSt);
		
		if(gSetup.getCurrLicense() == Setup.LicnseTypes.DEVICE_LIST){
			// A device already verified skips the verification exchange.
			if(gSetup.isDeviceVerified())
				return SP1_SUCCESS;
			
			// 10 is the device status for a successful verification
			int res = gSetup.iVerifyDevice(null, outSt, inSt);
			if(res == 10){
				res =  SP1_SUCCESS;
			}else{
				res = SP1_INVALID_DEVICE_ID;
			}
			
			return res;
		}else if(gSetup.getCurrLicense() == Setup.LicnseTypes.FULL_VERSION){
			
			return SP1_SUCCESS;
			
		}else if(gSetup.getCurrLicense() == Setup.LicnseTypes.DEMO_MODE){
			
			return SP1_SUCCESS;
		}
			
		// Any license type other than the three handled above is refused.
		return SP1_ILLEGAL_LIBRARY;
		
	}

	/**
	 * This API returns the Return code of the above methods
	 * @return the return code generated in the previous above methods in this class
	 * <br>Possible return codes are:
	 * <br>SP1_SUCCESS 
	 * <br>SP1_FAILED 
	 * <br>SP1_NO_DATA 
	 * <br>SP1_TIME_OUT 
	 * <br>SP1_PARAM_ERROR
	 * <br>SP1_PARTIAL_DATA_RECEIVED
	 * <br>SP1_ILLEGAL_LIBRARY
	 * <br>SP1_DEMO_VERSION
	 * <br>SP1_INACTIVE_PERIPHERAL
	 * <br>SP1_INVALID_DEVICE_ID
	 */
	public int iGetReturnCode(){
	
		
		// Streams are refreshed here too, so a caller that only reads the code still picks up
		// replaced global streams.
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		return returnCode;
	}
	
	
	class AvailabilityThread extends Thread{
		
	    /**
	     * Polls available() every 200 ms until at least one byte is waiting, then sets
	     * toWaitForAvailability for the caller's wait loop. A first byte can be noticed up to
	     * about 200 ms late.
	     */
	    public void run(){
	    	
	    	try{
	    		int avi = 0;
				if(help)
					Log.e(TAG,"Checking the availability.......!");
				do{
				
					synchronized(inSt){	
						avi = inSt.available();
					}
					Thread.sleep(200);
					
				}while(avi == 0);
				
				toWaitForAvailability = true;
			
				if(help)
					Log.d(TAG,"Something is Available.......: " + avi);
	    	}catch(Exception e){
	    		
	    		if(help)
					Log.e(TAG,"SUCCESSFULLY INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
	    		
	    		// Any exception while polling, not only an interrupt, is reported as SP1_TIME_OUT
	    		// and ends the caller's wait.
	    		toWaitForAvailability = true;
	    		toWaitSerPortStopRecv = true;
	    		returnCode = SP1_TIME_OUT;
	    		e.printStackTrace();
	    	}
	    	
	        super.run();
	    }
	}
	
	private TimerTask timeOutTask(){
    	
		TimerTask timer = new TimerTask(){
			
			// This sets toWaitSerPortStopRecv itself, so the waiting caller ends after timeOut ms
			// whether or not the polling thread reacts to the interrupt.
			public void run() { 
				
				if(help)
					Log.d(TAG,"Timer Task to interrupt thread.........");
		
				checkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkDataIsAvailabe.interrupt();
				checkDataIsAvailabe = null;
				
				toWaitSerPortStopRecv = true;
				returnCode = SP1_TIME_OUT;
				
			}
		};
		
		return timer;
		
	}
	
	private void startTimer(){
		
		try{
			
			if(help)
				Log.d(TAG,"Start Timer.........");
			
			
			checkDataIsAvailabe = new AvailabilityThread();
			checkDataIsAvailabe.start();
			
			timer = new Timer();
			task = this.timeOutTask();
			timer.schedule(task, timeOut);
			
			
		}catch(Exception ex){
			returnCode = SP1_FAILED;
		}
	}
	
	private void cancelTimer(){
		
		try{
			
			if(help)
				Log.d(TAG,"Cancel Timer.........");
			
			timer.cancel();
			task = null;
			timer = null;
			checkDataIsAvailabe = null;
			toWaitForAvailability = true;
			
		}catch(Exception ex){
			returnCode = SP1_FAILED;
		}
	}
	
	/**
	 * These are static, so one complete-timeout state is shared by every SerialPort1 instance,
	 * unlike the per-instance flags above.
	 */
	private static volatile long timeOutComplete = 0;
	private static volatile boolean toWaitCompleteStopRecv = false;
	
	private TimerTask timeOutTaskComplete(){
    	
		TimerTask timerLocal = new TimerTask(){
			
			// Besides stopping the byte loop, cancelTimer() here sets toWaitForAvailability, so a
			// first-byte wait still in progress also leaves its loop.
			public void run() { 
				
				Log.v(TAG," ### <<<<< <<<< " + timeOutComplete  + " Complete Timeout Happened >>>> >>>>>");
				toWaitCompleteStopRecv = true;
				cancelTimer();
			}
		};
		
		return timerLocal;
		
	}
	
	/**
	 * The static stop flag is cleared before scheduling, so a flag left set by an earlier call
	 * cannot end this read at once. sError is used only in the log line.
	 */
	private void startTimerComplete(long lTimeOut, String sError){
		
		try{
			
			toWaitCompleteStopRecv = false;
			timerComplete = new Timer();
			taskComplete = this.timeOutTaskComplete();
			timeOutComplete = lTimeOut;
			Log.v(TAG," ### <<<<< <<<< " + sError  + " Complete Timer Started " + timeOutComplete + " >>>> >>>>>");
			timerComplete.schedule(taskComplete, lTimeOut);
			
		}catch(Exception ex){
		}
	}
	
	private void cancelTimerComplete(){
		
		try{
			
			timerComplete.cancel();
			taskComplete = null;
			timerComplete = null;
			Log.v(TAG," ### <<<<< <<<< Complete Timer Canceled >>>> >>>>>");
			
		}catch(Exception ex){
		}
	}
	
	/**
	 * This is a blocking API for reading Binary data from the Serial Port
	 * @param lTimeOut Time to wait, until an event fires/timeout occurs
	 * @param iRespLen The length of the response
	 * @return the byte buffer, which contains the data from serial port. It returns null if 
	 * the API Fails, or a Time out occurs or Any Valid parameters are not passed
	 */

	public byte[] bReadBinaryData(long lTimeOut, int iRespLen){
				
		if(!gSetup.isFullMode()){
			returnCode = SP1_DEMO_VERSION;
			return null;
		}
		
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		
		int tmp;
		
		if((tmp=iDoSerPortVerification()) != SP1_SUCCESS){
			returnCode = tmp;
			return null;
		}
		
		if(inSt == null || outSt == null){
			returnCode = SP1_FAILED;
			return null;
		}
		
		// Zero is refused along with negatives; Timer.schedule would throw on a negative delay.
		if(lTimeOut<1){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}
		
		
		// switch the device to mode 5 for serial port access; 10 means the change succeeded
		if(gSetup.iGetCurrentMode() != 5){
			int i = gSetup.iModeChange(5, outSt, inSt);
			if(i != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}
		
		try{
			
			
			timeOut = lTimeOut;
			toWaitSerPortStopRecv = false;
			toWaitForAvailability = false;
			// Output is flushed and given 50 ms before the timers start, so the timeout counts
			// from after that pause.
			outSt.flush();
			SystemClock.sleep(50);
			startTimer();
			// Both timers get the same lTimeOut and start together, so the first-byte wait and the
			// byte loop share one budget. With lTimeOut 2000 and the first byte at 1500 ms, about
			// 500 ms remain before the read stops with SP1_PARTIAL_DATA_RECEIVED.
			startTimerComplete(lTimeOut, " bReadBinaryData ");
			do{
				
				if(help)
					Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability);
				
				// The timeout flag is checked before availability, so a timeout that coincides
				// with arriving data is reported as SP1_TIME_OUT.
				if(toWaitSerPortStopRecv){
					cancelTimer();
					cancelTimerComplete();
					returnCode = SP1_TIME_OUT;
					// switch the device back to mode 1
					if(gSetup.iGetCurrentMode() != 1){
						int i = gSetup.iModeChange(1, outSt, inSt);
						if(i != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
							return null;
						}
					}
					return null;
				}
				
				SystemClock.sleep(50);
				
			}while(!toWaitForAvailability);
			
			cancelTimer();
			
			if(toWaitSerPortStopRecv){
				cancelTimer();
				cancelTimerComplete();
				returnCode = SP1_TIME_OUT;
				if(gSetup.iGetCurrentMode() != 1){
					int i = gSetup.iModeChange(1, outSt, inSt);
					if(i != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				
				return null;
			}
			
			// iRespLen is not range checked. A value of 0 skips the loop and returns an empty
			// array once a first byte has arrived. A negative value throws from the array
			// allocation and ends in the catch below, which returns null.
			int iExpectedData = iRespLen;
			int iReadNow = 0;
			int iLeftToRead = iExpectedData;
			int cnt = 0;
			
			byte[] bRespBytes = new byte[iExpectedData];
			
			InputStream bis = inSt;
			ByteBuffer mainbuf = new ByteBuffer(); 
			while(iLeftToRead > 0){
				
				int iAvailabe = bis.available();
				if(help)
					Log.d(TAG, "> Reading...... "+iAvailabe );
				
				if(toWaitCompleteStopRecv){
					cancelTimerComplete();
					returnCode = SP1_PARTIAL_DATA_RECEIVED;
					if(help)
						Log.d(TAG, "> Incomplete data received "+cnt );
					break;
				}
				
				if(iAvailabe == 0){
					SystemClock.sleep(30);  //Make sure all the data have been received
					if(help)
						Log.d(TAG, "> Continuing as NO DATA Available " + iAvailabe);
					continue;
				}
					
					
				
					// Each read asks for no more than the bytes still missing.
					byte[] buf = new byte[iLeftToRead];
					iReadNow = bis.read(buf);
					cnt += iReadNow;
					mainbuf.appendBytes(buf, iReadNow);
					// read() returns -1 at end of stream; only positive counts reduce what is
					// left.
					if(iReadNow > 0){
						iLeftToRead -= iReadNow;
					}
					
					SystemClock.sleep(30);  //Make sure all the data have been received
				
					if(help)
						Log.i(TAG, ">>> Expected  : "+iExpectedData+", Read Now : "+iReadNow );
					if(help)
						Log.d(TAG, ">>> ReadSoFar : "+cnt+", Read Again.......? "+iLeftToRead );
					
				
				
			}  
			
			cancelTimerComplete();

			// After a partial read the copied prefix is shorter than bRespBytes and the rest stays
			// zero. With iRespLen 10 and 6 bytes received, a 10-byte array comes back with 4
			// trailing zeros, so callers must check iGetReturnCode() for
			// SP1_PARTIAL_DATA_RECEIVED.
			byte[] bRecdData = mainbuf.getBuffer();
			int cpyLen = bRecdData.length;
			
			if(cpyLen > bRespBytes.length)
				cpyLen = bRespBytes.length;
			
			System.arraycopy(bRecdData, 0, bRespBytes, 0, cpyLen);
		
			if(help)
				Log.d(TAG, "> Total Response : "+HexString.bufferToHex(bRespBytes, 0, cpyLen));
			
			
			// Every exit after switching to mode 5 tries to return to mode 1. If that fails, any
			// data read is dropped and SP1_INACTIVE_PERIPHERAL replaces the other code.
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			// Keeps the partial-data code the loop set when the complete timer cut the read short.
			if(iLeftToRead <= 0)
				returnCode = SP1_SUCCESS;
			
			return bRespBytes;
			
		}catch(Exception e){
			
			if(help)
				Log.d(TAG," bReadBinary SP1 Exception generated");
			
			e.printStackTrace();
			cancelTimerComplete();
			// A timeout recorded by the polling thread is kept rather than turned into SP1_FAILED.
			if(returnCode != SP1_TIME_OUT)
				returnCode = SP1_FAILED;
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			return null;
		}
		
	}

	/**
	 * This is a blocking API for Sending Binary data and receiving data from the Serial Port
	 * @param lTimeOut Time to wait, until an event fires/timeout occurs
	 * @param bDataToSend The Byte Buffer to be sent on the Serial port
	 * @param iRespLen The length of the response
	 * @return the byte buffer, which contains the data from serial port. It returns null if 
	 * the API Fails, or a Time out occurs or Any Valid parameters are not passed
	 */
	
	public byte[] bSendReceiveBinaryData(long lTimeOut, byte[] bDataToSend, int iRespLen){
		
		if(!gSetup.isFullMode()){
			returnCode = SP1_DEMO_VERSION;
			return null;
		}
		
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		
		int tmp;
		
		if((tmp=iDoSerPortVerification()) != SP1_SUCCESS){
			returnCode = tmp;
			return null;
		}
		
		if(inSt == null || outSt == null){
			returnCode = SP1_FAILED;
			return null;
		}
		
		if(lTimeOut<1){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}
		
		if(bDataToSend == null || bDataToSend.length == 0){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}
		
		if(gSetup.iGetCurrentMode() != 5){
			int i = gSetup.iModeChange(5, outSt, inSt);
			if(i != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}
		
		timeOut = lTimeOut;
		toWaitSerPortStopRecv = false;
		toWaitForAvailability = false;
		
		try{
			
			outSt.flush();
			// The timers start only after the write and a 50 ms pause, so lTimeOut measures the
			// wait for the response, not the send.
			outSt.write(bDataToSend);
		
			SystemClock.sleep(50);
			startTimer();
			startTimerComplete(lTimeOut, " bReadBinaryData ");
			do{
				
				if(help)
					Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability);
				
				if(toWaitSerPortStopRecv){
					cancelTimer();
					returnCode = SP1_TIME_OUT;
					if(gSetup.iGetCurrentMode() != 1){
						int i = gSetup.iModeChange(1, outSt, inSt);
						if(i != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
							return null;
						}
					}
					return null;
				}
				
				SystemClock.sleep(100);
				
			}while(!toWaitForAvailability);
			
			cancelTimer();
			
			if(toWaitSerPortStopRecv){
				cancelTimer();
				cancelTimerComplete();
				returnCode = SP1_TIME_OUT;
				if(gSetup.iGetCurrentMode() != 1){
					int i = gSetup.iModeChange(1, outSt, inSt);
					if(i != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				return null;
			}

			int iExpectedData = iRespLen;
			int iReadNow = 0;
			int iLeftToRead = iExpectedData;
			int cnt = 0;
			byte[] bRespBytes = new byte[iExpectedData];
			
			InputStream bis = inSt;
			ByteBuffer mainbuf = new ByteBuffer(); 
			while(iLeftToRead > 0){
				
				int iAvailabe = bis.available();
				if(help)
					Log.d(TAG, "> Reading...... "+iAvailabe );
				
				if(toWaitCompleteStopRecv){
					cancelTimerComplete();
					returnCode = SP1_PARTIAL_DATA_RECEIVED;
					if(help)
						Log.d(TAG, "> Incomplete data received "+cnt );
					break;
				}
				
				if(iAvailabe == 0){
					SystemClock.sleep(30);  //Make sure all the data have been received
					if(help)
						Log.d(TAG, "> Continuing as NO DATA Available " + iAvailabe);
					continue;
				}
					
					
					byte[] buf = new byte[iLeftToRead];
					iReadNow = bis.read(buf);
					cnt += iReadNow;
					mainbuf.appendBytes(buf, iReadNow);
					if(iReadNow > 0){
						iLeftToRead -= iReadNow;
					}
					
					SystemClock.sleep(30);  //Make sure all the data have been received
				
					if(help)
						Log.i(TAG, ">>> Expected  : "+iExpectedData+", Read Now : "+iReadNow );
					if(help)
						Log.d(TAG, ">>> ReadSoFar : "+cnt+", Read Again.......? "+iLeftToRead );
					
			}  
			cancelTimerComplete();
			
			byte[] bRecdData = mainbuf.getBuffer();
			int cpyLen = bRecdData.length;
			
			if(cpyLen > bRespBytes.length)
				cpyLen = bRespBytes.length;
			
			System.arraycopy(bRecdData, 0, bRespBytes, 0, cpyLen);
		
			if(help)
				Log.d(TAG, "> Total Response : "+HexString.bufferToHex(bRespBytes, 0, cpyLen));
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			if(iLeftToRead <= 0)
				returnCode = SP1_SUCCESS;
			
			return bRespBytes;
				
		}catch(Exception e){
			
			if(help)
				Log.d(TAG," bReadBinary SP1 Exception generated");
			
			e.printStackTrace();
			cancelTimerComplete();
			
			if(returnCode != SP1_TIME_OUT)
				returnCode = SP1_FAILED;
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			return null;
		}
		
	}

	/**
	 * This is a blocking API to Read Barcode data from the Serial Port
	 * @param lTimeOut Time to wait, until an event fires/timeout occurs
	 * @return the String buffer, which contains the data from serial port. It returns null if 
	 * the API Fails, or a Time out occurs or if any valid parameters are not passed
	 */
	public String stScanBarCode(long lTimeOut){
		
		byte[] res;
		if(!gSetup.isFullMode()){
			returnCode = SP1_DEMO_VERSION;
			return null;
		}
		
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		
		int tmp;
		
		if((tmp=iDoSerPortVerification()) != SP1_SUCCESS){
			returnCode = tmp;
			return null;
		}
		
		if(inSt == null || outSt == null){
			returnCode = SP1_FAILED;
			return null;
		}
		
		if(lTimeOut<1){
			returnCode = SP1_PARAM_ERROR;
			return null;
		}

		if(gSetup.iGetCurrentMode() != 5){
			int i = gSetup.iModeChange(5, outSt, inSt);
			if(i != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return null;
			}
		}
		
		timeOut = lTimeOut;
		toWaitSerPortStopRecv = false;
		toWaitForAvailability = false;
		res = new byte[100];//for Barcode reading
			
		try{
			
			outSt.flush();
			
			SystemClock.sleep(50);
			// Unlike the binary reads, no complete timer is started here; the only bound is the
			// wait for the first byte.
			startTimer();
			
			do{
				
				if(help)
					Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability);
				
				if(toWaitSerPortStopRecv){
					cancelTimer();
					returnCode = SP1_TIME_OUT;
					if(gSetup.iGetCurrentMode() != 1){
						int i = gSetup.iModeChange(1, outSt, inSt);
						if(i != 10){
							returnCode = SP1_INACTIVE_PERIPHERAL;
							return null;
						}
					}
					return null;
				}
				
				SystemClock.sleep(100);
				
			}while(!toWaitForAvailability);
		
			cancelTimer();
			
			if(toWaitSerPortStopRecv){
				cancelTimer();
				returnCode = SP1_TIME_OUT;
				if(gSetup.iGetCurrentMode() != 1){
					int i = gSetup.iModeChange(1, outSt, inSt);
					if(i != 10){
						returnCode = SP1_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				
				return null;
			}
			
			String readData;
			
			new ByteBuffer();
			// This gives the scanner 500 ms to finish sending, since only one read() follows. A
			// barcode longer than the 100-byte buffer is cut at 100 bytes.
			SystemClock.sleep(500);
			int BytNo = inSt.read(res);
			if(help)
				Log.d("New Data"," Current read data length: "+BytNo);
			// Converts the whole 100-byte buffer, not just the BytNo bytes read. trim() then drops
			// leading and trailing characters at or below U+0020.
			readData = HexString.hexToString(HexString.bufferToHex(res));
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			returnCode = SP1_SUCCESS;
		
			return readData.trim();  
			
		}catch(Exception e){
			if(help)
				Log.d(TAG,"SP1 stScanBarcode Exception generated");
			
			e.printStackTrace();
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			
			if(returnCode != SP1_TIME_OUT)
				returnCode = SP1_FAILED;
			
			return null;
		}
		
	}

	/**
	 * This is a non blocking API to send data on the Serial Port
	 * @param stData The String buffer to be sent on the Serial port
	 */
	public void vSendData(String stData){
		
		if(!gSetup.isFullMode()){
			returnCode = SP1_DEMO_VERSION;
			return;
		}
		
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		
		int tmp;
		
		if((tmp=iDoSerPortVerification()) != SP1_SUCCESS){
			returnCode = tmp;
			return;
		}
		
		if(inSt == null || outSt == null){
			returnCode = SP1_FAILED;
			return ;
		}
		
		if(stData == null || stData.length() == 0){
			returnCode = SP1_PARAM_ERROR;
			return ;
		}

		// The mode switch happens before the hex parse, which is why a parse failure below still
		// switches back to mode 1.
		if(gSetup.iGetCurrentMode() != 5){
			int i = gSetup.iModeChange(5, outSt, inSt);
			if(i != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return ;
			}
		}

		
		byte[] cmd = new byte[0];
		try {
			// stData is taken as hex text; a NumberFormatException from parsing gives
			// SP1_PARAM_ERROR.
			cmd = HexString.hexToBuffer(stData);
		} catch (NumberFormatException e1) {
			
			e1.printStackTrace();
			returnCode = SP1_PARAM_ERROR;
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return ;
				}
			}
			
			return;
		}
		
		try{
			outSt.flush();
			outSt.write(cmd);
			
			// Returns as soon as the bytes are written and the device is back in mode 1; no
			// response is awaited.
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return ;
				}
			}
			
			returnCode = SP1_SUCCESS;
			
			if(help)
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(cmd));
			
			return;
			
		}catch (IOException e) {
			e.printStackTrace();
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return ;
				}
			}
			
			returnCode = SP1_FAILED;
			return ;
		}
		
	}

	/**
	 * This is a non blocking API to send data on the Serial Port
	 * @param bData The Byte Buffer to be sent on the Serial port
	 */
	public void vSendData(byte[] bData){
		
		if(!gSetup.isFullMode()){
			returnCode = SP1_DEMO_VERSION;
			return;
		}
		
		if((gSetup.isIOstGlbChanged())&&((gSetup.isIOstSerPrtChanged()))){
			InitializeSerStreams();
		}
		
		int tmp;
		
		if((tmp=iDoSerPortVerification()) != SP1_SUCCESS){
			returnCode = tmp;
			return;
		}
		
		if(inSt == null || outSt == null){
			returnCode = SP1_FAILED;
			return ;
		}
		
		if(bData == null || bData.length == 0){
			returnCode = SP1_PARAM_ERROR;
			return ;
		}

		if(gSetup.iGetCurrentMode() != 5){
			int i = gSetup.iModeChange(5, outSt, inSt);
			if(i != 10){
				returnCode = SP1_INACTIVE_PERIPHERAL;
				return ;
			}
		}
			
		try{
			
			outSt.flush();
			outSt.write(bData);
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return ;
				}
			}
			
			returnCode = SP1_SUCCESS;
			if(help)
				Log.d(TAG, "Send Data  cmd" + HexString.bufferToHex(bData));
			return;
			
		}catch (IOException e) {
			
			e.printStackTrace();
			
			if(gSetup.iGetCurrentMode() != 1){
				int i = gSetup.iModeChange(1, outSt, inSt);
				if(i != 10){
					returnCode = SP1_INACTIVE_PERIPHERAL;
					return ;
				}
			}
			
			returnCode = SP1_FAILED;
			return ;
		}
		
	}
	
	private long junktimeOut = 300;
	private volatile boolean toWaitForJunkAvailability = false;
	private Timer junktimer;
	private TimerTask junktask;
	private AvailabilityJunkThread checkJunkDataIsAvailabe; 
	
	private class AvailabilityJunkThread extends Thread{
		
	    public void run(){
	    	
	    	try{
	    		int avi = 0;
				do{
					
					avi = 0;
					do{
						synchronized(inSt){	
							avi = inSt.available();
						}
						SystemClock.sleep(50);
					
					}while(avi == 0 && !toWaitForJunkAvailability);
				
					SystemClock.sleep(25);
					
					if(toWaitForJunkAvailability){
						break;
					}
					
		    		int readnow = 0;
		    		if(avi > 0 && !toWaitForJunkAvailability){
		    			byte[] junkData = new byte[avi];
		    			readnow = inSt.read(junkData);
		    		}
    			
    			SystemClock.sleep(50);
				}while(true);
	    	}catch(Exception e){
	    		
	    		if(help)
					Log.e(TAG,"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
	    		
	    		toWaitForJunkAvailability = true;
	    		
	    		e.printStackTrace();
	    	}
	    	
	        super.run();
	    }
	}
	
	private TimerTask timeOutJunkTask(){
    	
		TimerTask timer = new TimerTask(){
			
			public void run() { 
				
				checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
				checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;
				
				toWaitForJunkAvailability = true;
				
			}
		};
		
		return timer;
		
	}
	
	private void startJunkTimer(){
		
		try{
			
			checkJunkDataIsAvailabe = new AvailabilityJunkThread();
			checkJunkDataIsAvailabe.start();
			
			junktimer = new Timer();
			junktask = this.timeOutJunkTask();
			junktimer.schedule(junktask, junktimeOut);
			
			
		}catch(Exception ex){
			returnCode = SP1_FAILED;
		}
	}
	
	private void cancelJunkTimer(){
		
		try{
			
			checkJunkDataIsAvailabe.interrupt();
			checkJunkDataIsAvailabe = null;
			
			junktimer.cancel();
			junktask = null;
			junktimer = null;
			checkJunkDataIsAvailabe = null;
			toWaitForJunkAvailability = true;
			
			
		}catch(Exception ex){
			returnCode = SP1_FAILED;
		}
	}
	private void vFlushJunkData(){
		
		try{
			
			if(help)
				Log.i(TAG, "FlushJunkData");
			
			toWaitForJunkAvailability = false;
			
			startJunkTimer();
			do{
				SystemClock.sleep(50);
			}while(!toWaitForJunkAvailability);
			
			cancelJunkTimer();
			
			cancelJunkTimer();
			
			SystemClock.sleep(50);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

}
