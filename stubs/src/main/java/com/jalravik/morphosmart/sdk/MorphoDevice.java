package com.jalravik.morphosmart.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.jalravik.android.usb.USBManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Observer;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in for the Morpho sensor SDK's device class and the sensor itself
 * (com.jalravik.morphosmart.sdk.MorphoDevice). It lists the attached USB devices whose name names a
 * Morpho sensor ("Morpho", "MSO..."), through the context the vendor USB helper keeps
 * ({@link USBManager#context}). The finger on the sensor is simulated: {@link #presentFinger} picks
 * it. Its template is a list of minutiae drawn from the finger number; two templates match when
 * they share at least half of their minutiae. Observer messages are sent synchronously, on the
 * calling thread; no live-image frames (type 2) are sent.
 */
public class MorphoDevice {

    static final int MORPHO_OK = 0;
    static final int MORPHOERR_BADPARAMETER = -5;
    static final int MORPHOERR_NO_HIT = -8;
    static final int MORPHOERR_INVALID_TEMPLATE = -17;
    static final int MORPHOERR_TIMEOUT = -19;
    static final int MORPHOERR_COM_NOT_OPEN = -34;
    static final int MORPHOERR_USB_DEVICE_NAME_UNKNOWN = -42;
    static final int MORPHOERR_USB_PERMISSION_DENIED = -3;

    static final int IMAGE_COLUMNS = 256;
    static final int IMAGE_ROWS = 400;
    private static final int MINUTIAE = 24;

    private static int presentedFinger = 1;
    private static int presentedQuality = 96;

    private final List<UsbDevice> devices = new ArrayList<>();
    private UsbDevice openDevice;

    /**
     * Puts a finger on the simulated sensor: its number (0 = no finger, so a capture or verify
     * times out) and the quality the sensor reports for it (0..120).
     */
    public static void presentFinger(int finger, int quality) {
        presentedFinger = finger;
        presentedQuality = quality;
    }

    public int initUsbDevicesNameEnum(CustomInteger nbUsbDevice) {
        devices.clear();
        UsbManager usbManager = usbManager();
        if (usbManager != null) {
            for (UsbDevice d : usbManager.getDeviceList().values()) {
                if (isMorpho(d)) {
                    devices.add(d);
                }
            }
        }
        nbUsbDevice.setValueOf(devices.size());
        return MORPHO_OK;
    }

    public String getUsbDeviceName(int index) {
        return index >= 0 && index < devices.size() ? devices.get(index).getDeviceName() : "";
    }

    public int openUsbDevice(String sensorName, int timeout) {
        UsbManager usbManager = usbManager();
        UsbDevice device = usbManager == null ? null : usbManager.getDeviceList().get(sensorName);
        if (device == null || !isMorpho(device)) {
            return MORPHOERR_USB_DEVICE_NAME_UNKNOWN;
        }
        if (!usbManager.hasPermission(device)) {
            return MORPHOERR_USB_PERMISSION_DENIED;
        }
        openDevice = device;
        return MORPHO_OK;
    }

    public int closeDevice() {
        openDevice = null;
        return MORPHO_OK;
    }

    public int cancelLiveAcquisition() {
        return openDevice == null ? MORPHOERR_COM_NOT_OPEN : MORPHO_OK;
    }

    public String getStringDescriptorBin(DescriptorID descriptorID) {
        if (openDevice == null || descriptorID != DescriptorID.BINDESC_PRODUCT_NAME) {
            return "";
        }
        return openDevice.getProductName() != null ? openDevice.getProductName() : "";
    }

    public int setSecurityLevel(SecurityLevel securityLevel) {
        return openDevice == null ? MORPHOERR_COM_NOT_OPEN : MORPHO_OK;
    }

    public int setStrategyAcquisitionMode(StrategyAcquisitionMode mode) {
        return openDevice == null ? MORPHOERR_COM_NOT_OPEN : MORPHO_OK;
    }

    public int capture(int timeout, int acquisitionThreshold, int advancedSecurityLevelsRequired,
                       int nbFinger, TemplateType templateType, TemplateFVPType templateFVPType,
                       int maxSizeTemplate, EnrollmentType enrollType, LatentDetection latentDetection,
                       Coder coderChoice, int detectModeChoice, CompressionAlgorithm compressionAlgorithm,
                       int compressRate, TemplateList templateList, int callbackCmd, Observer observer) {
        if (openDevice == null) {
            return MORPHOERR_COM_NOT_OPEN;
        }
        if (nbFinger != 1 || templateType == null || templateList == null) {
            return MORPHOERR_BADPARAMETER;
        }
        int ret = acquire(timeout, callbackCmd, observer);
        if (ret != MORPHO_OK) {
            return ret;
        }
        Template template = new Template();
        template.setData(fingerTemplate(presentedFinger, templateType.getCode()));
        template.setTemplateType(templateType.getCode());
        templateList.putTemplate(template);
        if (templateList.isActivateFullImageRetrieving()) {
            MorphoImage image = new MorphoImage(IMAGE_ROWS, IMAGE_COLUMNS, fingerImage(presentedFinger));
            image.compress(compressionAlgorithm);
            templateList.putImage(image);
        }
        return MORPHO_OK;
    }

    public int verify(int timeout, int far, Coder coderChoice, int detectModeChoice, int matchingStrategy,
                      TemplateList templateList, int callbackCmd, Observer observer, ResultMatching resultMatching) {
        resultMatching.setMatchingScore(0);
        if (openDevice == null) {
            return MORPHOERR_COM_NOT_OPEN;
        }
        int ret = acquire(timeout, callbackCmd, observer);
        if (ret != MORPHO_OK) {
            return ret;
        }
        long best = 0;
        for (int i = 0; i < templateList.getNbTemplate(); i++) {
            int score = match(fingerTemplate(presentedFinger, 0), templateList.getTemplate(i).getData());
            if (score < 0) {
                return MORPHOERR_INVALID_TEMPLATE;
            }
            best = Math.max(best, score);
        }
        resultMatching.setMatchingScore(best);
        return best > 0 ? MORPHO_OK : MORPHOERR_NO_HIT;
    }

    /** Matches the first template of the first list against each of the second. */
    public int verifyMatch(int far, TemplateList searchTemplates, TemplateList referenceTemplates,
                           CustomInteger matchingScore) {
        matchingScore.setValueOf(0);
        if (openDevice == null) {
            return MORPHOERR_COM_NOT_OPEN;
        }
        if (searchTemplates.getNbTemplate() == 0 || referenceTemplates.getNbTemplate() == 0) {
            return MORPHOERR_BADPARAMETER;
        }
        int best = 0;
        for (int i = 0; i < referenceTemplates.getNbTemplate(); i++) {
            int score = match(searchTemplates.getTemplate(0).getData(), referenceTemplates.getTemplate(i).getData());
            if (score < 0) {
                return MORPHOERR_INVALID_TEMPLATE;
            }
            best = Math.max(best, score);
        }
        matchingScore.setValueOf(best);
        return best > 0 ? MORPHO_OK : MORPHOERR_NO_HIT;
    }

    /** Waits for the finger (type 1 messages) and reports its quality (type 3). */
    private int acquire(int timeout, int callbackCmd, Observer observer) {
        if (presentedFinger == 0) {
            notify(observer, callbackCmd, 1, 0);  // finger is in sensor waiting
            SystemClock.sleep(timeout * 1000L);
            return MORPHOERR_TIMEOUT;
        }
        notify(observer, callbackCmd, 1, 1);      // finger is in sensor, acquisition
        notify(observer, callbackCmd, 3, presentedQuality);
        return MORPHO_OK;
    }

    private static void notify(Observer observer, int callbackCmd, int type, int value) {
        if (observer != null && (callbackCmd & (1 << (type - 1))) != 0) {
            observer.update(null, new CallbackMessage(type, value));
        }
    }

    /** 'M', the format code, the number of minutiae, then x, y/2 and angle a minutia. */
    static byte[] fingerTemplate(int finger, int formatCode) {
        Random random = new Random(finger * 7919L);
        byte[] t = new byte[3 + MINUTIAE * 3];
        t[0] = 'M';
        t[1] = (byte) formatCode;
        t[2] = (byte) MINUTIAE;
        for (int i = 3; i < t.length; i += 3) {
            t[i] = (byte) random.nextInt(IMAGE_COLUMNS);
            t[i + 1] = (byte) random.nextInt(IMAGE_ROWS / 2);
            t[i + 2] = (byte) random.nextInt(256);
        }
        return t;
    }

    /** Score 0..1000 for two templates, 0 below half of the minutiae shared; -1 if one is not a template. */
    static int match(byte[] a, byte[] b) {
        Set<Integer> ma = minutiae(a);
        Set<Integer> mb = minutiae(b);
        if (ma == null || mb == null) {
            return -1;
        }
        int n = Math.max(ma.size(), mb.size());
        ma.retainAll(mb);
        return n == 0 || ma.size() * 2 < n ? 0 : ma.size() * 1000 / n;
    }

    private static Set<Integer> minutiae(byte[] t) {
        if (t == null || t.length < 3 || t[0] != 'M' || t.length != 3 + (t[2] & 0xFF) * 3) {
            return null;
        }
        Set<Integer> set = new HashSet<>();
        for (int i = 3; i < t.length; i += 3) {
            set.add(((t[i] & 0xFF) << 16) | ((t[i + 1] & 0xFF) << 8) | (t[i + 2] & 0xFF));
        }
        return set;
    }

    /** A grey ridge pattern around a centre that depends on the finger. */
    static byte[] fingerImage(int finger) {
        Random random = new Random(finger * 7919L);
        int cx = IMAGE_COLUMNS / 4 + random.nextInt(IMAGE_COLUMNS / 2);
        int cy = IMAGE_ROWS / 4 + random.nextInt(IMAGE_ROWS / 2);
        byte[] pixels = new byte[IMAGE_ROWS * IMAGE_COLUMNS];
        for (int y = 0; y < IMAGE_ROWS; y++) {
            for (int x = 0; x < IMAGE_COLUMNS; x++) {
                double r = Math.hypot(x - cx, (y - cy) * 0.8);
                pixels[y * IMAGE_COLUMNS + x] = (byte) (128 + 100 * Math.sin(r / 2.5));
            }
        }
        return pixels;
    }

    private static UsbManager usbManager() {
        Context context = USBManager.context;
        return context == null ? null : (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    private static boolean isMorpho(UsbDevice device) {
        String name = (device.getProductName() != null ? device.getProductName() : "")
                + " " + (device.getManufacturerName() != null ? device.getManufacturerName() : "");
        name = name.toUpperCase(Locale.ROOT);
        return name.contains("MORPHO") || name.matches("(.*\\W)?MSO.*");
    }
}
