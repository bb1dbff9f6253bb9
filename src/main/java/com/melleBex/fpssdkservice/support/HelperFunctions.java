/*
 * Maps the service's device model string to a DeviceModel, falling back to UNIPOS_A5.
 */
package com.melleBex.fpssdkservice.support;

import android.util.Log;

import com.renratra.sdkservice.DeviceModel;
import com.melleBex.fpssdkservice.FPS_Service;

public class HelperFunctions {
    private static final String TAG = "HelperFunctions";

    public static DeviceModel getDeviceType() {

        try {
            String device = FPS_Service.UmiPOS_SDKService.getDeviceModel();
            if (device == null) {
                return DeviceModel.UNIPOS_A5;
            }
            // valueOf needs an exact constant name and throws for anything else; the catch below
            // turns that into the same UNIPOS_A5 fallback.
            return DeviceModel.valueOf(device);
        } catch (Exception e) {
            Log.e(TAG, "getDeviceType: Error  " + e.getMessage());
            return DeviceModel.UNIPOS_A5;
        }
    }

}
