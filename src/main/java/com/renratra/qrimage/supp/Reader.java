/*
 * Declares a decoder that turns a BinaryBitmap into a zxing Result, reporting failure through
 * three checked exceptions rather than a null result.
 */
package com.renratra.qrimage.supp;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.util.Map;

public interface Reader {

  /**
   * The two-argument form also takes hints keyed by DecodeHintType.
   */
  Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException;

  /**
   * The wildcard value type lets each hint key carry a value of any type.
   */
  Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException;

  void reset();

}
