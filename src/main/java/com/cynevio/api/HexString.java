package com.cynevio.api;

/**
 * Re-exposes com.dorrivio.sdk.HexString under com.cynevio.api; the static methods are inherited.
 */
public class HexString extends com.dorrivio.sdk.HexString {
}
