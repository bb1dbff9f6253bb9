/*
 * Runs FPS_Service under Robolectric and calls it through its AIDL binder, as a client app would.
 * start reads the sensor name from the "start" system property and installs the SDK service.
 * attach then puts the matching device into UsbManager, and only after that are the service built,
 * bound and the main looper drained. The iris branch captures and verifies with an Observer, then
 * runs irisScreen, which exercises the activity path. The other branch runs the fingerprint calls
 * and verifies the captured template against itself. print, length and hex only format results for
 * output.
 */
package com.melleBex.fpssdkservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IriShieldCamera;
import com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield.IrisActivity;
import com.jalravik.morphosmart.sdk.MorphoSensor;
import com.jalvarel.devices.NBUsbSensor;
import com.renratra.sdkservice.SDKService;
import com.renratra.sdkservice.SDKServiceApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CompletableFuture;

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
        // Without -Dstart the morpho sensor is used.
        String sensor = System.getProperty("start", "morpho");
        Application app = RuntimeEnvironment.getApplication();

        // The other app's SDK service, found by the intent FPS_Service binds with.
        SDKService sdk = SDKServiceApp.install(app);

        // The device is attached before the service is built, so it is already in UsbManager's
        // device list when create() runs.
        attach(app, sensor);

        // The same intent is used to build the service and to call onBind, so both see the same
        // action and package.
        Intent intent = new Intent("com.melleBex.fpssdkservice.FPS_Service").setPackage(app.getPackageName());
        FPS_Service service = Robolectric.buildService(FPS_Service.class, intent).create().bind().get();
        // Drains the work that create() and bind() posted to the main looper before any binder
        // call is made.
        shadowOf(Looper.getMainLooper()).idle();
        IBinder binder = service.onBind(intent);
        // asInterface turns the raw binder from onBind into the AidlFPS proxy that the calls below
        // go through.
        AidlFPS fps = AidlFPS.Stub.asInterface(binder);
        print("SDK service connected, log enabled", sdk.logEnabled);

        print("getServiceSDKVersion()", fps.getServiceSDKVersion());
        // The iris and fingerprint paths are exclusive, and each path opens and then closes its
        // own device.
        if (sensor.equals("iris")) {
            print("InitIRIS(102)", fps.InitIRIS(102));
            IrisResponse capture = fps.captureIris(new Observer());
            print("captureIris(observer)", capture.responseCode + ", ISO bytes " + length(capture.irisISOData));
            IrisResponse verify = fps.verifyIris(new Observer());
            print("verifyIris(observer)", verify.responseCode + ", distance " + verify.comparisonDistance);
            // Runs before CloseIRIS, so the screen capture happens while the camera is still open.
            irisScreen(app, fps);
            print("CloseIRIS()", fps.CloseIRIS());
        } else {
            print("InitFPS(102)", fps.InitFPS(102));
            print("getFPSSensorModelNumber()", fps.getFPSSensorModelNumber());
            print("setTimeout(30)", fps.setTimeout(30));
            print("getTimeout()", fps.getTimeout());
            print("setTemplate(6)", fps.setTemplate(6));
            print("getTemplate()", fps.getTemplate());
            print("getImgCompressionAlgo()", fps.getImgCompressionAlgo());
            SensorResponse capture = fps.captureFPS();
            print("captureFPS()", capture.responseCode + ", template " + hex(capture.templateData));
            print("getImageQuality()", fps.getImageQuality());
            // The template just captured is verified against the sensor again, so the result
            // reflects one finger matched against itself.
            SensorVerifyResponse verify = fps.verifyFPS(capture.templateData);
            print("verifyFPS(captured template)", verify.responseCode + ", matched " + verify.isMatched
                    + ", similarity " + verify.similarity);
            print("closeFPS()", fps.closeFPS());
        }
        // Read after both branches, to show which USB mode changes the service asked the SDK
        // service for.
        print("USB modes switched to", sdk.usbModes);
    }

    /**
     * The screen path: captureIris() without an observer starts IrisActivity, which shows the status
     * and the frames once it is up; the eye is brought to the camera after the screen came up.
     */
    private static void irisScreen(Application app, AidlFPS fps) throws Exception {
        print("setDistortion(true)", fps.setDistortion(true));
        // No eye is presented at first, so the capture cannot finish before the activity has been
        // started and set up.
        Iddk2000Apis.presentEye(null);
        // captureIris runs off the test thread because it blocks until an eye is seen; the test
        // thread is needed to start the activity and present the eye.
        CompletableFuture<IrisResponse> capture = CompletableFuture.supplyAsync(() -> {
            try {
                return fps.captureIris();
            } catch (RemoteException e) {
                // A Supplier cannot throw checked exceptions, so RemoteException is wrapped;
                // capture.get then reports it as an ExecutionException.
                throw new RuntimeException(e);
            }
        });
        Intent started;
        // The poll stops once an activity has been started or the capture has ended; if the
        // capture ends first, started stays null when used below.
        while ((started = shadowOf(app).getNextStartedActivity()) == null && !capture.isDone()) {
            Thread.sleep(5);
        }
        print("captureIris() started", started.getComponent().getShortClassName() + ", IRIS_FILTER "
                + started.getBooleanExtra("IRIS_FILTER", false));
        // setup() takes the activity through create, start and resume with the started intent, so
        // its views exist before the eye is presented.
        IrisActivity screen = Robolectric.buildActivity(IrisActivity.class, started).setup().get();
        Iddk2000Apis.presentEye("A");
        // get blocks until captureIris returns, which happens after the eye is presented.
        IrisResponse shown = capture.get();
        // Delivers the status and frame updates posted to the main looper before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        print("captureIris()", shown.responseCode + ", ISO bytes " + length(shown.irisISOData));
        print("  IrisActivity status text", ((TextView) screen.findViewById(R.id.statusText)).getText());
        print("  IrisActivity frame shown", ((ImageView) screen.findViewById(R.id.imageview_FingerBitmap)).getDrawable() != null);
        print("  IrisActivity overlay visible", screen.findViewById(R.id.imageview_iris_filter).getVisibility() == View.VISIBLE);
    }

    /** Attaches the sensor through the USB host service, as plugging it in would. */
    private static void attach(Context context, String sensor) {
        // Read before the switch so the devices can be listed once the chosen sensor has been
        // attached.
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        switch (sensor) {
            case "morpho":
                MorphoSensor.attach(context);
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
                // An unknown sensor name stops the test here, before any service is created.
                throw new IllegalArgumentException("No start for sensor " + sensor + " (morpho, nb, pelnofen, iris)");
        }
        // Prints each attached device's product name, as a check that the attach reached the USB
        // host service.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            print("USB attached", device.getProductName());
        }
    }

    // A binder stub, so the service can call it across the AIDL interface; frames are ignored and
    // only status messages and completion are printed.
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

    // Treats null as zero bytes, so a missing ISO buffer prints 0 rather than throwing.
    private static int length(byte[] data) {
        return data == null ? 0 : data.length;
    }

    // Prints the length, then up to the first 16 bytes as uppercase hex, with "..." when the data
    // is longer. For example, 20 bytes give "20 bytes " followed by 32 hex digits and then "...".
    private static String hex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length + " bytes ");
        for (int i = 0; i < Math.min(data.length, 16); i++) {
            // %02X on a byte prints negative values unsigned in two digits, so -1 prints as FF.
            sb.append(String.format("%02X", data[i]));
        }
        return sb.append(data.length > 16 ? "..." : "").toString();
    }
}
