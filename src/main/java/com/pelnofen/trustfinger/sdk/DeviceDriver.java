/*
 * Abstract base for USB fingerprint device drivers. Subclasses decide which devices and products
 * they handle, and they implement device access calls on a TrustFingerDevice. Optional features
 * get defaults here: an API-not-supported code, null raw info, and -1 for the sensor size. Loading
 * the class loads two native libraries and measures a stack depth, which throwIfError uses to name
 * the calling method when native code returns an unrecognized error code. Each constructor call
 * replaces the single static logger.
 */
package com.pelnofen.trustfinger.sdk;

import android.hardware.usb.UsbDevice;

import com.pelnofen.trustfinger.common.Logger;

public abstract class DeviceDriver
{
    /**
     * Static, but assigned in every constructor. It is null until some driver is built, and it
     * afterwards carries the class name of the driver built most recently.
     */
    private static Logger logger;
    public abstract boolean matchesDevice(UsbDevice device);

    public abstract boolean supportsProduct(int productId);

    public abstract DeviceDescription getDescription(TrustFingerDevice device) throws TrustFingerException;

    public abstract boolean openDevice(TrustFingerDevice device) throws TrustFingerException;

    public abstract byte[] captureImage(TrustFingerDevice device, int[] params) throws TrustFingerException;

    public abstract byte[] readTemplate(TrustFingerDevice device) throws TrustFingerException;

    public abstract int getDeviceState(TrustFingerDevice device) throws TrustFingerException;

    public abstract String getSerialNumber(TrustFingerDevice device) throws TrustFingerException;

    public abstract void setSensitivity(TrustFingerDevice device, int sensitivity) throws TrustFingerException;

    public abstract int setLed(TrustFingerDevice device, LedIndex index, LedStatus status) throws TrustFingerException;

    public abstract LedStatus getLedStatus() throws TrustFingerException;

    /**
     * Default for drivers without extra commands: returns the API-not-supported code instead of
     * throwing.
     */
    public int invokeApi(TrustFingerDevice device, int index, int subCmd) throws TrustFingerException
    {
        return TrustFingerException.Type.API_NOT_SUPPORTED.toCode();
    }

    public byte[] getRawInfo(TrustFingerDevice device) throws TrustFingerException
    {
        return null;
    }

    /**
     *
     * @return the width of sensor by pixel, -1 means unknown.
     */
    public int getSensorWidth()
    {
        return -1;
    }

    /**
     *
     * @return the height of sensor by pixel, -1 means unknown.
     */
    public int getSensorHeight()
    {
        return -1;
    }

    public static final class DeviceInfo
    {
        public boolean hasBeep;
        public boolean hasLed;
        public boolean hasSensor;
        public int bitDepth;
        public int dpi;
        public int imageHeight;
        public int imageWidth;
        public int productId;
        public int retryLimit;
        public int timeoutMs;
        public String firmware;
        public String model;
        public String serialNo;
        public int vendorId;

        /**
         * Create a device info instance.
         */
        public DeviceInfo(String model, String serialNo, String firmware,
                                int imageWidth, int imageHeight, int dpi, int bitDepth, int timeoutMs, int retryLimit,
                                boolean hasSensor, boolean hasLed, boolean hasBeep)
        {
            this.model = model;
            this.serialNo = serialNo;
            this.firmware = firmware;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
            this.vendorId = imageWidth;
            this.productId = imageHeight;
            this.dpi = dpi;
            this.bitDepth = bitDepth;
            this.timeoutMs = timeoutMs;
            this.retryLimit = retryLimit;
            this.hasSensor = hasSensor;
            this.hasLed = hasLed;
            this.hasBeep = hasBeep;
        }

        /**
         * Create a device info instance.
         */
        public DeviceInfo(int imageWidth, int imageHeight, int dpi, int bitDepth, int timeoutMs, int retryLimit)
        {
            // Short form: no model, serial or firmware, with a sensor present and no LED or beep.
            this(null, null, null, imageWidth, imageHeight, dpi, bitDepth, timeoutMs, retryLimit, true, false, false);
        }
    }

    protected static void throwIfError(TrustFingerError err) throws TrustFingerException
    {
        // A code of zero means success and the method returns quietly; any other code becomes a
        // TrustFingerException.
        if (err.code != 0)
        {
            TrustFingerException.Type type = TrustFingerException.Type.fromCode(err.code);
            // A code the enum does not know is logged with the caller's method name and mapped to
            // UNKNOW_TYPE, so the failure still throws.
            if (type == null)
            {
                String name = "?";
                java.lang.StackTraceElement[] stte = java.lang.Thread.currentThread().getStackTrace();
                if (stte.length > stackDepth)
                {
                    name = stte[stackDepth].getMethodName();
                }
                log(name + ": unrecognized error code(" + err.code + ") returned from native code");
                type = TrustFingerException.Type.UNKNOW_TYPE;
            }
            throw new TrustFingerException(type);
        }
    }


    private static int stackDepth;
    static
    {
        System.loadLibrary("TrustFingerAlg");
        System.loadLibrary("TrustFinger");

        int n = 0;
        // During static initialization, counts frames from the top of the stack down to the first
        // frame of class TrustFinger. If no such frame exists, n ends up as the full stack length.
        // The result is used as a stack index when naming callers.
        for (java.lang.StackTraceElement e : Thread.currentThread().getStackTrace())
        {
            ++n;
            if (e.getClassName().equals(TrustFinger.class.getName()))
            {
                break;
            }
        }
        stackDepth = n;
    }


    /**
     * Same stack lookup as throwIfError: returns "?" when the current stack is no deeper than the
     * measured depth.
     */
    private static String getCallerName()
    {
        String name = "?";
        java.lang.StackTraceElement[] stte = java.lang.Thread.currentThread().getStackTrace();
        if (stte.length > stackDepth)
        {
            name = stte[stackDepth].getMethodName();
        }
        return name;
    }

    private static void log(String msg)
    {
        logger.log(msg);
    }

    public DeviceDriver()
    {
        logger = new Logger(this.getClass().getSimpleName());
    }
}
