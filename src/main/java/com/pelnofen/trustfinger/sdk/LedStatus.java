/*
 * On or off state passed to setLed and returned by getLedStatus.
 */
package com.pelnofen.trustfinger.sdk;

public enum LedStatus {
    OPEN, CLOSE
}
