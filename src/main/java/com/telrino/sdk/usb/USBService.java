/*
 * Manages one USB serial link. It lists attached devices through the default prober and connects
 * to the first entry. If no permission is held yet, it asks for it by broadcast, and the receiver
 * retries the connection once the user answers. A connected port runs at 19200 8N1, with a
 * USBSendRecv reader that calls back into this class. Received chunks go into one static byte
 * FIFO, which the static input stream drains. The output stream writes straight to the current
 * port, so connectToUSB must succeed before it is used.
 */
package com.telrino.sdk.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.telrino.sdk.usb.driver.UsbSerialDriver;
import com.telrino.sdk.usb.driver.UsbSerialPort;
import com.telrino.sdk.usb.driver.UsbSerialProber;
import com.telrino.sdk.usb.model.USBDevice;
import com.telrino.sdk.usb.util.USBSendRecv;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class USBService implements USBSendRecv.Listener {
    private static final String TAG = USBService.class.getSimpleName();
    private static final int FIRST_IN_LIST = 0;
    /**
     * Action of the permission PendingIntent and the only action the receiver handles; the grant
     * intent is limited to this app's package.
     */
    private static final String INTENT_ACTION_GRANT_USB = "package com.esys.prowess.usb.GRANT_USB";
    private final BroadcastReceiver broadcastReceiver;
    private final Handler mainLooper;
    private final Context context;

    /**
     * Static, so bytes queued through any instance are what the shared static input stream reads;
     * the capacity given to ByteFIFO is 250000.
     */
    private static ByteFIFO qDeviceTxData;
    static {
        qDeviceTxData = new ByteFIFO(250000);
    }


    private enum UsbPermission {Unknown, Requested, Granted, Denied}

    /**
     * Starts as Unknown; connectToUSB asks for permission only in that state, so a later failed
     * open after Requested or Denied disconnects instead of asking again.
     */
    private UsbPermission usbPermission = UsbPermission.Unknown;
    private UsbManager usbManager;
    private UsbSerialPort usbSerialPort;
    private USBSendRecv usbSendRecv;

    public USBService(Context context){
        this.context = context;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Stores Granted or Denied from the system's extra, then retries the whole
                // connection; an exception is printed rather than thrown because onReceive has no
                // caller to report to.
                if (INTENT_ACTION_GRANT_USB.equals(intent.getAction())) {
                    usbPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ?
                            UsbPermission.Granted : UsbPermission.Denied;
                    try {
                        connectToUSB();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        mainLooper = new Handler(Looper.getMainLooper());
        // On API 33 and up the receiver is registered as not exported, so only broadcasts from
        // within the app reach it; older APIs lack that flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, new IntentFilter(INTENT_ACTION_GRANT_USB), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(broadcastReceiver, new IntentFilter(INTENT_ACTION_GRANT_USB));
        }
    }

    /**
     * Called by USBSendRecv with each received chunk; the chunk is logged as text and appended to
     * the shared FIFO, and if add throws it is dropped after the trace is printed.
     */
    @SuppressWarnings("WeakerAccess")
    @Override
    public void onNewData(byte[] data) {
        Log.e(TAG, "onNewData : "+ new String(data));
        try {
            qDeviceTxData.add(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reader failure tears down the connection through disconnect, which also unregisters the
     * permission receiver.
     */
    @Override
    public void onRunError(Exception e) {
        Log.e(TAG, "onRunError : "+ e);
        disconnect();
    }

    public void connectToUSB() throws IOException {
        // Stops any previous reader and port first, so a retry from the receiver does not leave an
        // old read loop feeding the FIFO.
        closePort();
        usbSerialPort = null;
        usbManager = null;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        ArrayList<USBDevice> USBDevices = getUSBDevices();
        // With nothing attached it returns quietly and leaves usbSerialPort null.
        if(USBDevices.isEmpty()) {
            return;
        }

        USBDevice usbDevice = USBDevices.get(FIRST_IN_LIST);

        UsbSerialDriver usbSerialDriver;
        // The first entry can be a device with no matching driver, since getUSBDevices also lists
        // those; the probe then returns null here.
        usbSerialDriver = connectUSB(getDevice(usbDevice.device.getDeviceId()));

        if (usbSerialDriver == null) {
            Log.e(TAG, "Connection failed : no driver for device");
            return;
        }

        UsbDeviceConnection usbDeviceConnection;

        usbDeviceConnection = openDevice(usbDevice.device.getDeviceId());

        // First attempt without permission: it marks Requested, sends the request and returns. The
        // answer arrives in the receiver, which calls this method again. The intent is mutable so
        // the system can add the grant extra.
        if (usbDeviceConnection == null && usbPermission == UsbPermission.Unknown && !usbManager.hasPermission(usbSerialDriver.getDevice())) {
            usbPermission = UsbPermission.Requested;
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_MUTABLE : 0;
            Intent grantIntent = new Intent(INTENT_ACTION_GRANT_USB);
            grantIntent.setPackage(context.getPackageName());
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(context, 0, grantIntent, flags);
            usbManager.requestPermission(usbSerialDriver.getDevice(), usbPermissionIntent);
            return;
        }

        // The open still fails after the request stage; the log tells a missing permission apart
        // from a failed open, and the link is torn down.
        if (usbDeviceConnection == null) {
            if (!usbManager.hasPermission(usbSerialDriver.getDevice())) {
                Log.e(TAG, "Connection failed : permission denied");
            } else {
                Log.e(TAG, "Connection failed : open failed");
            }
            disconnect();
            return;
        }

        if (usbManager.hasPermission(usbSerialDriver.getDevice())) {
            Log.e(TAG, "Connection success : permission granted");
        }

        // The chosen entry's port index; for the first entry this is 0.
        usbSerialPort = usbSerialDriver.getPorts().get(usbDevice.port);
        startUSB(usbDeviceConnection);


    }

    /**
     * Builds one entry per port of a matched driver, or a single port-0 entry with a null driver
     * when none matches; for example, a two-port driver yields entries for ports 0 and 1.
     */
    private ArrayList<USBDevice> getUSBDevices() {
        ArrayList<USBDevice> USBDevices = new ArrayList<>();

        ArrayList<UsbDevice> deviceList = new ArrayList<>(usbManager.getDeviceList().values());
        for (UsbDevice device : deviceList) {
            UsbSerialDriver usbSerial = getUSBDevicesList(device);
            if (usbSerial != null) {
                for (int port = FIRST_IN_LIST; port < usbSerial.getPorts().size(); port++) {
                    USBDevices.add(new USBDevice(device, port, usbSerial));
                }
            } else {
                USBDevices.add(new USBDevice(device, FIRST_IN_LIST, null));
            }
        }

        Log.e(TAG, "getUSBDevicesList : "+ USBDevices);

        return  USBDevices;
    }

    private UsbSerialDriver getUSBDevicesList(UsbDevice device) {
        UsbSerialProber usbDefaultProber = UsbSerialProber.getDefaultProber();
        return usbDefaultProber.probeDevice(device);
    }

    private UsbSerialDriver connectUSB(UsbDevice usbDevice) {
        return UsbSerialProber.getDefaultProber().probeDevice(usbDevice);
    }

    /**
     * Linear scan of the attached devices; returns the last device with that id, or null if it is
     * no longer attached.
     */
    private UsbDevice getDevice(int deviceId) {
        List<UsbDevice> deviceList = new ArrayList<>(usbManager.getDeviceList().values());
        UsbDevice usbDevice = null;
        for (UsbDevice v : deviceList)
            if (v.getDeviceId() == deviceId)
                usbDevice = v;
        return usbDevice;
    }


    /**
     * Probes again by id; connectToUSB calls this only after its own probe returned a driver.
     */
    private UsbDeviceConnection openDevice(int deviceId) {
        UsbSerialDriver usbSerialDriver = UsbSerialProber.getDefaultProber().probeDevice(getDevice(deviceId));
        return usbManager.openDevice(usbSerialDriver.getDevice());
    }

    /**
     * If open or setParameters throws, the port and connection are closed, the port is cleared and
     * the error is rethrown. On success a reader is started with this service as listener, so
     * onNewData and onRunError begin to fire.
     */
    private void startUSB(UsbDeviceConnection usbDeviceConnection) throws IOException {
        try {
            usbSerialPort.open(usbDeviceConnection);
            // 19200 baud, 8 data bits, 1 stop bit, no parity
            usbSerialPort.setParameters(19200, 8, 1, 0);
        } catch (IOException e) {
            try {
                usbSerialPort.close();
            } catch (Exception ignored) {
            }
            usbDeviceConnection.close();
            usbSerialPort = null;
            throw e;
        }

        usbSendRecv = new USBSendRecv(usbSerialPort, this);
        usbSendRecv.start();

    }

    private void closePort() {
        if (usbSendRecv != null) {
            // The listener is detached before stop, so a callback still in flight cannot reach
            // this service.
            usbSendRecv.setListener(null);
            usbSendRecv.stop();
        }
        usbSendRecv = null;
        if (usbSerialPort != null) {
            try {
                usbSerialPort.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        usbSerialPort = null;
    }

    /**
     * The stream is one static object shared by every instance; it reads the FIFO, not the port.
     */
    public USBInputStream getUsbInputStream() {
        return usbInputStream;
    }

    public USBOutputStream getUsbOutputStream()
    {

        return usbOutputStream;
    }
    /*
        Input Stream
     */
    private static USBInputStream usbInputStream;
    static
    {

        usbInputStream = new USBInputStream();

    }

    private static class USBInputStream extends InputStream {
        @Override
        public int available() throws IOException {
            // Returns the FIFO size, or -1 when getSize throws.
            int iRet = -1;
            try {
                iRet = qDeviceTxData.getSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return iRet;
        }

        @Override
        public int read() throws IOException {
            try {
                if (qDeviceTxData.getSize() == 0) {

                    while (qDeviceTxData.getSize() == 0) {

                        SystemClock.sleep(10);
                        Log.e(TAG, "usbSerialPort.read Waiting for data...");
                    }


                }
                return qDeviceTxData.remove() & 0xff;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }

        @Override
        public int read(byte b[]) throws IOException {
            return read(b, 0, b.length);
        }

        @Override
        public int read(byte b[], int off, int len) throws IOException {
            int iRet = 0x00;
            try {
                int iIndex = 0;
                if (b == null || b.length < len) {
                    throw new IOException(TAG + "Invalid Input buffer");
                }

                while (qDeviceTxData.getSize() > 0 && iIndex < len) {
                    b[off + iIndex++] = (byte) read();
                }
                iRet = iIndex;
            } catch (Exception e) {
                e.printStackTrace();
                iRet = -1;
            }
            return iRet;
        }
    }

    /*
    Output Stream
 */
    private class USBOutputStream extends OutputStream {

        @Override
        public void write(int oneByte) throws IOException {
            throw new IOException("Not supported by BLE Output Stream");

        }

        /**
         * @param b   - the data
         * @param off - offset
         * @param len - length
         * @throws IOException
         */
        @Override

        public void write(byte b[], int off, int len) throws IOException {
            Log.e(TAG, "usbSerialPort.write length : "+ b.length);

            int DELAY = 2;
            int iPacketSize = 150;

            if (len > iPacketSize) {

                int i = 0;
                int count = len / iPacketSize;

                // Rounds up for a partial last packet: for len 400, 400/150 gives 2, and the
                // remainder of 100 makes it 3.
                if (len % iPacketSize != 0)
                    count++;

                int lim = 0;
                byte[] bCurr;

                Log.e(TAG, "write :  count : "+ count);


                for (i = 0; i < count; i++) {

                    if (i < count - 1) {

                        lim = iPacketSize;
                    } else {
                        // The last packet takes what is left: 400 - 2*150 = 100 bytes.
                        lim = len - i * iPacketSize;
                    }

                    bCurr = new byte[lim];

                    System.arraycopy(b, off + i * iPacketSize, bCurr, 0, bCurr.length);

                    usbSerialPort.write(bCurr, 2000);

                    SystemClock.sleep(10);
                    Log.e(TAG, "write : i count : "+ i);
                    Log.e(TAG, "write :  lim : "+ lim);

                }
            } else {
                byte[] bOut = new byte[len];
                System.arraycopy(b, off, bOut, 0, len);
                usbSerialPort.write(bOut, 2000);

                SystemClock.sleep(DELAY);

            }

        }

        @Override
        public void write(byte b[]) throws IOException {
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
     * Belongs to the instance and writes to that instance's current usbSerialPort.
     */
    private  USBOutputStream usbOutputStream = new USBOutputStream();



    /**
     * Stops the reader, closes the port and unregisters the receiver, so later permission answers
     * no longer trigger connectToUSB. All steps share one try, so a failure while closing the port
     * skips the unregister.
     */
    private void disconnect() {
        try {
            if (usbSendRecv != null) {
                usbSendRecv.setListener(null);
                usbSendRecv.stop();
            }
            usbSendRecv = null;

            if(usbSerialPort != null){
                usbSerialPort.close();
            }
            usbSerialPort = null;

            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
