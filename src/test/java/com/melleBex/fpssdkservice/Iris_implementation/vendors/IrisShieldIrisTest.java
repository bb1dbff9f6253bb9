package com.melleBex.fpssdkservice.Iris_implementation.vendors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.evbefen.iddk.android.IriShieldCamera;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.sdkservice.IrisCallbackManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IrisShieldIrisTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void initIrisOpensOnlyAnAttachedCamera() {
        assertFalse(new IrisShield_IRIS().InitIris(0, context));
        IriShieldCamera.attach(context);
        assertTrue(new IrisShield_IRIS().InitIris(0, context));
    }

    @Test
    public void captureIrisWithCallbackGivesIsoData() {
        IriShieldCamera.attach(context);
        IrisShield_IRIS iris = new IrisShield_IRIS();
        assertTrue(iris.InitIris(0, context));
        List<String> status = new ArrayList<>();
        List<Bitmap> frames = new ArrayList<>();
        byte[][] iso = new byte[1][];
        IrisResponse r = iris.captureIris(new IrisCallbackManage() {
            public void irisStatusMessageCB(String msg) { status.add(msg); }
            public void irisCaptureProgressCB(Bitmap img) { frames.add(img); }
            public void irisCaptureCompleteCB(Bitmap img, byte[] data) { iso[0] = data; }
        }, "Cap01", false, 30, context);
        assertEquals(0, r.responseCode);
        assertEquals("IIR", new String(r.irisISOData, 0, 3));
        assertEquals(r.irisISOData, iso[0]);
        assertNotNull(r.irisBitmapData);
        assertTrue(status.contains("Capture finished"));
        assertFalse(frames.isEmpty());
    }
}
