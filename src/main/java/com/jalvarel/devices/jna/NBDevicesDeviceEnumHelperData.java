/*
 * Mirrors a native enumeration helper record for JNA: a context value followed by three procedure
 * fields for init, terminate and update, laid out in getFieldOrder's order.
 */
package com.jalvarel.devices.jna;

import com.jalvarel.devices.NBDevicesDeviceEnumHelper;
import com.jalvarel.system.jna.NBSizeType;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBDevicesDeviceEnumHelperData extends Structure {
    public NBSizeType pContext;
    public NBDevicesDeviceEnumHelper.NBDevicesEnumInitProc pInitProc;
    public NBDevicesDeviceEnumHelper.NBDevicesEnumTerminateProc pTerminateProc;
    public NBDevicesDeviceEnumHelper.NBDevicesEnumUpdateProc pUpdateProc;

    public static class ByReference extends NBDevicesDeviceEnumHelperData implements com.sun.jna.Structure
            .ByReference {
        public ByReference() {
            this((NBDevicesDeviceEnumHelperData) null);
        }

        /**
         * Copies the four references from src, so the Java objects are shared, not cloned.
         */
        public ByReference(NBDevicesDeviceEnumHelperData src) {
            super();
            if (src != null) {
                this.pContext = src.pContext;
                this.pInitProc = src.pInitProc;
                this.pTerminateProc = src.pTerminateProc;
                this.pUpdateProc = src.pUpdateProc;
            }
        }

    }

    public NBDevicesDeviceEnumHelperData() {
        super();
    }

    /**
     * Wraps the existing native memory at peer and reads it right away, so on return the four
     * fields reflect the native record's current contents.
     */
    public NBDevicesDeviceEnumHelperData(Pointer peer) {
        super(peer);
        this.read();
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("pContext", "pInitProc", "pTerminateProc", "pUpdateProc");
    }
}
