/*
 * Holds private static codes for capture states, LED colours and operation results, assigned in a
 * static block. The class has no accessors, so nothing outside it can read the codes.
 */
package com.pelnofen.trustfinger.sdk;

public final class StatusCodes
{
    private static int stateIdle;
    private static int stateCapturing;
    private static int stateError;

    private static int ledOff;
    private static int ledGreen;
    private static int ledOrange;
    private static int ledRed;

    private static int codeReady;
    private static int codeBusy;
    private static int codeTimeout;
    private static int codeCancel;
    private static int codeRetry;
    private static int codeFinish;

    /**
     * The values fall into separate ranges: states 0x0001–0x0008, LEDs 0x0009–0x000C and results
     * 0x0010–0x0015.
     */
    static
    {
        stateIdle = 0x0001;
        stateCapturing = 0x0002;
        stateError = 0x0008;
        ledOff = 0x0009;
        ledGreen = 0x000A;
        ledOrange = 0x000B;
        ledRed = 0x000C;
        codeReady = 0x0010;
        codeBusy = 0x0011;
        codeTimeout = 0x0012;
        codeCancel = 0x0013;
        codeRetry = 0x0014;
        codeFinish = 0x0015;
    }
}
