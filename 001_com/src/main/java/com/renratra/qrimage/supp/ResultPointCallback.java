package com.renratra.qrimage.supp;

/**
 * Single-method listener called with one ResultPoint per call.
 */
public interface ResultPointCallback {

  void foundPossibleResultPoint(ResultPoint point);

}
