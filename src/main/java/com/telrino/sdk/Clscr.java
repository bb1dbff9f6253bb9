package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
* the <i>Clscr</i> class is used to communicate to Smart Card Reader.
*
* 
*/
public class Clscr extends com.dorrivio.sdk.Clscr {

	/**
	 * Constructor.
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object
 	 * @param inSt inputStream object
	 */
	public Clscr(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams passed here carry all later traffic with the reader for this instance.
		super(mySetup, outSt,inSt);
	}

	/**
	 * This method is return ATQ Bytes value.
	 *
	 * @return ATQB value.
	 */
    public byte[] bGetATQ(){
		// The ATQ bytes are whatever the parent holds from the card's last answer.
		return super.bGetATQ();
	}

	/**
	 * This method is return return code.
	 *			0x00	No error					   
	 *			0x01	Command is Not allowed         
	 *			0x02	Invalid Parameter value        
	 *			0x03	Peripheral is busy             
	 *			0x04	PeRiPhEral is NOT present     
	 *			0x05	Time Out                       
	 *			0x06	Memory Error
	 *
	 * @return int iReturnCode.
	 */
    public int iGetReturnCode(){
		// Read this right after the call whose outcome you need, because later calls replace it.
		return super.iGetReturnCode();
	}	

	/**
	 * This method is used to communicate to the card using low level APDU commands.
	 * This API will send the command to the reader and The data returned by the card in this call is provided.
	 * @param bApdu APDU command to be exectuted.
	 * 
	 * @return Return APDU Response Provided by card.<br> 
	 */
    public byte[] bSendRecvAPDU(byte[] bApdu){
		// Check iGetReturnCode before trusting the returned bytes.
		return super.bSendRecvAPDU(bApdu);
	}
	
	/**
	 * This method is closeing card communication.
     *
	 * @return 0  if things are ok.
	 */
	public int iPowerdown() {
		// Ends the card session started on this instance.
		return super.iPowerdown();
	}
}
