package com.jalravik.nfiqscore;

import org.robolectric.annotation.Implements;

/**
 * Test scope. Stands in for the load of the native NFIQ library (libSolmeZa) that Nfiq's
 * constructor asks for. Registering this shadow makes Robolectric instrument Nfiq, and in an
 * instrumented class Robolectric turns System.loadLibrary into a no-op, so Nfiq can be
 * constructed. The native scoring (getNfiq) gets nothing here: it sits behind Nfiq's licence
 * check, which stays in force.
 */
@Implements(Nfiq.class)
public class ShadowNfiq {
}
