/*
 * Timeout error for serial I/O, an InterruptedIOException that carries only a message.
 */
package com.telrino.sdk.usb.driver;

import java.io.InterruptedIOException;

public class SerialTimeoutException extends InterruptedIOException {
    public SerialTimeoutException (String txt) {
        super(txt);
    }
}
