/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The finger positions a template may name.
 */
package com.jalvarel.biometrics;

public enum NBBiometricsFingerPosition {
    UNKNOWN
}
