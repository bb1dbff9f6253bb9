/*
 * Mirrors a native device information record for JNA: an index, four 256-byte text buffers, an int
 * type code and a nested version value, in the order getFieldOrder gives. The Pointer constructor
 * reads that record from native memory, and ByReference is the pointer-passed variant that can
 * copy another instance.
 */
package com.jalvarel.devices.jna;

import com.jalvarel.system.jna.NBVersionData;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBDeviceInfoAData extends Structure {
    public int uiDeviceIndex;
    public byte[] szId = new byte[256];
    public byte[] szManufacturer = new byte[256];
    public byte[] szModel = new byte[256];
    public byte[] szSerialNumber = new byte[256];
    public int eType;
    public NBVersionData sFirmwareVersion;
    public static class ByReference extends NBDeviceInfoAData implements com.sun.jna.Structure
            .ByReference {
        public ByReference() {
            this((NBDeviceInfoAData) null);
        }
        public ByReference(NBDeviceInfoAData src) {
            super();
            if (src != null) {
                this.uiDeviceIndex = src.uiDeviceIndex;
                // The four text arrays are shared with src, not duplicated, so later writes
                // through either object affect both.
                this.szId = src.szId;
                this.szManufacturer = src.szManufacturer;
                this.szModel = src.szModel;
                this.szSerialNumber = src.szSerialNumber;
                this.eType = src.eType;
                this.sFirmwareVersion = src.sFirmwareVersion;
            }
        }

    }
    public NBDeviceInfoAData() {
        super();
    }
    protected List<String>  getFieldOrder(){
        return Arrays.asList("uiDeviceIndex", "szId", "szManufacturer", "szModel", "szSerialNumber", "eType", "sFirmwareVersion");
    }
    public NBDeviceInfoAData(Pointer peer) {
        super(peer);
        this.read();
    }
}
