package com.telrino.sdk;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * the <i>Printer</i> class is used to communicate to Printer.
 *
 * 
 */

public class Printer extends com.dorrivio.sdk.Printer {

	/**
	 * Constructor.
	 * 
	 * @param  mySetup Setup object. 
	 * @param  outSt outputStream object. 
	 * @param  inSt InputStream object.
	 */
	public Printer(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception 
	{
		super(mySetup, outSt, inSt);
	}

	/**
	 *   This method is used to identify battery Status and Paper present.
	 *   
	 *	Result is stored in iBatteryPaperStatus.
	 *	0x00 : Battery ok, Paper not present.
	 *	0x01 : Battery low, Paper not present.
	 *	0x02 : Battery ok, Paper present.
	 *	0x03 : Battery Low, Paper present.
	 *
	 * @return iBatteryPaperState Current battery and Paper status
	 */
    public int iIdentifyPeripherals() {
		// The four codes behave as two bits: bit 0 set means battery low and bit 1 set means paper
		// present, so 0x03 is both.
		return super.iIdentifyPeripherals();
	}

	/**  
	 * This method is used to get the Battery status of Printer.
	 *     
	 *      iBatteryStatus will give Current Battery voltage.
	 *
	 * @return Returns current Battery voltage in milivolt.
	 */
	public int iGetBatteryStatus() {
		// The value is in millivolts; for example, 7400 means 7.4 V.
		return super.iGetBatteryStatus();
	}

	/**
	 *  This method is used to get the serial number of the device.
	 *
	 * @return  Printer serial Number as string
	 */  
    public String sGetSerialNumberNew(){
		// Calls sGetSerialNumber on the parent, so it returns the same value as sGetSerialNumber
		// below.
		return super.sGetSerialNumber();
	}

	/**	
	 * This method is used to get the serial number of the device.
	 *
	 * @return  Printer serial Number as string
	 */
    public String sGetSerialNumber(){
		return super.sGetSerialNumber();
	}

	/**
	 * This method is used to return the version of the Firmware.
	 *
	 * @return Firmware version of printer MCU.
	 */
    public String sGetFirmwareVersion(){
		return super.sGetFirmwareVersion();
	}

	/**    
	 * This method is used to print test data on to the paper.
	 *
	 * @return <ul>returns 0 on Success <li>returns printer status code if operation successfully or fail</ul>
	 */
    public int  iTestPrint(){
		return super.iTestPrint();
	}

   /**
	 * This method is used to print logo which is in bitmap format(i.e. .bmp ) on to the paper.
	 *
	 * @param bData byte array contains printing data in bitmap format or NULL in order to print default logo.
	 * @return <ul>
	 *        		returns 0 on Success, 
	 *        		<ul>
	 *        			<li>0x01 : Raw data buffer size Or Image size is more than expected limit, check the input buffer value 
	 *        			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
	 *        			<li>0x03 : Given input buffer is maformed, check the input buffer value
	 */
	public int  iLogoPrint(byte[][] bData) 
	{
		// bGetBmpPackets returns byte[][] of this shape, so its result can be passed here; check
		// it for null first, since null means it failed.
		return super.iLogoPrint(bData);
	}

	/**	
	 * Sends the user's printing data into byte buffer. <br>
	 *
	 * @param bFont byte contains font.
	 * @param bBinaryData byte array contains printing data.
	 *
	 * @return returns 0 operation is sucess. retruns error code Operation is failed.
	 */
    public int iPrinterAddData(byte bFont,byte[] bBinaryData){
		// Only fills the print buffer; nothing reaches paper until iStartPrinting.
		return super.iPrinterAddData(bFont,bBinaryData);
	}

	/**
	 * This method add the data into byte buffer.
	 *
	 * @param bFont byte contains font.
	 * @param stTextData String contains printing data.
	 *
	 * @return returns 0 operation is sucess. retruns error code Operation is failed.
	 */
    public int iPrinterAddData(byte bFont,String stTextData){
		// Same buffering rule as the byte[] overload; the font byte applies to this text.
		return super.iPrinterAddData(bFont,stTextData);
	}

   /**
	 * This method add new line into byte buffer.
	 *
	 * @param bFont byte contains font.
	 * @param chSymbol char contains symbol.
	 *
	 * @return returns 0 operation is sucess. retruns error code Operation is failed.	
	 */
    public int iPrinterAddLine(byte bFont,char chSymbol){
		// Adds a line made of chSymbol to the buffer; it still needs iStartPrinting to appear.
		return super.iPrinterAddLine(bFont,chSymbol);
	}

   /**
	* This method is used to print data which has sent by user into byte buffer.
	* Application can pass more than one print by passing the number of prints.
	*	
	* @param iNoofPrints Number of prints
	*
	* @return returns 0 operation is sucess. retruns error code Operation is failed. <br>
	 */
    public int  iStartPrinting(int iNoofPrints) {
		// Prints the buffered data iNoofPrints times.
		return super.iStartPrinting(iNoofPrints);
	}

	/**
   	 * This method is used to flush the buffer so that not uses while printing.
   	 *
	 * @return returns 0 operation is sucess. retruns error code Operation is failed.<br>
	 */
    public int  iFlushBuf(){
		// Discards buffered data so it is not printed by a later iStartPrinting.
		return super.iFlushBuf();
	}

    /**This method is to do diagnosis of Printer Device before proceeding to print operations.
	 *
	 * @return returns 0 if Success.
	 */ 
    public int  iPrinterDiagnostics() {
		// Run before printing; a nonzero result means the printer is not ready.
		return super.iPrinterDiagnostics();
	}

   /**
	 * This method is used to feed the paper.
	 *
	 * @return <ul>
	 *        		returns 0 on Success, 
	 *        		retruns error code if Failed
	 *        		<ul>
	 *        			<li>0x03 : Printer is busy 
	 *        			<li>0x04 : Printer is not present.
	 */
    public int  iPaperFeed() {
		return super.iPaperFeed();
	}

   /**
	 * This method is used to print an image.
	 *
	 * @param 	instBmpFileDataInputStream InputStream object containing bmp image data
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size OR Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is malformed, check the input buffer value
	 */
	public int  iGreyscalePrint(InputStream instBmpFileDataInputStream){
		// All four iGreyscalePrint overloads share the error codes 0x01 to 0x03; they differ only
		// in where the BMP comes from.
		return super.iGreyscalePrint(instBmpFileDataInputStream);
	}

   /**
	 * This method is used to print an image.	
	 *
	 * @param contextOfApp Context of app
	 * @param iResId Resource ID of bmp file
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size Or Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is malformed, check the input buffer value
	 *
	 */
	public int  iGreyscalePrint(Context contextOfApp, int iResId){
		return super.iGreyscalePrint(contextOfApp, iResId);
	}

   /**
	 * This method is used to print an image.	
	 *
	 * @param fBmpFile Bmp image file
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size OR Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is malformed, check the input buffer value
	 */
	public int  iGreyscalePrint(File fBmpFile){
		return super.iGreyscalePrint(fBmpFile);

	}

   /**
	 * This method is used print an image.	
	 *
	 * @param stFileName BMP File Name
	 *
	 * @return    returns 0 on Success, 
	 *       		<ul>
	 *       			<li>0x01 : Raw data buffer size OR Image size is more than expected limit, check the input buffer value 
	 *       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
	 <li>	0x03 : Given input buffer is malformed, check the input buffer value
	 */
	public int  iGreyscalePrint(String stFileName){
		return super.iGreyscalePrint(stFileName);
	}

   /**
	 * This method is used to print an image.
	 *
	 * @param instBmpFileDataInputStream InputStream object containing bmp image data
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size Or Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is maformed, check the input buffer value
	 */
    public int  iBmpPrint(InputStream instBmpFileDataInputStream){
		// Same input forms and error codes as iGreyscalePrint, but through a separate parent
		// method.
		return super.iBmpPrint(instBmpFileDataInputStream);
	}

   /**
	 * This method is used to print an image.	
	 *
	 * @param contextOfApp Context of app
	 * @param iResId Resource ID of bmp file
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size Or Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is maformed, check the input buffer value
	 */
	public int  iBmpPrint(Context contextOfApp, int iResId){
		return super.iBmpPrint(contextOfApp, iResId);
	}

   /**
	 * This method is used to print an image.
	 *
	 * @param fBmpFile BMP image file
	 *
	 * @return <ul>
		*       		returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size OR Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li> 0x03 : Given input buffer is malformed, check the input buffer value
	 */
    public int  iBmpPrint(File fBmpFile){
		return super.iBmpPrint(fBmpFile);

	}

   /**
	 * This method is used print an image.
	 *
	 * @param stFileName BMP File Name
	 *
	 * @return <ul> returns 0 on Success, 
		*       		<ul>
		*       			<li>0x01 : Raw data buffer size OR Image size is more than expected limit, check the input buffer value 
		*       			<li>0x02 : Cannot read image name from the provided header, check the input buffer value
		*       			<li>0x03 : Given input buffer is malformed, check the input buffer value
	 */
    public int  iBmpPrint(String stFileName){
		return super.iBmpPrint(stFileName);
	}

   /**
	 * This method is used to print barcode.
	 *
	 * @param bBarcodeType Byte contain Barcode type
	 * @param stData String representation of data to print.
	 *
	 * @return <ul>
	 			<li>returns 0 on Success<br>
		*       		<li>returns error code if Fail
		*       		<ul>   
	 		<li>	0x00 : No Error
	 		 <li>   0x01 : Print buffer length is excceds the expected buffer length.
	 		 <li>0x02 : Invalid Start and Stop Bits of Barcode Data to print.
	 		 <li>0x03 : Given Barcode Print data is malformed or invalid.
	 		 <li>0x04 : Given Barcode Data Length is invalid.
	 		 <li>0x05 : Invalid Start and Stop Character in Print Data.
	 		 <li>0x FF : Internal Communication Break in Printing Data and Response Data.
		</ul>
	 */
	 public int  iPrintBarcode(byte bBarcodeType, String stData){
		// The result is 0 on success, and codes 0x01 to 0x05 or 0xFF describe the failure.
		return super.iPrintBarcode(bBarcodeType, stData);
	}

   /**
	 *  This method is used to get the bmp byte array.
	 *
	 * @param contextOfApp Context of app
	 * @param iResId Resource ID of bmp file
	 *
	 * @return <ul>returns bmp byte array on success <li>returns null if Fail</ul>
	 *
	 */
	public byte[][] bGetBmpPackets(Context contextOfApp, int iResId){
		return super.bGetBmpPackets(contextOfApp, iResId);
	}

   /**
	 *  This method is used to get bmp byte array.
	 *
	 * @param fBmpImgFile Bmp image file
	 *
	 * @return <ul>returns bmp byte array on success
		*       		<li>returns NULL if Fail
		*       	</ul>
	 *
	 */
    public byte[][] bGetBmpPackets(File fBmpImgFile){
		return super.bGetBmpPackets(fBmpImgFile);
	}

    /**
	 * This method is used to get the return code of a preceding method (except constructor).<br>
	 * @return <ul>0x00		No error
	 *			0x01		Command is Not allowed                
	 *			0x02		Invalid Parameter value               
	 *			0x03		Peripheral is busy                    
	 *			0x04		PeRiPhEral is NOT present             
	 *			0x05		Time Out                              
	 *			0x06		Memory Error  
	 *			0x07		Product not licensed
	 *			0x08		Unknown(Required library not loaded)</ul>
	 */
    public int iGetReturnCode(){
		// Replaced by each later call, so read it right after the printer call being checked.
		return super.iGetReturnCode();
	}

    /**
	 *  This method is used to get the bmp byte array.	
	 *
	 * @param stFileName BMP image file name
	 *
	 * @return <ul>returns bmp byte array on success
		*       		<li>returns NULL if Fail
		*       	</ul>
	 */
    public byte[][] bGetBmpPackets(String stFileName){
		return super.bGetBmpPackets(stFileName);
	}

	/**
	 * Returns the largest of the three values; for example (10, 40, 25) returns 40.
	 */
	int iGetMax(int r, int g, int b) 
	{
		// When r equals g the else branch runs, and comparing g with b still yields the true
		// maximum.
		if(r > g)
		{
			if( r > b)
				return r;
			else
				return b;
		}
		else
		{
			if( g > b)
				return g;
			else
				return b;
		}
	}
	
	
	int iGetMin(int r, int g, int b) 
	{
		// Ties fall to the else branch, which still returns the true minimum because the tied
		// values are equal.
		if(r < g)
		{
			if( r < b)
				return r;
			else
				return b;
		}
		else
		{
			if( g < b)
				return g;
			else
				return b;
		}
	}
	
	
	int iGetLuminance(int r, int g, int b)
	{
		// Integer division truncates: (255, 128, 0) gives (255 + 0) / 2 = 127, not 127.5.
		return (iGetMax(r, g, b) + iGetMin(r, g, b)) / 2;
	}
	

}
