package com.jalravik.morphosmart.sdk;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the WSQ compression of the Morpho sensor SDK (com.jalravik.morphosmart.sdk). It
 * writes a well-formed WSQ file (SOI, transform table, quantisation table, frame header, EOI) at
 * zero bit rate: every subband is left out (quantiser bin 0) and only the image's mean grey level
 * is kept in the frame header, so a WSQ decoder gives a flat image of the right size and mean.
 * A real wavelet encoder is beyond a stand-in.
 */
final class WsqWriter {

    private static final int SOI = 0xFFA0, EOI = 0xFFA1, SOF = 0xFFA2, DTT = 0xFFA4, DQT = 0xFFA5;
    // The 9/7 analysis filters of the WSQ standard, halves only (they are symmetric), 9 digits.
    private static final long[] LO = {852698679, 377402856, -110624404, -23849465, 37828455};
    private static final long[] HI = {788485616, -418092273, -40689418, 64538883};

    private WsqWriter() {
    }

    static byte[] write(byte[] pixels, int width, int height) {
        long sum = 0;
        for (byte p : pixels) {
            sum += p & 0xFF;
        }
        int mean = pixels.length == 0 ? 0 : (int) (sum / pixels.length);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        putShort(out, SOI);

        putShort(out, DTT);
        putShort(out, 2 + 2 + (LO.length + HI.length) * 6);
        out.write(9);
        out.write(7);
        for (long[] filter : new long[][]{LO, HI}) {
            for (long c : filter) {
                out.write(c < 0 ? 1 : 0);
                out.write(9);
                putInt(out, Math.abs(c));
            }
        }

        putShort(out, DQT);
        putShort(out, 2 + 3 + 64 * 6);
        out.write(0);
        putShort(out, 44);     // bin centre 0.44, as in the standard
        out.write(new byte[64 * 6], 0, 64 * 6);   // all bins 0: no subband is coded

        putShort(out, SOF);
        putShort(out, 17);
        out.write(0);          // black
        out.write(255);        // white
        putShort(out, height);
        putShort(out, width);
        out.write(0);
        putShort(out, mean);   // mean shift M
        out.write(0);
        putShort(out, 1);      // scale R
        out.write(2);          // encoder number
        putShort(out, 0);      // software

        putShort(out, EOI);
        return out.toByteArray();
    }

    private static void putShort(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    private static void putInt(ByteArrayOutputStream out, long v) {
        putShort(out, (int) (v >> 16));
        putShort(out, (int) v);
    }
}
