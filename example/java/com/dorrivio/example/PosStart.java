/*
 * Drives the POS SDK against a PosDevice whose out and in streams are handed to every SDK object
 * built here. The telrino Setup is activated first with an empty licence stream, and the same
 * Setup is then passed to each peripheral constructor. Each step prepares the device before the
 * read that depends on it: a card swipe, a smart card insert, a finger. Every call's result is
 * printed through show.
 */
package com.dorrivio.example;

import com.dorrivio.standin.PosDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;

/**
 * Start of the POS SDK: a client app's telrino Setup, activated with no licence (demo mode), and
 * a few peripheral classes on the stand-in device. Run:
 * mvn -B -q test -Dtest=PosStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PosStart {

	/**
	 * String.valueOf prints "null" for a null result, and newlines become spaces so each result
	 * stays on one line.
	 */
	private static void show(String call, Object result) {
		System.out.println("PosStart: " + call + " -> " + String.valueOf(result).replace('\n', ' '));
	}

	@Test
	public void run() throws Exception {
		PosDevice dev = new PosDevice();
		com.telrino.sdk.Setup setup = new com.telrino.sdk.Setup();
		// The licence stream is empty, so activation gets zero bytes to read.
		show("blActivateLibrary(no licence)", setup.blActivateLibrary(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[0])));
		show("isLibActivated()", setup.isLibActivated());
		show("getSdkDetails()", setup.getSdkDetails());
		show("iIsDeviceConnected()", setup.iIsDeviceConnected(dev.out, dev.in));
		show("iSetBtNameAdd(POS1, 0011)", setup.iSetBtNameAdd(dev.out, dev.in, "POS1", "0011"));

		// Unlike the telrino classes below, this constructor takes only the device streams and no
		// Setup.
		com.dorrivio.sdk.AuthenticateDev auth = new com.dorrivio.sdk.AuthenticateDev(dev.out, dev.in);
		show("AuthenticateDev.iAuthenticate(default key)", auth.iAuthenticate(auth.getDefaultKey()));

		com.telrino.sdk.MagCard mag = new com.telrino.sdk.MagCard(setup, dev.out, dev.in);
		// The swipe must come before vReadMagCardData, which reads the data queued here; null is
		// passed as the third argument.
		dev.swipeCard("%B4111111111111111^DOE/J^2512?", ";4111111111111111=2512?", null);
		mag.vReadMagCardData(8000);
		show("MagCard.vReadMagCardData(8000), iGetReturnCode()", mag.iGetReturnCode());
		// Concatenation runs left to right, so sGetTrack1Data is called before iGetReturnCode and
		// the printed code follows that call.
		show("MagCard.sGetTrack1Data()", mag.sGetTrack1Data() + ", code " + mag.iGetReturnCode());

		// The card is inserted into the MODE_SC1 slot before the SmartCard is built and a reader
		// is selected.
		dev.insertCard(PosDevice.MODE_SC1, new byte[] { 0x3B, 0x02, 0x14, 0x50 });
		com.telrino.sdk.SmartCard sc = new com.telrino.sdk.SmartCard(setup, dev.out, dev.in);
		show("SmartCard.iSelectSCReader(primary)", sc.iSelectSCReader(com.dorrivio.sdk.SmartCard.SC_PrimarySCReader));
		// A 256-byte array is supplied for the power-up response, with 0 as the first argument.
		show("SmartCard.iSCPowerUpCommand()", sc.iSCPowerUpCommand((byte) 0, new byte[256]));
		show("SmartCard.iSCGetCardStatus()", sc.iSCGetCardStatus());

		com.telrino.sdk.Printer prn = new com.telrino.sdk.Printer(setup, dev.out, dev.in);
		show("Printer.iPrinterAddData(\"HELLO\")", prn.iPrinterAddData((byte) 1, "HELLO"));
		show("Printer.iStartPrinting(1)", prn.iStartPrinting(1));
		show("Printer.iTestPrint()", prn.iTestPrint());
		show("Printer.iGetBatteryStatus()", prn.iGetBatteryStatus());
		show("Printer.sGetSerialNumber()", prn.sGetSerialNumber());
		// dev.printed shows what reached the device after the add, print and test-print calls.
		show("device printed", dev.printed);

		com.telrino.sdk.FPS fps = new com.telrino.sdk.FPS(setup, dev.out, dev.in);
		com.telrino.sdk.FpsConfig cfg = new com.telrino.sdk.FpsConfig();
		// The finger bytes must be set before bFpsCaptureMinutiae reads from the device.
		dev.finger = "thumb".getBytes();
		show("FPS.bFpsCaptureMinutiae()", fps.bFpsCaptureMinutiae(cfg) + ", code " + fps.iGetReturnCode());
		// This template is built from the same bytes as dev.finger; the next one is built from
		// different bytes, so the two calls can be compared.
		show("FPS.iFpsVerifyMinutiae(thumb template)", fps.iFpsVerifyMinutiae(PosDevice.template("thumb".getBytes(), 6), cfg));
		show("FPS.iFpsVerifyMinutiae(index template)", fps.iFpsVerifyMinutiae(PosDevice.template("index".getBytes(), 6), cfg));
	}
}
