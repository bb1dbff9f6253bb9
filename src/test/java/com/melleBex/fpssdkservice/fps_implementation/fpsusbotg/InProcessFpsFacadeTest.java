package com.melleBex.fpssdkservice.fps_implementation.fpsusbotg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-process facade, constructed with a Context as a caller app does, on a Morpho sensor. */
@RunWith(RobolectricTestRunner.class)
public class InProcessFpsFacadeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AidlRenratraFPSSDKImpl api;

    @Before
    public void attachMorpho() {
        MorphoDevice.presentFinger(1, 96);
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x079B, 0x0047, 0, 0, 0, "Morpho",
                "MorphoSmart MSO 1300 E3", "1.0", new UsbConfiguration[0], "1839X0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1839X0001";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        api = new AidlRenratraFPSSDKImpl(app);
    }

    @After
    public void close() throws Exception {
        USB_FPSManager.getInstance().closeFPS();
        api.setTimeout(60);
    }

    @Test
    public void initSettingsCaptureAndVerifyGiveTheServiceResults() throws Exception {
        assertEquals("02.01.01-01", api.getServiceSDKVersion());
        assertEquals(103, api.InitFPS(101));
        assertEquals(0, api.InitFPS(102));
        assertEquals("MorphoSmart MSO 1300 E3", api.getFPSSensorModelNumber());
        assertEquals(0, api.setTimeout(30));
        assertEquals(-5, api.setTimeout(121));
        assertEquals(30, api.getTimeout());
        assertEquals(-101, api.setImgCompressionAlgo(5));
        SensorResponse capture = api.captureFPS();
        assertEquals(0, capture.responseCode);
        assertEquals(80, api.getImageQuality());
        SensorVerifyResponse verify = api.verifyFPS(capture.templateData);
        assertEquals(0, verify.responseCode);
        assertTrue(verify.isMatched);
        assertTrue(api.verifyFPSMatch(capture.templateData, capture.templateData).isMatched);
        assertEquals(-5, api.verifyFPSWithTemplate(null).responseCode);
        assertEquals(1, api.verifyFPSWithTemplate(new TemplateData[]{new TemplateData(new byte[4], 6),
                new TemplateData(capture.templateData, 6)}).matchedTemplate);
    }

    @Test
    public void usbDetachMarksTheReaderForReinitUntilTheNextInit() throws Exception {
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(USB_FPSManager.isReInitRequired());
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(USB_FPSManager.isReInitRequired());
        assertEquals(0, api.InitFPS(102));
        assertFalse(USB_FPSManager.isReInitRequired());
    }
}
