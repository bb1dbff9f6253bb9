/*
 * Stands in for a Pelnofen A600 fingerprint sensor on USB (VID 10477, PID 0x1024), as
 * ShadowA600Connection hands it the bulk transfers. Commands are 12-byte frames
 * FF AA 01 b3 b4 CMD b6..b10 LRC; short replies are 12-byte frames with status 0 in byte 6. It has
 * firmware 5.0, a 256-byte calibration block naming the origin of the 300 x 400 sensing window in
 * its 800 x 600 frame, and a 1024-byte information block (model, serial, 300 x 400, 500 dpi). The
 * frame shows the simulated finger chosen by setFinger (1..10, each its own ridge
 * pattern), or no finger (0).
 */
package stubs.trustfinger;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class FakeA600 {
    public static final String MODEL = "A600";
    public static final String PRODUCT = "TrustFinger A600";
    public static final String SERIAL = "PF0123000042";
    private static final int FRAME_W = 800, FRAME_H = 600, X0 = 250, Y0 = 100, W = 300, H = 400;
    private static final Map<String, FakeA600> attached = new HashMap<>();

    private volatile int finger;
    private byte[] reply = new byte[0];
    private int replyPos;

    private FakeA600(int finger) {
        this.finger = finger;
    }

    /**
     * Plugs a sensor showing {@code finger} into the USB host of {@code context}, with permission
     * granted.
     */
    public static FakeA600 attach(Context context, int finger) {
        UsbInterface intf = new UsbInterface(0, 0, MODEL, 0xFF, 0, 0);
        intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x01, 2, 512, 0), new UsbEndpoint(0x81, 2, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, MODEL, 0x80, 50);
        config.setInterfaces(new Parcelable[] {intf});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/024", 10477, 0x1024, 0xFF, 0, 0,
                "Pelnofen", PRODUCT, "5.0", new UsbConfiguration[] {config}, SERIAL,
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return SERIAL;
                    }
                });
        FakeA600 sensor = new FakeA600(finger);
        synchronized (attached) {
            attached.put(device.getDeviceName(), sensor);
        }
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return sensor;
    }

    static FakeA600 of(UsbDevice device) {
        synchronized (attached) {
            return device == null ? null : attached.get(device.getDeviceName());
        }
    }

    /** The finger on the sensor from now on: 1..10, or 0 for none. */
    public void setFinger(int finger) {
        this.finger = finger;
    }

    /** A bulk OUT transfer: one command frame; its reply replaces any unread one. */
    synchronized int write(byte[] data, int length) {
        if (length < 12 || data[0] != (byte) 0xFF || data[1] != (byte) 0xAA) {
            return -1;
        }
        reply = new byte[0];
        replyPos = 0;
        switch (data[5] & 0xFF) {
            case 0x32: // firmware version
            case 0x60: // minimum firmware version
                reply = status(data[5], 0x00, 0x32);
                break;
            case 0xA4:
                reply = calibration();
                break;
            case 0xA6:
                reply = information();
                break;
            case 0x34: // LED
            case 0x01: // open
            case 0x90: // prepare a capture
                reply = status(data[5], 0, 0);
                break;
            case 0x0A:
                reply = frame(finger);
                break;
            case 0xB0: // reset: no reply
                break;
            default:
                reply = status(data[5], 0, 0);
                reply[6] = 1;
        }
        return length;
    }

    /** A bulk IN transfer: the next bytes of the pending reply, -1 when none is pending. */
    synchronized int read(byte[] buffer, int length) {
        int n = Math.min(length, reply.length - replyPos);
        if (n <= 0) {
            return -1;
        }
        System.arraycopy(reply, replyPos, buffer, 0, n);
        replyPos += n;
        return n;
    }

    private static byte[] status(byte cmd, int b7, int b8) {
        byte[] r = {(byte) 0xFF, (byte) 0xAA, 1, 0, 12, cmd, 0, (byte) b7, (byte) b8, 0, 0, 0};
        for (int i = 2; i < 11; i++) {
            r[11] ^= r[i];
        }
        return r;
    }

    private static byte[] calibration() {
        byte[] cal = new byte[256];
        cal[0] = (byte) X0;
        cal[1] = (byte) (X0 >> 8);
        cal[2] = (byte) Y0;
        cal[3] = (byte) (Y0 >> 8);
        return cal;
    }

    private static byte[] information() {
        byte[] info = new byte[1024];
        text(info, 0, "0100");
        text(info, 4, "Pelnofen");
        text(info, 16, PRODUCT);
        text(info, 46, MODEL);
        text(info, 58, "01");
        text(info, 60, "1024");
        text(info, 68, SERIAL);
        int[][] words = {{88, W}, {90, H}, {100, 500}, {102, 500}};
        for (int[] w : words) {
            info[w[0]] = (byte) w[1];
            info[w[0] + 1] = (byte) (w[1] >> 8);
        }
        text(info, 92, "20240115");
        text(info, 104, "110000");
        return info;
    }

    private static void text(byte[] buf, int offset, String s) {
        byte[] b = s.getBytes();
        System.arraycopy(b, 0, buf, offset, b.length);
    }

    /**
     * The 800 x 600 frame: dark outside the sensing window, white inside, and for a finger an
     * elliptic print of ridges (period 9 px) running round a core whose place, tilt and
     * stretch depend on the finger.
     */
    static byte[] frame(int finger) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(FRAME_W * FRAME_H);
        double beta = finger * 0.3, ratio = 1.0 + 0.12 * (finger % 5);
        double cx = X0 + W / 2.0 + 50 * Math.cos(finger * 2.4), cy = Y0 + H / 2.0 - 20 + 60 * Math.sin(finger * 1.7);
        for (int y = 0; y < FRAME_H; y++) {
            for (int x = 0; x < FRAME_W; x++) {
                int v = 0;
                if (x >= X0 && x < X0 + W && y >= Y0 && y < Y0 + H) {
                    v = 255;
                    double ex = (x - X0 - W / 2.0) / 135, ey = (y - Y0 - H / 2.0) / 185;
                    if (finger > 0 && ex * ex + ey * ey <= 1) {
                        double u = (x - cx) * Math.cos(beta) + (y - cy) * Math.sin(beta);
                        double w = (y - cy) * Math.cos(beta) - (x - cx) * Math.sin(beta);
                        v = (int) (128 + 100 * Math.cos(2 * Math.PI * Math.sqrt(u * u + w * w * ratio * ratio) / 9));
                    }
                }
                out.write(v);
            }
        }
        return out.toByteArray();
    }
}
