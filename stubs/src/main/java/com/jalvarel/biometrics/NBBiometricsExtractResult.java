/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The outcome of an extract and the template it made.
 */
package com.jalvarel.biometrics;

public class NBBiometricsExtractResult {

    private final NBBiometricsStatus status;
    private final NBBiometricsTemplate template;

    NBBiometricsExtractResult(NBBiometricsStatus status, NBBiometricsTemplate template) {
        this.status = status;
        this.template = template;
    }

    public NBBiometricsStatus getStatus() {
        return status;
    }

    public NBBiometricsTemplate getTemplate() {
        return template;
    }
}
