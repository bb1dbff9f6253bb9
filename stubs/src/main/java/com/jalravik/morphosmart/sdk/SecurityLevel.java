package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the fake finger detection level.
 */
public enum SecurityLevel {
    FFD_SECURITY_LEVEL_NONE_HOST, FFD_SECURITY_LEVEL_DEFAULT_HOST, FFD_SECURITY_LEVEL_LOW_HOST,
    FFD_SECURITY_LEVEL_MEDIUM_HOST, FFD_SECURITY_LEVEL_HIGH_HOST, FFD_SECURITY_LEVEL_CRITICAL_HOST
}
