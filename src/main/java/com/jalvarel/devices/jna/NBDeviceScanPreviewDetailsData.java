/*
 * Mirrors a two-int native record, a finger detection value then a spoof score, so JNA can pass it
 * or read it from native memory; the Pointer constructor reads it at once.
 */
package com.jalvarel.devices.jna;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class NBDeviceScanPreviewDetailsData extends Structure {
    public int iFingerDetectValue;
    public int iSpoofScore;
    public static class ByReference extends NBDeviceScanPreviewDetailsData implements com.sun.jna.Structure
            .ByReference {
        public ByReference() {
            this((NBDeviceScanPreviewDetailsData) null);
        }
        /**
         * With a null src both values keep their default of zero.
         */
        public ByReference(NBDeviceScanPreviewDetailsData src) {
            super();
            if (src != null) {
                this.iFingerDetectValue = src.iFingerDetectValue;
                this.iSpoofScore = src.iSpoofScore;
            }
        }

    }
    public NBDeviceScanPreviewDetailsData() {
        super();
    }
    /**
     * JNA lays out fields in exactly this order, so it must match the native definition.
     */
    protected List<String>  getFieldOrder(){
        return Arrays.asList("iFingerDetectValue", "iSpoofScore");
    }
    public NBDeviceScanPreviewDetailsData(Pointer peer) {
        super(peer);
        this.read();
    }
}
