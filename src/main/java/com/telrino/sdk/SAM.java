package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
* The <i>SAM</i> class is used to communicate to SAM Slots(SAM Card).<br>
*
*<hr>
 *  <ul>
 *	<li>SAM slots are used in end to end encryption of sending data and keyloading activities. After keyloading you should
 *        take out the SAM.<br>
 *	<li>SAM(Secure Access Module) is used to do PED(Pin Entry Device) Security related activities. SAM is used to load
 *	  sensitive information like CAPK key, master and session key etc.<br>
 *	<li>This class is used to support IAM module. Support PowerUp, APDU Send and Receive, Investigate ATR, Powerdown.IAM can
 *	  be used for both<br>
 *	<li>contactless and Contact Slot and is connected to UART.
 *</ul>
*/
public class SAM extends com.dorrivio.sdk.SAM {

	/**
	 * Constructor.
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object. 
	 * @param inSt InputStream object.
	 */
	 public SAM(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams given here carry all later traffic to the SAM slots.
		super(mySetup, outSt, inSt);
	}

	/**
	 * This method is used to communicate to the SAM using low level commands.<br>
	 *
	 * @param bLevel contains slot number.
	 *			 0x00 -SAM1.
	 *			 0x01 -SAM2.
	 *			 0x02 -SAM3.
	 *			 0x03- SAM4.
	 * @return returns negetive value on Failure.<br>
	 */
	 public byte[] bPowerUpCommand(byte bLevel){
		// bLevel 0x00 to 0x03 selects SAM1 to SAM4; after a successful power-up iGetCardStatus
		// reports 0x03.
		return super.bPowerUpCommand(bLevel);
	}

	/**
	 * This method is used to powerdown the card.
	 * 
	 * @return 0 on success.<br>
	 */
	 public int iPowerDown(){
		// Ends the session started by bPowerUpCommand; power up again before sending more APDUs.
		return super.iPowerDown();
	}

	/**
	 * This method is used to get the card status.<br>
	 *
	 * 
	 * @return <ul><li>0x00 is Card Not Present, and is returned if Card is Not Present<li>0x01 is Card Present, Powerup not done<li>0x03 is Card present and power up doneested.</ul><br>
	 */
	 public int iGetCardStatus(){
		// Read as bits: bit 0 means card present and bit 1 means powered, so 0x01 is present but
		// unpowered and 0x03 is both.
		return super.iGetCardStatus();
	}

	/**
	 * This method is used to communicate to the card using low level APDU commands.
	 * This API will send the command to the reader and The data returned by the card in this call is provided.
	 * @param stApduCommand APDU command to be exectuted.
	 * 
	 * @return Return APDU Response Provided by card.<br> 
	 */
	 public byte[] bSendReceiveApduCmd(String stApduCommand){
		// The APDU is given as a String, unlike Clscr.bSendRecvAPDU, which takes bytes; converting
		// it is up to the parent.
		return super.bSendReceiveApduCmd(stApduCommand);
	}

	/**
	 * This method is used to get the return code of a preceding method (except constructor).<br>
	 * @return <ul> <li>0x00		No error <li>0x01		Command is Not allowed<li>0x02		Invalid Parameter value<li>0x03		Peripheral is busy<li>0x04		PeRiPhEral is NOT present<li>0x05		Time Out<li>0x06		Memory Error<li>0x07		Product not licensed<li>0x08		Unknown(Required library not loaded)</ul>
	 */
	 public int iGetReturnCode(){
		// Replaced by each later call except the constructor, so read it right after the call
		// being checked.
		return super.iGetReturnCode();
	}
}
