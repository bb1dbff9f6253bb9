/*
 * Carries iris capture events between processes over Binder: a status string, in-progress bitmaps,
 * and a final bitmap with a byte array. The receiving side extends Stub and implements the three
 * callbacks, while the sending side gets a Proxy from asInterface and calls the same methods.
 * Proxy writes the interface token and then the arguments into a Parcel under a fixed transaction
 * code. Stub.onTransact checks the token, reads the arguments back in the same order and invokes
 * the callback, so the write and read order must stay paired for each code.
 */
package com.melleBex.fpssdkservice.FPS;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CallbackIrisObserver extends IInterface {
    public abstract void irisStatusMessage(String status)
            throws RemoteException;

    public abstract void irisCaptureProgress(Bitmap irisBitmapData)
            throws RemoteException;

    public abstract void irisCaptureComplete(Bitmap irisBitmapData, byte[] irisISOData)
            throws RemoteException;

    /**
     * Codes start at FIRST_CALL_TRANSACTION to stay clear of system codes such as
     * INTERFACE_TRANSACTION. Proxy sends these values and onTransact switches on them, so
     * renumbering one side alone routes calls to the wrong handler.
     */
    static final int TRANSACTION_irisStatusMessage = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_irisCaptureProgress = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_irisCaptureComplete = IBinder.FIRST_CALL_TRANSACTION + 2;

    abstract class Stub extends Binder implements CallbackIrisObserver {

        /**
         * Must be identical in both processes: Proxy writes it as the interface token,
         * enforceInterface compares against it, and queryLocalInterface looks it up.
         */
        private static final String DESCRIPTOR = "com.melleBex.fpssdkservice.FPS.CallbackIrisObserver";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process hand back
            // this object, so asInterface can skip the Proxy and calls run without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static CallbackIrisObserver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A null binder yields null, and a Stub living in this process is returned as itself.
            // Any other binder, such as one from another process, is wrapped in a new Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof CallbackIrisObserver))) {
                return ((CallbackIrisObserver) iin);
            }
            return new CallbackIrisObserver.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        protected boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_irisStatusMessage: {
                    // enforceInterface throws SecurityException when the token written by the
                    // caller differs from DESCRIPTOR, so a call for a different interface never
                    // reaches the callback.
                    data.enforceInterface(DESCRIPTOR);
                    String status = data.readString();
                    this.irisStatusMessage(status);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_irisCaptureProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    // The bitmap travels inside a Bundle under the key "BITMAP", the same key
                    // Proxy uses; under any other key getParcelable would return null.
                    Bundle m_bundle = data.readBundle();
                    Bitmap irisBitmapData = m_bundle.getParcelable("BITMAP");
                    this.irisCaptureProgress(irisBitmapData);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_irisCaptureComplete: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the Proxy's write order: the Bundle first, then the byte array.
                    Bundle m_bundle = data.readBundle();
                    Bitmap irisBitmapData = m_bundle.getParcelable("BITMAP");
                    // The proxy sends the whole array, so read its contents too (null when absent)
                    byte[] irisISOData = data.createByteArray();

                    this.irisCaptureComplete(irisBitmapData, irisISOData);
                    reply.writeNoException();
                    reply.writeByteArray(irisISOData);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side wrapper around a remote binder. Each call obtains two Parcels, blocks in
         * transact until the Stub returns, and recycles both Parcels in finally so they go back to
         * the pool even when transact or readException throws.
         */
        private static class Proxy implements CallbackIrisObserver {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void irisStatusMessage(String status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(status);
                    // Flags 0 makes the call synchronous, so this thread waits until the remote
                    // callback finishes.
                    mRemote.transact(TRANSACTION_irisStatusMessage, _data, _reply, 0);
                    // Rethrows, on this side, any exception the Stub recorded in the reply.
                    _reply.readException();
                    _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void irisCaptureProgress(Bitmap irisBitmapData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle m_bundle = new Bundle();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The bitmap is wrapped in a Bundle under "BITMAP" because onTransact reads a
                    // Bundle and looks up that key.
                    m_bundle.putParcelable("BITMAP", irisBitmapData);
                    _data.writeBundle(m_bundle);
                    mRemote.transact(TRANSACTION_irisCaptureProgress, _data, _reply, 0);
                    _reply.readException();
                    _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void irisCaptureComplete(Bitmap irisBitmapData, byte[] irisISOData)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle m_bundle = new Bundle();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    m_bundle.putParcelable("BITMAP", irisBitmapData);
                    _data.writeBundle(m_bundle);
                    // writeByteArray stores a length of -1 for null, which createByteArray on the
                    // Stub side turns back into null.
                    _data.writeByteArray(irisISOData);
                    mRemote.transact(TRANSACTION_irisCaptureComplete, _data, _reply, 0);
                    _reply.readException();
                    _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
