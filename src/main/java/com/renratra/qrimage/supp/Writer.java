/*
 * Encodes text as a barcode of the given format into a ZXing BitMatrix of the requested width and
 * height. The second form also takes a hints map keyed by EncodeHintType, with values of any type.
 * Both forms report failure with WriterException.
 */
package com.renratra.qrimage.supp;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public interface Writer {

  BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height) throws WriterException;

  BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) throws WriterException;

}
