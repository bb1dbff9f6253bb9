package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): latent finger detection control.
 */
public enum LatentDetection {
    LATENT_DETECT_DISABLE
}
