/*
 * Drives the FPS calls end to end through FPS_Service's binder, against a shadowed TrustFinger
 * stack with a FakeA600 attached. Before each test, the SDK service app is installed and the
 * service is created and bound. The main looper is then idled, and the binder from onBind is
 * wrapped as AidlFPS. The sensor is attached, and InitFPS(102) must return 0 before any test body
 * runs. After each test, the reader is closed and the timeout is put back to 60.
 */
package com.melleBex.fpssdkservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.renratra.sdkservice.SDKServiceApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.trustfinger.FakeA600;
import stubs.trustfinger.ShadowA600Connection;
import stubs.trustfinger.ShadowDeviceDriver;
import stubs.trustfinger.ShadowTrustFinger;
import stubs.trustfinger.ShadowTrustFingerDevice;

/** The FPS jobs through FPS_Service's binder with a Pelnofen A600 attached (the TrustFinger path). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTrustFinger.class, ShadowDeviceDriver.class, ShadowTrustFingerDevice.class,
        ShadowA600Connection.class})
public class PelnofenServiceBinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AidlFPS fps;
    private FakeA600 sensor;

    @Before
    public void startServiceWithTheA600() throws Exception {
        SDKServiceApp.install(app);
        FPS_Service service = Robolectric.buildService(FPS_Service.class).create().bind().get();
        // Idled before onBind, so that anything the service posted to the main thread while it was
        // being created has already run.
        shadowOf(Looper.getMainLooper()).idle();
        fps = AidlFPS.Stub.asInterface(service.onBind(new Intent()));
        // Kept in a field so tests can change which finger lies on the sensor.
        sensor = FakeA600.attach(app, 3);
        assertEquals(0, fps.InitFPS(102));
    }

    @After
    public void closeFps() throws Exception {
        fps.closeFPS();
        // Puts the timeout back to 60, because captureTimesOutWithNoFingerOnTheSensor lowers it to
        // 1 through the same binder.
        fps.setTimeout(60);
    }

    @Test
    public void initReportsTheA600ModelAndSerial() throws Exception {
        assertEquals(FakeA600.PRODUCT, fps.getFPSSensorModelNumber());
        FPSDeviceInfo info = fps.getFPSDeviceInfo();
        assertEquals(0, info.getResponseCode());
        assertEquals(FakeA600.SERIAL, info.getSerialNumber());
        assertEquals(FakeA600.PRODUCT, info.getSensorName());
    }

    @Test
    public void captureGivesAnIsoTemplateAndABmpImage() throws Exception {
        SensorResponse capture = fps.captureFPS();
        assertEquals(0, capture.responseCode);
        assertArrayEquals(new byte[] {0x46, 0x4D, 0x52, 0x00}, Arrays.copyOf(capture.templateData, 4));
        assertArrayEquals(new byte[] {'B', 'M'}, Arrays.copyOf(capture.BMPImageData, 2));
        // An 8-bit BMP carries a 14-byte file header, a 40-byte info header and a 256-entry
        // palette of 4 bytes each, 1078 bytes in all, followed by 300 by 400 one-byte pixels. A
        // 300-pixel row is already a multiple of 4, so no row padding is added.
        assertEquals(1078 + 300 * 400, capture.BMPImageData.length);
    }

    @Test
    public void verifyMatchesTheCapturedFingerAndRejectsAnother() throws Exception {
        byte[] template = fps.captureFPS().templateData;
        SensorVerifyResponse same = fps.verifyFPS(template);
        assertEquals(0, same.responseCode);
        assertTrue(same.isMatched);
        // Changing the finger makes the live finger differ from the captured template, so the same
        // template must now be refused with -75.
        sensor.setFinger(8);
        SensorVerifyResponse other = fps.verifyFPS(template);
        assertEquals(-75, other.responseCode);
        assertFalse(other.isMatched);
    }

    @Test
    public void captureTimesOutWithNoFingerOnTheSensor() throws Exception {
        sensor.setFinger(0);
        assertEquals(0, fps.setTimeout(1));
        assertEquals(-19, fps.captureFPS().responseCode);
        // With no successful capture, the quality query returns the code -102 instead of a quality
        // value.
        assertEquals(-102, fps.getImageQuality());
    }

    @Test
    public void templateFormatFourIsNotSupportedByThisAdapter() throws Exception {
        assertEquals(-101, fps.setTemplate(4));
        // The refused format leaves the template format at 6.
        assertEquals(6, fps.getTemplate());
    }
}
