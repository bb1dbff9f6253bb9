/*
 * Implements the USB device driver for scanners matched by vendor and product id, talking to the
 * hardware through fixed 12-byte command frames. Every public operation first picks a transport:
 * when the device is not locked, it uses the raw connection and endpoints with sendCommand and
 * readResponse; when it is locked, it uses the device's own writeUsbBytes and readUsbBytes. Each
 * command write and its reply read are wrapped in synchronized(device), so other threads locking
 * the same device object cannot interleave their frames. getDescription parses a fixed-layout
 * information block and also stores two status bytes in instance fields, which getSensorWidth and
 * getSensorHeight later return. captureImage and readTemplate size their image buffer from the
 * device's stored description.
 */
package com.pelnofen.trustfinger.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.pelnofen.trustfinger.sdk.DeviceDescription;
import com.pelnofen.trustfinger.sdk.DeviceDriver;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerError;
import com.pelnofen.trustfinger.sdk.TrustFingerException;

import java.util.Arrays;

public final class UsbDriver
  extends DeviceDriver
{
  private String deviceName;
  private static final int chunkSize;
  private static int counter;
  private static int scanWidth;
  private static int retryCount;
  private static int threshold;
  
  static {
    // Math.min resolves to 16384. readResponse uses this as the largest single bulk read and the
    // stride for copying into the caller's buffer.
    chunkSize = Math.min(36864, 16384);
    counter = 1;
    scanWidth = 80;
    retryCount = 5;
    threshold = 56;
  }
  
  /**
   * Only the vendorId and productId of each entry are read here, by matchesDevice and
   * supportsProduct. Both entries share vendor 10477 and differ in product id (4131 and 16384).
   */
  private static final DeviceInfo[] supportedDevices;
  /**
   * Holds the unsigned byte 7 of the reply to the first getDescription command, or -1 if its byte
   * 6 was non-zero. It stays -1 until getDescription has run, and getSensorWidth returns it.
   */
  private int lastStatus;
  /**
   * Unsigned byte 8 of that same reply, stored whatever the status byte was. It is -1 before
   * getDescription, and getSensorHeight returns it.
   */
  private int subVersion;
  
  static {
    supportedDevices = new DeviceInfo[] {
      new DeviceInfo(
        10477, 
        4131, 
        400, 
        256, 360, 500), 
        new DeviceInfo(
          10477, 
          16384, 
          4000, 
          256, 360, 500) };
  }
  
  public UsbDriver() {
    super();
    getClass().getName();
    this.lastStatus = -1;
    this.subVersion = -1;
  }
  
  
  /**
   * Linear scan of supportedDevices; a device matches only when both its vendor id and product id
   * equal one entry.
   */
  @Override
  public final boolean matchesDevice(UsbDevice device)
  {
    for (DeviceInfo id : supportedDevices) {
      if ((device.getVendorId() == id.vendorId) && 
        (device.getProductId() == id.productId)) {
        return true;
      }
    }
    
    return false;
  }
  

  
  
  /**
   * Checks the product id alone, so a device from another vendor with a listed product id would
   * still pass here but fail matchesDevice.
   */
  @Override
  public final boolean supportsProduct(int productId)
  {
    for (DeviceInfo id : supportedDevices) {
      if (productId == id.productId) {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Two-stage write: a control request whose value field is command.length, then the frame itself
   * over the bulk OUT endpoint. The timeout argument is not passed on; both transfers use 1000 ms.
   * Returns the number of bytes the bulk write reports.
   */
  private static int sendCommand(UsbDeviceConnection connection, 
    UsbEndpoint writeEndpoint, byte[] command, int timeout)
    throws TrustFingerException
  {
    int length = 0;
    byte[] responseBuffer = new byte[2];
    
    // announce the command length over the control pipe before the bulk write
    int res = connection.controlTransfer(192, 
      0, command.length, 0, responseBuffer, 2, 1000);
    // The control reply must be exactly two bytes, both zero; anything else, including a negative
    // transfer result, is reported as a control transfer error.
    if ((res != 2) || (responseBuffer[0] != 0) || (responseBuffer[1] != 0)) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
    }
    // A negative result means the bulk write failed. A partial write is not checked and is
    // returned as its length.
    length = connection.bulkTransfer(writeEndpoint, command, 
      command.length, 1000);
    if (length < 0) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
    }
    return length;
  }
  
  /**
   * Fills response chunk by chunk through one reusable chunkSize scratch buffer and returns the
   * total bytes copied. For a 12-byte reply there is one chunk of 12. For 92160 bytes there are 6
   * chunks: five of 16384 and a last one of 92160 % 16384 = 10240.
   */
  private static int readResponse(UsbDeviceConnection connection, 
    UsbEndpoint readEndpoint, byte[] response, int timeout)
    throws TrustFingerException
  {
    int res = 0;
    byte[] tempBuffer = new byte[chunkSize];
    
    // read the response in chunks of at most chunkSize bytes
    for (int offset = 0; 
        offset < (response.length + chunkSize - 1) / chunkSize; offset++) {
      // Only the final chunk can be shorter; it asks for the remainder after whole chunks. When
      // the length is an exact multiple of chunkSize, the final test is not strictly greater, so a
      // full chunk is requested.
      int recvLength = 
        (offset + 1) * chunkSize > response.length ? 
          response.length % chunkSize : 
            chunkSize;
      int readBytes = connection.bulkTransfer(readEndpoint, 
        tempBuffer, recvLength, timeout);
      // Zero or negative reads always count as failure. A short read counts only for multi-chunk
      // responses, so a single-chunk reply may come back shorter than requested and is still
      // copied.
      if (readBytes <= 0 || readBytes < recvLength && response.length > chunkSize) {
        res = readBytes;
        throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
        break;
      }
      // The copy uses the actual readBytes, so after a short single-chunk read the tail of
      // response keeps its previous contents.
      System.arraycopy(tempBuffer, 0, response, offset * chunkSize, 
        readBytes);
      res += readBytes;
    }
    return res;
  }
  
  /**
   * Runs three exchanges in order: a status query (which also sets lastStatus and subVersion), a
   * chip version query, then a 1024-byte information block. It reuses one 12-byte buffer for the
   * first two, so the second reply overwrites the first.
   */
  @Override
  public final DeviceDescription getDescription(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    // Unlocked devices need a live connection object; locked devices only need to report
    // isConnected, because their transfers go through the device's own read and write methods.
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] buffer = new byte[12];
    byte[] devParams = { -1, -86, 1, 0, 12, -73, 0, 0, 0, 
      0, 0, -70 };
    
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, devParams, 1000);
        readResponse(connection, readEndpoint, buffer, 1000);
      } else {
        device.writeUsbBytes(devParams, 12, 1000);
        device.readUsbBytes(buffer, 12, 1000);
      }
    }
    // Byte 6 acts as the reply status: zero gives the unsigned value of byte 7, for example 0xC8
    // gives 200; anything else gives -1.
    this.lastStatus = (buffer[6] == 0 ? buffer[7] & 0xFF : -1);
    
    
    this.subVersion = (buffer[8] & 0xFF);
    
    byte[] chipId = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 
      0, 0, 63 };
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, chipId, 1000);
        readResponse(connection, readEndpoint, buffer, 1000);
      } else {
        device.writeUsbBytes(chipId, 12, 1000);
        device.readUsbBytes(buffer, 12, 1000);
      }
    }
    // Joins byte 7 (high) and byte 8 (low, unsigned) into a 16-bit value, then prints it as
    // tens.units. For bytes 0 and 23 the value is 23 and the string is "2.3".
    int chipVersion = 0xFFFF & (buffer[7] << 8 | (buffer[8] & 0xFF));
    String chipIdStr = String.format("%d.%d", 
      new Object[] { Integer.valueOf(chipVersion / 10), 
        Integer.valueOf(chipVersion % 10) });
    
    
    // The information block is read into 1024 bytes in one chunk. On the unlocked path a shorter
    // reply is accepted, leaving the rest of the buffer zero.
    byte[] buffer_ = new byte[1024];
    byte[] exFlags = { -1, -86, 1, 4, 0, -90, 0, 0, 0, 0, 
      0, -93 };
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, exFlags, 1000);
        readResponse(connection, readEndpoint, buffer_, 1000);
      } else {
        device.writeUsbBytes(exFlags, 12, 1000);
        device.readUsbBytes(buffer_, 1024, 1000);
      }
    }
    // parse the fixed-offset fields of the device information block
    byte[] tempBuf = new byte[256];
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 0, tempBuf, 0, 4);
    // Each field is copied into a zeroed 256-byte buffer, and trim() removes code points up to
    // U+0020, including NUL. This strips zero padding from fixed-width text fields.
    String protocolVersion = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 4, tempBuf, 0, 12);
    String sdkVersion = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 16, tempBuf, 0, 30);
    String sensorSN = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 46, tempBuf, 0, 12);
    String sensorVersion = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 58, tempBuf, 0, 2);
    String imgGap = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 60, tempBuf, 0, 4);
	String dll_minimum_Version = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 68, tempBuf, 0, 20);
    String driverVersion = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 88, tempBuf, 0, 2);
    // Two-byte fields are little-endian: bytes 0x00, 0x01 at offsets 88–89 give 0x0100 = 256.
    int imageWidth = (tempBuf[1] & 0xFF) << 8 | 
      tempBuf[0] & 0xFF;
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 90, tempBuf, 0, 2);
    int imageHeight = (tempBuf[1] & 0xFF) << 8 | 
      tempBuf[0] & 0xFF;
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 92, tempBuf, 0, 8);
    String productName = new String(tempBuf).trim();
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 100, tempBuf, 0, 2);
    int dpi = (tempBuf[1] & 0xFF) << 8 | tempBuf[0] & 0xFF;
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 102, tempBuf, 0, 2);
    
    // Offsets 102–103 are copied but not parsed; the Builder always receives the constant 500
    // here.
    int M_TYPE = 500;
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 104, tempBuf, 0, 1);
    // A flag is true only when its byte is the ASCII character '1'. A raw value of 1 becomes a
    // control character that trim() removes, so the flag reads false.
    boolean hasFlashStorage = new String(tempBuf).trim().equals("1");
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 105, tempBuf, 0, 1);
    boolean hasBarCodeScanner = new String(tempBuf).trim().equals("1");
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 106, tempBuf, 0, 1);
    boolean hasSecurity = new String(tempBuf).trim().equals("1");
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 107, tempBuf, 0, 1);
    boolean hasMatchOnCard = new String(tempBuf).trim().equals("1");
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 108, tempBuf, 0, 1);
    boolean hasFastMode = new String(tempBuf).trim().equals("1");
    
    Arrays.fill(tempBuf, (byte) 0);
    System.arraycopy(buffer_, 109, tempBuf, 0, 1);
    boolean singleChipId = new String(tempBuf).trim().equals("1");
    
    // Offset 111 is passed as a raw signed byte; offset 110 is not read.
    byte chipID = buffer_[111];
    
    
    return new DeviceDescription.Builder(protocolVersion, sdkVersion, sensorSN, 
      sensorVersion, imgGap, dll_minimum_Version, chipIdStr, 
      driverVersion, imageWidth, imageHeight, 
      productName, dpi, M_TYPE, 
      hasFlashStorage, hasBarCodeScanner, hasSecurity, 
      hasMatchOnCard, hasFastMode, singleChipId, this.subVersion, 
      this.lastStatus, chipID).build();
  }
  
  
  /**
   * Reports API_NOT_SUPPORTED through throwIfError; the return value 1 is reached only if that
   * call returns normally.
   */
  @Override
  public final int setLed(TrustFingerDevice device, LedIndex index, LedStatus status)
    throws TrustFingerException
  {
    throwIfError(new TrustFingerError(TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
    return 1;
  }
  
  
  /**
   * Same unsupported report as setLed; null is returned only if throwIfError returns.
   */
  @Override
  public final LedStatus getLedStatus()
    throws TrustFingerException
  {
    throwIfError(new TrustFingerError(TrustFingerException.Type.API_NOT_SUPPORTED.toCode()));
    return null;
  }
  
  
  /**
   * Sends a single open frame and treats status byte 6 of the 12-byte reply as the result: zero
   * means opened, any other value means false rather than an error.
   */
  @Override
  public final boolean openDevice(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] openCommand = { -1, -86, 1, 0, 12, 1, 0, 0, 0, 
      0, 0, 12 };
    byte[] response = new byte[12];
    
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, openCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      } else {
        device.writeUsbBytes(openCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    
    if (response[6] == 0) {
      return true;
    }
    return false;
  }
  
  /**
   * Two exchanges: a 12-byte header command whose reply is read but not inspected here, then the
   * image command. The image read is width × height bytes taken from
   * device.getDeviceDescription(), so a description must already be stored on the device.
   */
  @Override
  public final byte[] captureImage(TrustFingerDevice device, int[] value)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] headerCommand = { -1, -86, 1, 0, 12, -112, 0, 0, 0, 
      0, 0, -99 };
    byte[] response = new byte[12];
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, headerCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      } else {
        device.writeUsbBytes(headerCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    byte[] command = { -1, -86, 1, 104, 0, 10, 0, 0, 0, 
      0, 0, 99 };
    // For a 256 × 360 description, this is 92160 bytes, which readResponse splits into six bulk
    // reads.
    byte[] image = new byte[device.getDeviceDescription().getImageWidth() * 
                            device.getDeviceDescription().getImageHeight()];
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, command, 1000);
        
        readResponse(connection, readEndpoint, image, 1000);
      } else {
        device.writeUsbBytes(command, 12, 1000);
        device.readUsbBytes(image, image.length, 1000);
      }
    }
    return image;
  }
  
  
  /**
   * Runs the same two exchanges as captureImage, but validates the header reply's status byte
   * afterwards.
   */
  @Override
  public final byte[] readTemplate(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] headerCommand = { -1, -86, 1, 0, 12, -112, 0, 0, 0, 
      0, 0, -99 };
    byte[] response = new byte[12];
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, headerCommand, 1000);
        readResponse(connection, readEndpoint, response, 1000);
      } else {
        device.writeUsbBytes(headerCommand, 12, 1000);
        device.readUsbBytes(response, 12, 1000);
      }
    }
    byte[] command = { -1, -86, 1, 104, 0, 10, 0, 0, 0, 
      0, 0, 99 };
    byte[] image = new byte[device.getDeviceDescription().getImageWidth() * 
                            device.getDeviceDescription().getImageHeight()];
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, command, 1000);
        
        readResponse(connection, readEndpoint, image, 1000);
      } else {
        device.writeUsbBytes(command, 12, 1000);
        device.readUsbBytes(image, image.length, 1000);
      }
    }
    // Status 0 and 2 are accepted; 3 maps to CAPTURE_FAIL and any other value to CAPTURE_ERROR.
    // The check runs only after the image transfer, so the image bytes are always read before a
    // bad status is reported.
    if ((response[6] != 0) && (response[6] != 2)) {
      if (response[6] == 3) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_FAIL.toCode()));
      } else {
        throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_ERROR.toCode()));
      }
    }
    return image;
  }
  
  /**
   * Reads the chip version the same way getDescription does, then sends one of two frames chosen
   * by that version. No reply is read for either, and the method always returns 0 unless an error
   * is raised on the way.
   */
  @Override
  public final int getDeviceState(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] buffer = new byte[12];
    byte[] chipId = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 
      0, 0, 63 };
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, chipId, 1000);
        readResponse(connection, readEndpoint, buffer, 1000);
      } else {
        device.writeUsbBytes(chipId, 12, 1000);
        device.readUsbBytes(buffer, 12, 1000);
      }
    }
    // Uses the same tens.units scale as getDescription: bytes 0 and 19 give 19, which is below 20
    // and selects the 13-byte frame, while 0 and 20 give 20 and select the 12-byte one.
    int currentVersion = 0xFFFF & (buffer[7] << 8 | (buffer[8] & 0xFF));
    
    // firmware below version 2.0 expects a different command frame
    if (currentVersion < 20) {
      byte[] resetCommand = { -17, 1, -1, -1, -1, -1, 1, 0, 4, 
        26, 0, 0, 31 };
      synchronized (device) {
        if (!device.isLocked()) {
          sendCommand(connection, writeEndpoint, resetCommand, 1000);
        } else {
          device.writeUsbBytes(resetCommand, resetCommand.length, 1000);
        }
      }
    } else {
      byte[] resetCommand = { -1, -86, 1, 0, 12, -80, 0, 0, 0, 
        0, 0, -67 };
      synchronized (device) {
        if (!device.isLocked()) {
          sendCommand(connection, writeEndpoint, resetCommand, 1000);
        } else {
          device.writeUsbBytes(resetCommand, resetCommand.length, 1000);
        }
      }
    }
    return 0;
  }
  
  
  /**
   * Builds the result from two 12-byte queries into the same buffer, each formatted from bytes 7
   * and 8, joined by a comma, for example "2.3,1.0".
   */
  @Override
  public final String getSerialNumber(TrustFingerDevice device)
    throws TrustFingerException
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] buffer = new byte[12];
    
    byte[] chipId = { -1, -86, 1, 0, 12, 50, 0, 0, 0, 
      0, 0, 63 };
    
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, chipId, 1000);
        readResponse(connection, readEndpoint, buffer, 1000);
      } else {
        device.writeUsbBytes(chipId, 12, 1000);
        device.readUsbBytes(buffer, 12, 1000);
      }
    }
    String serialNumber1;
    // Product 16384 prints only byte 7, as a signed decimal, so 0xFF appears as "-1". Other
    // products get the tens.units form.
    if (device.getUsbDevice().getProductId() == 16384) {
      serialNumber1 = String.format("%d", 
        new Object[] { Byte.valueOf(buffer[7]) });
    } else {
      int chipVersion = 0xFFFF & (buffer[7] << 8 | (buffer[8] & 0xFF));
      serialNumber1 = String.format("%d.%d", 
        new Object[] { Integer.valueOf(chipVersion / 10), 
          Integer.valueOf(chipVersion % 10) });
    }
    byte[] chipName = { -1, -86, 1, 0, 12, 96, 0, 0, 0, 
      0, 0, 109 };
    
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, chipName, 1000);
        readResponse(connection, readEndpoint, buffer, 1000);
      } else {
        device.writeUsbBytes(chipName, 12, 1000);
        device.readUsbBytes(buffer, 12, 1000);
      }
    }
    // The second reply always uses tens.units: bytes 0 and 10 give 10, which prints as "1.0".
    int chipVersion = 0xFFFF & (buffer[7] << 8 | (buffer[8] & 0xFF));
    String serialNumber2 = String.format("%d.%d", 
      new Object[] { Integer.valueOf(chipVersion / 10), 
        Integer.valueOf(chipVersion % 10) });
    
    String serialNumber = serialNumber1 + "," + serialNumber2;
    
    return serialNumber;
  }
  
  /**
   * No USB traffic happens here; the value is handed to the device object via setLfdValue.
   */
  @Override
  public final void setSensitivity(TrustFingerDevice device, int value)
    throws TrustFingerException
  {
    device.setLfdValue(value);
  }
  
  /**
   * Converts "major.minor" into major × 10 + minor, matching the chip version scale: "2.3" gives
   * 23. A string without a dot makes digits[1] out of range, and non-digits make parseInt throw.
   */
  private static int log(String version)
  {
    String[] digits = version.split("\\.");
    return Integer.parseInt(digits[0]) * 10 + Integer.parseInt(digits[1]);
  }
  
  /**
   * Sends one frame using the lock-dependent path, then reads a fixed 92160 bytes through
   * readResponse with a 3000 ms timeout per chunk. There is no 12-byte reply step in between.
   */
  @Override
  public final byte[] getRawInfo(TrustFingerDevice device)
  {
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    UsbDeviceConnection connection = null;
    if (!device.isLocked()) {
      connection = device.getUsbConnection();
      writeEndpoint = device.getWriteEndpoint();
      readEndpoint = device.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    } else {
      if (!device.isConnected()) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
      
    }
    byte[] captureCommand = { -1, -86, 1, 0, 12, -63, 0, 0, 0, 
      0, 0, 0 };
    
    synchronized (device) {
      if (!device.isLocked()) {
        sendCommand(connection, writeEndpoint, captureCommand, 1000);
      } else {
        device.writeUsbBytes(captureCommand, 12, 1000);
      }
    }
    byte[] image = new byte[92160];
    readResponse(connection, readEndpoint, image, 3000);
    return image;
  }
  
  /**
   * Returns lastStatus as set by getDescription, or -1 before that call.
   */
  @Override
  public final int getSensorWidth() {
    return this.lastStatus;
  }
  
  /**
   * Returns subVersion, which is byte 8 of the first getDescription reply, or -1 before
   * getDescription has run.
   */
  @Override
  public final int getSensorHeight() {
    return this.subVersion;
  }
}
