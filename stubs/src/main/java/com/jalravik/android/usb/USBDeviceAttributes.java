package com.jalravik.android.usb;

/**
 * Stand-in for the Morpho vendor's USB helper type {@code USBDeviceAttributes}: what one attached
 * USB device reports (vendor id, product id, a name). The getter keeps the spelling its callers use.
 */
public class USBDeviceAttributes {

    private final int vendorId;
    private final int productId;
    private final String friendlyName;

    public USBDeviceAttributes(int vendorId, int productId, String friendlyName) {
        this.vendorId = vendorId;
        this.productId = productId;
        this.friendlyName = friendlyName;
    }

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public String getFreindlyName() {
        return friendlyName;
    }
}
