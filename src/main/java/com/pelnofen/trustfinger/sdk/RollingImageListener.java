/*
 * Declares three callbacks: preRolling receives an image, rollingImageCallback an image, its
 * base64Image form and a speed, and onFinish a SegmentImageDesc.
 */
package com.pelnofen.trustfinger.sdk;

public interface  RollingImageListener{
    public void preRolling(byte [] image);
    public void rollingImageCallback(byte [] image, byte[] base64Image, int speed);
    public void onFinish(SegmentImageDesc desc);
}
