/*
 * Status codes: zero means success and one means failure.
 */
package com.dorrivio.sdk.irislib;

public class IrisResult {
    public static final int IRIS_SUCCESS = 0;
    public static final int IRIS_FAILED = 1;
}
