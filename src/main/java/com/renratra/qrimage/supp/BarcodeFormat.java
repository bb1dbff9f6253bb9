/*
 * Barcode kinds that a Writer can be asked for; QR code is the only one.
 */
package com.renratra.qrimage.supp;

public enum BarcodeFormat {
  QR_CODE
}
