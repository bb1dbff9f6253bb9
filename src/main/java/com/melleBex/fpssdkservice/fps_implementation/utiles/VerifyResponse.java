/*
 * Collects one verification result in public fields and copies it into the service's response
 * types. SensorVerifyResponse gets the four result fields, and SensorVerifyImageResponse gets them
 * with or without the BMP image bytes.
 */
package com.melleBex.fpssdkservice.fps_implementation.utiles;

import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;

/**
 * The caller fills the fields before calling a populate method; the no-arg constructor leaves them
 * at Java defaults (null, false, 0).
 */
public class VerifyResponse {

    public byte[] BMPImageData;

    public boolean isMatched;

    public int responseCode;

    public int similarity;

    public int matchedTemplate;

    public VerifyResponse() {

    }

    public SensorVerifyResponse populateSensorVerifyResponse() {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        sensorVerifyResponse.isMatched = this.isMatched;
        sensorVerifyResponse.responseCode = this.responseCode;
        sensorVerifyResponse.similarity = this.similarity;
        sensorVerifyResponse.matchedTemplate = this.matchedTemplate;

        return sensorVerifyResponse;
    }

    public SensorVerifyImageResponse populateSensorVerifyImageResponseWithFingerPrintData() {
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        sensorVerifyImageResponse.isMatched = this.isMatched;
        sensorVerifyImageResponse.responseCode = this.responseCode;
        sensorVerifyImageResponse.similarity = this.similarity;
        sensorVerifyImageResponse.matchedTemplate = this.matchedTemplate;
        // Assigns the array reference, so the response and this object share the same image bytes.
        sensorVerifyImageResponse.BMPImageData = this.BMPImageData;


        return sensorVerifyImageResponse;
    }

    /**
     * Leaves BMPImageData unset, so the same response type can be returned without the image.
     */
    public SensorVerifyImageResponse populateSensorVerifyImageResponseWithOutFingerPrintData() {
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        sensorVerifyImageResponse.isMatched = this.isMatched;
        sensorVerifyImageResponse.responseCode = this.responseCode;
        sensorVerifyImageResponse.similarity = this.similarity;
        sensorVerifyImageResponse.matchedTemplate = this.matchedTemplate;

        return sensorVerifyImageResponse;
    }

}
