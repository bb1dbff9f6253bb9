/*
 * Stand-in for the device model names of another app's SDK service (com.renratra.sdkservice),
 * which is not available here; getDeviceModel() answers one of these names.
 */
package com.renratra.sdkservice;

public enum DeviceModel {
    UNIPOS_A5, LEOPARD_PLUS
}
