/*
 * Mirrors a native extended device record for JNA: a 256-byte path buffer followed by a file
 * descriptor, a vendor id and a product id, in getFieldOrder's order. Instances are built empty,
 * read from a native pointer, or filled from a path string and three ints, and ByReference reuses
 * that last constructor through super.
 */
package com.jalvarel.devices.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBDeviceInfoExAData extends Structure {
    public byte[]           szPath          = new byte[256];
    public int              iFileDescriptor;
    public int              iVendorId;
    public int              iProductId;

    public static class ByReference extends NBDeviceInfoExAData implements com.sun.jna.Structure
            .ByReference {
        public ByReference() {
            this((NBDeviceInfoExAData) null);
        }
        public ByReference(NBDeviceInfoExAData src) {
            super();
            if (src != null) {
                this.szPath = src.szPath;
                this.iFileDescriptor = src.iFileDescriptor;
                this.iVendorId = src.iVendorId;
                this.iProductId = src.iProductId;
            }
        }
        public ByReference(String szPath,int iFileDescriptor,int  iVendorId,int iProductId) {
            super(szPath, iFileDescriptor, iVendorId, iProductId);
        }
    }

    public NBDeviceInfoExAData() {
        super();
    }
    public NBDeviceInfoExAData(Pointer peer)
    {
        super(peer);
        this.read();
    }
    /**
     * Starts from the empty layout, then copies the path bytes in the default charset. A path over
     * 256 bytes makes arraycopy throw, and unused trailing bytes stay zero.
     */
    public NBDeviceInfoExAData(String szPath,int iFileDescriptor,int  iVendorId,int iProductId) {
        this();
        byte[] _szPath = szPath.getBytes();
        System.arraycopy(_szPath, 0, this.szPath, 0, _szPath.length);
        this.iFileDescriptor    = iFileDescriptor;
        this.iVendorId          = iVendorId;
        this.iProductId         = iProductId;
    }

    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("szPath", "iFileDescriptor", "iVendorId", "iProductId");
    }

}
