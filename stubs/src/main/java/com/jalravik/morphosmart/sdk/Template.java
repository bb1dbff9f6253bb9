package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): one fingerprint template.
 */
public class Template {

    private byte[] data;
    private int templateType;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    int getTemplateType() {
        return templateType;
    }
}
