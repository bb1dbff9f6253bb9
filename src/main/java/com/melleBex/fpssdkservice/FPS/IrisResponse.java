package com.melleBex.fpssdkservice.FPS;

import java.io.Serializable;

/**
 * Fields have no initialisers, so arrays and enrollId stay null, and responseCode 0 equals
 * MORPHO_OK and PELNOFEN_RESULT_OK until assigned.
 */
public final class IrisResponse implements Serializable {
    public int responseCode;

    public int totalScore;
    public int usableArea;
    public float comparisonDistance;
    public String enrollId;
    public byte[] irisBitmapData;
    public byte[] irisISOData;
}
