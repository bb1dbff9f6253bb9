/*
 * Serializable holder for a fingerprint device's serial number, sensor name and response code,
 * filled through its setters.
 */
package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

public class FPSDeviceInfo implements Serializable {

    private String serialNumber = "";
    private String sensorName = "";
    /**
     * Starts at -1, the value of MORPHOERR_INTERNAL, so an unset code reads the same as that
     * error.
     */
    private int responseCode = -1;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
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
