/*
 * Stands in for the vendor's native libraries (usb-1.0, TrustFingerAlg, TrustFinger) behind
 * TrustFingerDevice: the static initialiser loads nothing, and the natives the A600 path crosses
 * work on their inputs. Calibration crops the sensing window that the calibration block names;
 * quality is the share of image blocks holding ridges; the ISO 19794-2 template lists one point per
 * ridge block with the block's ridge direction, and verification counts the points two templates
 * share; BMP and ISO 19794-4 records wrap the raw pixels.
 */
package stubs.trustfinger;

import com.pelnofen.trustfinger.sdk.Result;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerException.Type;
import com.pelnofen.trustfinger.sdk.VerifyResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Shadow methods replace the named members of TrustFingerDevice with pure-Java image arithmetic
 * and keep no state between calls. ridgeBlocks is the shared core: it tiles the image into
 * 20-pixel blocks and keeps those whose grey variance is at least 400 and whose gradient coherence
 * is at least 0.5. Quality is the kept count as a percentage of all whole blocks, NFIQ steps it
 * down by 20s (quality 65 gives 5 - 3 = 2), and extraction fails with fewer than 12 kept blocks.
 * Templates written by extractIsoFeatureNative are parsed back by points for verification, which
 * matches a point within half a block on each axis and 6 direction steps, wrapping at 128.
 * Template and ISO image fields are big-endian via put, and BMP fields are little-endian via
 * putLe.
 */
@Implements(value = TrustFingerDevice.class, isInAndroidSdk = false)
public class ShadowTrustFingerDevice {
    /** Block edge in pixels for quality and features. */
    private static final int BLOCK = 20;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static int LiveFingerInitialize() {
        return 0;
    }

    @Implementation
    protected int LiveFingerFree() {
        return 0;
    }

    /** Cuts the outWidth x outHeight window whose origin is little-endian at bytes 0-3 of calData. */
    @Implementation
    protected Result rawCalibrateOpencvWH(byte[] rawData, int width, int height, byte[] calData, int outWidth, int outHeight) {
        int x0 = (calData[0] & 0xFF) | (calData[1] & 0xFF) << 8;
        int y0 = (calData[2] & 0xFF) | (calData[3] & 0xFF) << 8;
        if (rawData == null || rawData.length < width * height || x0 + outWidth > width || y0 + outHeight > height) {
            return new Result(Type.INVALID_PARAM_VALUE.toCode());
        }
        byte[] out = new byte[outWidth * outHeight];
        for (int y = 0; y < outHeight; y++) {
            System.arraycopy(rawData, (y0 + y) * width + x0, out, y * outWidth, outWidth);
        }
        return new Result(0, out);
    }

    @Implementation
    protected int rawDataQualityNative(byte[] rawData, int width, int height, int dpi) {
        int blocks = (width / BLOCK) * (height / BLOCK);
        return blocks == 0 ? 0 : 100 * ridgeBlocks(rawData, width, height).size() / blocks;
    }

    /** NFIQ 1 (best) to 5 from the quality score. */
    @Implementation
    protected int getNFIQQualityNative(byte[] rawData, int width, int height, int dpi) {
        return Math.max(1, 5 - rawDataQualityNative(rawData, width, height, dpi) / 20);
    }

    @Implementation
    protected Result extractIsoFeatureNative(int position, byte[] imgData, int width, int height, int dpi) {
        List<int[]> points = ridgeBlocks(imgData, width, height);
        if (points.size() < 12) {
            return new Result(Type.FP_BAD_IMAGE.toCode());
        }
        int n = Math.min(points.size(), 255);
        int len = 24 + 4 + 6 * n + 2;
        byte[] fmr = new byte[len];
        System.arraycopy(new byte[] {'F', 'M', 'R', 0, ' ', '2', '0', 0}, 0, fmr, 0, 8);
        put(fmr, 8, len, 4);
        put(fmr, 14, width, 2);
        put(fmr, 16, height, 2);
        int ppcm = (int) Math.round(dpi / 2.54);
        put(fmr, 18, ppcm, 2);
        put(fmr, 20, ppcm, 2);
        fmr[22] = 1;
        fmr[24] = (byte) position;
        fmr[26] = (byte) rawDataQualityNative(imgData, width, height, dpi);
        fmr[27] = (byte) n;
        for (int i = 0; i < n; i++) {
            int[] p = points.get(i);
            int o = 28 + 6 * i;
            put(fmr, o, 1 << 14 | p[0], 2);
            put(fmr, o + 2, p[1], 2);
            fmr[o + 4] = (byte) p[2];
            fmr[o + 5] = (byte) p[3];
        }
        return new Result(0, fmr);
    }

    /** Similarity is the percentage of points found in both templates; level n needs 20 + 12n. */
    @Implementation
    protected VerifyResult verifyAllNative(int level, byte[] tmp1, byte[] tmp2) {
        List<int[]> a = points(tmp1);
        List<int[]> b = points(tmp2);
        if (a == null || b == null) {
            return new VerifyResult(Type.FP_INVALID_DATA.toCode(), false, 0);
        }
        int shared = 0;
        for (int[] p : a) {
            for (int[] q : b) {
                int da = Math.abs(p[2] - q[2]);
                if (Math.abs(p[0] - q[0]) <= BLOCK / 2 && Math.abs(p[1] - q[1]) <= BLOCK / 2
                        && Math.min(da, 128 - da) <= 6) {
                    shared++;
                    break;
                }
            }
        }
        int similarity = a.isEmpty() && b.isEmpty() ? 0 : 100 * shared / Math.max(a.size(), b.size());
        return new VerifyResult(0, similarity >= 20 + 12 * level, similarity);
    }

    /** 8-bit grey BMP: 54-byte headers, 256-entry palette, rows bottom-up padded to 4 bytes. */
    @Implementation
    protected byte[] raw2Bmp(byte[] rawData, int width, int height, int dpi) {
        if (rawData == null || rawData.length < width * height) {
            return null;
        }
        int stride = (width + 3) & ~3;
        byte[] bmp = new byte[1078 + stride * height];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putLe(bmp, 2, bmp.length);
        putLe(bmp, 10, 1078);
        putLe(bmp, 14, 40);
        putLe(bmp, 18, width);
        putLe(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 8;
        putLe(bmp, 34, stride * height);
        putLe(bmp, 38, dpi * 10000 / 254);
        putLe(bmp, 42, dpi * 10000 / 254);
        putLe(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            bmp[54 + 4 * i] = bmp[55 + 4 * i] = bmp[56 + 4 * i] = (byte) i;
        }
        for (int y = 0; y < height; y++) {
            System.arraycopy(rawData, y * width, bmp, 1078 + (height - 1 - y) * stride, width);
        }
        return bmp;
    }

    /** ISO 19794-4 record of one uncompressed 8-bit view: 32-byte general and 14-byte view header. */
    @Implementation
    protected Result raw2ISO(byte[] data, int width, int height, int position, int dpi, int unit,
                             int compressAlg, float ratio, int quality) {
        if (data == null || data.length < width * height) {
            return new Result(Type.INVALID_PARAM_VALUE.toCode());
        }
        if (compressAlg > 1) {
            return new Result(Type.API_NOT_SUPPORTED.toCode());
        }
        int pixels = width * height;
        byte[] fir = new byte[46 + pixels];
        System.arraycopy(new byte[] {'F', 'I', 'R', 0, '0', '1', '0', 0}, 0, fir, 0, 8);
        put(fir, 8, fir.length, 6);
        put(fir, 16, 31, 2);
        fir[18] = 1;
        fir[19] = (byte) unit;
        int res = unit == 2 ? (int) Math.round(dpi / 2.54) : dpi;
        for (int i = 0; i < 4; i++) {
            put(fir, 20 + 2 * i, res, 2);
        }
        fir[28] = 8;
        fir[29] = (byte) compressAlg;
        put(fir, 32, 14 + pixels, 4);
        fir[36] = (byte) position;
        fir[37] = 1;
        fir[38] = 1;
        fir[39] = (byte) quality;
        put(fir, 41, width, 2);
        put(fir, 43, height, 2);
        System.arraycopy(data, 0, fir, 46, pixels);
        return new Result(0, fir);
    }

    /**
     * One entry {x, y, direction 0..127 (half turns in 128ths), coherence %} per block whose grey
     * levels spread (standard deviation 20 or more) along one clear direction (coherence 0.5).
     */
    private static List<int[]> ridgeBlocks(byte[] img, int w, int h) {
        List<int[]> points = new ArrayList<>();
        for (int by = 0; by + BLOCK <= h; by += BLOCK) {
            for (int bx = 0; bx + BLOCK <= w; bx += BLOCK) {
                double sum = 0, sq = 0, gxx = 0, gyy = 0, gxy = 0;
                for (int y = by; y < by + BLOCK; y++) {
                    for (int x = bx; x < bx + BLOCK; x++) {
                        int p = img[y * w + x] & 0xFF;
                        sum += p;
                        sq += p * p;
                        if (x + 1 < w && y + 1 < h) {
                            int gx = (img[y * w + x + 1] & 0xFF) - p;
                            int gy = (img[(y + 1) * w + x] & 0xFF) - p;
                            gxx += gx * gx;
                            gyy += gy * gy;
                            gxy += gx * gy;
                        }
                    }
                }
                double n = BLOCK * BLOCK, mean = sum / n;
                if (sq / n - mean * mean < 400 || gxx + gyy == 0) {
                    continue;
                }
                double coherence = Math.sqrt((gxx - gyy) * (gxx - gyy) + 4 * gxy * gxy) / (gxx + gyy);
                if (coherence < 0.5) {
                    continue;
                }
                double ridge = 0.5 * Math.atan2(2 * gxy, gxx - gyy) + Math.PI / 2;
                points.add(new int[] {bx + BLOCK / 2, by + BLOCK / 2,
                        (int) Math.round(ridge / Math.PI * 128) & 127, (int) (coherence * 100)});
            }
        }
        return points;
    }

    /** The points of an ISO 19794-2 template, or null if it is not one. */
    private static List<int[]> points(byte[] fmr) {
        if (fmr == null || fmr.length < 30 || fmr[0] != 'F' || fmr[1] != 'M' || fmr[2] != 'R'
                || fmr.length < 30 + 6 * (fmr[27] & 0xFF)) {
            return null;
        }
        List<int[]> points = new ArrayList<>();
        for (int i = 0; i < (fmr[27] & 0xFF); i++) {
            int o = 28 + 6 * i;
            points.add(new int[] {((fmr[o] & 0x3F) << 8) | (fmr[o + 1] & 0xFF),
                    ((fmr[o + 2] & 0x3F) << 8) | (fmr[o + 3] & 0xFF), fmr[o + 4] & 0xFF});
        }
        return points;
    }

    private static void put(byte[] buf, int offset, int value, int size) {
        for (int i = size - 1; i >= 0; i--, value >>>= 8) {
            buf[offset + i] = (byte) value;
        }
    }

    private static void putLe(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++, value >>>= 8) {
            buf[offset + i] = (byte) value;
        }
    }
}
