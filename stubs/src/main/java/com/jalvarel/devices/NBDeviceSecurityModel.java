/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The secure-session models of a sensor; get answers null for a sensor that needs no session.
 */
package com.jalvarel.devices;

public enum NBDeviceSecurityModel {
    Model65100(1), Model65200CakOnly(2), Model65200CakCdk(3);

    private final int value;

    NBDeviceSecurityModel(int value) {
        this.value = value;
    }

    public static NBDeviceSecurityModel get(int value) {
        for (NBDeviceSecurityModel model : values()) {
            if (model.value == value) {
                return model;
            }
        }
        return null;
    }
}
