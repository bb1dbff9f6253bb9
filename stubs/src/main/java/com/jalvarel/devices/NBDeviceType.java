/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The sensor types; a USB sensor is known by its product name (NB-65210-S is NB65210S).
 */
package com.jalvarel.devices;

import java.util.Locale;

public enum NBDeviceType {
    NB2020U, NB2023U, NB2033U, NB65200U, NB65210S;

    /**
     * The type the USB product name names, ignoring case and separators, or null.
     */
    static NBDeviceType fromProductName(String productName) {
        if (productName == null) {
            return null;
        }
        String name = productName.toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9]", "");
        for (NBDeviceType type : values()) {
            if (name.equals(type.name())) {
                return type;
            }
        }
        return null;
    }
}
