/*
 * Drives FPS_Service through its AIDL binder with a Morpho USB sensor attached on demand. It
 * checks response codes for init, settings, capture and the verify forms. Before each test the SDK
 * service is installed, FPS_Service is created and bound, and its binder is wrapped as AidlFPS.
 * After each test the sensor is closed and template, timeout and compression are set back to 6, 60
 * and 0. One test sends the calls through a binder that hides its local interface, so they are
 * parceled through transact; another rebuilds the service under a UniPOS A5 model to check the
 * busy counter.
 */
package com.melleBex.fpssdkservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;

import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoSensor;
import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.FingerPositionCallback;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;
import com.melleBex.fpssdkservice.support.PrintLog;
import com.renratra.sdkservice.Mode;
import com.renratra.sdkservice.SDKService;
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

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The service jobs through FPS_Service's binder, with a Morpho sensor and the SDK service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FpsServiceBinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records what the service asked of the SDK service, such as enabling logging and each USB
     * mode switch in usbModes.
     */
    private SDKService sdk;
    private FPS_Service service;
    private AidlFPS fps;

    @Before
    public void startService() {
        sdk = SDKServiceApp.install(app);
        // create() then bind() runs the service lifecycle; idling the looper lets posted startup
        // work run before tests read isServiceConnected.
        service = Robolectric.buildService(FPS_Service.class).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        // asInterface on an in-process binder returns the local stub, so these calls skip
        // parceling.
        fps = AidlFPS.Stub.asInterface(service.onBind(new Intent()));
    }

    @After
    public void resetSettings() throws Exception {
        // Runs even after a failed test, so the next test starts with no open sensor and with the
        // defaults that settingsKeepOnlyValidValues asserts first.
        fps.closeFPS();
        fps.setTemplate(6);
        fps.setTimeout(60);
        fps.setImgCompressionAlgo(0);
    }

    private void attachMorpho() {
        MorphoSensor.attach(app);
    }

    @Test
    public void startBindsTheSdkServiceAndWritesTheLogFile() throws Exception {
        assertTrue(sdk.logEnabled);
        assertTrue(FPS_Service.isServiceConnected);
        // onBind hands back the same binder object on every call.
        assertSame(service.onBind(new Intent()), service.onBind(new Intent()));
        fps.getServiceSDKVersion();
        String log = new String(Files.readAllBytes(PrintLog.logFile.toPath()));
        // The log name is FPS_SDK followed by eight digits and .txt.
        assertTrue(PrintLog.logFile.getName().matches("FPS_SDK\\d{8}\\.txt"));
        assertTrue(log.contains("App Version: 02.01.01-01"));
        assertTrue(log.contains("FPS_Service"));
    }

    @Test
    public void versionAndCommunicationTypes() throws Exception {
        assertEquals("02.01.01-01", fps.getServiceSDKVersion());
        // Type 101 returns 0 without any sensor, while unknown types such as 7 or 5 give 103.
        assertEquals(103, fps.InitFPS(7));
        assertEquals(0, fps.InitFPS(101));
        assertEquals(0, fps.InitIRIS(101));
        assertEquals(103, fps.InitIRIS(5));
    }

    @Test
    public void initAndCloseFpsOnTheAttachedSensor() throws Exception {
        // With no sensor attached, init fails with -1 and the info calls fall back to "Not
        // available" and -1.
        assertEquals(-1, fps.InitFPS(102));
        assertEquals("Not available", fps.getFPSSensorModelNumber());
        assertEquals(-1, fps.getFPSDeviceInfo().getResponseCode());
        // A sensor that can't be opened (no USB permission) fails the init.
        UsbDevice device = MorphoSensor.attach(app);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).revokePermission(device, app.getPackageName());
        assertEquals(-1, fps.InitFPS(102));
        // A fresh attach gives a device that init can open.
        attachMorpho();
        assertEquals(0, fps.InitFPS(102));
        assertEquals("MorphoSmart MSO 1300 E3", fps.getFPSSensorModelNumber());
        assertEquals(0, fps.getFPSDeviceInfo().getResponseCode());
        // The serial reported for this sensor is its USB device path.
        assertEquals("/dev/bus/usb/001/003", fps.getFPSDeviceInfo().getSerialNumber());
        assertEquals(0, fps.closeFPS());
        // usbModes keeps every switch, so its last entry shows that close switched back to Device.
        assertEquals(Mode.Device, sdk.usbModes.get(sdk.usbModes.size() - 1));
        // A second close on an already closed sensor still returns 0.
        assertEquals(0, fps.closeFPS());
    }

    @Test
    public void settingsKeepOnlyValidValues() throws Exception {
        assertEquals(6, fps.getTemplate());
        assertEquals(0, fps.setTemplate(4));
        // 3 is refused with -5 and the stored template stays 4.
        assertEquals(-5, fps.setTemplate(3));
        assertEquals(4, fps.getTemplate());
        assertEquals(60, fps.getTimeout());
        assertEquals(0, fps.setTimeout(30));
        // Both 121 and 0 are refused with -5, and the stored 30 is kept.
        assertEquals(-5, fps.setTimeout(121));
        assertEquals(-5, fps.setTimeout(0));
        assertEquals(30, fps.getTimeout());
        // The security level needs an open sensor: -1 before init, 0 after it, and -5 for 9.
        assertEquals(-1, fps.setFFDSecurityLevel(3));
        attachMorpho();
        assertEquals(0, fps.InitFPS(102));
        assertEquals(0, fps.setImgCompressionAlgo(2));
        // An unsupported compression value gives -101, unlike the -5 the other setters use.
        assertEquals(-101, fps.setImgCompressionAlgo(5));
        assertEquals(2, fps.getImgCompressionAlgo());
        assertEquals(0, fps.setFFDSecurityLevel(3));
        assertEquals(-5, fps.setFFDSecurityLevel(9));
    }

    @Test
    public void captureAndVerifyTheCapturedFinger() throws Exception {
        assertEquals(-1, fps.captureFPS().responseCode);
        attachMorpho();
        assertEquals(0, fps.InitFPS(102));
        // Quality reads -102 before any capture and 80 after one.
        assertEquals(-102, fps.getImageQuality());
        List<Integer> positions = new ArrayList<>();
        // The callback is a Stub so it can cross the binder; capture reports finger positions
        // through it.
        assertEquals(0, fps.enableFingerPositionUpdates(new FingerPositionCallback.Stub() {
            @Override
            public void getFingerPositionUpdates(int position) {
                positions.add(position);
            }
        }));
        SensorResponse capture = fps.captureFPS();
        assertEquals(0, capture.responseCode);
        // The captured template comes back in both templateData and responseData, with equal
        // bytes.
        assertArrayEquals(capture.templateData, capture.responseData);
        assertFalse(positions.isEmpty());
        assertEquals(80, fps.getImageQuality());
        SensorVerifyResponse verify = fps.verifyFPS(capture.templateData);
        assertEquals(0, verify.responseCode);
        assertTrue(verify.isMatched);
        assertTrue(verify.similarity > 0);
        SensorVerifyImageResponse withImage = fps.verifyFPS(capture.templateData, true);
        assertEquals(0, withImage.responseCode);
        assertTrue(withImage.isMatched);
        assertTrue(fps.verifyFPSMatch(capture.templateData, capture.templateData).isMatched);
        // -5 is the answer to a null template in every verify form.
        assertEquals(-5, fps.verifyFPS(null).responseCode);
        assertEquals(-5, fps.verifyFPS(null, true).responseCode);
        assertEquals(-5, fps.verifyFPSMatch(null, capture.templateData).responseCode);
        // Changing the presented finger makes later scans differ from finger 1's template, which
        // verify reports as -75 rather than as code 0 with no match.
        MorphoDevice.presentFinger(2, 96);
        assertEquals(-75, fps.verifyFPS(capture.templateData).responseCode);
        assertEquals(-75, fps.verifyFPSMatch(capture.templateData, fps.captureFPS().templateData).responseCode);
    }

    @Test
    public void verifyAgainstTemplateLists() throws Exception {
        attachMorpho();
        assertEquals(0, fps.InitFPS(102));
        byte[] first = fps.captureFPS().templateData;
        MorphoDevice.presentFinger(2, 96);
        byte[] second = fps.captureFPS().templateData;
        // Finger 2 is still presented, so the live verify hits entry 1, while matching first
        // offline hits entry 0.
        TemplateData[] list = {new TemplateData(first, 6), new TemplateData(second, 6)};
        SensorVerifyResponse live = fps.verifyFPSWithTemplate(list);
        assertEquals(0, live.responseCode);
        assertEquals(1, live.matchedTemplate);
        SensorVerifyImageResponse liveImage = fps.verifyFPSWithTemplate(list, true);
        assertEquals(0, liveImage.responseCode);
        assertEquals(1, liveImage.matchedTemplate);
        SensorVerifyResponse offline = fps.verifyFPSWithTemplate(first, list);
        assertEquals(0, offline.responseCode);
        assertEquals(0, offline.matchedTemplate);
        assertEquals(-5, fps.verifyFPSWithTemplate((TemplateData[]) null).responseCode);
        assertEquals(-5, fps.verifyFPSWithTemplate(null, true).responseCode);
        assertEquals(-5, fps.verifyFPSWithTemplate(first, null).responseCode);
        // A list of 21 entries is refused with -5, as is an entry whose type is 3.
        TemplateData[] tooMany = new TemplateData[21];
        Arrays.fill(tooMany, list[0]);
        assertEquals(-5, fps.verifyFPSWithTemplate(first, tooMany).responseCode);
        assertEquals(-5, fps.verifyFPSWithTemplate(new TemplateData[]{new TemplateData(first, 3)}).responseCode);
    }

    @Test
    public void proxyCallsGiveTheLocalResults() throws Exception {
        IBinder local = service.onBind(new Intent());
        // Returning no local interface makes asInterface build a proxy, so every call is parceled
        // and sent through transact into the real stub.
        AidlFPS proxy = AidlFPS.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
        // Confirms that the proxy path is taken, not the local stub.
        assertFalse(proxy instanceof Binder);
        attachMorpho();
        assertEquals(fps.getServiceSDKVersion(), proxy.getServiceSDKVersion());
        assertEquals(fps.InitFPS(7), proxy.InitFPS(7));
        assertEquals(0, proxy.InitFPS(102));
        assertEquals(0, proxy.setTimeout(30));
        // A timeout set through the proxy is read back locally, so both reach the same service.
        assertEquals(30, fps.getTimeout());
        assertEquals(fps.getFPSSensorModelNumber(), proxy.getFPSSensorModelNumber());
        assertEquals(fps.getFPSDeviceInfo().getSerialNumber(), proxy.getFPSDeviceInfo().getSerialNumber());
        List<Integer> positions = new ArrayList<>();
        assertEquals(0, proxy.enableFingerPositionUpdates(new FingerPositionCallback.Stub() {
            @Override
            public void getFingerPositionUpdates(int position) {
                positions.add(position);
            }
        }));
        byte[] template = proxy.captureFPS().templateData;
        // Two captures of the same finger give equal templates, so proxy and local results compare
        // byte for byte.
        assertArrayEquals(template, fps.captureFPS().templateData);
        assertFalse(positions.isEmpty());
        assertTrue(proxy.verifyFPS(template, true).isMatched);
        assertEquals(1, proxy.verifyFPSWithTemplate(template, new TemplateData[]{new TemplateData(new byte[4], 6),
                new TemplateData(template, 6)}).matchedTemplate);
        assertEquals(fps.getMedia(), proxy.getMedia());
        assertEquals(fps.getEnrollID(), proxy.getEnrollID());
        assertEquals(0, proxy.closeFPS());
    }

    @Test
    public void busyGuardIsReleasedWhenInitFindsNoSensor() throws Exception {
        // Clearing the manager singleton lets the service rebuilt below create a new one under the
        // UniPOS A5 model.
        ReflectionHelpers.setStaticField(USB_FPSManager.class, "instance", null);
        ShadowBuild.setModel("UniPOS A5");
        try {
            // Re-runs setup so fps points at a service created under this model.
            startService();
            assertEquals(-1, fps.InitFPS(102));
            // A failed init must leave callCounter at 0, or later calls would be refused as busy.
            assertEquals(0, FPS_Service.callCounter);
            attachMorpho();
            assertEquals(0, fps.InitFPS(102));
            // On this model, opening the sensor switches the USB mode to Fps_Iris.
            assertEquals(Mode.Fps_Iris, sdk.usbModes.get(sdk.usbModes.size() - 1));
            FPS_Service.callCounter = 1;
            // A nonzero counter makes capture answer -100; the counter is then put back to 0.
            assertEquals(-100, fps.captureFPS().responseCode);
            FPS_Service.callCounter = 0;
        } finally {
            // Restores settings and clears the singleton even when an assertion fails.
            resetSettings();
            ReflectionHelpers.setStaticField(USB_FPSManager.class, "instance", null);
        }
    }
}
