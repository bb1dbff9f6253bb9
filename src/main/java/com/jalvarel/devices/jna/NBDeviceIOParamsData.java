/*
 * Mirrors a native parameter record for JNA. The record holds two 128-byte text buffers, four int
 * settings, a handle reference and an int flag word, laid out in the order getFieldOrder returns.
 * ByReference is the variant JNA passes as a pointer, and it can be filled from another instance
 * or from strings and ints. The Pointer constructor maps an existing native block and reads it
 * into the fields.
 */
package com.jalvarel.devices.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Arrays;
import java.util.List;

public class NBDeviceIOParamsData extends Structure {
    /**
     * The array length, not its content, fixes the 128 bytes this field takes in the native
     * layout, so an array of another size changes the structure.
     */
    public byte[] szSpiName = new byte[128];
    public byte[] szSysfsPath = new byte[128];
    public int iSpiCLK;
    public int iAwakePin;
    public int iResetPin;
    public int iChipSelectPin;
    public PointerByReference hHandle;
    public int uiFlags;
    public static class ByReference extends NBDeviceIOParamsData implements com.sun.jna.Structure
            .ByReference {
        public ByReference() {
            this((NBDeviceIOParamsData) null);
        }
        public ByReference(NBDeviceIOParamsData src) {
            super();
            if (src != null) {
                // The arrays are assigned, not copied, so this instance and src share the same
                // byte buffers.
                this.szSpiName = src.szSpiName;
                this.szSysfsPath = src.szSysfsPath;
                this.iSpiCLK = src.iSpiCLK;
                this.iAwakePin = src.iAwakePin;
                this.iResetPin = src.iResetPin;
                this.iChipSelectPin = src.iChipSelectPin;
                this.hHandle = src.hHandle;
                this.uiFlags = src.uiFlags;
            }
        }
        public ByReference(String szSpiName, String szSysfsPath, int iSpiCLK, int iAwakePin, int iResetPin, int iChipSelectPin, PointerByReference hHandle, int uiFlags) {
            super();
            // getBytes uses the platform default charset. A 10-byte name fills bytes 0 to 9 and
            // the rest stay zero from initialization. A name over 128 bytes makes arraycopy throw,
            // and a null name throws before that.
            byte[] __szSpiName = szSpiName.getBytes();
            System.arraycopy(__szSpiName, 0, this.szSpiName, 0, __szSpiName.length);
            if (szSysfsPath!= null) {
                byte[] __szSysfsPath = szSysfsPath.getBytes();
                System.arraycopy(__szSysfsPath, 0, this.szSysfsPath, 0, __szSysfsPath.length);
            } else {
                byte[] __szSysfsPath = new byte[128];
                Arrays.fill(__szSysfsPath, (byte) 0);
                System.arraycopy(__szSysfsPath, 0, this.szSysfsPath, 0, __szSysfsPath.length);
            }
            this.iSpiCLK = iSpiCLK;
            this.iAwakePin = iAwakePin;
            this.iResetPin = iResetPin;
            this.iChipSelectPin = iChipSelectPin;
            this.hHandle = hHandle;
            this.uiFlags = uiFlags;
        }

    }
    public NBDeviceIOParamsData() {
        super();
    }
    protected List<String>  getFieldOrder(){
        return Arrays.asList("szSpiName","szSysfsPath", "iSpiCLK", "iAwakePin", "iResetPin", "iChipSelectPin", "hHandle", "uiFlags");
    }
    public NBDeviceIOParamsData(Pointer peer) {
        super(peer);
        this.read();
    }
}
