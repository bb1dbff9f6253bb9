/*
 * Callback contract that delivers each finger position update as one int.
 */
package com.melleBex.fpssdkservice.sdkservice;

public interface FingerPositionCallbackManage {
    public void getFingerPositionUpdates(int finger_position);
}
