package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the score a verify leaves.
 */
public class ResultMatching {

    private long matchingScore;

    void setMatchingScore(long matchingScore) {
        this.matchingScore = matchingScore;
    }

    public long getMatchingScore() {
        return matchingScore;
    }
}
