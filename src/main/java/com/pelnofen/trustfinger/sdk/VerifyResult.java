package com.pelnofen.trustfinger.sdk;

/**
 * Outcome of a template comparison, as the native matcher builds it.
 */
public final class VerifyResult {
    public final int error;
    public final boolean isMatched;
    public final int similarity;

    public VerifyResult(int error, boolean isMatched, int similarity) {
        this.error = error;
        this.isMatched = isMatched;
        this.similarity = similarity;
    }
}
