/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The native template iterator of NBBiometricsTemplateIteratorData (which names it without an
 * import, so it lives in this package); compile-only, nothing here calls native code.
 */
package com.jalvarel.biometrics.jna;

import com.sun.jna.Callback;

public class NBBiometricsTemplateIterator {

    public interface NBBiometricsTemplateIteratorInitProc extends Callback {
    }

    public interface NBBiometricsTemplateIteratorTerminateProc extends Callback {
    }

    public interface NBBiometricsTemplateIteratorNextTemplateProc extends Callback {
    }

    public interface NBBiometricsTemplateIteratorHasNextTemplateProc extends Callback {
    }

    public interface NBBiometricsTemplateIteratorGetTemplatesProc extends Callback {
    }

    private final NBBiometricsTemplateIteratorData data = new NBBiometricsTemplateIteratorData();

    public NBBiometricsTemplateIteratorData getInterface() {
        return data;
    }
}
