package com.dorrivio.sdk.irislib;

/**
 * Capture and matching settings of the iris library (also used by the service's iris helper).
 */
public class DemoConfig {
    /** Shows the quality scores of a finished capture. */
    public boolean th_qmscore_show = true;
    /** [0] the largest distance that matches, [1] the smallest distance that is rejected. */
    public float[] th_matching_distance = {3.0f, 3.5f};
}
