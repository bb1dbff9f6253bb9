/*
 * Adapts iris capture events to a CallbackIrisObserver, with each callback method forwarding its
 * arguments to the matching observer method. A null observer turns every callback into a no-op. A
 * RemoteException from the observer is printed and swallowed, so the code raising the event never
 * sees a delivery failure.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.graphics.Bitmap;
import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;

public class IrisCallbackImpl {

    public static class IrisCallback implements IrisCallbackManage {

        private CallbackIrisObserver mCallbackIrisObserver;

        /**
         * The observer is fixed at construction and there is no setter, so passing null here
         * disables all three callbacks for the life of the instance.
         */
        public IrisCallback(CallbackIrisObserver mCallbackIrisObserver) {
            this.mCallbackIrisObserver = mCallbackIrisObserver;
        }

        public void irisStatusMessageCB(String irisStatusMsg) {

            if (mCallbackIrisObserver != null) {
                try {
                    mCallbackIrisObserver.irisStatusMessage(irisStatusMsg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }

        public void irisCaptureProgressCB(Bitmap irisCaptureImg) {
            if (mCallbackIrisObserver != null) {
                try {
                    mCallbackIrisObserver.irisCaptureProgress(irisCaptureImg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void irisCaptureCompleteCB(Bitmap irisCaptureCompleteImg, byte[] irisData) {
            if (mCallbackIrisObserver != null) {
                try {
                    mCallbackIrisObserver.irisCaptureComplete(irisCaptureCompleteImg, irisData);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
