/*
 * Holds capture settings (finger count, timeout byte, optional quality threshold and template
 * type) by passing them to the superclass; getters and setters forward there too, so the values
 * live in the parent.
 */
package com.evdetra.api;

public class FpsConfig extends com.dorrivio.sdk.FpsConfig {

	int iNoOfFinger;
	byte byTimeOut;
	
	/**
	 * Leaves every setting at the parent's no-argument defaults.
	 */
	public FpsConfig(){
		
	}
	
	public FpsConfig(int iNoOfFinger, byte byTimeOut) {
		super(iNoOfFinger, byTimeOut);
	}

	public FpsConfig(int iNoOfFinger, byte byTimeOut, int iQualityThreshold) {
		super(iNoOfFinger, byTimeOut, iQualityThreshold);
	}
	
	public FpsConfig(TemplateType Type1, int iNoOfFinger, byte byTimeOut) {
		super(Type1, iNoOfFinger, byTimeOut);
	}

	public FpsConfig(TemplateType Type1, int iNoOfFinger, byte byTimeOut, int iQualityThreshold) {
		super(Type1, iNoOfFinger, byTimeOut, iQualityThreshold);
	}

	@Override
	public int getNoOfFinger() {
		
		return super.getNoOfFinger();
	}

	@Override
	public void setNoOfFinger(int iNoOfFinger) {
		
		super.setNoOfFinger(iNoOfFinger);
	}

	@Override
	public byte getTimeOut() {
		
		return super.getTimeOut();
	}

	@Override
	public void setTimeOut(byte byTimeOut) {
		
		super.setTimeOut(byTimeOut);
	}

	/**
	 * Returns the template type held by the parent, including one given through either constructor
	 * that takes a TemplateType.
	 */
	@Override
	public TemplateType getTemplate() {
		
		return super.getTemplate();
	}
	
	@Override
	public void setTemplate(TemplateType Type) {
		
		super.setTemplate(Type);
	}
}
