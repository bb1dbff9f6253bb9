package com.telrino.sdk.usb.driver;

/*
 * Stand-in for the USB-serial driver library's serial port (the usual library is published
 * outside Maven Central). Only the members USBService and USBSendRecv call. It drives a CDC ACM
 * port: line coding by a class control request, data by bulk transfers, all through the
 * UsbDeviceConnection it is opened on.
 */

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.telrino.sdk.usb.util.MonotonicClock;

import java.io.IOException;

public class UsbSerialPort {
    private static final int USB_RT_ACM = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int CONTROL_TIMEOUT = 5000;

    private final UsbInterface controlInterface;
    private final UsbInterface dataInterface;
    private final UsbEndpoint readEndpoint;
    private final UsbEndpoint writeEndpoint;
    private UsbDeviceConnection connection;

    UsbSerialPort(UsbInterface controlInterface, UsbInterface dataInterface,
                  UsbEndpoint readEndpoint, UsbEndpoint writeEndpoint) {
        this.controlInterface = controlInterface;
        this.dataInterface = dataInterface;
        this.readEndpoint = readEndpoint;
        this.writeEndpoint = writeEndpoint;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        if (this.connection != null) {
            throw new IOException("Already open");
        }
        if (!connection.claimInterface(controlInterface, true)) {
            throw new IOException("Could not claim control interface");
        }
        if (!connection.claimInterface(dataInterface, true)) {
            connection.releaseInterface(controlInterface);
            throw new IOException("Could not claim data interface");
        }
        this.connection = connection;
    }

    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("Already closed");
        }
        connection.releaseInterface(dataInterface);
        connection.releaseInterface(controlInterface);
        connection.close();
        connection = null;
    }

    /**
     * stopBits: 1, 2, or 3 for 1.5; parity: 0 none, 1 odd, 2 even, 3 mark, 4 space.
     */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        checkOpen();
        byte charFormat;
        switch (stopBits) {
            case 1: charFormat = 0; break;
            case 3: charFormat = 1; break;
            case 2: charFormat = 2; break;
            default: throw new IllegalArgumentException("Invalid stop bits: " + stopBits);
        }
        if (parity < 0 || parity > 4) {
            throw new IllegalArgumentException("Invalid parity: " + parity);
        }
        byte[] lineCoding = {
                (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                charFormat, (byte) parity, (byte) dataBits};
        int len = connection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, controlInterface.getId(),
                lineCoding, lineCoding.length, CONTROL_TIMEOUT);
        if (len < 0) {
            throw new IOException("Setting line coding failed: " + len);
        }
    }

    /**
     * Returns the number of bytes read, 0 when nothing came within the timeout. A transfer that
     * fails before its timeout means the device is gone.
     */
    public int read(byte[] dest, int timeout) throws IOException {
        checkOpen();
        long start = MonotonicClock.millis();
        int len = connection.bulkTransfer(readEndpoint, dest, dest.length, timeout);
        if (len < 0) {
            if (MonotonicClock.millis() - start < timeout) {
                throw new IOException("Connection lost");
            }
            return 0;
        }
        return len;
    }

    /**
     * Sends all of src in transfers of at most the endpoint's packet size, or throws
     * SerialTimeoutException (with the count sent) once the timeout has passed.
     */
    public void write(byte[] src, int timeout) throws IOException {
        checkOpen();
        long deadline = MonotonicClock.millis() + timeout;
        int offset = 0;
        while (offset < src.length) {
            int remaining = (int) (deadline - MonotonicClock.millis());
            if (remaining <= 0) {
                SerialTimeoutException ex = new SerialTimeoutException("Write timed out");
                ex.bytesTransferred = offset;
                throw ex;
            }
            int len = Math.min(src.length - offset, writeEndpoint.getMaxPacketSize());
            int sent = connection.bulkTransfer(writeEndpoint, src, offset, len, remaining);
            if (sent < 0) {
                throw new IOException("Error writing " + len + " bytes at offset " + offset);
            }
            offset += sent;
        }
    }

    private void checkOpen() throws IOException {
        if (connection == null) {
            throw new IOException("Port not open");
        }
    }
}
