/*
 * Serializable holder for an iris device's identity and capabilities, set and read through plain
 * getters and setters that do no checks. Strings start empty and numeric fields start at 0, so an
 * object nobody has filled gives empty text and zeros rather than nulls, unless a setter is passed
 * null.
 */
package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

public class IrisDeviceInfo implements Serializable {

    private String productID = "";
    private String productName = "";
    private int deviceTypeID = 0;
    private String serialNumber = "";
    private int propertyFlag = 0;
    private int kernelVersion = 0;
    private int kernelRevision = 0;
    private int deviceFeatures = 0;
    private String firmwareVersion = "";
    private String sensorName = "";
    /**
     * Defaults to 1, unlike FPSDeviceInfo (-1) and IrisResponse (0). The value 1 matches no code
     * in FPSSDKConstants, so an untouched object reports neither a success code nor a known error.
     */
    private int responseCode = 1;

    /**
     * The accessor is spelled productId while the field is productID, so the serialized form uses
     * productID and bean-style access sees productId.
     */
    public String getProductId() {
        return productID;
    }

    public void setProductId(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getDeviceTypeID() {
        return deviceTypeID;
    }

    public void setDeviceTypeID(int deviceTypeID) {
        this.deviceTypeID = deviceTypeID;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getPropertyFlag() {
        return propertyFlag;
    }

    public void setPropertyFlag(int propertyFlag) {
        this.propertyFlag = propertyFlag;
    }

    public int getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(int kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public int getKernelRevision() {
        return kernelRevision;
    }

    public void setKernelRevision(int kernelRevision) {
        this.kernelRevision = kernelRevision;
    }

    public int getDeviceFeatures() {
        return deviceFeatures;
    }

    public void setDeviceFeatures(int deviceFeatures) {
        this.deviceFeatures = deviceFeatures;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
