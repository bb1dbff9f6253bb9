/*
 * Talks to the USB devices listed in its supported table by sending fixed 12-byte command frames
 * and reading their replies. When the device is not locked, it uses the device's
 * UsbDeviceConnection and endpoints directly; when it is locked, it goes through the device's
 * writeUsbBytes and readUsbBytes methods. Each write and read pair runs while holding the device's
 * monitor, so two threads cannot interleave a request with another request's reply. getDescription
 * must run before captureImage. It records the firmware version, which decides whether replies are
 * decoded, and stores the calibration block that captureImage hands to image calibration.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.Log;

import com.pelnofen.trustfinger.common.CommonUtil;
import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.Result;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Implements the DeviceDriver operations for the reader. Firmware version and the last calibration
 * block are instance state shared by every device this driver serves.
 */
public final class UsbDeviceDriver
  extends DeviceDriver
{
  /**
   * Log tag taken from the runtime class name.
   */
  private final String tag = getClass().getName();
  /**
   * Evaluates to 16384, the largest single bulk read that readResponse issues.
   */
  private static final int chunkSize = Math.min(36864, 16384);
  private boolean ready;
  /**
   * Stays -1 until getDescription runs. Because -1 is not above 80, no reply is decoded before
   * then.
   */
  private int firmwareVersion = -1;
  /**
   * Receives the 256-byte calibration reply. getDescription can replace it with its decoded copy,
   * so it holds whichever device was described most recently.
   */
  private byte[] responseBuffer = new byte[256];
  /**
   * Keeps a private copy of each device's calibration block. The weak keys let an entry disappear
   * once its TrustFingerDevice is no longer strongly referenced, and the synchronized wrapper
   * allows concurrent access.
   */
  private final Map<TrustFingerDevice, byte[]> calibrationByDevice = Collections.synchronizedMap(new WeakHashMap<TrustFingerDevice, byte[]>());
  /**
   * Table that matchesDevice and supportsProduct search through each entry's imageWidth and
   * imageHeight fields.
   */
  private static final DeviceInfo[] supportedDevices = { new DeviceInfo(10477, 4132, 600, 300, 400, 500), new DeviceInfo(10477, 28672, 7000, 256, 360, 500) };
  
  private static void getCallerName() {}
  
  @Override
  public final boolean matchesDevice(UsbDevice device)
  {
    DeviceInfo[] devices;
    // Scans every table entry and succeeds on the first one whose imageWidth equals the vendor ID
    // and whose imageHeight equals the product ID.
    int length = (devices = supportedDevices).length;
    for (int i = 0; i < length; i++)
    {
      DeviceInfo info = devices[i];
      if ((device.getVendorId() == info.imageWidth) && (device.getProductId() == info.imageHeight)) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public final boolean supportsProduct(int productId)
  {
    DeviceInfo[] devices;
    // Matches only on imageHeight, so a product ID listed in the table is accepted whatever the
    // vendor.
    int length = (devices = supportedDevices).length;
    for (int i = 0; i < length; i++) {
      if (productId == devices[i].imageHeight) {
        return true;
      }
    }
    return false;
  }
  
  private static int writeCommand(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int timeout)
    throws TrustFingerException
  {
    byte[] status = new byte[2];
    // Sends a vendor device-to-host control request (request type 0xC0) whose value field carries
    // the frame length. The device must answer with exactly two status bytes, both zero, before
    // the bulk write proceeds.
    int transferred = connection.controlTransfer(192, 0, data.length, 0, status, 2, 1000);
    if ((transferred != 2) || (status[0] != 0) || (status[1] != 0)) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
    }
    // A negative bulk result means failure. A non-negative count is returned as is, even if it is
    // short.
    transferred = connection.bulkTransfer(endpoint, data, data.length, 1000);
    new StringBuilder("Robin Write: bulkTransfer ret:").append(transferred);
    if (transferred < 0) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
    }
    return transferred;
  }
  
  private static int readResponse(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] data, int timeout)
    throws TrustFingerException
  {
    int total = 0;
    byte[] chunk = new byte[chunkSize];
    // Uses ceiling division to get the chunk count. For 480000 bytes that is (480000+16383)/16384
    // = 30 chunks.
    for (int i = 0; i < (data.length + chunkSize - 1) / chunkSize; i++)
    {
      // Only the final partial chunk is shortened. For 480000 bytes, chunk 29 ends past 480000 and
      // reads 480000 % 16384 = 4864 bytes. When the length is an exact multiple of 16384, the
      // strict comparison keeps the last chunk at full size rather than 0.
      int length = chunkSize * (i + 1) > data.length ? data.length % chunkSize : chunkSize;
      int transferred = connection.bulkTransfer(endpoint, chunk, length, timeout);
      new StringBuilder("Robin Read: bulkTransfer xfer:").append(transferred);
      // A zero or negative transfer always fails. A short positive read fails only for multi-chunk
      // buffers, so a buffer of 16384 bytes or less may come back partly filled.
      if (transferred <= 0 || transferred < length && data.length > chunkSize)
      {
        total = transferred;
        throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
        break;
      }
      // Copies the bytes received from chunk into this chunk's slot in data.
      System.arraycopy(chunk, 0, data, i * chunkSize, transferred);
      // The running total is what the caller gets back. The call sites shown here ignore it.
      total += transferred;
    }
    return total;
  }
  
  @Override
  public final DeviceDescription getDescription(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    // An unlocked device needs a live connection. A locked device only needs to report itself
    // connected, because its own I/O methods are used.
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    try
    {
      // Waits 300 ms before the first command. An interrupt ends the wait early and re-sets the
      // thread's interrupt flag instead of aborting.
      Thread.sleep(300L);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    byte[] response = new byte[12];
    byte[] versionCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, versionCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(versionCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    // Reads the version big-endian from reply bytes 7 and 8. For example, 0 and 85 give 85, shown
    // as "8.5"; that value is above 80, so the encoded path below runs.
    int version = 0xFFFF & ((response[7] & 0xFF) << 8 | (response[8] & 0xFF));
    String fwVersion = String.format("%d.%d", Integer.valueOf(version / 10), Integer.valueOf(version % 10));
    this.firmwareVersion = version;
    byte[] encodeSeed = new byte[32];
    byte[] encodeReply = new byte[32];
    // firmware versions above 80 use encoded transfers
    if (this.firmwareVersion > 80)
    {
      // Encoded handshake: send the command frame, then the 32-byte seed filled by
      // DeviceEncodeInit, then pass the device's 32-byte reply to DeviceEncode. All three steps
      // must happen before any DeviceDecodeData call below.
      TrustFingerDevice.DeviceEncodeInit(encodeSeed);
      byte[] encodeCommand = { -1, -86, 1, 0, 12, -16, 0, 32, 0, 0, 0, -35 };
      synchronized (device)
      {
        if (!device.isLocked())
        {
          writeCommand(connection, writeEndpoint, encodeCommand, 1000);
          readResponse(connection, readEndpoint, response, 1000);
        }
        else
        {
          device.writeUsbBytes(encodeCommand, 12, 1000);
          device.readUsbBytes(response, 12, 1000);
        }
      }
      synchronized (device)
      {
        if (!device.isLocked())
        {
          writeCommand(connection, writeEndpoint, encodeSeed, 1000);
          readResponse(connection, readEndpoint, encodeReply, 1000);
        }
        else
        {
          device.writeUsbBytes(encodeSeed, 32, 1000);
          device.readUsbBytes(encodeReply, 32, 1000);
        }
      }
      TrustFingerDevice.DeviceEncode(encodeReply);
    }
    byte[] calibrationCommand = { -1, -86, 1, 1, 0, -92, 0, 0, 0, 0, 0, -92 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, calibrationCommand, 1000);
        // Reads at most 256 bytes. Since this fits in one chunk, a short reply leaves the rest of
        // the buffer as it was.
        readResponse(connection, readEndpoint, this.responseBuffer, 1000);
      }
      else
      {
        device.writeUsbBytes(calibrationCommand, 12, 1000);
        device.readUsbBytes(this.responseBuffer, this.responseBuffer.length, 1000);
      }
    }
    if (this.firmwareVersion > 80)
    {
      byte[] decoded = new byte[this.responseBuffer.length];
      int result = TrustFingerDevice.DeviceDecodeData(this.responseBuffer, decoded, this.responseBuffer.length);
      // The decoded buffer replaces the raw one only on a zero result; otherwise the undecoded
      // bytes are kept.
      if (result == 0) {
        this.responseBuffer = decoded;
      }
    }
    // Stores a clone so that later reads into the shared responseBuffer cannot change the block
    // saved for this device.
    this.calibrationByDevice.put(device, this.responseBuffer.clone());
    byte[] info = new byte[1024];
    byte[] infoCommand = { -1, -86, 1, 4, 0, -90, 0, 0, 0, 0, 0, -93 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, infoCommand, 1000);
        readResponse(connection, readEndpoint, info, 1000);
      }
      else
      {
        device.writeUsbBytes(infoCommand, 12, 1000);
        device.readUsbBytes(info, 1024, 1000);
      }
    }
    if (this.firmwareVersion > 80)
    {
      byte[] decoded = new byte[1024];
      int result = TrustFingerDevice.DeviceDecodeData(info, decoded, 1024);
      if (result == 0) {
        info = decoded;
      }
    }
    // Copies each fixed-offset field of the info block into a zero-filled 256-byte scratch array
    // and turns it into a String. trim strips the zero padding, since String.trim removes every
    // character at or below a space.
    byte[] field = new byte[256];
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 0, field, 0, 4);
    String textAt0 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 4, field, 0, 12);
    String textAt4 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 16, field, 0, 30);
    String textAt16 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 46, field, 0, 12);
    String product = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 58, field, 0, 2);
    String hardwareVersion = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 60, field, 0, 4);
    String textAt60 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 68, field, 0, 20);
    String textAt68 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 88, field, 0, 2);
    // Two-byte values are little-endian. For example, bytes 0x20 and 0x03 give 0x0320, which is
    // 800.
    int valueAt88 = (field[1] & 0xFF) << 8 | field[0] & 0xFF;
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 90, field, 0, 2);
    int valueAt90 = (field[1] & 0xFF) << 8 | field[0] & 0xFF;
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 92, field, 0, 8);
    String textAt92 = new String(field).trim();
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 100, field, 0, 2);
    int valueAt100 = (field[1] & 0xFF) << 8 | field[0] & 0xFF;
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 102, field, 0, 2);
    int valueAt102 = (field[1] & 0xFF) << 8 | field[0] & 0xFF;
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 104, field, 0, 1);
    // True only for the ASCII character '1'. A raw byte value of 1 becomes a control character,
    // which trim removes, so it yields false.
    boolean flagAt104 = new String(field).trim().equals("1");
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 105, field, 0, 1);
    boolean flagAt105 = new String(field).trim().equals("1");
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 106, field, 0, 1);
    boolean flagAt106 = new String(field).trim().equals("1");
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 107, field, 0, 1);
    boolean flagAt107 = new String(field).trim().equals("1");
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 108, field, 0, 1);
    boolean flagAt108 = new String(field).trim().equals("1");
    Arrays.fill(field, (byte)0);
    System.arraycopy(info, 109, field, 0, 1);
    boolean flagAt109 = new String(field).trim().equals("1");
    byte byteAt111 = info[111];
    Log.i(this.tag, "getDeviceDescription product: " + product + " hw: " + hardwareVersion);
    // fwVersion comes from the version reply, not from the info block.
    return new DeviceDescription.Builder(textAt0, textAt4, textAt16, product, hardwareVersion, textAt60, fwVersion, textAt68, valueAt88, valueAt90, textAt92, valueAt100, valueAt102, flagAt104, flagAt105, flagAt106, flagAt107, flagAt108, flagAt109, byteAt111).build();
  }
  
  @Override
  public final int setLed(TrustFingerDevice device, LedIndex index, LedStatus status)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] command = { -1, -86, 1, 0, 12, 52, 3, 0, 0, 0, 0, 0 };
    byte[] response = new byte[12];
    // Indices other than RED and GREEN keep the initial value 3 in byte 6. Statuses other than
    // OPEN and CLOSE keep 0 in byte 7.
    switch (index)
    {
    case RED: 
      command[6] = 3;
      break;
    case GREEN: 
      command[6] = 2;
      break;
    default:
      break;
    }
    switch (status)
    {
    case OPEN: 
      command[7] = 1;
      break;
    case CLOSE: 
      command[7] = 0;
      break;
    default:
      break;
    }
    // Recomputes the final frame byte with CommonUtil.calculateLRC over the edited frame, so it
    // always matches the chosen LED and state.
    command[11] = CommonUtil.calculateLRC(command, 0, 10);
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, command, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(command, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    // Returns reply byte 6 as the device's result code.
    return response[6];
  }
  
  @Override
  public final LedStatus getLedStatus()
    throws TrustFingerException
  {
    return null;
  }
  
  @Override
  public final boolean openDevice(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] command = { -1, -86, 1, 0, 12, 1, 0, 0, 0, 0, 0, 12 };
    byte[] response = new byte[12];
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, command, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(command, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    // Succeeds only when reply byte 6 is zero.
    return response[6] == 0;
  }
  
  @Override
  public final byte[] captureImage(TrustFingerDevice device, int[] options)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    // The 12-byte reply to the first command is read before the image request goes out, and its
    // contents are not checked.
    byte[] response = new byte[12];
    byte[] prepareCommand = { -1, -86, 1, 0, 12, -112, 0, 0, 0, 0, 0, -99 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, prepareCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(prepareCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    byte[] imageCommand = { -1, -86, 1, 83, 0, 10, 0, 0, 0, 0, 0, 88 };
    // 480000 bytes is 800 × 600, the source size passed to rawCalibrateOpencvWH below. The read
    // takes 30 bulk chunks with a 5000 ms timeout each.
    byte[] image = new byte[480000];
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, imageCommand, 1000);
        readResponse(connection, readEndpoint, image, 5000);
      }
      else
      {
        device.writeUsbBytes(imageCommand, 12, 1000);
        device.readUsbBytes(image, 480000, 5000);
      }
    }
    if (this.firmwareVersion > 80)
    {
      byte[] decoded = new byte[480000];
      int result = TrustFingerDevice.DeviceDecodeData(image, decoded, 480000);
      if (result == 0) {
        image = decoded;
      }
    }
    // Needs the 256-byte calibration block that getDescription stores for this device. Until
    // getDescription has run, that buffer has had nothing read into it and firmwareVersion is
    // still -1, so the image is not decoded either.
    byte[] calibration = this.calibrationByDevice.get(device);
    // Calibrates the raw image with the stored block for this device, or with the shared
    // responseBuffer if none is stored. The output size comes from the device's own description.
    Result calibrated = device.rawCalibrateOpencvWH(image, 800, 600, calibration != null ? calibration : this.responseBuffer, device.getDeviceDescription().getImageWidth(), device.getDeviceDescription().getImageHeight());
    // Any error code other than SUCCESS goes to throwIfError together with that code.
    if (calibrated.error != TrustFingerException.Type.SUCCESS.toCode()) {
      throwIfError(new TrustFingerError(calibrated.error));
    }
    return (byte[])calibrated.data;
  }
  
  @Override
  public final byte[] readTemplate(TrustFingerDevice device)
    throws TrustFingerException
  {
    return null;
  }
  
  @Override
  public final int getDeviceState(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] response = new byte[12];
    byte[] versionCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, versionCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(versionCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    // Gives the same value as the masked form in getDescription: sign extension of byte 7 only
    // reaches bits above 16, which the 0xFFFF mask removes.
    int version = 0xFFFF & (response[7] << 8 | (response[8] & 0xFF));
    String fwVersion = String.format("%d.%d", Integer.valueOf(version / 10), Integer.valueOf(version % 10));
    Log.i(this.tag, "fwVersion:" + fwVersion);
    
    // Sends this command without reading a reply. Whatever happens, the method returns 0.
    byte[] stateCommand = { -1, -86, 1, 0, 12, -80, 0, 0, 0, 0, 0, -67 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, stateCommand, 1000);
      }
      else
      {
        device.writeUsbBytes(stateCommand, 12, 1000);
      }
    }
    return 0;
  }
  
  @Override
  public final String getSerialNumber(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!device.isLocked())
    {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    }
    else if (!device.isConnected())
    {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] response = new byte[12];
    byte[] versionCommand = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 0, 0, 63 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, versionCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(versionCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    int version = 0xFFFF & (response[7] << 8 | (response[8] & 0xFF));
    String fwVersion = String.format("%d.%d", Integer.valueOf(version / 10), Integer.valueOf(version % 10));
    Log.i(this.tag, "fwVersion:" + fwVersion);
    
    // Reuses the same 12-byte buffer, so the second value overwrites the version reply that was
    // just parsed.
    byte[] minVersionCommand = { -1, -86, 1, 0, 12, 96, 0, 0, 0, 0, 0, 109 };
    synchronized (device)
    {
      if (!device.isLocked())
      {
        writeCommand(connection, writeEndpoint, minVersionCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      }
      else
      {
        device.writeUsbBytes(minVersionCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    int minVersion = 0xFFFF & (response[7] << 8 | (response[8] & 0xFF));
    String minFwVersion = String.format("%d.%d", Integer.valueOf(minVersion / 10), Integer.valueOf(minVersion % 10));
    Log.i(this.tag, "minFwVersion:" + minFwVersion);
    
    // Joins both formatted versions. For example, raw values 85 and 80 give "8.5,8.0".
    return fwVersion + "," + minFwVersion;
  }
  
  @Override
  public final void setSensitivity(TrustFingerDevice device, int value)
    throws TrustFingerException
  {
    // Passes the value straight to the device's setLfdValue without checking its range.
    device.setLfdValue(value);
  }
  
  // turns a "major.minor" version string into major * 10 + minor
  private static int parseVersion(String version)
  {
    // For example, "2.5" gives 2 × 10 + 5 = 25. A string with no dot throws
    // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
    String[] parts = version.split("\\.");
    return Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[1]);
  }
}
