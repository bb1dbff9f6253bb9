/*
 * Drives a family of USB fingerprint scanners with fixed 12-byte command frames, most of them
 * followed by a reply read from the bulk IN endpoint. Every public operation first picks a
 * transport. When the TrustFingerDevice is not locked, it uses the device's raw connection and
 * endpoints through bulkWrite and bulkRead. Otherwise it goes through the device's own
 * writeUsbBytes and readUsbBytes, after checking that the device is connected. Each exchange runs
 * inside synchronized(device), so threads that lock on the same device object cannot interleave
 * within one write-then-read pair. Image buffers are sized from the description returned by
 * device.getDeviceDescription().
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;

/**
 * Holds no per-device state beyond the static table and the log tag; all per-call state lives in
 * locals, so one instance can serve several devices.
 */
public final class Em03Driver extends DeviceDriver {
	/**
	 * Log tag taken from the runtime class name, used by getDeviceState and getSerialNumber.
	 */
	private final String tag = getClass().getName();
	/**
	 * Chunk size for bulkRead, which evaluates to 16384; each bulkRead call allocates one scratch
	 * buffer of this size.
	 */
	private static final int bufferSize = Math.min(36864,
			16384);
	/**
	 * Only vendorId and productId of each entry are read in this class: matchesDevice needs both
	 * to match, supportsProduct compares only the product id.
	 */
	private static final DeviceInfo[] supportedDevices = new DeviceInfo[] {
			new DeviceInfo("Pelnofen", "EM03 Fingerprint Scanner", "EM03-1011",
					10477, 8243, 12809, 152, 200, 363, true, false, false),
			new DeviceInfo("Pelnofen", "EM03 Fingerprint Scanner", "EM03-2010",
					10477, 8244, 13320, 192, 192, 508, true, false, false),
			new DeviceInfo("Pelnofen", "EM03 Fingerprint Scanner", "EM03-3010",
					10477, 8257, 13832, 180, 256, 385, true, false, false),
			new DeviceInfo("Pelnofen", "EM03 Fingerprint Scanner", "EM03-3011",
					10477, 8258, 13833, 256, 288, 508, true, false, false),
			new DeviceInfo("Pelnofen", "EM03 Fingerprint Scanner", "EM03-4010",
					10477, 8259, 14344, 256, 360, 508, true, false, false), };

	@Override
	public final boolean matchesDevice(UsbDevice device) {
		DeviceInfo[] devices;
		int count;
		int i;
		// Linear scan that returns true at the first entry whose vendor and product ids both equal
		// the device's, and false when none does.
		for (count = (devices = supportedDevices).length, i = 0; i < count; i++) {
			DeviceInfo info = devices[i];
			if ((device.getVendorId() == info.vendorId)
					&& (device.getProductId() == info.productId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean supportsProduct(int productId) {
		DeviceInfo[] devices;
		int count;
		int i;
		for (count = (devices = supportedDevices).length, i = 0; i < count; i++) {
			DeviceInfo info = devices[i];
			// The vendor id is not compared here, so any vendor's product with an equal product id
			// also reports true.
			if (productId == info.productId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the whole array in one bulk transfer and returns the byte count; a negative
	 * bulkTransfer result is reported as TRANSFER_WRITE_ERROR through throwIfError.
	 */
	private static int bulkWrite(UsbDeviceConnection connection,
			UsbEndpoint endpoint, byte[] data,
			int timeout) throws TrustFingerException {
		int transferred = 0;
		if ((transferred = connection.bulkTransfer(endpoint,
				data, data.length, 1000)) < 0) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
		}
		return transferred;
	}

	// Reads into data in chunks of at most bufferSize bytes.
	private static int bulkRead(UsbDeviceConnection connection,
			UsbEndpoint endpoint, byte[] data, int timeout)
					throws TrustFingerException {
		int transferred = 0;
		int total = 0;
		byte[] chunk = new byte[bufferSize];
		// Ceiling division gives the chunk count. A 92160-byte image (256 x 360) gives (92160 +
		// 16383) / 16384 = 6 chunks, and a 12-byte reply gives 1. An empty array gives 0, so
		// nothing is read and 0 is returned.
		int chunkCount = (data.length + bufferSize - 1)
				/ bufferSize;
		for (int index = 0; index < chunkCount; index++) {
			// Every chunk but the last requests a full 16384 bytes, and the last requests the
			// remainder, e.g. 92160 % 16384 = 10240. When the length is an exact multiple the test
			// is not strictly greater, so the last chunk stays 16384 instead of 0.
			int length = bufferSize * (index + 1) > data.length ? data.length
					% bufferSize
					: bufferSize;
			// A short transfer is accepted only in a single-chunk read, and then only the received
			// bytes are copied, leaving the rest of data untouched. In multi-chunk reads each
			// chunk must arrive whole so that the index * bufferSize offsets stay aligned.
			if ((transferred = connection.bulkTransfer(endpoint,
					chunk, length, timeout)) > 0
					&& (transferred == length || chunkCount == 1)) {
				System.arraycopy(chunk, 0, data, index
						* bufferSize, transferred);
				total += transferred;
				continue;
			}
			// A zero or negative transfer, or a short one in a multi-chunk read, replaces the
			// running total with that value before throwIfError is called.
			total = transferred;
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
			break;
		}
		return total;
	}

	@Override
	public final DeviceDescription getDescription(TrustFingerDevice device)
			throws TrustFingerException {
		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		int version = 0;
		byte[] field = null;
		// An unlocked device is driven through the raw connection and endpoints fetched here. A
		// locked device is used only through its own write and read methods, so only its
		// connection flag is checked.
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}
		byte[] versionResponse = new byte[12];
		// Same 12-byte query that getDeviceState and getSerialNumber send first; its reply is read
		// into a 12-byte buffer.
		byte[] versionCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						versionCommand, 1000);
				bulkRead(connection, readEndpoint,
						versionResponse, 1000);
			} else {
				device.writeUsbBytes(versionCommand, 12, 1000);
				device.readUsbBytes(versionResponse, 12, 1000);
			}
		}
		// Bytes 7 and 8 form a big-endian 16-bit value shown as tens and units: 0x00, 0x1F gives
		// 31, and fwVersion becomes "3.1".
		version = 0xFFFF & ((versionResponse[7] & 0xFF) << 8 | versionResponse[8] & 0xFF);
		String fwVersion = String.format("%d.%d", new Object[] { Integer.valueOf(version / 10),
				Integer.valueOf(version % 10) });
		String fpModule = null;
		String sensor = null;
		String fpAlgorithm = null;
		String serialNumber = null;
		String width = null;
		String height = null;
		String product = null;
		int fvcVersion = 0;
		int nfiqVersion = 0;
		String nfiqAlgorithm = null;
		int manufacturer = 0;
		int compressionVersion = 0;
		boolean ansi = false;
		boolean iso = false;
		boolean iso19794_4 = false;
		boolean wsq = false;
		boolean us = false;
		boolean cn= false;
		byte featureFlags = 0;
		// The information block is read as one 1024-byte chunk, so on the unlocked path a short
		// reply is accepted and the unfilled tail stays zero.
		byte[] infoBlock = new byte[1024];
		// Scratch buffer shared by every field; it is re-zeroed before each copy so a shorter
		// field never keeps bytes from the previous one.
		field = new byte[256];
		byte[] infoCommand = { -1, -86, 1, 4, 0, -90, 0, 0, 0, 0, 0, -93 };
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						infoCommand, 1000);
				bulkRead(connection, readEndpoint,
						infoBlock, 1000);
			} else {
				device.writeUsbBytes(infoCommand, 12, 1000);
				device.readUsbBytes(infoBlock, 1024, 1000);
			}
		}
		// Fields of the information block sit at fixed offsets; integers are little-endian.
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 0, field, 0, 4);
		// new String decodes with the platform default charset, and trim strips the zero padding
		// because NUL sorts below space.
		fpModule = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 4, field, 0, 12);
		sensor = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 16, field, 0, 30);
		fpAlgorithm = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 46, field, 0, 12);
		serialNumber = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 58, field, 0, 2);
		width = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 60, field, 0, 4);
		height = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 68, field, 0, 20);
		product = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 88, field, 0, 2);
		// Two-byte integers are assembled little-endian: byte 88 = 0x34 and byte 89 = 0x12 give
		// 0x1234.
		fvcVersion = field[1] & 0xFF;
		fvcVersion = ((fvcVersion) << 8 | field[0] & 0xFF);
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 90, field, 0, 2);
		nfiqVersion = field[1] & 0xFF;
		nfiqVersion = ((nfiqVersion) << 8 | field[0] & 0xFF);
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 92, field, 0, 8);
		nfiqAlgorithm = new String(field).trim();
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 100, field, 0, 2);
		manufacturer = field[1] & 0xFF;
		manufacturer = ((manufacturer) << 8 | field[0] & 0xFF);
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 102, field, 0, 2);
		compressionVersion = field[1] & 0xFF;
		compressionVersion = ((compressionVersion) << 8 | field[0] & 0xFF);
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 104, field, 0, 1);
		// Only the ASCII character '1' (0x31) sets a flag. A raw byte 1 is trimmed away as a
		// control character and yields false, as does 0.
		ansi = new String(field).trim().equals("1");
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 105, field, 0, 1);
		iso = new String(field).trim().equals("1");
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 106, field, 0, 1);
		iso19794_4 = new String(field).trim().equals("1");
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 107, field, 0, 1);
		wsq = new String(field).trim().equals("1");
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 108, field, 0, 1);
		us = new String(field).trim().equals("1");
		Arrays.fill(field, (byte) 0);
		System.arraycopy(infoBlock, 109, field, 0, 1);
		cn = new String(field).trim().equals("1");
		// Byte 111 is passed on as a raw signed byte, with no decoding here.
		featureFlags = infoBlock[111];

		return new DeviceDescription.Builder(
				fpModule, sensor, fpAlgorithm, serialNumber, width,
				height, fwVersion, product, fvcVersion, nfiqVersion,
				nfiqAlgorithm, manufacturer, compressionVersion, ansi, iso,
				iso19794_4, wsq, us,cn,featureFlags).build();
	}

	@Override
	public final int setLed(TrustFingerDevice device,
			LedIndex index, LedStatus status)
					throws TrustFingerException {
		// Reports API_NOT_SUPPORTED without touching the device; 1 is returned only if
		// throwIfError returns.
		throwIfError(new TrustFingerError(
				TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));

		return 1;
	}

	@Override
	public final LedStatus getLedStatus() throws TrustFingerException {
		// Same unsupported report as setLed; null is reached only if throwIfError returns.
		throwIfError(new TrustFingerError(
				TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));

		return null;
	}

	@Override
	public final boolean openDevice(TrustFingerDevice device)
			throws TrustFingerException {
		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}
		// Status query shared with captureImage and readTemplate; byte 6 of its 12-byte reply is
		// the status that callers test.
		byte[] statusCommand = { -1, -86, 1, 0, 12, 1, 0, 0, 0, 0, 0, 12 };

		byte[] statusResponse = new byte[12];
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						statusCommand, 1000);
				bulkRead(connection, readEndpoint,
						statusResponse, 1000);
			} else {
				device.writeUsbBytes(statusCommand, 12, 1000);
				device.readUsbBytes(statusResponse, 12, 1000);
			}
		}
		// Any nonzero status returns false. Transport failures surface through bulkWrite, bulkRead
		// or the device's read method rather than through this result.
		if (statusResponse[6] != 0) {
			return false;
		}
		return true;
	}

	@Override
	public final byte[] captureImage(TrustFingerDevice device,
			int[] options) throws TrustFingerException {

		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}
		byte[] statusCommand = { -1, -86, 1, 0, 12, 1, 0, 0, 0, 0, 0, 12 };

		byte[] statusResponse = new byte[12];
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						statusCommand, 1000);
				bulkRead(connection, readEndpoint,
						statusResponse, 1000);
			} else {
				device.writeUsbBytes(statusCommand, 12, 1000);
				device.readUsbBytes(statusResponse, 12, 1000);
			}
		}
		// Status 0 is the only value that leads to an image request.
		if (statusResponse[6] == 0) {
			byte[] imageCommand = { -1, -86, 1, 32, 0, 10, 0, 0, 0, 0, 0, 43 };
			byte[] image = null;
			// One byte per pixel at width x height from the stored description, e.g. 256 x 360 =
			// 92160 bytes, which bulkRead splits into 16384-byte chunks.
			image = new byte[device
					.getDeviceDescription().getImageWidth()
					* device.getDeviceDescription()
					.getImageHeight()];
			synchronized (device) {
				if (!device.isLocked()) {
					bulkWrite(connection, writeEndpoint,
							imageCommand, 1000);
					// Image reads allow 5000 ms per chunk, against the 1000 ms used for the short
					// command replies.
					bulkRead(connection, readEndpoint,
							image, 5000);
				} else {
					device.writeUsbBytes(imageCommand, 12, 1000);
					device.readUsbBytes(image,
							image.length, 5000);
				}
			}
			// The EM03-3011 (product id 8258) image needs padding.
			if ((device.getUsbDevice().getVendorId() == 10477)
					&& (device.getUsbDevice().getProductId() == 8258)) {
				image = device.imgPadding(image,
						device.getDeviceDescription()
						.getImageWidth(), device
						.getDeviceDescription().getImageHeight(), 1, 0);
			}
			return image;
		}

		// Status 2 yields no image and no error.
		if (statusResponse[6] != 2) {
			// Status 3 maps to CAPTURE_FAIL, and any other nonzero value except 2 maps to
			// CAPTURE_ERROR; null is returned whenever throwIfError does not throw.
			if (statusResponse[6] == 3) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.CAPTURE_FAIL.toCode()));
			} else {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.CAPTURE_ERROR.toCode()));
			}
		}
		return null;
	}

	/**
	 * Returns the raw image bytes fetched with the same image command and buffer sizing as
	 * captureImage, padded the same way for product id 8258.
	 */
	@Override
	public final byte[] readTemplate(TrustFingerDevice device)
			throws TrustFingerException {
		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}
		byte[] statusCommand = { -1, -86, 1, 0, 12, 1, 0, 0, 0, 0, 0, 12 };

		byte[] statusResponse = new byte[12];
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						statusCommand, 1000);
				bulkRead(connection, readEndpoint,
						statusResponse, 1000);
			} else {
				device.writeUsbBytes(statusCommand, 12, 1000);
				device.readUsbBytes(statusResponse, 12, 1000);
			}
		}
		byte[] imageCommand = { -1, -86, 1, 32, 0, 10, 0, 0, 0, 0, 0, 43 };
		byte[] image = null;
		image = new byte[device.getDeviceDescription()
				.getImageWidth()
				* device.getDeviceDescription()
				.getImageHeight()];
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						imageCommand, 1000);
				bulkRead(connection, readEndpoint,
						image, 5000);
			} else {
				device.writeUsbBytes(imageCommand, 12, 1000);
				device.readUsbBytes(image,
						image.length, 5000);
			}
		}
		// The EM03-3011 (product id 8258) image needs padding.
		if ((device.getUsbDevice().getVendorId() == 10477)
				&& (device.getUsbDevice().getProductId() == 8258)) {
			image = device.imgPadding(image,
					device.getDeviceDescription()
					.getImageWidth(), device
					.getDeviceDescription().getImageHeight(), 1, 0);
		}
		return image;
	}

	@Override
	public final int getDeviceState(TrustFingerDevice device)
			throws TrustFingerException {
		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}

		byte[] versionResponse = new byte[12];
		byte[] versionCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						versionCommand, 1000);
				bulkRead(connection, readEndpoint,
						versionResponse, 1000);
			} else {
				device.writeUsbBytes(versionCommand, 12, 1000);
				device.readUsbBytes(versionResponse, 12, 1000);
			}
		}
		// Byte 7 is boxed as a signed Byte, so values above 127 print as negative numbers; the
		// result is only logged.
		String fwVersion = String.format("%d",
				new Object[] { Byte.valueOf(versionResponse[7]) });

		Log.i(tag, "fwVersion:" + fwVersion);

		// 13-byte command that is sent without reading a reply.
		byte[] stateCommand = { -17, 1, -1, -1, -1, -1, 1, 0, 4, 26, 0, 0, 31 };

		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						stateCommand, 1000);
			} else {
				device.writeUsbBytes(stateCommand, 13, 1000);
			}
		}
		// Returns 0 on every normal completion; nothing read from the device affects the value.
		return 0;
	}

	/**
	 * Builds "fw,hw" from two replies. fw is byte 7 of the first reply as a signed decimal, and hw
	 * is bytes 7 and 8 of the second, read big-endian and shown as tens.units. For example, 5 with
	 * 0x00, 0x0C gives "5,1.2".
	 */
	@Override
	public final String getSerialNumber(TrustFingerDevice device)
			throws TrustFingerException {
		UsbDeviceConnection connection = null;
		UsbEndpoint writeEndpoint = null;
		UsbEndpoint readEndpoint = null;
		int version = 0;
		if (!device.isLocked()) {
			connection = device
					.getUsbConnection();
			writeEndpoint = device.getWriteEndpoint();
			readEndpoint = device.getReadEndpoint();
			if (connection == null) {
				throwIfError(new TrustFingerError(
						TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
						.toCode()));
			}
		} else if (!device.isConnected()) {
			throwIfError(new TrustFingerError(
					TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL
					.toCode()));
		}
		byte[] response = new byte[12];
		byte[] fwCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
		String result;
		String fwVersion;
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						fwCommand, 1000);
				bulkRead(connection, readEndpoint,
						response, 1000);
			} else {
				device.writeUsbBytes(fwCommand, 12, 1000);
				device.readUsbBytes(response, 12, 1000);
			}
		}
		fwVersion = String.format("%d",
				new Object[] { Byte.valueOf(response[7]) });

		Log.i(tag, "fwVersion:" + fwVersion);
		byte[] hwCommand = { -1, -86, 1, 0, 12, 96, 0, 0, 0, 0, 0, 109 };
		String hwVersion;
		synchronized (device) {
			if (!device.isLocked()) {
				bulkWrite(connection, writeEndpoint,
						hwCommand, 1000);
				// The second reply overwrites the same 12-byte buffer, so fwVersion has to be
				// formatted before this read.
				bulkRead(connection, readEndpoint,
						response, 1000);
			} else {
				device.writeUsbBytes(hwCommand, 12, 1000);
				device.readUsbBytes(response, 12, 1000);
			}
		}
		version = 0xFFFF & ((response[7] & 0xFF) << 8 | response[8] & 0xFF);
		hwVersion = String.format("%d.%d",
				new Object[] { Integer.valueOf(version / 10), Integer.valueOf(version % 10) });

		result = fwVersion + "," + hwVersion;
		return result;
	}

	@Override
	public final void setSensitivity(TrustFingerDevice device,
			int sensitivity) throws TrustFingerException {
		// Forwards the value unchanged to the device object, with no USB exchange and no range
		// check here.
		device.setLfdValue(sensitivity);
	}
}
