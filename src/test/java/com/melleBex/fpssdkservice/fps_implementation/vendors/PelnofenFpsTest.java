package com.melleBex.fpssdkservice.fps_implementation.vendors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import stubs.trustfinger.FakeA600;
import stubs.trustfinger.ShadowA600Connection;
import stubs.trustfinger.ShadowDeviceDriver;
import stubs.trustfinger.ShadowTrustFinger;
import stubs.trustfinger.ShadowTrustFingerDevice;

/** The A600 adapter as USB_FPSManager drives it: init, sensor info, capture, verify. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTrustFinger.class, ShadowDeviceDriver.class, ShadowTrustFingerDevice.class,
        ShadowA600Connection.class})
public class PelnofenFpsTest {
    @Test
    public void initCaptureAndVerifyOnTheA600() {
        Application app = RuntimeEnvironment.getApplication();
        FakeA600 sensor = FakeA600.attach(app, 2);
        Pelnofen_FPS fps = new Pelnofen_FPS(true);
        assertTrue(fps.InitFPS(0, app));
        assertEquals(FakeA600.PRODUCT, fps.getFPSSensorModelNumber());
        assertEquals(FakeA600.SERIAL, fps.getSerialNumber());

        SensorResponse capture = fps.captureFPS(10, 0, 6);
        assertEquals(0, capture.responseCode);
        assertArrayEquals(new byte[] {'F', 'M', 'R', 0}, Arrays.copyOf(capture.templateData, 4));
        assertEquals(1078 + 300 * 400, capture.BMPImageData.length);
        assertArrayEquals(new byte[] {'F', 'I', 'R', 0}, Arrays.copyOf(capture.ISOImageData, 4));

        SensorVerifyResponse same = fps.verifyFPS(capture.templateData, 10, 6, 0);
        assertEquals(0, same.responseCode);
        assertTrue(same.isMatched);
        sensor.setFinger(7);
        SensorVerifyResponse other = fps.verifyFPS(capture.templateData, 10, 6, 0);
        assertEquals(-75, other.responseCode);
        assertFalse(other.isMatched);
    }
}
