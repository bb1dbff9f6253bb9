/*
 * Presents a BLE GATT link to a peripheral with a serial-like service as a pair of byte streams.
 * connect() opens the GATT with mGattCallback. On connection the callback requests a larger MTU
 * and starts service discovery, and a successful discovery calls enableTXNotification. Values of
 * the TX characteristic, from notifications or reads, are appended by broadcastUpdate to the
 * static queue qDeviceTxData, which BleInputStream drains. BleOutputStream cuts writes into chunks
 * and sends each through writeRXCharacteristic. Static tri-state flags, written by the callback
 * and by close(), let blocked readers and write retries see that the link is down.
 */
package com.telrino.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.dorrivio.sdk.Log;
import com.telrino.sdk.usb.ByteFIFO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class UartService {

	/**
	 * Leaves mContext and the adapter unset, so connect() returns false until initialize() has
	 * found an adapter.
	 */
	public UartService() {

	}

	/**
	 * The context is stored before initialize() because connectGatt later needs it. The boolean
	 * from initialize() is not kept, so a failure shows up only as connect() returning false.
	 */
	public UartService(Context context) {
		mContext = context;
		initialize(mContext);
	}

	private final static String TAG = UartService.class.getSimpleName();

	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	private BluetoothGatt mBluetoothGatt;
	private int mConnectionState = STATE_DISCONNECTED;

	// Connection status with the BLE device
	public boolean BLEconnected = false;

	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTING = 1;
	private static final int STATE_CONNECTED = 2;

	// Actions
	public final static String ACTION_GATT_CONNECTED = "com.bm70.microchip.ACTION_GATT_CONNECTED";
	public final static String ACTION_GATT_DISCONNECTED = "com.bm70.microchip.ACTION_GATT_DISCONNECTED";
	public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.bm70.microchip.ACTION_GATT_SERVICES_DISCOVERED";
	public final static String ACTION_DATA_AVAILABLE = "com.bm70.microchip.ACTION_DATA_AVAILABLE";
	public final static String EXTRA_DATA = "com.bm70.microchip.EXTRA_DATA";
	public final static String DEVICE_DOES_NOT_SUPPORT_UART = "com.bm70.microchip.DEVICE_DOES_NOT_SUPPORT_UART";
	

	/**
	 * Integer twins of the action strings. The only field that receives them here is iFinalStatus.
	 */
	public final static int iACTION_GATT_CONNECTED = -101;
	public final static int iACTION_GATT_DISCONNECTED = -102;
	public final static int iACTION_GATT_SERVICES_DISCOVERED = -103;
	public final static int iACTION_DATA_AVAILABLE = -104;
	public final static int iEXTRA_DATA = -105;
	public final static int iDEVICE_DOES_NOT_SUPPORT_UART = -106;

	/**
	 * Static, so it holds the last connect or disconnect code from any instance; written by the
	 * callback and by close().
	 */
	public static int iFinalStatus=0;

	/**
	 * The standard Client Characteristic Configuration Descriptor, written in enableTXNotification
	 * to switch on notifications.
	 */
	public final static UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	public final static UUID RX_SERVICE_UUID = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	/**
	 * Naming is from the peripheral's side: TX carries data the device sends, which lands in the
	 * queue, and RX is what this class writes.
	 */
	public final static UUID TX_CHAR_UUID = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	public final static UUID RX_CHAR_UUID = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

	/**
	 * Number of failed state changes still allowed a reconnect attempt; set in connect() and
	 * zeroed on success or by disconnect().
	 */
	private int connectionAttemptCountdown = 0;

	/**
	 * Static, so every UartService instance and stream shares one queue. TX-characteristic values
	 * are appended in broadcastUpdate and drained by BleInputStream.
	 */
	private static ByteFIFO qDeviceTxData = new ByteFIFO(250000);

	/**
	 * Static nested, with no link to any service instance: it reads only the static queue and the
	 * static link flag.
	 */
	private static class BleInputStream extends InputStream {
		@Override
		public int available() throws IOException {
			try {
				// Reports every queued byte as available; an exception from the queue becomes -1.
				return qDeviceTxData.getSize();
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		public int read() throws IOException {
			try {
				if (qDeviceTxData.getSize() == 0) {
					// Wait for data; fail once the BLE link is reported down
					while (qDeviceTxData.getSize() == 0) {
						if (UartService.blIsConnectedBle==chkState.sFalse)
						{
							Log.e(TAG, "Interesting inside if ------>");
							throw new IOException("Evt : Data Read Failure");
						}
					}
				}
				if (qDeviceTxData.getSize() == 0 && UartService.blIsConnectedBle == chkState.sFalse)
				{
					return -1;
				}
				// Masking keeps a 0xFF byte at 255 instead of -1, so callers do not mistake it for
				// end of stream.
				return 0xFF & qDeviceTxData.remove();
			} catch (InterruptedException e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		public int read(byte[] buffer) throws IOException {
			return read(buffer, 0, buffer.length);
		}

		@Override
		public int read(byte[] buffer, int offset, int length) throws IOException {
			try {
				// The IOException thrown here is caught by the catch below, so a null buffer or an
				// oversized length gives -1, not an exception.
				if (buffer == null || buffer.length < length) {
					throw new IOException(TAG + " Invalid Input buffer");
				}

				int cnt = 0;
				// Unlike read(), this never waits: it copies only bytes already queued, up to
				// length. With 3 bytes queued and length 10 it returns 3; with none queued it
				// returns 0.
				while (qDeviceTxData.getSize() > 0 && cnt < length) {
					buffer[offset + cnt++] = (byte) read();
				}
				return cnt;

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * An inner class, so each chunk goes through the owning service's GATT.
	 */
	private class BleOutputStream extends OutputStream {
		@Override
		public void write(int i) throws IOException {
			// Single-byte writes always throw, so callers must write whole arrays.
			throw new IOException("Not supported by BLE Output Stream");
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int DELAY = 2;
			// Chunk size in bytes. For len 320: 320 / 150 = 2 with remainder 20, so count becomes
			// 3 and the chunks are 150, 150 and 20 bytes taken from off, off+150 and off+300.
			int iPacketSize = 150;
			if (len > iPacketSize) {
				int count = len / iPacketSize;
				if (len % iPacketSize != 0)
				{
					count++;
				}
				int lim = 0;
				showMessage("write :  count : " + count);
				for(int i =0;i<count;i++) {
					if (i < count - 1)
						lim = iPacketSize;
					else
					{
						// The last chunk takes whatever is left, which is 1 to 150 bytes.
						lim = len - (i * iPacketSize);
					}
					byte[] bCurr = new byte[lim];
					System.arraycopy(b, off + i * iPacketSize, bCurr, 0, bCurr.length);
					writeRXCharacteristic(bCurr);
					// A 10 ms pause between chunks, against 2 ms after a single short write.
					SystemClock.sleep(10);
					showMessage("write : i count : " + i);
					showMessage("write :  lim : " + lim);
				}
			} else {
				// A payload of 150 bytes or fewer goes out as one write.
				writeRXCharacteristic(Arrays.copyOfRange(b, off, off + len));
				SystemClock.sleep(DELAY);
			}
		}

		@Override
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}

		@Override
		public void flush() throws IOException {
			super.flush();
		}

		@Override
		public void close() throws IOException {
			super.close();
		}
	}


	/**
	 * inStream is static and shared; outStream belongs to each instance. Both fields are replaced
	 * in enableTXNotification.
	 */
	private static BleInputStream inStream = new BleInputStream();
	private BleOutputStream outStream = new BleOutputStream();

	/**
	 * Returns whatever object the field holds at call time, so a caller that fetched it before
	 * discovery keeps the earlier object.
	 */
	public BleOutputStream getOutStream()
	{
		return outStream;
	}

	public  BleInputStream getInputStream()
	{
		return inStream;
	}

	/**
	 * Three states, so "not known yet" differs from "false". Reads fail only on sFalse, so a read
	 * started before the callback reports keeps waiting instead of failing.
	 */
	enum chkState
	{
		unAssigned,
		sTrue,
		sFalse
	}

	/**
	 * Volatile because the GATT callback writes these flags while stream readers and write-retry
	 * loops poll them on other threads.
	 */
	static volatile chkState blIsConnectedBle=chkState.unAssigned;
	static volatile chkState blIsServiceDiscovered=chkState.unAssigned;
	static volatile chkState blIsCharacteristicDiscovered=chkState.unAssigned;

	/**
	 * Milliseconds: a refused write is retried every 50 ms for up to 5000 ms, which is at most 100
	 * retries.
	 */
	long WAIT_TIME=5000;
	long STEP_TIME=50;

	/**
	 * All three flags are reset first, so a stale sFalse from an earlier link does not fail reads
	 * on the new one.
	 */
	public boolean connect(final String address) {
		Log.e(TAG, "connect");
		blIsConnectedBle=chkState.unAssigned;
		blIsServiceDiscovered=chkState.unAssigned;
		blIsCharacteristicDiscovered=chkState.unAssigned;
		// Checked after the flag reset, so a refused call still leaves the flags unAssigned.
		if (mBluetoothAdapter == null || address == null) {
			Log.e(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}
		// Previously connected device.  Try to reconnect.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			Log.e(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			// Reuses the GATT kept by an earlier connect to the same address.
			// connectionAttemptCountdown is not reset on this path.
			if (mBluetoothGatt.connect()) {
				mConnectionState = STATE_CONNECTING;
				return true;
			} else {
				return false;
			}
		}

		Log.e(TAG, "connect: start connecting");
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.e(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		// Permits three retries of a failed state change before disconnect is reported; the
		// callback decrements it after testing.
		connectionAttemptCountdown = 3;
		// We want to directly connect to the device, so we are setting the autoConnect
		// parameter to false.
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);

		Log.e(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;
		Log.e(TAG, "connect: almost connect go to callback");
		return true;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String intentAction;
			Log.e(TAG, "onConnectionStateChange ");
			// Any successful status clears the retry budget, so a later failure is reported
			// without retries.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				connectionAttemptCountdown = 0;
				if (newState == BluetoothProfile.STATE_CONNECTED) {
					intentAction = ACTION_GATT_CONNECTED;
					iFinalStatus = iACTION_GATT_CONNECTED;
					mConnectionState = STATE_CONNECTED;
					BLEconnected = true;
					// Set before discovery has run, so a read() can start waiting before
					// notifications are enabled.
					blIsConnectedBle = chkState.sTrue;
					broadcastUpdate(intentAction);
					Log.e(TAG, "Connected to GATT server.");
					// requestMtu only exists from API 21.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						// Only requests the size; the outgoing chunks stay at 150 bytes whatever
						// the stack grants.
						gatt.requestMtu(1024);
					}
					// Attempts to discover services after successful connection.
					Log.e(TAG, "Attempting to start service discovery:" +
							mBluetoothGatt.discoverServices());
					Log.e(TAG, "onConnectionStateChange: service discovery started...?");

				} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
					intentAction = ACTION_GATT_DISCONNECTED;
					iFinalStatus = iACTION_GATT_DISCONNECTED;
					mConnectionState = STATE_DISCONNECTED;
					BLEconnected = false;
					blIsConnectedBle = chkState.sFalse;
					Log.e(TAG, "Disconnected from GATT server.");
					broadcastUpdate(intentAction);
				}
			} else if (connectionAttemptCountdown-- > 0) {
				gatt.connect();
				Log.e(TAG, "Connection attempt failed, trying again");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				Log.e(TAG, "onConnectionStateChange: Retrying connection...");
				intentAction = ACTION_GATT_DISCONNECTED;
				iFinalStatus = iACTION_GATT_DISCONNECTED;
				mConnectionState = STATE_DISCONNECTED;
				blIsConnectedBle = chkState.sFalse;
				BLEconnected = false;
				broadcastUpdate(intentAction);
                Log.e(TAG, "Unexpectedly disconnected from BLE device");
            }
		}

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.e(TAG, "onServicesDiscovered");
            if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "onServicesDiscovered mBluetoothGatt = " + mBluetoothGatt);
				// Discovery success is the only path shown that enables TX notifications.
				enableTXNotification();
			}
			else {
				Log.e(TAG, "onServicesDiscovered received: " + status);
			}
        }

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Reads and notifications both go through the same broadcastUpdate; the final flag
				// is used only in its log line.
				broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic, true);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcastUpdate(UartService.ACTION_DATA_AVAILABLE, characteristic, false);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic
				characteristic, int status) {

			Log.d("onCharacteristicWrite", "----------Status, " + status);
			// These statuses are only logged; the chunk is not resent from this callback.
			if (status == BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
				Log.d("onCharacteristicWrite", "------------Failed" +
						" BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, retrying");
			}
			if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
				Log.d("onCharacteristicWrite", "------------Failed" +
						" BluetoothGatt.GATT_WRITE_NOT_PERMITTED, retrying");
			}
			super.onCharacteristicWrite(gatt, characteristic, status);
		}
	};

	public boolean getConnectionState() {
		return BLEconnected;
	}

	/**
	 * A no-op, so the action strings have no effect. iFinalStatus and the flags are the only
	 * status left behind.
	 */
	private void broadcastUpdate(final String action) {
	}

	/**
	 * Only TX-characteristic values reach the queue, from both the read and the notification path.
	 * Values from other characteristics are logged and dropped.
	 */
	private void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic, boolean blread_notchange) {

		if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
			try {
				final byte[] bReadData=characteristic.getValue();
				// The whole value is appended in one call, so a notification of n bytes makes n
				// bytes available to readers.
				qDeviceTxData.add(bReadData);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "broadcastUpdate different charateristic blread_notchange "+blread_notchange);
		}
	}

	public class LocalBinder extends Binder {
		UartService getService() {
			return UartService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	Context mContext;

	/**
	 * Returns false when no manager or adapter is available. connect() then refuses, because
	 * mBluetoothAdapter stays null.
	 */
	public boolean initialize(Context context) {
		// The manager is cached after the first success, but the adapter is fetched again on every
		// call.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			if (mBluetoothManager == null) {
				Log.e(TAG, "Unable to initialize BluetoothManager.");
				return false;
			}
		}
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		}
		Log.e(TAG, "initialize complete");
		return true;
	}

	public void disconnect() {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
			return;
		}
		// Zeroed first, so a failed status during this disconnect is not retried.
		connectionAttemptCountdown = 0;
		mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt == null) {
			return;
		}
		Log.e(TAG, "mBluetoothGatt closed");
		// Clearing the address stops connect() from reusing the GATT closed here.
		mBluetoothDeviceAddress = null;
		mBluetoothGatt.close();
		mBluetoothGatt = null;
		// Setting sFalse makes a read() blocked on an empty queue throw instead of waiting on a
		// GATT that no longer exists.
		iFinalStatus = iACTION_GATT_DISCONNECTED;
		broadcastUpdate(ACTION_GATT_DISCONNECTED);
		BLEconnected = false;
		blIsConnectedBle = chkState.sFalse;
	}

	/**
	 * The result arrives in onCharacteristicRead, and only a TX-characteristic value reaches the
	 * queue.
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.e(TAG, "BluetoothAdapter not initialized");
			return;
		}
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * setCharacteristicNotification only enables delivery locally. The CCCD descriptor write asks
	 * the peripheral to send notifications. Any exception, such as a missing descriptor, leaves
	 * blIsCharacteristicDiscovered as sFalse.
	 */
	public void enableTXNotification() {
		try {
			Log.e(TAG,"enableTXNotification : to validate the UUIDs");
			BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			// A missing service sets only the service flag; the characteristic flag stays as it
			// was.
			if (RxService == null) {
				showMessage("Rx service not found!");
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				blIsServiceDiscovered=chkState.sFalse;
				return;
			}
			blIsServiceDiscovered=chkState.sTrue;
			BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
			if (TxChar == null) {
				showMessage("Tx charateristic not found!");
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				blIsCharacteristicDiscovered=chkState.sFalse;
				return;
			}
			Log.e(TAG,"enableTXNotification: hope fully right sevice and charateristic is matched");
			// Fresh stream objects replace the fields. Holders of the old ones still read the same
			// static queue.
			inStream = new BleInputStream();
			outStream = new BleOutputStream();

			// Enables local delivery of notifications to onCharacteristicChanged.
			mBluetoothGatt.setCharacteristicNotification(TxChar, true);

			BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCCD);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			mBluetoothGatt.writeDescriptor(descriptor);
			// Set once the descriptor write is queued. No callback here confirms that the
			// peripheral accepted it.
			blIsCharacteristicDiscovered=chkState.sTrue;

			Log.e(TAG,"enableTXNotification: Did it connected...?");
		} catch (Exception e) {
			Log.e(TAG, "enableTXNotification: Exception in con,ser,charact " + e);
			blIsCharacteristicDiscovered= chkState.sFalse;
		}
	}

	/**
	 * Failures are only logged and the caller gets no status. A false writeCharacteristic result,
	 * as while an earlier write is pending, is retried for up to WAIT_TIME.
	 */
	public void writeRXCharacteristic(byte[] value) {
		try {
			// A null mBluetoothGatt, as before connect() or after close(), ends up in the catch
			// below and is only logged.
			BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
			showMessage("writeRXCharacteristic : mBluetoothGatt : " + mBluetoothGatt);

			if (RxService == null) {
				showMessage("Rx service not found!");
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				return;
			}
			BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
			if (RxChar == null) {
				showMessage("Rx charateristic not found!");
				broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
				return;
			}
			RxChar.setValue(value);
			boolean status = mBluetoothGatt.writeCharacteristic(RxChar);
			// Stops on the first true result, after WAIT_TIME, or once the link flag is sFalse. An
			// unAssigned link still retries, and a refused write returns with status false after
			// about 5 s.
			for (long waited = 0; !status && waited < WAIT_TIME && blIsConnectedBle != chkState.sFalse; waited += STEP_TIME) {
				SystemClock.sleep(STEP_TIME);
				status = mBluetoothGatt.writeCharacteristic(RxChar);
			}

			Log.e(TAG, ">>>> write TXchar - status=" + status);
		}
		catch (Exception e)
		{
			Log.e(TAG, ">>>> write TXchar Exception ="+e);
			e.printStackTrace();
		}
	}

	/**
	 * The same service and characteristic lookup and single write as writeRXCharacteristic, but
	 * without retries and without catching exceptions.
	 */
	private void writeRXCharacteristic1(byte[] value) {


		BluetoothGattService RxService = mBluetoothGatt.getService(RX_SERVICE_UUID);
		showMessage("mBluetoothGatt null" + mBluetoothGatt);

		if (RxService == null) {
			showMessage("Rx service not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
		if (RxChar == null) {
			showMessage("Rx charateristic not found!");
			broadcastUpdate(DEVICE_DOES_NOT_SUPPORT_UART);
			return;
		}
		RxChar.setValue(value);
		boolean status = mBluetoothGatt.writeCharacteristic(RxChar);

		Log.e(TAG, "write TXchar - status=" + status);
	}

	private void showMessage(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * Gives the GATT's service list, which stays null here until connect() has created a GATT.
	 */
	public List<BluetoothGattService> getSupportedGattServices() {
		// Returns null until connect() has created a GATT, and again after close().
		if (mBluetoothGatt == null) return null;

		return mBluetoothGatt.getServices();
	}
}
