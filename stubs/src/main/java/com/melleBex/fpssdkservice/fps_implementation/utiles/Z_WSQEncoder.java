package com.melleBex.fpssdkservice.fps_implementation.utiles;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a WSQ encoder. No package served here encodes WSQ (JNBIS only decodes), and an
 * encoder would be far larger than its two callers, so encoding fails with an IOException, which
 * both callers catch and turn into a null result.
 */
public class Z_WSQEncoder {

    private Z_WSQEncoder() {
    }

    public static void encode(OutputStream out, Z_Bitmap bitmap, float bitrate, boolean nistHeader,
                              String comment) throws IOException {
        throw new IOException("WSQ encoding is not available");
    }
}
