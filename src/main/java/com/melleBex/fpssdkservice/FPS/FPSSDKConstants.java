/*
 * Defines the integer codes the service passes around: connection types, overall process results,
 * Morpho device result codes and Pelnofen device result codes. All of them are static final int
 * compile-time constants, so Java copies their values into the classes that use them, and changing
 * a value here needs those callers recompiled. Every family shares the int type, so nothing in the
 * types stops a code from one family being compared with another. Only their numeric ranges keep
 * them apart.
 */
package com.melleBex.fpssdkservice.FPS;

public class FPSSDKConstants {

    /**
     * Connection kinds take 101 to 103, just above PROCESS_SUCCESS (100) and clear of every result
     * code below.
     */
    public static final int CommType_BT = 101;
    public static final int CommType_USB = 102;
    public static final int CommType_BADPARAMETER = 103;

    /**
     * Process Response
     */

    public final static int PROCESS_SUCCESS = 100;
    /**
     * PROCESS_FAIL mirrors PROCESS_SUCCESS at -100, a value no Morpho or Pelnofen constant uses.
     * PROCESS_SUCCESS is 100 rather than 0, so it never equals MORPHO_OK or PELNOFEN_RESULT_OK.
     */
    public final static int PROCESS_FAIL = -100;
    /**
     * Unlike the device error codes, PARAM_ERROR is positive, so telling it apart from
     * PROCESS_SUCCESS takes an exact comparison, not a sign test.
     */
    public final static int PARAM_ERROR = 10;


    /**
     * Morpho Response
     */

    public final static int MORPHO_OK = 0;
    /**
     * Morpho codes run from 0 down to -78, with further service-side codes from -93 to -99 and at
     * -110. A value reported by a device must be compared against this family, not the Pelnofen one.
     */
    public final static int MORPHOERR_INTERNAL = -1;
    public final static int MORPHOERR_PROTOCOLE = -2;
    public final static int MORPHOERR_CONNECT = -3;
    public final static int MORPHOERR_CLOSE_COM = -4;
    public final static int MORPHOERR_BADPARAMETER = -5;
    public final static int MORPHOERR_MEMORY_PC = -6;
    public final static int MORPHOERR_MEMORY_DEVICE = -7;
    public final static int MORPHOERR_NO_HIT = -8;
    public final static int MORPHOERR_STATUS = -9;
    public final static int MORPHOERR_DB_FULL = -10;
    public final static int MORPHOERR_DB_EMPTY = -11;
    public final static int MORPHOERR_ALREADY_ENROLLED = -12;
    public final static int MORPHOERR_BASE_NOT_FOUND = -13;
    public final static int MORPHOERR_BASE_ALREADY_EXISTS = -14;

    public final static int MORPHOERR_NO_ASSOCIATED_DB = -15;
    public final static int MORPHOERR_NO_ASSOCIATED_DEVICE = -16;
    public final static int MORPHOERR_INVALID_TEMPLATE = -17;
    public final static int MORPHOERR_NOT_IMPLEMENTED = -18;
    public final static int MORPHOERR_TIMEOUT = -19;
    public final static int MORPHOERR_NO_REGISTERED_TEMPLATE = -20;
    public final static int MORPHOERR_FIELD_NOT_FOUND = -21;
    public final static int MORPHOERR_CORRUPTED_CLASS = -22;
    public final static int MORPHOERR_TO_MANY_TEMPLATE = -23;

    public final static int MORPHOERR_TO_MANY_FIELD = -24;
    public final static int MORPHOERR_MIXED_TEMPLATE = -25;
    public final static int MORPHOERR_CMDE_ABORTED = -26;
    public final static int MORPHOERR_INVALID_PK_FORMAT = -27;
    public final static int MORPHOERR_SAME_FINGER = -28;
    public final static int MORPHOERR_OUT_OF_FIELD = -29;
    public final static int MORPHOERR_INVALID_USER_ID = -30;
    public final static int MORPHOERR_INVALID_USER_DATA = -31;
    public final static int MORPHOERR_FIELD_INVALID = -32;
    public final static int MORPHOERR_USER_NOT_FOUND = -33;
    public final static int MORPHOERR_COM_NOT_OPEN = -34;
    public final static int MORPHOERR_ELT_ALREADY_PRESENT = -35;
    public final static int MORPHOERR_NOCALLTO_DBQUERRYFIRST = -36;
    public final static int MORPHOERR_USER = -37;
    public final static int MORPHOERR_BAD_COMPRESSION = -38;
    public final static int MORPHOERR_SECU = -39;
    public final static int MORPHOERR_CERTIF_UNKNOW = -40;

    public final static int MORPHOERR_INVALID_CLASS = -41;
    public final static int MORPHOERR_USB_DEVICE_NAME_UNKNOWN = -42;
    public final static int MORPHOERR_CERTIF_INVALID = -43;
    public final static int MORPHOERR_SIGNER_ID = -44;
    public final static int MORPHOERR_SIGNER_ID_INVALID = -45;
    public final static int MORPHOERR_FFD = -46;
    public final static int MORPHOERR_MOIST_FINGER = -47;
    public final static int MORPHOERR_NO_SERVER = -48;

    public final static int MORPHOERR_OTP_NOT_INITIALIZED = -49;
    public final static int MORPHOERR_OTP_PIN_NEEDED = -50;
    public final static int MORPHOERR_OTP_REENROLL_NOT_ALLOWED = -51;
    public final static int MORPHOERR_OTP_ENROLL_FAILED = -52;
    public final static int MORPHOERR_OTP_IDENT_FAILED = -53;
    public final static int MORPHOERR_NO_MORE_OTP = -54;
    public final static int MORPHOERR_OTP_NO_HIT = -55;
    public final static int MORPHOERR_OTP_ENROLL_NEEDED = -56;
    public final static int MORPHOERR_DEVICE_LOCKED = -57;
    public final static int MORPHOERR_DEVICE_NOT_LOCK = -58;

    public final static int MORPHOERR_OTP_LOCK_GEN_OTP = -59;
    public final static int MORPHOERR_OTP_LOCK_SET_PARAM = -60;
    public final static int MORPHOERR_OTP_LOCK_ENROLL = -61;
    public final static int MORPHOERR_FVP_MINUTIAE_SECURITY_MISMATCH = -62;
    public final static int MORPHOERR_FVP_FINGER_MISPLACED_OR_WITHDRAWN = -63;
    public final static int MORPHOERR_LICENSE_MISSING = -64;
    public final static int MORPHOERR_ADVANCED_SECURITY_LEVEL_MISMATCH = -65;
    public final static int MORPHOERR_BAD_FINAL_FINGER_PRINT_QUALITY = -66;
    /**
     * No constant has -67, so the run skips from -66 to -68.
     */
    public final static int MORPHOERR_FFD_FINGER_MISPLACED = -68;
    public final static int MORPHOERR_KEY_NOT_FOUND = -69;

    /**
     * Though named a warning, this value is negative and sits among the errors, so a sign check
     * counts it with them.
     */
    public final static int MORPHOWARNING_WSQ_COMPRESSION_RATIO = -70;
    public final static int MORPHOERR_ADVANCED_SECURITY_LEVEL_NOT_AVAILABLE = -71;
    public final static int MORPHOERR_UNAVAILABLE = -72;
    public final static int MORPHOERR_MOVED_FINGER = -73;
    public final static int MORPHOERR_SATURATED_FINGER = -74;
    public final static int MORPHOERR_INVALID_FINGER = -75;
    public final static int MORPHOERR_FILE_ALREADY_EXISTS = -76;
    /**
     * No constant has -77, so the list jumps from -76 to -78, the last code of the main Morpho
     * run.
     */
    public final static int MORPHOERR_CAPTURE_FAILED = -78;


    /**
     * -110 stands apart from both the main run and the -93 to -99 block, so no Morpho name uses
     * -79 to -92 or -100 to -109.
     */
    public final static int MORPHOERR_SVC_LOST_DEVICE = -110;

    /**
     * This block counts down one step at a time from -99 to -93, and none of its values falls
     * inside the main Morpho run.
     */
    public final static int MORPHOERR_CANT_GRAN_PERMISSION_USB = -99;
    public final static int CLASS_NOT_INSTANTIATED = -98;
    public final static int MORPHOERR_USB_PERMISSION_DENIED = -97;
    public final static int MORPHOERR_RESUME_CONNEXION_ALREADY_STARTED = -96;
    public final static int MORPHOERR_RESUME_CONNEXION = -95;
    public final static int MORPHOERR_INTEGER_INITIALIZATION = -94;
    public final static int MORPHOERR_LONG_INITIALIZATION = -93;

    /**
     * Pelnofen Response
     */

    public final static int PELNOFEN_RESULT_OK = 0;               //No error
    /**
     * PELNOFEN_RESULT_OK and MORPHO_OK are both 0, so a zero alone does not tell which family
     * produced it. The other Pelnofen codes start at -1000 and never overlap Morpho values.
     */
    public final static int PELNOFEN_RESULT_FAIL = -1000;         //General fail
    /**
     * The general Pelnofen codes run without gaps from -1000 to -1013.
     */
    public final static int PELNOFEN_WRONG_CONNECTION = -1001;    //Wrong connection mode
    public final static int PELNOFEN_DEVICE_BUSY = -1002;         //Device is in use
    public final static int PELNOFEN_DEVICE_NOT_OPEN = -1003;     //Device is not open
    public final static int PELNOFEN_TIMEOUT = -1004;             //Command timeout
    public final static int PELNOFEN_NO_PERMISSION = -1005;       //No permission
    public final static int PELNOFEN_WRONG_PARAMETER = -1006;     //Wrong parameters
    public final static int PELNOFEN_DECODE_ERROR = -1007;        //Decode error
    public final static int PELNOFEN_INIT_FAIL = -1008;           //Init fail
    public final static int PELNOFEN_UNKNOWN_ERROR = -1009;
    public final static int PELNOFEN_NOT_SUPPORT = -1010;         //Function not supported
    public final static int PELNOFEN_NOT_ENOUGH_MEMORY = -1011;   //Memory allocation fail
    public final static int PELNOFEN_DEVICE_NOT_FOUND = -1012;    //Target device not found
    public final static int PELNOFEN_DEVICE_REOPEN = -1013;       //Device is reopened
    /**
     * -2005 lies well outside the -1000 to -1013 run, so a range test over that run does not catch
     * it.
     */
    public final static int PELNOFEN_NO_FINGER = -2005;           //No finger on sensor
}
