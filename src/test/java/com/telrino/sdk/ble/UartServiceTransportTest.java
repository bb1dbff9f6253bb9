package com.telrino.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class UartServiceTransportTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    @Test
    public void connectsOverGattAndCarriesBytesBothWays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UartService uart = new UartService(context);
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
        ShadowBluetoothGatt gatt = shadowOf(shadowOf(((BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(ADDRESS))
                .getBluetoothGatts().get(0));
        gatt.addDiscoverableService(service);
        gatt.allowCharacteristicNotification(tx);
        gatt.notifyConnection(ADDRESS);
        assertTrue(uart.getConnectionState());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getLatestWrittenBytes());

        OutputStream out = uart.getOutStream();
        InputStream in = uart.getInputStream();
        byte[] frame = {(byte) 0x8A, (byte) 0xC8, 0x04};
        out.write(frame);
        assertArrayEquals(frame, gatt.getLatestWrittenBytes());

        tx.setValue(new byte[] {(byte) 0x80, (byte) 0xFF});
        gatt.readIncomingCharacteristic(tx);
        byte[] buf = new byte[8];
        assertEquals(2, in.read(buf));
        assertEquals((byte) 0x80, buf[0]);
        assertEquals((byte) 0xFF, buf[1]);
    }
}
