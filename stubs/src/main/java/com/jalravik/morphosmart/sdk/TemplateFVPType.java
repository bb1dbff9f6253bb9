package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): whether a finger-vein template (FVP) is asked for.
 */
public enum TemplateFVPType {
    MORPHO_NO_PK_FVP
}
