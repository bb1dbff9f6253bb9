/*
 * Tests the TrustFinger SDK under Robolectric shadows. The first test shows that getInstance
 * rejects a null Context with a typed exception. The second shows that, when USB permission is
 * missing, openDevice completes only after the permission PendingIntent delivers a grant. The
 * second test clears the static instance field before and after, so that the SDK is built with
 * this test's application.
 */
package com.pelnofen.trustfinger.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.trustfinger.FakeA600;
import stubs.trustfinger.ShadowA600Connection;
import stubs.trustfinger.ShadowDeviceDriver;
import stubs.trustfinger.ShadowTrustFinger;
import stubs.trustfinger.ShadowTrustFingerDevice;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTrustFinger.class)
public class TrustFingerSdkTest {
    @Test
    public void getInstanceRejectsNullContext() {
        try {
            TrustFinger.getInstance(null);
            fail();
        } catch (TrustFingerException e) {
            assertEquals(TrustFingerException.Type.INVALID_PARAM_VALUE, e.getType());
            // The INVALID_PARAM_VALUE type maps to the numeric code -900.
            assertEquals(-900, e.getType().toCode());
        }
    }

    @Test
    @Config(shadows = {ShadowTrustFinger.class, ShadowDeviceDriver.class, ShadowTrustFingerDevice.class,
            ShadowA600Connection.class})
    public void grantedUsbPermissionOpensTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FakeA600.attach(app, 3);
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice device = usbManager.getDeviceList().values().iterator().next();
        // Revoking permission sends openDevice down the path that asks for it, so the open can
        // only complete through the PendingIntent sent below.
        shadowOf(usbManager).revokePermission(device, app.getPackageName());
        ReflectionHelpers.setStaticField(TrustFinger.class, "instance", null);
        TrustFinger tf = TrustFinger.getInstance(app);
        tf.initialize();
        List<String> results = new ArrayList<>();
        tf.openDevice(new int[2], new DeviceOpenListener() {
            @Override
            public void openSuccess(TrustFingerDevice d) { results.add("success"); }

            @Override
            public void openFail(String message) { results.add("fail: " + message); }
        });
        // The SDK's private permissionIntent is sent by hand with the device and a granted flag,
        // standing in for the system's answer to the permission request.
        PendingIntent pi = ReflectionHelpers.getField(tf, "permissionIntent");
        pi.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The grant is handled on the main looper, so the looper must be idled before the listener
        // can have been called.
        shadowOf(Looper.getMainLooper()).idle();
        tf.release();
        // Cleanup runs before the assertion, so a failing assertion still leaves the device
        // released and the static instance cleared.
        ReflectionHelpers.setStaticField(TrustFinger.class, "instance", null);
        // Exactly one callback, openSuccess, must have fired; a call to openFail would appear in
        // the list together with its message.
        assertEquals(Arrays.asList("success"), results);
    }
}
