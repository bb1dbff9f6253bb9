/*
 * Drives the iris half of FPS_Service through its AIDL binder against an attached IriShieldCamera.
 * Before each test the SDK service is installed and FPS_Service is created, bound and wrapped.
 * attachAndInit attaches the camera and opens it with type 102. Status messages, progress frames
 * and the final ISO record return through a CallbackIrisObserver Stub that fills thread-safe lists
 * and a volatile field. Capture and verify calls block until a result, except in the screen test,
 * where the capture runs on another thread while the test starts IrisActivity.
 */
package com.melleBex.fpssdkservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IriShieldCamera;
import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield.IrisActivity;
import com.renratra.sdkservice.Mode;
import com.renratra.sdkservice.SDKService;
import com.renratra.sdkservice.SDKServiceApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

/** The iris jobs through FPS_Service's binder, with the SDK service stand-in and the stand-in IriShield camera. */
@RunWith(RobolectricTestRunner.class)
public class IrisServiceBinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SDKService sdk;
    private AidlFPS fps;
    private final List<String> status = new CopyOnWriteArrayList<>();
    private final List<Bitmap> frames = new CopyOnWriteArrayList<>();
    private volatile byte[] completeIso;
    /**
     * A Stub so it can cross the binder; each callback only records its argument.
     */
    private final CallbackIrisObserver observer = new CallbackIrisObserver.Stub() {
        public void irisStatusMessage(String s) { status.add(s); }
        public void irisCaptureProgress(Bitmap b) { frames.add(b); }
        public void irisCaptureComplete(Bitmap b, byte[] iso) { completeIso = iso; }
    };

    @Before
    public void startService() {
        sdk = SDKServiceApp.install(app);
        FPS_Service service = Robolectric.buildService(FPS_Service.class).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        fps = AidlFPS.Stub.asInterface(service.onBind(new Intent()));
    }

    private void attachAndInit() throws Exception {
        IriShieldCamera.attach(app);
        assertEquals(0, fps.InitIRIS(102));
    }

    @Test
    public void initIrisOpensTheCameraOverUsb() throws Exception {
        assertEquals(103, fps.InitIRIS(5));
        // Type 102 with no camera attached returns 1, not the -1 that fingerprint init gives.
        assertEquals(1, fps.InitIRIS(102));
        attachAndInit();
        // Opening the iris camera switches the SDK service's USB mode to Fps_Iris.
        assertEquals(Mode.Fps_Iris, sdk.usbModes.get(sdk.usbModes.size() - 1));
    }

    @Test
    public void getIrisDeviceInfoReadsTheCamera() throws Exception {
        attachAndInit();
        IrisDeviceInfo info = fps.getIrisDeviceInfo();
        assertEquals(0, info.getResponseCode());
        assertEquals(IriShieldCamera.SERIAL, info.getSerialNumber());
        assertEquals(3, info.getKernelVersion());
    }

    @Test
    public void irisSettingsAreKeptOrRefused() throws Exception {
        assertEquals(0, fps.setEnrollID("Iris01"));
        // "iris_1" is refused with 1 and the stored id stays "Iris01".
        assertEquals(1, fps.setEnrollID("iris_1"));
        assertEquals("Iris01", fps.getEnrollID());
        assertEquals(0, fps.setIrisTimeout(20));
        // 100 is refused with -5, while 20 was accepted.
        assertEquals(-5, fps.setIrisTimeout(100));
        assertEquals(20, fps.getIrisTimeout());
        assertEquals(0, fps.setMedia(true));
        assertTrue(fps.getMedia());
        assertEquals(0, fps.setDistortion(true));
        assertTrue(fps.getDistortion());
        // Puts media, distortion and timeout back to the values the other tests assume.
        fps.setMedia(false);
        fps.setDistortion(false);
        fps.setIrisTimeout(30);
    }

    @Test
    public void captureIrisWithObserverGivesIsoDataOrTimesOut() throws Exception {
        // Gives every sound a fixed 150 ms length, so sounds played while media is on end quickly.
        ShadowMediaPlayer.setMediaInfoProvider(sound -> new ShadowMediaPlayer.MediaInfo(150, 0));
        attachAndInit();
        fps.setMedia(true);
        IrisResponse r = fps.captureIris(observer);
        fps.setMedia(false);
        assertEquals(0, r.responseCode);
        assertEquals("IIR", new String(r.irisISOData, 0, 3));
        // 0x89504E47 is the first four bytes of the PNG signature, so the bitmap comes back as PNG
        // data.
        assertEquals(0x89504E47, java.nio.ByteBuffer.wrap(r.irisBitmapData).getInt());
        // The observer receives an ISO record of the same length as the one returned.
        assertEquals(r.irisISOData.length, completeIso.length);
        assertTrue(status.toString(), status.contains("Iris camera ready") && status.contains("Capture finished"));
        assertFalse(frames.isEmpty());

        // With no eye presented and a 1-second timeout, capture gives up with code 1 and a
        // "Capture Timeout" status.
        Iddk2000Apis.presentEye(null);
        fps.setIrisTimeout(1);
        assertEquals(1, fps.captureIris(observer).responseCode);
        fps.setIrisTimeout(30);
        assertTrue(status.contains("Capture Timeout"));
    }

    @Test
    public void verifyIrisMatchesOnlyTheSameEye() throws Exception {
        attachAndInit();
        // Nothing is enrolled yet, so the capture is not compared with itself.
        assertEquals(1, fps.verifyIris(observer).responseCode);
        // A capture first gives the next verify an eye to compare against.
        assertEquals(0, fps.captureIris(observer).responseCode);
        IrisResponse same = fps.verifyIris(observer);
        assertEquals(0, same.responseCode);
        assertTrue(same.comparisonDistance < 3.0f);
        Iddk2000Apis.presentEye("B");
        IrisResponse other = fps.verifyIris(observer);
        assertEquals(1, other.responseCode);
        // A non-match still reports the current enroll id.
        assertEquals(fps.getEnrollID(), other.enrollId);
    }

    /** The screen path: the capture starts IrisActivity, which shows its status and frames once it is up. */
    @Test
    public void captureIrisWithoutObserverShowsIrisActivity() throws Exception {
        attachAndInit();
        fps.setDistortion(true);
        // No eye is presented yet, so the capture waits while the test finds and builds the
        // activity.
        Iddk2000Apis.presentEye(null);
        // captureIris() blocks until it finishes, so it runs on a pool thread while the test polls
        // for the started activity.
        CompletableFuture<IrisResponse> capture = CompletableFuture.supplyAsync(() -> {
            try {
                return fps.captureIris();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Intent started;
        // Polling stops when an activity starts or when the capture ends early; the second case
        // leaves started null and fails the next assertion.
        while ((started = shadowOf(app).getNextStartedActivity()) == null && !capture.isDone()) {
            Thread.sleep(5);
        }
        assertNotNull(started);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the eye is presented.
        IrisActivity screen = Robolectric.buildActivity(IrisActivity.class, started).setup().get();
        // Presenting eye "A" lets the waiting capture complete.
        Iddk2000Apis.presentEye("A");
        IrisResponse r = capture.get();
        // Runs the UI updates posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        fps.setDistortion(false);
        assertEquals(0, r.responseCode);
        assertNotNull(r.irisISOData);
        assertTrue(((TextView) screen.findViewById(R.id.statusText)).getText().toString().startsWith("Total Score = "));
        assertNotNull(((ImageView) screen.findViewById(R.id.imageview_FingerBitmap)).getDrawable());
        // The filter view is visible because distortion was switched on for this capture.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageview_iris_filter).getVisibility());
    }

    @Test
    public void closeIrisClosesAndSwitchesUsbBack() throws Exception {
        attachAndInit();
        assertEquals(0, fps.CloseIRIS());
        // Closing the iris switches the USB mode back to Device.
        assertEquals(Mode.Device, sdk.usbModes.get(sdk.usbModes.size() - 1));
    }
}
