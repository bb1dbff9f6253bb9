package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
* The class is used to communicate to Mag Card.
* <hr>
* This class contains methods which are used for reading mag card data (i.e) Track 1, Track 2 & Track 3 Data.
* These methods are used to get proper track data from".asynchronous method" and communicate with Mag Card.
 *  <br>For example you need mag card track data then use "vReadMagCardData()" and assign
 *  the track data e.g. sTrack1Data = sGetTrack1Data() which will be used only after it's return type string is broadcasted using inheritance.
*/
public class MagCard extends com.dorrivio.sdk.MagCard {

	/**
	 * Constructor. <br>
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object.
 	 * @param inSt InputStream object.
	 */
	public MagCard(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams given here carry all later traffic for this reader.
		super(mySetup, outSt, inSt);
	}

	/**
	 * This background method is read the data from Mag Card for specified time out value.
	 * If command has sent to peripheral and it is busy then application can control the concurrency with peripheral for that particular time.<br>
	 * @param  lTimeout Time specified for which application can controle the concurrency with peripheral.
	 */
	public void vReadMagCardData(long lTimeout) {
		// Call this before the track getters; they return what this read produced within lTimeout.
		super.vReadMagCardData(lTimeout);
	}	

	/**
	 * This method is return Track 1 data.
	 *
	 * @return Track 1 data.
	 */
	public String sGetTrack1Data() {
		// The result is valid only after vReadMagCardData has finished; check iGetReturnCode
		// first.
		return  super.sGetTrack1Data();
	}

	/**
	 * This method is return Track 2 data.
	 *
	 * @return Track 2 data.
	 */
	public String sGetTrack2Data() {
		// Same rule as track 1: read it only after a finished read with return code 0x00.
		return  super.sGetTrack2Data();
	}

	/**
	 * This method is return Track 3 data.
	 *
	 *
	 * 
	 * @return  Track 3 data.
	 */
	public String sGetTrack3Data() {
		// Same rule as the other tracks.
		return super.sGetTrack3Data();
	}

	/**
	 * This method is used to get the result code of a preceding method (except constructor).<br>
	 *        0x00	No error and Data length greater than zero<br>									
	 *			0x01	Command is Not allowed<br>							
	 *			0x02	Invalid input Parameter<br>								
	 *			0x03	Peripheral is busy<br>									
	 *			0x04	PeRiPhEral is NOT present<br>									
	 *			0x05	Time Out<br>											
	 *			0x06	Memory Error<br>								
	 *			0x07	Product not licensed<br>									
	 *			0x08	Unknown(Required library not loaded)<br><br>
	 * 
	 * @return ReturnCode of preceding method
	 */
	public int iGetReturnCode() {
		// Any later call other than the constructor replaces this value, so read it immediately
		// after the call being checked.
		return super.iGetReturnCode();
	}
}
