/*
 * Interface for a single action that takes no argument and returns no result.
 */
package com.pelnofen.trustfinger.sdk;

public interface Callback
{
    void run();
}
