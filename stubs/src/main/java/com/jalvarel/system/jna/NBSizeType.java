/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The native size_t of the SDK's JNA structures.
 */
package com.jalvarel.system.jna;

import com.sun.jna.IntegerType;
import com.sun.jna.Native;

public class NBSizeType extends IntegerType {

    public NBSizeType() {
        this(0);
    }

    public NBSizeType(long value) {
        super(Native.SIZE_T_SIZE, value, true);
    }
}
