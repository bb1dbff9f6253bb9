package com.jalravik.nfiqscore;

import android.content.Context;
import android.util.Log;

import com.dorrivio.sdk.Setup;

/**
 * This is NFIQ Interface, to get the quality of the fingerprint.
 * This class should be instantiated in the Application context.
 * 
 * Should call <b>iGetNfiqValue</b> to get the NFIQ value of a fingerprint.
 * */

public class Nfiq {

    private Context m_context;
    private Setup gSetup;

    public static final int FAILURE = -11;
    public static final int INVALID_IMAGE_DATA = -12;
    public static final int INVALID_IMAGE_INPUTS = -13;
    public static final int INVALID_DEVICE_SDK = -14;

    public Nfiq(Context appcontext, Setup setup) {
        this.m_context = appcontext;
        gSetup = setup;
        // The native library is loaded on every construction. It must be loaded before getNfiq is
        // called, and Java ignores a repeat load of the same library in the same class loader.
        System.loadLibrary("SolmeZa");
    }

    /**
     * Method for getting NFIQ Value for the Acquired Image.
     * 
     * @param bRawImage
     *            The raw image data, a 12 byte header followed by the pixels.
     * @param iWidth
     *            The width of the Rawdata, must be 256.
     * @param iHeight
     *            The Height of the rawdata, must be 400.
     * 
     * @return The NFIQ value from the native library, or <b>[ -11 = Failure, -12 = Invalid Image Data,
     *         -13 = Invalid Image Input, -14 = SDK not activated]</b>.
     * 
     */
    public int iGetNfiqValue(byte[] bRawImage, int iWidth, int iHeight) {
        // Activation is checked before any input, so an inactive SDK returns -14 even for a null
        // or wrongly sized image.
        if (!gSetup.isLibActivated()) {
            Log.d("Acme NFIQ", "SDK is NOT activated ");
            return INVALID_DEVICE_SDK;

        }
        Log.d("Acme NFIQ", "SDK is activated ");
        int iFrameSize, iDataOffset;

        try {

            if ((null == bRawImage)) {
                return INVALID_IMAGE_DATA;
            } else if (iWidth != 256 || iHeight != 400) {
                return INVALID_IMAGE_DATA;

            } else {
                iFrameSize = iWidth * iHeight;
            }
            iDataOffset = 12;

            // The array must be the 12-byte header plus one byte per pixel, 12 + 256 * 400 =
            // 102412 bytes. Any other length returns INVALID_IMAGE_INPUTS.
            if ((bRawImage.length - iDataOffset) != iFrameSize) {
                return INVALID_IMAGE_INPUTS;
            }

            // The whole array, header included, goes to the native call with bit depth 8 and
            // resolution 500.
            return getNfiq(bRawImage, iWidth, iHeight, 8, 500);

        } catch (Exception e) {
            Log.e("Nfiq", "Class name :-Nfiq, Method Name:-getNfiqValue", e);
            e.printStackTrace();
            return FAILURE;

        }
    }

    private native int getNfiq(byte[] bRawImage, int iWidth, int iHeight, int iBitDepth, int iResolution);

    private String padLeft(String string, String padding, int size) {
        String pad = "";
        // The pad grows as pad + padding + pad, so it can overshoot size. For padding "0" and size
        // 5, "7" becomes "00000007".
        while ((pad + string).length() < size) {
            pad = pad + padding + pad;
        }
        return pad + string;

    }
}
