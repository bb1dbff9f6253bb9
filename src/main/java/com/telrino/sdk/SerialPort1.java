package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
* The <i>SerialPort1</i> class is used to communicate to Serial Port.<br>
* <hr>
* Setup Serial Port with the SerialPort Setup settings.<br>
* Step 1 :- <i> configure parsing string accordingly, if barcode scanned data is same as integer format.</i> <br>
* Step 2 :- <i> if user wants to use com port then first it should be initialized.</i> <br>
* Step 3 :- <i> after successfull conezction with port.</i> <br>
* Step 4 :- <i> use getter methods to get the configure information</i> .<br>
* @see com.telrino.sdk.Setup
*/
public class SerialPort1 extends com.dorrivio.sdk.SerialPort1 {
	

	/**
	 * Constructor.
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object. 
	 * @param inSt InputStream object.
	 */
	public SerialPort1(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams passed here are used for every later port operation on this instance.
		super(mySetup, outSt, inSt);
	}
	/**
	 * This method is used to return error code of corrosponding data/method in integer format.
	 * @return iErrorCode(0x00(success),0xFF(Failure),0x04(Peripheral Not Present),0x60(protocol is on),0x61(if port is not opened),0x08(binary data sender not supported),0x09(read textual data not supported),0x11(scan data large),0x22(invalid parameter),0x23(wrong data length)).
	 */
	public int iGetReturnCode(){
		// 0x00 is success; codes such as 0x61 mean the port was not opened, so open it first.
		return super.iGetReturnCode();
	}

	/**
	 * This method is used to read the binary data.
	 * @param  lTimeOut Timeout.
	 * @param iRespLen Expected response length.
	 * @return Byte array, null(respone from protocol is not provided or data is empty).
	 */
	public byte[] bReadBinaryData(long lTimeOut ,int iRespLen){
		// A null result means no response or empty data, so check it before use and look at
		// iGetReturnCode for the cause.
		return super.bReadBinaryData(lTimeOut,iRespLen);
	}
	/**
	 * This method is used to send binary data and read the response.
	 * @param  lTimeOut Timeout.
	 * @param  bDataToSend Binary data to send.
	 * @param  iRespLen Expected response length.
	 * @return Response data.
	 */
	public byte[] bSendReceiveBinaryData(long lTimeOut, byte[] bDataToSend, int iRespLen){
		// Sends first and then waits up to lTimeOut for iRespLen bytes.
		return super.bSendReceiveBinaryData(lTimeOut, bDataToSend, iRespLen);
	}
	
	
	/**
	 * This method is used to scan the barcode when barcode scanner device is mounted.
	 * @param lTimeOut Timeout.
	 * 
	 * @return barcodeData in the form of string.
	 */
	public String stScanBarCode(long lTimeOut){
		// Only useful when a barcode scanner is attached; a timeout leaves the cause in
		// iGetReturnCode.
		return super.stScanBarCode(lTimeOut);
	}
	
	/**
	 * This method is used to send the textual data to serial port device.
	 * 
	 *@return none.
	 */
	public void vSendData(String stData){
		// Nothing is returned, so iGetReturnCode is the only way to learn whether the send worked.
		super.vSendData(stData);
	}
	/**
	 * This method is used to send binary data to serial port device.
	 * @return None.
	 */
	public void vSendData(byte[] bData){
		// Same rule as the String overload: check iGetReturnCode afterwards.
		super.vSendData(bData);
	}
}
