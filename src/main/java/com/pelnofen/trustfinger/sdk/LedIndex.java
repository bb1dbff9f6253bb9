/*
 * Selects which LED, red or green, setLed addresses.
 */
package com.pelnofen.trustfinger.sdk;

public enum LedIndex {
    RED, GREEN
}
