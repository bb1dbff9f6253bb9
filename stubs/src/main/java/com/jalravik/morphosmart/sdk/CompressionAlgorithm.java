package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): how the captured image is compressed.
 */
public enum CompressionAlgorithm {
    MORPHO_NO_COMPRESS, MORPHO_COMPRESS_V1, MORPHO_COMPRESS_WSQ
}
