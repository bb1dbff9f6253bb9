/*
 * Drives a USB fingerprint reader by sending fixed 12-byte command frames and reading replies that
 * are either a fixed size or a length the device announces. Most device operations first pick a
 * transport. When the TrustFingerDevice is not locked they take its connection and endpoints and
 * use sendCommand and receiveData; otherwise they use the device's own writeUsbBytes and
 * readUsbBytes. Each command and its reply run in a block synchronized on the device object, so
 * exchanges from other threads cannot interleave. getDescription stores the firmware version in a
 * field, and later calls decode replies only when that stored version is above 80, so
 * getDescription must run first for such firmware.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.pelnofen.trustfinger.common.CommonUtil;
import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.Result;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;

/**
 * The firmwareVersion field belongs to the driver instance, not to a device, so the last
 * getDescription call decides decoding for every device this instance is later used with.
 */
public final class TrustFingerUsbDriver extends DeviceDriver {

    /**
     * Math.min yields 16384, the largest piece receiveData asks for in one bulk read.
     */
    private static final int CHUNK_SIZE = Math.min(0x9000, 16384);
    /**
     * matchesDevice compares the USB vendor id with this entry's imageWidth slot and the product
     * id with its imageHeight slot, so 10477 and 4146 are the ids that match.
     */
    private static final DeviceDriver.DeviceInfo[] SUPPORTED_DEVICES =
        {new DeviceDriver.DeviceInfo(10477, 4146, 800, 800, 750, 500)};
    /**
     * Log tag built from the runtime class name, used by getDeviceState and getSerialNumber.
     */
    private final String tag = getClass().getName();
    private int status;
    /**
     * Firmware version stored as major * 10 + minor (81 for 8.1) and written only by
     * getDescription; until then the -1 keeps every decode branch off.
     */
    private int firmwareVersion;


    /**
     * Starts with no known firmware, so no reply is decoded before getDescription runs.
     */
    public TrustFingerUsbDriver() {
        firmwareVersion = -1;
    }

    @Override
    public final boolean matchesDevice(UsbDevice usbDevice) {
        DeviceDriver.DeviceInfo deviceInfos[];
        int count = (deviceInfos = SUPPORTED_DEVICES).length;
        for (int i = 0; i < count; i++) {
            DeviceDriver.DeviceInfo info = deviceInfos[i];
            // Both values of the same entry must match; the first such entry returns true.
            if (usbDevice.getVendorId() == info.imageWidth && usbDevice.getProductId() == info.imageHeight) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean supportsProduct(int productId) {
        DeviceDriver.DeviceInfo deviceInfos[];
        int count = (deviceInfos = SUPPORTED_DEVICES).length;
        for (int k = 0; k < count; k++) {
            // Only the product id is checked, against the imageHeight slot, so a device from any
            // vendor with product id 4146 also passes.
            if (productId == deviceInfos[k].imageHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sends one frame in two steps and returns the byte count of the bulk write. First comes a
     * vendor IN control transfer (request type 0xC0) whose value field carries the frame length,
     * then a bulk write of the frame itself. For a 12-byte frame the control value is 12; for the
     * 256-byte sensor parameter block it is 256.
     */
    private static int sendCommand(UsbDeviceConnection usbdeviceconnection, UsbEndpoint writeEndpoint, byte command[], int timeout)
        throws TrustFingerException {
        int ret;
        byte controlReply[] = new byte[2];
        // A reply shorter than two bytes, or a nonzero byte in either position, is reported as
        // TRANSFER_CONTROL_ERROR through throwIfError.
        if ((ret = usbdeviceconnection.controlTransfer(0xc0, 0, command.length, 0, controlReply, controlReply.length, timeout)) != controlReply.length ||
            controlReply[0] != 0 ||
            controlReply[1] != 0) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
        }
        if ((ret = usbdeviceconnection.bulkTransfer(writeEndpoint, command, command.length, timeout)) < 0)
            throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
        return ret;
    }

    /**
     * Fills buffer with successive bulk reads of at most CHUNK_SIZE bytes, copies each to its own
     * offset, and returns the sum of the bytes read. A 12-byte buffer takes one pass of 12 bytes.
     * A 40000-byte buffer takes three passes of 16384, 16384 and 7232.
     */
    private static int receiveData(UsbDeviceConnection usbdeviceconnection, UsbEndpoint readEndpoint, byte buffer[], int timeout)
        throws TrustFingerException {
        int total = 0;
        byte chunk[] = new byte[CHUNK_SIZE];
        // Reads the buffer in CHUNK_SIZE pieces; the last piece holds the remainder
        for (int index = 0; index < (buffer.length + CHUNK_SIZE - 1) / CHUNK_SIZE; index++) {
            // Only the pass that would run past the end shrinks to the remainder. When the length
            // is an exact multiple, such as 32768, no pass crosses the end and both passes read
            // full chunks.
            int length = CHUNK_SIZE * (index + 1) > buffer.length ? buffer.length % CHUNK_SIZE : CHUNK_SIZE;
            int read;
            // A zero or negative read always fails. A short read fails only for buffers longer
            // than one chunk, so a 12-byte reply that returns 8 bytes is accepted and its last 4
            // bytes stay unchanged.
            if ((read = usbdeviceconnection.bulkTransfer(readEndpoint, chunk, length, timeout)) <= 0 || read < length && buffer.length > CHUNK_SIZE) {
                // On failure, total takes the failed read's result, so if throwIfError returns,
                // the caller gets that value instead of a byte count.
                total = read;
                throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
                break;
            }

            // Copies only the bytes actually read, at offset index * CHUNK_SIZE.
            System.arraycopy(chunk, 0, buffer, index * CHUNK_SIZE, read);
            total += read;
        }

        return total;
    }

    /**
     * Builds the DeviceDescription in up to three exchanges. A version query comes first, then a
     * codec handshake when the firmware is above 80, then a 1024-byte info block whose
     * fixed-offset fields feed the builder.
     */
    @Override
    public final DeviceDescription getDescription(TrustFingerDevice usbdevice) throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        // Unlocked devices need a live connection and use its endpoints directly. Locked devices
        // only need isConnected, since their traffic goes through the device's own read and write
        // methods.
        if (!usbdevice.isLocked()) {
            usbdeviceconnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else
            if (!usbdevice.isConnected())
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        // The two 32-byte buffers are used only when the firmware is above 80; reply is shared by
        // the version query and the handshake command.
        byte handshakeRequest[] = new byte[32];
        byte handshakeResponse[] = new byte[32];
        byte reply[] = new byte[12];
        byte versionCommand[] = {
            -1, -86, 1, 0, 12, 50, 0, 0, 0, 0,
            0, 63
        };
        // Holding the device's monitor keeps this command and its reply together against other
        // threads using the same device.
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, versionCommand, 3000);
                receiveData(usbdeviceconnection, readEndpoint, reply, 3000);
            } else {
                usbdevice.writeUsbBytes(versionCommand, 12, 1000);
                usbdevice.readUsbBytes(reply, 12, 1000);
            }
        }
        // Version is taken from big-endian reply bytes 7 and 8: 0x00 and 0x51 give 81, formatted
        // as "8.1". The 0xffff mask removes the sign that byte 7 carries into the shift.
        int currentFirmwareVersion = (0xffff & (reply[7] << 8 | (reply[8] & 0xff)));
        String firmwareVersion = String.format("%d.%d", new Object[] {
            Integer.valueOf(currentFirmwareVersion / 10), Integer.valueOf(currentFirmwareVersion % 10)
        });
        // The String local shadows the int field, which is why the field is written through this.
        this.firmwareVersion = currentFirmwareVersion;
        // Firmware above 8.0 encodes its data; set up the codec first
        if (currentFirmwareVersion > 80) {
            // The order must hold. DeviceEncodeInit fills the 32-byte request, a 12-byte command
            // is exchanged, and then the request is sent and its 32-byte answer goes to
            // DeviceEncode, all before the info block is read.
            TrustFingerDevice.DeviceEncodeInit(handshakeRequest);
            byte handshakeCommand[] = {
                -1, -86, 1, 0, 12, -16, 0, 32, 0, 0,
                0, -35
            };
            synchronized (usbdevice) {
                if (!usbdevice.isLocked()) {
                    sendCommand(usbdeviceconnection, writeEndpoint, handshakeCommand, 1000);
                    receiveData(usbdeviceconnection, readEndpoint, reply, 1000);
                } else {
                    usbdevice.writeUsbBytes(handshakeCommand, 12, 1000);
                    usbdevice.readUsbBytes(reply, 12, 1000);
                }
            }
            synchronized (usbdevice) {
                if (!usbdevice.isLocked()) {
                    sendCommand(usbdeviceconnection, writeEndpoint, handshakeRequest, 1000);
                    receiveData(usbdeviceconnection, readEndpoint, handshakeResponse, 1000);
                } else {
                    usbdevice.writeUsbBytes(handshakeRequest, 32, 1000);
                    usbdevice.readUsbBytes(handshakeResponse, 32, 1000);
                }
            }
            TrustFingerDevice.DeviceEncode(handshakeResponse);
        }
        // The info block is read as 1024 bytes; the parsing below uses offsets only up to 111.
        byte info[] = new byte[1024];
        byte infoCommand[] = {
            -1, -86, 1, 4, 0, -90, 0, 0, 0, 0,
            0, -93
        };
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, infoCommand, 3000);
                receiveData(usbdeviceconnection, readEndpoint, info, 3000);
            } else {
                usbdevice.writeUsbBytes(infoCommand, 12, 3000);
                usbdevice.readUsbBytes(info, 1024, 3000);
            }
        }
        // The info block is replaced by its decoded copy only when DeviceDecodeData returns 0; any
        // other result leaves the raw bytes to be parsed.
        if (this.firmwareVersion > 80) {
            byte decoded[] = new byte[1024];
            int ret;
            if ((ret = TrustFingerDevice.DeviceDecodeData(info, decoded, 1024)) == 0)
                info = decoded;
        }
        // Each field is copied into a zeroed 256-byte scratch buffer, so the bytes after it are
        // NUL, which trim removes along with spaces. Refilling before every copy keeps a longer
        // earlier field from leaking into a shorter one.
        byte field[] = new byte[256];
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 0, field, 0, 4);
        String textAt0 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 4, field, 0, 12);
        String textAt4 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 16, field, 0, 30);
        String textAt16 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 46, field, 0, 12);
        String textAt46 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 58, field, 0, 2);
        String textAt58 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 60, field, 0, 4);
        String textAt60 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 68, field, 0, 20);
        String textAt68 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 88, field, 0, 2);
        // These two-byte numbers are little-endian, unlike the version bytes: 0x20 then 0x03 gives
        // 0x0320, which is 800.
        int valueAt88 = ((field[0] & 0xff) | (field[1] & 0xff) << 8);
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 90, field, 0, 2);
        int valueAt90 = ((field[0] & 0xff) | (field[1] & 0xff) << 8);
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 92, field, 0, 8);
        String textAt92 = (new String(field)).trim();
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 100, field, 0, 2);
        int valueAt100 = ((field[0] & 0xff) | (field[1] & 0xff) << 8);
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 102, field, 0, 2);
        int valueAt102 = ((field[0] & 0xff) | (field[1] & 0xff) << 8);
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 104, field, 0, 1);
        // A flag is true only when its single byte is the character '1'; a byte of 0x01 or '0'
        // gives false.
        boolean flagAt104 = new String(field).trim().equals("1");
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 105, field, 0, 1);
        boolean flagAt105 = new String(field).trim().equals("1");
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 106, field, 0, 1);
        boolean flagAt106 = new String(field).trim().equals("1");
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 107, field, 0, 1);
        boolean flagAt107 = new String(field).trim().equals("1");
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 108, field, 0, 1);
        boolean flagAt108 = new String(field).trim().equals("1");
        Arrays.fill(field, (byte)0);
        System.arraycopy(info, 109, field, 0, 1);
        boolean flagAt109 = new String(field).trim().equals("1");
        // Passed on as a raw signed byte, with no text conversion.
        byte byteAt111 = info[111];
        // Receives the formatted version string from the local, not the numeric field.
        DeviceDescription.Builder currentDeviceDescription = new DeviceDescription.Builder(textAt0, textAt4, textAt16, textAt46, textAt58, textAt60, firmwareVersion, textAt68, valueAt88, valueAt90, textAt92, valueAt100, valueAt102, flagAt104, flagAt105, flagAt106, flagAt107, flagAt108, flagAt109, byteAt111);

        return currentDeviceDescription.build();
    }

    /**
     * Sets the LED selector in byte 6 and the on/off value in byte 7, fills byte 11 from
     * CommonUtil.calculateLRC, and returns reply byte 6 as the device status.
     */
    @Override
    public final int setLed(TrustFingerDevice usbdevice, LedIndex ledindex, LedStatus ledstatus)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!usbdevice.isLocked()) {
            usbdeviceconnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else
            if (!usbdevice.isConnected())
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        byte command[] = {
            -1, -86, 1, 0, 12, 52, 3, 0, 0, 0,
            0, 0
        };
        byte response[] = new byte[12];
        // An index other than RED or GREEN keeps the template value 3, the same as RED. A status
        // other than OPEN or CLOSE keeps 0, the same as CLOSE.
        switch (ledindex) {
        default:
            break;

        case RED:
            command[6] = 3;
            break;

        case GREEN:
            command[6] = 2;
            break;
        }
        switch (ledstatus) {
        default:
            break;

        case OPEN:
            command[7] = 1;
            break;

        case CLOSE:
            command[7] = 0;
            break;
        }
        // Byte 11 is filled last, after bytes 6 and 7 hold their final values, so the template's
        // trailing 0 never goes out.
        command[11] = CommonUtil.calculateLRC(command, 0, 10);
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, command, 3000);
                receiveData(usbdeviceconnection, readEndpoint, response, 3000);

                // The raw status byte is returned signed, so values above 0x7F come back negative.
                return response[6];
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(response, 12, 3000);

                return response[6];
            }
        }
    }

    @Override
    public final LedStatus getLedStatus()
        throws TrustFingerException {
            return null;
    }

    /**
     * Sends one fixed frame and reports success only when reply byte 6 is 0; the rest of the reply
     * is not used.
     */
    @Override
    public final boolean openDevice(TrustFingerDevice usbdevice)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!usbdevice.isLocked()) {
            usbdeviceconnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else
            if (!usbdevice.isConnected())
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        byte command[] = {
            -1, -86, 1, 0, 12, 1, 0, 0, 0, 0,
            0, 12
        };
        byte response[] = new byte[12];
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, command, 3000);
                receiveData(usbdeviceconnection, readEndpoint, response, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(response, 12, 3000);
            }
        }

        byte result = response[6];

        return result == 0;
    }

    /**
     * Captures in four exchanges. A setup frame comes first, and its reply is not checked. Next a
     * 256-byte block is read and later passed to rawCalibrateOpencvWH. Then a status query's byte
     * 6 chooses the outcome and its bytes 7 to 9 give the data length. Last comes the data read
     * itself.
     */
    @Override
    public final byte[] captureImage(TrustFingerDevice usbdevice, int params[])
        throws TrustFingerException {
        byte[] rawImage;
        byte[] image;

        UsbDeviceConnection usbDeviceConnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!usbdevice.isLocked()) {
            usbDeviceConnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbDeviceConnection == null) {
                throwIfError(new TrustFingerError
                        (TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!usbdevice.isConnected()) {
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                        .toCode()));
            }
        }
        // rawBuffer receives the 256-byte block. receiveBuffer is reused for both 12-byte replies,
        // so the setup reply is overwritten before anything looks at it.
        byte[] rawBuffer = new byte[256], receiveBuffer = new byte[12];
        byte[] command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00,
                (byte) 0x0C, (byte) 0x41, (byte) 0x01, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x4D,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, receiveBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(receiveBuffer, 12, 3000);
            }
        }
        command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x01,
                (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA4,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, rawBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(rawBuffer, 256, 3000);
            }
        }
        // Decoding depends on the firmwareVersion field, so it happens only after getDescription
        // has stored a version above 80.
        if (this.firmwareVersion > 80) {
            byte[] rawOriginBuffer = new byte[256];
            int decode_image_ret = TrustFingerDevice.DeviceDecodeData(rawBuffer, rawOriginBuffer, 256);
            if (decode_image_ret == 0) {
                rawBuffer = rawOriginBuffer;
            }
        }
        command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00,
                (byte) 0x0C, (byte) 0x91, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x9C,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, receiveBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(receiveBuffer, 12, 3000);
            }
        }
        // Status 0 leads to the data read. 0x02 returns null with no error, 0x03 reports
        // CAPTURE_FAIL, 0x54 reports DEVICE_NOT_AUTHORILIZED, and anything else reports
        // CAPTURE_ERROR.
        if ((receiveBuffer[6] & 0xFF) == 0x00) {
            // Length is a 24-bit little-endian value: bytes 0x00, 0x4C and 0x1D give 0x1D4C00,
            // which is 1920000. A length of 0 gives an empty buffer, for which receiveData makes
            // no reads.
            int readLen = ((receiveBuffer[7] & 0xFF) | ((receiveBuffer[8] & 0xFF) << 8) | (receiveBuffer[9] & 0xFF) << 16) & 0xFFFFFF;
            command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x4C,
                    (byte) 0x00, (byte) 0x0B, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x46,};
            // Sized from the device's announced length, so anything up to 16777215 bytes can be
            // allocated.
            byte[] readBuffer = new byte[readLen];
            synchronized (usbdevice) {
                if (!usbdevice.isLocked()) {
                    sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                    // The data read gets 5000 ms, longer than the 3000 ms used for the command
                    // frames.
                    receiveData(usbDeviceConnection, readEndpoint, readBuffer, 5000);
                } else {
                    usbdevice.writeUsbBytes(command, 12, 3000);
                    usbdevice.readUsbBytes(readBuffer, readBuffer.length, 5000);
                }
            }
            if (this.firmwareVersion > 80) {
                byte[] decodeDataFormat = new byte[readBuffer.length];
                // Decodes into a buffer of the same length; the raw buffer is kept if
                // DeviceDecodeData returns nonzero.
                int decode_ret = TrustFingerDevice.DeviceDecodeData(readBuffer, decodeDataFormat, readBuffer.length);
                if (decode_ret == 0) {
                    readBuffer = decodeDataFormat;
                }
            }
            // A null result from convert2Raw makes the method return null without reporting an
            // error.
            rawImage = usbdevice.convert2Raw(readBuffer, 3, 1600, 1200);
            if (rawImage != null) {

                // Width and height come from the device's stored description, so that description
                // must already be set when capture runs.
                Result rawRet = usbdevice.rawCalibrateOpencvWH(rawImage, 1600, 1200, rawBuffer,
                        usbdevice.getDeviceDescription().getImageWidth(),
                        usbdevice.getDeviceDescription().getImageHeight());
                // Any error code other than SUCCESS from the calibration step is passed through
                // throwIfError unchanged.
                if (rawRet.error != TrustFingerException.Type.SUCCESS.toCode()) {
                    throwIfError(new TrustFingerError(rawRet.error));
                }
                image = (byte[]) rawRet.data;
            } else {
                image = null;
            }

        } else if ((receiveBuffer[6] & 0xFF) == 0x02) {
            image = null;
        } else if ((receiveBuffer[6] & 0xFF) == 0x03) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_FAIL
                    .toCode()));
            image = null;
        } else if ((receiveBuffer[6] & 0xFF) == 0x54) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_NOT_AUTHORILIZED
                    .toCode()));
            image = null;
        } else {
            throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_ERROR
                    .toCode()));
            image = null;
        }

        return image;
    }

    /**
     * Runs the same four-exchange sequence as captureImage and returns the calibrated data. It has
     * no 0x54 branch, so that status falls into CAPTURE_ERROR here.
     */
    @Override
    public final byte[] readTemplate(TrustFingerDevice usbdevice) throws TrustFingerException {
        byte[] rawAlg;
        byte[] minutiae;

        UsbDeviceConnection usbDeviceConnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;

        if (!usbdevice.isLocked()) {
            usbDeviceConnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbDeviceConnection == null) {
                throwIfError(new TrustFingerError
                        (TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!usbdevice.isConnected()) {
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                        .toCode()));
            }
        }
        byte[] rawBuffer = new byte[256], receiveBuffer = new byte[12];
        byte[] command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00,
                (byte) 0x0C, (byte) 0x41, (byte) 0x01, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x4D,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, receiveBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(receiveBuffer, 12, 3000);
            }
        }
            command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x01,
                (byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xA4,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, rawBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(rawBuffer, 256, 3000);
            }
        }
        if (this.firmwareVersion > 80) {
            byte[] rawOriginBuffer = new byte[256];
            int decode_image_ret = TrustFingerDevice.DeviceDecodeData(rawBuffer, rawOriginBuffer, 256);
            if (decode_image_ret == 0) {
                rawBuffer = rawOriginBuffer;
            }
        }
        command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x00,
                (byte) 0x0C, (byte) 0x91, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x9C,};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                receiveData(usbDeviceConnection, readEndpoint, receiveBuffer, 3000);
            } else {
                usbdevice.writeUsbBytes(command, 12, 3000);
                usbdevice.readUsbBytes(receiveBuffer, 12, 3000);
            }
        }
        // Same status handling and 24-bit length as in captureImage.
        if ((receiveBuffer[6] & 0xFF) == 0x00) {
            int readLen = ((receiveBuffer[7] & 0xFF) | ((receiveBuffer[8] & 0xFF) << 8) | (receiveBuffer[9] & 0xFF) << 16) & 0xFFFFFF;
            command = new byte[]{(byte) 0xFF, (byte) 0xAA, (byte) 0x01, (byte) 0x4C,
                    (byte) 0x00, (byte) 0x0B, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x46,};
            byte[] readBuffer = new byte[readLen];
            synchronized (usbdevice) {
                if (!usbdevice.isLocked()) {
                    sendCommand(usbDeviceConnection, writeEndpoint, command, 3000);
                    receiveData(usbDeviceConnection, readEndpoint, readBuffer, 5000);
                } else {
                    usbdevice.writeUsbBytes(command, 12, 3000);
                    usbdevice.readUsbBytes(readBuffer, readBuffer.length, 5000);
                }
            }
            if (this.firmwareVersion > 80) {
                byte[] decodeDataFormat = new byte[readBuffer.length];
                int decode_ret = TrustFingerDevice.DeviceDecodeData(readBuffer, decodeDataFormat, readBuffer.length);
                if (decode_ret == 0) {
                    readBuffer = decodeDataFormat;
                }
            }
            rawAlg = usbdevice.convert2Raw(readBuffer, 3, 1600, 1200);
            if (rawAlg != null) {

                Result rawRet = usbdevice.rawCalibrateOpencvWH(rawAlg, 1600, 1200, rawBuffer,
                        usbdevice.getDeviceDescription().getImageWidth(),
                        usbdevice.getDeviceDescription().getImageHeight());
                if (rawRet.error != TrustFingerException.Type.SUCCESS.toCode()) {
                    throwIfError(new TrustFingerError(rawRet.error));
                }
                minutiae = (byte[]) rawRet.data;
            } else {
                minutiae = null;
            }

        } else if ((receiveBuffer[6] & 0xFF) == 0x02) {
            minutiae = null;
        } else if ((receiveBuffer[6] & 0xFF) == 0x03) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_FAIL
                    .toCode()));
            minutiae = null;
        } else {
            throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_ERROR
                    .toCode()));
            minutiae = null;
        }

        return minutiae;
    }

    /**
     * Reads and logs the firmware version, then sends a status frame without reading any reply.
     * Returns 0 whenever it runs to the end.
     */
    @Override
    public final int getDeviceState(TrustFingerDevice usbdevice)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!usbdevice.isLocked()) {
            usbdeviceconnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else {
            if (!usbdevice.isConnected()) {
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }
        // Same version query as getDescription; here the value is only logged and the
        // firmwareVersion field is left unchanged.
        byte[] firmware = new byte[12];
        byte[] PNUMoutI = {-1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, PNUMoutI, 3000);
                receiveData(usbdeviceconnection, readEndpoint, firmware, 3000);
            } else {
                usbdevice.writeUsbBytes(PNUMoutI, PNUMoutI.length, 3000);
                usbdevice.readUsbBytes(firmware, 12, 3000);
            }
        }
        // Big-endian bytes 7 and 8, masked to 0..65535, as in getDescription.
        int currentFirmwareVersion = ((firmware[7] << 8) | (firmware[8] & 0xff)) & 65535;
        String fwVersion = String.format("%d.%d", new Object[]{Integer.valueOf(currentFirmwareVersion / 10), Integer.valueOf(currentFirmwareVersion % 10)});
        Log.i(tag, "fwVersion:" + fwVersion);

        byte[] PNUMoutI_STATUS = {-1, -86, 1, 0, 12, -80, 0, 0, 0, 0, 0, -67};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, PNUMoutI_STATUS, 3000);
            } else {
                usbdevice.writeUsbBytes(PNUMoutI_STATUS, 12, 3000);
            }
        }
        return 0;
    }

    /**
     * Returns two versions joined by a comma, each built from reply bytes 7 and 8 as major.minor:
     * replies of 81 and 75 give "8.1,7.5".
     */
    @Override
    public final String getSerialNumber(TrustFingerDevice usbdevice)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!usbdevice.isLocked()) {
            usbdeviceconnection = usbdevice.getUsbConnection();
            writeEndpoint = usbdevice.getWriteEndpoint();
            readEndpoint = usbdevice.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else {
            if (!usbdevice.isConnected()) {
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        }
        byte[] firmware = new byte[12];
        byte[] PNUMoutI = {-1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, PNUMoutI, 3000);
                receiveData(usbdeviceconnection, readEndpoint, firmware, 3000);
            } else {
                usbdevice.writeUsbBytes(PNUMoutI, PNUMoutI.length, 3000);
                usbdevice.readUsbBytes(firmware, 12, 3000);
            }
        }
        int currentFirmwareVersion = ((firmware[7] << 8) | (firmware[8] & 0xff)) & 65535;
        String fwVersion = String.format("%d.%d", new Object[]{Integer.valueOf(currentFirmwareVersion / 10), Integer.valueOf(currentFirmwareVersion % 10)});
        Log.i(tag, "fwVersion:" + fwVersion);

        // The second query reuses the firmware buffer, so the second value comes only from this
        // reply.
        PNUMoutI = new byte[]{-1, -86, 1, 0, 12, 96, 0, 0, 0, 0, 0, 109};
        synchronized (usbdevice) {
            if (!usbdevice.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, PNUMoutI, 3000);
                receiveData(usbdeviceconnection, readEndpoint, firmware, 3000);
            } else {
                usbdevice.writeUsbBytes(PNUMoutI, 12, 3000);
                usbdevice.readUsbBytes(firmware, 12, 3000);
            }
        }
        int currentSmallestFirmwareVersion = ((firmware[7] << 8) | (firmware[8] & 0xff)) & 65535;
        String smallestFwVersion = String.format("%d.%d", new Object[]{Integer.valueOf(currentSmallestFirmwareVersion / 10), Integer.valueOf(currentSmallestFirmwareVersion % 10)});
        Log.i(tag, "minFwVersion:" + smallestFwVersion);
        return fwVersion + "," + smallestFwVersion;
    }

    @Override
    public final void setSensitivity(TrustFingerDevice t, int param)
        throws TrustFingerException {
            // Stores the value on the device object; no USB command is sent here.
            t.setLfdValue(param);
    }

    // Turns a "major.minor" version string into major * 10 + minor
    private static int log(String version) {
        // Needs a dot-separated pair of integers: "8.1" gives 81 and "10.2" gives 102, while
        // "8.12" gives 92 because the minor part is added unscaled. A string without a dot fails
        // with ArrayIndexOutOfBoundsException, and non-digits fail with NumberFormatException.
        String parts[] = version.split("\\.");
        int major = Integer.parseInt(parts[0]) * 10;
        int minor = Integer.parseInt(parts[1]);
        return major + minor;
    }

    /**
     * Reads device parameter i and returns its value. On reply status 0 the big-endian value in
     * bytes 7 and 8 is returned in the range 0 to 65535. Any other status logs and returns -1,
     * which no successful read can produce.
     */
    public static int getParamValue(TrustFingerDevice t, int i)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!t.isLocked()) {
            usbdeviceconnection = t.getUsbConnection();
            writeEndpoint = t.getWriteEndpoint();
            readEndpoint = t.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else if (!t.isConnected())
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                .toCode()));
        byte command[] = {
            -1, -86, 1, 0, 12, -96, 0, 0, 0, 0,
            0, -82
        };
        // Only the low 8 bits of i are sent, so 259 would go out as 3.
        command[6] = (byte)i;
        // Filled after byte 6 is set, so the final frame holds the chosen index when
        // CommonUtil.calculateLRC runs.
        command[11] = CommonUtil.calculateLRC(command, 0, 10);
        byte response[] = new byte[12];
        synchronized (t) {
            if (!t.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, command, 1000);
                receiveData(usbdeviceconnection, readEndpoint, response, 1000);
            } else {
                t.writeUsbBytes(command, 12, 1000);
                t.readUsbBytes(response, 12, 1000);
            }
        }
        if (response[6] == 0)
            return 0xffff & (response[7] << 8 | response[8] & 0xff);

        Log.e("", "USB read receive data err!");
        return -1;
    }

    /**
     * Writes value j to parameter i as a big-endian pair in bytes 7 and 8. Range checks apply only
     * to parameters 3 to 7; other indices are sent unchecked. Returns 0 on reply status 0 and -1
     * otherwise.
     */
    public static int setParamValue(TrustFingerDevice t, int i, int j)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!t.isLocked()) {
            usbdeviceconnection = t.getUsbConnection();
            writeEndpoint = t.getWriteEndpoint();
            readEndpoint = t.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else if (!t.isConnected())
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                .toCode()));
        byte response[] = new byte[12];
        // Inclusive ranges: parameter 3 takes -64 to 64, 4 takes 0 to 64, 5 takes 0 to 100, 6
        // takes 72 to 500, and 7 takes 0 to 6.
        if (i == 3 && (j < -64 || j > 64) || i == 4 && (j < 0 || j > 64) || i == 5 && (j < 0 || j > 100) ||
            i == 6 && (j < 72 || j > 500) || i == 7 && (j < 0 || j > 6))
        {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode
                ()));
            return -1;
        }
        byte command[] = {
            -1, -86, 1, 0, 12, -95, 0, 0, 0, 0,
            0, -82
        };
        command[6] = (byte)i;
        // Negative values go out in two's complement: -10 becomes 0xFF, 0xF6, which getParamValue
        // reads back as 65526.
        command[7] = (byte)((j >> 8) & 0xff);
        command[8] = (byte)j;
        // Computed after bytes 6 to 8 hold their final values.
        command[11] = CommonUtil.calculateLRC(command, 0, 10);
        synchronized (t) {
            if (!t.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, command, 1000);
                receiveData(usbdeviceconnection, readEndpoint, response, 1000);
            } else {
                t.writeUsbBytes(command, 12, 1000);
                t.readUsbBytes(response, 12, 1000);
            }
        }
        if (response[6] == 0)
            return 0;

        Log.e("", "USB read receive data err!");
        return -1;
    }

    /**
     * Reads a 256-byte block and returns its first five values. The reply status is not checked,
     * and bytes the read did not fill stay 0.
     */
    public static int[] getSensorParams(TrustFingerDevice t)
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!t.isLocked()) {
            usbdeviceconnection = t.getUsbConnection();
            writeEndpoint = t.getWriteEndpoint();
            readEndpoint = t.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else if (!t.isConnected())
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                .toCode()));
        byte[] response = new byte[256];
        byte command[] = {
            -1, -86, 1, 0, 12, -71, 0, 0, 0, 0,
            0, -76
        };
        synchronized (t) {
            if (!t.isLocked()) {
                sendCommand(usbdeviceconnection, writeEndpoint, command, 1000);
                receiveData(usbdeviceconnection, readEndpoint, response, 1000);
            } else {
                t.writeUsbBytes(command, 12, 1000);
                t.readUsbBytes(response, 256, 1000);
            }
        }
        // Five big-endian 16-bit values at the start of the reply
        int params[] = new int[5];
        for (int i = 0; i < 5; i++)
            params[i] = 0xffff & (response[i << 1] << 8 | response[(i << 1) + 1] & 0xff);

        return params;
    }

    /**
     * Validates five values and sends a 12-byte frame. Only if that frame's reply byte 6 is 0 does
     * it send a 256-byte parameter block. No reply to the block is read, and 0 is returned.
     */
    public static int setSensorParams(TrustFingerDevice t, int params[])
        throws TrustFingerException {
        UsbDeviceConnection usbdeviceconnection = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!t.isLocked()) {
            usbdeviceconnection = t.getUsbConnection();
            writeEndpoint = t.getWriteEndpoint();
            readEndpoint = t.getReadEndpoint();
            if (usbdeviceconnection == null)
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        } else if (!t.isConnected())
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
                .toCode()));
        byte response[] = new byte[12];
        byte paramBlock[] = new byte[256];
        // Uses the same ranges as setParamValue's parameters 3, 4, 6, 7 and 5, taken in array
        // order; an array whose length is not 5 is also rejected.
        if (params.length == 5 && params[0] >= -64 && params[0] <= 64 && params[1] >= 0 && params[1] <= 64 &&
            params[4] >= 0 && params[4] <= 100 && params[2] >= 72 && params[2] <= 500 && params[3] >= 0 && params[3] <= 6)
        {
            byte command[] = {
                -1, -86, 1, 0, 12, -72, 0, 0, 0, 0,
                0, -75
            };
            synchronized (t) {
                if (!t.isLocked()) {
                    sendCommand(usbdeviceconnection, writeEndpoint, command, 1000);
                    receiveData(usbdeviceconnection, readEndpoint, response, 1000);
                } else {
                    t.writeUsbBytes(command, 12, 1000);
                    t.readUsbBytes(response, 12, 1000);
                }
            }
            // A nonzero status returns -1 before the block is built, so no block is sent.
            if (response[6] != 0) {
                Log.e("", "USB read receive data err!");
                return -1;
            }

            // Five big-endian 16-bit values, rest of the block padded with 0xFF
            Arrays.fill(paramBlock, (byte)-1);
            // Each value is stored high byte first at offsets 2i and 2i+1: 500 in params[2]
            // becomes 0x01, 0xF4 at offsets 4 and 5.
            for (int i = 0; i < 5; i++) {
                paramBlock[i << 1] = (byte)((params[i] >> 8) & 0xff);
                paramBlock[(i << 1) + 1] = (byte)params[i];
            }

            // On the unlocked path the block goes through sendCommand, so its control transfer
            // carries 256 as the length.
            synchronized (t) {
                if (!t.isLocked())
                    sendCommand(usbdeviceconnection, writeEndpoint, paramBlock, 1000);
                else
                    t.writeUsbBytes(paramBlock, 256, 1000);
            }
        } else {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode
                ()));
            return -1;
        }
        return 0;
    }
}
