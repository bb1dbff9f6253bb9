package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**The <i>SerialPort2 </i> class is used to open the COM PORT for further communication.
*
* <hr> Pin Name Functional Use UART 
*      <ol>      <li>TXD0 UART transmitter 
*                <li>RXD0 UART receiver
*      </ol>  
*     Parity Set with Even parity. Stop bits Set with one stop bit.
*	 Flow Control Set without flow control.
* This class helps to select user known port and read respose from that port Sending data back to the respective port and also comes handy when used barcode sacanner.<br>
* <hr>
* Example<br> <pre><i>{@code
* SerialPort2 serialPort = new SerialPort2(setup, (OutputStream)dos, (InputStream)dis);
* }
* </i></pre>
 */


public class SerialPort2 extends com.dorrivio.sdk.SerialPort2 {
	

	/**
	 * Constructor. <br>
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt OutputStream object .
	 * @param inSt InputStream object .
	 */
	public SerialPort2(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams passed here are used for every later port operation on this instance.
		super(mySetup, outSt, inSt);
	}
	
	/**	
	 * This method is used to return error code of corrosponding data/method in integer format.
	 * @return iErrorCode(0x00(success),0xFF(Failure),0x04(Peripheral Not Present),0x60(protocol is on),0x61(if port is not opened),0x08(binary data sender not supported),0x09(read textual data not supported),0x11(scan data large),0x22(invalid parameter),0x23(wrong data length)).
	 */
	public int iGetReturnCode(){
		// Same code table as SerialPort1; 0x61 means the port is not open.
		return super.iGetReturnCode();
	}

	@Override
	public byte[] bReadBinaryData(long lTimeOut ,int iRespLen){
		// As in SerialPort1, a null result means no response or empty data.
		return super.bReadBinaryData(lTimeOut,iRespLen);
	}
	/**
	 * This method is used to send binary data and read the response.
	 * @param  lTimeOut
	 * @param  bDataToSend
	 * @param  iRespLen
	 * @return Response data.
	 */
	public byte[] bSendReceiveBinaryData(long lTimeOut, byte[] bDataToSend, int iRespLen){
		// Sends first and then waits up to lTimeOut for iRespLen bytes.
		return super.bSendReceiveBinaryData(lTimeOut, bDataToSend, iRespLen);
	}
	

	/**
	 * This method is used to scan the barcode when barcode scanner device is mounted.
	 * @param  lTimeOut
	 * @return barcodeData in the form of string.
	 */
	public String stScanBarCode(long lTimeOut){
		// Requires an attached barcode scanner; on failure the cause is in iGetReturnCode.
		return super.stScanBarCode(lTimeOut);
	}
	
	/**
	 * This method is used to send the textual data to serial port device.
	 * @param	stData
	 *@return	none.
	 */
	public void vSendData(String stData){
		// Returns nothing, so check iGetReturnCode afterwards.
		super.vSendData(stData);
	}
	/**
	 * This method is used to send binary data to serial port device.
	 * @return None.
	 * @param	bData
	 */
	public void vSendData(byte[] bData){
		// Same rule as the String overload.
		super.vSendData(bData);
	}
}
