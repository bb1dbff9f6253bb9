/*
 * A DeviceDriver that recognizes nothing: matchesDevice and supportsProduct return false for any
 * input, and each other operation hands an API_NOT_SUPPORTED error code to throwIfError through
 * notSupported.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;

import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

/**
 * The last entry of TrustFinger's driver list: it matches no device, and every operation reports
 * API_NOT_SUPPORTED.
 */
public final class PelnofenUsbDriver extends DeviceDriver {
    /**
     * Returns false whatever the device, including null, because the argument is never read.
     */
    @Override
    public final boolean matchesDevice(UsbDevice device) {
        return false;
    }

    /**
     * Same for any productId, including zero or negative values.
     */
    @Override
    public final boolean supportsProduct(int productId) {
        return false;
    }

    /**
     * Generic so one helper serves every return type; the null is returned only if throwIfError
     * returns instead of throwing.
     */
    private static <T> T notSupported() throws TrustFingerException {
        throwIfError(new TrustFingerError(TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
        return null;
    }

    @Override
    public final DeviceDescription getDescription(TrustFingerDevice device) throws TrustFingerException {
        return notSupported();
    }

    /**
     * For boolean and int results, a null from notSupported would be unboxed here and raise
     * NullPointerException.
     */
    @Override
    public final boolean openDevice(TrustFingerDevice device) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final byte[] captureImage(TrustFingerDevice device, int[] params) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final byte[] readTemplate(TrustFingerDevice device) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final int getDeviceState(TrustFingerDevice device) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final String getSerialNumber(TrustFingerDevice device) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final void setSensitivity(TrustFingerDevice device, int sensitivity) throws TrustFingerException {
        // The null result is ignored because this override returns nothing.
        notSupported();
    }

    @Override
    public final int setLed(TrustFingerDevice device, LedIndex index, LedStatus status) throws TrustFingerException {
        return notSupported();
    }

    @Override
    public final LedStatus getLedStatus() throws TrustFingerException {
        return notSupported();
    }
}
