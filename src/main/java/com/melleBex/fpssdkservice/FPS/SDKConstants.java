package com.melleBex.fpssdkservice.FPS;

/**
 * Every value here is a compile-time constant, so callers inline it. Changing a value means
 * recompiling each class that uses it, not just this one.
 */
public class SDKConstants {

	/**
	 * Transport selectors use 101 to 103, values that no result code in this file takes.
	 */
	public static final int CommType_BT = 101;
	public static final int CommType_USB = 102;
	public static final int CommType_BADPARAMETER = 103;

	/**
	 * Service-level outcome, signed so that success is +100 and failure its negation. 100 is not
	 * SDK_OK, which is 0, so compare against these exactly.
	 */
	public static final int PROCESS_SUCCESS = 100;
	public static final int PROCESS_FAIL = -100;
	/**
	 * PARAM_ERROR equals SDK_IRIS_DEVICE_IO_DATA_INVALID (10), so a bare int can be decoded only
	 * when it is known which family produced it.
	 */
	public static final int PARAM_ERROR = 10;

	/**
	 * Fingerprint SDK results: 0 for success, negative values for errors. This shares 0 with
	 * SDK_IRIS_OK, so a zero-initialized response code reads as success in either family.
	 */
	public static final int SDK_OK = 0;
	public static final int SDK_ERR_INTERNAL = -1;
	public static final int SDK_ERR_PROTOCOL = -2;
	public static final int SDK_ERR_CONNECT = -3;
	public static final int SDK_ERR_CLOSE_COM = -4;
	public static final int SDK_ERR_BADPARAMETER = -5;
	public static final int SDK_ERR_MEMORY_PC = -6;
	public static final int SDK_ERR_MEMORY_DEVICE = -7;
	public static final int SDK_ERR_NO_HIT = -8;
	public static final int SDK_ERR_STATUS = -9;
	public static final int SDK_ERR_DB_FULL = -10;
	public static final int SDK_ERR_DB_EMPTY = -11;
	public static final int SDK_ERR_ALREADY_ENROLLED = -12;
	public static final int SDK_ERR_BASE_NOT_FOUND = -13;
	public static final int SDK_ERR_BASE_ALREADY_EXISTS = -14;
	public static final int SDK_ERR_NO_ASSOCIATED_DB = -15;
	public static final int SDK_ERR_NO_ASSOCIATED_DEVICE = -16;
	public static final int SDK_ERR_INVALID_TEMPLATE = -17;
	public static final int SDK_ERR_NOT_IMPLEMENTED = -18;
	public static final int SDK_ERR_TIMEOUT = -19;
	public static final int SDK_ERR_NO_REGISTERED_TEMPLATE = -20;
	public static final int SDK_ERR_FIELD_NOT_FOUND = -21;
	public static final int SDK_ERR_CORRUPTED_CLASS = -22;
	public static final int SDK_ERR_TO_MANY_TEMPLATE = -23;
	public static final int SDK_ERR_TO_MANY_FIELD = -24;
	public static final int SDK_ERR_MIXED_TEMPLATE = -25;
	public static final int SDK_ERR_CMDE_ABORTED = -26;
	public static final int SDK_ERR_INVALID_PK_FORMAT = -27;
	public static final int SDK_ERR_SAME_FINGER = -28;
	public static final int SDK_ERR_OUT_OF_FIELD = -29;
	public static final int SDK_ERR_INVALID_USER_ID = -30;
	public static final int SDK_ERR_INVALID_USER_DATA = -31;
	public static final int SDK_ERR_FIELD_INVALID = -32;
	public static final int SDK_ERR_USER_NOT_FOUND = -33;
	public static final int SDK_ERR_COM_NOT_OPEN = -34;
	public static final int SDK_ERR_ELT_ALREADY_PRESENT = -35;
	public static final int SDK_ERR_NOCALLTO_DBQUERRYFIRST = -36;
	public static final int SDK_ERR_USER = -37;
	public static final int SDK_ERR_BAD_COMPRESSION = -38;
	public static final int SDK_ERR_SECU = -39;
	public static final int SDK_ERR_CERTIF_UNKNOW = -40;
	public static final int SDK_ERR_INVALID_CLASS = -41;
	public static final int SDK_ERR_USB_DEVICE_NAME_UNKNOWN = -42;
	public static final int SDK_ERR_CERTIF_INVALID = -43;
	public static final int SDK_ERR_SIGNER_ID = -44;
	public static final int SDK_ERR_SIGNER_ID_INVALID = -45;
	public static final int SDK_ERR_FFD = -46;
	public static final int SDK_ERR_MOIST_FINGER = -47;
	public static final int SDK_ERR_NO_SERVER = -48;
	public static final int SDK_ERR_OTP_NOT_INITIALIZED = -49;
	public static final int SDK_ERR_OTP_PIN_NEEDED = -50;
	public static final int SDK_ERR_OTP_REENROLL_NOT_ALLOWED = -51;
	public static final int SDK_ERR_OTP_ENROLL_FAILED = -52;
	public static final int SDK_ERR_OTP_IDENT_FAILED = -53;
	public static final int SDK_ERR_NO_MORE_OTP = -54;
	public static final int SDK_ERR_OTP_NO_HIT = -55;
	public static final int SDK_ERR_OTP_ENROLL_NEEDED = -56;
	public static final int SDK_ERR_DEVICE_LOCKED = -57;
	public static final int SDK_ERR_DEVICE_NOT_LOCK = -58;
	public static final int SDK_ERR_OTP_LOCK_GEN_OTP = -59;
	public static final int SDK_ERR_OTP_LOCK_SET_PARAM = -60;
	public static final int SDK_ERR_OTP_LOCK_ENROLL = -61;
	public static final int SDK_ERR_FVP_MINUTIAE_SECURITY_MISMATCH = -62;
	public static final int SDK_ERR_FVP_FINGER_MISPLACED_OR_WITHDRAWN = -63;
	public static final int SDK_ERR_LICENSE_MISSING = -64;
	public static final int SDK_ERR_ADVANCED_SECURITY_LEVEL_MISMATCH = -65;
	public static final int SDK_ERR_BAD_FINAL_FINGER_PRINT_QUALITY = -66;
	/**
	 * The numbering skips -67 and -77 and jumps from -78 to -93 below. A switch over these codes
	 * needs a default branch.
	 */
	public static final int SDK_ERR_FFD_FINGER_MISPLACED = -68;
	public static final int SDK_ERR_KEY_NOT_FOUND = -69;
	/**
	 * Although named a warning, this value is negative like the errors, so a plain "< 0" test
	 * treats it as a failure. Check for it explicitly before such a test if it should pass.
	 */
	public static final int SDK_WARNING_WSQ_COMPRESSION_RATIO = -70;
	public static final int SDK_ERR_ADVANCED_SECURITY_LEVEL_NOT_AVAILABLE = -71;
	public static final int SDK_ERR_UNAVAILABLE = -72;
	public static final int SDK_ERR_MOVED_FINGER = -73;
	public static final int SDK_ERR_SATURATED_FINGER = -74;
	public static final int SDK_ERR_INVALID_FINGER = -75;
	public static final int SDK_ERR_FILE_ALREADY_EXISTS = -76;
	public static final int SDK_ERR_CAPTURE_FAILED = -78;
	/**
	 * Listed out of numeric order: -110 comes before -99 to -93. Keep new values unique across the
	 * whole list, not just among neighbours.
	 */
	public static final int SDK_ERR_SVC_LOST_DEVICE = -110;
	public static final int SDK_ERR_CANT_GRAN_PERMISSION_USB = -99;
	public static final int CLASS_NOT_INSTANTIATED = -98;
	public static final int SDK_ERR_USB_PERMISSION_DENIED = -97;
	public static final int SDK_ERR_RESUME_CONNEXION_ALREADY_STARTED = -96;
	public static final int SDK_ERR_RESUME_CONNEXION = -95;
	public static final int SDK_ERR_INTEGER_INITIALIZATION = -94;
	public static final int SDK_ERR_LONG_INITIALIZATION = -93;

	/**
	 * -101 and -102 sit next to PROCESS_FAIL (-100) but are distinct from it.
	 */
	public static final int SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR = -101; //not applicable to this sensor
	public static final int SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED = -102; //captured finger is not consistent

	/**
	 * Iris results use a separate scheme: 0 for success and positive values for errors, the
	 * opposite sign of the fingerprint codes. A "< 0" test therefore detects no iris failure.
	 */
	public static final int SDK_IRIS_OK				   	= 0;	// Success.
	public static final int SDK_IRIS_FAILED	           	= 1;	// Failed with unspecified error.
	public static final int SDK_IRIS_DEVICE_NOT_FOUND  	= 2;	// Iris device not found.
	public static final int SDK_IRIS_DEVICE_OPEN_FAILED	= 3;	// Device open failed.
	public static final int SDK_IRIS_DEVICE_NOT_OPEN   	= 4;	// Device isn't opened.
	public static final int SDK_IRIS_DEVICE_ALREADY_OPEN	= 5;  // Device is already opened.
	public static final int SDK_IRIS_DEVICE_ACCESS_DENIED = 6;  // Previous open operation already
	// in progress.
	public static final int SDK_IRIS_TOO_MANY_OPEN_DEVICES = 7;  // Too many devices open.
	public static final int SDK_IRIS_DEVICE_IO_FAILED 	 = 8;  // Device IO failed.
	public static final int SDK_IRIS_DEVICE_IO_TIMEOUT 	 = 9; 	// Device IO timed out.
	public static final int SDK_IRIS_DEVICE_IO_DATA_INVALID = 10;	// Invalid or corrupted data received from device.
	public static final int SDK_IRIS_UNSUPPORTED_IMAGE_FORMAT = 11;	// Unsupported image format.
	public static final int SDK_IRIS_MEMORY_ALLOCATION_FAILED	= 12;	// Memory allocation failed.
	public static final int SDK_IRIS_INVALID_MEMORY	   = 13; // Invalid memory
	public static final int SDK_IRIS_INVALID_HANDLE    	   = 14;  	// Invalid handle passed.
	public static final int SDK_IRIS_INVALID_PARAMETER 	   = 15;  	// Invalid parameter passed.
	public static final int SDK_IRIS_AUTHEN_FAILED      = 16; 	// Authentication with device failed.
	public static final int SDK_IRIS_NOT_ENOUGH_BUFFER	   = 17;	// Buffer too small.
	public static final int SDK_IRIS_VERSION_INCOMPATIBLE = 18;  	// Version incompatible.
	public static final int SDK_IRIS_THREAD_FAILED 			= 19; 	// Thread start failed.
	public static final int SDK_IRIS_UNSUPPORTED_COMMAND = 20;  	// The requested command is not supported
	// by this device.
	public static final int SDK_IRIS_IMAGE_CORRUPTED      = 21;  // One or more image(s) are corrupted
	public static final int SDK_IRIS_WRONG_EYE_SUBTYPE    = 22; 	// Wrong eye specified.
	public static final int SDK_IRIS_UNKNOWN_DEVICE       = 23;  	// Unknown iris device.
	public static final int SDK_IRIS_SERIAL_INCOMPATIBLE  = 24;  	// Serial version of the algorithm creating
	// the iris template not supported.
	public static final int SDK_IRIS_UNEXPECTED_ERROR 	   = 255; 	// Unspecified unexpected error during call.
	/**
	 * From here the high hex digit names the group: 0x1 device (DEV), 0x2 security (SEC), 0x3
	 * capture (SE), 0x4 gallery (GAL), 0x5 template (TPL), 0x6 algorithm (ALG). For example 0x2003
	 * >> 12 is 2, a security error.
	 */
	public static final int SDK_IRIS_DEV_OUTOFMEMORY 		  = 0x1001; // Memory allocation failed on device.
	public static final int SDK_IRIS_DEV_NOT_ENOUGH_MEMORY = 0x1002; // There is not enough memory to store an image.
	public static final int SDK_IRIS_DEV_INSUFFICIENT_BUFFER = 0x1003; // Provided buffer not large enough to
	// hold all data.
	public static final int SDK_IRIS_DEV_INVALID_LICENSE	  = 0x1004; // Device license is missing or invalid.
	public static final int SDK_IRIS_DEV_IO_FAILED		  = 0x1005; // Failed to send or receive data with device.
	public static final int SDK_IRIS_DEV_MODULE_NOT_FOUND  = 0x1006; // Device module not found.
	public static final int SDK_IRIS_DEV_PROC_NOT_FOUND    = 0x1007; // Device procedure entry point not found.
	public static final int SDK_IRIS_DEV_BAD_DATA	      = 0x1008; // Received invalid data from device.
	public static final int SDK_IRIS_DEV_FUNCTION_DISABLED = 0x1009; // Function is disabled.
	public static final int SDK_IRIS_DEV_LOCKED		  = 0x100A; // Device is locked.
	public static final int SDK_IRIS_DEV_BUSY             = 0x100B; // Device is busy, request canceled
	/**
	 * 0x10FF closes the device group, leaving 0x100C to 0x10FE unassigned within it.
	 */
	public static final int SDK_IRIS_DEV_RUNTIME_EXCEPTION = 0x10FF; // Generic runtime exception
	public static final int SDK_IRIS_SEC_FAILED             = 0x2001; // General security error.
	public static final int SDK_IRIS_SEC_INIT_FAILED        = 0x2002; // Secure device initialization failed.
	// May indicate comm issues.
	public static final int SDK_IRIS_SEC_WRONG_PASSWORD     = 0x2003; // Wrong password for encryption module.
	public static final int SDK_IRIS_SEC_BAD_LEN            = 0x2004; // Bad buffer lengths.
	public static final int SDK_IRIS_SEC_BAD_DATA           = 0x2005; // Bad data supplied.
	public static final int SDK_IRIS_SEC_BAD_ALG            = 0x2006; // Bad algorithm.
	public static final int SDK_IRIS_SEC_BAD_KEY            = 0x2007; // Bad key.
	public static final int SDK_IRIS_SEC_BAD_SIG            = 0x2008; // Bad signature.
	public static final int SDK_IRIS_SEC_ENCRYPT_ERROR      = 0x2009; // Error encrypting.
	public static final int SDK_IRIS_SEC_DECRYPT_ERROR      = 0x200A; // Error decrypting.
	public static final int SDK_IRIS_SEC_IMPORT_ERROR       = 0x200B; // Error importing key.
	public static final int SDK_IRIS_SEC_EXPORT_ERROR       = 0x200C; // Error exporting key.
	public static final int SDK_IRIS_SEC_KEYGEN_ERROR       = 0x200D; // Error generating keys.
	public static final int SDK_IRIS_SEC_HASH_ERROR         = 0x200E; // Error performing second pass hashing.
	public static final int SDK_IRIS_SEC_SIG_ERROR          = 0x200F; // Error signing hashed data.
	public static final int SDK_IRIS_SEC_PRIVILEGE_RESTRICTED = 0x2010; // Insufficient privilege for security operation.
	public static final int SDK_IRIS_SE_NOT_INIT              = 0x3001; // The ST Lib has not been initialized.	
	public static final int SDK_IRIS_SE_NO_CAM                = 0x3002; // No camera found to use.
	public static final int SDK_IRIS_SE_STARTSTOP_CAPTURE_FAILED = 0x3003; // Unable to start or stop capture.
	public static final int SDK_IRIS_SE_QM_FAILED             = 0x3004; // The Quality Measure failed.
	public static final int SDK_IRIS_SE_NO_FRAME_AVAILABLE    = 0x3005; // No frame to process for enrollment.
	public static final int SDK_IRIS_SE_NO_QUALIFIED_FRAME    = 0x3006; // No qualified frame to process for enrollment.
	public static final int SDK_IRIS_SE_RIGHT_FRAME_UNQUALIFIED = 0x3007; // No qualified right frame to process for
	// enrollment.	
	public static final int SDK_IRIS_SE_LEFT_FRAME_UNQUALIFIED  = 0x3008; // No qualified left frame to process for enrollment.
	public static final int SDK_IRIS_SE_COMPRESSION_FAILED      = 0x3009; // Unable to perform proprietary compression.
	public static final int SDK_IRIS_GAL_NOT_INITIALIZED         = 0x4001; // Unable to initialize/uninitialize iris gallery.
	public static final int SDK_IRIS_GAL_LOAD_FAILED           = 0x4002; // Unable to load iris gallery.
	public static final int SDK_IRIS_GAL_EMPTY                 = 0x4003; // Iris gallery is empty.
	public static final int SDK_IRIS_GAL_FULL                  = 0x4004; // Iris gallery is full.
	public static final int SDK_IRIS_GAL_ID_NOT_EXIST          = 0x4005; // Iris ID was not found in gallery.
	public static final int SDK_IRIS_GAL_ID_NOT_ENOUGH_SLOT    = 0x4006; // Number of slots allocated for an existing
	// iris ID is not enough to fit the provided templates.
	public static final int SDK_IRIS_GAL_NOT_ENOUGH_SLOT       = 0x4007; // Number of free slots in gallery not
	// enough to fit the provided templates.
	public static final int SDK_IRIS_GAL_ID_SLOT_FULL          = 0x4008; // Enrolled iris ID is having templates
	// equal to the max slot number.
	public static final int SDK_IRIS_GAL_ENROLL_DUPLICATED     = 0x4009; // The set of templates submitted to enroll
	// into the gallery is found to have the same iris ID and slot number as one of the existing templates in the gallery.
	public static final int SDK_IRIS_TPL_UNAVAILABLE           = 0x5001; // Iris template unavailable (returned from
	// import only)
	public static final int SDK_IRIS_TPL_CORRUPTED             = 0x5002; // Iris template corrupted (returned from import only)
	public static final int SDK_IRIS_TPL_GENERATION_FAILED     = 0x5003; //Error generating iris template.
	public static final int SDK_IRIS_TPL_COMPARISON_FAILED     = 0x5004; //Error comparing iris templates.
	public static final int SDK_IRIS_TPL_TYPE_INVALID          = 0x5005; //Unsupported template type.
	public static final int SDK_IRIS_ALG_VERSION_INVALID              = 0x6001; //IR iris algorithm serial version invalid.
	public static final int SDK_IRIS_ALG_FAILED                       = 0x6002; //IR iris processing failed.
	public static final int SDK_IRIS_ALG_NOT_INIT                     = 0x6003; //IR iris algorithm not initialized.
	public static final int SDK_IRIS_INVALID_DEVICE                   = 0x6004; //Invalid Argus iris algorithm device setting.

	/**
	 * Template format codes are not contiguous: 0x08 jumps to 0x0d, and 0x0f to 0x13. They cannot
	 * serve as array indexes or be validated with a simple range check.
	 */
	public class TemplateType {
		public final static int TEMPLATE_TYPE_PK_COMP = 0x00; //PKCOMP;
		public final static int TEMPLATE_TYPE_PK_MAT_NORM = 0x01; //PKMAT_NORMAL;
		public final static int TEMPLATE_TYPE_PK_COMP_NORM = 0x02; //PKCOMP_NORMAL;
		public final static int TEMPLATE_TYPE_PK_ANSI_378 = 0x04; //PKCOMP_ANSIISO;
		public final static int TEMPLATE_TYPE_PK_MINEX_A = 0x05; //PKMAT_MINEXA;
		public final static int TEMPLATE_TYPE_PK_ISO_FMR = 0x06; //PKMAT_ISO;
		public final static int TEMPLATE_TYPE_PK_ISO_FMC_NS = 0x07; //ISO_FMC_NS;
		public final static int TEMPLATE_TYPE_PK_ISO_FMC_CS = 0x08; //ISO_FMC_CS;
		public final static int TEMPLATE_TYPE_PK_DIN_V66400_CS = 0x0d; //DIN_V66400_CS;
		public final static int TEMPLATE_TYPE_PK_DIN_V66400_CS_AA = 0x0e; //DIN_V66400_CS_AA;
		public final static int TEMPLATE_TYPE_PK_ISO_FMC_CS_AA = 0x0f; //ISO_FMC_CS_AA;
		public final static int TEMPLATE_TYPE_PK_ANSI_378_2009 = 0x13; //ANSIISO_2009;
		public final static int TEMPLATE_TYPE_PK_ISO_FMR_2011 = 0x14; //ISO_FMR_2011;
	}

	/**
	 * Codes run 0 to 6 without gaps; a new format must take a value that is not yet used.
	 */
	public class ImageCompressionType {
		public final static int UNCOMPRESSED_NO_BIT_PACKING = 0;
		public final static int UNCOMPRESSED_BIT_PACKED = 1;
		public final static int COMPRESSED_WSQ = 2;
		public final static int COMPRESSED_JPEG = 3;
		public final static int PNG = 4;
		public final static int COMPRESS_V1 = 5;
		public final static int COMPRESSED_JPEG2000 = 6;
	}

	/**
	 * Higher numbers are stricter, from NONE (0) to CRITICAL (5). DEFAULT (1) ranks just above
	 * NONE in numeric comparisons.
	 */
	public class SecurityLevel {
		public final static int CRITICAL = 5;
		public final static int HIGH = 4;
		public final static int MEDIUM = 3;
		public final static int LOW = 2;
		public final static int DEFAULT = 1;
		public final static int NONE = 0;
	}

	/**
	 * Capture feedback codes run 0x00 to 0x08. Zero is MOVE_NO_FINGER, not FINGER_OK, so an unset
	 * value means no finger rather than a good placement.
	 */
	public class FingerPosition {
		public final static int MOVE_NO_FINGER = 0x00;
		public final static int MOVE_FINGER_UP = 0x01;
		public final static int MOVE_FINGER_DOWN = 0x02;
		public final static int MOVE_FINGER_LEFT = 0x03;
		public final static int MOVE_FINGER_RIGHT = 0x04;
		public final static int PRESS_HARDER = 0x05;
		public final static int MOVE_LATENT = 0x06;
		public final static int REMOVE_FINGER = 0x07;
		public final static int FINGER_OK = 0x08;
	}

	/**
	 * These strings are lookup keys; changing one breaks any reader that expects the old key.
	 */
	public class DEVICE_DETAILS {
		public final static String SDK_VERSION = "SDK_Version";
		public final static String FPS_SENSOR_NAME = "FPS_Sensor_Name";
		public final static String FPS_SENSOR_SERIAL_NO = "FPS_Sensor_Serial_No";
		public final static String IRIS_SENSOR_NAME = "IRIS_Sensor_Name";
		public final static String IRIS_SENSOR_SERIAL_NO = "IRIS_Sensor_Serial_No";
	}


}
