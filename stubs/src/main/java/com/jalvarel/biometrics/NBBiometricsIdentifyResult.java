/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The outcome of an identify.
 */
package com.jalvarel.biometrics;

public class NBBiometricsIdentifyResult {

    private final NBBiometricsStatus status;

    NBBiometricsIdentifyResult(NBBiometricsStatus status) {
        this.status = status;
    }

    public NBBiometricsStatus getStatus() {
        return status;
    }
}
