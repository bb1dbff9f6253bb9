/*
 * Drives a USB fingerprint reader by exchanging 12-byte command frames with it and parsing the
 * fixed-layout replies. Each public operation picks one of two I/O paths: the raw Android
 * UsbDeviceConnection through writeCommand and readData, or the TrustFingerDevice's own
 * writeUsbBytes and readUsbBytes when the device reports itself locked. Every command-and-reply
 * exchange runs inside synchronized(usbDevice), so two threads using one device through this
 * driver cannot interleave a frame with another's reply. Short status replies carry a result code
 * in byte 6 and a version number in bytes 7 and 8. Image capture and template reading send three
 * commands in order: a 256-byte block fetch, a status check, then a raw pixel read that
 * rawCalibrateOpencvWH turns into the returned image using the description already stored on the
 * device.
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

public final class UsbFingerDriver extends DeviceDriver {
  /**
   * Runtime class name, used as the Log tag by getDeviceState and getSerialNumber.
   */
  private final String tag = getClass().getName();
  /**
   * Evaluates to 16384. This is both the largest single bulkTransfer that readData requests and
   * the size of its scratch buffer.
   */
  private static final int chunkSize = Math.min(36864, 16384);

  /**
   * matchesDevice and supportsProduct scan this table, reading each entry's imageWidth and
   * imageHeight fields, so a new device must put its IDs where those fields take them.
   */
  private static final DeviceInfo[] supportedDevices = new DeviceInfo[]{
      new DeviceInfo(10477, 4388, 700, 400, 500, 500),
  };

  private boolean opened;

  @Override
  public final boolean matchesDevice(UsbDevice device) {


    final DeviceDriver.DeviceInfo[] devices;
    final int count = (devices = supportedDevices).length;

    for (int i = 0; i < count; ++i) {
      final DeviceDriver.DeviceInfo info = devices[i];
      if (device.getVendorId() == info.imageWidth && device.getProductId() == info.imageHeight) {
        return true;
      }
    }

    return false;
  }

  @Override
  public final boolean supportsProduct(int productId) {


    final DeviceDriver.DeviceInfo[] devices;
    final int count = (devices = supportedDevices).length;

    for (int i = 0; i < count; ++i) {
      if (productId == devices[i].imageHeight) {
        return true;
      }
    }

    return false;
  }

  /**
   * Sends one command frame over the raw connection and returns the number of bytes the bulk write
   * reports, or hands a control or write failure to throwIfError.
   */
  private static int writeCommand(UsbDeviceConnection connection, UsbEndpoint writeEndpoint,
                                  byte[] cmd, int timeout) throws TrustFingerException {

    int i;
    byte[] buffer = new byte[2];
    // 0xC0 is a device-to-host vendor request to the device. The reader must answer with exactly
    // two bytes, both zero, before the frame is written; any other reply is reported as a
    // control-transfer error.
    if ((i = connection.controlTransfer(0xC0, 0, 12, 0, buffer, 2, 1000)) != 2 || buffer[0] != 0 || buffer[1] != 0) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_CONTROL_ERROR.toCode()));
    }
    // Only the first 12 bytes of cmd are written, with a fixed 1000 ms timeout. Every frame built
    // in this class is exactly 12 bytes long.
    if ((i = connection.bulkTransfer(writeEndpoint, cmd, 12, 1000)) < 0) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_WRITE_ERROR.toCode()));
    }
    return i;

  }

  /**
   * Fills data by reading in chunkSize pieces, copying each piece to its offset, and returns the
   * total byte count. On a failed read it returns that read's result instead.
   */
  private static int readData(UsbDeviceConnection connection, UsbEndpoint readEndpoint,
                              byte[] data, int timeout) throws TrustFingerException {

    int readBytes = 0;
    byte[] buffer = new byte[chunkSize];
    // The part count is a ceiling division. For example, 800*600 = 480000 bytes gives (480000 +
    // 16383) / 16384 = 30 parts.
    for (int part = 0; part < (data.length + chunkSize - 1) / chunkSize; ++part) {
      // Only the last part can be shorter. For 480000 bytes, part 29 ends at 491520, which is past
      // the end, so it asks for 480000 % 16384 = 4864 bytes. An exact multiple such as 16384 never
      // hits this branch, so the modulo never yields zero.
      int len = chunkSize * (part + 1) > data.length ? data.length % chunkSize : chunkSize;
      int read;
      if ((read = connection.bulkTransfer(readEndpoint,
          buffer, len, timeout)) <= 0 || read < len && data.length > chunkSize) {
        readBytes = read;
        throwIfError(new TrustFingerError(TrustFingerException.Type.TRANSFER_READ_ERROR.toCode()));
        break;
      }
      // Copies only the bytes actually read, so any unfilled tail of a single-chunk buffer keeps
      // its zero initial value.
      System.arraycopy(buffer, 0, data, part * chunkSize, read);
      readBytes += read;
    }
    return readBytes;

  }


  @Override
  public final DeviceDescription getDescription(TrustFingerDevice usbDevice) throws TrustFingerException {

    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    // When unlocked, the method uses the raw connection and endpoints, and a null connection is
    // reported as DEVICE_GET_CONNECTION_FAIL. When locked, it checks only isConnected, and all I/O
    // goes through usbDevice's own read and write methods. Every command method below repeats this
    // pattern.
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] buffer = new byte[12];
    byte[] cmdGetVersion = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 50,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 63};
    byte[] f = cmdGetVersion;
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    // The version is big-endian in bytes 7 and 8, masked to 16 bits so a negative high byte does
    // not sign-extend. For example, bytes 0 and 54 give 54, which is formatted as "5.4".
    int versionCode = 65535 & (buffer[7] << 8 | (buffer[8] & 255));
    String fwVersion = String.format("%d.%d", new Object[]{versionCode / 10, versionCode % 10});
    byte[] cmdGetInfo;
    // The reply is read into 1024 bytes, but the parser below consumes only offsets 0 to 111.
    byte[] infoBuffer = new byte[1024];
    f = cmdGetInfo = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 4, (byte) 0, (byte) 166, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 163};
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, infoBuffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, 12, 1000);
        usbDevice.readUsbBytes(infoBuffer, 1024, 1000);
      }
    }
    // This is a 256-byte scratch area. Each field is copied to its start, and new String decodes
    // the whole buffer with the platform charset.
    byte data[] = new byte[256];
    int index = 0;
    // Clearing before every copy matters. Without it, the 12-byte manufacturer field would still
    // hold bytes 12 to 29 of the 30-byte device name copied just before it.
    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 4);
    index += 4;
    // trim strips trailing NUL characters, since they are at or below U+0020. A field shorter than
    // its slot therefore comes back without padding.
    String modelName = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 12);
    index += 12;
    String serialNumber = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 30);
    index += 30;
    String deviceName = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 12);
    index += 12;
    String manufacturer = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 2);
    index += 2;
    String hardwareVersion = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 4);
    index += 4;
    String manufacturerCode = new String(data).trim();

    // four bytes are skipped here
    index += 4;

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 20);
    index += 20;
    String firmwareDate = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 2);
    index += 2;
    // Image sizes and DPI values are little-endian, unlike the version. For example, bytes 0x20
    // and 0x03 give 0x0320 = 800.
    int actualImageWidth = (data[1] & 255) << 8 | data[0] & 255;

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 2);
    index += 2;
    int actualImageHeight = (data[1] & 255) << 8 | data[0] & 255;

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 8);
    index += 8;
    String sensorName = new String(data).trim();

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 2);
    index += 2;
    int imageDPIX = (data[1] & 255) << 8 | data[0] & 255;

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 2);
    index += 2;
    int imageDPIY = (data[1] & 255) << 8 | data[0] & 255;

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    // A flag is true only when its byte is the ASCII character '1'. A raw byte value of 1 decodes
    // to U+0001, which trims to an empty string and so reads as false.
    boolean isTPE = new String(data).trim().equals("1");

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    boolean isLowVoltage = new String(data).trim().equals("1");

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    boolean isFscFinger = new String(data).trim().equals("1");

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    boolean isNIR = new String(data).trim().equals("1");

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    boolean isESD = new String(data).trim().equals("1");

    Arrays.fill(data, (byte) 0);
    System.arraycopy(infoBuffer, index, data, 0, 1);
    index += 1;
    boolean isInterChart = new String(data).trim().equals("1");

    // one byte is skipped before the rotate angle
    index += 1;
    // The rotate angle is the raw signed byte at offset 111, after the six flags at offsets 104 to
    // 109 and the skipped byte at 110.
    byte setRotateAngle = infoBuffer[index];

    return (new DeviceDescription.Builder(modelName, serialNumber, deviceName, manufacturer, hardwareVersion,
        manufacturerCode, fwVersion, firmwareDate, actualImageWidth, actualImageHeight, sensorName,
        imageDPIX, imageDPIY, isTPE, isLowVoltage, isFscFinger, isNIR, isESD, isInterChart,
        setRotateAngle)).build();

  }


  @Override
  public final int setLed(TrustFingerDevice usbDevice, LedIndex ledIndex, LedStatus ledStatus) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte f[] = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 52, (byte) 3,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};
    byte[] buffer = new byte[12];

    // Byte 6 selects the LED: 3 for RED and 2 for GREEN. Any other index keeps the template's 3.
    switch(ledIndex) {
      case RED:
        f[6] = (byte)3;
        break;
      case GREEN:
        f[6] = 2;
    }

    // Byte 7 is 1 for OPEN and 0 for CLOSE. Any other status keeps the template's 0.
    switch(ledStatus) {
      case OPEN:
        f[7] = 1;
        break;
      case CLOSE:
        f[7] = 0;
    }

    // The last byte is the only frame byte computed at run time in this class, taken by
    // CommonUtil.calculateLRC over the leading bytes. It must be set after bytes 6 and 7 are
    // filled in, because it covers them.
    f[11] = CommonUtil.calculateLRC(f, 0, 10);
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    // The byte is widened with sign extension, so a reply byte of 0xFF becomes -1.
    int errorCode = buffer[6];
    return errorCode;
  }

  @Override
  public final LedStatus getLedStatus() throws TrustFingerException {
    return null;
  }

  @Override
  public final boolean openDevice(TrustFingerDevice usbDevice) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte f[] = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 1,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 12};
    byte[] buffer = new byte[12];
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    int errorCode = buffer[6];

    if (errorCode == 0) {
      return true;
    }
    return false;
  }

  private static void getCallerName() {
  }

  @Override
  public final byte[] captureImage(TrustFingerDevice usbDevice, int[] info) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }

    byte deivceInfoBuff[] = new byte[256];
    byte buffer[] = new byte[12];

    // The 256-byte reply is not parsed here. It is passed unchanged as an input to
    // rawCalibrateOpencvWH.
    byte[] f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 1, (byte) 0, (byte) 164, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 164};

    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, deivceInfoBuff, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(deivceInfoBuff, deivceInfoBuff.length, 1000);
      }
    }

    f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 144, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 157};

    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }

    // Only status 0 leads to a pixel read. Status 2 skips both error branches and the method
    // returns null. Status 3 raises CAPTURE_FAIL, and any other status raises CAPTURE_ERROR.
    int errorCode = buffer[6];
    if (errorCode == 0) {

      // That is 800*600 = 480000 bytes, read in 30 chunks. It has a 5000 ms per-chunk timeout
      // instead of the 1000 ms used for short replies.
      byte imgbuff[] = new byte[800 * 600];
      byte[] g = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 83, (byte) 0, (byte) 10, (byte) 0,
          (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 88};

      synchronized (usbDevice) {
        if (!usbDevice.isLocked()) {
          writeCommand(connection, writeEndpoint, g, 1000);
          readData(connection, readEndpoint, imgbuff, 5000);
        } else {
          usbDevice.writeUsbBytes(g, g.length, 1000);
          usbDevice.readUsbBytes(imgbuff, imgbuff.length, 5000);
        }
      }
      Result imgResult;
      // The target width and height come from usbDevice.getDeviceDescription(), so a description
      // must already be stored on the device. A non-success error code from the calibration is
      // handed to throwIfError.
      if ((imgResult = usbDevice.rawCalibrateOpencvWH(imgbuff, 800, 600, deivceInfoBuff, usbDevice
          .getDeviceDescription().getImageWidth(), usbDevice.getDeviceDescription().getImageHeight()
          ))
          .error != TrustFingerException.Type.SUCCESS.toCode()) {

        throwIfError(new TrustFingerError(imgResult.error));
      }

      return (byte[]) imgResult.data;
    }

    if (errorCode != 2) {
      if (errorCode == 3) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_FAIL.toCode()));
      } else {
        throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_ERROR.toCode()));
      }
    }

    return null;
  }


  @Override
  public final byte[] readTemplate(TrustFingerDevice usbDevice) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }


    byte deivceInfoBuff[] = new byte[256];
    byte buffer[] = new byte[12];
    // This parses the stored description before any USB traffic, turning "5.4" into 5*10+4 = 54. A
    // version without a dot or with non-numeric parts throws before anything is sent.
    String fwVersion = usbDevice.getDeviceDescription().getFwVersion();
    String[] versionParts = fwVersion.split("\\.");
    int fwMainVer = Integer.parseInt(versionParts[0]);
    int fwSubVer = Integer.parseInt(versionParts[1]);
    int fwCombinVer = fwMainVer * 10 + fwSubVer;

    byte[] f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 1, (byte) 0, (byte) 164, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 164};

    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, deivceInfoBuff, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(deivceInfoBuff, deivceInfoBuff.length, 1000);
      }
    }

    // This is the same frame that openDevice sends. Here status 2 is the only value that
    // continues, whereas status 0 continues in captureImage.
    f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 1, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 12};
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }

    int errorCode = buffer[6];
    if (errorCode != 2) {
      if (errorCode == 3) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_FAIL.toCode()));
        return null;
      }
      throwIfError(new TrustFingerError(TrustFingerException.Type.CAPTURE_ERROR.toCode()));
      return null;
    }

    // Firmware below 54, such as "5.3" = 53, uses the command that yields an 800x400 frame: 320000
    // bytes in 20 chunks. Version 54 and above use the same 800x600 command as captureImage.
    if (fwCombinVer < 54) {
      byte imgbuff[] = new byte[800 * 400];
      byte[] g = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 226, (byte) 0, (byte) 10, (byte) 0,
          (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 233};
      synchronized (usbDevice) {
        if (!usbDevice.isLocked()) {
          writeCommand(connection, writeEndpoint, g, 1000);
          readData(connection, readEndpoint, imgbuff, 5000);
        } else {
          usbDevice.writeUsbBytes(g, g.length, 1000);
          usbDevice.readUsbBytes(imgbuff, imgbuff.length, 5000);
        }
      }
      Result imgResult;
      if ((imgResult = usbDevice.rawCalibrateOpencvWH(imgbuff, 800, 400, deivceInfoBuff, usbDevice
          .getDeviceDescription().getImageWidth(), usbDevice.getDeviceDescription().getImageHeight()
          ))
          .error != TrustFingerException.Type.SUCCESS.toCode()) {

        throwIfError(new TrustFingerError(imgResult.error));
      }

      return (byte[]) imgResult.data;

    } else {
      byte imgbuff[] = new byte[800 * 600];
      byte[] g = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 83, (byte) 0, (byte) 10, (byte) 0,
          (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 88};
      synchronized (usbDevice) {
        if (!usbDevice.isLocked()) {
          writeCommand(connection, writeEndpoint, g, 1000);
          readData(connection, readEndpoint, imgbuff, 5000);
        } else {
          usbDevice.writeUsbBytes(g, g.length, 1000);
          usbDevice.readUsbBytes(imgbuff, imgbuff.length, 5000);
        }
      }
      Result imgResult;
      if ((imgResult = usbDevice.rawCalibrateOpencvWH(imgbuff, 800, 600, deivceInfoBuff, usbDevice
          .getDeviceDescription().getImageWidth(), usbDevice.getDeviceDescription().getImageHeight()
          ))
          .error != TrustFingerException.Type.SUCCESS.toCode()) {

        throwIfError(new TrustFingerError(imgResult.error));
      }

      return (byte[]) imgResult.data;
    }
  }


  @Override
  public final int getDeviceState(TrustFingerDevice usbDevice) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] buffer = new byte[12];
    byte[] f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 50,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 63};
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    // The decoded version is used only for the log line.
    int versionCode = 65535 & (buffer[7] << 8 | (buffer[8] & 255));
    String fwVersion = String.format("%d.%d", new Object[]{versionCode / 10, versionCode % 10});
    Log.i(tag, "fwVersion:" + fwVersion);
    f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 176, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 189};
    // this command is sent without reading a response
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
      }
    }
    // The returned value is always 0, whatever the device replied to either command.
    return 0;
  }

  @Override
  public final String getSerialNumber(TrustFingerDevice usbDevice) throws TrustFingerException {
    UsbDeviceConnection connection = null;
    UsbEndpoint writeEndpoint = null;
    UsbEndpoint readEndpoint = null;
    if (!usbDevice.isLocked()) {
      connection = usbDevice.getUsbConnection();
      writeEndpoint = usbDevice.getWriteEndpoint();
      readEndpoint = usbDevice.getReadEndpoint();
      if (connection == null) {
        throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
      }
    } else if (!usbDevice.isConnected()) {
      throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
    }
    byte[] buffer = new byte[12];
    byte[] f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 50,
        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 63};
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    int versionCode = 65535 & (buffer[7] << 8 | (buffer[8] & 255));
    String fwVersion = String.format("%d.%d", new Object[]{versionCode / 10, versionCode % 10});
    Log.i(tag, "fwVersion:" + fwVersion);
    // The second query reuses buffer. Overwriting it is harmless because the first version was
    // already formatted into fwVersion.
    f = new byte[]{(byte) 255, (byte) 170, (byte) 1, (byte) 0, (byte) 12, (byte) 96, (byte) 0, (byte) 0,
        (byte) 0, (byte) 0, (byte) 0, (byte) 109};
    synchronized (usbDevice) {
      if (!usbDevice.isLocked()) {
        writeCommand(connection, writeEndpoint, f, 1000);
        readData(connection, readEndpoint, buffer, 1000);
      } else {
        usbDevice.writeUsbBytes(f, f.length, 1000);
        usbDevice.readUsbBytes(buffer, buffer.length, 1000);
      }
    }
    versionCode = 65535 & (buffer[7] << 8 | (buffer[8] & 255));
    String minFwVersion = String.format("%d.%d", new Object[]{versionCode / 10, versionCode % 10});
    Log.i(tag, "minFwVersion:" + minFwVersion);
    // This produces, for example, "5.4,5.0": the firmware version, then the version from the
    // second query.
    fwVersion = fwVersion + "," + minFwVersion;
    return fwVersion;
  }

  @Override
  public final void setSensitivity(TrustFingerDevice usbDevice, int level) throws TrustFingerException {
    usbDevice.setLfdValue(level);
  }


  /**
   * Uses the same arithmetic as readTemplate's inline parse: "5.4" gives 54. A string without a
   * dot throws ArrayIndexOutOfBoundsException, and a non-numeric part throws
   * NumberFormatException.
   */
  private static int parseVersion(String fwVersion) {
    String[] parts = fwVersion.split("\\.");
    return Integer.parseInt(parts[0]) * 10 + Integer.parseInt(parts[1]);
  }
}
