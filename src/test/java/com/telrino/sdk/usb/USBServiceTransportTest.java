package com.telrino.sdk.usb;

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
        assertEquals(AuthenticateDev.SUCCESS, auth.iAuthenticate(auth.getDefaultKey()));
    }
}
