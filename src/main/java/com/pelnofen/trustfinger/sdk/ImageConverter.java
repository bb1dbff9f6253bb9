/*
 * Converts fingerprint image data into Android bitmaps and JPEG bytes. WSQ data is decoded by
 * native code into 8-bit grey pixels, raw grey bytes are expanded to RGBA, and a bitmap is
 * compressed to JPEG. Invalid input goes through throwIfError as an INVALID_PARAM_VALUE exception.
 * throwIfError names the calling method from a stack depth measured when the class loads.
 */
package com.pelnofen.trustfinger.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class ImageConverter
{
    private static Bitmap wsqToBitmap(byte[] WSQ) throws TrustFingerException
    {
        
        if (WSQ == null || WSQ.length <= 0)
        {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
        }
        int[] params = new int[4];
        // The decoder fills params, and the code below reads params[0] as the width and params[1]
        // as the height.
        byte[] raw_data = TrustFingerDevice.wsqDecodeStream(WSQ, WSQ.length, params);
        Bitmap Bmp = Bitmap.createBitmap(params[0], params[1], Bitmap.Config.RGB_565);
        if (Bmp != null)
        {
            int x = 0, y = 0;
            // Writes pixels row by row and wraps x to 0 at the width. With a width of 3, pixel
            // index 3 lands at (0,1).
            for (int i = 0; i < raw_data.length; ++i)
            {
                // The same byte, masked to the range 0–255, goes into red, green and blue, which
                // gives grey.
                int color = Color.rgb(raw_data[i] & 0xFF, raw_data[i] & 0xFF, raw_data[i] & 0xFF);
                Bmp.setPixel(x++, y, color);

                if (x == params[0])
                {
                    x = 0;
                    ++y;
                }
            }
            return Bmp;
        }
        return null;
    }

    private static Bitmap rawToBitmap(byte[] raw, int width, int height) throws TrustFingerException
    {
        if (raw == null || width <= 0 || height <= 0)
        {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
        }
        // Four bytes per pixel: the grey value in three channels plus full alpha, matching the
        // 4-byte ARGB_8888 layout. raw.length must be at least width times height, because
        // copyPixelsFromBuffer needs enough bytes to fill the bitmap.
        byte[] buffer = new byte[raw.length * 4];
        for (int i = 0; i < raw.length; ++i)
        {
            buffer[4 * i + 0] = raw[i];
            buffer[4 * i + 1] = raw[i];
            buffer[4 * i + 2] = raw[i];
            buffer[4 * i + 3] = (byte)0xFF; // Alpha
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        bitmap.copyPixelsFromBuffer(byteBuffer);
        return bitmap;
    }

    private static byte[] bitmapToJpeg(Bitmap bitmap) throws TrustFingerException
    {
        if (bitmap == null)
        {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    private static int stackDepth;
    static // stack depth in current thread
    {
        // At class load, counts frames down to the first ImageConverter frame, which gives the
        // index that getCallerName reads.
        int n = 0;
        for (StackTraceElement e : Thread.currentThread().getStackTrace())
        {
            ++n;
            if (e.getClassName().equals(ImageConverter.class.getName()))
            {
                break;
            }
        }
        stackDepth = n;
    }

    private static String getCallerName()
    {
        String name = "?";
        StackTraceElement[] stte = Thread.currentThread().getStackTrace();
        if (stte.length > stackDepth)
        {
            name = stte[stackDepth].getMethodName();
        }
        return name;
    }

    private static void log(String msg)
    {
        System.out.println(msg);
    }

    private static void throwIfError(TrustFingerError err) throws TrustFingerException
    {
        if (err.code != 0)
        {
            TrustFingerException.Type type = TrustFingerException.Type.fromCode(err.code);
            if (type == null)
            {
                log(getCallerName() + ": unrecognized error code(" + err.code + ") returned from native code");
                type = TrustFingerException.Type.UNKNOW_TYPE;
            }
            throw new TrustFingerException(type);
        }
    }
}
