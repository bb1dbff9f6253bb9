package com.telrino.sdk.usb.util;

import android.util.Log;

import com.telrino.sdk.usb.driver.UsbSerialPort;

/**
 * The receive loop of a USB serial port. A thread of its own reads the port and hands each block
 * of received bytes to the listener; an error ends the loop and is reported once through
 * onRunError, unless stop was called first.
 */
public class USBSendRecv implements Runnable {
    private static final String TAG = USBSendRecv.class.getSimpleName();
    private static final int READ_TIMEOUT = 100;
    private static final int BUFFER_SIZE = 4096;

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private enum State {STOPPED, RUNNING, STOPPING}

    private final UsbSerialPort serialPort;
    private final byte[] readBuffer = new byte[BUFFER_SIZE];
    private volatile State state = State.STOPPED;
    private Listener listener;

    public USBSendRecv(UsbSerialPort serialPort, Listener listener) {
        this.serialPort = serialPort;
        this.listener = listener;
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    private synchronized Listener getListener() {
        return listener;
    }

    public synchronized void start() {
        if (state != State.STOPPED) {
            throw new IllegalStateException("Already started");
        }
        state = State.RUNNING;
        new Thread(this, TAG).start();
    }

    /**
     * The loop ends after the read in progress returns, within one read timeout.
     */
    public synchronized void stop() {
        if (state == State.RUNNING) {
            state = State.STOPPING;
        }
    }

    @Override
    public void run() {
        try {
            while (state == State.RUNNING) {
                int len = serialPort.read(readBuffer, READ_TIMEOUT);
                if (len > 0) {
                    byte[] data = new byte[len];
                    System.arraycopy(readBuffer, 0, data, 0, len);
                    Listener l = getListener();
                    if (l != null) {
                        l.onNewData(data);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Run ending due to exception: " + e);
            Listener l = getListener();
            if (state == State.RUNNING && l != null) {
                l.onRunError(e);
            }
        } finally {
            state = State.STOPPED;
        }
    }
}
