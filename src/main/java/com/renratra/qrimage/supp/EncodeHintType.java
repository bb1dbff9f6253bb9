/*
 * Keys for the optional hints map passed to the longer encode method of Writer.
 */
package com.renratra.qrimage.supp;

public enum EncodeHintType {

  ERROR_CORRECTION,
  CHARACTER_SET,
  DATA_MATRIX_SHAPE,
  MIN_SIZE,
  MAX_SIZE,
  MARGIN,

  PDF417_COMPACT,

  PDF417_COMPACTION,

  PDF417_DIMENSIONS,
  
}
