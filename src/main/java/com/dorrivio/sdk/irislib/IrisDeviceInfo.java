/*
 * Holds descriptive data about one device as a plain mutable bean. Every string field starts empty
 * and every int field starts at zero, so a fresh instance never returns null. The setters store
 * values exactly as given, with no validation, and the getters return them unchanged.
 */
package com.dorrivio.sdk.irislib;

/**
 * Device information
 */
public class IrisDeviceInfo {
    public static final int EVBEFEN = 1;
    public static final int IRIS_KING = 2;
    private String productID = ""; // Product ID
    private String productName = ""; // Product Name
    private int deviceTypeID = 0; // Device Type
    private String serialNumber = ""; // Device serial number
    /**
     * Stored as a raw int, and no bits of it are read or tested anywhere in this class.
     */
    private int propertyFlag = 0; //Device property flag
    private int kernelVersion = 0; // kernel version
    private int kernelRevision = 0; // kernel revision
    /**
     * Like propertyFlag, this is kept as an opaque int that this class never decodes.
     */
    private int deviceFeatures = 0; // device features
    private String firmwareVersion = ""; // firmware version
    private String sensorName = ""; // sensor name

    public String getProductId() {
        return productID;
    }

    /**
     * Any value is accepted, so passing null here makes getProductId return null afterwards,
     * unlike the empty-string default.
     */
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

    /**
     * Starts at zero, and no check ties the stored value to either of the class constants above.
     */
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
}
