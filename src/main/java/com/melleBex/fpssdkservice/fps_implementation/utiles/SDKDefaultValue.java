/*
 * Holds fixed numeric settings for the fingerprint SDK: a timeout default and bounds, a minimum
 * capture quality, template array length limits, a quality ceiling and three small integer codes.
 */
package com.melleBex.fpssdkservice.fps_implementation.utiles;

public class SDKDefaultValue {

    public static final int DEFAULT_TIMEOUT_VALUE = 60;

    public static final int MINIMUM_TIMEOUT_VALUE = 1;

    public static final int MAXIMUM_TIMEOUT_VALUE = 120;

    public static final int MINIMUM_IMAGE_QUALITY_CAPTURE_PELNOFEN = 50;

    public static final int MINIMUM_TEMPLATE_DATA_ARRAY_LENGTH = 1;

    public static final int MAXIMUM_TEMPLATE_DATA_ARRAY_LENGTH = 20;

    public static final double MAXIMUM_IMAGE_QUALITY_MORPHO = 120;

    public static final int MORPHO_FINGER_POSITION = 1;

    public static final int MORPHO_FINGER_CAPTURED = 2;

    public static final int MORPHO_IMAGE_QUALITY = 3;

}
