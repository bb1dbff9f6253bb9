package com.telrino.sdk.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telrino.sdk.usb.driver.FakeUsbSerialDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeUsbSerialDevice.class)
public class USBServiceTransportTest {

    @Test
    public void connectsToAttachedUsbSerialDeviceAndCarriesBytesBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream toPeripheral = new ByteArrayOutputStream();
        byte[] fromPeripheral = {(byte) 0x80, 0x41, (byte) 0xFF};
        FakeUsbSerialDevice.attach(context, "/dev/bus/usb/001/002",
                new ByteArrayInputStream(fromPeripheral), toPeripheral);

        USBService service = new USBService(context);
        service.connectToUSB();
        OutputStream out = service.getUsbOutputStream();
        InputStream in = service.getUsbInputStream();

        byte[] frame = {(byte) 0x8A, (byte) 0xC8, 0x04};
        out.write(frame);
        assertArrayEquals(frame, toPeripheral.toByteArray());

        long end = System.currentTimeMillis() + 3000;
        while (in.available() < fromPeripheral.length && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        byte[] buf = new byte[8];
        assertEquals(fromPeripheral.length, in.read(buf));
        assertArrayEquals(fromPeripheral, java.util.Arrays.copyOf(buf, fromPeripheral.length));
    }
}
