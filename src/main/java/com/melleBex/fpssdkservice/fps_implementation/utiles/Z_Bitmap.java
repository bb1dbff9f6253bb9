package com.melleBex.fpssdkservice.fps_implementation.utiles;

import org.jnbis.api.model.Bitmap;

/**
 * A grey-scale image as the WSQ codec reads and writes it: JNBIS's Bitmap under the name the
 * callers use.
 */
public class Z_Bitmap extends Bitmap {

    public Z_Bitmap(byte[] pixels, int width, int height, int ppi, int depth, int lossyFlag) {
        super(pixels, width, height, ppi, depth, lossyFlag);
    }
}
