/*
 * Exercises the POS SDK's device jobs through the com.telrino.sdk wrappers, each built over a
 * PosDevice's out and in streams. Before each test the library is activated with an empty licence
 * stream. That activation fails and leaves the SDK in demo mode, so most tests check both what
 * still works and which return code demo mode gives instead. Robolectric supplies the Android
 * application and main looper that activation needs.
 */
package com.dorrivio.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrivio.standin.PosDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;

/** The POS SDK's jobs on the stand-in device, through the telrino wrappers, in demo mode. */
@RunWith(RobolectricTestRunner.class)
public class PosPeripheralJobsTest {

	/**
	 * JUnit builds a new instance for each test method, so each test gets its own device, and
	 * names, inserted cards or swiped tracks from one test do not reach the next.
	 */
	private final PosDevice dev = new PosDevice();
	private com.telrino.sdk.Setup setup;

	@Before
	public void activateWithoutLicence() throws Exception {
		setup = new com.telrino.sdk.Setup();
		// Zero licence bytes make activation return false, and this assertion pins that failure so
		// every test below runs against the demo-mode setup.
		assertEquals(false, setup.blActivateLibrary(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[0])));
	}

	@Test
	public void noLicenceGivesDemoModeAndRefusedLinkCalls() {
		// Pending main-looper tasks are run first, so an alert dialog shown from them can be found
		// by getLatestAlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(false, setup.isLibActivated());
		assertTrue(setup.getSdkDetails().contains("3.4.1"));
		// Device link calls give DEMO_VERSION, yet setting the Bluetooth name succeeds and reaches
		// the device, and an empty name is rejected with PARAM_ERROR.
		assertEquals(Setup.DEMO_VERSION, setup.iIsDeviceConnected(dev.out, dev.in));
		assertEquals(Setup.DEMO_VERSION, setup.iResetDevice(dev.out, dev.in));
		assertEquals(Setup.DEMO_VERSION, setup.iReInitializeStreams(dev.out, dev.in));
		assertEquals(Setup.SUCCESS, setup.iSetBtNameAdd(dev.out, dev.in, "POS1", "0011"));
		assertEquals("POS1", dev.btName);
		assertEquals(Setup.PARAM_ERROR, setup.iSetBtNameAdd(dev.out, dev.in, "", "0011"));
	}

	@Test
	public void firmwareAuthentication() throws Exception {
		AuthenticateDev auth = new AuthenticateDev(dev.out, dev.in);
		// The default key authenticates, and the two other keys separate the codes: the nine-byte
		// one gives PARAM_ERROR, the ten-byte one WRONG_KEY.
		assertEquals(AuthenticateDev.SUCCESS, auth.iAuthenticate(auth.getDefaultKey()));
		assertEquals(AuthenticateDev.PARAM_ERROR, auth.iAuthenticate("IMPRESSIV".getBytes()));
		assertEquals(AuthenticateDev.WRONG_KEY, auth.iAuthenticate("EXPRESSIVE".getBytes()));
	}

	@Test
	public void baudChangeIsRefusedInDemo() throws Exception {
		com.telrino.sdk.BaudChange bc = new com.telrino.sdk.BaudChange(setup, dev.out, dev.in);
		// Both baud changes are refused in demo mode, including iSwitchBT1152, which takes its own
		// streams.
		assertEquals(BaudChange.BC_DEMO_VERSION, bc.iResetPeripheral9600());
		assertEquals(BaudChange.BC_DEMO_VERSION, bc.iSwitchBT1152(dev.out, dev.in));
	}

	@Test
	public void magstripeReadsTracksThenDemoRefusesThem() throws Exception {
		com.telrino.sdk.MagCard mag = new com.telrino.sdk.MagCard(setup, dev.out, dev.in);
		// Tracks 1 and 2 are queued with no third track. The read itself reports MAG_SUCCESS, but
		// fetching track 1 gives null and sets MAG_DEMO_VERSION, so the return code must be read
		// after each getter.
		dev.swipeCard("%B4111111111111111^DOE/J^2512?", ";4111111111111111=2512?", null);
		mag.vReadMagCardData(8000);
		assertEquals(MagCard.MAG_SUCCESS, mag.iGetReturnCode());
		assertNull(mag.sGetTrack1Data());
		assertEquals(MagCard.MAG_DEMO_VERSION, mag.iGetReturnCode());
		// A zero timeout is rejected as MAG_PARAM_ERROR.
		mag.vReadMagCardData(0);
		assertEquals(MagCard.MAG_PARAM_ERROR, mag.iGetReturnCode());
	}

	@Test
	public void smartCardSelectPowerStatusThenDemoRefusesApdu() throws Exception {
		// The card is inserted before the wrapper is built; reader selection takes the primary
		// reader and rejects 99.
		dev.insertCard(PosDevice.MODE_SC1, new byte[] { 0x3B, 0x02, 0x14, 0x50 });
		com.telrino.sdk.SmartCard sc = new com.telrino.sdk.SmartCard(setup, dev.out, dev.in);
		assertEquals(SmartCard.SC_SUCCESS, sc.iSelectSCReader(SmartCard.SC_PrimarySCReader));
		assertEquals(SmartCard.PARAM_ERROR, sc.iSelectSCReader(99));
		byte[] atr = new byte[256];
		// Power-up copies the four inserted ATR bytes into atr and returns their count, and the
		// card then reports inserted and powered; only the APDU exchange is refused.
		assertEquals(4, sc.iSCPowerUpCommand((byte) 0, atr));
		assertEquals(0x3B, atr[0]);
		assertEquals(SmartCard.SC_INSERTED_AND_POWERED, sc.iSCGetCardStatus());
		assertEquals(Setup.DEMO_VERSION, sc.iSendReceiveApduCommand("00A40004023F00", new byte[256]));
	}

	@Test
	public void samAndContactlessAreNotEnabledInDemo() throws Exception {
		com.telrino.sdk.SAM sam = new com.telrino.sdk.SAM(setup, dev.out, dev.in);
		// SAM and contactless return null data and SM_INACTIVE_PERIPHERAL rather than
		// DEMO_VERSION, and the contactless wrapper needs its own com.cynevio.api Setup, activated
		// the same empty way.
		assertNull(sam.bPowerUpCommand((byte) 0));
		assertEquals(Setup.SM_INACTIVE_PERIPHERAL, sam.iGetReturnCode());
		com.cynevio.api.Setup cy = new com.cynevio.api.Setup();
		cy.blActivateLibrary(RuntimeEnvironment.getApplication(), new ByteArrayInputStream(new byte[0]));
		com.telveria.api.Clscr cl = new com.telveria.api.Clscr(cy, dev.out, dev.in);
		assertNull(cl.bGetATQ());
		assertEquals(Setup.SM_INACTIVE_PERIPHERAL, cl.iGetReturnCode());
	}

	@Test
	public void serialPortsRefuseDataInDemo() throws Exception {
		com.telrino.sdk.SerialPort1 sp1 = new com.telrino.sdk.SerialPort1(setup, dev.out, dev.in);
		// Both serial ports give null data and DEMO_VERSION.
		assertNull(sp1.bReadBinaryData(2000, 4));
		assertEquals(Setup.DEMO_VERSION, sp1.iGetReturnCode());
		com.telrino.sdk.SerialPort2 sp2 = new com.telrino.sdk.SerialPort2(setup, dev.out, dev.in);
		assertNull(sp2.stScanBarCode(2000));
		assertEquals(Setup.DEMO_VERSION, sp2.iGetReturnCode());
	}

	@Test
	public void byteBufferRoundTripThroughWrapper() throws Exception {
		// Values are removed in the order they were appended, and the int 5 reads back as 0,0,0,5,
		// most significant byte first.
		com.cynevio.api.ByteBuffer b = new com.cynevio.api.ByteBuffer();
		b.appendByte((byte) 7);
		b.appendShort((short) -2);
		b.appendInt(0x01020304);
		b.appendCString("ab");
		b.appendInt(5);
		assertEquals(7, b.removeByte());
		assertEquals(-2, b.removeShort());
		assertEquals(0x01020304, b.removeInt());
		assertEquals("ab", b.removeCString());
		// readBytes(4) copies the next four bytes, yet removeInt still returns 5 after it, so
		// readBytes leaves the read position where it was.
		com.cynevio.api.ByteBuffer rest = b.readBytes(4);
		assertArrayEquals(new byte[] { 0, 0, 0, 5 }, rest.getBuffer());
		assertEquals(5, b.removeInt());
		// Removing past the end must throw; assertTrue(false) fails the test if it does not.
		try {
			b.removeByte();
			assertTrue(false);
		} catch (Exception expected) {
		}
	}
}
