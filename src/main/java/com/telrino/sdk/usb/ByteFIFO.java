package com.telrino.sdk.usb;

/**
 * A bounded first-in first-out queue of bytes between the thread that receives data (the USB
 * read loop, the BLE callbacks) and the input stream that drains it. add waits while the queue is
 * full and remove waits while it is empty.
 */
public class ByteFIFO {
    private final byte[] queue;
    private int head;
    private int tail;
    private int size;

    public ByteFIFO(int cap) {
        queue = new byte[cap];
    }

    public synchronized int getSize() {
        return size;
    }

    /**
     * Data longer than the free room goes in piece by piece as the reader makes room, so the
     * order of the bytes is kept.
     */
    public synchronized void add(byte[] list) throws InterruptedException {
        int ptr = 0;
        while (ptr < list.length) {
            while (size == queue.length) {
                wait();
            }
            while (size < queue.length && ptr < list.length) {
                queue[tail] = list[ptr++];
                tail = (tail + 1) % queue.length;
                size++;
            }
            notifyAll();
        }
    }

    public synchronized byte remove() throws InterruptedException {
        while (size == 0) {
            wait();
        }
        byte b = queue[head];
        head = (head + 1) % queue.length;
        size--;
        notifyAll();
        return b;
    }
}
