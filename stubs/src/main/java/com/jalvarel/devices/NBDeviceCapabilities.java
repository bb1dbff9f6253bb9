/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * What a sensor needs before it scans: a secure session (its NBDeviceSecurityModel value) and
 * external calibration data.
 */
package com.jalvarel.devices;

public class NBDeviceCapabilities {

    public final int securityModel;
    public final boolean requiresExternalCalibrationData;

    NBDeviceCapabilities(int securityModel, boolean requiresExternalCalibrationData) {
        this.securityModel = securityModel;
        this.requiresExternalCalibrationData = requiresExternalCalibrationData;
    }
}
