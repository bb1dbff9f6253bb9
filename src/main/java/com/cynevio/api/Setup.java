/*
 * Provides the SDK setup object that the device wrappers receive. It can activate the library from
 * a raw resource id or an InputStream, report whether activation succeeded, and reset,
 * reinitialize or probe a device over an output and input stream pair.
 */
package com.cynevio.api;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An instance of this class is passed into each device wrapper's constructor. The overrides
 * forward to com.dorrivio.sdk.Setup unchanged.
 */
public class Setup extends com.dorrivio.sdk.Setup {

    @Override
    public boolean isLibActivated() {
        return super.isLibActivated();
    }

    /**
     * The empty body still runs the SDK superclass's no-argument constructor implicitly, and any
     * exception from it propagates through the declared throws Exception.
     */
    public Setup() throws Exception {
    }

    @Override
    public int iResetDevice(OutputStream outSt, InputStream inSt) {
        return super.iResetDevice(outSt, inSt);
    }

    @Override
    public int iReInitializeStreams(OutputStream outSt, InputStream inSt) {
        return super.iReInitializeStreams(outSt, inSt);
    }

    @Override
    public int iIsDeviceConnected(OutputStream outSt, InputStream inSt) {
        return super.iIsDeviceConnected(outSt, inSt);
    }

    @Override
    public boolean blActivateLibrary(Context context, int iRawFileId) {
        return super.blActivateLibrary(context, iRawFileId);
    }

    @Override
    public boolean blActivateLibrary(Context context, InputStream inStRawFileId) {
        return super.blActivateLibrary(context, inStRawFileId);
    }

}
