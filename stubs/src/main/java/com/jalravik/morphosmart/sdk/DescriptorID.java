package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the device descriptors that can be read.
 */
public enum DescriptorID {
    BINDESC_PRODUCT_NAME
}
