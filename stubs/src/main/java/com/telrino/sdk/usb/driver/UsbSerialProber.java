package com.telrino.sdk.usb.driver;

/*
 * Stand-in for the USB-serial driver library's prober (the usual library is published outside
 * Maven Central). Only the members USBService calls. It knows one kind of chip: a CDC ACM device
 * (a communications interface and a data interface with a bulk IN and a bulk OUT endpoint),
 * which gets one serial port.
 */

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Collections;
import java.util.List;

public class UsbSerialProber {
    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /**
     * Returns null when the device is not a CDC ACM device.
     */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        UsbInterface control = null;
        UsbInterface data = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && control == null) {
                control = intf;
            } else if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA && data == null) {
                data = intf;
            }
        }
        if (control == null || data == null) {
            return null;
        }
        UsbEndpoint in = null;
        UsbEndpoint out = null;
        for (int i = 0; i < data.getEndpointCount(); i++) {
            UsbEndpoint ep = data.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                in = ep;
            } else {
                out = ep;
            }
        }
        if (in == null || out == null) {
            return null;
        }
        return new CdcAcmDriver(device, new UsbSerialPort(control, data, in, out));
    }

    private static class CdcAcmDriver implements UsbSerialDriver {
        private final UsbDevice device;
        private final List<UsbSerialPort> ports;

        CdcAcmDriver(UsbDevice device, UsbSerialPort port) {
            this.device = device;
            this.ports = Collections.singletonList(port);
        }

        @Override
        public UsbDevice getDevice() {
            return device;
        }

        @Override
        public List<UsbSerialPort> getPorts() {
            return ports;
        }
    }
}
