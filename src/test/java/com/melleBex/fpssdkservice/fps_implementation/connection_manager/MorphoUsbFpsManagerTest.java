package com.melleBex.fpssdkservice.fps_implementation.connection_manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jalravik.android.usb.USBDeviceAttributes;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoSensor;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.vendors.Morpho_FPS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Morpho path as USB_FPSManager drives it (USBManagerEsys picks the sensor, Morpho_FPS runs
 * it with the manager's defaults: timeout 60, template 6, no compression), with a Morpho sensor
 * attached by USB.
 */
@RunWith(RobolectricTestRunner.class)
public class MorphoUsbFpsManagerTest {

    private final Morpho_FPS fps = new Morpho_FPS(false);
    private Context context;
    private UsbDevice sensor;

    @Before
    public void attachSensor() {
        context = RuntimeEnvironment.getApplication();
        sensor = MorphoSensor.attach(context);
    }

    @After
    public void close() {
        fps.closeFPS();
    }

    private boolean init() {
        USBManagerEsys esys = USBManagerEsys.getInstance();
        esys.setContext(context, context.getPackageName());
        USBDeviceAttributes atr = esys.getScanDevice();
        return atr != null && esys.getBioType(atr.getFreindlyName()) == USBManagerEsys.BioType.Morpho
                && fps.InitFPS(0, context);
    }

    private byte[] captureFinger(int finger) {
        MorphoDevice.presentFinger(finger, 96);
        byte[] template = fps.captureFPS(60, 0, 6).templateData;
        MorphoDevice.presentFinger(1, 96);
        return template;
    }

    @Test
    public void initFpsOpensTheMorphoSensorAndFailsWithoutOne() {
        assertTrue(init());
        fps.closeFPS();
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(sensor);
        assertNull(USBManagerEsys.getInstance().getScanDevice());
    }

    @Test
    public void bioTypeComesFromTheNameTokens() {
        USBManagerEsys esys = USBManagerEsys.getInstance();
        assertEquals(USBManagerEsys.BioType.Morpho, esys.getBioType("MSO 1300 E3"));
        assertEquals(USBManagerEsys.BioType.PelnofenA600, esys.getBioType("TrustFinger A600"));
        assertEquals(USBManagerEsys.BioType.NbSensor, esys.getBioType("NB-65210-S"));
        assertEquals(USBManagerEsys.BioType.Invalid, esys.getBioType("IriShield-USB MK2120U"));
    }

    @Test
    public void captureFpsGivesTheFingersTemplate() {
        init();
        SensorResponse r = fps.captureFPS(60, 0, 6);
        assertEquals(0, r.responseCode);
        assertTrue(r.templateData.length > 0);
        assertArrayEquals(r.templateData, r.responseData);
    }

    @Test
    public void wsqCompressionGivesWsqAndIsoImages() {
        init();
        SensorResponse r = fps.captureFPS(60, 2, 6);
        assertEquals(0, r.responseCode);
        assertEquals(r.WSQImageData.length + 46, r.ISOImageData.length);
        assertNotNull(r.BMPImageData);
    }

    @Test
    public void verifyFpsMatchesOnlyTheSameFinger() {
        init();
        byte[] mine = captureFinger(1);
        byte[] other = captureFinger(2);
        SensorVerifyResponse r = fps.verifyFPS(mine, 60, 6, 0);
        assertEquals(0, r.responseCode);
        assertTrue(r.isMatched && r.similarity > 0);
        r = fps.verifyFPS(other, 60, 6, 0);
        assertEquals(-75, r.responseCode);
        assertFalse(r.isMatched);
    }

    @Test
    public void verifyFpsMatchComparesTwoTemplates() {
        init();
        byte[] a = captureFinger(1);
        byte[] b = captureFinger(2);
        assertTrue(fps.verifyFPSMatch(a, a, 6).isMatched);
        assertEquals(-75, fps.verifyFPSMatch(a, b, 6).responseCode);
    }

    @Test
    public void verifyFpsWithTemplateOfflineGivesTheMatchingIndex() {
        init();
        byte[] a = captureFinger(1);
        TemplateData[] enrolled = {new TemplateData(captureFinger(2), 6), new TemplateData(a, 6)};
        SensorVerifyResponse r = fps.verifyFPSWithTemplate(a, enrolled, 6);
        assertEquals(0, r.responseCode);
        assertEquals(1, r.matchedTemplate);
    }

    @Test
    public void verifyFpsWithTemplateLiveGivesTheMatchingIndex() {
        init();
        TemplateData[] enrolled = {new TemplateData(captureFinger(2), 6), new TemplateData(captureFinger(1), 6)};
        SensorVerifyResponse r = fps.verifyFPSWithTemplate(enrolled, 60, 6, 0);
        assertEquals(0, r.responseCode);
        assertTrue(r.isMatched);
        assertEquals(1, r.matchedTemplate);
    }
}
