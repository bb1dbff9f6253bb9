/*
 * Drives one family of USB fingerprint scanners by exchanging fixed command frames with the device
 * and decoding its fixed-layout replies. Each device operation first picks a transport. When the
 * device reports itself locked, it uses the device's own writeUsbBytes and readUsbBytes. Otherwise
 * it takes the connection and endpoints from the device and uses sendCommand and readResponse,
 * which pair a vendor control transfer with a bulk transfer. Each command write and its reply read
 * run inside one synchronized block on the device object, and captureImage sizes its image buffer
 * from the description already stored on the device.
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
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;

public final class Frt610Driver extends DeviceDriver {

    /**
     * Evaluates to 16384; readResponse splits bulk reads into pieces of this size and also uses it
     * as the size of its scratch buffer.
     */
    private static final int chunkSize = Math.min(36864, 16384);

    private static void getCallerName() {
    }

    /**
     * Table read by matchesDevice, supportsProduct and getDescription. A USB device matches an
     * entry when its vendor ID equals the entry's imageWidth field and its product ID equals its
     * imageHeight field. The last two entries share the same imageHeight value and differ only in
     * imageWidth.
     */
    private static final DeviceInfo[] knownDevices = {
            new DeviceInfo("Pelnofen", "FRT610 Fingerprint Scanner", "FRT610A",
                    10477, 24842, 610, 256, 288, 500, true, false, false),
            new DeviceInfo("Pelnofen", "FRT610 Fingerprint Scanner", "FRT610B",
                    10477, 24843, 610, 256, 288, 500, true,false, false),
            new DeviceInfo("Pelnofen", "FRT610 Fingerprint Scanner", "FRT610C",
                    10477, 36869, 610, 256, 288, 500, true, false, false),
            new DeviceInfo("Pelnofen", "FRT610 Fingerprint Scanner", "FRT610C",
                    1107, 36869, 610, 256, 288, 500, true, false, false)
    };
    private String label;

    public Frt610Driver() {
        getClass().getName();
    }

    /**
     * Linear scan that returns true at the first entry whose imageWidth equals the vendor ID and
     * whose imageHeight equals the product ID, and false when no entry does.
     */
    @Override
    public final boolean matchesDevice(UsbDevice usbDevice) {
        DeviceInfo[] devices = knownDevices;
        int length = devices.length;

        for (int i = 0; i < length; ++i) {
            DeviceInfo info = devices[i];
            if (usbDevice.getVendorId() == info.imageWidth
                    && usbDevice.getProductId() == info.imageHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the product ID against each entry's imageHeight field, so a product ID is
     * accepted whatever the vendor; 36869 is accepted regardless of which of the two vendor values
     * is paired with it.
     */
    @Override
    public final boolean supportsProduct(int product) {
        DeviceInfo[] devices = knownDevices;
        int length = devices.length;

        for (int i = 0; i < length; ++i) {
            if (product == devices[i].imageHeight) {
                return true;
            }
        }

        return false;
    }

    /**
     * Announces and then sends one command. A vendor IN control transfer (request type 0xc0,
     * request 0, value set to the command length) must return exactly two zero bytes, and only
     * then is the whole command written on the bulk OUT endpoint. Any other control reply reports
     * TRANSFER_CONTROL_ERROR, and a negative bulk result reports TRANSFER_WRITE_ERROR. Returns the
     * bulk transfer's byte count.
     */
    private int sendCommand(UsbDeviceConnection connection, UsbEndpoint writeEndpoint,
                            byte[] cmd, int timeout) throws TrustFingerException {
        byte[] response = new byte[2];
        int ret = connection.controlTransfer(0xc0, 0, cmd.length, 0, response, 2, timeout);
        if (ret != 2 || response[0] != 0 || response[1] != 0) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
        }
        ret = connection.bulkTransfer(writeEndpoint, cmd, cmd.length, timeout);
        if (ret < 0) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
        }
        return ret;
    }

    /**
     * Fills buf with the device's reply. A vendor IN control transfer (request 1, value 2) must
     * return two bytes, whose contents are not checked. The reply is then read in bulk pieces of
     * at most chunkSize into a scratch buffer, and each piece is copied into buf at offset i *
     * chunkSize.
     */
    private int readResponse(UsbDeviceConnection connection, UsbEndpoint readEndpoint, byte[] buf,
                             int timeout) throws TrustFingerException {
        byte[] response = new byte[chunkSize];
        int ret = connection.controlTransfer(0xc0, 1, 2, 0, response, 2, timeout);
        new StringBuilder("read control: ret:").append(ret);
        if (ret != 2) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
        }
        // the control transfer result counts towards the returned total
        int total = ret;
        // Ceiling division: a 73728-byte buf gives (73728 + 16383) / 16384 = 5 pieces.
        int chunkCount = (buf.length + chunkSize - 1) / chunkSize;

        for(int i = 0; i < chunkCount; ++i) {
            // Only the last piece can be shorter. For 73728 bytes, piece 4 would end at 81920,
            // past the end, so len = 73728 % 16384 = 8192. When buf.length is an exact multiple of
            // chunkSize the condition never holds and every piece is full size; a 64-byte buf is
            // read as one 64-byte piece.
            int len = chunkSize * (i + 1) > buf.length ? buf.length % chunkSize : chunkSize;
            int transferred = connection.bulkTransfer(readEndpoint, response, len, timeout);
            // A zero or negative count is always an error, but a short count is one only when buf
            // is larger than one chunk, so a reply into a 64-byte buf may come back shorter and
            // still be accepted.
            if (transferred <= 0 || transferred < len && buf.length > chunkSize) {
                total = transferred;
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
                break;
            }

            // Copies only what arrived, so after a tolerated short read the tail of buf keeps its
            // earlier contents.
            System.arraycopy(response, 0, buf, i * chunkSize, transferred);
            total += transferred;
        }

        return total;
    }

    /**
     * Reads the firmware version from byte 12 of a first reply. If that is 25 or more, it fetches
     * a 1024-byte description and decodes it field by field. Otherwise the description is built
     * from the knownDevices entry that matches the USB IDs, plus a fixed serial string.
     */
    @Override
    public final DeviceDescription getDescription(TrustFingerDevice device)
            throws TrustFingerException {
        UsbDeviceConnection conn = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        // Unlocked devices need a live connection taken from the device. Locked ones only need to
        // report being connected, since their I/O goes through the device's own methods.
        if (!device.isLocked()) {
            conn = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (conn == null) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }
        DeviceInfo matched = null;
        DeviceInfo[] devices = knownDevices;
        int length = devices.length;
        // Same match as matchesDevice; matched stays null when no entry fits, and only the
        // fallback return below reads it.
        for (int i = 0; i < length; ++i) {
            DeviceInfo info = devices[i];
            if (device.getUsbDevice().getVendorId() == info.imageWidth
                    && device.getUsbDevice().getProductId() == info.imageHeight) {
                matched = info;
                break;
            }
        }
        // Pauses 100 ms before the first command; an interrupt ends the pause early and restores
        // the thread's interrupt flag rather than dropping it.
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        byte[] rsp = new byte[64];
        byte[] cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 3, 50, 0, 54};
        // Holds the device monitor across the write and the read, so another caller synchronizing
        // on the same device cannot slip its own command in between.
        synchronized (device) {
            if (device.isLocked()) {
                device.writeUsbBytes(cmd, 12, 1000);
            } else {
                this.sendCommand(conn, writeEndpoint, cmd, 1000);
            }
            if (device.isLocked()) {
                device.readUsbBytes(rsp, 64, 1000);
            } else {
                this.readResponse(conn, readEndpoint, rsp, 1000);
            }
        }

        String fwVersion;
        // The version byte holds major and minor as tens and units: 25 becomes "2.5" and 103
        // becomes "10.3".
        int fwVer = rsp[12] & 255;
        fwVersion = String.format("%d.%d", fwVer / 10, fwVer % 10);
        // firmware 2.5 and later can report the full device description
        if (fwVer >= 25) {
            rsp = new byte[1024];
            cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 5, -90, 4, 0, 0, -80};
            synchronized (device) {
                if (device.isLocked()) {
                    device.writeUsbBytes(cmd, 14, 1000);
                } else {
                    this.sendCommand(conn, writeEndpoint, cmd, 1000);
                }
                if (device.isLocked()) {
                    device.readUsbBytes(rsp, 1024, 1000);
                } else {
                    this.readResponse(conn, readEndpoint, rsp, 1000);
                }
            }
        }
        String defaultSerialNumber = "FRT610191223000022";
        // Byte 111 exists only in the 1024-byte reply; when only the 64-byte first reply was read,
        // statusByte is 0.
        byte statusByte = rsp.length > 111 ? rsp[111] : 0;
        if (fwVer >= 25) {
            // Each field is copied to the start of a zeroed 256-byte buffer and turned into a
            // String with the platform charset. trim() strips the trailing NUL padding because it
            // removes every char up to U+0020. That is why the buffer is cleared before each copy;
            // without it, a shorter field would carry over bytes from the previous one.
            byte[] temp = new byte[256];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 0, temp, 0, 4);
            String vendorCode = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 4, temp, 0, 12);
            String vendorName = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 16, temp, 0, 30);
            String vendorModel = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 46, temp, 0, 12);
            String productModel = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 58, temp, 0, 2);
            String hardwareRevision = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 60, temp, 0, 4);
            String productCode = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 68, temp, 0, 20);
            String serialNumber = new String(temp).trim();
            // 16-bit values are little-endian
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 88, temp, 0, 2);
            // Low byte first: 0x00 at offset 88 and 0x01 at offset 89 give 256.
            int imageWidth = (temp[1] & 255) << 8 | temp[0] & 255;
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 90, temp, 0, 2);
            int imageHeight = (temp[1] & 255) << 8 | temp[0] & 255;
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 92, temp, 0, 8);
            String productionDate = new String(temp).trim();
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 100, temp, 0, 2);
            int deviceId = (temp[1] & 255) << 8 | temp[0] & 255;
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 102, temp, 0, 2);
            int resolution = (temp[1] & 255) << 8 | temp[0] & 255;
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 104, temp, 0, 1);
            // Each capability flag is one ASCII character; only the character '1' yields true,
            // while a zero byte, '0' or any other value yields false.
            boolean hasSensor = new String(temp).trim().equals("1");
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 105, temp, 0, 1);
            boolean hasLed = new String(temp).trim().equals("1");
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 106, temp, 0, 1);
            boolean hasBeep = new String(temp).trim().equals("1");
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 107, temp, 0, 1);
            boolean hasBattery = new String(temp).trim().equals("1");
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 108, temp, 0, 1);
            boolean hasCamera = new String(temp).trim().equals("1");
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(rsp, 109, temp, 0, 1);
            boolean hasMinutia = new String(temp).trim().equals("1");
            return new DeviceDescription.Builder(vendorCode, vendorName,
                    vendorModel, productModel, hardwareRevision, productCode,
                    fwVersion, serialNumber, imageWidth, imageHeight, productionDate, deviceId, resolution,
                    hasSensor, hasLed, hasBeep, hasBattery,
                    hasCamera, hasMinutia, statusByte).build();
        }
        // Fallback for firmware below 25: fields come from the matched table entry and the fixed
        // defaultSerialNumber, and the rest are null. The device must be in knownDevices here,
        // since matched is dereferenced.
        return new DeviceDescription.Builder(null, matched.model,
                matched.serialNo, matched.firmware,
                null, null, fwVersion,
                defaultSerialNumber, matched.bitDepth, matched.timeoutMs, null,
                matched.dpi, matched.retryLimit, matched.hasSensor, matched.hasLed,
                matched.hasBeep, statusByte)
                .build();
    }

    /**
     * Reports API_NOT_SUPPORTED through throwIfError without any device I/O; 1 is returned only if
     * throwIfError returns.
     */
    @Override
    public final int setLed(TrustFingerDevice device, LedIndex ledIndex, LedStatus status)
            throws TrustFingerException {
        TrustFingerError se = new TrustFingerError(
                TrustFingerException.Type.API_NOT_SUPPORTED.toCode());
        this.throwIfError(se);
        return 1;
    }

    /**
     * Like setLed, reports API_NOT_SUPPORTED; null comes back only if throwIfError returns.
     */
    @Override
    public final LedStatus getLedStatus() throws TrustFingerException {
        TrustFingerError se = new TrustFingerError(
                TrustFingerException.Type.API_NOT_SUPPORTED.toCode());
        this.throwIfError(se);
        return null;
    }

    /**
     * Sends the same 12-byte command that captureImage starts with. It returns true when status
     * byte 9 of the 64-byte reply is 0; any other status gives false rather than an error.
     */
    @Override
    public final boolean openDevice(TrustFingerDevice device) throws TrustFingerException {
        UsbDeviceConnection conn = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!device.isLocked()) {
            conn = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (conn == null) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        byte[] cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 3, 1, 0, 5};
        byte[] rsp = new byte[64];
        synchronized (device) {
            if (device.isLocked()) {
                device.writeUsbBytes(cmd, 12, 1000);
            } else {
                this.sendCommand(conn, writeEndpoint, cmd, 1000);
            }
            if (device.isLocked()) {
                device.readUsbBytes(rsp, 64, 1000);
            } else {
                this.readResponse(conn, readEndpoint, rsp, 1000);
            }
        }
        return rsp[9] == 0;
    }

    /**
     * Two-step capture: the first command's status byte 9 decides the outcome, and only status 0
     * leads to a second command whose reply is the raw image.
     */
    @Override
    public final byte[] captureImage(TrustFingerDevice device, int[] quality)
            throws TrustFingerException {
        UsbDeviceConnection conn = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!device.isLocked()) {
            conn = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (conn == null) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else if (!device.isConnected()) {
            this.throwIfError(new TrustFingerError(
                    TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }
        byte[] cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 3, 1, 0, 5};
        byte[] rsp = new byte[64];
        synchronized (device) {
            if (device.isLocked()) {
                device.writeUsbBytes(cmd, 12, 1000);
            } else {
                this.sendCommand(conn, writeEndpoint, cmd, 1000);
            }
            if (device.isLocked()) {
                device.readUsbBytes(rsp, 64, 1000);
            } else {
                this.readResponse(conn, readEndpoint, rsp, 1000);
            }
        }

        // Status mapping: 0 reads the image, 2 returns null, 3 reports CAPTURE_FAIL, and any other
        // value reports CAPTURE_ERROR.
        if (rsp[9] != 0) {
            if (rsp[9] == 2) {
                // status 2 is not treated as an error; null is returned
            } else if (rsp[9] == 3) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.CAPTURE_FAIL.toCode()));
            } else {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.CAPTURE_ERROR.toCode()));
            }

        } else {
            cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 3, 10, 0, 14};
            // One byte per pixel, sized from the description already stored on the device, so that
            // description must be loaded first. A width of 256 and height of 288 give 73728 bytes,
            // which readResponse reads in five pieces.
            byte[] image = new byte[device.getDeviceDescription().getImageWidth()
                    * device.getDeviceDescription().getImageHeight()];
            synchronized (device) {
                if (device.isLocked()) {
                    // The image transfer gets 2000 ms instead of the 1000 ms used for the short
                    // replies.
                    device.writeUsbBytes(cmd, 12, 2000);
                } else {
                    this.sendCommand(conn, writeEndpoint, cmd, 2000);
                }
                if (device.isLocked()) {
                    device.readUsbBytes(image, image.length, 2000);
                } else {
                    this.readResponse(conn, readEndpoint, image, 2000);
                }
            }

            // Width and height are passed again, together with 1 and 0, to the device's
            // imgPadding, and its result is what the caller receives.
            return device.imgPadding(image,
                    device.getDeviceDescription().getImageWidth(),
                    device.getDeviceDescription().getImageHeight(), 1, 0);
        }
        return null;
    }

    /**
     * Returns null without any device I/O.
     */
    @Override
    public final byte[] readTemplate(TrustFingerDevice device) throws TrustFingerException {
        byte[] temp = null;
        return temp;
    }

    /**
     * Returns -1 without any device I/O.
     */
    @Override
    public final int getDeviceState(TrustFingerDevice device) throws TrustFingerException {
        int state = -1;
        return state;
    }

    /**
     * Returns the firmware version string, not a value read from a serial field. It sends the same
     * command as the first step of getDescription and formats byte 12 of the reply the same way,
     * so 25 gives "2.5". It also logs the version under the tag "driver".
     */
    @Override
    public final String getSerialNumber(TrustFingerDevice device) throws TrustFingerException {
        UsbDeviceConnection conn = null;
        UsbEndpoint writeEndpoint = null;
        UsbEndpoint readEndpoint = null;
        if (!device.isLocked()) {
            conn = device.getUsbConnection();
            writeEndpoint = device.getWriteEndpoint();
            readEndpoint = device.getReadEndpoint();
            if (conn == null) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }
        } else {
            if (!device.isConnected()) {
                this.throwIfError(new TrustFingerError(
                        TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
            }

        }

        String vendorName = null;
        byte[] rsp = new byte[64];
        byte[] cmd = new byte[]{-17, 1, -1, -1, -1, -1, 1, 0, 3, 50, 0, 54};
        synchronized (device) {
            if (device.isLocked()) {
                device.writeUsbBytes(cmd, 12, 1000);
            } else {
                this.sendCommand(conn, writeEndpoint, cmd, 1000);
            }
            if (device.isLocked()) {
                device.readUsbBytes(rsp, 64, 1000);
            } else {
                this.readResponse(conn, readEndpoint, rsp, 1000);
            }
        }

        int fwVer = rsp[12] & 255;
        vendorName = String.format("%d.%d", new Object[]{fwVer / 10, fwVer % 10});
        Log.i("driver", "fwVersion:" + vendorName);
        return vendorName;
    }

    /**
     * Passes the value straight to the device's setLfdValue, with no range check here.
     */
    @Override
    public final void setSensitivity(TrustFingerDevice device, int sensitivity) throws TrustFingerException {
        device.setLfdValue(sensitivity);
    }
}
