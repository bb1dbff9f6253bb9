/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * Receives the frames of a running scan.
 */
package com.jalvarel.biometrics.event;

public interface NBBiometricsScanPreviewListener {

    void preview(NBBiometricsScanPreviewEvent event);
}
