package com.evdetra.api;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.evbefen.iddk.android.IriShieldCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Start of the bundled iris library (com.evdetra.api.Iris over com.dorrivio.sdk.irislib) on the
 * stand-in IriShield camera: open, device details, timeout, capture, verify, close.
 * Run: mvn -B -q test -Dtest=IrisLibStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class IrisLibStart {

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        IriShieldCamera.attach(context);
        Iris iris = new Iris(new iCallbackIris() {
            public void irisStatusMessageCB(String message) { System.out.println("status: " + message); }
            public void irisCaptureProgressCB(Bitmap frame) { System.out.println("frame " + frame.getWidth() + "x" + frame.getHeight()); }
            public void irisCaptureCompleteCB(Bitmap image, byte[] iso) { System.out.println("complete: ISO data " + iso.length + " bytes"); }
        }, context);

        iris.openIris(1);
        idle(0);
        IrisDeviceInfo info = new IrisDeviceInfo();
        iris.getDeviceDetails(info);
        System.out.println("device: " + info.getProductName() + " serial " + info.getSerialNumber()
                + " kernel " + info.getKernelVersion() + "." + info.getKernelRevision());
        iris.setTimeOut(30);
        System.out.println("timeout: " + iris.getTimeout() + " s");

        iris.captureIris();
        idle(1500);
        System.out.println("verifyIris: " + iris.verifyIris());
        idle(1500);
        iris.closeIris();
        idle(0);
    }

    /** Lets the capture thread run for about ms of real time while the main looper delivers its messages. */
    private static void idle(int ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        for (int i = 0; i < ms / 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
