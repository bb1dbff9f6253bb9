/*
 * Drives a USB fingerprint reader by sending fixed 12-byte command frames and reading back either
 * 12-byte status replies or larger data blocks. Every operation picks one of two transports. If
 * the device is not locked, it uses the device's connection and endpoints through sendCommand and
 * readData. If it is locked, it uses the device's own writeUsbBytes and readUsbBytes. Each
 * write-and-reply pair runs while holding the device object's monitor. getDescription reads the
 * device identity, firmware version and a 256-byte calibration block, storing the block per device
 * and in a shared static. captureImage then uses that block to calibrate a raw frame and mirror
 * its rows, while the static helpers read and write tuning parameters.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.pelnofen.trustfinger.common.CommonUtil;
import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.DeviceDriver.DeviceInfo;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.Result;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;
import com.pelnofen.trustfinger.sdk.TrustFingerException.Type;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A DeviceDriver with one mutable instance field, rawImage, plus static calibration state shared
 * by every instance.
 */
public final class UsbFingerDriver3 extends DeviceDriver {

    /**
     * Filled by getDescription and read by captureImage, so getDescription must run before
     * captureImage. It holds the block from the last getDescription call; captureImage prefers the
     * block kept for its own device in calibrationByDevice.
     */
    private static byte[] calibrationData = new byte[256];
    /**
     * Per-device copy of the calibration block, written by getDescription and read by
     * captureImage. WeakHashMap lets an entry go once its device key is no longer strongly
     * reachable. The synchronized wrapper makes each single get or put thread-safe.
     */
    private static final Map<TrustFingerDevice, byte[]> calibrationByDevice = Collections.synchronizedMap(new WeakHashMap<TrustFingerDevice, byte[]>());
    /**
     * Evaluates to 16384; readData splits any buffer larger than this into bulk reads of this
     * size.
     */
    private static final int maxChunkSize = Math.min(36864, 16384);
    /**
     * Scanned by matchesDevice and supportsProduct, which read only the fields named imageWidth
     * and imageHeight.
     */
    private static final DeviceInfo[] deviceProfiles = {
            new DeviceInfo(0x28ED, 0x1033, 900, 1600, 1500, 500),
            new DeviceInfo(0x28ED, 0x1033, 303, 1600, 1500, 500),
    };
    /**
     * Last image produced by captureImage on this instance; replaced on each successful capture,
     * and that same array is returned to the caller.
     */
    private byte[] rawImage;

    /**
     * Log tag: the fully qualified class name.
     */
    private final String tag = this.getClass().getName();


    /**
     * True as soon as one profile's imageWidth field equals the device's vendor ID and its
     * imageHeight field equals the product ID; false after every profile fails.
     */
    @Override
    public final boolean matchesDevice(UsbDevice device) {
        for (DeviceInfo deviceProfile : deviceProfiles) {
            if (device.getVendorId() == deviceProfile.imageWidth && device.getProductId() == deviceProfile.imageHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only each profile's imageHeight field against productId, so the vendor ID that
     * matchesDevice also compares plays no part here.
     */
    @Override
    public final boolean supportsProduct(int productId) {
        for (DeviceInfo deviceProfile : deviceProfiles) {
            if (productId == deviceProfile.imageHeight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends one frame in two steps: a vendor IN control request (request type 192) carrying the
     * frame length as wValue, then a bulk write of the whole frame. Both transfers wait at most
     * 1000 ms. Returns the bulk byte count.
     */
    private static int sendCommand(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] bytes, int timeout) throws TrustFingerException {
        byte[] response = new byte[2];
        int cnt;

        // announce the command length over the control endpoint before the bulk write
        cnt = connection.controlTransfer(192, 0, bytes.length, 0, response, 2, 1000);
        // Any reply other than exactly two zero bytes is reported as a control-transfer error
        // before the bulk write, including a short or failed transfer.
        if (cnt != 2 || response[0] != 0 || response[1] != 0) {
            throwIfError(new TrustFingerError(Type.TRANSFER_CONTROL_ERROR.toCode()));
        }

        // bulkTransfer returns a negative count on failure; a positive partial count passes this
        // check.
        cnt = connection.bulkTransfer(endpoint, bytes, bytes.length, 1000);
        if (cnt < 0) {
            throwIfError(new TrustFingerError(Type.TRANSFER_WRITE_ERROR.toCode()));
        }

        return cnt;
    }

    /**
     * Fills bytes with bulk reads of at most maxChunkSize each, copying chunk i to offset i *
     * maxChunkSize. For a 40000-byte buffer: packages = 3, with sizes 16384, 16384 and 40000 %
     * 16384 = 7232. A zero-length buffer gives zero packages and returns 0.
     */
    private static int readData(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] bytes, int timeout) throws TrustFingerException {
        int length = 0;
        // Ceiling division: a 12-byte buffer gives 1 package; 32768 bytes gives exactly 2.
        int packages = (bytes.length + maxChunkSize - 1) / maxChunkSize;
        // One reusable chunk buffer no larger than the destination, so a 12-byte reply allocates
        // only 12 bytes.
        byte[] chunkBuffer = new byte[Math.min(maxChunkSize, bytes.length)];
        for (int i = 0; i < packages; i++) {
            // Only the final chunk can be short. When the length is an exact multiple, (i + 1) *
            // maxChunkSize equals bytes.length rather than exceeding it, so the full size is used
            // and the modulo never yields 0.
            int size = (((i + 1) * maxChunkSize) > bytes.length) ? (bytes.length % maxChunkSize) : maxChunkSize;
            int result = connection.bulkTransfer(endpoint, chunkBuffer, size, timeout);
            // A zero or negative result always counts as failure. A short read counts as failure
            // only when the buffer spans more than one chunk, so a short single-chunk reply is
            // accepted and its smaller count returned.
            if (result <= 0 || result < size && bytes.length > maxChunkSize) {
                length = result;
                throwIfError(new TrustFingerError(Type.TRANSFER_READ_ERROR.toCode()));
                break;
            }
            // Copies only the bytes actually received; positions past result in a short chunk keep
            // their earlier contents.
            System.arraycopy(chunkBuffer, 0, bytes, maxChunkSize * i, result);
            length += result;
        }
        return length;
    }

    /**
     * Runs four exchanges in order: an initial command with a 12-byte reply, the 256-byte
     * calibration block, the firmware version, and a 1024-byte descriptor. The descriptor is then
     * decoded at fixed offsets into a DeviceDescription. The calibration block is stored for
     * captureImage along the way.
     */
    @Override
    public final DeviceDescription getDescription(TrustFingerDevice mDevice) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        // Unlocked devices are driven through the connection and endpoints fetched here. A locked
        // device only has to report isConnected, since its own read and write methods are used
        // instead.
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        // descIn is reused for the firmware-version reply; the reply to this first command is read
        // but never inspected.
        byte[] descIn = new byte[12];
        byte[] descOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x41, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x4D};

        // Holding the device monitor keeps another thread's frame from landing between this write
        // and its reply. The four exchanges use separate blocks, so the sequence as a whole is not
        // atomic.
        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, descOut, 1000);
                readData(mConnection, mReadEndpoint, descIn, 1000);
            } else {
                mDevice.writeUsbBytes(descOut, 12, 1000);
                mDevice.readUsbBytes(descIn, 12, 1000);
            }
        }

        // Fetches the 256-byte calibration block that captureImage later uses for this device.
        byte[] paraOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA4};
        // A fresh array on each call, so a block handed out earlier is never overwritten by a
        // later read.
        byte[] calibration = new byte[256];

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, paraOut, 1000);
                readData(mConnection, mReadEndpoint, calibration, 1000);
            } else {
                mDevice.writeUsbBytes(paraOut, 12, 1000);
                mDevice.readUsbBytes(calibration, calibration.length, 1000);
            }
        }
        // The shared fallback is replaced by the newest block whichever device supplied it; the
        // same array is then recorded under this device.
        calibrationData = calibration;
        calibrationByDevice.put(mDevice, calibration);

        // Same frame that getDeviceState and getSerialNumber send to read the firmware version.
        byte[] firOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x32, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x3F};
        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, firOut, 1000);
                readData(mConnection, mReadEndpoint, descIn, 1000);
            } else {
                mDevice.writeUsbBytes(firOut, 12, 1000);
                mDevice.readUsbBytes(descIn, 12, 1000);
            }
        }
        // Reply bytes 7 and 8 form a big-endian 16-bit value, and the 0xFFFF mask removes the sign
        // extension of byte 7. Bytes 0x00 and 0x2A give 42, formatted as "4.2".
        int firRes = 0xFFFF & ((descIn[7] << 8) | (descIn[8] & 0xFF));
        String fwVersion = String.format("%d.%d", firRes / 10, firRes % 10);

        // The descriptor reply may fill up to 1024 bytes, but only bytes 0 to 111 are decoded
        // below.
        byte[] dscDataIn = new byte[1024];
        byte[] dscDataOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x04, (byte) 0x00, (byte) 0xA6, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA3};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, dscDataOut, 1000);
                readData(mConnection, mReadEndpoint, dscDataIn, 1000);
            } else {
                mDevice.writeUsbBytes(dscDataOut, 12, 1000);
                mDevice.readUsbBytes(dscDataIn, 1024, 1000);
            }
        }

        // Each field is copied into this zero-filled scratch buffer and turned into a String with
        // the default charset. String.trim then drops the zero padding, since it removes every
        // leading and trailing char at or below U+0020.
        byte[] buf = new byte[256];
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 0, buf, 0, 4);
        // The first 4 bytes; a shorter model name is zero-padded on the wire and comes out
        // trimmed.
        String deviceModel = new String(buf).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 4, buf, 0, 12);
        String sn = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 16, buf, 0, 30);
        String productGuid = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 46, buf, 0, 12);
        String productionDate = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 58, buf, 0, 2);
        String vendorCode = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 60, buf, 0, 4);
        String deviceRevision = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        // Text fields run back to back from offset 0: 4, 12, 30, 12, 2 and 4 bytes, ending at 64.
        // Bytes 64 to 67 are skipped before this 20-byte field at 68.
        System.arraycopy(dscDataIn, 68, buf, 0, 20);
        String sensorModel = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 88, buf, 0, 2);
        // Two-byte numeric fields are little-endian, unlike the firmware version: bytes 0x20 and
        // 0x03 give 0x0320 = 800.
        int imageWidth = (buf[1] & 0xFF) << 8 | ((buf[0]) & 0xFF);

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 90, buf, 0, 2);
        int imageHeight = (buf[1] & 0xFF) << 8 | ((buf[0]) & 0xFF);

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 92, buf, 0, 8);
        String standardId = new String((buf)).trim();

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 100, buf, 0, 2);
        int imageDPI = (buf[1] & 0xFF) << 8 | ((buf[0]) & 0xFF);

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 102, buf, 0, 2);
        int bitsPerValue = (buf[1] & 0xFF) << 8 | ((buf[0]) & 0xFF);

        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 104, buf, 0, 1);
        // A flag is true only when its byte is the character '1' (0x31). A raw value of 1 becomes
        // U+0001, which trim removes, so the result is false.
        boolean fingerprintWorker = (new String((buf)).trim()).equals("1");
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 105, buf, 0, 1);
        boolean insertDetect = (new String((buf)).trim()).equals("1");
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 106, buf, 0, 1);
        boolean internalCalibration = (new String((buf)).trim()).equals("1");
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 107, buf, 0, 1);
        boolean showImage = (new String((buf)).trim()).equals("1");
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 108, buf, 0, 1);
        boolean rawAvailable = (new String((buf)).trim()).equals("1");
        Arrays.fill(buf, (byte) 0);
        System.arraycopy(dscDataIn, 109, buf, 0, 1);
        boolean onExposureControl = (new String((buf)).trim()).equals("1");
        // Kept as a raw byte with no decoding; byte 110 is not read.
        byte impressionType = dscDataIn[111];

        // The firmware string passed here comes from the version exchange, not from the descriptor
        // block.
        DeviceDescription deviceDesc = new DeviceDescription.Builder(deviceModel, sn, productGuid, productionDate, vendorCode,
                deviceRevision, fwVersion, sensorModel, imageWidth, imageHeight, standardId, imageDPI,
                bitsPerValue, fingerprintWorker, insertDetect, internalCalibration, showImage, rawAvailable, onExposureControl, impressionType).build();

        return deviceDesc;
    }

    /**
     * Byte 6 of the frame selects the LED (0x02 for GREEN, 0x03 for RED) and byte 7 the state (1
     * for OPEN, 0 for CLOSE). Returns reply byte 6 without interpreting it.
     */
    @Override
    public final int setLed(TrustFingerDevice mDevice, LedIndex index, LedStatus status) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] ledCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, 0x00, 0x0C, 0x34, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00};
        final byte GREEN_LED = (byte) 0x02;
        final byte RED_LED = (byte) 0x03;
        byte[] mInput = new byte[12];

        // An index other than GREEN or RED leaves byte 6 at its initial 0x03. Likewise, a status
        // other than OPEN or CLOSE leaves byte 7 at 0.
        switch (index) {
            case GREEN:
                ledCmd[6] = GREEN_LED;
                break;
            case RED:
                ledCmd[6] = RED_LED;
                break;
        }

        switch (status) {
            case OPEN:
                ledCmd[7] = 0x01;
                break;
            case CLOSE:
                ledCmd[7] = 0x00;
                break;
        }

        // Recomputed after bytes 6 and 7 are set, so the check byte covers the final frame
        // contents.
        ledCmd[11] = CommonUtil.calculateLRC(ledCmd, 0, 10);

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, ledCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                mDevice.writeUsbBytes(ledCmd, 12, 1000);
                mDevice.readUsbBytes(mInput, 12, 1000);
            }
        }
        return mInput[6];
    }

    /**
     * Returns null without sending anything to the device.
     */
    @Override
    public final LedStatus getLedStatus() throws TrustFingerException {
        return null;
    }

    /**
     * Sends the open command and returns true only when reply byte 6 is zero. Any other status
     * returns false instead of raising an error, while connection problems still go through
     * throwIfError.
     */
    @Override
    public final boolean openDevice(TrustFingerDevice mDevice) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;

        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] openDeviceCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, 0x00, 0x0C, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0C};
        byte[] mInput = new byte[12];

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, openDeviceCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                mDevice.writeUsbBytes(openDeviceCmd, 12, 1000);
                mDevice.readUsbBytes(mInput, 12, 1000);
            }
        }

        if (mInput[6] == 0) {
            return true;
        } else {
            return false;
        }
    }

    // mirrors every row of the image horizontally, in place
    private static byte[] flipRows(byte[] bytes, int width, int rowCount) {
        // halfRows holds width / 2, the number of swaps per row. For width 5, columns 0 and 4
        // swap, then 1 and 3, and column 2 stays. bytes must hold at least width * rowCount
        // values, and the same array is returned.
        int halfRows = width / 2;
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < halfRows; c++) {
                byte tmp = bytes[r * width + c];
                bytes[r * width + c] = bytes[r * width + width - c - 1];
                bytes[r * width + width - c - 1] = tmp;
            }
        }
        return bytes;
    }

    /**
     * Sends the capture command and reads a 12-byte status. On status 0 it downloads the image,
     * converts and calibrates it, then mirrors each row. Returns null when the status is 2 or when
     * convert2Raw returns null.
     */
    @Override
    public final byte[] captureImage(TrustFingerDevice mDevice, int[] headerBuffer) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] capIn = new byte[12];
        byte[] capOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x91, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x9C};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, capOut, 1000);
                readData(mConnection, mReadEndpoint, capIn, 1000);
            } else {
                mDevice.writeUsbBytes(capOut, 12, 1000);
                mDevice.readUsbBytes(capIn, 12, 1000);
            }
        }
        if (capIn[6] == 0) {
            // Bytes 7 to 9 form a little-endian 24-bit size. Bytes 0x10, 0x27 and 0x00 give
            // 0x002710 = 10000 bytes to download.
            int imgSize = (0xFFFFFF) & ((capIn[7] & 0xFF) | ((capIn[8] & 0xFF) << 8) | ((capIn[9] & 0xFF) << 16));
            byte[] readDataOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x4C, (byte) 0x00, (byte) 0x0B, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x46};
            // Sized straight from the device's reply; on the unlocked path readData fetches it in
            // 16384-byte chunks with a 5000 ms timeout each.
            byte[] imgIn = new byte[imgSize];
            synchronized (mDevice) {
                if (!mDevice.isLocked()) {
                    sendCommand(mConnection, mWriteEndpoint, readDataOut, 1000);
                    readData(mConnection, mReadEndpoint, imgIn, 5000);
                } else {
                    mDevice.writeUsbBytes(readDataOut, 12, 1000);
                    mDevice.readUsbBytes(imgIn, imgIn.length, 5000);
                }
            }
            // The same 3264 x 2448 size is passed again to rawCalibrateOpencvWH below, so both
            // calls describe the same raw frame.
            rawImage = mDevice.convert2Raw(imgIn, 3, 3264, 2448);
            if (null != rawImage) {
                // Calibration uses the block fetched by getDescription for this device. The output
                // size comes from the stored device description, which must therefore already be
                // set.
                byte[] calibration = calibrationByDevice.get(mDevice);
                // Falls back to the shared calibrationData when this device has no stored block;
                // that is the block from whichever device last ran getDescription.
                Result calibResult = mDevice.rawCalibrateOpencvWH(rawImage, 3264, 2448, calibration != null ? calibration : calibrationData,mDevice.getDeviceDescription().getImageWidth(), (mDevice.getDeviceDescription().getImageHeight()));
                // A non-success calibration result is passed to throwIfError with its own error
                // code unchanged.
                if (calibResult.error != Type.SUCCESS.toCode()) {
                    throwIfError(new TrustFingerError(calibResult.error));
                }
                rawImage = (byte[]) calibResult.data;

                // Mirrors using the description's width and height, the same output size requested
                // from calibration.
                rawImage = flipRows(rawImage, mDevice.getDeviceDescription().getImageWidth(),mDevice.getDeviceDescription().getImageHeight());

                return rawImage;
            }
        } else if (capIn[6] == 2) {
            // status 2 is not treated as an error
        } else if (capIn[6] == 3) {
            // Status 3 maps to CAPTURE_FAIL and 0x54 to DEVICE_NOT_AUTHORILIZED. Every other
            // nonzero status except 2 maps to CAPTURE_ERROR.
            throwIfError(new TrustFingerError(Type.CAPTURE_FAIL.toCode()));
        } else if (capIn[6] == (byte) 0x54) {
            throwIfError(new TrustFingerError(Type.DEVICE_NOT_AUTHORILIZED.toCode()));
        } else {
            throwIfError(new TrustFingerError(Type.CAPTURE_ERROR.toCode()));
        }
        return null;
    }

    /**
     * Runs the capture sequence but fetches its own calibration block on every call, converts at
     * 1600 x 1200 and skips row mirroring. calibrationData and calibrationByDevice are left
     * unchanged. Status 0x54 has no case here, so it ends as CAPTURE_ERROR.
     */
    @Override
    public final byte[] readTemplate(TrustFingerDevice mDevice) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        // The capture reply below is read into descIn as well, so the status checked later comes
        // from the third exchange.
        byte[] descIn = new byte[12];
        byte[] descOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x41, (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x4D};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, descOut, 1000);
                readData(mConnection, mReadEndpoint, descIn, 1000);
            } else {
                mDevice.writeUsbBytes(descOut, 12, 1000);
                mDevice.readUsbBytes(descIn, 12, 1000);
            }
        }

        byte[] paraOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA4};
        // Local only: it feeds the calibration call below and is not stored.
        byte[] paraData = new byte[256];

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, paraOut, 1000);
                readData(mConnection, mReadEndpoint, paraData, 1000);
            } else {
                mDevice.writeUsbBytes(paraOut, 12, 1000);
                mDevice.readUsbBytes(paraData, 256, 1000);
            }
        }

        byte[] capOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x91, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x9C};
        byte[] mRawImage = null;

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, capOut, 1000);
                readData(mConnection, mReadEndpoint, descIn, 1000);
            } else {
                mDevice.writeUsbBytes(capOut, 12, 1000);
                mDevice.readUsbBytes(descIn, 12, 1000);
            }
        }
        if (descIn[6] == 0) {
            int imgSize = (0xFFFFFF) & ((descIn[7] & 0xFF) | ((descIn[8] & 0xFF) << 8) | ((descIn[9] & 0xFF) << 16));
            byte[] readDataOut = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x4C, (byte) 0x00, (byte) 0x0B, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x46};
            byte[] imgIn = new byte[imgSize];
            synchronized (mDevice) {
                if (!mDevice.isLocked()) {
                    sendCommand(mConnection, mWriteEndpoint, readDataOut, 1000);
                    readData(mConnection, mReadEndpoint, imgIn, 5000);
                } else {
                    mDevice.writeUsbBytes(readDataOut, 12, 1000);
                    mDevice.readUsbBytes(imgIn, imgIn.length, 5000);
                }
            }
            // Conversion and calibration both use 1600 x 1200 here, unlike the 3264 x 2448 in
            // captureImage.
            mRawImage = mDevice.convert2Raw(imgIn, 3, 1600, 1200);
            if (null != mRawImage) {
                // Needs getDeviceDescription to return a description already set on the device, as
                // in captureImage.
                Result calibResult = mDevice.rawCalibrateOpencvWH(mRawImage, 1600, 1200, paraData, mDevice.getDeviceDescription().getImageWidth(), mDevice.getDeviceDescription().getImageHeight());
                if (calibResult.error != Type.SUCCESS.toCode()) {
                    throwIfError(new TrustFingerError(calibResult.error));
                }
                mRawImage = (byte[]) calibResult.data;

                return mRawImage;
            }

        } else if (descIn[6] == 2) {
            // status 2 is not treated as an error

        } else if (descIn[6] == 3) {
            throwIfError(new TrustFingerError(Type.CAPTURE_FAIL.toCode()));
        } else {
            throwIfError(new TrustFingerError(Type.CAPTURE_ERROR.toCode()));
        }
        return null;
    }

    /**
     * Reads and logs the firmware version, then writes the status command with no read after it.
     * Returns 0 whenever no error is raised, so the caller learns nothing of the device's state.
     */
    @Override
    public final int getDeviceState(TrustFingerDevice mDevice) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] mInput = new byte[12];

        byte[] fwVersionCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, 0x00, 0x0C, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00, 0x3F};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, fwVersionCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                mDevice.writeUsbBytes(fwVersionCmd, 12, 1000);
                mDevice.readUsbBytes(mInput, 12, 1000);
            }
        }

        // Same big-endian decode as getDescription: 0x00 and 0x2A give 42, logged as
        // "fwVersion:4.2".
        int fwRes = 0xFFFF & ((mInput[7] << 8) | (mInput[8] & 0xFF));
        String fwVersion = String.format("%d.%d",
                fwRes / 10, fwRes % 10);
        Log.i(tag, "fwVersion:" + fwVersion);


        // Only written; no read follows this frame on either path.
        byte[] getDevStatusCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0xA9, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA4};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, getDevStatusCmd, 1000);
            } else {
                mDevice.writeUsbBytes(getDevStatusCmd, 12, 1000);
            }
        }

        return 0;

    }

    /**
     * Joins two version replies with a comma, firmware first, giving for example "4.2,3.0". Both
     * come from 12-byte exchanges decoded the same way.
     */
    @Override
    public final String getSerialNumber(TrustFingerDevice mDevice) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!mDevice.isLocked()) {
            mConnection = mDevice.getUsbConnection();
            mWriteEndpoint = mDevice.getWriteEndpoint();
            mReadEndpoint = mDevice.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!mDevice.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] mInput = new byte[12];
        byte[] fwVersionCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, 0x00, 0x0C, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00, 0x3F};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, fwVersionCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                mDevice.writeUsbBytes(fwVersionCmd, 12, 1000);
                mDevice.readUsbBytes(mInput, 12, 1000);
            }
        }

        int fwRes = 0xFFFF & ((mInput[7] << 8) | (mInput[8] & 0xFF));
        String fwVersion = String.format("%d.%d",
                fwRes / 10, fwRes % 10);
        Log.i(tag, "fwVersion:" + fwVersion);

        byte[] getMinFwVersionCmd = {(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00, (byte) 0x0C, (byte) 0x60, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x6D};

        synchronized (mDevice) {
            if (!mDevice.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, getMinFwVersionCmd, 1000);
                // mInput is reused; the first reply has already been decoded into fwVersion before
                // this read overwrites it.
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                mDevice.writeUsbBytes(getMinFwVersionCmd, 12, 1000);
                mDevice.readUsbBytes(mInput, 12, 1000);
            }
        }

        int minFwRes = (0xFFFF) & ((mInput[7] << 8) | (mInput[8] & 0xFF));
        String minFwVersion = String.format("%d.%d", minFwRes / 10, minFwRes % 10);
        Log.i(tag, "minFwVersion:" + minFwVersion);


        String serialNumber = fwVersion + "," + minFwVersion;

        return serialNumber;
    }

    /**
     * Forwards the level to the device's setLfdValue; no USB frame is sent here.
     */
    @Override
    public final void setSensitivity(TrustFingerDevice mDevice, int level) throws TrustFingerException {
        mDevice.setLfdValue(level);
    }

    /**
     * Parses a "major.minor" string back into the number the version strings are built from: "4.2"
     * gives 4 * 10 + 2 = 42. A string with no dot makes separated[1] throw
     * ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
     */
    private static int log(String version) {
        String[] separated = version.split("\\.");
        int main_version = Integer.parseInt(separated[0]);
        int sub_version = Integer.parseInt(separated[1]);

        return main_version * 10 + sub_version;
    }

    /**
     * Sends command 0xBC with type in byte 6 and value in byte 7. Returns -2 for a null device, 0
     * when reply byte 6 is zero, and -1 after logging for any other status.
     */
    public static int setSensitivity(TrustFingerDevice device, byte type, byte value) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (device == null) {
            return -2;
        }

        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] outCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xBC, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB1};
        (outCmd[6]) = type;
        (outCmd[7]) = value;

        byte[] mInput = new byte[12];
        // Computed only after bytes 6 and 7 are filled, so the template's last byte is always
        // replaced.
        outCmd[11] = CommonUtil.calculateLRC(outCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, outCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                device.writeUsbBytes(outCmd, 12, 1000);
                device.readUsbBytes(mInput, 12, 1000);
            }
        }

        if (mInput[6] == 0x00) {
            return 0; //ok
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * Sends command 0xC2 with calibrationDisabled, calibrationAlg and lfdlevel in bytes 6, 7 and
     * 8. Each int keeps only its low 8 bits, so 300 is sent as 44. Return codes match the static
     * setSensitivity.
     */
    public static int sendConfigValues(TrustFingerDevice device, int lfdlevel, int calibrationDisabled, int calibrationAlg) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (device == null) {
            return -2;
        }

        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] outCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xC2, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB1};
        (outCmd[6]) = (byte) calibrationDisabled;
        (outCmd[7]) = (byte) calibrationAlg;
        (outCmd[8]) = (byte) lfdlevel;

        byte[] mInput = new byte[12];
        outCmd[11] = CommonUtil.calculateLRC(outCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, outCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                device.writeUsbBytes(outCmd, 12, 1000);
                device.readUsbBytes(mInput, 12, 1000);
            }
        }

        if (mInput[6] == 0x00) {
            return 0; //ok
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * A two-phase exchange. First a header frame (command 0xBA) with cmd in byte 6. Only if that
     * reply's status is zero are params written as given and a 12-byte reply read. Returns 0 only
     * when both replies report status zero.
     */
    public static int sendByteCommand(TrustFingerDevice device, byte cmd, byte[] params) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] tmpBuf = new byte[12];

        // cmd is a signed byte, so 0x80 to 0xFF are negative and rejected along with 0 to 39; for
        // example, (byte) 0x90 is -112. This check runs before anything is sent.
        if (cmd < 40) {
            throwIfError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
            return -1;
        }
        byte[] outCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xBA, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB1};

        (outCmd[6]) = cmd;

        outCmd[11] = CommonUtil.calculateLRC(outCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, outCmd, 1000);
                readData(mConnection, mReadEndpoint, tmpBuf, 1000);
            } else {
                device.writeUsbBytes(outCmd, 12, 1000);
                device.readUsbBytes(tmpBuf, 12, 1000);
            }
        }
        if (tmpBuf[6] == (byte) 0x00) {
            synchronized (device) {
                if (!device.isLocked()) {
                    // On the unlocked path sendCommand announces params.length in its control
                    // request, not the fixed 12 used for headers.
                    sendCommand(mConnection, mWriteEndpoint, params, 1000);
                    readData(mConnection, mReadEndpoint, tmpBuf, 1000);
                } else {
                    device.writeUsbBytes(params, params.length, 1000);
                    device.readUsbBytes(tmpBuf, 12, 1000);
                }
            }
            if (tmpBuf[6] == (byte) 0x00) {
                return 0; //ok
            } else {
                Log.e("", "USB read receive data err!");
                return -1;//err
            }
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * Same two-phase exchange as sendByteCommand, except that header byte 6 stays zero and dataCmd
     * is sent as the second frame.
     */
    public static int sendDataBlock(TrustFingerDevice device, byte[] dataCmd) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] tmpBuf = new byte[12];

        byte[] outCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xBA, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB1};

        outCmd[11] = CommonUtil.calculateLRC(outCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, outCmd, 1000);
                readData(mConnection, mReadEndpoint, tmpBuf, 1000);
            } else {
                device.writeUsbBytes(outCmd, 12, 1000);
                device.readUsbBytes(tmpBuf, 12, 1000);
            }
        }

        if (tmpBuf[6] == (byte) 0x00) {
            synchronized (device) {
                if (!device.isLocked()) {
                    sendCommand(mConnection, mWriteEndpoint, dataCmd, 1000);
                    readData(mConnection, mReadEndpoint, tmpBuf, 1000);
                } else {
                    device.writeUsbBytes(dataCmd, dataCmd.length, 1000);
                    device.readUsbBytes(tmpBuf, 12, 1000);
                }
            }
            if (tmpBuf[6] == (byte) 0x00) {
                return 0; //ok
            } else {
                Log.e("", "USB read receive data err!");
                return -1;//err
            }
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * Sends command 0xA0 with the low 8 bits of param in byte 6. On reply status zero, returns
     * bytes 7 and 8 as an unsigned big-endian value from 0 to 65535; otherwise returns -1.
     */
    public static int getParameter(TrustFingerDevice device, int param) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] mInput = new byte[12];

        byte[] getLfdValueCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xA0, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xAE};
        (getLfdValueCmd[6]) = (byte) param;

        getLfdValueCmd[11] = CommonUtil.calculateLRC(getLfdValueCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, getLfdValueCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                device.writeUsbBytes(getLfdValueCmd, 12, 1000);
                device.readUsbBytes(mInput, 12, 1000);
            }
        }
        if (mInput[6] == (byte) 0x00) {
            // Bytes 0x01 and 0xF4 give 500. A negative value written by setParameter reads back
            // unsigned: -10 is sent as 0xFF, 0xF6 and returns 65526.
            int value = 0xFFFF & ((mInput[7] << 8) | (mInput[8] & 0xFF));
            return value; //ok
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * Range-checks the value for ids 3 to 7; other ids pass unchecked. Then sends command 0xA1
     * with the id in byte 6 and the value in bytes 7 and 8. Returns 0 on reply status zero, else
     * -1.
     */
    public static int setParameter(TrustFingerDevice device, int param, int value) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] mInput = new byte[12];

        // allowed value range per parameter id
        if ((param == 3 && (value < -64 || value > 64))
                || (param == 4 && (value < 0 || value > 64))
                || (param == 5 && (value < 0 || value > 100))
                || (param == 6 && (value < 72 || value > 500))
                || (param == 7 && (value < 0 || value > 6)))
        {
            throwIfError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));

            return -1;
        }

        byte[] setParameterCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xA1, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xAE};
        (setParameterCmd[6]) = (byte) param;
        (setParameterCmd[7]) = (byte) (value >> 8);
        (setParameterCmd[8]) = (byte) value;

        setParameterCmd[11] = CommonUtil.calculateLRC(setParameterCmd, 0, 10);

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, setParameterCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                device.writeUsbBytes(setParameterCmd, 12, 1000);
                device.readUsbBytes(mInput, 12, 1000);
            }
        }
        if (mInput[6] == 0x00) {
            return 0; //ok
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }

    /**
     * Sends command 0xB9, reads a 256-byte block and decodes its first ten bytes as five
     * big-endian 16-bit values. No status byte is checked, so whatever fills recvBuf is decoded.
     */
    public static int[] getParameters(TrustFingerDevice device) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }

        byte[] recvBuf = new byte[256];
        byte[] getParametersCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xB9, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB4};

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, getParametersCmd, 1000);
                readData(mConnection, mReadEndpoint, recvBuf, 1000);
            } else {
                device.writeUsbBytes(getParametersCmd, 12, 1000);
                device.readUsbBytes(recvBuf, 256, 1000);
            }
        }

        int[] params = new int[5];
        for (int i = 0; i < 5; i++) {
            // Value i sits at bytes 2i and 2i + 1, so bytes 2 and 3 holding 0x01, 0xF4 give
            // params[1] = 500. Values come out unsigned: a stored -64 reads as 65472.
            params[i] = 0xFFFF & ((recvBuf[i << 1] << 8) | (recvBuf[(i << 1) + 1] & 0xFF));
        }
        return params;
    }

    /**
     * After the range check, sends header command 0xB8. On reply status zero it writes a 256-byte
     * data block and returns 0, without reading a reply to the block.
     */
    public static int setParameters(TrustFingerDevice device, int[] params) throws TrustFingerException {
        UsbDeviceConnection mConnection = null;
        UsbEndpoint mWriteEndpoint = null;
        UsbEndpoint mReadEndpoint = null;
        if (!device.isLocked()) {
            mConnection = device.getUsbConnection();
            mWriteEndpoint = device.getWriteEndpoint();
            mReadEndpoint = device.getReadEndpoint();
            if (mConnection == null) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                throwIfError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }


        byte[] mInput = new byte[12];
        // The block sent after the header. The length test below comes first, so an array that is
        // not exactly five long is rejected before any element is indexed.
        byte[] data = new byte[256];

        // exactly five values, each within its allowed range
        if ((params.length != 5)
                || (params[0] < -64 || params[0] > 64)
                || (params[1] < 0 || params[1] > 64)
                || (params[4] < 0 || params[4] > 100)
                || (params[2] < 72 || params[2] > 500)
                || (params[3] < 0 || params[3] > 6))
        {
            throwIfError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));

            return -1;
        }

        byte[] setParametersCmd = {(byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xB8, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xB5};

        synchronized (device) {
            if (!device.isLocked()) {
                sendCommand(mConnection, mWriteEndpoint, setParametersCmd, 1000);
                readData(mConnection, mReadEndpoint, mInput, 1000);
            } else {
                device.writeUsbBytes(setParametersCmd, 12, 1000);
                device.readUsbBytes(mInput, 12, 1000);
            }
        }

        if (mInput[6] == 0x00) {
            // Bytes 10 to 255 stay 0xFF; the first ten carry the five values big-endian, the
            // layout getParameters decodes.
            Arrays.fill(data, (byte) 0xFF);
            for (int i = 0; i < 5; i++) {
                data[i << 1] = (byte) (params[i] >> 8);
                data[(i << 1) + 1] = (byte) (params[i]);
            }

            synchronized (device) {
                if (!device.isLocked()) {
                    // No reply is read for this block, so the 0 returned below means only that the
                    // header was acknowledged and the block was written.
                    sendCommand(mConnection, mWriteEndpoint, data, 1000);
                } else {
                    device.writeUsbBytes(data, 256, 1000);
                }
            }
            return 0; //ok
        } else {
            Log.e("", "USB read receive data err!");
            return -1;//err
        }
    }
}
