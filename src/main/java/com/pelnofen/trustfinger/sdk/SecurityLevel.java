package com.pelnofen.trustfinger.sdk;

/**
 * Matching security levels, 1 (lowest threshold) to 5 (highest).
 */
public enum SecurityLevel {
    Level1(1), Level2(2), Level3(3), Level4(4), Level5(5);

    private final int level;

    SecurityLevel(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }
}
