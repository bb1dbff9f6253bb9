/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The outcome of a verify and its match score.
 */
package com.jalvarel.biometrics;

public class NBBiometricsVerifyResult {

    private final NBBiometricsStatus status;
    private final int score;

    NBBiometricsVerifyResult(NBBiometricsStatus status, int score) {
        this.status = status;
        this.score = score;
    }

    public NBBiometricsStatus getStatus() {
        return status;
    }

    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "NBBiometricsVerifyResult{status=" + status + ", score=" + score + "}";
    }
}
