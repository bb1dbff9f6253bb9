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

import com.evbefen.iddk.android.IriShieldCamera;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoSensor;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Morpho path of USB_FPSManager, with a Morpho sensor attached by USB. */
@RunWith(RobolectricTestRunner.class)
public class MorphoUsbFpsManagerTest {

    private final USB_FPSManager fps = USB_FPSManager.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        fps.setContext(context);
    }

    @After
    public void close() {
        fps.closeFPS();
        fps.setImgCompressionAlgo(0);
        MorphoDevice.presentFinger(1, 96);
    }

    private byte[] captureFinger(int finger) {
        MorphoDevice.presentFinger(finger, 96);
        byte[] template = fps.captureFPS().templateData;
        MorphoDevice.presentFinger(1, 96);
        return template;
    }

    @Test
    public void initFpsFindsTheMorphoSensorAmongTheUsbDevices() {
        assertEquals(-1, fps.InitFPS());
        UsbDevice camera = IriShieldCamera.attach(context);
        assertEquals(-1, fps.InitFPS());
        UsbDevice sensor = MorphoSensor.attach(context);
        assertEquals(0, fps.InitFPS());
        fps.closeFPS();
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(sensor);
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(camera);
        assertEquals(-1, fps.InitFPS());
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
    public void captureFpsGivesTemplateAndWsqImages() {
        MorphoSensor.attach(context);
        assertEquals(0, fps.InitFPS());
        assertEquals(0, (int) fps.setImgCompressionAlgo(2));
        SensorResponse r = fps.captureFPS();
        assertEquals(0, r.responseCode);
        assertTrue(r.templateData.length > 0);
        assertArrayEquals(r.templateData, r.responseData);
        assertEquals(r.WSQImageData.length + 46, r.ISOImageData.length);
        assertNotNull(r.BMPImageData);
        MorphoDevice.presentFinger(0, 0);
        r = fps.captureFPS();
        assertEquals(-19, r.responseCode);
        assertNull(r.templateData);
        assertEquals(-102, (int) fps.getImageQuality());
    }

    @Test
    public void verifyFpsMatchesOnlyTheSameFinger() {
        MorphoSensor.attach(context);
        fps.InitFPS();
        byte[] mine = captureFinger(1);
        SensorVerifyResponse r = fps.verifyFPS(mine);
        assertEquals(0, r.responseCode);
        assertTrue(r.isMatched && r.similarity > 0);
        r = fps.verifyFPS(captureFinger(2));
        assertEquals(-75, r.responseCode);
        assertFalse(r.isMatched);
    }

    @Test
    public void verifyFpsMatchComparesTwoTemplates() {
        MorphoSensor.attach(context);
        fps.InitFPS();
        byte[] a = captureFinger(1);
        assertTrue(fps.verifyFPSMatch(a, a).isMatched);
        assertEquals(-75, fps.verifyFPSMatch(a, captureFinger(2)).responseCode);
    }

    @Test
    public void verifyFpsWithTemplateGivesTheMatchingIndex() {
        MorphoSensor.attach(context);
        fps.InitFPS();
        byte[] a = captureFinger(1);
        TemplateData other = new TemplateData(captureFinger(2), 6);
        TemplateData[] enrolled = {other, new TemplateData(a, 6)};
        SensorVerifyResponse offline = fps.verifyFPSWithTemplate(a, enrolled);
        assertEquals(0, offline.responseCode);
        assertEquals(1, offline.matchedTemplate);
        SensorVerifyResponse live = fps.verifyFPSWithTemplate(enrolled);
        assertEquals(0, live.responseCode);
        assertEquals(1, live.matchedTemplate);
        live = fps.verifyFPSWithTemplate(new TemplateData[]{other});
        assertEquals(-75, live.responseCode);
        assertFalse(live.isMatched);
        assertEquals(-75, fps.verifyFPSWithTemplate(a, new TemplateData[]{other}).responseCode);
    }
}
