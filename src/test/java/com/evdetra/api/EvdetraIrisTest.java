package com.evdetra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evbefen.iddk.android.IriShieldCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EvdetraIrisTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> status = new CopyOnWriteArrayList<>();
    private final List<Bitmap> frames = new CopyOnWriteArrayList<>();
    private volatile byte[] iso;
    private final Iris iris = new Iris(new iCallbackIris() {
        public void irisStatusMessageCB(String msg) { status.add(msg); }
        public void irisCaptureProgressCB(Bitmap bmp) { frames.add(bmp); }
        public void irisCaptureCompleteCB(Bitmap bmp, byte[] data) { iso = data; }
    }, context);

    private void open() {
        IriShieldCamera.attach(context);
        iris.openIris(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the status arrives (the capture runs on an AsyncTask thread). */
    private void await(String text) throws InterruptedException {
        for (int i = 0; i < 500 && !status.contains(text); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void openIrisConnectsTheCamera() {
        open();
        assertEquals(List.of("Device connected", "Iris device connected"), status);
        iris.openIris(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid device", status.get(2));
    }

    @Test
    public void getDeviceDetailsReadsTheCamera() {
        IrisDeviceInfo info = new IrisDeviceInfo();
        open();
        iris.getDeviceDetails(info);
        assertEquals(IriShieldCamera.SERIAL, info.getSerialNumber());
        assertEquals(3, info.getKernelVersion());
    }

    @Test
    public void timeoutKeepsTo20To120Seconds() {
        iris.setTimeOut(30);
        assertEquals(30, iris.getTimeout());
        iris.setTimeOut(10);
        assertEquals(20, iris.getTimeout());
    }

    @Test
    public void captureIrisDeliversFramesAndIsoData() throws InterruptedException {
        open();
        iris.captureIris();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("Capture finished");
        await("Total Score = ");
        assertTrue(status.toString(), status.stream().anyMatch(s -> s.startsWith("Total Score = ")));
        assertFalse(frames.isEmpty());
        assertNotNull(iso);
        assertEquals("IIR", new String(iso, 0, 3));
    }

    @Test
    public void verifyIrisCapturesAndReturns0() throws InterruptedException {
        open();
        assertEquals(0, iris.verifyIris());
        await("Capture finished");
        assertTrue(status.toString(), status.contains("Capture finished"));
    }

    @Test
    public void closeIrisClosesTheCamera() {
        open();
        iris.closeIris();
        IrisDeviceInfo info = new IrisDeviceInfo();
        iris.getDeviceDetails(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.toString(), status.contains("Iris Closed"));
        assertEquals("", info.getSerialNumber());
    }
}
