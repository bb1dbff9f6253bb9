package com.telrino.sdk;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The <i>FPS</i> class is used to communicate to Finger-Print Scanner.
 * 
 * <hr>
 * Setup FPS with the FPS Setup settings.<br>
 * Step 1 :- <i> if user want's to enable Verification then last field should be true else it should be false.</i> <br>
 * Step 2 :- <i> create instance of FPS class to comminicate with FPS.</i> <br>
 * Step 3 :- <i> isPeripheralPresent() is used to validate peirpheral is present or not.</i> <br>
 * Step 4 :- <i> isPeripheralBusy() is used to validate peirpheral is busy or not.</i> <br>
 * @see com.telrino.sdk.Setup
 */
public class FPS extends com.dorrivio.sdk.FPS {

	/**
	 * Constructor.
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object.
 	 * @param inSt InputStream object.
	 */
	public FPS(Setup mySetup,OutputStream outSt,InputStream inSt) throws Exception {
		// The streams given here carry every later command for this scanner instance.
		super(mySetup, outSt, inSt);
	}

	/**
	 * Constructor.
	 * 
	 * @param mySetup Setup object. 
	 * @param outSt outputStream object.
 	 * @param inSt InputStream object.
 	 * @param eMode ConnectionMode
	 */
	public FPS(Setup mySetup,OutputStream outSt,InputStream inSt, com.dorrivio.sdk.FPS.ConnectionMode eMode) throws Exception {
		// The three-argument constructor leaves the connection mode to the parent; this one lets
		// the caller choose it.
		super(mySetup, outSt, inSt, eMode);
	}

	/**
	 * This method is procedure to capture minutiae data with provided configuration.<br>
	 * 
	 * Application should call as per the configuration object set. 
	 * <ol> 
	 * <li> iGetReturnCode() will return
	 *      <ul>
	 *          <li>0x00    No Error.        	 <br>
	 *          <li>0x03    Peripheral is busy, Operation is in progress<br>
	 *          <li>0x04    Peripheral is not present. Operation is in progress.<br>
	 *      </ul>
	 * <li> iCurrentFPSRequired(0xFF)||iCurrentFPSRequired(0xFE) indicates     
	 *      there is no finger OR finger is moving opertations like extraction happens.<br>
	 * 
	 * <li> iCurrentFPSRequired(0x00) indicates      
	 *      operation completed calling this menthod.      <br>
	 * <li> Checks Quality to decide should call previous method again or not.
	 * 
	 *<li>   Result behavious for this method depends on <i> bGetReturnCode()</i> 
	 *       response and  Quality and quality.
	 *       <ul>
	 *          <li>Return Code 0x00-- have length of datafield as 4. 
	 *              And from this 4 bytes get error code, it cantains 8 bits. 
	 *              Message----0x00<br>
	 *              Quality---0x01<br>
	 *          <li>Return code  0x02-- datapointer contains datasize tag- 1byte.
	 *              And its data-0x00
	 *      </ul>  
	 *<li> Resource allocation done by native side in case of this method using GetByteArrayElements(). 
	 *      So user of this api should keep calling this API in same task in which it calls the API otherwise Crash of application will happen.
	 * </ol>
	 */
	public byte[] bFpsCaptureMinutiae(FpsConfig fpsConfig) {
		// Check iGetReturnCode before using the returned array: 0x03 or 0x04 mean the operation is
		// still in progress, not that capture finished.
		return super.bFpsCaptureMinutiae(fpsConfig);
	}

	/**
	 * Private, so callers are offered only the minutiae form of capture.
	 */
	private byte[] bFpsCaptureTemplate(FpsConfig fpsConfig) {
		return super.bFpsCaptureTemplate(fpsConfig);
	}

	/**
	 * This API is Captures the Raw Data of a finger image and returns WsqData(i.e 'bWSQRawData'), WSQ Data length (i.e. 'ulInputDataLen') and after full processing  (download firmware and calibrating FPS)
	 * User should call iCurrentFPSRequired() to decide whether to call this api or not.
	 *
	 * @param bWsqData Output buffer received after this API executes
	 * @param fpsConfig Configuration of API
	 * @param bWSQCompressionRatio Compression ratio used for WSQ compression.
	 * @param blnistfileheader Not used by this method.
	 * @return This returned value will further depends on  Length of data in bytedata, Quality of data and State of finger.
	 	<ul>    <li>Returned Data is length 4,returned data length variable- ‘ReturnedDataLen’ and actual return data variable will get as array -'bWsqData'.
             <li>Return Data arraycontains length of actual data, Quality(0x00- Bad Quality and 0x01-Good Quality)
       </ul>
		<ul>	<li>0x00		No error and Data length greater than zero.
			<li>0x01		Data length less than or equal to zero which means invalid array length because of some failure
			<li>0xFF		No finger contact
			<li>0xFE		finger is moving
		</ul>
	 */
	public int iGetFingerImageCompressedWSQ(byte[] bWsqData, FpsConfig fpsConfig, int bWSQCompressionRatio, boolean blnistfileheader) {
		return super.iGetFingerImageCompressedWSQ(bWsqData,fpsConfig,bWSQCompressionRatio,blnistfileheader);
	}

	/**
	 * This API is Captures the Raw Data of a finger image and returns WsqData(i.e 'bWSQRawData'), WSQ Data length (i.e. 'ulInputDataLen') and after full processing  (download firmware and calibrating FPS)
	 * User should call iCurrentFPSRequired() to decide whether to call this api or not.
	 *
	 * @param bWsqData Output buffer received after this API executes
	 * @param fpsConfig Configuration of API
	 * @param bWSQCompressionRatio Compression ratio used for WSQ compression.
  
	 * @return This returned value will further depends on  Length of data in bytedata, Quality of data and State of finger.
	 	<br>    Returned Data is length 4,returned data length variable- ‘ReturnedDataLen’ and actual return data variable will get as array -'bWSQRawData'.
             Return Data arraycontains length of actual data, Quality(0x00- Bad Quality and 0x01-Good Quality)
        <ul>    <li>0x00    No error and Data length greater than zero.
			<li>0x01	Data length less than or equal to zero which means invalid array length because of some failure
			<li>0xFF    No finger contact
			<li>0xFE	finger is moving
		</ul>
	 */
	public int iGetFingerImageCompressedWSQ(byte[] bWsqData, FpsConfig fpsConfig, int bWSQCompressionRatio) {
		// The caller supplies bWsqData; its required size is decided by the parent.
		return super.iGetFingerImageCompressedWSQ(bWsqData,fpsConfig,bWSQCompressionRatio);
	}

	/**
	 * This API is Captures the Raw Data of a finger image, and returns WsqData(i.e 'bWSQRawData'), Wsq Data length (i.e. 'ulInputDataLen')   
		and after full processing  (download firmware and calibrating)
		Used to capture FP image to store in DataBase.
		User should call iCurrentFPSRequired() to decide whether to call this api or not.
		<br>User should call iCurrentFPSRequired() to decide whether to call this api or not.

	 * @param bWsqData Output buffer received after this API executes
	 * @param fpsConfig Configuration of API
	 *
	 * @return  This returned value will further depends on  Length of data in bytedata, Quality of data and State of finger.
	 	<ul>	
	 		<li>Value bigger than 0 indicates size of Image data in Bytes<br>
	 		<li>Value 0 indicates error	in gettinng image data<br>
	 		<li>Value less than 0 indicates length of invalid data to return	 
	 		<li>0x00	Successful
	 		<li>0xAA	Bad Quality      
         </ul>
	 */
	public int iGetFingerImageCompressed(byte[] bWsqData, FpsConfig fpsConfig) {
		// A positive result is the number of image bytes written; zero means no image data was
		// obtained.
		return super.iGetFingerImageCompressed(bWsqData,fpsConfig);
	}

	/**
	 * bDatabuf is passed straight through; its required size is set by the parent.
	 */
	public int iGetFingerImageUnCompressed(byte[] bDatabuf, FpsConfig fpsConfig) {
		return super.iGetFingerImageUnCompressed(bDatabuf,fpsConfig);
	}

	/**
	 * This method is uses to initiate and quality of verification screen	and wait for the finger print verification opertation.
	 *<ol>
		 <li>iGetReturnCode() will return
		          <ul>0x00    No Error.		         						
		              <li>0x03    Peripheral is busy, Operation is in progress
		              <li>0x04    Peripheral is not present. Operation is in progress.
                  </ul>    
		  <li> Have length of byteDataField always 4. Message in 1st byte<br>
		 <li> Sample Ouput bytedate from verification operation.<br>
	         Message----0x00      						 
	         Score    ----0x01 0xF4   (hex(500))      							  
	         Quality   ----0x01<br>
		<li>	 Verification Result will be in Message byte.<br>
		<li>	Resource allocation doesn't happen only in case of this method.<br>
		<ul>     <li>Return Value Provides if matching finger is found or not.       
	              <li>For Success value return the Score of FPS device native SDK. 	
	              <li>0x00	PROWESS_BadTemplates
		      <li>0x01	PROWESS_Good_Template
		      <li>0x02	PROWESS_Template_Matched
		      <li>0x03	PROWESS_Template_Not_Matched
		      <li>0x04	PROWESS_Primary_NotExist
		      <li>0x05	PROWESS_Secondary_NotExist
		      <li>0x06	PROWESS_UnknownState
	    </ul>
    </ol>
	 *
	 * @param bMinutiaedata FP minutiae data to be matched
	 * @param fpsConfig Configuration for processing  FP data.
	 *
	 * @return Return the matching result.
	 */
	public int iFpsVerifyMinutiae(byte[] bMinutiaedata, FpsConfig fpsConfig) {
		// The return value is a match result code, not a byte count; compare it against the listed
		// codes.
		return super.iFpsVerifyMinutiae(bMinutiaedata ,fpsConfig);
	}

	/**
	 * Private, so verification is offered only against minutiae data.
	 */
	private int iFpsVerifyTemplate(byte[] bFpdata, FpsConfig fpsConfig) {
		return super.iFpsVerifyTemplate(bFpdata,fpsConfig);
	}

	/**
	 * This method is used to initiate of quality verification screen and wait for the finger print verification operation.
	 * @param bFindTemplateData The FP template to be matched
	 * @param bTemplates A token-separated list of templates<i><br><br>
	 * </i>
	 * 
	 * @return Return the matching template and thus index of system array of tokens    
	 *		This returned value will further depends on  Length of data in bytedata.
	 *      <br> 0xFF	No matched FP.
	 * 		Value should be positive which further laid down have bytedatamatched array(one element array). And from this byte array matched instance is to be gotten
	 */
	public int iFpsVerifyMatchMinutiae(byte[] bFindTemplateData, byte[][] bTemplates) {
		// 0xFF means no match, so test for it before using the result as an index into bTemplates.
		return super.iFpsVerifyMatchMinutiae(bFindTemplateData,bTemplates);
	}

	/**
	 * Same arguments as iFpsVerifyMatchMinutiae but calls a different parent method.
	 */
	public int iFpsVerifyMatch(byte[] bFindTemplateData, byte[][] bTemplates) {
		return super.iFpsVerifyMatch(bFindTemplateData, bTemplates);
	}

	
	/**
	 * Takes no FpsConfig, unlike the overload below, so no threshold or timeout is supplied from
	 * the caller.
	 */
	public int iFpsVerifyManyMinutiae(byte[][] bTemplates) {
		return super.iFpsVerifyManyMinutiae(bTemplates);
	}

	/**
	 * This method is used to initiate of quality verification screen and wait for the finger print verification operation
	 * @param bTemplates A token-separated list of templates<i><br><br>
	 * @param fpsConfig Configuration for verifying FP data.
	 * </i>
	 * @return Return the matching result.
	 *				0x00	PROWESS_BadTemplates
	 *				0x01	PROWESS_Good_Template
	 *				0x02	PROWESS_Template_Matched
	 *				0x03	PROWESS_Template_Not_Matched
	 *				0x04	PROWESS_Primary_NotExist
	 *				0x05	PROWESS_Secondary_NotExist
	 *				0x06	PROWESS_UnknownState
	 *      This returned value will further depends on  Length of data in bytedata
	 *			If 0 matched fp and	
	 *              This value should be positive which further laid down have bytedatamatched array(one element array). And from this byte array matched instance is to be gotten
	 */
	public int iFpsVerifyManyMinutiae(byte[][] bTemplates, FpsConfig fpsConfig) {
		// Result is a match code from the listed set; a success value still needs iGetReturnCode
		// checked.
		return super.iFpsVerifyManyMinutiae(bTemplates,fpsConfig);
	}

	/**
	 * Takes no FpsConfig, unlike the overload below.
	 */
	public int iFpsVerifyMany(byte[][] bTemplates) {
		return super.iFpsVerifyMany(bTemplates);
	}

	/**
	 * This method is to initiate and quality of verification screen	and wait for the finger print verification operation
	 * @param bTemplates Bundled template
	 * @param fpsConfig Configuration for verifying fp data.
	 * @return Return the matched template and thus index of system array of tokens     
		 *      This returned value will further depends on  Length of data in bytedata.
		 * 		If 0xFF no matched fp and	
		 *              This value should be positive which further laid down have bytedatamatched array(one element array). And from this byte array matched instance is to be gotten
	 */
	public int iFpsVerifyMany(byte[][] bTemplates, FpsConfig fpsConfig) {
		// 0xFF means no match; any other value indexes into bTemplates.
		return super.iFpsVerifyMany(bTemplates,fpsConfig);
	}

	/**
	 * synchronized on this instance, so setting the async flag never interleaves with the other
	 * synchronized getters here.
	 */
	public synchronized void vSetAsyncInstance() {
		super.vSetAsyncInstance();
	}

	/**
	 * Shares the same monitor as vSetAsyncInstance, so it never reads the flag while it is being
	 * set.
	 */
	public synchronized boolean blGetAsyncInstance() {
		return super.blGetAsyncInstance();
	}

	/**
	 * This method is used to Get the Current State of finger.
	 * @return <ul>	<li>return 0xFF if there is no finger contact 
	 				<li>return 0XFE if finger is in Moving State
	 				<li>return 0x00 if no finger is there 
				</ul>
	 */
	public synchronized int iGetCurrentFingerPosition() {
		// Waits on this instance's monitor while any other synchronized method here is running.
		return super.iGetCurrentFingerPosition();
	}

	/**
	 * This method is used to Get the Current State of finger.
	 * @return
			 * return 1 if good quality					 
			 * return 0 if bad quality
	 */
	public synchronized int iGetCurrentFingerQuality() {
		// 1 means good quality and 0 means bad; it shares the same monitor as the position getter.
		return super.iGetCurrentFingerQuality();
	}

	/**	 
	 * 	 This method is used to communicate to Get the minutiae data captured by SDK.
	 *  <br>This method returns the minutiae data captured internally by the underlying SDK from given sensor. 
		<br>User should call iCurrentFPSRequired() to decide whether to call this api or not.
		<br>This API should be called only when fingerpointer is not null.
	 *	@return minutiae data captured
	 */
	public byte[] bGetMinutiaeData() {
		// Returns data held from a previous capture; call it only after that capture has
		// completed.
		return super.bGetMinutiaeData();
	}

	/**
	 * 	This method is used to Get the fp data captured by SDK.<br>
		This method returns the fp Image data captured internally by the underlying SDK from given sensor.<br> 
		User should call iCurrentFPSRequired() to decide whether to call this api or not.<br>
		<br>This API should be called only when fingerpointer is not null.

	 * 	@return Image data captured
	 */
	public byte[] bGetImageData() {
		// Same rule as bGetMinutiaeData: the image comes from the last completed capture.
		return super.bGetImageData();
	}
	
	/**
	 * This method is used to get the return code of a preceding method (except constructor).<br>
	 * 			0x00	No error and Data length greater than zero									
	 *			0x01	Command is Not allowed							
	 *			0x02	Invalid input Parameter								
	 *			0x03	Peripheral is busy									
	 *			0x04	PeRiPhEral is NOT present									
	 *			0x05	Time Out											
	 *			0x06	Memory Error										
	 *			0x07	Product not licensed									
	 *			0x08	Unknown(Required library not loaded)
	 *
	 * @return ReturnCode of preceding method
	 */
    public int iGetReturnCode() {
		// Overwritten by every later call except the constructor, so read it immediately after the
		// call being checked.
		return super.iGetReturnCode();
	}
	
   /**
	 *  This method is used to check whether FP DB is available.<br> 
	 *
	 *@return <ul><li>0 for Command is Completed <li>1 for Command is Failed </ul>
	 */
	public int iCheckDBAvailable() {
		return super.iCheckDBAvailable();
	}
	
   /**
	 *  This method is used to create the FP Database.<br> 
	 *
	 * @param iMaxRecordCount The maximum users to be stored in the database.
	 * @param iFingerCountPerRecord The maximum fingers captured per user.
	 * @param eTemplate Template Type
	 * 
	 * @return <ul><li>0 for Command is Completed <li>1 for Command is Failed </ul>
	 */
	public int iCreateDB(int iMaxRecordCount,int iFingerCountPerRecord,com.dorrivio.sdk.FpsConfig.TemplateType eTemplate){
		// eTemplate is the parent's TemplateType, the same type FpsConfig here inherits.
		return super.iCreateDB(iMaxRecordCount,iFingerCountPerRecord,eTemplate);
	}

	/**
	 * This method is used to destroy the DataBase.
	 *
	 * 
	 * @return <ul><li>0 for Command is Completed <li>1 for Command is Failed </ul>
	 */
	public int iDestroyDB() {
		return super.iDestroyDB();
	}

	/**
	 * This method is used to store user record with left and right index fingers data.<br>
	 *
	 * @param blCheckDeduplication CheckDeduplication
	 * @param eTemplate Template Type
	 * @param iFingerCount Number of fingers to be enrolled
	 * @param bFingerMinutiae FP data of fingers to be added
	 * @param bFpUserID User ID
	 * 
	 * @return <ul><li>0 for Command is Completed <li>1 for Command is Failed </ul>
	 */
	public int iAddRecord(boolean blCheckDeduplication, com.dorrivio.sdk.FpsConfig.TemplateType eTemplate, int iFingerCount, byte[][] bFingerMinutiae, byte[] bFpUserID) {
		// iFingerCount and bFingerMinutiae are passed separately and not checked against each
		// other here; keep the count equal to the number of rows.
		return super.iAddRecord(blCheckDeduplication, eTemplate, iFingerCount, bFingerMinutiae, bFpUserID);
	}


	/**
	 * This method is used to wait for the finger print verification operation and wait for the finger print verification operation.
	 *
	 * @return <ul>Return the matched user id and thus index of system array of user names     
	 *		<li>If 0xFF, no matched fp and	     
	 *		      This value should be positive which further laid down have bytedatamatched array(one element array).
	 *		      And from this byte array matched instance is to be gotten
	 * </ul>
	 */
	public byte[] bIdentifyLive(com.dorrivio.sdk.FpsConfig fpsConfig) {
		// The parameter is the parent's FpsConfig type, so a parent-built config is accepted as
		// well as this package's subclass.
		return super.bIdentifyLive(fpsConfig);
	}

	/**
	 * No live capture is involved; the caller supplies the search template directly.
	 */
	public byte[] bIdentifyMatch(com.dorrivio.sdk.FpsConfig.TemplateType eTemplate, byte[] bSearchTemplate) {
		return super.bIdentifyMatch(eTemplate,bSearchTemplate);
	}

	/**
	 * This method is used to delete the user record with left and right index fingers data.
	 *
	 * @param bFpUserID The user ID
	 * 
	 * @return <ul><li>0 Is user data removed successfully <li>Otherwise If user data is not removed successfully or Failed</ul>
	 */
	public int iRemoveRecord(byte[] bFpUserID) {
		// Zero means the record was removed; any other value means it was not.
		return super.iRemoveRecord(bFpUserID);
	}

	/**
	 *  This method is used to check that the device supporting Verification image.<br>
	 *
	 * @return true or false
	 */
	public boolean isVerificationImageReturned() {
		return super.isVerificationImageReturned();
	}

	public void setVerificationImageReturn(boolean returnImage) {
		super.setVerificationImageReturn(returnImage);
	}

	public byte[] bGetJpgImageData() {
		return super.bGetJpgImageData();
	}
}
