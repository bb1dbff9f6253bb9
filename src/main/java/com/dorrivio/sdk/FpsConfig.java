package com.dorrivio.sdk;

/**
 * This class holds the capture and matching settings: template type, number of
 * fingers scanned, time-out and matching threshold.
 * The default template type is ISO_FMR and the default threshold is 100.
 */
public class FpsConfig {

	public enum TemplateType {
		PK_COMP_V2, PK_COMP_NORM, PK_MAT, PK_MAT_NORM, ANSI_378, MINEX_A, ISO_FMR, ISO_FMC_NS, ISO_FMC_CS;
	}

	/**
	 * The default template type is ISO_FMR, and the default threshold is 100.
	 */
	TemplateType eTemplateType = TemplateType.ISO_FMR;

	// matcher threshold
	int iThreshold = 100;

	// no of finger to read
	int iNoOfFinger;

	// time out
	byte byTimeOut;

	/**
	 * This leaves the finger count and the time-out at 0.
	 */
	public FpsConfig() {
	}

	public FpsConfig(int iNoOfFinger, byte byTimeOut) {
		this.iNoOfFinger = iNoOfFinger;
		this.byTimeOut = byTimeOut;
	}

	public FpsConfig(int iNoOfFinger, byte byTimeOut, int iThreshold) {

		this.iNoOfFinger = iNoOfFinger;
		this.byTimeOut = byTimeOut;
		this.iThreshold = iThreshold;
	}

	/**
	 * This constructor takes no threshold, so the threshold stays 100.
	 */
	public FpsConfig(TemplateType eTemplate, int iNoOfFinger, byte byTimeOut) {
		eTemplateType = eTemplate;
		this.iNoOfFinger = iNoOfFinger;
		this.byTimeOut = byTimeOut;
		this.iThreshold = iThreshold;
	}

	
	public FpsConfig(TemplateType eTemplate, int iNoOfFinger, byte byTimeOut,
			int iThreshold) {
		eTemplateType = eTemplate;
		this.iNoOfFinger = iNoOfFinger;
		this.byTimeOut = byTimeOut;
		this.iThreshold = iThreshold;
	}

	public int getNoOfFinger() {

		return iNoOfFinger;
	}

	public void setNoOfFinger(int iNoOfFinger) {

		this.iNoOfFinger = iNoOfFinger;
	}

	public byte getTimeOut() {

		return byTimeOut;
	}

	public void setTimeOut(byte byTimeOut) {

		this.byTimeOut = byTimeOut;
	}

	/**
	 * This method is used to set the template type, also for FPS.
	 * 
	 * @param template
	 */

	public void setTemplate(TemplateType template){
		this.eTemplateType=template;
		// The static FPS.template is also updated, so the change applies beyond this instance. The
		// constructors do not update it.
		FPS.template=template;
	}
	
	
	public int getThreshold() {
		return iThreshold;
	}

	/**
	 * This method is used to get the template type.
	 * @return
	 */
	public TemplateType getTemplate() {
		return eTemplateType;
	}

	/**
	 * This method is used to set the threshold.
	 * @param iThreshold
	 */
	public void setThreshold(int iThreshold) {
		this.iThreshold = iThreshold;
	}

	@Override
	public String toString() {
		return "FpsConfig < eTemplateType=" + eTemplateType + ", iNoOfFinger="
				+ iNoOfFinger + ", byTimeOut=" + byTimeOut + ", iThreshold="
				+ iThreshold + " >";
	}

}
