package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * This calss reset/switch peripheral speed to change baud to desired.
 */
public class BaudChange extends com.dorrivio.sdk.BaudChange {

	/**
	 * Constructor.
	 * 
	 * @param  mySetup Setup object. 
	 * @param  outSt outputStream object. 
	 * @param  inSt InputStream object.
	 */
	public BaudChange(Setup mySetup, OutputStream outSt,
			InputStream inSt) throws Exception {
		// All behaviour lives in the parent class; this subclass only exposes it under this
		// package.
		super(mySetup, outSt, inSt);
	}
	
	/**This method is used to get the logs related to Peripheral switching.
	 * @return the logs.
	 */
	 public String getLogSwitchPeriphral(){
		return super.getLogSwitchPeriphral();
	}
	 /**This method is used to get the logs related to Bluetooth switching.
	 * @return the logs.
	 */
	 public String getLogSwitchBT(){
		return super.getLogSwitchBT();
	}

	 /**This method is reset Peripheral to 9600 speed. If user want reset Peripheral and Bluetooth speed to 9600 then they should call iResetBT9600 .
	 *
	 * @return 0  if things are ok.
	 */
	public int iResetPeripheral9600(){
		// Resets only the peripheral side; iResetBT9600 is the call that also resets Bluetooth.
		return super.iResetPeripheral9600();
	}
	 
	/**This method is reset Peripheral and Bluetooth to 9600 speed.
	 * @param dos  _____ pass OutputStream object
	 * @param dis ____ pass InputStream object
	 * @return 0  if things are ok.
	 */
	public int iResetBT9600(OutputStream dos, InputStream dis){
		// Uses the streams given here, not the ones passed to the constructor.
		return super.iResetBT9600(dos, dis);
	}

	/**This method is Switch Peripheral to 115200 speed. If user want switch Peripheral and Bluetooth speed to 115200 then they should call iSwitchBT1152 .
	*
	* @return 0  if things are ok.
	*/
	public int iSwitchPeripheral1152(){
		// Switches only the peripheral side; iSwitchBT1152 also switches Bluetooth.
		return super.iSwitchPeripheral1152();
	}

	/**This method is used to switch Peripheral and Bluetooth speed to 115200.
	 * @param dos _____ pass OutputStream object
	 * @param dis ____ pass InputStream object
	 * @return 0  if things are ok.
	 */
	public int iSwitchBT1152(OutputStream dos, InputStream dis){
		// Like iResetBT9600, it talks over the streams passed in rather than the constructor's
		// streams.
		return super.iSwitchBT1152(dos, dis);
	}
}
