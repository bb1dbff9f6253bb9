/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

public class IddkIrisQuality {
    private final int totalScore;
    private final int usableArea;

    IddkIrisQuality(int totalScore, int usableArea) {
        this.totalScore = totalScore;
        this.usableArea = usableArea;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public int getUsableArea() {
        return usableArea;
    }
}
