package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the template coder choice.
 */
public enum Coder {
    MORPHO_DEFAULT_CODER, MORPHO_MSO_V9_CODER
}
