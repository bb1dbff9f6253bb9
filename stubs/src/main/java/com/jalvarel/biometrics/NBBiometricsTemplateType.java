/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The template formats.
 */
package com.jalvarel.biometrics;

public enum NBBiometricsTemplateType {
    ISO
}
