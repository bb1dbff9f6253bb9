package com.renratra.qrimage.supp;

import java.util.Map;

public interface Reader {

  /**
   * The two-argument form also takes hints keyed by DecodeHintType.
   */
  Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException;

  Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, ChecksumException, FormatException;

  void reset();

}
