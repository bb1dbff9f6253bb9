/*
 * Runs UartService against Robolectric's shadow GATT. It connects by address, enables TX
 * notifications once the service is discovered, sends stream writes as RX characteristic writes,
 * and turns TX notifications into bytes on its InputStream. The test then routes RX writes into a
 * PosDevice and sends the device's replies back as TX notifications through the SDK's own
 * callback. This lets the com.telrino.sdk FPS layer run a verify-many across the link.
 */
package com.telrino.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dorrivio.standin.PosDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

@RunWith(RobolectricTestRunner.class)
public class UartServiceTransportTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void connectsOverGattAndCarriesBytesBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UartService uart = new UartService(context);
        // connect returns false for a null address, and true once a connection to ADDRESS has been
        // started.
        assertFalse(uart.connect(null));
        assertTrue(uart.connect(ADDRESS));

        // The peripheral's UART service: notifications on TX, writes on RX.
        BluetoothGattService service = new BluetoothGattService(UartService.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        // The shadow GATT is reached through the remote device that UartService connected to; the
        // first entry in its list is the gatt that connect created.
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(((BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS))
                .getBluetoothGatts().get(0));
        gatt.addDiscoverableService(service);
        gatt.allowCharacteristicNotification(tx);
        gatt.notifyConnection(ADDRESS);
        assertTrue(uart.getConnectionState());
        // The last write on the link is the CCCD enable value, which shows that UartService turned
        // notifications on after the service was discovered.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getLatestWrittenBytes());

        OutputStream out = uart.getOutStream();
        InputStream in = uart.getInputStream();
        byte[] frame = {(byte) 0x8A, (byte) 0xC8, 0x04};
        out.write(frame);
        // Stream writes go out unchanged as the value of the RX characteristic.
        assertArrayEquals(frame, gatt.getLatestWrittenBytes());

        tx.setValue(new byte[] {(byte) 0x80, (byte) 0xFF});
        gatt.readIncomingCharacteristic(tx);
        byte[] buf = new byte[8];
        // read returns the 2 bytes that have arrived rather than waiting to fill the 8-byte
        // buffer.
        assertEquals(2, in.read(buf));
        assertEquals((byte) 0x80, buf[0]);
        assertEquals((byte) 0xFF, buf[1]);

        // The POS device behind the link: it takes the RX writes and answers by TX notification.
        // Verify-many with 20 templates goes out in 150-byte pieces and finds the finger's, 13.
        PosDevice pos = new PosDevice();
        // The SDK's callback is saved before it is replaced, so device replies can still be handed
        // to it as TX changes.
        BluetoothGattCallback sdk = gatt.getGattCallback();
        gatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                try {
                    pos.out.write(c.getValue());
                    // PosDevice queues its answer inside write as soon as a whole frame has
                    // gathered, so the available bytes are exactly the reply. While a frame is
                    // still arriving in 150-byte pieces, available is 0 and no notification is
                    // sent.
                    byte[] reply = new byte[pos.in.available()];
                    if (reply.length > 0) {
                        pos.in.read(reply);
                        tx.setValue(reply);
                        sdk.onCharacteristicChanged(g, tx);
                    }
                } catch (IOException e) {
                    // The callback method cannot throw checked exceptions, so the IOException is
                    // wrapped.
                    throw new UncheckedIOException(e);
                }
            }
        });
        com.telrino.sdk.Setup setup = new com.telrino.sdk.Setup();
        setup.blActivateLibrary(context, new ByteArrayInputStream(new byte[0]));
        com.telrino.sdk.FPS fps = new com.telrino.sdk.FPS(setup, out, in);
        byte[][] templates = new byte[20][];
        for (int i = 0; i < templates.length; i++)
            templates[i] = PosDevice.template(("finger " + i).getBytes(), 6);
        pos.finger = "finger 13".getBytes();
        // The device rebuilds the live finger's template using the type of the first entry, then
        // returns the first index that scores at least the threshold. "finger 13" reproduces
        // templates[13] byte for byte, which scores 1000.
        assertEquals(13, fps.iFpsVerifyMany(templates, new com.telrino.sdk.FpsConfig()));
    }
}
