package com.melleBex.fpssdkservice.fps_implementation.utiles;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

import java.io.InputStream;

/**
 * WSQ decoding through JNBIS.
 */
public class Z_WSQDecoder {

    private Z_WSQDecoder() {
    }

    public static Bitmap decode(InputStream in) {
        Bitmap b = Jnbis.wsq().decode(in).asBitmap();
        return new Bitmap(b.getPixels(), b.getWidth(), b.getHeight(), b.getPpi(), b.getDepth(), b.getLossyFlag());
    }
}
