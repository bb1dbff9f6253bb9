package com.melleBex.fpssdkservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;

import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.evbefen.iddk.android.IriShieldCamera;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalvarel.devices.NBUsbSensor;
import com.renratra.sdkservice.SDKService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.trustfinger.FakeA600;
import stubs.trustfinger.ShadowA600Connection;
import stubs.trustfinger.ShadowDeviceDriver;
import stubs.trustfinger.ShadowTrustFinger;
import stubs.trustfinger.ShadowTrustFingerDevice;

/**
 * The service start: runs FPS_Service under Robolectric as Android would and drives it through its
 * binder like a client app. The sensor comes from -Dstart (morpho, nb, pelnofen, iris):
 *
 *   mvn -B -q test -Dtest=ServiceStart -Dstart=morpho -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTrustFinger.class, ShadowDeviceDriver.class, ShadowTrustFingerDevice.class,
        ShadowA600Connection.class})
public class ServiceStart {

    @Test
    public void start() throws Exception {
        String sensor = System.getProperty("start", "morpho");
        Application app = RuntimeEnvironment.getApplication();

        // The other app's SDK service, found by the intent FPS_Service binds with.
        SDKService sdk = Robolectric.buildService(SDKService.class).create().get();
        Intent sdkIntent = new Intent("com.renratra.service.SDKService").setPackage("com.renratra.sdkservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(sdkIntent,
                new ComponentName("com.renratra.sdkservice", "com.renratra.sdkservice.SDKService"), sdk.onBind(sdkIntent));

        attach(app, sensor);

        Intent intent = new Intent("com.melleBex.fpssdkservice.FPS_Service").setPackage(app.getPackageName());
        FPS_Service service = Robolectric.buildService(FPS_Service.class, intent).create().bind().get();
        shadowOf(Looper.getMainLooper()).idle();
        IBinder binder = service.onBind(intent);
        AidlFPS fps = AidlFPS.Stub.asInterface(binder);
        print("SDK service connected, log enabled", sdk.logEnabled);

        print("getServiceSDKVersion()", fps.getServiceSDKVersion());
        if (sensor.equals("iris")) {
            print("InitIRIS(102)", fps.InitIRIS(102));
            IrisResponse capture = fps.captureIris(new Observer());
            print("captureIris(observer)", capture.responseCode + ", ISO bytes " + length(capture.irisISOData));
            IrisResponse verify = fps.verifyIris(new Observer());
            print("verifyIris(observer)", verify.responseCode + ", distance " + verify.comparisonDistance);
            print("CloseIRIS()", fps.CloseIRIS());
        } else {
            print("InitFPS(102)", fps.InitFPS(102));
            print("getFPSSensorModelNumber()", fps.getFPSSensorModelNumber());
            print("setTimeout(30)", fps.setTimeout(30));
            print("getTimeout()", fps.getTimeout());
            print("setTemplate(" + fps.getTemplate() + ")", fps.setTemplate(fps.getTemplate()));
            print("getImgCompressionAlgo()", fps.getImgCompressionAlgo());
            SensorResponse capture = fps.captureFPS();
            print("captureFPS()", capture.responseCode + ", template " + hex(capture.templateData));
            print("getImageQuality()", fps.getImageQuality());
            SensorVerifyResponse verify = fps.verifyFPS(capture.templateData);
            print("verifyFPS(captured template)", verify.responseCode + ", matched " + verify.isMatched
                    + ", similarity " + verify.similarity);
            print("closeFPS()", fps.closeFPS());
        }
        print("USB modes switched to", sdk.usbModes);
    }

    /** Attaches the sensor through the USB host service, as plugging it in would. */
    private static void attach(Context context, String sensor) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        switch (sensor) {
            case "morpho":
                shadowOf(usbManager).addOrUpdateUsbDevice(usbDevice("/dev/bus/usb/001/002", 0x079B, 0x0047,
                        "Morpho", "MorphoSmart MSO 1300 E3", "1839X0001"), true);
                MorphoDevice.presentFinger(1, 96);
                break;
            case "nb":
                NBUsbSensor.attach(context, "NB-65210-S", "NB65210S0001");
                break;
            case "pelnofen":
                FakeA600.attach(context, 1);
                break;
            case "iris":
                IriShieldCamera.attach(context);
                break;
            default:
                throw new IllegalArgumentException("No start for sensor " + sensor + " (morpho, nb, pelnofen, iris)");
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            print("USB attached", device.getProductName());
        }
    }

    private static UsbDevice usbDevice(String name, int vid, int pid, String maker, String product, String serial) {
        return new UsbDevice.Builder(name, vid, pid, 0, 0, 0, maker, product, "1.0",
                new UsbConfiguration[0], serial, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    private static class Observer extends CallbackIrisObserver.Stub {
        @Override
        public void irisStatusMessage(String status) {
            print("  observer status", status);
        }

        @Override
        public void irisCaptureProgress(Bitmap irisBitmapData) {
        }

        @Override
        public void irisCaptureComplete(Bitmap irisBitmapData, byte[] irisISOData) {
            print("  observer complete, ISO bytes", length(irisISOData));
        }
    }

    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    private static int length(byte[] data) {
        return data == null ? 0 : data.length;
    }

    private static String hex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length + " bytes ");
        for (int i = 0; i < Math.min(data.length, 16); i++) {
            sb.append(String.format("%02X", data[i]));
        }
        return sb.append(data.length > 16 ? "..." : "").toString();
    }
}
