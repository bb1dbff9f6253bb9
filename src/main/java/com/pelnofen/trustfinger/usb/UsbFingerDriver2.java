/*
 * Drives a USB fingerprint reader by sending short command frames on a bulk-out endpoint and
 * reading replies or image data from a bulk-in endpoint. getDescription reads the product type,
 * firmware code, sensor version and a 1024-byte info block. It stores productType and
 * fwVersionCode in static fields that captureImage, captureFingerImages, runLongCommand,
 * checkSensorSn and loadImages later test, so their checks follow the device only after
 * getDescription has run. Several command arrays are static and are patched in place (the
 * selection bytes and the trailing checksum), so their contents carry over between calls and
 * between driver instances. Images are 256 by 360 bytes each, four to a full frame, and are
 * flipped before they are returned.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.MultiFingerIndex;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;

public final class UsbFingerDriver2 extends DeviceDriver {
    /**
     * Log tag is the runtime class name.
     */
    private final String tag = getClass().getName();
    /**
     * The min always yields 16384, so one bulk read moves at most 16384 bytes.
     */
    private static final int CHUNK_SIZE = Math.min(36864, 16384);
    /**
     * Only vendorId and productId of these entries are read here, and both entries carry the same
     * pair, so matching accepts one vendor/product combination.
     */
    private static final DeviceInfo[] SUPPORTED_DEVICES = {
            new DeviceInfo(0x28ed, 0x1063, 710, 256, 360, 508),
            new DeviceInfo(0x28ed, 0x1063, 404, 256, 360, 508)
    };
    /**
     * Each 12-byte command ends in a checksum byte; the code recomputes it only for the arrays it
     * patches, and this one is sent unchanged.
     */
    private static byte[] CMD_GET_INFO = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x04, 0x00, (byte) 0xA6, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xA3
    };     //获取硬件信息

    private static byte[] CMD_GET_FW_VERSION = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, 0x32, 0x00, 0x00, 0x00, 0x00, 0x00, 0x3F
    };//获取固件版本

    private static byte[] CMD_CHECK_STATUS = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0x90, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0x9D
    };//检测硬件状态

    private static byte[] CMD_CAPTURE_IMAGE = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x68, 0x00, 0x0A, 0x00, 0x00, 0x00, 0x00, 0x00, 0x63
    };//采集图
    /**
     * Bytes 6 and 7 carry the finger-pair bits that invokeApi builds and getDescription resets to
     * 0x7E; the last byte is recomputed after each change.
     */
    private static byte[] CMD_SET_FINGER_MASK = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, 0x34, 0x7E, 0x7E, 0x00, 0x00, 0x00, 0x39
    };

    private static byte[] CMD_LONG_OPERATION = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xCC
    };

    private static byte[] CMD_START_UPLOAD = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xC1, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xCC
    };  //采集多指图像

    private static byte[] CMD_SET_PARAM = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x2C, (byte) 0xC2, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xEF
    };

    private static byte[] CMD_GET_SENSOR_SN = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x2C, (byte) 0xC4, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xE9
    };//获取传感器SN

    private static byte[] pendingCommand;

    /**
     * Has 13 bytes and a different layout from the other commands; getDeviceState sends it
     * unchanged and reads no reply.
     */
    private static byte[] CMD_CLOSE = new byte[]{
            (byte) 0xEF, 0x01, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x01, 0x00, 0x04, 0x1A, 0x00, 0x00, 0x1F
    };

    private static byte[] spareCommand;

    private static byte[] CMD_GET_MODEL = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, (byte) 0xB7, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xBA
    };//获取产品型号

    private static byte[] CMD_GET_SENSOR_VERSION = new byte[]{
            (byte) 0xFF, (byte) 0xAA, 0x01, 0x00, 0x0C, 0x60, 0x00, 0x00, 0x00, 0x00, 0x00, 0x6D
    }; //获取传感器版本


    private static byte[] spareBuffer1;

    private static byte[] spareBuffer2;

    private static boolean initialized;

    /**
     * Default timeout for writes and short status reads; image and long-running reads pass larger
     * values.
     */
    private static final int TIMEOUT_MS = 1000;
    /**
     * Firmware codes hold the major digit in the tens place, so 60 is shown as 6.0.
     */
    private static final int MIN_FW_VERSION = 60;
    private static final int FINGER_COUNT = 4;
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 360;
    /**
     * 368640 bytes = 4 × 256 × 360; captureImage and loadImages share it, and captureImage returns
     * this same array, so a later capture overwrites what an earlier caller received.
     */
    private static byte[] IMAGE_BUFFER = new byte[368640];
    private static byte[][] fingerImages = new byte[4][92160];
    /**
     * While this holds only zero bytes, checkSensorSn copies the next serial it reads into it;
     * getDescription zeroes it again.
     */
    private static byte[] referenceSn = new byte[44];
    /**
     * Last serial read by checkSensorSn, returned by getCallerName.
     */
    private static byte[] sensorSn = new byte[44];
    private static boolean snValid = true;
    /**
     * Set from the model reply in getDescription; it stays -1 until then, or becomes -1 when that
     * reply's status byte is nonzero. A value of 1 turns on the serial check in captureImage and
     * blocks captureFingerImages.
     */
    private static int productType = -1;
    /**
     * Starts at 20, below MIN_FW_VERSION, so loadImages reports API_NOT_SUPPORTED until
     * getDescription stores the device's code.
     */
    private static int fwVersionCode = 20;
    private static int fwMinor = 0;

    private static byte[] spareBuffer3;
    /**
     * 44-byte receive buffer for serial replies, reused by both reads in checkSensorSn.
     */
    private static byte[] readSnBuffer = new byte[44];

    /**
     * One int per finger slot; invokeApi tests the low three bytes of each value separately, and
     * each nonzero byte clears one bit of the command.
     */
    private int[] fingerMask = new int[4];

    private static float scaleFactor;


    /**
     * Sends the whole array in one bulk transfer with TIMEOUT_MS; a negative result is reported as
     * TRANSFER_WRITE_ERROR, otherwise the byte count is returned.
     */
    private static int writeBulk(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data)
            throws TrustFingerException {
        int result = connection.bulkTransfer(endpoint, data, data.length, TIMEOUT_MS);
        new StringBuilder("Sanny Write: bulkTransfer ret:").append(result);
        if (result < 0) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
        }
        return result;

    }

    /**
     * Fills buffer by repeated bulk transfers of up to CHUNK_SIZE bytes into a scratch chunk,
     * copying chunk i into place at i × CHUNK_SIZE.
     */
    private static int readBulk(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] buffer, int timeout)
            throws TrustFingerException {
        int totalBytes = 0;
        byte[] chunk = new byte[CHUNK_SIZE];
        // Ceiling division: a 368640-byte frame needs 23 chunks, a 92160-byte image needs 6, and a
        // 12-byte reply needs 1.
        int chunkCount = (buffer.length + CHUNK_SIZE - 1) / CHUNK_SIZE;

        for (int i = 0; i < chunkCount; i++) {
            // Only the last chunk is shortened, to the remainder: 368640 % 16384 = 8192. A buffer
            // that is an exact multiple keeps full chunks, because the test is strictly greater
            // than.
            int chunkSize = (CHUNK_SIZE * (i + 1) > buffer.length)
                    ? (buffer.length % CHUNK_SIZE) : CHUNK_SIZE;
            int received = connection.bulkTransfer(endpoint, chunk, chunkSize, timeout);

            new StringBuilder("Sanny Read: bulkTransfer xfer:").append(received);

            // A multi-chunk read must receive every chunk in full; a single-chunk read accepts any
            // positive count, so a short reply into the 1024-byte info buffer still counts as
            // success.
            if (received > 0 && (received == chunkSize || chunkCount == 1)) {
                System.arraycopy(chunk, 0, buffer, i * CHUNK_SIZE, received);
                totalBytes += received;
            } else {
                // On failure the value returned is that one transfer's result, not the running
                // total, so callers see zero, a negative number or a short count.
                totalBytes = received;
                throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
                break;
            }
        }
        return totalBytes;
    }

    /**
     * XORs length bytes starting at index 2; for a 12-byte command with length 8 this covers bytes
     * 2 through 9, and callers store the result in byte 11.
     */
    private static byte computeChecksum(byte[] data, int offset, int length) {
        byte checksum = 0;
        for (int i = 0; i < length; i++) {
            checksum ^= data[i + 2];
        }
        return checksum;
    }

    /**
     * Matches on both the USB vendor id and the product id.
     */
    @Override
    public final boolean matchesDevice(UsbDevice device) {
        for (DeviceInfo info : SUPPORTED_DEVICES) {
            if (device.getVendorId() == info.vendorId && device.getProductId() == info.productId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final DeviceDescription getDescription(TrustFingerDevice device)
            throws TrustFingerException {



        UsbDeviceConnection connection = null;
        UsbEndpoint writeEp = null;
        UsbEndpoint readEp = null;

        // Endpoints are fetched only for an unlocked device; a locked device must still report
        // itself connected, otherwise a connection failure is reported. The same pattern opens
        // every USB method below.
        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEp = device.getWriteEndpoint();
            readEp = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));

        }
        // Waits 300 ms before the first command; an interrupt ends the wait early and restores the
        // thread's interrupt flag.
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            Thread.currentThread().interrupt();
        }

        byte[] response = new byte[12];
        // Each request and its reply happen under the device's monitor, so another thread cannot
        // send a command in between and take this reply.
        synchronized (device) {
            writeBulk(connection, writeEp, CMD_GET_MODEL);
            readBulk(connection, readEp, response, 1000);
        }
        // When reply byte 6 is zero, byte 7 is read unsigned as the type; otherwise productType
        // becomes -1, which turns off the type-1 checks elsewhere.
        productType = response[6] == 0 ? (response[7] & 0xFF) : -1;
        synchronized (device) {
            writeBulk(connection, writeEp, CMD_GET_FW_VERSION);  //get firmware version
            readBulk(connection, readEp, response, TIMEOUT_MS);
        }
        // Bytes 7 and 8 form a big-endian code: 0x00, 0x3D gives 61.
        fwVersionCode = ((response[7] & 0xFF) << 8 | (response[8] & 0xFF)) & 0xFFFF;
        synchronized (device) {
            writeBulk(connection, writeEp, CMD_GET_SENSOR_VERSION);
            readBulk(connection, readEp, response, TIMEOUT_MS);
        }
        // Kept as a signed byte, so reply values above 127 become negative.
        fwMinor = response[7];
        // Example: code 61 and minor 2 give "6.1.2".
        String fwVersionStr = String.format("%d.%d.%d",
                fwVersionCode / 10, fwVersionCode % 10, fwMinor);

        byte[] infoBuffer = new byte[1024];
        // Clearing the reference serial means the next checkSensorSn adopts whatever serial it
        // reads.
        Arrays.fill(fingerMask, 0);
        Arrays.fill(referenceSn, (byte) 0);
        synchronized (device) {
            // Puts both pair bytes back to 0x7E, undoing any selection invokeApi left in the
            // static array, and recomputes the checksum before sending.
            CMD_SET_FINGER_MASK[6] = 0x7E;
            CMD_SET_FINGER_MASK[7] = 0x7E;
            CMD_SET_FINGER_MASK[CMD_SET_FINGER_MASK.length - 1] = computeChecksum(CMD_SET_FINGER_MASK, 2, CMD_SET_FINGER_MASK.length - 4);
            writeBulk(connection, writeEp, CMD_SET_FINGER_MASK);
            // This reply lands in infoBuffer; the info read that follows then writes over it, and
            // only that later data is parsed.
            readBulk(connection, readEp, infoBuffer, TIMEOUT_MS);
        }
        synchronized (device) {
            writeBulk(connection, writeEp, CMD_GET_INFO);
            readBulk(connection, readEp, infoBuffer, 1000);
        }

        // Zeroed before each copy, so each string ends in NUL bytes, which trim removes because it
        // strips characters at or below U+0020.
        byte[] field = new byte[256];

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 0, field, 0, 4);
        String classId = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 4, field, 0, 12);
        String serialNumber = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 16, field, 0, 30);
        String deviceName = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 46, field, 0, 12);
        String fullModel = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 58, field, 0, 2);
        String hardwareVersion = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 60, field, 0, 4);
        String hardwareDate = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 68, field, 0, 20);
        String manufacturer = new String(field).trim();


        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 88, field, 0, 2);
        // Two-byte numbers in the info block are little-endian: bytes 0x00, 0x01 give 256.
        int imageWidth = (field[0] & 0xFF | (field[1] & 0xFF) << 8);

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 90, field, 0, 2);
        int imageHeight = (field[0] & 0xFF | (field[1] & 0xFF) << 8);

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 92, field, 0, 8);
        String deviceModel = new String(field).trim();

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 100, field, 0, 2);
        int resolution = (field[0] & 0xFF | (field[1] & 0xFF) << 8);

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 102, field, 0, 2);
        int bitDepth = (field[0] & 0xFF | (field[1] & 0xFF) << 8);

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 104, field, 0, 1);
        // A flag is true only when its byte is the ASCII character '1'; a raw byte value of 1
        // trims away to an empty string and gives false.
        boolean fingerSensor = new String(field).trim().equals("1");

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 105, field, 0, 1);
        boolean led = new String(field).trim().equals("1");

        Arrays.fill(field, (byte) 0);
        System.arraycopy(infoBuffer, 106, field, 0, 1);
        boolean buzzer = new String(field).trim().equals("1");

        // Passed through as a raw byte.
        byte lfdLevel = infoBuffer[111];

        return new DeviceDescription.Builder(
                classId, serialNumber, deviceName, fullModel, hardwareVersion,
                hardwareDate, fwVersionStr, manufacturer, imageWidth, imageHeight,
                deviceModel, resolution, bitDepth, fingerSensor, led, buzzer, lfdLevel
        ).build();
    }



    /**
     * Checks the product id alone; the vendor id plays no part.
     */
    @Override
    public final boolean supportsProduct(int usbProductId) {
        for (DeviceInfo info : SUPPORTED_DEVICES) {
            if (usbProductId == info.productId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only the status command; returns true only when reply byte 6 is zero.
     */
    @Override
    public final boolean openDevice(TrustFingerDevice device) throws TrustFingerException {

        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));


        }
        byte[] responseBuffer = new byte[12];
        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_CHECK_STATUS);
            readBulk(connection, readEndpoint, responseBuffer, 1000);
        }
        return responseBuffer[6] == 0;
    }

    /**
     * LED control is reported as API_NOT_SUPPORTED through throwIfError.
     */
    @Override
    public final int setLed(TrustFingerDevice device, LedIndex ledIndex, LedStatus ledStatus)
            throws TrustFingerException {
        throwIfError(new TrustFingerError(
                TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
        return 1;

    }

    @Override
    public final LedStatus getLedStatus() throws TrustFingerException {
        throwIfError(new TrustFingerError(
                TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
        return null;

    }

    /**
     * Stores the value on the device object; no USB command is sent.
     */
    @Override
    public final void setSensitivity(TrustFingerDevice device, int sensitivity)
            throws TrustFingerException {
        device.setLfdValue(sensitivity);
    }


    /**
     * Updates one or all finger-slot values, rebuilds the mask command from all four slots and
     * sends it; returns SUCCESS when reply byte 6 is zero and FAIL otherwise.
     */
    @Override
    public final int invokeApi(TrustFingerDevice device, int apiId, int value)
            throws TrustFingerException {
        if (apiId < 0 || apiId > FINGER_COUNT) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
        }
        // GET_ALL_FINGER writes value into all four slots; any other id writes slot apiId - 1, so
        // id 1 addresses slot 0.
        if (apiId == MultiFingerIndex.GET_ALL_FINGER.getIndex()) {
            for (int i = 0; i < fingerMask.length; i++) {
                fingerMask[i] = value;
            }
        } else {
            fingerMask[apiId - 1] = value;
        }

        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // Each command byte encodes the bits of a pair of fingers, last pair first
        int dataIndex = 0;
        // With four slots the loop runs i = 1 and then i = 0, so byte 6 gets slots 2 and 3, and
        // byte 7 gets slots 0 and 1.
        for (int i = (fingerMask.length + 1) / 2 - 1; i >= 0; i--) {
            // Six bits start set; each nonzero byte lane of a slot value clears one of them.
            byte reg0 = 0x7E;
            if ((fingerMask[i << 1] & 0x00FF0000) != 0) {
                // Masking with 0xEE clears 0x10 and 0x01; 0x01 is already clear in 0x7E, so in
                // effect only 0x10 changes.
                reg0 = (byte) (reg0 & 0xEE);
            }
            if ((fingerMask[i << 1] & 0x0000FF00) != 0) {
                reg0 = (byte) (reg0 & ~0x20);
            }
            if ((fingerMask[i << 1] & 0x000000FF) != 0) {
                reg0 = (byte) (reg0 & ~0x40);
            }
            // Example: slot 1 holding 0x000001 clears 0x08, so byte 7 becomes 0x76 while byte 6
            // stays 0x7E.
            if ((fingerMask[(i << 1) + 1] & 0x00FF0000) != 0) {
                reg0 = (byte) (reg0 & ~0x02);
            }
            if ((fingerMask[(i << 1) + 1] & 0x0000FF00) != 0) {
                reg0 = (byte) (reg0 & ~0x04);
            }
            if ((fingerMask[(i << 1) + 1] & 0x000000FF) != 0) {
                reg0 = (byte) (reg0 & ~0x08);
            }
            // This writes into the static command array, so the bytes stay set. getDescription
            // sets them back to 0x7E when it clears fingerMask.
            CMD_SET_FINGER_MASK[dataIndex + 6] = reg0;
            dataIndex++;
        }
        // The checksum is recomputed after both pair bytes are set.
        CMD_SET_FINGER_MASK[CMD_SET_FINGER_MASK.length - 1] = computeChecksum(CMD_SET_FINGER_MASK, 2, CMD_SET_FINGER_MASK.length - 4);

        byte[] responseBuffer = new byte[12];

        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_SET_FINGER_MASK);
            readBulk(connection, readEndpoint, responseBuffer, TIMEOUT_MS);
        }

        if (responseBuffer[6] == 0) {
            return TrustFingerException.Type.SUCCESS.toCode();
        }
        return TrustFingerException.Type.FAIL.toCode();
    }

    /**
     * Mirrors a 256-wide, 360-high image top to bottom in place by swapping row r with row 359 -
     * r; row r starts at r × 256, so row 0 trades places with bytes 91904 to 92159.
     */
    private static byte[] flipRows(byte[] data, int length, int offset) {
        for (int row = 0; row < IMAGE_HEIGHT / 2; row++) {
            for (int col = 0; col < 256; col++) {
                byte temp = data[(row << 8) + col];
                data[(row << 8) + col] = data[(IMAGE_HEIGHT - row - 1 << 8) + col];
                data[(IMAGE_HEIGHT - row - 1 << 8) + col] = temp;
            }
        }
        return data;
    }

    /**
     * Reverses the 92160 bytes starting at offset, which turns the image 180 degrees; for the
     * block at offset 92160, index 92160 swaps with 184319. The size comes from IMAGE_WIDTH and
     * IMAGE_HEIGHT.
     */
    private static void flipBlock(byte[] buffer, int width, int height, int offset) {
        for (int i = 0; i < (IMAGE_WIDTH * IMAGE_HEIGHT) / 2; i++) {
            byte temp = buffer[offset + i];
            buffer[offset + i] = buffer[offset + IMAGE_WIDTH * IMAGE_HEIGHT - 1 - i];
            buffer[offset + IMAGE_WIDTH * IMAGE_HEIGHT - 1 - i] = temp;
        }
    }

    /**
     * Captures a four-finger frame into IMAGE_BUFFER, mirrors each image top to bottom and returns
     * the shared array itself.
     */
    @Override
    public final byte[] captureImage(TrustFingerDevice device, int[] errorCode)
            throws TrustFingerException {
        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // The serial check runs only for product type 1 with firmware code 60 or more; on a
        // changed serial, errorCode[0] is set to SENSOR_SN_CHANGE and null is returned whenever
        // execution gets past the report.
        if (productType == 1 && fwVersionCode >= 60 && !checkSensorSn(device, true)) {
            Log.i(tag, "Sensor Sn change, please reinit Sensor!");
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.SENSOR_SN_CHANGE.toCode()));
            if (errorCode != null) {
                errorCode[0] = TrustFingerException.Type.SENSOR_SN_CHANGE.toCode();
            }
            return null;
        }

        byte[] responseBuffer = new byte[12];

        synchronized (device) {
            // The status reply is read so that each request stays paired with its reply, but its
            // contents are not checked.
            writeBulk(connection, writeEndpoint, CMD_CHECK_STATUS);
            readBulk(connection, readEndpoint, responseBuffer, 1000);
            // Resets the selection byte that captureFingerImages may have left set, so this
            // capture always sends selection 0.
            CMD_CAPTURE_IMAGE[6] = 0x00;
            CMD_CAPTURE_IMAGE[CMD_CAPTURE_IMAGE.length - 1] =
                    computeChecksum(CMD_CAPTURE_IMAGE, 2, CMD_CAPTURE_IMAGE.length - 4);
            writeBulk(connection, writeEndpoint, CMD_CAPTURE_IMAGE);
            // Reads 368640 bytes in 23 chunks, with a 1000 ms timeout per chunk.
            readBulk(connection, readEndpoint, IMAGE_BUFFER, 1000);

            byte[] singleImage = new byte[92160];
            // Each 92160-byte block is copied out, mirrored and copied back; one temporary array
            // serves all four blocks.
            for (int i = 0; i < 4; i++) {
                System.arraycopy(IMAGE_BUFFER, i * 92160, singleImage, 0, singleImage.length);
                singleImage = flipRows(singleImage, IMAGE_HEIGHT, IMAGE_WIDTH);
                System.arraycopy(singleImage, 0, IMAGE_BUFFER, i * 92160, singleImage.length);
            }
        }
        return IMAGE_BUFFER;

    }

    /**
     * Template reading is reported as API_NOT_SUPPORTED.
     */
    @Override
    public final byte[] readTemplate(TrustFingerDevice device) throws TrustFingerException {
        throwIfError(new TrustFingerError(
                TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
        return null;

    }

    /**
     * Logs the firmware version, sends the close command and returns SUCCESS without reading a
     * reply or testing any status.
     */
    @Override
    public final int getDeviceState(TrustFingerDevice device) throws TrustFingerException {

        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        byte[] responseBuffer = new byte[12];
        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_GET_FW_VERSION);
            readBulk(connection, readEndpoint, responseBuffer, TIMEOUT_MS);
        }
        // The signed high byte does not change the result, because the final & 0xFFFF drops the
        // sign bits; code 61 is logged as "6.1".
        int fwCode = (responseBuffer[7] << 8 | (responseBuffer[8] & 0xFF)) & 0xFFFF;
        String fwVersion = String.format("%d.%d", fwCode / 10, fwCode % 10);
        Log.i(tag, "fwVersion:" + fwVersion);

        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_CLOSE);
        }
        return TrustFingerException.Type.SUCCESS.toCode();

    }

    /**
     * Returns firmware version text built from the version reply.
     */
    @Override
    public final String getSerialNumber(TrustFingerDevice device) throws TrustFingerException {
        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }


        byte[] responseBuffer = new byte[12];
        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_GET_FW_VERSION);
            readBulk(connection, readEndpoint, responseBuffer, TIMEOUT_MS);
        }
        String fwVersion;
        // For product id 0x4000 only byte 7 is printed, as a signed decimal; other ids use the
        // two-byte code split as major.minor.
        if (device.getUsbDevice().getProductId() == 0x4000) {
            fwVersion = String.format("%d", responseBuffer[7]);
        } else {
            int fwCode = (responseBuffer[7] << 8 | (responseBuffer[8] & 0xFF)) & 0xFFFF;
            fwVersion = String.format("%d.%d", fwCode / 10, fwCode % 10);
        }
        Log.i(tag, "fwVersion:" + fwVersion + ",Pid:" + device.getUsbDevice().getProductId());
        return fwVersion;
    }

    /**
     * Captures all four fingers or the one selection given in fingerMask, which is written into
     * the start-upload and capture commands.
     */
    public static byte[] captureFingerImages(TrustFingerDevice device, int fingerMask)
            throws TrustFingerException {
        // Product type 1 is refused whatever its firmware, and this happens before any connection
        // check.
        if (productType == 1) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
            return null;
        }
        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // Valid selections run from 0 to FINGER_COUNT; the value goes into a command byte
        // unchanged.
        if (fingerMask < 0 || fingerMask > FINGER_COUNT) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
            return null;
        }

        byte[] statusBuffer = new byte[12];
        // Byte 6 of both static commands is overwritten with the finger selection. It stays in
        // place for later loadImages calls until the next call here; captureImage sets its own
        // byte back to 0 before sending.
        CMD_START_UPLOAD[6] = (byte) fingerMask;
        CMD_START_UPLOAD[CMD_START_UPLOAD.length - 1] =
                computeChecksum(CMD_START_UPLOAD, 2, CMD_START_UPLOAD.length - 4);
        CMD_CAPTURE_IMAGE[6] = (byte) fingerMask;
        CMD_CAPTURE_IMAGE[CMD_CAPTURE_IMAGE.length - 1] =
                computeChecksum(CMD_CAPTURE_IMAGE, 2, CMD_CAPTURE_IMAGE.length - 4);

        byte[] imageBuffer;
        // GET_ALL_FINGER gets room for 4 × 92160 = 368640 bytes; any other selection gets one
        // 92160-byte image.
        if (fingerMask == MultiFingerIndex.GET_ALL_FINGER.getIndex()) {
            imageBuffer = new byte[IMAGE_WIDTH * IMAGE_HEIGHT * FINGER_COUNT];
        } else {
            imageBuffer = new byte[IMAGE_WIDTH * IMAGE_HEIGHT];
        }

        int bytesRead;
        synchronized (device) {
            // The start-upload reply first fills imageBuffer, then the status exchange runs, then
            // the capture reply writes over the same buffer; only the last read's count is kept.
            writeBulk(connection, writeEndpoint, CMD_START_UPLOAD);
            readBulk(connection, readEndpoint, imageBuffer, 5000);
            writeBulk(connection, writeEndpoint, CMD_CHECK_STATUS);
            readBulk(connection, readEndpoint, statusBuffer, 5000);
            writeBulk(connection, writeEndpoint, CMD_CAPTURE_IMAGE);
            bytesRead = readBulk(connection, readEndpoint, imageBuffer, 2000);
        }

        // A zero or negative count from the last read, when readBulk returns instead of throwing,
        // yields null.
        if (bytesRead <= 0) {
            return null;
        }
        // Each block is turned 180 degrees here, while captureImage only mirrors rows.
        if (fingerMask == MultiFingerIndex.GET_ALL_FINGER.getIndex()) {
            for (int i = 0; i < 4; i++) {
                flipBlock(imageBuffer, 256, 360, i * 92160);
            }
        } else {
            flipBlock(imageBuffer, 256, 360, 0);
        }


        return imageBuffer;
    }

    /**
     * Sends the long-operation command and waits up to 30 seconds for its reply; returns SUCCESS
     * when reply byte 6 is zero.
     */
    public static int runLongCommand(TrustFingerDevice device) throws TrustFingerException {
        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // Blocked only for product type 1 with firmware below 60; other types, including -1 before
        // getDescription, go ahead.
        if ((productType == 1) && (fwVersionCode < MIN_FW_VERSION)) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
            return TrustFingerException.Type.FAIL.toCode();
        }

        // Bytes 2 to 9 of this array are not modified in this class, so the same checksum comes
        // out on each call.
        CMD_LONG_OPERATION[CMD_LONG_OPERATION.length - 1] =
                computeChecksum(CMD_LONG_OPERATION, 2, CMD_LONG_OPERATION.length - 4);

        byte[] responseBuffer = new byte[12];
        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_LONG_OPERATION);
            readBulk(connection, readEndpoint, responseBuffer, 30000);
        }

        if (responseBuffer[6] == 0) {
            return TrustFingerException.Type.SUCCESS.toCode();
        }
        return TrustFingerException.Type.FAIL.toCode();
    }

    /**
     * Reads the 44-byte sensor serial, compares it with referenceSn, and reads once more before
     * reporting a mismatch.
     */
    private static boolean checkSensorSn(TrustFingerDevice device, boolean refreshNeeded)
            throws TrustFingerException {
        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // Older type-1 firmware returns true, as if the serial were unchanged; captureImage never
        // reaches this branch because it requires firmware 60 or more first.
        if (productType == 1 && fwVersionCode < MIN_FW_VERSION) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
            return true;
        }

        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_GET_SENSOR_SN);
            readBulk(connection, readEndpoint, readSnBuffer, 2000);
        }

        snValid = true;
        System.arraycopy(readSnBuffer, 0, sensorSn, 0, readSnBuffer.length);
        // An all-zero reference, as after getDescription or at class load, is replaced by the
        // serial just read, so the first check after that matches.
        if (Arrays.equals(referenceSn, new byte[referenceSn.length])) {
            System.arraycopy(readSnBuffer, 0, referenceSn, 0, readSnBuffer.length);
        }
        for (int i = 0; i < readSnBuffer.length; i++) {
            if (sensorSn[i] != referenceSn[i]) {
                snValid = false;
            }
        }
        if (snValid) {
            return snValid;
        }

        // Read the SN a second time before reporting a change
        synchronized (device) {
            writeBulk(connection, writeEndpoint, CMD_GET_SENSOR_SN);
            readBulk(connection, readEndpoint, readSnBuffer, 2000);
        }

        // The second read does not become the reference; the first differing byte returns false at
        // once.
        System.arraycopy(readSnBuffer, 0, sensorSn, 0, readSnBuffer.length);
        snValid = true;
        for (int i = 0; i < readSnBuffer.length; i++) {
            if (sensorSn[i] != referenceSn[i]) {
                snValid = false;
                return false;
            }
        }
        return snValid;
    }

    /**
     * Returns the sensorSn field itself, so later serial reads change what the caller holds.
     */
    public static byte[] getCallerName() {
        return sensorSn;
    }

    /**
     * Empty body; calling it has no effect.
     */
    private static void noopInit() {
    }

    /**
     * Uploads a full four-finger frame using the start-upload command as captureFingerImages last
     * patched it, then splits the frame into fingerImages[0..3] without flipping.
     */
    private static int loadImages(TrustFingerDevice device) {

        UsbDeviceConnection connection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!device.isLocked()) {
            connection = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (connection == null) {
                throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        // This check tests firmware alone, while the other checks also need product type 1; with
        // the default code 20 this path stays blocked until getDescription runs.
        if (fwVersionCode < MIN_FW_VERSION) {
            throwIfError(new TrustFingerError(
                    TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
            return TrustFingerException.Type.API_NOT_SUPPORTED.toCode();
        }

        if (fwVersionCode >= MIN_FW_VERSION) {
            synchronized (device) {
                writeBulk(connection, writeEndpoint, CMD_START_UPLOAD);
                readBulk(connection, readEndpoint, IMAGE_BUFFER, 5000);
            }
            int result = TrustFingerException.Type.SUCCESS.toCode();
            // Slot i gets the 92160 bytes starting at i × 92160.
            for (int i = 0; i < 4; i++) {
                System.arraycopy(IMAGE_BUFFER, i * IMAGE_WIDTH * IMAGE_HEIGHT, fingerImages[i], 0, IMAGE_WIDTH * IMAGE_HEIGHT);
            }
            return result;
        }
        return TrustFingerException.Type.SUCCESS.toCode();
    }

    /**
     * Empty body; calling it has no effect.
     */
    private static void noopRelease() {
    }

}
