/*
 * Subclasses the SDK setup class and forwards each device and library call to it unchanged,
 * returning its result as is. The other classes in this package, such as SmartCard, take an
 * instance of it in their constructors.
 */
package com.evdetra.api;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * API which acts as parent / handling class for all other API classes of the SDK
 */
public class Setup extends com.dorrivio.sdk.Setup {
	/**
	 * The empty body still runs the SDK no-argument constructor implicitly, so any exception it
	 * throws propagates from here.
	 */
	public Setup() throws Exception {
	}

	@Override
	public int iResetDevice(OutputStream OutStream, InputStream InStream) {
		return super.iResetDevice(OutStream, InStream);
	}

	@Override
	public int iReInitializeStreams(OutputStream OutStream, InputStream InStream) {
		return super.iReInitializeStreams(OutStream, InStream);
	}

	@Override
	public int iIsDeviceConnected(OutputStream OutStream, InputStream InStream) {
		return super.iIsDeviceConnected(OutStream, InStream);
	}

	@Override
	public boolean isLibActivated() {
		return super.isLibActivated();
	}

	/**
	 * There are two activation overloads: this one takes the compliance file as an integer id, the
	 * next as an opened stream; both return the superclass's boolean.
	 */
	@Override
	public boolean blActivateLibrary(Context context, int iComplianceFileId) {
		return super.blActivateLibrary(context, iComplianceFileId);
	}

	@Override
	public boolean blActivateLibrary(Context context, InputStream inStComplianceFileId) {
		return super.blActivateLibrary(context, inStComplianceFileId);
	}

	@Override
	public int iSetBtNameAdd(OutputStream OutStream, InputStream InStream, String stBTName, String stBTAddr) {
		return super.iSetBtNameAdd(OutStream, InStream, stBTName, stBTAddr);
	}
}
