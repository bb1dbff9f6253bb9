package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): the acquisition strategy of the sensor.
 */
public enum StrategyAcquisitionMode {
    MORPHO_ACQ_EXPERT_MODE
}
