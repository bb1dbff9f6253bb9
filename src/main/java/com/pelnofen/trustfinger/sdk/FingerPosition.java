package com.pelnofen.trustfinger.sdk;

/**
 * Finger positions with their ISO/IEC 19794 finger codes; Unknown is 0.
 */
public enum FingerPosition {
    Unknown(0),
    RightThumb(1), RightIndex(2), RightMiddle(3), RightRing(4), RightLittle(5),
    LeftThumb(6), LeftIndex(7), LeftMiddle(8), LeftRing(9), LeftLittle(10);

    private final int position;

    FingerPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
