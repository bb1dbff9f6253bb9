/*
 * Stands in for the USB link to a Pelnofen A600 (FakeA600): the vendor control request
 * before each bulk write is answered with two zero status bytes, bulk OUT transfers go to the
 * sensor as commands and bulk IN transfers read its reply. A connection to any other device
 * transfers nothing (-1).
 */
package stubs.trustfinger;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class ShadowA600Connection {
    @RealObject
    private UsbDeviceConnection realConnection;

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (buffer != null) {
            Arrays.fill(buffer, 0, length, (byte) 0);
        }
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        FakeA600 sensor = FakeA600.of((UsbDevice) ReflectionHelpers.getField(realConnection, "mDevice"));
        if (sensor == null) {
            return -1;
        }
        return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                ? sensor.read(buffer, length) : sensor.write(buffer, length);
    }
}
