/*
 * Runs FPS_Service's fingerprint calls against an NB USB sensor, model NB-65210-S with serial
 * NB0042. The sensor is attached and initialised before every test and closed after it.
 * NBDevice.setPresentedFinger picks the finger the sensor scans next. capture() sets that finger,
 * captures, fails the test unless the code is 0, and returns the template. Tests compare templates
 * of fingers 1, 2 and 3 to check that the same finger matches and different fingers do not.
 */
package com.melleBex.fpssdkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jalvarel.biometrics.NBBiometricsContext;
import com.jalvarel.biometrics.NBBiometricsTemplateType;
import com.jalvarel.devices.NBDevice;
import com.jalvarel.devices.NBUsbSensor;
import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;
import com.renratra.sdkservice.SDKServiceApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The service jobs through FPS_Service's binder with an NB sensor attached by USB. */
@RunWith(RobolectricTestRunner.class)
public class NbFpsServiceTest {
    private AidlFPS fps;

    @Before
    public void startServiceWithNbSensor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKServiceApp.install(app);
        FPS_Service service = Robolectric.buildService(FPS_Service.class).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        fps = AidlFPS.Stub.asInterface(service.onBind(new Intent()));
        // The sensor is attached before InitFPS(102), since init without a sensor fails with -1.
        NBUsbSensor.attach(app, "NB-65210-S", "NB0042");
        assertEquals(0, fps.InitFPS(102));
    }

    @After
    public void close() throws Exception {
        fps.closeFPS();
    }

    private byte[] capture(int finger) throws Exception {
        NBDevice.setPresentedFinger(finger);
        SensorResponse r = fps.captureFPS();
        assertEquals(0, r.responseCode);
        return r.templateData;
    }

    @Test
    public void initFpsOpensTheNbSensor() throws Exception {
        assertEquals("NB-65210-S", fps.getFPSSensorModelNumber());
        FPSDeviceInfo info = fps.getFPSDeviceInfo();
        assertEquals(0, info.getResponseCode());
        assertEquals("NB0042", info.getSerialNumber());
        // The sensor name is the family name "NB", not the model.
        assertEquals("NB", info.getSensorName());
    }

    @Test
    public void captureFpsGivesTheFingersTemplate() throws Exception {
        byte[] template = capture(1);
        assertTrue(template.length > 0);
        // The same finger gives identical bytes on each capture, and a different finger gives
        // different bytes.
        assertTrue(Arrays.equals(template, capture(1)));
        assertFalse(Arrays.equals(template, capture(2)));
        NBDevice.setPresentedFinger(0);
        // With finger 0 set, capture fails with -1.
        assertEquals(-1, fps.captureFPS().responseCode);
    }

    @Test
    public void verifyFpsMatchMatchesOnlyTheSameTemplate() throws Exception {
        byte[] a = capture(1);
        byte[] b = capture(2);
        // clone() shows that the match compares contents, not array identity.
        assertTrue(fps.verifyFPSMatch(a, a.clone()).isMatched);
        assertFalse(fps.verifyFPSMatch(a, b).isMatched);
        // A three-byte array also gives no match.
        assertFalse(fps.verifyFPSMatch(a, new byte[]{1, 2, 3}).isMatched);
    }

    @Test
    public void verifyFpsScansTheLiveFinger() throws Exception {
        byte[] a = capture(1);
        // verifyFPS scans the finger presented now and compares it with a.
        assertTrue(fps.verifyFPS(a).isMatched);
        NBDevice.setPresentedFinger(2);
        assertFalse(fps.verifyFPS(a).isMatched);
    }

    @Test
    public void verifyFpsWithTemplateGivesTheLiveFingersIndex() throws Exception {
        TemplateData[] enrolled = {new TemplateData(capture(2), 6), new TemplateData(capture(1), 6)};
        NBDevice.setPresentedFinger(1);
        SensorVerifyResponse r = fps.verifyFPSWithTemplate(enrolled);
        assertTrue(r.isMatched);
        // Finger 1 is the second entry, so the index is 1; finger 3 matches neither entry.
        assertEquals(1, r.matchedTemplate);
        NBDevice.setPresentedFinger(3);
        assertFalse(fps.verifyFPSWithTemplate(enrolled).isMatched);
    }

    @Test
    public void verifyFormsAndQualityAnswerOnAUniFamilyTerminal() throws Exception {
        // A fresh manager singleton makes the re-init below see the UniPOS A5 model.
        ReflectionHelpers.setStaticField(USB_FPSManager.class, "instance", null);
        ShadowBuild.setModel("UniPOS A5");
        try {
            // Re-initialising the already open sensor still returns 0.
            assertEquals(0, fps.InitFPS(102));
            byte[] b = capture(2);
            byte[] a = capture(1);
            // Quality equals what the NB library reads from a, the last captured template, loaded
            // as ISO.
            assertEquals(new NBBiometricsContext(null).loadTemplate(NBBiometricsTemplateType.ISO, a).getQuality(),
                    fps.getImageQuality());
            TemplateData[] enrolled = {new TemplateData(b, 6), new TemplateData(a, 6)};
            // Offline, a is compared with each entry and hits the second one, index 1.
            assertEquals(1, fps.verifyFPSWithTemplate(a, enrolled).matchedTemplate);
            capture(1);
            SensorVerifyImageResponse r = fps.verifyFPS(a, true);
            assertTrue(r.isMatched);
            // The image form also returns BMP bytes of the live scan.
            assertTrue(r.BMPImageData.length > 0);
            NBDevice.setPresentedFinger(2);
            assertFalse(fps.verifyFPS(a, true).isMatched);
            // Closing and re-initialising shows that the list verify still works after a fresh
            // open on this model.
            fps.closeFPS();
            NBDevice.setPresentedFinger(1);
            assertEquals(0, fps.InitFPS(102));
            assertEquals(1, fps.verifyFPSWithTemplate(enrolled).matchedTemplate);
        } finally {
            // Clears the singleton so later tests build their own manager.
            ReflectionHelpers.setStaticField(USB_FPSManager.class, "instance", null);
        }
    }
}
