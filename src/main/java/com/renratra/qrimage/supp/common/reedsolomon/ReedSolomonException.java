/*
 * Checked exception that carries only a message, for Reed-Solomon failures.
 */
package com.renratra.qrimage.supp.common.reedsolomon;

@SuppressWarnings("serial")
public final class ReedSolomonException extends Exception {

  public ReedSolomonException(String message) {
    super(message);
  }

}
