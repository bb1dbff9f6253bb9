/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The outcome of an extract, verify or identify.
 */
package com.jalvarel.biometrics;

public enum NBBiometricsStatus {
    OK, NOT_MATCHED
}
