/*
 * Stand-in for a value type of the EvbeFen IDDK 2000 iris camera SDK (com.evbefen.iddk.android),
 * which is not available here; see Iddk2000Apis.
 */
package com.evbefen.iddk.android;

public class IddkDeviceInfo {
    int kernelVersion;
    int kernelRevision;
    int deviceFeatures;
    int deviceTypeID;
    int propertyFlag;
    String productId = "";
    String productName = "";
    String serialNumber = "";

    public int getKernelVersion() {
        return kernelVersion;
    }

    public int getKernelRevision() {
        return kernelRevision;
    }

    public int getDeviceFeatures() {
        return deviceFeatures;
    }

    public int getDeviceTypeID() {
        return deviceTypeID;
    }

    public int getPropertyFlag() {
        return propertyFlag;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
