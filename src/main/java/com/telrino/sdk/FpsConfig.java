package com.telrino.sdk;

/**
 * Finger print configuration.<br>
 * It helps in setting Fps Configuartion for fp verification, enrollment and capture.<br>
 * Interger Object for setting noofFinger<br>
 * Byte Object for setting timeout<br>
 * Object variable for setting template<br>
 * @E.g
 * <pre>
 * {@code
 * FpsConfig fpsconfig = new FpsConfig();
 * fpsconfig.setTimeOut((byte) 10);
 * fpsconfig.setNoOfFinger(1);
 *}
 * </pre>
 *
 */
public class FpsConfig extends com.dorrivio.sdk.FpsConfig{
	int iNoOfFinger;
	byte byTimeOut;

	/**
	 * Constructor.
	 */
	public FpsConfig(){
		super();
	}

	/**
	 * Constructor.
	 *
	 * @param iNoOfFinger Number of Fingers.
	 * @param byTimeOut Timeout.
	 */
	public FpsConfig(int iNoOfFinger, byte byTimeOut){
		// The timeout is a signed byte, so a value above 127 must be cast: (byte)200 is stored as
		// -56.
		super(iNoOfFinger, byTimeOut);
	}

	/**
	 * Constructor.
	 *
	 * @param iNoOfFinger Number of Fingers.
	 * @param byTimeOut Timeout.
	 * @param iThreshold Threshold value for FP verification.
	 */
	public FpsConfig(int iNoOfFinger, byte byTimeOut, int iThreshold){
		// The two-argument form leaves the verification threshold to the parent's default.
		super(iNoOfFinger, byTimeOut, iThreshold);
	}

	/**
	 * Constructor.
	 *
	 * @param eTemplate Template type for FP verification.
	 * @param iNoOfFinger Number of Fingers.
	 * @param byTimeOut Timeout.
	 */
	public FpsConfig(TemplateType eTemplate, int iNoOfFinger, byte byTimeOut){
		// TemplateType is the nested type inherited from the parent config class.
		super(eTemplate, iNoOfFinger, byTimeOut);
	}

	/**
	 * Constructor.
	 *
	 * @param eTemplate Template type for FP verification.
	 * @param iNoOfFinger Number of Fingers.
	 * @param byTimeOut Timeout.
	 * @param iThreshold Threshold value for FP verification.
	 */
	public FpsConfig(TemplateType eTemplate, int iNoOfFinger, byte byTimeOut, int iThreshold){
		super(eTemplate, iNoOfFinger, byTimeOut, iThreshold);
	}

	/**
	 * Get the number of fingers captured.<br>
	 * @return iNoofFinger
	 */
	public int getNoOfFinger() {
		return super.getNoOfFinger();
	}

	/**
	 * Use to set the number of fingers to be captured for verification or enrollment etc.
	 * @param iNoOfFinger
	 */
	public void setNoOfFinger(int iNoOfFinger) {
		super.setNoOfFinger(iNoOfFinger);
	}

	/**
	 * Get the timeout.<br>
	 * @return iTimeout
	 */
	public byte getTimeOut() {
		// Returns a signed byte; if the parent stores the value unchanged, a timeout set as
		// (byte)200 reads back as -56, and & 0xFF recovers 200.
		return super.getTimeOut();
	}

	/**
	 * Use to set the timeout to inactivate the fp sensor in case of inactivity.
	 * @param byTimeOut
	 */
	public void setTimeOut(byte byTimeOut) {
		super.setTimeOut(byTimeOut);
	}

	/**
	 * Get the type of template used for fp operations like capture, verification, enrollment etc. <br>
	 * @return Object
	 */
	public TemplateType getTemplate() {
		return super.getTemplate();
	}

	/**
	 * Use to set the type of template used for fp operations like capture, verification, enrollment etc.
	 * @param eTemplate
	 */
	public void setTemplate(TemplateType eTemplate) {
		super.setTemplate(eTemplate);
	}

}
