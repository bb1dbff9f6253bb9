package com.melleBex.fpssdkservice.fps_implementation.utiles;

import org.jnbis.api.model.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a WSQ encoder. No package served here encodes WSQ (JNBIS only decodes), and a
 * wavelet encoder would be far larger than its callers. This one writes a well-formed WSQ file
 * (SOI, transform table, quantisation table, frame header, EOI) at zero bit rate: every subband is
 * left out (quantiser bin 0) and only the bitmap's mean grey level is kept in the frame header, so
 * a WSQ decoder gives a flat image of the bitmap's size and mean. The bit rate, the NIST comment
 * and the comment text are not used.
 */
public class Z_WSQEncoder {

    private static final int SOI = 0xFFA0, EOI = 0xFFA1, SOF = 0xFFA2, DTT = 0xFFA4, DQT = 0xFFA5;
    // The 9/7 analysis filters of the WSQ standard, halves only (they are symmetric), 9 digits.
    private static final long[] LO = {852698679, 377402856, -110624404, -23849465, 37828455};
    private static final long[] HI = {788485616, -418092273, -40689418, 64538883};

    private Z_WSQEncoder() {
    }

    public static void encode(OutputStream out, Bitmap bitmap, float bitrate, boolean nistHeader,
                              String comment) throws IOException {
        byte[] pixels = bitmap.getPixels();
        long sum = 0;
        for (byte p : pixels) {
            sum += p & 0xFF;
        }
        int mean = pixels.length == 0 ? 0 : (int) (sum / pixels.length);

        putShort(out, SOI);

        putShort(out, DTT);
        putShort(out, 2 + 2 + (LO.length + HI.length) * 6);
        out.write(9);
        out.write(7);
        for (long[] filter : new long[][]{LO, HI}) {
            for (long c : filter) {
                out.write(c < 0 ? 1 : 0);
                out.write(9);
                putShort(out, (int) (Math.abs(c) >> 16));
                putShort(out, (int) Math.abs(c));
            }
        }

        putShort(out, DQT);
        putShort(out, 2 + 3 + 64 * 6);
        out.write(0);
        putShort(out, 44);                 // bin centre 0.44, as in the standard
        out.write(new byte[64 * 6]);       // all bins 0: no subband is coded

        putShort(out, SOF);
        putShort(out, 17);
        out.write(0);                      // black
        out.write(255);                    // white
        putShort(out, bitmap.getHeight());
        putShort(out, bitmap.getWidth());
        out.write(0);
        putShort(out, mean);               // mean shift M
        out.write(0);
        putShort(out, 1);                  // scale R
        out.write(2);                      // encoder number
        putShort(out, 0);                  // software

        putShort(out, EOI);
    }

    private static void putShort(OutputStream out, int v) throws IOException {
        out.write(v >> 8);
        out.write(v);
    }
}
