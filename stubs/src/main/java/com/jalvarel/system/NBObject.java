/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The base of the SDK objects that hold a resource until they are disposed.
 */
package com.jalvarel.system;

public abstract class NBObject {

    private boolean disposed;

    public void dispose() {
        disposed = true;
    }

    protected void checkNotDisposed() {
        if (disposed) {
            throw new JalvaRelException("Object disposed");
        }
    }
}
