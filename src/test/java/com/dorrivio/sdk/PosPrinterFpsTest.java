/*
 * Checks the printer, fingerprint scanner, fingerprint service and image conversion tools of the
 * POS SDK in demo mode. Each wrapper is built over a PosDevice's streams after activation with an
 * empty licence. The printer and FPS tests show which calls still reach the device and which give
 * DEMO_VERSION. The service test binds a service under Robolectric and drives capture and verify
 * through Setup's static fpService. The image tests check output lengths, header bytes and round
 * trips of the raw, BMP, ISO FIR and WSQ conversions.
 */
package com.dorrivio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorrivio.standin.PosDevice;
import com.jalravik.morphosmart.sdk.MorphoSensor;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS_Service;
import com.renratra.sdkservice.SDKServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

/** Printer, FPS and image tools of the POS SDK on the stand-in device, in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class PosPrinterFpsTest {

	private final PosDevice dev = new PosDevice();
	private com.telrino.sdk.Setup setup;

	@Before
	public void activateWithoutLicence() throws Exception {
		setup = new com.telrino.sdk.Setup();
		setup.blActivateLibrary(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[0]));
	}

	@Test
	public void printerStatusAndTestPrintWorkPrintingDataNeedsLicence() throws Exception {
		com.telrino.sdk.Printer prn = new com.telrino.sdk.Printer(setup, dev.out, dev.in);
		// Adding print data succeeds but starting the job needs a licence, while an argument of 0
		// gives PR_INVALID_PARAM; test print and paper feed still reach the device, which records
		// them in order.
		assertEquals(0, prn.iPrinterAddData((byte) 1, "TOTAL 10.00"));
		assertEquals(Setup.DEMO_VERSION, prn.iStartPrinting(1));
		assertEquals(Printer.PR_INVALID_PARAM, prn.iStartPrinting(0));
		assertEquals(0, prn.iTestPrint());
		assertEquals(0, prn.iPaperFeed());
		assertEquals("[[test print], [feed]]", dev.printed.toString());
		// Battery, peripheral count and serial number come back from the device; with the paper
		// removed, the test print is refused as PR_NOT_ALLOWED.
		assertEquals(7400, prn.iGetBatteryStatus());
		assertEquals(2, prn.iIdentifyPeripherals());
		assertEquals("SLNO20240001", prn.sGetSerialNumber());
		dev.paperPresent = false;
		assertEquals(Printer.PR_NOT_ALLOWED, prn.iTestPrint());
	}

	@Test
	public void fpsVerifiesLiveFingerCaptureNeedsLicence() throws Exception {
		com.telrino.sdk.FPS fps = new com.telrino.sdk.FPS(setup, dev.out, dev.in);
		com.telrino.sdk.FpsConfig cfg = new com.telrino.sdk.FpsConfig();
		byte[] a = PosDevice.template("thumb".getBytes(), 6), b = PosDevice.template("index".getBytes(), 6);
		// With no finger on the device, verification gives FPS_NO_FINGER.
		assertEquals(FPS.FPS_NO_FINGER, fps.iFpsVerifyMinutiae(a, cfg));
		dev.finger = "thumb".getBytes();
		// With a finger present, capture is refused in demo mode but verification still compares:
		// template a matches and b does not.
		assertNull(fps.bFpsCaptureMinutiae(cfg));
		assertEquals(Setup.DEMO_VERSION, fps.iGetReturnCode());
		assertEquals(FPS.PROWESS_Template_Matched, fps.iFpsVerifyMinutiae(a, cfg));
		assertEquals(FPS.PROWESS_Template_Not_Matched, fps.iFpsVerifyMinutiae(b, cfg));
		// iFpsVerifyMatch returns the index of the matching entry (a sits at 1), and
		// iFpsVerifyMany gives 0xFF when its only template, b, does not match.
		assertEquals(1, fps.iFpsVerifyMatch(a, new byte[][] { b, a }));
		assertEquals(0xFF, fps.iFpsVerifyMany(new byte[][] { b }));
		assertEquals(0, fps.iGetCurrentFingerPosition());
		// A null template returns Setup.PARAM_ERROR while the return code reads FPS_INVALID_PARAM,
		// two different codes for the same call.
		assertEquals(Setup.PARAM_ERROR, fps.iFpsVerifyMinutiae(null, cfg));
		assertEquals(FPS.FPS_INVALID_PARAM, fps.iGetReturnCode());
	}

	@Test
	public void fpsDatabaseAddIdentifyRemove() throws Exception {
		com.telrino.sdk.FPS fps = new com.telrino.sdk.FPS(setup, dev.out, dev.in);
		byte[] a = PosDevice.template("thumb".getBytes(), 6);
		assertEquals(1, fps.iCheckDBAvailable());
		// The database holds ten records of two fingers each; adding the same template again under
		// u2 returns 1, so an enrolled template is refused.
		assertEquals(0, fps.iCreateDB(10, 2, FpsConfig.TemplateType.ISO_FMR));
		assertEquals(0, fps.iAddRecord(true, FpsConfig.TemplateType.ISO_FMR, 1, new byte[][] { a }, "u1".getBytes()));
		assertEquals(1, fps.iAddRecord(true, FpsConfig.TemplateType.ISO_FMR, 1, new byte[][] { a }, "u2".getBytes()));
		dev.finger = "thumb".getBytes();
		assertArrayEquals("u1".getBytes(), fps.bIdentifyLive(new FpsConfig()));
		// Once u1 is removed, identifying its template finds nothing, and a second removal returns
		// 1.
		assertEquals(0, fps.iRemoveRecord("u1".getBytes()));
		assertNull(fps.bIdentifyMatch(FpsConfig.TemplateType.ISO_FMR, a));
		assertEquals(1, fps.iRemoveRecord("u1".getBytes()));
	}

	@Test
	public void fpsThroughTheFpsService() throws Exception {
		// Before any service is bound, initFPS and capture both give -100.
		assertEquals(-100, setup.initFPS());
		assertEquals(-100, setup.captureFPSSDK().responseCode);
		Application app = RuntimeEnvironment.getApplication();
		// Model, sensor and service app are set up, and Robolectric routes the bind intent to the
		// service built here, so that the second activation binds to it.
		ShadowBuild.setModel("Leopard+");
		MorphoSensor.attach(app);
		SDKServiceApp.install(app);
		FPS_Service service = Robolectric.buildService(FPS_Service.class).create().get();
		Intent fi = new Intent("com.melleBex.fpssdkservice.FPS_Service").setPackage("com.melleBex.fpssdkservice");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(fi, new ComponentName(app, FPS_Service.class), service.onBind(fi));
		setup.blActivateLibrary(app, new ByteArrayInputStream(new byte[0]));
		// Idling the looper after activation lets initFPS return 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, setup.initFPS());
		// With compression algorithm 2, the captured WSQ image decodes to a 12-byte header plus
		// 256 by 400 pixels, and a template verified against itself matches.
		Setup.fpService.setImgCompressionAlgo(2);
		SensorResponse r = setup.captureFPSSDK();
		assertEquals(0, r.responseCode);
		assertTrue(setup.verifyFPSSDK(r.templateData, r.templateData).isMatched);
		assertEquals(12 + 256 * 400, FpsImageAPI.bConvertWsq2Raw(r.WSQImageData).length);
		// fpService is static, so its settings are put back and it is closed and cleared to keep
		// it out of other tests.
		Setup.fpService.setImgCompressionAlgo(0);
		Setup.fpService.setTimeout(60);
		Setup.fpService.closeFPS();
		Setup.fpService = null;
	}

	@Test
	public void decompressingTheSameImageTwiceGivesTheSamePixels() {
		// The current sensor is a static Setup setting and is chosen before decoding.
		Setup.setCurrCommSensor(Setup.CommSensor.BT_Morpho);
		// Morpho 256x400 header, one-pass layout, a histogram of grey 5 only, the coded bits.
		byte[] img = HexString.hexToBuffer("000A90010001F401F4012C08" + "0100" + "8501BFBFBFBD" + "00000000");
		// Decoding gives 12 + 102400 bytes, and decoding the same input a second time must give
		// identical bytes.
		byte[] first = FpsImageAPI.bGetUncompressedRawData(img);
		assertEquals(12 + 256 * 400, first.length);
		assertArrayEquals(first, FpsImageAPI.bGetUncompressedRawData(img));
	}

	@Test
	public void imageConversionsOfARawImage() {
		// A 12-byte header with byte 1 set to 10, and pixels of i*7, each cut to a byte.
		byte[] raw = new byte[12 + 256 * 400];
		raw[1] = 10;
		for (int i = 12; i < raw.length; i++)
			raw[i] = (byte) (i * 7);
		byte[] bmp = FpsImageAPI.bConvertRaw2bmp(raw);
		// BMP drops the 12 header bytes and adds 1078, so 102400 pixels give 103478 bytes; ISO FIR
		// adds 46 and starts with FIR.
		assertEquals(raw.length - 12 + 1078, bmp.length);
		assertEquals('B', bmp[0]);
		byte[] iso = FpsImageAPI.bConvertRaw2ISOFIR(raw);
		assertEquals("FIR", new String(iso, 0, 3));
		assertEquals(raw.length - 12 + 46, iso.length);
		// Converting the whole raw buffer with its header to WSQ at 3.0 gives null, as does
		// decoding three arbitrary bytes.
		assertNull(FpsImageAPI.bConvertRaw2Wsq(raw, 3.0f, false));
		assertNull(FpsImageAPI.bConvertWsq2Raw(new byte[] { 1, 2, 3 }));
		// The Morpho over Bluetooth that the device reset finds: its header, and the pixels flat at
		// their mean (150) through the WSQ stand-in.
		Setup.setCurrCommSensor(Setup.CommSensor.BT_Morpho);
		byte[] img = new byte[12 + 256 * 400];
		System.arraycopy(HexString.hexToBuffer("000A90010001F401F4012C08"), 0, img, 0, 12);
		for (int i = 12; i < img.length; i++)
			img[i] = (byte) ((i - 12) / 256 % 2 == 0 ? 100 : 200);
		// Only the pixels, without the header, are compressed at 0.75, while the decoded result is
		// compared whole, header included, after the expected pixels are filled.
		byte[] back = FpsImageAPI.bConvertWsq2Raw(FpsImageAPI.bConvertRaw2Wsq(Arrays.copyOfRange(img, 12, img.length), 0.75f, false));
		Arrays.fill(img, 12, img.length, (byte) 150);
		assertArrayEquals(img, back);
	}
}
