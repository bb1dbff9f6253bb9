/*
 * Stand-in for the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android, not available here)
 * and for the IriShield USB camera it drives. The camera is found through UsbManager: vendor id
 * 8035 and a serial number that passes the SDK's serial filter (the indiaConfig flavour that
 * com.evbefen.iddk2000mono.BuildConfig names). Its kernel version is the USB device's version.
 * The eye in front of the camera is set with presentEye; each frame takes 100 ms on SystemClock.
 * An eye is drawn as 16 x 16 cells of fixed grey levels (made from the eye's name) plus a little
 * noise per capture; its template is the 256 bits "cell brighter than mid-grey", and compare11
 * gives 10 x the share of differing bits (same eye well under 1, another eye about 5).
 * A null or closed handle gives an error code, never an exception.
 */
package com.evbefen.iddk.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import india.com.evbefen.iddk.filterSerial.IddkCheckSerialFilter;

/**
 * Imitates the iris camera SDK on top of Android's UsbManager. Devices are listed and opened from
 * the real USB device list. Frames, quality scores, templates and comparisons are computed in
 * memory from the presented eye instead of by the camera. The gallery lives only in this object's
 * map.
 */
public class Iddk2000Apis {
    private static final int VENDOR_ID = 8035;
    private static final int WIDTH = 64, HEIGHT = 48, CELLS = 16, FRAME_MS = 100, DETECT_FRAMES = 3;
    private static final int OK = 0, NOT_FOUND = 2, NOT_OPEN = 4, ALREADY_OPEN = 5, ACCESS_DENIED = 6,
            INVALID_HANDLE = 14, SE_NOT_INIT = 0x3001, NO_FRAME = 0x3005, GAL_ID_NOT_EXIST = 0x4005,
            GAL_ID_SLOT_FULL = 0x4008;

    private static Iddk2000Apis instance;
    private static IddkConfig sdkConfig;
    private static volatile String presentedEye = "A";

    private final Context context;
    private final Set<HIRICAMM> openHandles = new HashSet<>();
    private final Map<String, byte[]> gallery = new LinkedHashMap<>();
    private UsbDevice device;
    private boolean cameraReady, capturing;
    private int status, frames, framesNeeded, captureNo;
    private byte[] result;

    private Iddk2000Apis(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** One instance an application (a new application context is a new process with the camera replugged). */
    public static synchronized Iddk2000Apis getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Iddk2000Apis(context);
        }
        return instance;
    }

    /** Puts an eye in front of the camera (any name; the same name is the same eye), or none (null). */
    public static void presentEye(String eye) {
        presentedEye = eye;
    }

    public static IddkResult setSdkConfig(IddkConfig config) {
        sdkConfig = config;
        return new IddkResult(OK);
    }

    public synchronized IddkResult scanDevices(ArrayList<String> deviceDescs) {
        deviceDescs.clear();
        for (UsbDevice d : usbManager().getDeviceList().values()) {
            if (d.getVendorId() == VENDOR_ID && IddkCheckSerialFilter.filterSerialNumber(d.getSerialNumber())) {
                deviceDescs.add(d.getDeviceName());
            }
        }
        return new IddkResult(OK);
    }

    public synchronized IddkResult openDevice(String deviceDesc, HIRICAMM handle) {
        UsbDevice d = usbManager().getDeviceList().get(deviceDesc);
        if (d == null || d.getVendorId() != VENDOR_ID) {
            return new IddkResult(NOT_FOUND);
        }
        if (!usbManager().hasPermission(d)) {
            return new IddkResult(ACCESS_DENIED);
        }
        boolean already = !openHandles.isEmpty();
        device = d;
        openHandles.add(handle);
        return new IddkResult(already ? ALREADY_OPEN : OK);
    }

    public synchronized IddkResult closeDevice(HIRICAMM handle) {
        int r = check(handle);
        if (r == OK) {
            openHandles.remove(handle);
            if (openHandles.isEmpty()) {
                cameraReady = capturing = false;
            }
        }
        return new IddkResult(r);
    }

    public synchronized IddkResult getDeviceInfo(HIRICAMM handle, IddkDeviceInfo info) {
        int r = check(handle);
        if (r == OK) {
            String[] version = String.valueOf(device.getVersion()).split("\\.");
            info.kernelVersion = parse(version[0]);
            info.kernelRevision = version.length > 1 ? parse(version[1]) : 0;
            info.serialNumber = device.getSerialNumber();
            info.productName = String.valueOf(device.getProductName());
            info.productId = Integer.toHexString(device.getProductId());
            info.deviceTypeID = 1;
        }
        return new IddkResult(r);
    }

    public synchronized IddkResult Iddk_IsBinocular(HIRICAMM handle, IddkInteger isBinocular) {
        isBinocular.setValue(0);
        return new IddkResult(check(handle));
    }

    public synchronized IddkResult initCamera(HIRICAMM handle, IddkInteger width, IddkInteger height) {
        int r = check(handle);
        if (r == OK) {
            width.setValue(WIDTH);
            height.setValue(HEIGHT);
            cameraReady = true;
        }
        return new IddkResult(r);
    }

    public synchronized IddkResult deinitCamera(HIRICAMM handle) {
        int r = check(handle);
        if (r == OK) {
            cameraReady = capturing = false;
        }
        return new IddkResult(r);
    }

    /**
     * Of the capture settings only count is used. The capture, quality and operation modes, the
     * eye subtype, the LED flag and the callback are ignored, whereas the SDK applies them to the
     * camera's capture.
     */
    public synchronized IddkResult startCapture(HIRICAMM handle, IddkCaptureMode captureMode, int count,
                                                IddkQualityMode qualityMode, IddkCaptureOperationMode operationMode,
                                                IddkEyeSubType eyeSubType, boolean autoLeds, IddkCallback callback) {
        int r = check(handle);
        if (r != OK) {
            return new IddkResult(r);
        }
        if (!cameraReady) {
            return new IddkResult(SE_NOT_INIT);
        }
        capturing = true;
        status = 1;
        frames = 0;
        framesNeeded = DETECT_FRAMES + Math.max(count, 1);
        result = null;
        captureNo++;
        return new IddkResult(OK);
    }

    public synchronized IddkResult stopCapture(HIRICAMM handle) {
        int r = check(handle);
        if (r == OK && capturing) {
            capturing = false;
            status = 5;
        }
        return new IddkResult(r);
    }

    public synchronized IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus captureStatus) {
        int r = check(handle);
        if (r == OK) {
            captureStatus.setValue(status);
        }
        return new IddkResult(r);
    }

    /** One frame of the running capture; an eye held for 3 frames is detected, then count frames finish it. */
    public synchronized IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images,
                                                  IddkInteger maxEyeSubtypes, IddkCaptureStatus captureStatus) {
        int r = check(handle);
        if (r != OK) {
            return new IddkResult(r);
        }
        if (!capturing) {
            captureStatus.setValue(status);
            return new IddkResult(NO_FRAME);
        }
        // Waits a fixed 100 ms and then synthesizes the frame with draw from the presented eye's
        // name, unlike the SDK, which returns the image the camera sensor took.
        SystemClock.sleep(FRAME_MS);
        String eye = presentedEye;
        byte[] frame = draw(eye, captureNo);
        frames = eye == null ? 0 : frames + 1;
        if (frames >= framesNeeded) {
            status = 3;
            capturing = false;
            result = frame;
        } else {
            status = frames >= DETECT_FRAMES ? 2 : 1;
        }
        images.clear();
        images.add(new IddkImage(frame, WIDTH, HEIGHT));
        maxEyeSubtypes.setValue(1);
        captureStatus.setValue(status);
        return new IddkResult(OK);
    }

    public synchronized IddkResult getResultImage(HIRICAMM handle, IddkImageKind kind, IddkImageFormat format,
                                                  byte quality, ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes) {
        int r = resultCheck(handle);
        if (r == OK) {
            images.clear();
            images.add(new IddkImage(result.clone(), WIDTH, HEIGHT));
            maxEyeSubtypes.setValue(1);
        }
        return new IddkResult(r);
    }

    /** ISO 19794-6 style record: "IIR\0", "020\0", width and height (2 bytes each), the raw image. */
    public synchronized IddkResult getResultIsoImage(HIRICAMM handle, IddkIsoRevision revision, IddkImageFormat format,
                                                     IddkImageKind kind, byte quality, IddkEyeSubType eyeSubType,
                                                     IddkDataBuffer buffer) {
        int r = resultCheck(handle);
        if (r == OK) {
            byte[] iso = new byte[12 + result.length];
            System.arraycopy(new byte[]{'I', 'I', 'R', 0, '0', '2', '0', 0, 0, WIDTH, 0, HEIGHT}, 0, iso, 0, 12);
            System.arraycopy(result, 0, iso, 12, result.length);
            buffer.data = iso;
        }
        return new IddkResult(r);
    }

    /** Total score from the cells' contrast, usable area as the share of cells clear of mid-grey. */
    public synchronized IddkResult getResultQuality(HIRICAMM handle, ArrayList<IddkIrisQuality> quality,
                                                    IddkInteger maxEyeSubtypes) {
        int r = resultCheck(handle);
        if (r == OK) {
            int[] cells = cellMeans(result);
            double sum = 0, sq = 0;
            int clear = 0;
            for (int c : cells) {
                sum += c;
                sq += c * c;
                clear += Math.abs(c - 128) > 8 ? 1 : 0;
            }
            double sd = Math.sqrt(sq / cells.length - (sum / cells.length) * (sum / cells.length));
            quality.clear();
            quality.add(new IddkIrisQuality((int) Math.min(100, Math.round(sd * 1.6)), clear * 100 / cells.length));
            maxEyeSubtypes.setValue(1);
        }
        return new IddkResult(r);
    }

    /** Keeps the last capture's template under the id; one slot an id. */
    public synchronized IddkResult enrollCapture(HIRICAMM handle, String enrollId) {
        int r = resultCheck(handle);
        if (r == OK) {
            if (gallery.containsKey(enrollId)) {
                return new IddkResult(GAL_ID_SLOT_FULL);
            }
            gallery.put(enrollId, template(result));
        }
        return new IddkResult(r);
    }

    /**
     * Only checks the handle and writes nothing anywhere. Enrolled templates stay in this object's
     * map and are lost when getInstance makes a new instance, unlike the SDK, which commits the
     * gallery to the camera's storage.
     */
    public synchronized IddkResult commitGallery(HIRICAMM handle) {
        return new IddkResult(check(handle));
    }

    public synchronized IddkResult loadGallery(HIRICAMM handle, ArrayList<String> enrollIds, ArrayList<IddkInteger> slots,
                                               IddkInteger usedSlots, IddkInteger maxSlots) {
        int r = check(handle);
        if (r == OK) {
            enrollIds.clear();
            enrollIds.addAll(gallery.keySet());
            usedSlots.setValue(gallery.size());
            maxSlots.setValue(1000);
        }
        return new IddkResult(r);
    }

    public synchronized IddkResult compare11(HIRICAMM handle, String enrollId, IddkFloat distance) {
        int r = resultCheck(handle);
        if (r != OK) {
            return new IddkResult(r);
        }
        byte[] enrolled = gallery.get(enrollId);
        if (enrolled == null) {
            return new IddkResult(GAL_ID_NOT_EXIST);
        }
        distance.setValue(distance(template(result), enrolled));
        return new IddkResult(OK);
    }

    public synchronized IddkResult compare1N(HIRICAMM handle, float maxDistance, ArrayList<IddkComparisonResult> results) {
        int r = resultCheck(handle);
        if (r == OK) {
            results.clear();
            byte[] probe = template(result);
            for (Map.Entry<String, byte[]> e : gallery.entrySet()) {
                float d = distance(probe, e.getValue());
                if (d <= maxDistance) {
                    results.add(new IddkComparisonResult(e.getKey(), d));
                }
            }
        }
        return new IddkResult(r);
    }

    private UsbManager usbManager() {
        return (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private int check(HIRICAMM handle) {
        return handle == null ? INVALID_HANDLE : openHandles.contains(handle) ? OK : NOT_OPEN;
    }

    private int resultCheck(HIRICAMM handle) {
        int r = check(handle);
        return r != OK ? r : result == null ? NO_FRAME : OK;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A frame: the eye's cells (or a dark field without an eye), each cell shifted by up to +-20 per capture. */
    private static byte[] draw(String eye, int capture) {
        Random pattern = new Random(eye == null ? 0 : eye.hashCode());
        Random noise = new Random(capture);
        int[] level = new int[CELLS * CELLS];
        for (int i = 0; i < level.length; i++) {
            level[i] = eye == null ? 16 : 40 + pattern.nextInt(176);
            level[i] = Math.max(0, Math.min(255, level[i] + noise.nextInt(41) - 20));
        }
        byte[] img = new byte[WIDTH * HEIGHT];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                img[y * WIDTH + x] = (byte) level[(y * CELLS / HEIGHT) * CELLS + x * CELLS / WIDTH];
            }
        }
        return img;
    }

    private static int[] cellMeans(byte[] img) {
        int[] sum = new int[CELLS * CELLS];
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                sum[(y * CELLS / HEIGHT) * CELLS + x * CELLS / WIDTH] += img[y * WIDTH + x] & 0xFF;
            }
        }
        int perCell = WIDTH * HEIGHT / sum.length;
        for (int i = 0; i < sum.length; i++) {
            sum[i] /= perCell;
        }
        return sum;
    }

    private static byte[] template(byte[] img) {
        int[] cells = cellMeans(img);
        byte[] bits = new byte[cells.length / 8];
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] > 128) {
                bits[i / 8] |= (byte) (1 << (i % 8));
            }
        }
        return bits;
    }

    private static float distance(byte[] a, byte[] b) {
        int differ = 0;
        for (int i = 0; i < a.length; i++) {
            differ += Integer.bitCount((a[i] ^ b[i]) & 0xFF);
        }
        return 10f * differ / (a.length * 8);
    }
}
