/*
 * Exercises the Iris wrapper under Robolectric against an attached IriShieldCamera. Everything the
 * wrapper reports through its callback is collected in shared lists and a volatile field. Each
 * test that needs the camera first calls open(), which attaches the camera and opens device 1. The
 * test then drives one call and inspects the collected status messages, frames or ISO bytes.
 * Capture work finishes off the test thread, so tests pump the main looper and poll with await()
 * until the expected status appears.
 */
package com.evdetra.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IriShieldCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class EvdetraIrisTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Status messages in arrival order. The list is copy-on-write because the callback can add
     * from the capture thread while the test thread reads it.
     */
    private final List<String> status = new CopyOnWriteArrayList<>();
    private final List<Bitmap> frames = new CopyOnWriteArrayList<>();
    /**
     * Last ISO record handed to the complete callback; volatile so the test thread sees a write
     * made on the capture thread.
     */
    private volatile byte[] iso;
    /**
     * The callback only records what it is given, so every assertion reads status, frames or iso.
     */
    private final Iris iris = new Iris(new iCallbackIris() {
        public void irisStatusMessageCB(String msg) { status.add(msg); }
        public void irisCaptureProgressCB(Bitmap bmp) { frames.add(bmp); }
        public void irisCaptureCompleteCB(Bitmap bmp, byte[] data) { iso = data; }
    }, context);

    private void open() {
        IriShieldCamera.attach(context);
        // Device 1 connects; openIrisConnectsTheCamera shows that device 2 is refused.
        iris.openIris(1);
        // Idling runs the connect messages posted to the main looper, so both connection statuses
        // are in the list before open() returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until a status starting with text arrives (the capture runs on an AsyncTask thread). */
    private void await(String text) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, and returns quietly on timeout;
        // the caller's later assertion is what fails.
        for (int i = 0; i < 500 && status.stream().noneMatch(s -> s.startsWith(text)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void openIrisConnectsTheCamera() {
        open();
        // A successful open yields exactly these two messages, in this order.
        assertEquals(List.of("Device connected", "Iris device connected"), status);
        iris.openIris(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Index 2 is the first message after the two connect messages.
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
        // A value below the range is raised to the floor rather than refused: 10 becomes 20.
        assertEquals(20, iris.getTimeout());
    }

    @Test
    public void captureIrisDeliversFramesAndIsoData() throws InterruptedException {
        open();
        iris.captureIris();
        // Advances the main looper clock 500 ms so delayed posts from the capture run before
        // polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("Capture finished");
        await("Total Score = ");
        assertTrue(status.toString(), status.stream().anyMatch(s -> s.startsWith("Total Score = ")));
        assertFalse(frames.isEmpty());
        assertNotNull(iso);
        assertEquals("IIR", new String(iso, 0, 3));
    }

    /** verifyIris compares its own capture with id "124" once that capture has finished, and says the verdict. */
    @Test
    public void verifyIrisReportsTheVerdictAfterItsCapture() throws InterruptedException {
        open();
        assertEquals(0, iris.verifyIris());
        await("Total Score = ");
        // The verdict must be the very next status after "Capture finished". If it were missing, 0
        // would be compared with -1 and the check would fail.
        assertEquals(status.indexOf("Capture finished") + 1, status.indexOf("Iris ID was not found in gallery"));

        status.clear();
        iris.captureIris();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        await("Total Score = ");
        // A plain captureIris does no gallery lookup, so no verdict appears.
        assertFalse(status.toString(), status.contains("Iris ID was not found in gallery"));
        Iddk2000Apis apis = Iddk2000Apis.getInstance(context);
        ArrayList<String> devices = new ArrayList<>();
        HIRICAMM handle = new HIRICAMM();
        apis.scanDevices(devices);
        // Enrolls the eye now presented under id "124" directly through the SDK, using the first
        // scanned device; 0 is success.
        apis.openDevice(devices.get(0), handle);
        assertEquals(0, apis.enrollCapture(handle, "124").getValue());

        status.clear();
        iris.verifyIris();
        await("Total Score = ");
        assertEquals(status.indexOf("Capture finished") + 1, status.indexOf("verify: success"));

        status.clear();
        // Presenting eye "B" makes the next capture differ from the enrolled one.
        Iddk2000Apis.presentEye("B");
        iris.verifyIris();
        await("Total Score = ");
        assertEquals(status.indexOf("Capture finished") + 1, status.indexOf("verify: identify does not match "));
    }

    @Test
    public void closeIrisClosesTheCamera() {
        open();
        iris.closeIris();
        IrisDeviceInfo info = new IrisDeviceInfo();
        iris.getDeviceDetails(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(status.toString(), status.contains("Iris Closed"));
        // After close, the details read back carry an empty serial.
        assertEquals("", info.getSerialNumber());
    }
}
