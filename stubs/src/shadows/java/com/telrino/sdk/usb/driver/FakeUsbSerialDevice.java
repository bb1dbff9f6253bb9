package com.telrino.sdk.usb.driver;

/*
 * Stands in for a USB-serial adapter (a CDC ACM device) whose serial line goes to a peripheral,
 * given as the peripheral's input/output stream pair. It is a Robolectric shadow of
 * UsbDeviceConnection, because the framework's shadow carries no bulk transfers on claimed
 * interfaces: bytes the host sends on the bulk OUT endpoint are written to the peripheral, and
 * the bulk IN endpoint returns what the peripheral has sent. Once the device is no longer listed
 * by UsbManager (unplugged, or the test is over), every transfer fails.
 */

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import com.telrino.sdk.usb.util.MonotonicClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbDeviceConnection.class)
public class FakeUsbSerialDevice {
    private static final int CONTROL_ID = 0;
    private static final int DATA_ID = 1;
    private static final int EP_OUT = 0x02;
    private static final int EP_IN = 0x81;
    private static final int PACKET_SIZE = 512;
    private static final int SET_LINE_CODING = 0x20;

    /** The serial line of each attached fake device, by device name. */
    private static final Map<String, Line> lines = new HashMap<>();

    private static class Line {
        final InputStream fromPeripheral;
        final OutputStream toPeripheral;

        Line(InputStream fromPeripheral, OutputStream toPeripheral) {
            this.fromPeripheral = fromPeripheral;
            this.toPeripheral = toPeripheral;
        }
    }

    private UsbDevice device;
    private Line line;
    private final Set<Integer> claimed = ConcurrentHashMap.newKeySet();
    private boolean closed;

    /**
     * Plugs a CDC ACM device into UsbManager (permission granted) with its serial line on the
     * peripheral's streams.
     */
    public static UsbDevice attach(Context context, String name, InputStream fromPeripheral,
                                   OutputStream toPeripheral) {
        UsbInterface control = new UsbInterface(CONTROL_ID, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)});
        UsbInterface data = new UsbInterface(DATA_ID, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[] {
                new UsbEndpoint(EP_OUT, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0),
                new UsbEndpoint(EP_IN, UsbConstants.USB_ENDPOINT_XFER_BULK, PACKET_SIZE, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        config.setInterfaces(new UsbInterface[] {control, data});
        UsbDevice device = new UsbDevice.Builder(name, 0x1d6b, 0x0104, UsbConstants.USB_CLASS_PER_INTERFACE,
                0, 0, "fake", "USB serial", "1.0", new UsbConfiguration[] {config}, "0001",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        synchronized (lines) {
            lines.put(name, new Line(fromPeripheral, toPeripheral));
        }
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Implementation
    protected void __constructor__(UsbDevice device) {
        this.device = device;
        synchronized (lines) {
            line = lines.get(device.getDeviceName());
        }
    }

    private boolean plugged() {
        try {
            UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.USB_SERVICE);
            return !closed && line != null && usbManager.getDeviceList().containsValue(device);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        if (!plugged()) {
            return false;
        }
        claimed.add(intf.getId());
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return claimed.remove(intf.getId());
    }

    @Implementation
    protected void close() {
        closed = true;
        claimed.clear();
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    /** Only the ACM line coding request to the claimed control interface; anything else stalls. */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int offset, int length, int timeout) {
        if (!plugged() || requestType != 0x21 || index != CONTROL_ID || !claimed.contains(CONTROL_ID)) {
            return -1;
        }
        return request == SET_LINE_CODING && length == 7 ? length : -1;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * OUT hands the bytes to the peripheral. IN waits up to the timeout (real time, on the port's
     * clock) for the peripheral to send, then returns what it has, at most length bytes; -1 on
     * timeout.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (!plugged() || !claimed.contains(DATA_ID)) {
            return -1;
        }
        try {
            if (endpoint.getAddress() == EP_OUT) {
                line.toPeripheral.write(buffer, offset, length);
                line.toPeripheral.flush();
                return length;
            }
            if (endpoint.getAddress() != EP_IN) {
                return -1;
            }
            long deadline = MonotonicClock.millis() + timeout;
            while (line.fromPeripheral.available() <= 0) {
                if (timeout > 0 && MonotonicClock.millis() >= deadline || !plugged()) {
                    return -1;
                }
                Thread.sleep(2);
            }
            int n = line.fromPeripheral.read(buffer, offset, Math.min(length, line.fromPeripheral.available()));
            return n < 0 ? -1 : n;
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
