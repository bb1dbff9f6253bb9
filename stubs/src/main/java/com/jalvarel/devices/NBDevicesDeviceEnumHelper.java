/*
 * Stand-in for the NB sensor SDK (com.jalvarel) and its device, which are not available here.
 * The native device-enumeration callbacks of NBDevicesDeviceEnumHelperData; compile-only, nothing
 * here calls native code.
 */
package com.jalvarel.devices;

import com.sun.jna.Callback;

public class NBDevicesDeviceEnumHelper {

    public interface NBDevicesEnumInitProc extends Callback {
    }

    public interface NBDevicesEnumTerminateProc extends Callback {
    }

    public interface NBDevicesEnumUpdateProc extends Callback {
    }
}
