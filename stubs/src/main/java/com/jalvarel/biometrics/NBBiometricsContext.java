/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * Scans a finger on one sensor and makes, stores, loads and matches templates. A template holds
 * the ridge direction of each block of the image, found from the image's gradients; the match
 * score of two templates is the number of blocks whose directions agree (one block in sixteen
 * agrees by chance between two fingers; a 300x400 scan has 300 blocks).
 */
package com.jalvarel.biometrics;

import com.jalvarel.biometrics.event.NBBiometricsScanPreviewEvent;
import com.jalvarel.biometrics.event.NBBiometricsScanPreviewListener;
import com.jalvarel.devices.NBDevice;
import com.jalvarel.devices.NBDeviceScanFormatInfo;
import com.jalvarel.devices.NBDeviceScanResult;
import com.jalvarel.devices.NBDeviceScanStatus;
import com.jalvarel.system.JalvaRelException;
import com.jalvarel.system.NBObject;

import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Iterator;

public class NBBiometricsContext extends NBObject {

    /** The record header of a saved template. */
    private static final byte[] HEADER = {'F', 'M', 'R', 0, ' ', '2', '0', 0};
    private static final int HEADER_SIZE = HEADER.length + 7;

    private final NBDevice device;

    public NBBiometricsContext(NBDevice device) {
        this.device = device;
    }

    public NBBiometricsExtractResult extract(NBBiometricsTemplateType type, NBBiometricsFingerPosition position,
                                             NBDeviceScanFormatInfo format, NBBiometricsScanPreviewListener listener) {
        return new NBBiometricsExtractResult(NBBiometricsStatus.OK, scan(type, format, listener));
    }

    /** Scans a finger and matches it with the template. */
    public NBBiometricsVerifyResult verify(NBBiometricsTemplateType type, NBBiometricsFingerPosition position,
                                           NBDeviceScanFormatInfo format, NBBiometricsScanPreviewListener listener,
                                           NBBiometricsTemplate template, NBBiometricsSecurityLevel level) {
        int score = score(scan(type, format, listener), template);
        return new NBBiometricsVerifyResult(score >= level.threshold ? NBBiometricsStatus.OK : NBBiometricsStatus.NOT_MATCHED, score);
    }

    /** Scans a finger and looks for it among the templates. */
    public NBBiometricsIdentifyResult identify(NBBiometricsTemplateType type, NBBiometricsFingerPosition position,
                                               NBDeviceScanFormatInfo format, NBBiometricsScanPreviewListener listener,
                                               Iterator<AbstractMap.SimpleEntry<Object, NBBiometricsTemplate>> templates,
                                               NBBiometricsSecurityLevel level) {
        NBBiometricsTemplate live = scan(type, format, listener);
        while (templates.hasNext()) {
            if (score(live, templates.next().getValue()) >= level.threshold) {
                return new NBBiometricsIdentifyResult(NBBiometricsStatus.OK);
            }
        }
        return new NBBiometricsIdentifyResult(NBBiometricsStatus.NOT_MATCHED);
    }

    /** Matches two templates; the status is OK when the score reaches minScore. */
    public NBBiometricsVerifyResult verify(NBBiometricsTemplate template1, NBBiometricsTemplate template2, int minScore) {
        checkNotDisposed();
        int score = score(template1, template2);
        return new NBBiometricsVerifyResult(score >= minScore ? NBBiometricsStatus.OK : NBBiometricsStatus.NOT_MATCHED, score);
    }

    public byte[] saveTemplate(NBBiometricsTemplate template) {
        checkNotDisposed();
        ByteBuffer out = ByteBuffer.allocate(HEADER_SIZE + template.directions.length);
        out.put(HEADER).putShort((short) template.width).putShort((short) template.height)
                .put((byte) template.quality).putShort((short) template.directions.length).put(template.directions);
        return out.array();
    }

    public NBBiometricsTemplate loadTemplate(NBBiometricsTemplateType type, byte[] data) {
        checkNotDisposed();
        if (data == null || data.length < HEADER_SIZE
                || !Arrays.equals(Arrays.copyOf(data, HEADER.length), HEADER)) {
            throw new JalvaRelException("Invalid template");
        }
        ByteBuffer in = ByteBuffer.wrap(data, HEADER.length, data.length - HEADER.length);
        int width = in.getShort();
        int height = in.getShort();
        int quality = in.get();
        byte[] directions = new byte[in.getShort()];
        if (directions.length != in.remaining()) {
            throw new JalvaRelException("Invalid template");
        }
        in.get(directions);
        return new NBBiometricsTemplate(type, width, height, quality, directions);
    }

    private NBBiometricsTemplate scan(NBBiometricsTemplateType type, NBDeviceScanFormatInfo format,
                                      NBBiometricsScanPreviewListener listener) {
        checkNotDisposed();
        NBDeviceScanResult scan = device.scan(format);
        byte[] image = scan.getImage();
        int covered = 0;
        for (byte pixel : image) {
            if ((pixel & 0xFF) < 200) {
                covered++;
            }
        }
        int fingerDetectValue = covered * 100 / image.length;
        listener.preview(new NBBiometricsScanPreviewEvent(image, NBDeviceScanStatus.KEEP_FINGER_ON_SENSOR, fingerDetectValue));
        NBBiometricsTemplate template = extractTemplate(type, image, scan.getWidth(), scan.getHeight());
        listener.preview(new NBBiometricsScanPreviewEvent(image, NBDeviceScanStatus.OK, fingerDetectValue));
        return template;
    }

    /**
     * The ridge direction of each block: the direction of the dominant gradient (from the summed
     * gradient products), when the block's gradients agree well enough to show ridges.
     */
    private static NBBiometricsTemplate extractTemplate(NBBiometricsTemplateType type, byte[] image, int w, int h) {
        int b = NBDevice.BLOCK;
        int blocksX = (w + b - 1) / b;
        int blocksY = (h + b - 1) / b;
        byte[] directions = new byte[blocksX * blocksY];
        int withRidges = 0;
        for (int by = 0; by < blocksY; by++) {
            for (int bx = 0; bx < blocksX; bx++) {
                double gxx = 0, gyy = 0, gxy = 0;
                for (int y = Math.max(1, by * b); y < Math.min(h - 1, (by + 1) * b); y++) {
                    for (int x = Math.max(1, bx * b); x < Math.min(w - 1, (bx + 1) * b); x++) {
                        int gx = (image[y * w + x + 1] & 0xFF) - (image[y * w + x - 1] & 0xFF);
                        int gy = (image[(y + 1) * w + x] & 0xFF) - (image[(y - 1) * w + x] & 0xFF);
                        gxx += gx * gx;
                        gyy += gy * gy;
                        gxy += gx * gy;
                    }
                }
                double energy = gxx + gyy;
                double coherence = energy == 0 ? 0 : Math.hypot(gxx - gyy, 2 * gxy) / energy;
                int i = by * blocksX + bx;
                if (coherence < 0.5) {
                    directions[i] = NBBiometricsTemplate.NO_DIRECTION;
                } else {
                    double angle = 0.5 * Math.atan2(2 * gxy, gxx - gyy);
                    int n = NBDevice.DIRECTIONS;
                    directions[i] = (byte) ((((int) Math.round(angle * n / Math.PI)) % n + n) % n);
                    withRidges++;
                }
            }
        }
        return new NBBiometricsTemplate(type, w, h, withRidges * 100 / directions.length, directions);
    }

    private static int score(NBBiometricsTemplate a, NBBiometricsTemplate b) {
        if (a.width != b.width || a.height != b.height || a.directions.length != b.directions.length) {
            return 0;
        }
        int score = 0;
        for (int i = 0; i < a.directions.length; i++) {
            if (a.directions[i] != NBBiometricsTemplate.NO_DIRECTION && a.directions[i] == b.directions[i]) {
                score++;
            }
        }
        return score;
    }
}
