/*
 * Carries one error category as an unchecked exception. Each category wraps a fixed integer code,
 * zero for success and negative for failures, and fromCode maps a code back to its category so
 * status codes can become exceptions.
 */
package com.pelnofen.trustfinger.sdk;

/**
 * Unchecked, so methods that throw it need not declare it; no message is passed on, so the type is
 * the only detail.
 */
public class TrustFingerException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final Type type;
    public static enum Type {
        SUCCESS(0),

        FAIL(-1),
        DEVICE_NOT_FOUND(-100),
        DEVICE_NOT_AUTHORILIZED(-101),
        DEVICE_NOT_INITIALIZED(-102),
        DEVICE_NOT_CONNECTED(-103),
        DEVICE_NOT_OPENED(-104),
        DEVICE_GET_INTERFACE_FAIL(-105),
        DEVICE_GET_ENDPOINT_FAIL(-106),
        DEVICE_GET_CONNECTION_FAIL(-107),
        DEVICE_NO_USB_HOST_FEATURE(-108),
        DEVICE_NOT_ACCESSIBLE(-109),
        DEVICE_ALREADY_OPENED(-110),
        DEVICE_ALREADY_CLOSED(-111),

        API_NOT_SUPPORTED(-203),

        FAKE_FINGER(-223),

        NO_FINGER(-302),
        CAPTURE_FAIL(-303),
        CAPTURE_ERROR(-304),

        TRANSFER_PACKET_ERROR(-604),
        TRANSFER_READ_ERROR(-605),
        TRANSFER_WRITE_ERROR(-606),
        TRANSFER_CONTROL_ERROR(-607),

        INVALID_PARAM_VALUE(-900),
        NOT_ENOUGH_MEMORY(-901),

        INVALID_DEVICE_INDEX(-903),

        FP_FEATURE_CONVERT_ERROR(-904),
        FP_BAD_IMAGE(-905),
        FP_INVALID_DATA(-906),

        INIT_ALGORITHM_ERROR(-907),
        SENSOR_SN_CHANGE(-908),

        UNKNOW_TYPE(-1000),

        GENERALIZE_TEMPLATE_FAIL_NOT_SAME_FINGER(-2004),

        UNKNOW_ERROR(-2000);

        private final int code;

        Type(int code) {
            this.code = code;
        }

        /**
         * Linear search over the constants; a code that no constant has, such as -2, gives null,
         * which throwIfError replaces with UNKNOW_TYPE.
         */
        protected static Type fromCode(int code) {
            for (Type t : values()) {
                if (t.code == code) {
                    return t;
                }
            }

            return null;
        }

        public final int toCode() {
            return this.code;
        }
    }

    /**
     * Package-private, so only classes in this package create these exceptions.
     */
    TrustFingerException(Type type) {
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }
}
