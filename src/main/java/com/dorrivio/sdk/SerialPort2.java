/*
 * Drives a serial peripheral through the stream pair held by a Setup session: it reads raw bytes,
 * sends bytes and waits for a reply, scans a barcode, and sends hex or byte data. Each of the five
 * I/O methods runs the same sequence. It checks full mode, refreshes the streams if Setup reports
 * new ones, runs licence verification and validates the arguments. It then switches the device to
 * mode 6, does the I/O, and tries to switch back to mode 1, recording the outcome in returnCode
 * for iGetReturnCode. Reads wait in two stages: a polling thread with an interrupting timer waits
 * for the first byte, then a second "complete" timer bounds collection. Volatile flags carry
 * signals between the caller, the polling threads and the timer threads.
 */
package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SerialPort2 {

static private final String TAG="ProwessSDK1.0SerialPort2";
/**
 * Holds the outcome of the last operation and is overwritten by each one. It starts at -1, the
 * same value as SP2_FAILED.
 */
private int returnCode = -1;
/**
 * Copied from Setup.help when the class is initialized, so later changes to Setup.help do not
 * reach this field. Every debug log in this class is gated on it.
 */
private static volatile boolean help=Setup.help;

/**
 * Success code
 */
public static final int SP2_SUCCESS = 0;


/**
 * Generic Failure code
 */
public static final int SP2_FAILED = -1;

/**
 * Code for no data received
 */
public static final int SP2_NO_DATA = -2;

/**
 * Code for time out
 */
public static final int SP2_TIME_OUT =-6;

/**
 * Code for  parameter error
 */
public static final int SP2_PARAM_ERROR =-7;

/**
 * Code for partial data received
 */
public static final int SP2_PARTIAL_DATA_RECEIVED =-8;

/**
 * Code for illegal library
 */
public static final int SP2_ILLEGAL_LIBRARY = -50;

/**
 * Code for demo version
 */
public static final int SP2_DEMO_VERSION = -51;

/**
 * Code for inactive peripheral
 */
public static final int SP2_INACTIVE_PERIPHERAL = -52;

/**
 * Code for invalid device id
 */
public static final int SP2_INVALID_DEVICE_ID = -53;


/**
 * Static, so one Timer reference is shared by all instances. startTimer replaces it on each read,
 * and cancelTimer cancels it and sets it to null.
 */
private static java.util.Timer timer;
private TimerTask task;
/**
 * Default of 3600000 ms, which is 60 minutes. Each read overwrites it with its lTimeOut before
 * startTimer schedules the interrupt.
 */
private long timeOut = 3600000;	//1 second = 1000 milli seconds
/**
 * Set to true by the timeout task or by the poll thread's catch block. When a caller's wait loop
 * sees it, the caller returns SP2_TIME_OUT.
 */
private volatile boolean toWaitSerPortStopRecv = false;
/**
 * Set to true when the poll thread sees bytes, or by cancelTimer. Either way it ends the caller's
 * wait loop.
 */
private volatile boolean toWaitForAvailability = false;
private OutputStream outSt;
private InputStream inSt;		
Setup mprwssetob = null;


/**
 * The poll thread for the current read. The timeout task interrupts it and then sets it to null.
 */
private AvailabilityThread checkDataIsAvailabe;
private Timer junktimer;
private TimerTask junktask;

/**
 * To get the serial Port's instance.
 * @param pSetup - Contains the current operation parameters for this particular session.
 * @param pOS - The {OutputStream} should be an instance of open Serial Port for Peripheral
 * @param pIS - The {InputStream} should be an instance of open Serial Port for Peripheral
 * @throws Exception - if the parameters passed are null
 */
public SerialPort2(Setup pSetup, OutputStream pOS, InputStream pIS) throws Exception
{
	// All three references are required. The streams given here are used until Setup reports that
	// its global streams have changed.
	if(pSetup == null || pOS == null || pIS == null)
	throw new Exception("Null Parameters");
			inSt = pIS;
			outSt = pOS;		
			mprwssetob = pSetup;
		
}
/**
 * Switches to Setup's global streams and clears the change flag, so this runs once for each change
 * rather than on every call.
 */
private void InitializeSerStreams()
{
	inSt=mprwssetob.getInpStGlb();
	outSt=mprwssetob.getOutstGlb();
	mprwssetob.setIOstSerPrt2Changed(false);
	if(help)
	Log.d(TAG,"IO streams Serial Port re initialized");

}


/**
 * Each failed precondition returns its own code before the device is touched. After the device
 * reset, the current licence type decides the result, and an unknown type ends as
 * SP2_ILLEGAL_LIBRARY.
 */
private synchronized int iDoSerPortVerification()
{
	if(!mprwssetob.isSER_PORT1())
	{
			return SP2_INACTIVE_PERIPHERAL;
	
	}
	if(!mprwssetob.isDemoMode())
	{
		return SP2_ILLEGAL_LIBRARY;
	
	}
	// Runs on every operation that passes the two checks above, before any licence branch.
	mprwssetob.doDeviceReset(outSt,inSt);
	if(mprwssetob.getCurrLicense()==Setup.LicnseTypes.DEVICE_LIST)
	{
		// A device already verified skips the round trip. Otherwise iVerifyDevice must return 10
		// for success, and any other value becomes SP2_INVALID_DEVICE_ID.
		if(mprwssetob.isDeviceVerified())return SP2_SUCCESS;
		int res = mprwssetob.iVerifyDevice(null, outSt, inSt);
		if(res==10) return SP2_SUCCESS;
		else return SP2_INVALID_DEVICE_ID;
	}
	else if(mprwssetob.getCurrLicense()==Setup.LicnseTypes.FULL_VERSION)
	{
		return SP2_SUCCESS;
	
	}
	else if(mprwssetob.getCurrLicense()==Setup.LicnseTypes.DEMO_MODE)
	{
		return SP2_SUCCESS;
	
	}
	
	return SP2_ILLEGAL_LIBRARY;
}
/**
 * Returns the return code for the last action requested to the SerialPort2.
 * Return codes can be compared with constants SP2_SUCCESS,SP2_FAILED etc
 * @return - error code
 */
public int iGetReturnCode()
{
	// Reading the code can also swap in new streams, as a side effect, when Setup has flagged a
	// change.
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrt2Changed())InitializeSerStreams();
	return returnCode;
}




/**
 * Polls inSt.available() until it is non-zero, then raises toWaitForAvailability. It exits early
 * only through an exception, usually the interrupt sent by timeOutTask.
 */
class AvailabilityThread extends Thread
{
	public void run()
	{
		
			try
			{
				if(help)Log.e(TAG,"Checking the availability.......!"); 	
				int avi = 0;
				do{
				
					// Locks on the stream so the available() calls made by this thread and by the
					// junk thread do not overlap.
					synchronized(inSt)
						{
							avi = inSt.available();
						}
					// This sleep is where the timer's interrupt normally lands. If the interrupt
					// arrives during available(), the interrupt flag stays set and this sleep
					// throws at once.
					Thread.sleep(200);
				                  
				}while(avi == 0);
				// The caller's wait loop notices this flag within its next 100 ms sleep.
				toWaitForAvailability = true;
				

				if(help)Log.d(TAG,"Something is Available.......: " + avi);
	
			}	
			catch (Exception e)
			{
				// Setting both flags makes the caller's wait loop exit and take its timeout
				// branch. The result is then SP2_TIME_OUT even if the timer task has not run yet.
				if(help)Log.e(TAG,"SUCCESSFULLY INTRODUCED ARTIFICIAL INTRUPT EXCEPTION"); 
				toWaitForAvailability = true;
				toWaitSerPortStopRecv = true;
				returnCode = SP2_TIME_OUT;
				e.printStackTrace();
			}
		// Thread.run does nothing here because no Runnable was supplied.
		super.run();
	}
}

/**
 * Builds the task that ends a wait with no data. It interrupts the poll thread and raises
 * toWaitSerPortStopRecv, so the caller returns SP2_TIME_OUT.
 */
private TimerTask timeOutTask()
{
    
	TimerTask timer = new TimerTask() 
		{    
		    @Override    
	        public void run() 
		    {      
		    	if(help)Log.d(TAG,"Timer Task to interrupt thread.........");  
		    	checkDataIsAvailabe.setUncaughtExceptionHandler(null);
		    	checkDataIsAvailabe.interrupt();
		    	checkDataIsAvailabe = null;
		    	toWaitSerPortStopRecv = true;
		    	returnCode = SP2_TIME_OUT;
		    	
		    }    
		};
	   
	return timer;
	
}
/**
 * The thread is assigned before the task is scheduled because the task reads checkDataIsAvailabe
 * when it fires. For example, with lTimeOut 5000 the interrupt fires after 5 s unless cancelTimer
 * cancels it first. Any exception here is recorded as SP2_FAILED.
 */
private void startTimer()
{
	try
	{
		if(help)Log.d(TAG,"Start Timer.........");   
		
		checkDataIsAvailabe = new AvailabilityThread();  
		checkDataIsAvailabe.start();

		timer = new java.util.Timer();
			
		    task = timeOutTask();
			    
		timer.schedule(task, timeOut);	    
	}
	catch (Exception e)
	{
		returnCode = SP2_FAILED;    		
	}
}

/**
 * Cancels the pending timeout and drops the poll thread without interrupting it. It then raises
 * toWaitForAvailability to release the wait loop. If timer is already null, cancel throws
 * NullPointerException, which is caught and stored as SP2_FAILED.
 */
private void cancelTimer()
{
	try
	{
		if(help)Log.d(TAG,"Cancel Timer.........");   
		
		
		timer.cancel();
		task = null;
		timer = null;
		checkDataIsAvailabe = null;
		toWaitForAvailability = true;
	}
	catch (Exception e)
	{
		returnCode = SP2_FAILED;
	}
}

//JunkStarts..........
private long junktimeOut = 600; //milliseconds
/**
 * Cleared by vFlushJunkData when a flush starts. The 600 ms junk timer sets it to true, and the
 * discarding loop stops when it sees the flag.
 */
private volatile boolean toWaitForJunkAvailability = false;
private AvailabilityJunkThread checkJunkDataIsAvailabe;

/**
 * Fires after junktimeOut, which is 600 ms. It ends the discard window by raising the flag; the
 * interrupt alone cannot end it, because SystemClock.sleep does not throw on interrupt.
 */
private TimerTask timeOutJunkTask()
{
    
		TimerTask timer = new TimerTask() 
		{    
		    @Override    
	        public void run() 
		    {      
		    	checkJunkDataIsAvailabe.setUncaughtExceptionHandler(null);
		    	checkJunkDataIsAvailabe.interrupt();
		    	checkJunkDataIsAvailabe = null;
		    	toWaitForJunkAvailability = true;
		    }    
		};
	   
	return timer;
	
}
/**
 * Starts the discarding thread, then schedules the task that closes the window. Any exception is
 * recorded as SP2_FAILED.
 */
private void startJunkTimer()
{
	try
	{
		
		checkJunkDataIsAvailabe = new AvailabilityJunkThread();  
		checkJunkDataIsAvailabe.start();
		junktimer = new java.util.Timer();
			
		junktask = timeOutJunkTask();
			    
		junktimer.schedule(junktask, junktimeOut);	    
	}
	catch (Exception e)
	{
		returnCode = SP2_FAILED;    		
	}
}

/**
 * Stops the discarding thread and the junk timer. Any exception raised along the way is caught and
 * recorded as SP2_FAILED.
 */
private void cancelJunkTimer()
{
	try
	{
		checkJunkDataIsAvailabe.interrupt();
		checkJunkDataIsAvailabe = null;
		junktimer.cancel();
		junktask = null;
		junktimer = null;
		checkJunkDataIsAvailabe = null;
		toWaitForJunkAvailability = true;
	}
	catch (Exception e)
	{
		returnCode = SP2_FAILED;
	}
}

/**
 * Reads and throws away whatever bytes arrive until toWaitForJunkAvailability is set. Each pass
 * polls available() every 50 ms, then reads exactly the reported count in one call.
 */
private class AvailabilityJunkThread extends Thread
{
	public void run()
	{
		
			try
			{
				int avi = 0;
				do{
					do
					{
					
						synchronized(inSt)
							{
								avi = inSt.available();
							}
						SystemClock.sleep(50);
					
					}while(avi == 0 && toWaitForJunkAvailability != true);
					SystemClock.sleep(25);
					// SystemClock.sleep ignores interrupts, so the loop usually ends through this
					// flag check or through an exception from the stream.
					if(toWaitForJunkAvailability == true)break;

					int readnow = 0;
					// The flag is checked again so that no read starts after the 600 ms window has
					// closed.
					if(avi > 0 && toWaitForJunkAvailability != true)
					{
						byte [] junkData = new byte[avi];
						readnow = inSt.read(junkData);
					}
					SystemClock.sleep(50);
				}while(true);
			}	
			catch (Exception e)
			{
				if(help)Log.e(TAG,"SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION"); 
				toWaitForJunkAvailability = true;
				e.printStackTrace();
			}
		super.run();
	}
}

/**
 * Blocks the caller for about 600 ms of discarding, plus up to 50 ms of polling slack, plus the
 * final 500 ms sleep, roughly 1.15 s in all. Exceptions are only printed.
 */
private void vFlushJunkData()
{
	try
	{
		if(help)Log.i(TAG,"FlushJunkData");
		toWaitForJunkAvailability = false;
		startJunkTimer();
		do
		{
			if(help)Log.e(TAG,"Waiting for Junk......!"); 	
			SystemClock.sleep(50);
		}while(true && toWaitForJunkAvailability != true);
		cancelJunkTimer();
		cancelJunkTimer();
		if(help)Log.i(TAG,"Just a sleep......!");
		
		SystemClock.sleep(500);
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}

}


//Junk Ends...........


private static volatile long timeOutComplete=0L;
/**
 * Static and shared by all instances. It is set by the complete-timeout task and polled by the
 * byte-collection loops.
 */
private static  volatile boolean toWaitCompleteStopRecv = false;
private static java.util.Timer timerComplete;
private TimerTask taskComplete;
/**
 * After lTimeOut, it raises toWaitCompleteStopRecv and calls cancelTimer, which also releases the
 * wait loop. If this task fires before the availability timer, the read loop reports partial data
 * on its first pass.
 */
private TimerTask timeOutTaskComplete()
{
    
	TimerTask timerLocal = new TimerTask() 
		{    
		    @Override    
	        public void run() 
		    {      
		    	if(true)Log.v(TAG," ### <<<<< <<<< "+ timeOutComplete + " Complete Timeout Happened >>>> >>>>>");  
		    	toWaitCompleteStopRecv = true; 
		    	cancelTimer();
		     }
		};
	   
	return timerLocal;
	
}
private void startTimerComplete(long lTimeOut, String sError)
{
	try
	{
		// Cleared before scheduling, so a flag left over from an earlier call cannot end this read
		// at once. Exceptions are swallowed.
		toWaitCompleteStopRecv = false; 
		timerComplete= new java.util.Timer();
			
		taskComplete = timeOutTaskComplete();
			    
		timeOutComplete = lTimeOut;
		Log.v(TAG," ### <<<<< <<<< "+ sError + " Complete Timer Started " + timeOutComplete + " >>>> >>>>>"); 
		timerComplete.schedule(taskComplete, lTimeOut);	    
	}
	catch (Exception e){}
}

/**
 * Exceptions are swallowed, so calling this when timerComplete is already null has no effect on
 * returnCode.
 */
private void cancelTimerComplete()
{
	try
	{
		timerComplete.cancel();
		taskComplete=null;
		timerComplete=null;
		Log.v(TAG," ### <<<<< <<<< Complete Timer Canceled >>>> >>>>>"); 
	}
	catch (Exception e){}
}


/**
 * This method reads the RAW bytes from the serial port.
 * @param lTimeOut -  Timeout value in milliseconds.
 * @param iRespLen -  Response length
 * @return The method returns the series of bytes received
 */
public byte[] bReadBinaryData(long lTimeOut, int iRespLen)
{
	// Checked before anything else, so a non-full session never verifies the licence or changes
	// the mode.
	if(!mprwssetob.isFullMode())
	{
		returnCode = SP2_DEMO_VERSION;
		return null;
	
	}
	// A pending stream change is applied before verification, so verification and reads run on the
	// current streams.
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrtChanged())InitializeSerStreams();
	int tmp = iDoSerPortVerification();
	
	if(tmp!=SP2_SUCCESS)
	{
		
		returnCode = tmp;
		return null;
		
	}
	if(inSt == null ||outSt == null)
	{
		
		returnCode = SP2_FAILED;
		return null;
	
	}
	else if(lTimeOut < 1)
	{
	
		returnCode = SP2_PARAM_ERROR;
		return null;
		
	}
	else
	{
		// From here on, each return first tries to switch back to mode 1. Any result other than 10
		// from iModeChange is reported as SP2_INACTIVE_PERIPHERAL.
		if(mprwssetob.iGetCurrentMode() != 6)
		{
			int i = mprwssetob.iModeChange(6, outSt, inSt);
			if(i != 10 )
			{
				returnCode = SP2_INACTIVE_PERIPHERAL;
				return null;
			}
		}
		// The timeout and both flags are reset before the threads start, so values left by a
		// previous call cannot end this wait.
		timeOut = lTimeOut;
		toWaitSerPortStopRecv = false;
		toWaitForAvailability = false;
		try{
			
			// Only pending output is flushed; nothing is written. The 50 ms pause comes before
			// polling begins.
			outSt.flush();
			SystemClock.sleep(50);
			startTimer();
			startTimerComplete(lTimeOut," bReadBinaryData ");
			
			// Stage one: wait, checking every 100 ms, until the poll thread sees data or the timer
			// raises the stop flag.
			do
			{
				if(help)Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability); 	
				if(toWaitSerPortStopRecv) 
				{
					cancelTimer();
					cancelTimerComplete();
					returnCode = SP2_TIME_OUT;
					if(mprwssetob.iGetCurrentMode() != 1)
					{
						int i = mprwssetob.iModeChange(1, outSt, inSt);
						if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return null;
						}
					}
					return null;
				}
				SystemClock.sleep(100);
				
			}while(!toWaitForAvailability);

			// Stops the availability timer even on success, so it cannot interrupt the thread
			// later.
			cancelTimer();
			// Handles a timeout that raced with data arriving and set both flags.
			if(toWaitSerPortStopRecv) 
			{
				// This second cancel finds timer already null and records SP2_FAILED. That is why
				// SP2_TIME_OUT is assigned after the cancels.
				cancelTimer();
				cancelTimerComplete();
				returnCode = SP2_TIME_OUT;
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
					{
						returnCode = SP2_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				return null;
			}
			// Stage two collects up to iRespLen bytes. For example, with iRespLen 10, reads of 4
			// and then 6 bytes take iLeftToRead from 10 to 6 to 0. A value of 0 skips the loop and
			// returns an empty array with SP2_SUCCESS. A negative value throws in the allocation
			// and ends as SP2_FAILED.
			int iExpectedData=iRespLen;
			byte [] bRespBytes=new byte[iExpectedData];
			InputStream bis =inSt;
			int iReadNow=0, iLeftToRead=iExpectedData, iAvailabe=0;
			ByteBuffer mainbuf=new ByteBuffer();
			int cnt=0;
			while(iLeftToRead>0)
			{
				iAvailabe = bis.available();
				if(help)Log.d(TAG,"> Reading...... "+iAvailabe);
				// Checked on every pass before reading, so a fired complete timer stops collection
				// even while bytes are still arriving.
				if(toWaitCompleteStopRecv) 
				{
					cancelTimerComplete();
					
					returnCode = SP2_PARTIAL_DATA_RECEIVED ;
					if(help)Log.d(TAG,"> Incomplete data received "+cnt);
					break;
				}
				
					
				if(iAvailabe==0){
					SystemClock.sleep(30);
					if(help)Log.d(TAG,"> Continuing as NO DATA Available "+iAvailabe);
					continue;
				}
				
				// The buffer is sized to the bytes still missing, so the reads together never
				// exceed iRespLen.
				byte [] buf=new byte[iLeftToRead];
				iReadNow=bis.read(buf);
				cnt+=iReadNow;
				
				mainbuf.appendBytes(buf, iReadNow);
				
				
				// A read returning -1 leaves iLeftToRead unchanged, so the loop carries on until
				// the complete timer fires.
				if(iReadNow>0) iLeftToRead-=iReadNow;
				SystemClock.sleep(30);
				if(help)Log.i(TAG,">>> Expected  : "+iExpectedData+", Read Now : "+iReadNow);
				if(help)Log.d(TAG,">>> ReadSoFar : "+cnt+", Read Again.......? "+iLeftToRead);
			}
			cancelTimerComplete();
			byte[] bRecdData=mainbuf.getBuffer();
			int cpyLen=bRecdData.length;
			// Clamps the copy to the response length. Any part of bRespBytes that was not filled
			// stays zero.
			if(cpyLen>bRespBytes.length) cpyLen=bRespBytes.length;
			System.arraycopy(bRecdData, 0, bRespBytes, 0, cpyLen);
			if(help)Log.d(TAG,"> Total Response : "+HexString.bufferToHex(bRespBytes, 0, cpyLen));
			
			// A failed switch back to mode 1 overrides any earlier code, including partial data,
			// and discards the bytes by returning null.
			if(mprwssetob.iGetCurrentMode() != 1)
			{
				int i = mprwssetob.iModeChange(1, outSt, inSt);
				if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			// Only a full read sets SP2_SUCCESS. After a break, SP2_PARTIAL_DATA_RECEIVED stays
			// set, yet the zero-padded array is still returned.
			if(iLeftToRead <= 0)
				returnCode = SP2_SUCCESS;
			return bRespBytes;
		}	
		catch (Exception e)
		{
			if(help)Log.d(TAG," bReadBinary SP1 Exception generated");
			
			e.printStackTrace();
			cancelTimerComplete();
			// Keeps SP2_TIME_OUT if the poll thread set it. Only this assignment depends on the
			// if; the mode restore below always runs.
			if(returnCode != SP2_TIME_OUT )
				returnCode = SP2_FAILED;
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
					{
						returnCode = SP2_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				return null;
				
		}
		
		
	}
}


/**
 * This method send the bytes to the serial port and reads the response
 * @param lTimeOut -  Timeout value in milliseconds.
 * @param bDataToSend - the series of bytes to be sent.
 * @param iRespLen -  Response length
 * @return The method returns the series of bytes received
 */

public byte[] bSendReceiveBinaryData(long lTimeOut,byte[] bDataToSend, int iRespLen)
{
	if(!mprwssetob.isFullMode())
	{
	  returnCode = SP2_DEMO_VERSION;
	  return null;
	
	}
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrtChanged())InitializeSerStreams();
	int tmp = iDoSerPortVerification();
	
	if(tmp!=SP2_SUCCESS)
	{
		
		returnCode = tmp;
		return null;
		
	}
	if(inSt == null ||outSt == null)
	{
		
		returnCode = SP2_FAILED;
		return null;
	
	}
	else if(lTimeOut < 1)
	{
		
		returnCode = SP2_PARAM_ERROR;
		return null;
		
	}
	else if(bDataToSend == null || bDataToSend.length ==0)
	{
		
		// An empty or null command is rejected before any mode change.
		returnCode = SP2_PARAM_ERROR;
		return null;
		
	}
	else
	{
		
		if(mprwssetob.iGetCurrentMode() != 6)
		{
			int i = mprwssetob.iModeChange(6, outSt, inSt);
			if(i != 10 )
			{
				returnCode = SP2_INACTIVE_PERIPHERAL;
				return null;
			}
		}
		timeOut = lTimeOut;
		toWaitSerPortStopRecv = false;
		toWaitForAvailability = false;
		try{
			
			byte[] cmd=bDataToSend;
			outSt.flush();
			// The command goes out first. Waiting and collection then follow the same two stages
			// as bReadBinaryData, bounded by lTimeOut.
			outSt.write(cmd);
			SystemClock.sleep(50);
			
		 
			startTimer();
			startTimerComplete(lTimeOut," bReadBinaryData ");
			do
			{
				if(help)Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability); 	
				if(toWaitSerPortStopRecv) 
				{
					cancelTimer();
					cancelTimerComplete();
					returnCode = SP2_TIME_OUT;
					if(mprwssetob.iGetCurrentMode() != 1)
					{
						int i = mprwssetob.iModeChange(1, outSt, inSt);
						if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return null;
						}
						
					}
					return null;
				}
				SystemClock.sleep(100);
				
			}while(!toWaitForAvailability);

			cancelTimer();
			if(toWaitSerPortStopRecv) 
			{
				cancelTimer();
				cancelTimerComplete();
				returnCode = SP2_TIME_OUT;
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
					{
						returnCode = SP2_INACTIVE_PERIPHERAL;
						return null;
					}
					
				}
				return null;
			}
			int iExpectedData=iRespLen;
			byte [] bRespBytes=new byte[iExpectedData];
			InputStream bis =inSt;
			int iReadNow=0, iLeftToRead=iExpectedData, iAvailabe=0;
			ByteBuffer mainbuf=new ByteBuffer();
			int cnt=0;
			// Same collection loop as in bReadBinaryData: reads never exceed iRespLen bytes, and
			// the complete timer can end it with partial data.
			while(iLeftToRead>0)
			{
				iAvailabe = bis.available();
				if(help)Log.d(TAG,"> Reading...... "+iAvailabe);
				if(toWaitCompleteStopRecv) 
				{
					cancelTimerComplete();
					
					returnCode = SP2_PARTIAL_DATA_RECEIVED ;
					if(help)Log.d(TAG,"> Incomplete data received "+cnt);
					break;
				}
				if(iAvailabe==0){
					SystemClock.sleep(30);
					if(help)Log.d(TAG,"> Continuing as NO DATA Available "+iAvailabe);
					continue;
				}
				
				byte [] buf=new byte[iLeftToRead];
				iReadNow=bis.read(buf);
				cnt+=iReadNow;
				
				mainbuf.appendBytes(buf, iReadNow);
				
				
				if(iReadNow>0) iLeftToRead-=iReadNow;
				SystemClock.sleep(30);
				if(help)Log.i(TAG,">>> Expected  : "+iExpectedData+", Read Now : "+iReadNow);
				if(help)Log.d(TAG,">>> ReadSoFar : "+cnt+", Read Again.......? "+iLeftToRead);
			}
			cancelTimerComplete();
			byte[] bRecdData=mainbuf.getBuffer();
			int cpyLen=bRecdData.length;
			if(cpyLen>bRespBytes.length) cpyLen=bRespBytes.length;
			System.arraycopy(bRecdData, 0, bRespBytes, 0, cpyLen);
			if(help)Log.d(TAG,"> Total Response : "+HexString.bufferToHex(bRespBytes, 0, cpyLen));
		
			if(mprwssetob.iGetCurrentMode() != 1)
			{
				int i = mprwssetob.iModeChange(1, outSt, inSt);
				if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return null;
				}
			}
			if(iLeftToRead <= 0)
			returnCode = SP2_SUCCESS;
			return bRespBytes;
		}	
		catch (Exception e)
		{
			if(help)Log.d(TAG," bReadBinary SP1 Exception generated");
			
			e.printStackTrace();
			cancelTimerComplete();
			// Only the assignment depends on the if; the mode restore below runs in every case.
			if(returnCode != SP2_TIME_OUT )
				returnCode = SP2_FAILED;
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
					{
						returnCode = SP2_INACTIVE_PERIPHERAL;
						return null;
					}
				}
				return null;
				
		}
		
		
	}
}

/**
 * This method scans for a barcode with a specified timeout value.
 * @param lTimeOut	Timeout value of scan operation  in milliseconds
 * @return scanned barcode.
 */
public String stScanBarCode(long lTimeOut)
{
	
	if(!mprwssetob.isFullMode())
	{
	  returnCode = SP2_DEMO_VERSION;
	  return null;
	
	}
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrtChanged())InitializeSerStreams();
	int tmp = iDoSerPortVerification();
	
	if(tmp!=SP2_SUCCESS)
	{
		
		returnCode = tmp;
		return null;
		
	}
	if(inSt == null ||outSt == null)
	{
		
		returnCode = SP2_FAILED;
		return null;
	
	}
	else if(lTimeOut < 1)
	{
	
		returnCode = SP2_PARAM_ERROR;
		return null;
		
	}
	else
	{
		// Same mode-6 switch as the binary reads. Unlike them, this method starts no complete
		// timer, so only the availability timer bounds the wait.
		if(mprwssetob.iGetCurrentMode() != 6)
		{
			int i = mprwssetob.iModeChange(6, outSt, inSt);
			if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return null;
				}	
		}
		timeOut = lTimeOut;
		toWaitSerPortStopRecv = false;
		toWaitForAvailability = false;
		// Caps the barcode at 100 bytes; a single read takes at most this many.
		byte [] res = new byte[100];

		try{

			 outSt.flush();
			 SystemClock.sleep(50);
			startTimer();
			do
			{
				if(help)Log.e(TAG,"I am wating for input - Rcv : " + toWaitSerPortStopRecv + ", Avi : " + toWaitForAvailability); 	
				if(toWaitSerPortStopRecv) 
				{
					 cancelTimer();
					returnCode = SP2_TIME_OUT;
					if(mprwssetob.iGetCurrentMode() != 1)
					{
						int i = mprwssetob.iModeChange(1, outSt, inSt);
						if(i != 10 )
							{
								returnCode = SP2_INACTIVE_PERIPHERAL;
								return null;
							}
					}
					return null;
				}
				SystemClock.sleep(100);
				
			}while(!toWaitForAvailability);

			cancelTimer();
			if(toWaitSerPortStopRecv) 
			{
				 cancelTimer();
				returnCode = SP2_TIME_OUT;
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return null;
						}	
				}
				return null;
			}
			new ByteBuffer();
	        // give the scanner time to deliver the whole barcode before reading it
	        SystemClock.sleep(500);
				// A single read follows the pause. BytNo is used only for logging.
				int BytNo = inSt.read(res);
				if(help)Log.d("New Data"," Current read data length: "+BytNo);  	
				
				// The whole 100-byte buffer is converted, not just the BytNo bytes read. trim then
				// removes leading and trailing characters up to U+0020.
				String readData = HexString.hexToString(HexString.bufferToHex(res));
				
		if(mprwssetob.iGetCurrentMode() != 1)
		{
			int i = mprwssetob.iModeChange(1, outSt, inSt);
				if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return null;
				}	
		}
		// Success is set only after the mode-1 restore succeeds.
		returnCode = SP2_SUCCESS;
		return readData.trim();
		}	
		catch (Exception e)
		{
			if(help)Log.d(TAG,"SP1 stScanBarcode Exception generated");
			e.printStackTrace();
			if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return null;
						}	
				}
			// Runs after the mode restore, so SP2_TIME_OUT from the poll thread survives and other
			// errors become SP2_FAILED.
			if(returnCode != SP2_TIME_OUT )
			returnCode = SP2_FAILED;
			return null;
		}
	}
}

/**
 * Sends data in hexadecimal string format to the serial port
 * @param stData Hex String
 */
public void vSendData(String stData)
{
	if(!mprwssetob.isFullMode())
	{
	  returnCode = SP2_DEMO_VERSION;
	  return ;
	
	}
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrtChanged())InitializeSerStreams();
	int tmp = iDoSerPortVerification();
	
	if(tmp!=SP2_SUCCESS)
	{
		
		returnCode = tmp;
		return ;
		
	}
	if(inSt == null ||outSt == null)
	{
		
		returnCode = SP2_FAILED;
		return ;
	
	}
	else if(stData == null || stData.length() == 0)
	{
		returnCode = SP2_PARAM_ERROR;
		return ;
		
	}
	else
	{
		if(mprwssetob.iGetCurrentMode() != 6)
		{
			int i = mprwssetob.iModeChange(6, outSt, inSt);
			if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return ;
				}	
		}
		byte [] cmd = new byte[0];
		try
		{
			// Input that is not valid hex throws NumberFormatException. That path reports
			// SP2_PARAM_ERROR, unless restoring mode 1 also fails.
			cmd = HexString.hexToBuffer(stData);
		}
		catch(NumberFormatException e1)
		{
			e1.printStackTrace();
			returnCode = SP2_PARAM_ERROR;
			if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return ;
						}	
				}
			return;
		}
		try
		{
			outSt.flush();
			outSt.write(cmd);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// Mode 1 is restored first and SP2_FAILED assigned afterwards, so a write error
			// reports SP2_FAILED unless the restore fails.
			if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return ;
						}	
				}
			returnCode = SP2_FAILED;
			return;
			
		}
				// Even a successful send switches back to mode 1 before reporting success, which
				// leaves the device in mode 1 between calls.
				if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return ;
						}	
				}
		returnCode = SP2_SUCCESS;
		if(help)Log.d(TAG,"Send Data "+" cmd"+HexString.bufferToHex(cmd));
		return;
		}
}

/**
 *  Sends data in byte format to the serial port
 * @param bData Byte data
 */
public void vSendData(byte[] bData)
{
	
	if(!mprwssetob.isFullMode())
	{
	  returnCode = SP2_DEMO_VERSION;
	  return ;
	
	}
	if(mprwssetob.isIOstGlbChanged() && mprwssetob.isIOstSerPrtChanged())InitializeSerStreams();
	int tmp = iDoSerPortVerification();
	
	if(tmp!=SP2_SUCCESS)
	{
		
		returnCode = tmp;
		return ;
		
	}
	if(inSt == null ||outSt == null)
	{
		
		returnCode = SP2_FAILED;
		return ;
	
	}
	else if(bData == null || bData.length == 0)
	{
		returnCode = SP2_PARAM_ERROR;
		return ;
		
	}
	else
	{
		if(mprwssetob.iGetCurrentMode() != 6)
		{
			int i = mprwssetob.iModeChange(6, outSt, inSt);
			if(i != 10 )
				{
					returnCode = SP2_INACTIVE_PERIPHERAL;
					return ;
				}	
		}
		// The caller's array is written as given, with no conversion.
		byte [] cmd = bData;
		try
		{
			outSt.flush();
			outSt.write(cmd);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			if(mprwssetob.iGetCurrentMode() != 1)
				{
					int i = mprwssetob.iModeChange(1, outSt, inSt);
					if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return ;
						}	
				}
			returnCode = SP2_FAILED;
			return;
			
		}
					// As with the hex variant, a failed switch back to mode 1 replaces success
					// with SP2_INACTIVE_PERIPHERAL.
					if(mprwssetob.iGetCurrentMode() != 1)
					{
						int i = mprwssetob.iModeChange(1, outSt, inSt);
						if(i != 10 )
						{
							returnCode = SP2_INACTIVE_PERIPHERAL;
							return ;
						}	
				}
		returnCode = SP2_SUCCESS;
		if(help)Log.d(TAG,"Send Data "+" cmd" + HexString.bufferToHex(cmd));
		return;
		}
		
	
}

}
