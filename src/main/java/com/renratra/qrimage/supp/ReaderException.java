package com.renratra.qrimage.supp;

public abstract class ReaderException extends Exception {
  
  /**
   * Package-private constructor, so subclasses must live in this package.
   */
  ReaderException() {
  }

  /**
   * No stack trace is collected for this exception.
   */
  @Override
  public final Throwable fillInStackTrace() {
    return null;
  }

}
