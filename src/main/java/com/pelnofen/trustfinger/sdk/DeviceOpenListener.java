/*
 * Receives the opened TrustFingerDevice on success, or a message string on failure.
 */
package com.pelnofen.trustfinger.sdk;

/**
 * Result of TrustFinger.openDevice.
 */
public interface DeviceOpenListener {
    void openSuccess(TrustFingerDevice device);

    void openFail(String message);
}
