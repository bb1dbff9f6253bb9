/*
 * Bundles everything kept per scanner: its index, the UsbDevice, an open connection, an interface,
 * read and write endpoints, a driver, image information and a description. The constructor sets
 * all nine at once. Every field except the index can later be replaced through its setter.
 */
package com.pelnofen.trustfinger.sdk;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

public class DeviceIndexManage {
	/**
	 * deviceIndex has no setter, so it stays as given to the constructor.
	 */
	private int deviceIndex;
	private UsbDevice usbDevice;
	private DeviceDriver driver;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;
	private UsbEndpoint readPoint, writePoint;
	private ScannerImageInfo imageInfo;
	private DeviceDescription devDescription;

	
	/**
	 * Stores each reference as given, without null checks or copies.
	 */
	public DeviceIndexManage(int deviceIndex, UsbDevice usbDevice, DeviceDriver driver, 
			UsbDeviceConnection connection,	UsbInterface usbInterface,UsbEndpoint readPoint,
			UsbEndpoint writePoint,ScannerImageInfo imageInfo,DeviceDescription devDescription){
		this.deviceIndex = deviceIndex;
		this.usbDevice = usbDevice;
		this.driver = driver;
		this.connection = connection;
		this.usbInterface = usbInterface;
		this.readPoint = readPoint;
		this.writePoint = writePoint;
		this.imageInfo = imageInfo;
		this.devDescription = devDescription;
	}


	public int getDeviceIndex() {
		return deviceIndex;
	}

	public UsbDevice getUsbDevice() {
		return usbDevice;
	}

	public DeviceDriver getDriver() {
		return driver;
	}

	public UsbDeviceConnection getConnection() {
		return connection;
	}

	public UsbInterface getInterface() {
		return usbInterface;
	}

	public UsbEndpoint getReadPoint() {
		return readPoint;
	}

	public UsbEndpoint getWritePoint() {
		return writePoint;
	}

	public ScannerImageInfo getImageInfo() {
		return imageInfo;
	}

	public DeviceDescription getDevDescription() {
		return devDescription;
	}

	public void setUsbDevice(UsbDevice usbDevice) {
		this.usbDevice = usbDevice;
	}

	public void setDriver(DeviceDriver driver) {
		this.driver = driver;
	}

	public void setConnection(UsbDeviceConnection connection) {
		this.connection = connection;
	}

	public void setInterface(UsbInterface usbInterface) {
		this.usbInterface = usbInterface;
	}

	public void setReadPoint(UsbEndpoint readPoint) {
		this.readPoint = readPoint;
	}

	public void setWritePoint(UsbEndpoint writePoint) {
		this.writePoint = writePoint;
	}

	public void setImageInfo(ScannerImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	public void setDevDescription(DeviceDescription devDescription) {
		this.devDescription = devDescription;
	}
}
