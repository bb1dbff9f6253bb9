package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

/**
 * One enrolled template handed to the verify calls: the template bytes and their template type
 * (the values of SDKConstants.TemplateType).
 */
public class TemplateData implements Serializable {

	private final byte[] templateData;
	private final int templateType;

	public TemplateData(byte[] templateData, int templateType) {
		this.templateData = templateData;
		this.templateType = templateType;
	}

	public byte[] getTemplateData() {
		return templateData;
	}

	public int getTemplateType() {
		return templateType;
	}
}
