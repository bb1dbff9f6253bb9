/*
 * Checks that USBService links to a shadowed USB serial device wired to a PosDevice's streams, so
 * an authentication call crosses the port in both directions. It also checks that the service's
 * input stream honours the offset given to read.
 */
package com.telrino.sdk.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dorrivio.sdk.AuthenticateDev;
import com.dorrivio.standin.PosDevice;
import com.telrino.sdk.usb.driver.FakeUsbSerialDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeUsbSerialDevice.class)
public class USBServiceTransportTest {

    @Test
    public void posCallCrossesUsbSerialStreams() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PosDevice pos = new PosDevice();
        FakeUsbSerialDevice.attach(context, "/dev/bus/usb/001/002", pos.in, pos.out);

        USBService service = new USBService(context);
        service.connectToUSB();

        // The firmware authentication frame goes out through the port, the device's 0x80 comes
        // back through the read loop.
        AuthenticateDev auth = new AuthenticateDev(service.getUsbOutputStream(), service.getUsbInputStream());
        assertEquals(AuthenticateDev.SUCCESS, auth.iAuthenticate(auth.getDefaultKey()));

        // 40 idle reads of the read loop (100 ms each) later, the link still carries a call.
        Thread.sleep(4100);
        // The same call is repeated after the wait, to show that the link keeps working after the
        // read loop has idled.
        assertEquals(AuthenticateDev.SUCCESS, auth.iAuthenticate(auth.getDefaultKey()));
    }

    @Test
    public void readAtAnOffsetKeepsTheBufferHead() throws Exception {
        USBService service = new USBService(RuntimeEnvironment.getApplication());
        // onNewData is fed directly, with no device attached, to fill the stream's buffer.
        service.onNewData(new byte[] {1, 2});
        byte[] buf = {9, 9, 9, 9};
        InputStream in = service.getUsbInputStream();
        assertEquals(2, in.read(buf, 2, 2));
        // The two bytes land at positions 2 and 3, while positions 0 and 1 keep their 9s.
        assertArrayEquals(new byte[] {9, 9, 1, 2}, buf);
    }
}
