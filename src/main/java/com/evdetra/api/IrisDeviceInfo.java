package com.evdetra.api;

/**
 * Keeps no state of its own; every getter and setter forwards to the base class. Because it
 * extends the base IrisDeviceInfo, an instance can be passed wherever that type is expected, such
 * as Iris.getDeviceDetails.
 */
public class IrisDeviceInfo extends com.dorrivio.sdk.irislib.IrisDeviceInfo{

	//Returns the Device Feature as an integer
	@Override
	public int getDeviceFeatures()
	{
		return super.getDeviceFeatures();
	}

	//Returns the Device Type ID
	@Override
	public int getDeviceTypeID() {
		return super.getDeviceTypeID();
	}

	//Returns the Kernel Revision
	@Override
	public int getKernelRevision() {
		return super.getKernelRevision();
	}

	//Returns the Kernel Version
	@Override
	public int getKernelVersion() {
		return super.getKernelVersion();
	}

	//Returns the Property Flag
	@Override
	public int getPropertyFlag() {
		return super.getPropertyFlag();
	}

	//Returns the firmware verion as string
	@Override
	public String getFirmwareVersion() {
		return super.getFirmwareVersion();
	}

	//Returns the productid as string
	@Override
	public String getProductId() {
		return super.getProductId();
	}

	//Returns the product Name as string
	@Override
	public String getProductName() {
		return super.getProductName();
	}

	//Returns the Sensor Name as string
	@Override
	public String getSensorName() {
		return super.getSensorName();
	}

	/**
	 * Returns the serial number as a string.
	 */
	@Override
	public String getSerialNumber() {
		return super.getSerialNumber();
	}

	@Override
	public void setDeviceFeatures(int deviceFeatures) {
		super.setDeviceFeatures(deviceFeatures);
	}

	@Override
	public void setDeviceTypeID(int deviceTypeID) {
		super.setDeviceTypeID(deviceTypeID);
	}

	@Override
	public void setFirmwareVersion(String firmwareVersion) {
		super.setFirmwareVersion(firmwareVersion);
	}

	@Override
	public void setKernelRevision(int kernelRevision) {
		super.setKernelRevision(kernelRevision);
	}

	@Override
	public void setKernelVersion(int kernelVersion) {
		super.setKernelVersion(kernelVersion);
	}

	@Override
	public void setProductId(String productID) {
		super.setProductId(productID);
	}

	@Override
	public void setProductName(String productName) {
		super.setProductName(productName);
	}

	@Override
	public void setPropertyFlag(int propertyFlag) {
		super.setPropertyFlag(propertyFlag);
	}

	@Override
	public void setSensorName(String sensorName) {
		super.setSensorName(sensorName);
	}

	@Override
	public void setSerialNumber(String serialNumber) {
		super.setSerialNumber(serialNumber);
	}

	
}
