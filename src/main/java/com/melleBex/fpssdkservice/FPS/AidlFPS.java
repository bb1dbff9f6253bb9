/*
 * Carries fingerprint-sensor and iris calls between a client and a service over a binder. A client
 * gets an AidlFPS from Stub.asInterface. Across processes that object is a Proxy, which writes the
 * interface token and the arguments into a Parcel, sends them under a fixed transaction code, then
 * reads back an exception marker and the result. On the service side Stub.onTransact checks the
 * token, reads the arguments in the same order, calls the concrete implementation and writes the
 * reply. The two sides share only DESCRIPTOR and the TRANSACTION_ codes, so they must agree on
 * both and on the field order of every parcel.
 */
package com.melleBex.fpssdkservice.FPS;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Binder contract of FPS_Service: fingerprint and iris calls. Written by hand in the pattern of
 * CallbackIrisObserver, because AIDL cannot carry the overloads (verifyFPS, verifyFPSWithTemplate,
 * captureIris, verifyIris). Responses and TemplateData[] travel as Serializable, byte arrays as
 * arrays, booleans as ints and callbacks as binders.
 */
public interface AidlFPS extends IInterface {
    /**
     * The version string returns through writeString and readString, so a null from the service
     * reaches the client as null.
     */
    public abstract String getServiceSDKVersion()
            throws RemoteException;

    /**
     * comm_Type crosses as a plain int. The int result is whatever the service implementation
     * returns; the marshalling code neither checks nor maps it.
     */
    public abstract int InitFPS(int comm_Type)
            throws RemoteException;

    public abstract int closeFPS()
            throws RemoteException;

    public abstract int setTemplate(int template)
            throws RemoteException;

    public abstract int getTemplate()
            throws RemoteException;

    public abstract int setImgCompressionAlgo(int imageCompressionAlgo)
            throws RemoteException;

    public abstract int getImgCompressionAlgo()
            throws RemoteException;

    public abstract int setTimeout(int timeout)
            throws RemoteException;

    public abstract int getTimeout()
            throws RemoteException;

    public abstract int setFFDSecurityLevel(int ffdSecurityLevel)
            throws RemoteException;

    public abstract int getImageQuality()
            throws RemoteException;

    /**
     * The callback crosses as a strong binder, so the service holds a handle through which it can
     * call back into the client process. A null callback is sent as a null binder.
     */
    public abstract int enableFingerPositionUpdates(FingerPositionCallback fingerPositionCallback)
            throws RemoteException;

    public abstract String getFPSSensorModelNumber()
            throws RemoteException;

    /**
     * Returned through Java serialization inside the parcel. FPSDeviceInfo therefore has to be
     * Serializable, and both processes need compatible versions of the class, or reading the reply
     * fails.
     */
    public abstract FPSDeviceInfo getFPSDeviceInfo()
            throws RemoteException;

    public abstract SensorResponse captureFPS()
            throws RemoteException;

    /**
     * The byte array is copied into the parcel. A null array reaches the service as null, because
     * createByteArray returns null for what writeByteArray wrote for null.
     */
    public abstract SensorVerifyResponse verifyFPS(byte[] fingerData)
            throws RemoteException;

    /**
     * This overload has its own code, TRANSACTION_verifyFPS_1. The flag crosses as the int 1 or 0.
     */
    public abstract SensorVerifyImageResponse verifyFPS(byte[] fingerData, boolean fingerDataEnabled)
            throws RemoteException;

    /**
     * Two independent byte arrays, written and read in argument order.
     */
    public abstract SensorVerifyResponse verifyFPSMatch(byte[] fingerData1, byte[] fingerData2)
            throws RemoteException;

    /**
     * The TemplateData[] goes as one serialized object. On the service side readTemplateData
     * decodes it and checks the classes it names.
     */
    public abstract SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fingerData)
            throws RemoteException;

    /**
     * A raw byte array followed by a serialized TemplateData[], under
     * TRANSACTION_verifyFPSWithTemplate_1.
     */
    public abstract SensorVerifyResponse verifyFPSWithTemplate(byte[] fingerData1, TemplateData[] fingerData2)
            throws RemoteException;

    /**
     * The serialized templates come first and the int flag after them, under
     * TRANSACTION_verifyFPSWithTemplate_2.
     */
    public abstract SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fingerData, boolean fingerDataEnabled)
            throws RemoteException;

    public abstract int InitIRIS(int comm_Type)
            throws RemoteException;

    public abstract int CloseIRIS()
            throws RemoteException;

    /**
     * The ID crosses through writeString and readString, so null is carried as null.
     */
    public abstract int setEnrollID(String enrollID)
            throws RemoteException;

    public abstract String getEnrollID()
            throws RemoteException;

    /**
     * The boolean crosses as 1 or 0. The service side turns any non-zero int back into true.
     */
    public abstract int setMedia(boolean value)
            throws RemoteException;

    public abstract boolean getMedia()
            throws RemoteException;

    public abstract int setDistortion(boolean value)
            throws RemoteException;

    public abstract boolean getDistortion()
            throws RemoteException;

    public abstract int setIrisTimeout(int timeout)
            throws RemoteException;

    public abstract int getIrisTimeout()
            throws RemoteException;

    public abstract IrisDeviceInfo getIrisDeviceInfo()
            throws RemoteException;

    /**
     * This overload sends only the token. The observer overload below uses a separate code.
     */
    public abstract IrisResponse captureIris()
            throws RemoteException;

    /**
     * The observer crosses as a binder, so the service can call it while the capture call is still
     * waiting for its reply.
     */
    public abstract IrisResponse captureIris(CallbackIrisObserver callbackIrisObserver)
            throws RemoteException;

    public abstract IrisResponse verifyIris()
            throws RemoteException;

    public abstract IrisResponse verifyIris(CallbackIrisObserver callbackIrisObserver)
            throws RemoteException;

    /**
     * Codes are positional from FIRST_CALL_TRANSACTION, in the order of AidlRenratraFPSIRISSDKImpl.
     * An overload takes the method name with a suffix.
     */
    static final int TRANSACTION_getServiceSDKVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
    /**
     * Each code is one above the one before it. Inserting or reordering a line shifts every later
     * code, and a client and a service built from different copies would then run the wrong
     * method.
     */
    static final int TRANSACTION_InitFPS = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_closeFPS = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_setTemplate = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getTemplate = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_setImgCompressionAlgo = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getImgCompressionAlgo = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_setTimeout = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getTimeout = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_setFFDSecurityLevel = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getImageQuality = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_enableFingerPositionUpdates = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_getFPSSensorModelNumber = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_getFPSDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_captureFPS = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_verifyFPS = IBinder.FIRST_CALL_TRANSACTION + 15;
    /**
     * Code of the (byte[], boolean) overload of verifyFPS.
     */
    static final int TRANSACTION_verifyFPS_1 = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_verifyFPSMatch = IBinder.FIRST_CALL_TRANSACTION + 17;
    /**
     * The three verifyFPSWithTemplate overloads: TemplateData[] alone, byte[] plus TemplateData[],
     * and TemplateData[] plus a flag.
     */
    static final int TRANSACTION_verifyFPSWithTemplate = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_verifyFPSWithTemplate_1 = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_verifyFPSWithTemplate_2 = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_InitIRIS = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_CloseIRIS = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_setEnrollID = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_getEnrollID = IBinder.FIRST_CALL_TRANSACTION + 24;
    static final int TRANSACTION_setMedia = IBinder.FIRST_CALL_TRANSACTION + 25;
    static final int TRANSACTION_getMedia = IBinder.FIRST_CALL_TRANSACTION + 26;
    static final int TRANSACTION_setDistortion = IBinder.FIRST_CALL_TRANSACTION + 27;
    static final int TRANSACTION_getDistortion = IBinder.FIRST_CALL_TRANSACTION + 28;
    static final int TRANSACTION_setIrisTimeout = IBinder.FIRST_CALL_TRANSACTION + 29;
    static final int TRANSACTION_getIrisTimeout = IBinder.FIRST_CALL_TRANSACTION + 30;
    static final int TRANSACTION_getIrisDeviceInfo = IBinder.FIRST_CALL_TRANSACTION + 31;
    static final int TRANSACTION_captureIris = IBinder.FIRST_CALL_TRANSACTION + 32;
    /**
     * Code of the captureIris overload that takes an observer.
     */
    static final int TRANSACTION_captureIris_1 = IBinder.FIRST_CALL_TRANSACTION + 33;
    static final int TRANSACTION_verifyIris = IBinder.FIRST_CALL_TRANSACTION + 34;
    /**
     * Code of the verifyIris overload that takes an observer. At FIRST_CALL_TRANSACTION + 35 it is
     * the highest code in use.
     */
    static final int TRANSACTION_verifyIris_1 = IBinder.FIRST_CALL_TRANSACTION + 35;

    /**
     * Service side: a concrete service extends Stub, implements the abstract calls and hands the
     * Stub out as its binder. Incoming transactions reach it through onTransact.
     */
    abstract class Stub extends Binder implements AidlFPS {

        /**
         * Written as the token of every request parcel and checked by enforceInterface. It is also
         * the key for queryLocalInterface, so the same string has to be used in both processes.
         */
        private static final String DESCRIPTOR = "com.melleBex.fpssdkservice.FPS.AidlFPS";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // asInterface in the same process gets the Stub itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when the binder lives in this process,
         * and otherwise a Proxy that transacts across processes.
         */
        public static AidlFPS asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder belongs to this process and has an interface attached
            // under DESCRIPTOR.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AidlFPS))) {
                return ((AidlFPS) iin);
            }
            // A remote binder gets a new Proxy on each call, and every method then goes through
            // transact.
            return new AidlFPS.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, so it can be written into a parcel and passed to another
            // process.
            return this;
        }

        /**
         * Reads a TemplateData[] written by writeSerializable, resolving only this package's
         * classes, direct java.lang classes and primitive arrays.
         */
        private static TemplateData[] readTemplateData(Parcel data) {
            // Parcel.writeSerializable writes the class name first, or null for a null object,
            // then the serialized bytes. A null name means the client passed a null array, and no
            // byte array follows.
            if (data.readString() == null) {
                return null;
            }
            // Package prefix with its trailing dot, here com.melleBex.fpssdkservice.FPS., taken
            // from TemplateData's own class name.
            final String pkg = TemplateData.class.getName().substring(0, TemplateData.class.getName().lastIndexOf('.') + 1);
            // Reads the byte array that follows the name. Try-with-resources closes the stream
            // whether the read succeeds or fails.
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data.createByteArray())) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Strips leading array brackets and the L marker and drops the semicolon. For
                    // example, [Lcom.melleBex.fpssdkservice.FPS.TemplateData; becomes
                    // com.melleBex.fpssdkservice.FPS.TemplateData, and [B becomes B.
                    String name = desc.getName().replaceFirst("^\\[+L?", "").replace(";", "");
                    // Passes three cases: a one-letter name taken from an array descriptor (a
                    // primitive array such as [B), a name starting with the package prefix, or a
                    // class directly in java.lang. For java.lang.String there is no dot after
                    // index 9, so it passes; for java.lang.reflect.Proxy the dot at index 17
                    // rejects it.
                    boolean allowed = (name.length() == 1 && desc.getName().startsWith("["))
                            || name.startsWith(pkg)
                            || (name.startsWith("java.lang.") && name.indexOf('.', 10) < 0);
                    // A rejected class stops deserialization before any object of it is built. The
                    // InvalidClassException is an IOException, so it ends in the catch below.
                    if (!allowed) {
                        throw new InvalidClassException(desc.getName());
                    }
                    // Loads the class through TemplateData's class loader with initialize set to
                    // false, so this lookup does not run the class's static initializers.
                    return Class.forName(desc.getName(), false, TemplateData.class.getClassLoader());
                }
            }) {
                // A stream holding any other permitted type fails this cast, and the
                // ClassCastException is caught with the other failures.
                return (TemplateData[]) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // Every read, lookup and cast failure becomes this one unchecked exception. It
                // leaves onTransact before writeNoException or any result is written.
                throw new IllegalArgumentException("Invalid template data");
            }
        }

        /**
         * Reads follow the proxy's write order; the result is written after writeNoException.
         */
        protected boolean onTransact(int code, @NonNull Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
            // Each case handles one code. Codes no case matches fall through to Binder's own
            // handling at the end.
            switch (code) {
                // Answered without enforceInterface: the standard descriptor query gets DESCRIPTOR
                // back and nothing else.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getServiceSDKVersion: {
                    // Every call case checks the token that the proxy wrote with
                    // writeInterfaceToken. A parcel meant for another interface fails here, before
                    // any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getServiceSDKVersion();
                    // The no-exception marker goes before the result, because the proxy calls
                    // readException before reading any value. If the implementation throws, this
                    // line is not reached.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_InitFPS: {
                    data.enforceInterface(DESCRIPTOR);
                    // The only argument, read just as InitFPS in the proxy wrote it, right after
                    // the token.
                    int comm_Type = data.readInt();
                    int _result = this.InitFPS(comm_Type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_closeFPS: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.closeFPS();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setTemplate: {
                    data.enforceInterface(DESCRIPTOR);
                    // The template value is read as the proxy's setTemplate wrote it. The
                    // service's int result goes back unchanged.
                    int template = data.readInt();
                    int _result = this.setTemplate(template);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getTemplate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getTemplate();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setImgCompressionAlgo: {
                    data.enforceInterface(DESCRIPTOR);
                    // The same int-in, int-out layout as setTemplate, under its own code.
                    int imageCompressionAlgo = data.readInt();
                    int _result = this.setImgCompressionAlgo(imageCompressionAlgo);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getImgCompressionAlgo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getImgCompressionAlgo();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    // The fingerprint timeout travels as a plain int. setIrisTimeout has its own
                    // code and case.
                    int timeout = data.readInt();
                    int _result = this.setTimeout(timeout);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getTimeout();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setFFDSecurityLevel: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as a plain int. Any range rules belong to the implementation, not to
                    // this marshalling code.
                    int ffdSecurityLevel = data.readInt();
                    int _result = this.setFFDSecurityLevel(ffdSecurityLevel);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getImageQuality: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getImageQuality();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_enableFingerPositionUpdates: {
                    data.enforceInterface(DESCRIPTOR);
                    // Turns the binder the client sent into a FingerPositionCallback, so the
                    // implementation can call back into the client process.
                    FingerPositionCallback fingerPositionCallback = FingerPositionCallback.Stub.asInterface(data.readStrongBinder());
                    int _result = this.enableFingerPositionUpdates(fingerPositionCallback);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getFPSSensorModelNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getFPSSensorModelNumber();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_getFPSDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    FPSDeviceInfo _result = this.getFPSDeviceInfo();
                    reply.writeNoException();
                    // A Serializable result is written with writeSerializable. A null result goes
                    // out as a null class name, and the proxy's readSerializable turns it back
                    // into null.
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_captureFPS: {
                    data.enforceInterface(DESCRIPTOR);
                    SensorResponse _result = this.captureFPS();
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPS: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the proxy wrote a null array, so the
                    // implementation has to accept null.
                    byte[] fingerData = data.createByteArray();
                    SensorVerifyResponse _result = this.verifyFPS(fingerData);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPS_1: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] fingerData = data.createByteArray();
                    // Any non-zero int counts as true, which matches the proxy writing 1 or 0.
                    boolean fingerDataEnabled = (data.readInt() != 0);
                    SensorVerifyImageResponse _result = this.verifyFPS(fingerData, fingerDataEnabled);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPSMatch: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two arrays come back in the order they were written: fingerData1 first,
                    // then fingerData2.
                    byte[] fingerData1 = data.createByteArray();
                    byte[] fingerData2 = data.createByteArray();
                    SensorVerifyResponse _result = this.verifyFPSMatch(fingerData1, fingerData2);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPSWithTemplate: {
                    data.enforceInterface(DESCRIPTOR);
                    // readTemplateData consumes both the class-name string and the byte array that
                    // writeSerializable produced. It throws IllegalArgumentException if they do
                    // not decode to a TemplateData[].
                    TemplateData[] fingerData = readTemplateData(data);
                    SensorVerifyResponse _result = this.verifyFPSWithTemplate(fingerData);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPSWithTemplate_1: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] fingerData1 = data.createByteArray();
                    // The byte array is read first, then the templates, mirroring the proxy's
                    // verifyFPSWithTemplate(byte[], TemplateData[]).
                    TemplateData[] fingerData2 = readTemplateData(data);
                    SensorVerifyResponse _result = this.verifyFPSWithTemplate(fingerData1, fingerData2);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyFPSWithTemplate_2: {
                    data.enforceInterface(DESCRIPTOR);
                    TemplateData[] fingerData = readTemplateData(data);
                    // The flag lies after the serialized templates, so it can be read only once
                    // readTemplateData has consumed them.
                    boolean fingerDataEnabled = (data.readInt() != 0);
                    SensorVerifyImageResponse _result = this.verifyFPSWithTemplate(fingerData, fingerDataEnabled);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_InitIRIS: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int layout as InitFPS, but under the iris code.
                    int comm_Type = data.readInt();
                    int _result = this.InitIRIS(comm_Type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_CloseIRIS: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.CloseIRIS();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_setEnrollID: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null when the proxy wrote a null ID.
                    String enrollID = data.readString();
                    int _result = this.setEnrollID(enrollID);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getEnrollID: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getEnrollID();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }

                case TRANSACTION_setMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same int-to-boolean rule as the verify flags: zero is false and anything
                    // else is true.
                    boolean value = (data.readInt() != 0);
                    int _result = this.setMedia(value);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getMedia();
                    reply.writeNoException();
                    // The boolean goes back as 1 or 0, since the reply carries it as an int.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_setDistortion: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean value = (data.readInt() != 0);
                    int _result = this.setDistortion(value);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getDistortion: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.getDistortion();
                    reply.writeNoException();
                    // Same encoding as getMedia. The proxy reads any non-zero int as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }

                case TRANSACTION_setIrisTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeout = data.readInt();
                    int _result = this.setIrisTimeout(timeout);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getIrisTimeout: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getIrisTimeout();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }

                case TRANSACTION_getIrisDeviceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IrisDeviceInfo _result = this.getIrisDeviceInfo();
                    reply.writeNoException();
                    // Serialized like the fingerprint device info, so IrisDeviceInfo needs the
                    // same class on both sides.
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_captureIris: {
                    data.enforceInterface(DESCRIPTOR);
                    IrisResponse _result = this.captureIris();
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_captureIris_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // The observer binder the client sent becomes a CallbackIrisObserver before
                    // the capture starts.
                    CallbackIrisObserver callbackIrisObserver = CallbackIrisObserver.Stub.asInterface(data.readStrongBinder());
                    IrisResponse _result = this.captureIris(callbackIrisObserver);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyIris: {
                    data.enforceInterface(DESCRIPTOR);
                    IrisResponse _result = this.verifyIris();
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

                case TRANSACTION_verifyIris_1: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same observer handling as captureIris_1, used for verification.
                    CallbackIrisObserver callbackIrisObserver = CallbackIrisObserver.Stub.asInterface(data.readStrongBinder());
                    IrisResponse _result = this.verifyIris(callbackIrisObserver);
                    reply.writeNoException();
                    reply.writeSerializable(_result);
                    return true;
                }

            }
            // Unmatched codes go to Binder's default handling, which answers the standard system
            // transactions and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side, used when the service lives in another process. Each call blocks in
         * transact until the service has written its reply.
         */
        private static class Proxy implements AidlFPS {
            /**
             * The service's binder, as passed to asInterface. Every call goes through it.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing the proxy on
                // refers to the same service.
                return mRemote;
            }

            /**
             * Reports the same string that every request writes as its token.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getServiceSDKVersion() throws RemoteException {
                // Request and reply parcels come from the pool and go back in finally on every
                // path, even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Must be written first: the service's enforceInterface reads this token
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so _reply holds the service's answer once
                    // transact returns.
                    mRemote.transact(TRANSACTION_getServiceSDKVersion, _data, _reply, 0);
                    // Rethrows an exception the service reported through the reply. Otherwise the
                    // result follows and is read next.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int InitFPS(int comm_Type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // comm_Type is written after the token, where the InitFPS case in onTransact
                    // reads it.
                    _data.writeInt(comm_Type);
                    mRemote.transact(TRANSACTION_InitFPS, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int closeFPS() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_closeFPS, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setTemplate(int template) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One int argument; its position matches the single readInt in the setTemplate
                    // case.
                    _data.writeInt(template);
                    mRemote.transact(TRANSACTION_setTemplate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTemplate() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTemplate, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(imageCompressionAlgo);
                    mRemote.transact(TRANSACTION_setImgCompressionAlgo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getImgCompressionAlgo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getImgCompressionAlgo, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The fingerprint timeout goes under TRANSACTION_setTimeout, separate from the
                    // iris timeout.
                    _data.writeInt(timeout);
                    mRemote.transact(TRANSACTION_setTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(ffdSecurityLevel);
                    mRemote.transact(TRANSACTION_setFFDSecurityLevel, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getImageQuality() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getImageQuality, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int enableFingerPositionUpdates(FingerPositionCallback fingerPositionCallback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder. Otherwise its binder is sent so
                    // the service can call back.
                    _data.writeStrongBinder(fingerPositionCallback == null ? null : fingerPositionCallback.asBinder());
                    mRemote.transact(TRANSACTION_enableFingerPositionUpdates, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getFPSSensorModelNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFPSSensorModelNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public FPSDeviceInfo getFPSDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFPSDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // The cast throws ClassCastException if the service sent another Serializable
                    // type, and a null from the service comes back as null.
                    return (FPSDeviceInfo) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorResponse captureFPS() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_captureFPS, _data, _reply, 0);
                    _reply.readException();
                    // Reads the serialized capture result. The class must be loadable in this
                    // process for readSerializable to rebuild it.
                    return (SensorResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyResponse verifyFPS(byte[] fingerData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array is copied into the parcel. A null array is allowed and arrives as
                    // null.
                    _data.writeByteArray(fingerData);
                    mRemote.transact(TRANSACTION_verifyFPS, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyImageResponse verifyFPS(byte[] fingerData, boolean fingerDataEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(fingerData);
                    // The flag follows the array, in the order the verifyFPS_1 case reads them.
                    _data.writeInt(fingerDataEnabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_verifyFPS_1, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyImageResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyResponse verifyFPSMatch(byte[] fingerData1, byte[] fingerData2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(fingerData1);
                    // Second array written after the first, as the verifyFPSMatch case expects.
                    _data.writeByteArray(fingerData2);
                    mRemote.transact(TRANSACTION_verifyFPSMatch, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fingerData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The array goes as one Java-serialized object, as a class-name string plus
                    // bytes, which readTemplateData expects.
                    _data.writeSerializable(fingerData);
                    mRemote.transact(TRANSACTION_verifyFPSWithTemplate, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyResponse verifyFPSWithTemplate(byte[] fingerData1, TemplateData[] fingerData2) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(fingerData1);
                    // Serialized after the raw byte array. The service reads the raw array first,
                    // then decodes the templates.
                    _data.writeSerializable(fingerData2);
                    mRemote.transact(TRANSACTION_verifyFPSWithTemplate_1, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fingerData, boolean fingerDataEnabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeSerializable(fingerData);
                    // The flag comes after the serialized templates. Swapping these two writes
                    // would break the read order of the verifyFPSWithTemplate_2 case.
                    _data.writeInt(fingerDataEnabled ? 1 : 0);
                    mRemote.transact(TRANSACTION_verifyFPSWithTemplate_2, _data, _reply, 0);
                    _reply.readException();
                    return (SensorVerifyImageResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int InitIRIS(int comm_Type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as InitFPS, sent under the iris code.
                    _data.writeInt(comm_Type);
                    mRemote.transact(TRANSACTION_InitIRIS, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int CloseIRIS() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_CloseIRIS, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setEnrollID(String enrollID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null ID reaches the service as null.
                    _data.writeString(enrollID);
                    mRemote.transact(TRANSACTION_setEnrollID, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getEnrollID() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getEnrollID, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setMedia(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean goes out as 1 or 0, since parcels carry it as an int here.
                    _data.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setMedia, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getMedia() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getMedia, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int from the service counts as true.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setDistortion(boolean value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(value ? 1 : 0);
                    mRemote.transact(TRANSACTION_setDistortion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean getDistortion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getDistortion, _data, _reply, 0);
                    _reply.readException();
                    // Same decoding as getMedia, for the distortion setting.
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int setIrisTimeout(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The iris timeout uses its own code, separate from the fingerprint
                    // setTimeout.
                    _data.writeInt(timeout);
                    mRemote.transact(TRANSACTION_setIrisTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getIrisTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getIrisTimeout, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IrisDeviceInfo getIrisDeviceInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getIrisDeviceInfo, _data, _reply, 0);
                    _reply.readException();
                    // Reads the serialized iris device info; the cast fails if the service sent
                    // another type.
                    return (IrisDeviceInfo) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IrisResponse captureIris() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_captureIris, _data, _reply, 0);
                    _reply.readException();
                    return (IrisResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IrisResponse captureIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same null handling as enableFingerPositionUpdates: a null observer is sent
                    // as a null binder.
                    _data.writeStrongBinder(callbackIrisObserver == null ? null : callbackIrisObserver.asBinder());
                    mRemote.transact(TRANSACTION_captureIris_1, _data, _reply, 0);
                    _reply.readException();
                    return (IrisResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IrisResponse verifyIris() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_verifyIris, _data, _reply, 0);
                    _reply.readException();
                    // The verification result comes back serialized, like captureIris.
                    return (IrisResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IrisResponse verifyIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The observer binder lets the service report progress while this call waits
                    // in transact.
                    _data.writeStrongBinder(callbackIrisObserver == null ? null : callbackIrisObserver.asBinder());
                    mRemote.transact(TRANSACTION_verifyIris_1, _data, _reply, 0);
                    _reply.readException();
                    return (IrisResponse) _reply.readSerializable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }
}
