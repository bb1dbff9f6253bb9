/*
 * Decodes a WSQ-compressed fingerprint image stream into a JNBIS Bitmap with one static call.
 */
package com.melleBex.fpssdkservice.fps_implementation.utiles;

import org.jnbis.api.Jnbis;
import org.jnbis.api.model.Bitmap;

import java.io.InputStream;

/**
 * WSQ decoding through JNBIS.
 */
public class Z_WSQDecoder {

    /**
     * No instances; the class only has a static method.
     */
    private Z_WSQDecoder() {
    }

    public static Bitmap decode(InputStream in) {
        return Jnbis.wsq().decode(in).asBitmap();
    }
}
