/*
 * Reads magnetic-stripe track data from a card reader over a pair of device streams and keeps the
 * decoded strings for each track. vReadMagCardData first checks the streams, license and
 * peripheral state through Setup and switches the device into mode 1. iReceiveMagneticStripData
 * then drains pending input, waits for the first bytes under a timer-guarded polling thread, and
 * parses up to three framed tracks, checking each one's LRC before decoding it into the track
 * fields. The sGetTrack*Data getters repeat the checks and only return what the last read stored.
 * Every outcome is reported through the returnCode field, and volatile flags set by timer tasks
 * and helper threads end the waiting loops.
 */
package com.dorrivio.sdk;

import android.os.SystemClock;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
* This class using which the Vendor/Client can get the Card Track data's respectively 
* using the call automatically for any one of the track's data.
* <p>   
* To use MagCard, this should Call sGetTrack1Data<HR>
* OR
* Call sGetTrack2Data<HR>
* OR
* Call sGetTrack3Data<HR>
*/
public class MagCard {

	private int msgIndex = 0;
    /**
     * Result of the most recent operation. The public methods, the parsing helpers, the timer
     * tasks and the polling thread all write it, and iGetReturnCode reads it back.
     */
    private int returnCode = 0;
	/**
	 * Copied from Setup.help once, when the class loads. It only gates the debug log calls.
	 */
	private static volatile boolean help = Setup.help;//help code
   	
   	private static String TAG="ProwessSDK1.0MagCard";

	/**
	 * Set by sGetTrack1Data, sGetTrack2Data and sGetTrack3Data when the matching track field is
	 * empty after the last read.
	 */
	public static final int MAG_TRACK1_READERROR = -7;
	public static final int MAG_TRACK2_READERROR = -8;
	public static final int MAG_TRACK3_READERROR = -9;

    /**
     * MAG_TIME_OUT comes from the timeout task, MAG_LRC_ERROR from a checksum mismatch, and
     * MAG_NO_DATA from a frame whose marker is 0xD2.
     */
    public static final int MAG_TIME_OUT = -6;
    public static final int MAG_LRC_ERROR = -4;
    public static final int MAG_NO_DATA = -5;
	/**
	 * These codes come from iDoMagVerification and the getters' license check, not from the card
	 * data itself.
	 */
	public static final int MAG_ILLEGAL_LIBRARY = -50;
	public static final int MAG_DEMO_VERSION = -51;
	public static final int MAG_INACTIVE_PERIPHERAL = -52;
	public static final int MAG_INVALID_DEVICE_ID = -53;
    public static final int MAG_FAIL = -1;
    public static final int MAG_SUCCESS = 0;
	public static final int MAG_PARAM_ERROR = -3;
	
    // Decipher related
    private String CardTrack1Data = "", CardTrack2Data ="", CardTrack3Data ="";
    /**
     * Last status text built by vProcessData or vProcessNewData. Those methods return it, and it
     * keeps its old value when a frame matches no marker.
     */
    private String msg = "";

    private static Timer timer;
    private TimerTask task;
    /**
     * Milliseconds the first-byte wait may last. vReadMagCardData1 overwrites it with the caller's
     * timeout before each read.
     */
    private long timeOut = 3600000;
  	  	
   	/**
   	 * Raised by the timeout task, or by the polling thread when it fails. The receive loops poll
   	 * it to detect a timeout, and it is reset at the start of each receive.
   	 */
   	private volatile boolean toWaitMagStopRecv = false ;
   	/**
   	 * Raised by AvailabilityThread once bytes are available, and by cancelTimer. Raising it ends
   	 * the first-byte wait loop.
   	 */
   	private volatile boolean toWaitForMagAvailability = false;
   	private OutputStream outSt;
	private InputStream inSt;
	Setup gSetup;


	/**
	* Constructor to SAVE the Calling Setup, InputStream and OutputStream class values.
	* @param setup Setup reference
	* @param outSt OutputStream of the device
	* @param inSt InputStream of the device
	* @throws Exception if any parameter is null
	* 
	*/
	public MagCard(Setup setup, OutputStream outSt, InputStream inSt)
		throws Exception {
		// A null argument aborts construction, so every instance starts with non-null streams and
		// a Setup.
		if (setup == null || outSt == null || inSt == null){
			throw new Exception("Null Parameters");
		}else{
			this.inSt = inSt;
			this.outSt = outSt;
			gSetup = setup;
		}
	}
	
	/**
	 * Picks up streams that Setup has replaced since this instance last looked.
	 */
	private void InitializeMagStreams(){
		// Get the updated InputStream & OutputStream values...
				inSt = gSetup.getInpStGlb();
				outSt = gSetup.getOutstGlb();
				// Clearing the MagCard flag stops the reload from running again until Setup marks
				// the streams as changed once more.
				gSetup.setIOstMagCrdChanged(false);
				if (help)Log.d(TAG,"IO streams MagCard re initialized");

	}

	/* iDoMagVerification() *
	 * internal call.
	 * Returns - int
	 * MAG_SUCCESS -> 0
	 * MAG_IlLEGAL_LIBRARY (-50)
	 * MAG_INACTIVE_PERIPHERAL (-52)
	 * MAG_INVALID_DEVICE_ID (-53)
	 */
	private synchronized int iDoMagVerification(){
		// internal use function.
		if (!gSetup.isPRI_MAG()){
			// Verification stops here unless Setup has the magnetic peripheral enabled.
			return MAG_INACTIVE_PERIPHERAL;
		}
		// Verification continues only when Setup.isDemoMode() is true. Otherwise the library code
		// is returned before the device is reset.
		if (!gSetup.isDemoMode()){
			return MAG_ILLEGAL_LIBRARY;
		}

		
		// Reset the device....
		gSetup.doDeviceReset(outSt, inSt);
	
		// Local License Type is Registered...
		// Call the Verify Device for this device.
		if (gSetup.getCurrLicense()==Setup.LicnseTypes.DEVICE_LIST){
			// A device that was already verified skips the round trip to iVerifyDevice.
			if (gSetup.isDeviceVerified())return MAG_SUCCESS;//Already i verified this device.
			// Only a result of 10 from iVerifyDevice counts as success. Any other value yields
			// MAG_INVALID_DEVICE_ID.
			int res = gSetup.iVerifyDevice(null,outSt,inSt);
			if (res == 10){
				return MAG_SUCCESS;
			}else {
				return MAG_INVALID_DEVICE_ID;
			}
		}else if (gSetup.getCurrLicense()==Setup.LicnseTypes.FULL_VERSION){
			// Full-version and demo licenses pass without contacting the device.
			return MAG_SUCCESS;
		}else if (gSetup.getCurrLicense()==Setup.LicnseTypes.DEMO_MODE){
			return MAG_SUCCESS;
		}else{
			// Any license type not handled above is reported as MAG_ILLEGAL_LIBRARY.
			return MAG_ILLEGAL_LIBRARY;
		}
	}


	/**
    * vReadMagCardData()
    * To read the Data from Device.
    * Input Parameter
    *  lTimeout : is a timeout value. Min Timeout value 1
    * The result is available through iGetReturnCode().
    */
    public void vReadMagCardData(long lTimeout){
		// Streams are reloaded only when both the global flag and the MagCard-specific flag are
		// set.
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstMagCrdChanged()){
			InitializeMagStreams();
		}

    	if (inSt==null||outSt==null) { 
    		returnCode = MAG_FAIL;
    		return;
    	}

		// Verification, including its device reset, runs before the timeout is checked. A
		// verification failure is therefore reported even when lTimeout is invalid.
		int tmp = iDoMagVerification();
		if  (tmp!=MAG_SUCCESS){
			returnCode = tmp;
			return;
		}

    	// A timeout of 0 or below fails with MAG_PARAM_ERROR, and no data is read.
    	if (lTimeout<1) {
    		returnCode = MAG_PARAM_ERROR;
    		return;
    	}
    	
    	// The reader must be in mode 1. A mode change counts as successful only when iModeChange
    	// returns 10.
    	if (gSetup.iGetCurrentMode()!=1){ 
    		int i = gSetup.iModeChange(1, outSt, inSt);
    		if (i != 10){
    			returnCode = MAG_INACTIVE_PERIPHERAL;
    			return;
    		}
    	}

    	// Blocks until tracks are parsed, a timeout occurs or an error ends the read. The outcome
    	// lands in returnCode.
    	vReadMagCardData1(inSt, lTimeout);
    	return;
    }


    /**
	* vReadMagCardData1()
	*/
    private void vReadMagCardData1(InputStream inSt, long timeout){
    	// Clearing the fields keeps a later getter from returning data left over from an earlier
    	// swipe.
    	CardTrack1Data = "";
		CardTrack2Data = "";
		CardTrack3Data = "";
		// Stored in the field because startTimer schedules its task from timeOut, not from a
		// parameter.
		timeOut = timeout;
		// The receive result goes straight into returnCode: 0, -1 (the same value as MAG_FAIL),
		// MAG_TIME_OUT, MAG_NO_DATA or MAG_LRC_ERROR.
		int z= iReceiveMagneticStripData(inSt);
		returnCode = z;
		return;
    }	
	
	/**
	* sGetTrack1Data()
	* To read the Track1Data from Card.
	* Returns string value
	*/
    public String sGetTrack1Data()  {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstMagCrdChanged()){
			InitializeMagStreams();
		}


		// Check for full version or not....
		if (!gSetup.isFullMode()){
			// Track data is withheld unless Setup reports full mode. The demo code is left in
			// returnCode.
			returnCode = MAG_DEMO_VERSION;
			return null;
		}

    	// Each getter call runs verification again, which resets the device.
    	int tmp = iDoMagVerification();
		if  (tmp!=MAG_SUCCESS){
			returnCode = tmp;
			return null;
		}

		if (inSt==null||outSt==null) { 
			returnCode = MAG_FAIL;
			return null;
		}
				
		if (gSetup.iGetCurrentMode()!=1){ 
    		int i = gSetup.iModeChange(1, outSt, inSt);
    		if (i != 10){
    			returnCode = MAG_INACTIVE_PERIPHERAL;
    			return null;
    		}
    	}
				
		// An empty field means the last read had no valid track 1 frame, for example a card swiped
		// with only track 2 present.
		if (CardTrack1Data==null||CardTrack1Data.length()==0) { 
			returnCode = MAG_TRACK1_READERROR;
			return null;
		}
    	// No device read happens here. The value comes from the last vReadMagCardData call.
    	return CardTrack1Data;
    }
	
	/**
	* sGetTrack2Data()
	* to get Track2 data string value
	*/
    public String sGetTrack2Data()  {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstMagCrdChanged()){
			InitializeMagStreams();
		}

		// Check for full version or not....
		if (!gSetup.isFullMode()){
			returnCode = MAG_DEMO_VERSION;
			return null;
		}


		int tmp = iDoMagVerification();
		if  (tmp!=MAG_SUCCESS){
			returnCode = tmp;
			return null;
		}

		if (inSt==null||outSt==null) { 
			returnCode = MAG_FAIL;
			return null;
		}
				
		if (gSetup.iGetCurrentMode()!=1){ 
    		int i = gSetup.iModeChange(1, outSt, inSt);
    		if (i != 10){
    			returnCode = MAG_INACTIVE_PERIPHERAL;
    			return null;
    		}
    	}
				
		// Empty track 2 after the last read gives null with MAG_TRACK2_READERROR.
		if (CardTrack2Data==null||CardTrack2Data.length()==0) { 
			returnCode = MAG_TRACK2_READERROR;
			return null;
		}
    	return CardTrack2Data;
    }

    /**
	* sGetTrack3Data()
	* this function used to return track3 data chars.
	*/
    public String sGetTrack3Data()  {

		if (gSetup.isIOstGlbChanged() && gSetup.isIOstMagCrdChanged()){
			InitializeMagStreams();
		}

		// Check for full version or not....
		if (!gSetup.isFullMode()){
			returnCode = MAG_DEMO_VERSION;
			return null;
		}


		int tmp = iDoMagVerification();
		if  (tmp!=MAG_SUCCESS){
			returnCode = tmp;
			return null;
		}

		if (inSt==null||outSt==null) { 
			returnCode = MAG_FAIL;
			return null;
		}
				
		if (gSetup.iGetCurrentMode()!=1){ 
    		int i = gSetup.iModeChange(1, outSt, inSt);
    		if (i != 10){
    			returnCode = MAG_INACTIVE_PERIPHERAL;
    			return null;
    		}
    	}
				
		// Empty track 3 after the last read gives null with MAG_TRACK3_READERROR.
		if (CardTrack3Data==null||CardTrack3Data.length()==0) { 
			returnCode = MAG_TRACK3_READERROR;
			return null;
		}
    	return CardTrack3Data;
    }
	

	/*JUNKDATA -> this part of code removes the Junk data pending on the 
	 * inputstream.
	 * A TimerTask stops the flushing thread after junktimeOut.
	 */
	private long junktimeOut = 200;
	/**
	 * Raised by the junk timeout task, by cancelJunkTimer, or when the drain thread fails. Raising
	 * it ends both the drain loop and the wait in vFlushJunkData.
	 */
	private volatile boolean toWaitForJunkAvailability = false;
	private AvailabilityJunkThread checkJunkDataIsAvailabe;
	private Timer junktimer;
	private TimerTask junktask;

	/**
	 * Builds the one-shot task that ends the drain after junktimeOut milliseconds, 200 by default.
	 */
	private TimerTask timeOutJunkTask() {
		TimerTask timer = new TimerTask() {
			public void run() {
				// The handler is removed before the interrupt, and the flag is raised last so the
				// waiting loop exits.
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
			// A single run after junktimeOut milliseconds. There is no repeat period.
			junktimer.schedule(junktask, junktimeOut);
		} catch (Exception e) {
			returnCode = MAG_FAIL;
		}
	}

	/**
	 * Stops the drain thread and the timer, then raises the flag so any remaining loop exits.
	 */
	private void cancelJunkTimer() {
		try {
				if (checkJunkDataIsAvailabe != null) checkJunkDataIsAvailabe.interrupt();
				checkJunkDataIsAvailabe = null;//Ok Disconnect the thread... to avoid the frozen..
				if (junktimer != null) junktimer.cancel();
				junktask = null;
	    	  	junktimer = null;
				checkJunkDataIsAvailabe = null;
				toWaitForJunkAvailability = true;
		} catch (Exception e) {
			returnCode = MAG_FAIL;
		}
	}

	/**
	 * Repeatedly reads and discards whatever the input stream holds until the junk flag is raised.
	 */
	private class AvailabilityJunkThread extends Thread {
	public void run() {
		try {
			int avi = 0;
			while (true) {
			avi = 0;
		do {
			synchronized (inSt) {
				// Locking on the stream keeps this available() call from overlapping other code
				// that also synchronizes on inSt.
				avi = inSt.available();
				}
				SystemClock.sleep(20);
		} while ((avi == 0) && (!toWaitForJunkAvailability));
			// The extra 25 ms pause lets more bytes of the same burst arrive before the read.
			SystemClock.sleep(25);
				if (toWaitForJunkAvailability) {
					break;
				}

				int readnow = 0;
				if ((avi > 0) && (!toWaitForJunkAvailability)) {
				// Reads exactly the count available() reported and discards the bytes.
				byte junkData[] = new byte[avi];
				readnow = inSt.read(junkData);
	 			}
				SystemClock.sleep(50);
			} //End of while loop
		}
		catch (Exception e) {
			// Any failure ends the flush as if the time had run out.
			toWaitForJunkAvailability = true;     
			e.printStackTrace();
			} //End catch
			super.run();
		}
	}


	/**
	 * Discards stale input before a read. It blocks for about the 200 ms drain window, then for
	 * another 500 ms.
	 */
	private void vFlushJunkData() {
	try {
			Log.e(TAG, "FlushJunkData"); //Clear the input stream.
			// The flag must be lowered before the thread starts, or the drain loop would exit at
			// once.
			toWaitForJunkAvailability = false;
			startJunkTimer();
			// Sleeps in 40 ms steps until the timeout task or the thread raises the flag.
			do {
				SystemClock.sleep(40);
			} while (!toWaitForJunkAvailability);
			cancelJunkTimer();
			cancelJunkTimer();
			SystemClock.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	*iGetReturnCode()
	* Returns the result code of the last operation,
	* or a verification / mode change error code.
	*/
	public int iGetReturnCode(){
		if (gSetup.isIOstGlbChanged() && gSetup.isIOstMagCrdChanged()){
			InitializeMagStreams();
		}

		// Check for verification and mode...
		int tmp = iDoMagVerification();
		// A failed verification replaces the stored read result, so the caller sees the
		// verification code instead.
		if  (tmp!=MAG_SUCCESS){
			returnCode = tmp;
			return tmp;
		}

		// A failed mode change also replaces the stored result, with MAG_INACTIVE_PERIPHERAL.
		if (gSetup.iGetCurrentMode()!=1){ 
    		int i = gSetup.iModeChange(1, outSt, inSt);
    		if (i != 10){
    			returnCode = MAG_INACTIVE_PERIPHERAL;
    			return returnCode;
    		}
    	}

		return returnCode;
	}


    /**
     * Set by cancelTimer to stop AvailabilityThread's polling, and cleared by startTimer.
     */
    private static boolean blBreak = false;
    private AvailabilityThread checkDataIsAvailabe;
    
    
    /**
     * Polls available() every 50 ms until bytes arrive or blBreak is set, then raises
     * toWaitForMagAvailability to release the receive loop.
     */
    class AvailabilityThread extends Thread {
    	public void run() {
    		  try {
    			Log.e(TAG, "Checking the availability.......!");
    			int avi =0;
    			do{
    				synchronized (inSt){
    				avi = inSt.available();}
    				SystemClock.sleep(50);
    			}while(avi==0  && (!blBreak) );
    				
	    			if (blBreak && help){
	    				Log.d(TAG, "Closing..due..to..blBreak : "+blBreak);
	    			}
	    			
	    			// Raised whether the loop ended because data arrived or because blBreak was
	    			// set.
	    			toWaitForMagAvailability = true;
	    			if (help)Log.d(TAG, "Something is Available.......: "+avi);
    		}catch (Exception e) {
	    			Log.e(TAG, "AvailabilityThread SUCCESSFULLY INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
	    			toWaitForMagAvailability = true;
	    		//Set Flag true to indicate that this thread is
	    		//exited from run() due to interrupt.
	    			toWaitMagStopRecv = true;
	    			returnCode = MAG_TIME_OUT;
	    			e.printStackTrace();
    		}		
    	super.run();	
    	}
    }


    //Timer Block that interrupts the availability thread
    //when no input arrives before the timeout.
    private TimerTask timeOutTask() {
		// Runs once after timeOut milliseconds. It interrupts the polling thread, raises
		// toWaitMagStopRecv and sets MAG_TIME_OUT so the receive loop returns a timeout.
		TimerTask timer = new TimerTask() {
  	  public void run() {  	    
	  	    if (help)Log.d(TAG,"Timer Task to interrupt thread.........");
	  	  	checkDataIsAvailabe.setUncaughtExceptionHandler(null);
	  	  	checkDataIsAvailabe.interrupt();
	  	    checkDataIsAvailabe=null;
	  	    //to cancel the timer in any case....
	  	    toWaitMagStopRecv=true;
	  	    returnCode=MAG_TIME_OUT;
			}
		};
		return timer;
	}
	  
    
    /**
     * blBreak is cleared before the thread starts, or the polling loop would end immediately. The
     * timeout is then scheduled, for example 5000 ms when vReadMagCardData was passed 5000.
     */
    private void startTimer() {
		try {
			blBreak = false;
			if (help)Log.d(TAG, "Start Timer......... blBreak : "+blBreak);
			checkDataIsAvailabe = new AvailabilityThread(); //Availability thread is 
																	  //introduced to handle the frozen in the available method.
			checkDataIsAvailabe.start();
			timer = new Timer();
			task = timeOutTask();//Activate instance for Task. 
			timer.schedule(task, timeOut);
		} catch (Exception e) {
			// A timeout already recorded is kept rather than replaced by MAG_FAIL.
			if (returnCode != MAG_TIME_OUT) {
			   returnCode = MAG_FAIL;
			}
		}
	}


	/**
	 * Called on both the data-arrived and timeout paths. It stops the polling thread through
	 * blBreak and the interrupt, and stops the timeout task.
	 */
	private void cancelTimer() {
		try {
			blBreak = true;//Used as a control to interrupt the availability thread.
			if (help)Log.d(TAG, "Cancel Timer......... blBreak : "+blBreak);
			timer.cancel();
			task = null;
	    	timer = null;
	    	if (checkDataIsAvailabe.isAlive()){
	    		Log.e(TAG, "checkDataIsAvailabe.isAlive().........");
		    	checkDataIsAvailabe.interrupt();
		    	Log.e(TAG, "checkDataIsAvailabe.isAlive() Interrupted.........");
	    	}else{
	    		Log.e(TAG, "checkDataIsAvailabe.isNOTAlive().........");
	    	}
	    	checkDataIsAvailabe = null;
	    	// Raising the availability flag here ends any wait loop still polling it.
	    	toWaitForMagAvailability = true;
		} catch (Exception e) {
			// A repeated call finds timer already null. The resulting exception lands here, and an
			// existing MAG_TIME_OUT is kept.
			if (returnCode != MAG_TIME_OUT) {
			   returnCode = MAG_FAIL;
			}
		}
	}
    
    /**
     * Reads up to three frames with receiveMagneticStripData and decodes each with vProcessData. A
     * later track is read only when the previous response is not "LRC ERROR ".
     */
    private void MagneticStripCardTest(InputStream inSt) {
        try {
			CardTrack1Data = "";
			CardTrack2Data = "";
			CardTrack3Data = "";
			int lrcRecv = 0;
			StringBuffer readBuffer = new StringBuffer();
			vFlushJunkData();
	                	
						lrcRecv = receiveMagneticStripData(readBuffer,inSt);
	            	// A value of -1 means no LRC byte was read: a timeout, a marker other than a
	            	// track marker, or an exception.
	            	if(lrcRecv != -1)//no exception
					{
		                String response =  vProcessData(readBuffer,lrcRecv); 

		                if(response==null){
		                	returnCode = MAG_TRACK1_READERROR;
		                }
		                if(response!=null){
		                		returnCode = MAG_SUCCESS;
		                	}
		                String responseTrack2 = "";


		                // Track 2 is read only when track 1 passed its LRC check.
		                if (!response.equals("LRC ERROR ")) {
					StringBuffer readBufferTrack2 = new StringBuffer();
	    					lrcRecv = receiveMagneticStripData(readBufferTrack2,inSt);
	    					responseTrack2 = vProcessData(readBufferTrack2,lrcRecv);	
	    					
	    					if(responseTrack2==null){
	    							returnCode = MAG_TRACK2_READERROR;
	    						}	
	    						
							if (!responseTrack2.equals("LRC ERROR ")) {
							StringBuffer readBufferTrack3 = new StringBuffer();
    					lrcRecv = receiveMagneticStripData(readBufferTrack3,inSt);

    					// A missing LRC or an empty buffer for the third frame marks
    					// MAG_TRACK3_READERROR before processing.
    					if ((lrcRecv == -1) || (readBufferTrack3.length()==0)){
	  						returnCode = MAG_TRACK3_READERROR;
	  					}
	  					responseTrack2 = vProcessData(readBufferTrack3,lrcRecv);

	  					if(responseTrack2==null){
	    						returnCode = MAG_TRACK3_READERROR;
	    						}
	    						
	    					}else{returnCode = MAG_LRC_ERROR;}
    					}else{returnCode = MAG_LRC_ERROR;}
    					
					}else{//if -1
						if (help)Log.d(TAG,">>> ReturnCode: "+returnCode);
                        // With a 0xD2 marker, up to 10 trailing bytes are read after a 200 ms
                        // pause and logged.
                        if (readBuffer.charAt(0) == 0xD2) {
                        	returnCode = MAG_NO_DATA;
                        	byte[] bytebuff = new byte[10];
                        	SystemClock.sleep(200);
                        	inSt.read(bytebuff);
                        	SystemClock.sleep(200);
                        	if (help)Log.d(TAG, "The leftover junk data is : "+HexString.bufferToHex(bytebuff));
                        }
                    }//last else

         SystemClock.sleep(1000);
         } //try
         catch (Exception e) {
        	 	if (help)Log.d(TAG,"Exception occoured...."+e);
                           if (returnCode != MAG_TIME_OUT) {
                       returnCode = MAG_FAIL;
                       }

              }// catch
    	}

	
    /**
     * Compares the computed LRC with the received one, then copies the decoded frame into the
     * track field chosen by its first byte: 0xD0, 0xD1 or 0xD3.
     */
    private String vProcessData(StringBuffer readBuffer, int lrcRecv) {

    	int lrcCalc=0;
    	   try{
    	 	// The LRC covers the whole buffer, including the marker char.
    	 	lrcCalc = CalcLRC(new String(readBuffer));
  	 	
                        if (lrcCalc != lrcRecv) {
                                    msg = "LRC ERROR ";
                        }else{ // If No error
                        	
                    		// The marker char stays in the buffer. Decryption drops it before
                    		// decoding.
                    		if (readBuffer.charAt(0) == 0xD0) {
                    			CardTrack1Data = Decryption(new String(readBuffer));
                                msg = "Track1Data-----\n" + CardTrack1Data+"\n";
                                returnCode = MAG_SUCCESS;
                           }// Track 1 if ends
                           if (readBuffer.charAt(0) == 0xD1) {
                        	   CardTrack2Data = Decryption(new String(readBuffer));
                                msg = "Track2Data-----\n" + CardTrack2Data+"\n";
                                returnCode = MAG_SUCCESS;
                           }// Track 2 if ends
                           if (readBuffer.charAt(0) == 0xD3) {
                        	   CardTrack3Data = Decryption(new String(readBuffer));
                                msg = "Track3Data-----\n" + CardTrack3Data+"\n";
                                returnCode = MAG_SUCCESS;
                           }
                           if (readBuffer.charAt(0) == 0xD2) {
                               msg = "Swipe Error-----\n" + readBuffer;
                          }
                }// else ends
        }
        catch (Exception e) {
             returnCode = MAG_FAIL;
             	}// end of catch
        return msg;
     }


	/**
	 * Drops the marker char. Each remaining char is rotated right within 8 bits by a count taken
	 * from the key, then every bit is inverted.
	 */
	private String Decryption(String encText) {
		// Skips the track marker, rotates each byte right by the key-dependent count and inverts it.
		String EncDecKey = "IMPRESSIVE";
		String TempInp = "";
		char[] tempEnc = new char[encText.length() - 1];
		int decrypted_info[] = new int[encText.length()];
		TempInp = encText.substring(1, encText.length());
		
		for(int count = 0;count <TempInp.length();count++)
		{
		  decrypted_info[count] = TempInp.charAt(count);
		 // The rotation count is the low 3 bits of the key char at position count mod 10, so it
		 // ranges from 0 to 7 and cycles every ten chars.
		 for (int count1 = 0; count1 < (((int)EncDecKey.charAt(count % 10)) & 7); count1++) 
		 {
			// Moving the low bit into bit 7 makes the shift a rotation. For example, with a count
			// of 1, 0x03 becomes 0x81, and the inversion then gives 0x7E.
			if ((decrypted_info[count] & 1) > 0) 
			{
			    decrypted_info[count] >>= 1;
				decrypted_info[count] |= 0x80;
			}
			else
			{
			    decrypted_info[count] >>= 1;
			  }
		  }
		   // Input chars come from single read() bytes in the range 0 to 255, so the inversion
		   // stays within 8 bits.
		   decrypted_info[count] ^= 0xFF;
          tempEnc[count] = (char)decrypted_info[count];
		}
        String s = new String(tempEnc);
        return s;		  
}


    /**
     * Milliseconds the parser waits for each following track frame to start arriving.
     */
    private long timeOutNew = 500;//new timer for further data input.
    /**
     * Raised by timeOutTaskNew. The per-track wait loop checks it.
     */
    private volatile boolean toWaitFurtherTrackRecv = false ;
    
    
    //Timer Block that signals the next track is not available.
    private TimerTask timeOutTaskNew() {
		// Only raises the flag. The loop in iReceiveMagneticStripData does the rest.
		TimerTask timer = new TimerTask() {
  	  public void run() {  	    
	  	    if (help)Log.d(TAG,"...Timer Task to NEXT Track NOT AVAILABLE ...!");
			//Add the flags and use it to break the while loop
			toWaitFurtherTrackRecv = true;
		} //ended.
		};
		return timer;
	}
	  
    
	private static Timer timerNew;
    private TimerTask taskNew;
    /**
     * Schedules the per-track wait task to run once after timeOutNew milliseconds.
     */
    private void startFurtherTimer() {
		try {
			if (help)Log.d(TAG, "...Start Further Timer for NEXT TRACK.........");
			timerNew = new Timer();
			taskNew = timeOutTaskNew();//Activate instance for Task. 
			timerNew.schedule(taskNew, timeOutNew);
		} catch (Exception e) {
			returnCode = MAG_FAIL;
		}
	}
	
	/**
	 * Lowers the flag for the next track's wait. The null check lets it run again after the timer
	 * is gone, as happens right after a track timeout.
	 */
	private void cancelFurtherTimer() {
		try {
			if (help)Log.d(TAG, "...Cancel Further Timer for NEXT TRACK.........");
			if (timerNew != null) timerNew.cancel();
			taskNew = null;//Nid to assign this object to null for further use
	    	timerNew = null;
	    	toWaitFurtherTrackRecv = false;
		} catch (Exception e) {
			returnCode = MAG_FAIL;
		}
	}
    
	
	/**
	 * Like vProcessData, but an LRC mismatch sets MAG_LRC_ERROR and returns an empty string, and a
	 * 0xD2 marker sets MAG_NO_DATA. The caller checks returnCode rather than the returned text.
	 */
	private String vProcessNewData(StringBuffer readBuffer, int lrcRecv,int trackcnt) {
		Log.e(TAG,"vProcessNewData Track input cnt "+trackcnt);
    	int lrcCalc=0;
    	   try{
    	 	lrcCalc = CalcLRC(new String(readBuffer));
  	 	
                        if (lrcCalc != lrcRecv) {
                                    msg = "LRC ERROR ";
                                    Log.e(TAG," Processing Track "+trackcnt+" : LRC ERROR OCCOURED ");
                                    returnCode = MAG_LRC_ERROR;
                                    return "";
                        }else{ // If No error
                        	
                    		if (readBuffer.charAt(0) == 0xD0) {
                    			CardTrack1Data = Decryption(new String(readBuffer));
                                msg = "Track1Data----- " + CardTrack1Data+"\n";
                                if (help==true &&  help)Log.d(TAG, "Track1Data received, length "+CardTrack1Data.length());
                                returnCode = MAG_SUCCESS;
                           }// Track 1 if ends
                           if (readBuffer.charAt(0) == 0xD1) {
                        	   CardTrack2Data = Decryption(new String(readBuffer));
                                msg = "Track2Data----- " + CardTrack2Data+"\n";
                                if (help==true &&  help)Log.d(TAG, "Track2Data received, length "+CardTrack2Data.length());
                                returnCode = MAG_SUCCESS;
                           }// Track 2 if ends
                           if (readBuffer.charAt(0) == 0xD3) {
                        	   CardTrack3Data = Decryption(new String(readBuffer));
                                msg = "Track3Data----- " + CardTrack3Data+"\n";
                                if (help==true &&  help)Log.d(TAG, "Track3Data received, length "+CardTrack3Data.length());
                                returnCode = MAG_SUCCESS;
                           }
                           if (readBuffer.charAt(0) == 0xD2) {
                               msg = "Swipe Error----- " + readBuffer;
                               returnCode = MAG_NO_DATA;
                               if (help==true &&  help)Log.d(TAG, ""+msg);
                          }
                }// else ends
        }
        catch (Exception e) {
        	Log.e(TAG, "Exception Occoured ...! ");
             returnCode = MAG_FAIL;
             	}// end of catch
        return msg;
     }


	/**
	 * 'EOT' 0x04
	 * This function works as follows:
	 * 1. Wait for the 0x8A start byte.
	 * 2. Scan for data till EOT is got.
	 * 3. Read the LRC and process this data.
	 * 4. Scan for new Track data, up to three tracks.
	 * */
	// Return : 0 on success
	// -1 on failure, MAG_TIME_OUT on time out, MAG_NO_DATA on swipe error.
	@SuppressWarnings("unused")
	private int iReceiveMagneticStripData(InputStream inSt){
	
		// Clearing the tracks first means a failed or partial read leaves only the tracks parsed
		// in this call.
		CardTrack1Data = "";
		CardTrack2Data = "";
		CardTrack3Data = "";
		// The flush blocks for roughly 700 ms, so the caller's timeout starts counting only after
		// it finishes.
		vFlushJunkData();//Flush the junk data..if any.
		// Flags are reset after the flush so no value left by an earlier read can end the waits
		// below.
		toWaitMagStopRecv = false ;
		toWaitForMagAvailability = false;
		Log.e(TAG, "iReceiveMagneticStripData ");
		toWaitFurtherTrackRecv = false;	
	
	  byte rd = 0;
	  if (inSt == null) {
        returnCode = MAG_FAIL;
        return -1;
   	  }
	int lrcRecv = -1;
try {

			//Remove junk data if any...
			if (inSt.available()>0){
				byte bJunk[] = new byte[inSt.available()];
				int iTmp = inSt.read(bJunk);
				Log.e(TAG, "Removing Initial Junk : "+iTmp+" : "+HexString.bufferToHex(bJunk));
			}

            outSt.flush();
            SystemClock.sleep(50);
            // Starts the polling thread and the overall timeout together. This loop then sleeps in
            // 100 ms steps until one of them signals.
            startTimer();
			do {
					if (help)Log.d(TAG, "I am wating for input - Rcv : "+toWaitMagStopRecv +", Avi : "+toWaitForMagAvailability);
					if (toWaitMagStopRecv){
	    				returnCode = MAG_TIME_OUT;
	    				Log.e(TAG, "Time out Happened..1..");
	    				cancelTimer();
	    				
	    				return MAG_TIME_OUT;
    				}
	    			SystemClock.sleep(100);
	    		} while (!toWaitForMagAvailability);

    			
                Log.e(TAG, "Timer canceling");
				// The polling thread and timer are stopped once data is available, so the timeout
				// cannot fire during parsing.
				cancelTimer();
				
				// Covers a timeout that fired at the same moment the data arrived.
				if (toWaitMagStopRecv){
    				returnCode = MAG_TIME_OUT;
    				Log.e(TAG, "Time out Happened..2..");
    				cancelTimer();
    				
    				return MAG_TIME_OUT;
				}

						// Reads up to three frames. For example, with tracks 1 and 2 present,
						// iterations 1 and 2 parse frames, and iteration 3 times out after 500 ms
						// and returns 0.
						for (int i=1;i<=3;i++){

									StringBuffer readBuffer = new StringBuffer();
									toWaitFurtherTrackRecv=false;

									//Wait until track data arrives or the
									//further-track timer expires.
									boolean breakflag=false;
									boolean continueflag = false;

									int avi=0;
	    							startFurtherTimer();
    								do{
    										// The wait ends as soon as any byte is available, or
    										// when the 500 ms task raises its flag.
    										avi = inSt.available();
    									
    									Log.e(TAG, "I am wating for Track <"+i+"> data"
   											  );

    									if (toWaitFurtherTrackRecv){
    										if (help==true && help)Log.d(TAG, "...Track <"+i+"> data NOT AVAILABLE");
    										cancelFurtherTimer();
    										// A timeout on the third iteration ends the read with
    										// success. A timeout on an earlier iteration moves on
    										// to the next one.
    										if (i==3)breakflag=true;
    										if (i!=3)continueflag=true;
    										break;
    									}
    									SystemClock.sleep(50);
    								}while(avi<=0);
    								//Stop the timer...
    								cancelFurtherTimer();
    							
    								if (breakflag){
										Log.e(TAG, "Break flag occoured");
										return 0;
    								}
    								
    								if (!continueflag){
	
										// Skips bytes until the 0x8A start byte. End of stream
										// returns -1.
										do {
												int r = inSt.read();
												if (r == -1) return -1;
												rd = (byte) r;
										} while ((rd != (byte) 0x8A));
	
										toWaitMagStopRecv = true;
	
										// The marker byte is stored first, so the LRC covers it
										// and Decryption can skip it.
										int c = inSt.read();
										readBuffer.append((char) c);
										
										//This condition is getting satisfied for no_data track inputs.
										if ((c == 0xD0)
													|| (c == 0xD1)
													|| (c == 0xD3)
													|| (c == 0xD2)) {

											// A 0xD2 marker ends the whole read with MAG_NO_DATA,
											// without processing the frame.
											if ((c == 0xD2) ) {
												return MAG_NO_DATA;
											}
	
											// Body bytes are appended until EOT 0x04. The byte
											// after EOT is the received LRC.
											while (true) {
													c = inSt.read();
													if (c == -1) return -1;
													if ((c == 0x04)) {
														lrcRecv = inSt.read();
														break;
													} else {
														readBuffer.append((char) c);
													}
											}
									}
	
										if (help) Log.d(TAG, ">>> Response length: " + readBuffer.length());
	
										// Set before processing so that an error code set inside
										// vProcessNewData is distinguishable from success.
										returnCode = MAG_SUCCESS;
										vProcessNewData(readBuffer, lrcRecv, i);
										// An LRC error, swipe error or exception during processing
										// ends the read with that code.
										if (returnCode != MAG_SUCCESS) return returnCode;
	
										if (i==3)return 0;
	}
						}//for track cnt.
     	
   		return 0;//Success to receive and process the data successfully
													//from two or more or one track
	}catch (Exception e) {
					// Any exception, for example from read(), returns -1 without setting
					// returnCode itself.
					if (help) Log.d(TAG, "Exc in receive: exc" + e);
					return -1;
    }// catch
	 
	
}
	/*****
	 * This function works as follows:
	 * 1. Wait for the 0x8A start byte.
	 * 2. Scan for data till EOT is got.
	 * 3. Store this data.
	 * 4. Scan for LRC.
	 *****/
    private int receiveMagneticStripData(StringBuffer readBuffer,InputStream inSt) {
		toWaitMagStopRecv = false ;
		toWaitForMagAvailability = false;
		Log.e(TAG, "receiveMagneticStripData");
	     
          byte rd = 0;

          // Thrown outside the try block, so the exception reaches MagneticStripCardTest's catch.
          if (inSt == null) {
               throw new RuntimeException("Device is not connected...");
          }
          int lrcRecv = -1;

          try {

    	   outSt.flush();

            SystemClock.sleep(50);
            startTimer();
			do {
					if (help)Log.d(TAG, "I am wating for input - Rcv : "+toWaitMagStopRecv +", Avi : "+toWaitForMagAvailability);
					if (toWaitMagStopRecv){
	    				returnCode = MAG_TIME_OUT;
	    				Log.e(TAG, "Time out Happened..1..");
	    				cancelTimer();
	    				
	    				return -1;
    				}
	    			// This wait polls every 200 ms and returns -1 on timeout instead of
	    			// MAG_TIME_OUT.
	    			SystemClock.sleep(200);
	    	} while (!toWaitForMagAvailability);

    			
           Log.e(TAG, "Timer canceling");
            cancelTimer();
            
            if (toWaitMagStopRecv){
    				returnCode = MAG_TIME_OUT;
    				Log.e(TAG, "Time out Happened..2..");
    				cancelTimer();
    				return -1;
            }
				Log.e(TAG, "Timer cancelled");
            	do {
            		Log.e(TAG, ">>>>BLOCK..........?");
            		rd = (byte) inSt.read();
            		Log.e(TAG, ">>>>Really.....?");
            	}while((rd != (byte) 0x8A));
	            
	            toWaitMagStopRecv  = true;
	            
	            int c = inSt.read();
               readBuffer.append((char) c );
                          // Only track markers read a body and an LRC. A 0xD2 frame leaves lrcRecv
                          // at -1, which sends the caller into its swipe-error branch.
                          if ((c == 0xD0)|| (c == 0xD1)|| (c == 0xD3))
                          {
                         while (true) {
                                   c = inSt.read();
                                   if ((c == 0x04)) {
                                             lrcRecv = inSt.read();
                                             break;
                                   } else {
                                             readBuffer.append((char) c );
                                   }
                         }
             	}

                     if (help)Log.d("Response:", "resp length " + readBuffer.length());
           } catch (Exception e) {
                     if (help)Log.d("Exc in receive:", "exc" + e);
          }// catch
          // Returns the received LRC byte, or -1 when none was read. Exceptions are swallowed and
          // also end with -1.
          return lrcRecv;
    }
	 
    /**
     * XORs every char and then 0x04, matching a checksum that includes the EOT byte. For example,
     * chars 0xD1 and 0x35 give 0xE4, and then 0xE0.
     */
    private int CalcLRC(String encText) {

         int lrcCalc = 0;
         for (int count = 0; count < encText.length(); count++) {
                int temp = encText.charAt(count);
                lrcCalc ^= temp;                                        
         }                  
         lrcCalc ^= 0x04;
         return lrcCalc;
    }     

    
}//class ended.
