package com.pelnofen.trustfinger.sdk;

/**
 * An error code as the drivers and the native layer return it: 0 is success, the rest are the
 * codes of TrustFingerException.Type.
 */
public final class TrustFingerError {
    public final int code;

    public TrustFingerError(int code) {
        this.code = code;
    }
}
