/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * A fingerprint template: the ridge direction of each block of the scanned image (NO_DIRECTION
 * where the block shows no ridges) and the share of blocks that show ridges, as its quality.
 * Serializable, as the service's SensorResponse carries it.
 */
package com.jalvarel.biometrics;

import java.io.Serializable;

public class NBBiometricsTemplate implements Serializable {

    static final byte NO_DIRECTION = (byte) 0xFF;

    final NBBiometricsTemplateType type;
    final int width;
    final int height;
    final int quality;
    final byte[] directions;

    NBBiometricsTemplate(NBBiometricsTemplateType type, int width, int height, int quality, byte[] directions) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.quality = quality;
        this.directions = directions;
    }

    public int getQuality() {
        return quality;
    }
}
