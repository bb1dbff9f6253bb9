/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The SDK's error: unchecked, as its callers catch it where nothing declares it.
 */
package com.jalvarel.system;

public class JalvaRelException extends RuntimeException {

    public JalvaRelException(String message) {
        super(message);
    }
}
