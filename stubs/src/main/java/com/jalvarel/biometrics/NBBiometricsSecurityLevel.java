/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The match thresholds: the least score that counts as the same finger.
 */
package com.jalvarel.biometrics;

public enum NBBiometricsSecurityLevel {
    NORMAL(100);

    final int threshold;

    NBBiometricsSecurityLevel(int threshold) {
        this.threshold = threshold;
    }
}
