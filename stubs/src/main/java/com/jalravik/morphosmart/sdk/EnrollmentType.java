package com.jalravik.morphosmart.sdk;

/**
 * Stand-in for the Morpho sensor SDK (com.jalravik.morphosmart.sdk): how many acquisitions make one enrolment.
 */
public enum EnrollmentType {
    ONE_ACQUISITIONS
}
