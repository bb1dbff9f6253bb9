/*
 * Bridges the internal finger position callback to a FingerPositionCallback observer and forwards
 * each int unchanged.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.FingerPositionCallback;

public class FingerPositionCallbackManageImpl implements  FingerPositionCallbackManage{

    private final FingerPositionCallback fpsObserver;

    public FingerPositionCallbackManageImpl(FingerPositionCallback callbackObserver) {
        fpsObserver = callbackObserver;
    }


    @Override
    public void getFingerPositionUpdates(int finger_position) {
        // A null observer turns updates into no-ops, and a RemoteException is printed and
        // swallowed, so the caller never sees a failed delivery.
        try{
            if (fpsObserver != null)
                fpsObserver.getFingerPositionUpdates(finger_position);
        }catch (RemoteException e) {
            e.printStackTrace();
        }

    }
}
