/*
 * Callback that receives each candidate ZXing ResultPoint found while a barcode is being located.
 */
package com.renratra.qrimage.supp;

import com.google.zxing.ResultPoint;

public interface ResultPointCallback {

  void foundPossibleResultPoint(ResultPoint point);

}
