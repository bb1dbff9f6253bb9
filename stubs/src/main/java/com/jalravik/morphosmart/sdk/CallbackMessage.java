package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): one message the device sends
 * to the Observer during a capture or verify. Type 1: finger position (Integer); 2: live image
 * (byte[]); 3: image quality (Integer, 0..120).
 */
public class CallbackMessage {

    private final int messageType;
    private final Object message;

    CallbackMessage(int messageType, Object message) {
        this.messageType = messageType;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public Object getMessage() {
        return message;
    }
}
