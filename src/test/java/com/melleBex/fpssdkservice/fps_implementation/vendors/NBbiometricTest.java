package com.melleBex.fpssdkservice.fps_implementation.vendors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvarel.devices.NBDevice;
import com.jalvarel.devices.NBUsbSensor;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The NB adapter as USB_FPSManager drives it, on an NB sensor attached by USB. */
@RunWith(RobolectricTestRunner.class)
public class NBbiometricTest {

    private NBbiometric nb;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        NBUsbSensor.attach(context, "NB-65210-S", "NB0042");
        nb = new NBbiometric(false);
        assertTrue(nb.InitFPS(102, context));
    }

    private byte[] capture(int finger) {
        NBDevice.setPresentedFinger(finger);
        SensorResponse r = nb.captureFPS(60, 0, 6);
        assertEquals(0, r.responseCode);
        return r.templateData;
    }

    @Test
    public void initFindsTheUsbSensor() {
        assertEquals("NB-65210-S", nb.getFPSSensorModelNumber());
        assertEquals("NB0042", nb.getSerialNumber());
        assertEquals("NB", nb.getSensorName());
    }

    @Test
    public void captureGivesTheFingersTemplateAndImage() {
        NBDevice.setPresentedFinger(1);
        SensorResponse r = nb.captureFPS(60, 0, 6);
        assertEquals(0, r.responseCode);
        assertArrayEquals(r.templateData, r.responseData);
        assertEquals(300 * 400, r.BMPImageData.length);
        assertArrayEquals(r.templateData, capture(1));
        assertFalse(Arrays.equals(r.templateData, capture(2)));
        NBDevice.setPresentedFinger(0);
        assertNull(nb.captureFPS(60, 0, 6));
    }

    @Test
    public void verifyFPSMatchComparesTwoTemplates() {
        byte[] a = capture(1);
        byte[] b = capture(2);
        assertTrue(nb.verifyFPSMatch(a, a.clone(), 6).isMatched);
        assertFalse(nb.verifyFPSMatch(a, b, 6).isMatched);
        assertFalse(nb.verifyFPSMatch(a, new byte[]{1, 2, 3}, 6).isMatched);
    }

    @Test
    public void verifyFPSScansTheLiveFinger() {
        byte[] a = capture(1);
        assertTrue(nb.verifyFPS(a, 60, 6, 0).isMatched);
        NBDevice.setPresentedFinger(2);
        assertFalse(nb.verifyFPS(a, 60, 6, 0).isMatched);
    }

    @Test
    public void verifyFPSWithTemplateFindsTheLiveFinger() {
        TemplateData[] enrolled = {new TemplateData(capture(2), 6), new TemplateData(capture(1), 6)};
        NBDevice.setPresentedFinger(1);
        SensorVerifyResponse r = nb.verifyFPSWithTemplate(enrolled, 60, 6, 0);
        assertTrue(r.isMatched);
        assertEquals(1, r.matchedTemplate);
        NBDevice.setPresentedFinger(3);
        assertFalse(nb.verifyFPSWithTemplate(enrolled, 60, 6, 0).isMatched);
    }
}
