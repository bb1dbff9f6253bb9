package com.jalravik.morphosmart.sdk;

import com.melleBex.fpssdkservice.fps_implementation.utiles.Z_WSQEncoder;

import org.jnbis.api.model.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): a grey image of one finger,
 * raw (one byte a pixel) and in the compression the capture asked for. A live frame of this
 * stand-in is 2 bytes of rows and 2 of columns (big-endian) followed by the pixels.
 */
public class MorphoImage {

    private final MorphoImageHeader header;
    private final byte[] image;
    private byte[] compressedImage;

    MorphoImage(int nbRow, int nbColumn, byte[] image) {
        this.header = new MorphoImageHeader(nbRow, nbColumn);
        this.image = image;
    }

    public static MorphoImage getMorphoImageFromLive(byte[] live) {
        int rows = ((live[0] & 0xFF) << 8) | (live[1] & 0xFF);
        int columns = ((live[2] & 0xFF) << 8) | (live[3] & 0xFF);
        byte[] pixels = new byte[live.length - 4];
        System.arraycopy(live, 4, pixels, 0, pixels.length);
        return new MorphoImage(rows, columns, pixels);
    }

    public MorphoImageHeader getMorphoImageHeader() {
        return header;
    }

    public byte[] getImage() {
        return image;
    }

    /**
     * The image as compressed at capture: V1 is this stand-in's run-length coding (value, count
     * pairs); WSQ is a WSQ file (written by {@link Z_WSQEncoder}, at zero bit rate); null without
     * compression.
     */
    public byte[] getCompressedImage() {
        return compressedImage;
    }

    void compress(CompressionAlgorithm algorithm) {
        if (algorithm == CompressionAlgorithm.MORPHO_COMPRESS_V1) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < image.length; ) {
                int run = 1;
                while (i + run < image.length && image[i + run] == image[i] && run < 255) {
                    run++;
                }
                out.write(image[i]);
                out.write(run);
                i += run;
            }
            compressedImage = out.toByteArray();
        } else if (algorithm == CompressionAlgorithm.MORPHO_COMPRESS_WSQ) {
            Bitmap bitmap = new Bitmap(image, header.getNbColumn(), header.getNbRow(), -1, 8, 1);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                Z_WSQEncoder.encode(out, bitmap, 0, false, null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);   // a byte array stream does not fail
            }
            compressedImage = out.toByteArray();
        }
    }
}
