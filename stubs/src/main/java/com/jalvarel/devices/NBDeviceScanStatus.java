/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The states a scan reports to the preview listener.
 */
package com.jalvarel.devices;

public enum NBDeviceScanStatus {
    OK, DONE, BAD_QUALITY, BAD_SIZE, KEEP_FINGER_ON_SENSOR, SPOOF, SPOOF_DETECTED,
    WAIT_FOR_DATA_PROCESSING, CANCELED
}
