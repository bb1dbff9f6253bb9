/*
 * Carries the finger count, timeout byte and template type for fingerprint calls; every getter and
 * setter reads and writes that state through the SDK superclass.
 */
package com.telveria.api;

public class FpsConfig extends com.dorrivio.sdk.FpsConfig {
	int iNoOfFinger;
	byte byTimeOut;
		
	public FpsConfig(){
		super();
	}
	
	public FpsConfig(int iNoOfFinger, byte byTimeOut) {
		super(iNoOfFinger, byTimeOut);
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

	@Override
	public com.dorrivio.sdk.FpsConfig.TemplateType getTemplate() {
		return super.getTemplate();
	}

	/**
	 * The unqualified TemplateType resolves to the nested type inherited from the SDK FpsConfig,
	 * the same type getTemplate returns.
	 */
	@Override
	public void setTemplate(TemplateType eTemplate) {
		super.setTemplate(eTemplate);
	}

}
