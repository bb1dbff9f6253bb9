/*
 * Settings object handed to this package's FPS capture and verify calls; finger count, timeout and
 * template type are stored and read through the superclass accessors.
 */
package com.cynevio.api;

public class FpsConfig extends com.dorrivio.sdk.FpsConfig{
	int iNoOfFinger;
	byte byTimeOut;

	/**
	 * Both arguments go straight to the superclass constructor.
	 */
	public FpsConfig(int iNoOfFinger, byte byTimeOut) {
		super(iNoOfFinger,byTimeOut);
	}

	public FpsConfig() {
		super();
	}

	public int getNoOfFinger() {
		return super.getNoOfFinger();
	}

	public void setNoOfFinger(int iNoOfFinger) {
		super.setNoOfFinger(iNoOfFinger);
	}

	public  byte getTimeOut() {
		return super.getTimeOut();
	}

	public void setTimeOut(byte byTimeOut) {
		super.setTimeOut(byTimeOut);
	}

	public com.dorrivio.sdk.FpsConfig.TemplateType getTemplate() {
		return super.getTemplate();
	}

	public void setTemplate(com.dorrivio.sdk.FpsConfig.TemplateType template) {
		super.setTemplate(template);
	}

}
