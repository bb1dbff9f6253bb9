/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

public class IddkComparisonResult {
    private final String enrollId;
    private final float distance;

    IddkComparisonResult(String enrollId, float distance) {
        this.enrollId = enrollId;
        this.distance = distance;
    }

    public String getEnrollId() {
        return enrollId;
    }

    public float getDistance() {
        return distance;
    }
}
