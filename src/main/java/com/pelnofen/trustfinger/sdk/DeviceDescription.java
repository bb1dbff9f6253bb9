package com.pelnofen.trustfinger.sdk;

/**
 * What a sensor reports about itself in its information block. Immutable; made by the drivers
 * through {@link Builder}, whose arguments follow the block: vendor code, vendor name, product
 * name, product model, hardware revision, product code, firmware version, serial number, image
 * width and height, production date, device id, resolution, the feature flags and a status byte.
 */
public final class DeviceDescription {
    private final String productName;
    private final String productModel;
    private final String fwVersion;
    private final String serialNumber;
    private final int imageWidth;
    private final int imageHeight;
    private final int resolution;

    private DeviceDescription(String productName, String productModel, String fwVersion,
                              String serialNumber, int imageWidth, int imageHeight, int resolution) {
        this.productName = productName;
        this.productModel = productModel;
        this.fwVersion = fwVersion;
        this.serialNumber = serialNumber;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.resolution = resolution;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getResolution() {
        return resolution;
    }

    public static final class Builder {
        private final DeviceDescription description;

        public Builder(String vendorCode, String vendorName, String productName, String productModel,
                       String hwRevision, String productCode, String fwVersion, String serialNumber,
                       int imageWidth, int imageHeight, String productionDate, int deviceId, int resolution,
                       boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
                       boolean flag6, byte status) {
            description = new DeviceDescription(productName, productModel, fwVersion, serialNumber,
                    imageWidth, imageHeight, resolution);
        }

        /** The form of drivers whose block has three feature flags. */
        public Builder(String vendorCode, String vendorName, String productName, String productModel,
                       String hwRevision, String productCode, String fwVersion, String serialNumber,
                       int imageWidth, int imageHeight, String productionDate, int deviceId, int resolution,
                       boolean flag1, boolean flag2, boolean flag3, byte status) {
            this(vendorCode, vendorName, productName, productModel, hwRevision, productCode, fwVersion,
                    serialNumber, imageWidth, imageHeight, productionDate, deviceId, resolution,
                    flag1, flag2, flag3, false, false, false, status);
        }

        /** The form of drivers that also report the sensor id and MCU type. */
        public Builder(String vendorCode, String vendorName, String productName, String productModel,
                       String hwRevision, String productCode, String fwVersion, String serialNumber,
                       int imageWidth, int imageHeight, String productionDate, int deviceId, int resolution,
                       boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5,
                       boolean flag6, int sensorId, int mcuType, byte status) {
            this(vendorCode, vendorName, productName, productModel, hwRevision, productCode, fwVersion,
                    serialNumber, imageWidth, imageHeight, productionDate, deviceId, resolution,
                    flag1, flag2, flag3, flag4, flag5, flag6, status);
        }

        public DeviceDescription build() {
            return description;
        }
    }
}
