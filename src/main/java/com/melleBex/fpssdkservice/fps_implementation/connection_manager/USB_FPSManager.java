/*
 * Fronts the USB fingerprint sensor with one shared instance. InitFPS finds the attached scanner
 * through USBManagerEsys, picks a Morpho, Pelnofen or NB adapter from its friendly name and keeps
 * it in fpsAdapter; every capture, verify and info call then delegates to that adapter. Timeout,
 * template format and image compression are held here, checked against the adapter present when
 * the setter runs, and passed on with each capture or verify. On models whose name contains
 * "UniPOS A5" or "Leopard", the USB port is switched to Fps_Iris mode before init. Each operation
 * there first asks FPS_Service.isMulti_Invoke(), answering -100 when it reports true, and clears
 * FPS_Service.callCounter when it finishes.
 */
package com.melleBex.fpssdkservice.fps_implementation.connection_manager;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.renratra.sdkservice.DeviceModel;
import com.renratra.sdkservice.Mode;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.FPS_Service;
import com.melleBex.fpssdkservice.fps_implementation.utiles.SDKDefaultValue;
import com.melleBex.fpssdkservice.fps_implementation.vendors.Pelnofen_FPS;
import com.melleBex.fpssdkservice.fps_implementation.vendors.Morpho_FPS;
import com.melleBex.fpssdkservice.fps_implementation.vendors.NBbiometric;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.sdkservice.IFPSAdapter;
import com.melleBex.fpssdkservice.support.HelperFunctions;
import com.melleBex.fpssdkservice.support.PrintLog;
import com.jalravik.android.usb.USBDeviceAttributes;

import java.util.Arrays;
import java.util.List;

public class USB_FPSManager {

    private static final String TAG = "USB_FPSManager";
    // Singleton
    private static volatile USB_FPSManager instance = null;

    NBbiometric nBbiometric;

    /**
     * Defaults used until the setters change them: template format 6, which the setTemplate
     * javadoc lists as valid for every sensor including Pelnofen, and compression 0, which every
     * branch of setImgCompressionAlgo accepts.
     */
    private int _intTimeout = SDKDefaultValue.DEFAULT_TIMEOUT_VALUE, _intTemplate = 6, _intImgCompressionAlgo = 0;
    /**
     * Must be set through setContext before InitFPS, which reads the package name from it; if it
     * is null, the resulting NullPointerException is caught and InitFPS returns -1.
     */
    private Context mContext;

    /**
     * Null until InitFPS succeeds, and null again after closeFPS or a failed init; the delegating
     * methods call it without a null check.
     */
    private IFPSAdapter fpsAdapter = null;
    private final List<String> uniFamilyDevices = Arrays.asList("UniPOS A5", "Leopard");
    /**
     * Computed once, when the instance is built, from Build.MODEL. It must stay declared after
     * uniFamilyDevices, because field initializers run in source order and the list would
     * otherwise still be null here.
     */
    private final boolean isDeviceFromUniFamily = isDeviceFromUniFamily();

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second null test inside the lock stops two threads that both saw null from
     * building two managers.
     */
    public static USB_FPSManager getInstance() {
        PrintLog.log(TAG, "getInstance() : " + instance);
        if (USB_FPSManager.instance == null) {
            synchronized (USB_FPSManager.class) {
                if (USB_FPSManager.instance == null) {
                    USB_FPSManager.instance = new USB_FPSManager();
                }
                PrintLog.log(TAG, "first getInstance");
                return USB_FPSManager.instance;
            }
        } else {
            PrintLog.log(TAG, "repeated getInstance");
            return USB_FPSManager.instance;
        }
    }

    /**
     * Private, so getInstance is the only way to obtain a manager.
     */
    private USB_FPSManager() {

    }


    /**
     * Static, so it is shared process-wide apart from the instance; InitFPS clears it only on a
     * successful init, and nothing in this class sets it to true.
     */
    private static boolean reInitRequired = false;

    public static void setReInitRequired(boolean required) {
        reInitRequired = required;
    }

    public static boolean isReInitRequired() {
        return reInitRequired;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /*----------------- PRIVATE ------------------*/
    private boolean isDeviceFromUniFamily() {
        // Substring match, so any model name that merely contains "UniPOS A5" or "Leopard", for
        // example with a suffix, counts as the family.
        for (String device : uniFamilyDevices) {
            if (Build.MODEL.contains(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when an adapter was found and initialised, and -1 on any failure. On the uni
     * family it returns -100 when isMulti_Invoke reports true. A successful call also clears
     * reInitRequired.
     */
    public int InitFPS() {
        PrintLog.log(TAG, "InitFPS");
        try {
            // Devices from the uni family switch the USB port to FPS/Iris mode before the sensor is initialised
            if (isDeviceFromUniFamily) {
                if (FPS_Service.isMulti_Invoke()) {
                    // Returns before closing anything, so on this path the open sensor and
                    // callCounter are left as they are.
                    return -100;
                }
                // Releases the current adapter first; closeFPS also puts the port into Device mode
                // when an adapter was open.
                closeFPS();
                System.gc();

                int _retSwitchUSB = -99;

                try {
                    // The port goes to Device mode, then to Fps_Iris mode, with a 500 ms pause
                    // after each switch; only the return code of the last switch is kept and
                    // checked below.
                    _retSwitchUSB = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Device);
                    PrintLog.log(TAG, "Switch USB Device mode Return Code: " + _retSwitchUSB);
                    SystemClock.sleep(500);

                    _retSwitchUSB = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Fps_Iris);
                    PrintLog.log(TAG, "Switch USB Fps_Iris mode Return Code: " + _retSwitchUSB);
                    SystemClock.sleep(500);
                } catch (Exception e) {
                    PrintLog.log(TAG, "InitFPS Switch USB error: " + e.getMessage());
                }

                // If a switch throws, the last assigned code remains (-99 when the first call
                // threw), so init stops with -1 instead of scanning the bus.
                if (_retSwitchUSB != 0) {
                    PrintLog.log(TAG, "SwitchUSB to FPS Iris Mode Failed");
                    FPS_Service.callCounter = 0;
                    return -1;
                }
            }
            else{
                Log.e(TAG, "Not UniPOS generic flow");
                // Other models only release the adapter; unlike closeFPS, this path does not call
                // switchUSB.
                if (fpsAdapter != null) {
                    fpsAdapter.closeFPS();
                    fpsAdapter = null;
                }
            }

            USBManagerEsys.BioType bt = USBManagerEsys.BioType.Invalid;
            USBManagerEsys.getInstance().setContext(mContext, mContext.getPackageName());
            // The scan device reported by USBManagerEsys decides the vendor; null means nothing
            // was enumerated.
            USBDeviceAttributes atr = USBManagerEsys.getInstance().getScanDevice();
            if (atr == null) {
                Log.e(TAG, "InitFPS: No device Enumerated");
                FPS_Service.callCounter = 0;
                return -1;
            }

            Log.e(TAG, "InitFPS: [getScanDevice] Usb Attr  Vid : " + atr.getVendorId() + ", Pid : " + atr.getProductId() + ", Friendly Name = " + atr.getFreindlyName());
            bt = USBManagerEsys.getInstance().getBioType(atr.getFreindlyName());
            Log.e(TAG, "InitFPS: USBManagerEsys.BioType BioType bt = " + bt);
            Log.e(TAG, "InitFPS: out of switch");
            // Each branch builds the matching adapter and keeps it only if its InitFPS(0,
            // mContext) returns true, so after the switch fpsAdapter is either an initialised
            // adapter or null.
            switch (bt) {
                case Morpho:
                    Log.e(TAG, "InitFPS: inside morpho");
                    fpsAdapter = new Morpho_FPS(isDeviceFromUniFamily);
                    if (fpsAdapter.InitFPS(0, mContext)) {
                        PrintLog.log(TAG, "Morpho sensor init success");
                    } else {
                        PrintLog.log(TAG, "Morpho sensor init failed");
                        fpsAdapter = null;
                    }
                    break;
                case PelnofenA600:
                    Log.e(TAG, "InitFPS: inside pelnofen");
                    fpsAdapter = new Pelnofen_FPS(isDeviceFromUniFamily);

                    if (fpsAdapter.InitFPS(0, mContext)) {
                        PrintLog.log(TAG, "Pelnofen Sensor Init Success");
                    } else {
                        PrintLog.log(TAG, "Pelnofen Sensor Init Failed");
                        fpsAdapter = null;
                    }
                    break;
                case NbSensor:
                    Log.e(TAG, "InitFPS: in Nbsensor");
                    fpsAdapter = new NBbiometric(isDeviceFromUniFamily);
                    Log.e(TAG, "InitFPS: after fps adapter");
                    if (fpsAdapter.InitFPS(0, mContext)) {
                        Log.e(TAG, "InitFPS: NB Sensor init success");
                    } else {
                        Log.e(TAG, "InitFPS: NB Sensor init unsuccess");
                        fpsAdapter = null;
                    }
                    break;

                default:
                    Log.e(TAG, "Sensor Init Failed. No FPS Hardware found.");
                    fpsAdapter = null;
                    break;
            }

            // Reached on both success and sensor-init failure, so the family's call counter is
            // cleared before either result is returned.
            if (isDeviceFromUniFamily) {
                Log.e(TAG, "InitFPS: checking the error");
                FPS_Service.callCounter = 0;
            }

            if (fpsAdapter != null) {
                Log.e(TAG, "InitFPS: not null to fpsadapter");
                setReInitRequired(false);
                return 0;
            } else {
                Log.e(TAG, "InitFPS: else part");
                PrintLog.log(TAG, "FPS Sensor Init Failed, no FPS hardware found");
                return -1;
            }
        } catch (Exception e) {
            // Any exception, such as the NullPointerException from a context that was never set,
            // returns -1 and resets the call counter on every model, not only the uni family.
            e.printStackTrace();
            Log.e(TAG, "InitFPS: Error occurred : " + e.getMessage());
            FPS_Service.callCounter = 0;
            return -1;
        }
    }

    /**
     * Method to set Minutae template length / FORMAT
     *
     * @param template - int : Possible values:- 0, 1, 2, 4, 5, 6, 7, 8, 13, 14, 15, 19, 20 (Pelnofen: 6, 20)
     * @return - Integer -5 if invalid parameters passed, -101 if not supported by the Pelnofen sensor, 0 in all other cases
     */
    public Integer setTemplate(int template) {
        Log.e(TAG, "setTemplate: ");
        // The rule applied depends on the adapter present at call time. Before InitFPS, fpsAdapter
        // is null, so the general list applies even if an Pelnofen sensor is found later.
        int[] templates_list = new int[]{0, 1, 2, 4, 5, 6, 7, 8, 13, 14, 15, 19, 20};
        // Examples: with a Pelnofen adapter, 13 returns SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR and
        // keeps the old format; with any other adapter or none, 13 is stored, while 3 returns -5.
        if (fpsAdapter instanceof Pelnofen_FPS) {
            if (template == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR || template == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR_2011) {
                _intTemplate = template;
            } else {
                return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR;
            }
        } else if (Arrays.stream(templates_list).anyMatch(i -> i == template)) {
            _intTemplate = template;
        } else {
            return -5;
        }

        return 0;
    }

    /**
     * method to get the minutae template length / format
     */
    public Integer getTemplate() {
        // With an Pelnofen adapter, a stored format other than 6 or 20 is reported as -101. For
        // example, 13 set before init gives -101. Capture and verify then pass that -101 on as the
        // template.
        if (fpsAdapter instanceof Pelnofen_FPS) {
            if (_intTemplate == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR || _intTemplate == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR_2011) {
                return _intTemplate;
            } else {
                return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR;
            }

        }
        return _intTemplate;
    }

    /**
     * @return int- image compression algorithm
     */
    public Integer getImgCompressionAlgo() {
        return _intImgCompressionAlgo;
    }

    /**
     * @param ImgCompressionAlgo - Integer : image compression algorithm (Morpho: 0, 2; others: 0, 1, 2, 3, 4, 6)
     * @return - int : 0 for success, -101 for invalid parameters passed
     */
    public Integer setImgCompressionAlgo(int ImgCompressionAlgo) {
        Log.e(TAG, "setImgCompressionAlgo: ");
        int morpho_compression_algo[] = new int[]{0, 2};
        int pelnofen_compression_algo[] = new int[]{0, 1, 2, 3, 6, 4};
        // The check uses the adapter present now. Morpho accepts only 0 and 2; any other adapter,
        // and also no adapter before InitFPS, accepts 0, 1, 2, 3, 4 and 6. For example, 1 is
        // rejected with SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR under Morpho but stored otherwise.
        // The stored value is not checked again when a later InitFPS picks Morpho, and rejections
        // here use that constant rather than -5.
        if (fpsAdapter instanceof Morpho_FPS) {
            if (Arrays.stream(morpho_compression_algo).anyMatch(i -> i == ImgCompressionAlgo)) {
                _intImgCompressionAlgo = ImgCompressionAlgo;
            } else {
                return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR;
            }
        } else {
            if (Arrays.stream(pelnofen_compression_algo).anyMatch(i -> i == ImgCompressionAlgo)) {
                _intImgCompressionAlgo = ImgCompressionAlgo;
            } else {
                return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR;
            }
        }
        return 0;
    }

    /**
     * method to get current timeout value
     *
     * @return - Integer value of current timeout value
     */
    public Integer getTimeout() {
        return _intTimeout;
    }

    /**
     * method to set timeout parameter
     *
     * @param timeout - integer : Default value 60
     * @return - Integer - -5 if timeout value is not within range, 0 for success in other cases
     */
    public Integer setTimeout(int timeout) {
        Log.e(TAG, "setTimeout: ");
        // Both bounds are inclusive; an out-of-range value returns -5 and leaves the previous
        // timeout in place.
        if (timeout >= SDKDefaultValue.MINIMUM_TIMEOUT_VALUE && timeout <= SDKDefaultValue.MAXIMUM_TIMEOUT_VALUE) {
            _intTimeout = timeout;
        } else {
            return -5;
        }
        return 0;
    }

    public Integer setFFDSecurityLevel(int ffdSecurityLevel) {
        // Delegates straight to the adapter with no multi-invoke check, counter reset or try
        // block, so before a successful InitFPS, or after closeFPS, the NullPointerException
        // reaches the caller.
        return fpsAdapter.setFFDSecurityLevel(ffdSecurityLevel);
    }

    /**
     * method to get image quality
     *
     * @return - int - image quality reported by the sensor
     */
    public Integer getImageQuality() {
        PrintLog.log(TAG, "getImageQuality");
        // Same direct delegation as setFFDSecurityLevel, so it needs an open adapter.
        return fpsAdapter.getImageQuality();
    }

    /**
     * @param fpsCallbackManage callback receiving the finger position updates
     */
    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage) {
        PrintLog.log(TAG, "getFingerPosition ");
        // Same direct delegation, so it needs an open adapter; the callback object is handed to
        // the adapter unchanged.
        return fpsAdapter.enableFingerPositionUpdates(fpsCallbackManage);
    }


    /**
     * @return - Model number of fps connected in string format, "Not available" on error
     */
    public String getFPSSensorModelNumber() {
        PrintLog.log(TAG, "getFPSSensorModelNumber");
        String productName = "Unidentified";
        try {
            // Unlike the numeric methods, the busy result here is the string "-100". A null
            // adapter throws inside the try and yields "Not available".
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                return "-100";
            }
            productName = fpsAdapter.getFPSSensorModelNumber();
        } catch (Exception e) {
            e.printStackTrace();
            productName = "Not available";
        }

        // Cleared on both the success and the error path, but not on the busy return above.
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        return productName;
    }

    /**
     * @return - FPSDeviceInfo , information of FPS device connected
     */
    public FPSDeviceInfo getFPSDeviceDetails() {
        PrintLog.log(TAG, "getFPSDeviceDetails");
        FPSDeviceInfo fpsDeviceInfo = new FPSDeviceInfo();

        try {
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                fpsDeviceInfo.setResponseCode(-100);
                return fpsDeviceInfo;
            }
            Log.e(TAG, "getFPSDeviceDetails: out unifamily devie");
            // Code 0 is written before the adapter calls, so an exception there turns it into -1,
            // while any serial number already stored stays in the object.
            fpsDeviceInfo.setResponseCode(0);
            fpsDeviceInfo.setSerialNumber(fpsAdapter.getSerialNumber());
            Log.e(TAG, "getFPSDeviceDetails: out of the serial number");
            fpsDeviceInfo.setSensorName(fpsAdapter.getSensorName());
        } catch (Exception e) {
            e.printStackTrace();
            fpsDeviceInfo.setResponseCode(-1);
        }
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        return fpsDeviceInfo;
    }

    /**
     * @return - SensorResponse of the capture
     */
    public SensorResponse captureFPS() {
        PrintLog.log(TAG, "captureFPS");
        PrintLog.log(TAG, "Multi Invoke code : " + FPS_Service.callCounter);
        SensorResponse sensorResponse = new SensorResponse();
        try {
            if (isDeviceFromUniFamily) {
                Log.e(TAG, "captureFPS: inside unifamly");
                if (FPS_Service.isMulti_Invoke()) {
                    Log.e(TAG, "captureFPS: service ismulti invoke");
                    sensorResponse.responseCode = -100;
                    return sensorResponse;
                }
            }
            // Argument order here is timeout, compression, template, whereas the verify calls pass
            // the template before compression. With a Pelnofen adapter, getTemplate can return
            // SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR, and that value is passed as the format.
            sensorResponse = fpsAdapter.captureFPS(getTimeout(), getImgCompressionAlgo(), getTemplate());
            Log.e(TAG, "captureFPS: sensorresponse device from unifamily" + sensorResponse);
        } catch (Exception e) {
            // If the adapter throws or is null, sensorResponse is still the fresh object created
            // above, so the caller gets it with only code -1 set.
            e.printStackTrace();
            Log.e(TAG, "captureFPS: inside the catch ");
            PrintLog.log(TAG, "Capture FPS Failed : " + e.getMessage());
            sensorResponse.responseCode = -1;
        }
        // Every exit after the busy check resets the counter for the family; the -100 return skips
        // this step and leaves the counter untouched.
        if (isDeviceFromUniFamily) {
            Log.e(TAG, "captureFPS: inside the after the catch if statement");
            FPS_Service.callCounter = 0;
        }

        return sensorResponse;
    }

    /**
     * @param fingerData - byte[] : Minutae template of which user has to scan
     * @return - SensorVerifyResponse
     */
    public SensorVerifyResponse verifyFPS(byte[] fingerData) {
        PrintLog.log(TAG, "verifyFPS");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        try {
            Log.e(TAG, "verifyFPS: inside try");
            if (isDeviceFromUniFamily) {
                Log.e(TAG, "verifyFPS: isDevicefromunifamily");
                if (FPS_Service.isMulti_Invoke()) {
                    Log.e(TAG, "verifyFPS: ismulti invoke");
                    sensorVerifyResponse.responseCode = -100;
                    return sensorVerifyResponse;
                }
                Log.e(TAG, "verifyFPS: inside out of if");
            }
            Log.e(TAG, "verifyFPS: out of if");

            // A null template is rejected with -5 before the adapter is reached; the counter is
            // reset here because this return bypasses the reset at the end.
            if (fingerData == null) {
                Log.e(TAG, "verifyFPS: fingerdata");
                sensorVerifyResponse.responseCode = -5;
                Log.e(TAG, "verifyFPS: sensorverifyresponse");
                if (isDeviceFromUniFamily) {
                    Log.e(TAG, "verifyFPS: call counter");
                    FPS_Service.callCounter = 0;
                }
                Log.e(TAG, "verifyFPS: info of fingerdata");
                return sensorVerifyResponse;
            }
            Log.e(TAG, "verifyFPS: out of fingerdata ");
            // Passes the template before compression, the reverse of the order used by captureFPS.
            sensorVerifyResponse = fpsAdapter.verifyFPS(fingerData, getTimeout(), getTemplate(), getImgCompressionAlgo());
        } catch (Exception e) {
            e.printStackTrace();
            sensorVerifyResponse.responseCode = -1;
        }

        if (isDeviceFromUniFamily) {
            Log.e(TAG, "verifyFPS: after exception");
            FPS_Service.callCounter = 0;
        }
        return sensorVerifyResponse;
    }

    /**
     * @param fingerData        - byte[] : Minutae template of which user has to scan
     * @param fingerDataEnabled - boolean : whether finger image data is requested
     * @return - SensorVerifyImageResponse
     */
    public SensorVerifyImageResponse verifyFPS(byte[] fingerData, boolean fingerDataEnabled) {
        PrintLog.log(TAG, "verifyFPS");
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        try {
            // Same guard order as the single-argument verifyFPS: busy check, then -5 for null
            // input, then delegation with the extra image flag.
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                sensorVerifyImageResponse.responseCode = -100;
                return sensorVerifyImageResponse;
            }
            if (fingerData == null) {
                sensorVerifyImageResponse.responseCode = -5;
                if (isDeviceFromUniFamily) {
                    FPS_Service.callCounter = 0;
                }
                return sensorVerifyImageResponse;
            }
            sensorVerifyImageResponse = fpsAdapter.verifyFPS(fingerData, getTimeout(), getTemplate(), getImgCompressionAlgo(), fingerDataEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            sensorVerifyImageResponse.responseCode = -1;
        }
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        return sensorVerifyImageResponse;
    }

    /**
     * @param fingerData1 - Byte[] : First fps template
     * @param fingerData2 - Byte[] : Second fps template
     * @return - SensorVerifyResponse
     */
    public SensorVerifyResponse verifyFPSMatch(byte[] fingerData1, byte[] fingerData2) {
        PrintLog.log(TAG, "verifyFPSMatch");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        try {
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                sensorVerifyResponse.responseCode = -100;
                return sensorVerifyResponse;
            }
            // Either template being null gives -5; otherwise both go to the adapter with the
            // current format only, and no timeout or compression.
            if (fingerData1 == null || fingerData2 == null) {
                sensorVerifyResponse.responseCode = -5;
                if (isDeviceFromUniFamily) {
                    FPS_Service.callCounter = 0;
                }
                return sensorVerifyResponse;
            }

            sensorVerifyResponse = fpsAdapter.verifyFPSMatch(fingerData1, fingerData2, getTemplate());
        } catch (Exception e) {
            e.printStackTrace();
            sensorVerifyResponse.responseCode = -1;
        }

        Log.e(TAG, "verifyFPSMatch: Response Code : " + sensorVerifyResponse.responseCode);
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        return sensorVerifyResponse;
    }

    /**
     * @param fingerData1 - Byte[] : fps template
     * @param fingerData2 - TemplateData[] : Array of fps template structure
     * @return - SensorVerifyResponse
     */
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] fingerData1, TemplateData[] fingerData2) {
        PrintLog.log(TAG, "verifyFPSMatch");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        try {
            // This overload checks isMulti_Invoke and resets callCounter on every model, not only
            // on the uni family as the other operations do.
            if (FPS_Service.isMulti_Invoke()) {
                sensorVerifyResponse.responseCode = -100;
                return sensorVerifyResponse;
            }
            if (fingerData1 == null || fingerData2 == null) {
                sensorVerifyResponse.responseCode = -5;
                FPS_Service.callCounter = 0;
                return sensorVerifyResponse;
            }

            sensorVerifyResponse = fpsAdapter.verifyFPSWithTemplate(fingerData1, fingerData2, getTemplate());
        } catch (Exception e) {
            PrintLog.log(TAG, "verifyFPSWithTemplate: Error : " + e.getMessage());
            e.printStackTrace();
            sensorVerifyResponse.responseCode = -1;
        }

        Log.e(TAG, "verifyFPSMatch: Response Code : " + sensorVerifyResponse.responseCode);
        // Unconditional reset, matching the unconditional check above; the -100 return still skips
        // it.
        FPS_Service.callCounter = 0;
        return sensorVerifyResponse;
    }

    /**
     * @param fingerData - TemplateData[] : fps template
     * @return - SensorVerifyResponse
     */
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fingerData) {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        try {
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                sensorVerifyResponse.responseCode = -100;
                return sensorVerifyResponse;
            }
            if (fingerData == null) {
                sensorVerifyResponse.responseCode = -5;
                if (isDeviceFromUniFamily) {
                    FPS_Service.callCounter = 0;
                }
                return sensorVerifyResponse;
            }
            // Unlike the two-argument overload, no separate probe template is supplied, and
            // timeout and compression are passed along with the format.
            sensorVerifyResponse = fpsAdapter.verifyFPSWithTemplate(fingerData, getTimeout(), getTemplate(), getImgCompressionAlgo());
        } catch (Exception e) {
            PrintLog.log(TAG, "verifyFPSWithTemplate: Error : " + e.getMessage());
            e.printStackTrace();
            sensorVerifyResponse.responseCode = -1;
        }
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        Log.e(TAG, "verifyFPSWithTemplate: Response Code : " + sensorVerifyResponse.responseCode);
        return sensorVerifyResponse;
    }

    /**
     * @param fingerData        - TemplateData[] : fps template
     * @param fingerDataEnabled - boolean : whether finger image data is requested
     * @return - SensorVerifyImageResponse
     */
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fingerData, boolean fingerDataEnabled) {
        PrintLog.log(TAG, "verifyFPS");
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        try {
            if (isDeviceFromUniFamily && FPS_Service.isMulti_Invoke()) {
                sensorVerifyImageResponse.responseCode = -100;
                return sensorVerifyImageResponse;
            }
            if (fingerData == null) {
                sensorVerifyImageResponse.responseCode = -5;
                if (isDeviceFromUniFamily) {
                    FPS_Service.callCounter = 0;
                }
                return sensorVerifyImageResponse;
            }
            // Same delegation as the overload above, plus the flag asking for image data.
            sensorVerifyImageResponse = fpsAdapter.verifyFPSWithTemplate(fingerData, getTimeout(), getTemplate(), getImgCompressionAlgo(), fingerDataEnabled);
        } catch (Exception e) {
            e.printStackTrace();
            sensorVerifyImageResponse.responseCode = -1;
        }
        Log.e(TAG, "verifyFPSWithTemplate: Response Code : " + sensorVerifyImageResponse.responseCode);
        if (isDeviceFromUniFamily) {
            FPS_Service.callCounter = 0;
        }
        return sensorVerifyImageResponse;
    }

    /**
     * method to close FPS connection and switch the USB port back to device mode
     */
    public int closeFPS() {
        try {
            int ret = 0;
            PrintLog.log(TAG, "closeFPS :");
            // The port returns to Device mode only when an adapter was open, on any model, and the
            // switchUSB code becomes the result; with no adapter, nothing is touched and 0 is
            // returned.
            if (fpsAdapter != null) {
                fpsAdapter.closeFPS();
                fpsAdapter = null;

                ret = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Device);
                PrintLog.log(TAG, "closeFPS switchUSB Status : " + ret);

                return ret;
            } else
                return 0;
        } catch (Exception e) {
            PrintLog.log(TAG, "closeFPS: Error : " + e.getMessage());
            e.printStackTrace();
            // The adapter reference is dropped even when closing fails, so the next InitFPS starts
            // from null.
            fpsAdapter = null;
            return -1;
        }
    }


    /**
     * Switches to Device mode first and waits 500 ms, then switches to Fps_Iris for UNIPOS_A5 and
     * LEOPARD_PLUS; other models keep the Device mode result. A final 500 ms wait follows either
     * way. If a call throws, the last assigned code is returned, which is -99 when the first
     * switch failed.
     */
    private int manageUSBSwitchBasedOnDevice() {
        Log.e(TAG, "manageUSBSwitchBasedOnDevice: inside it");
        int retValue = -99;
        try {
            DeviceModel deviceModel = HelperFunctions.getDeviceType();
            retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Device);
            PrintLog.log(TAG, "Switch USB , Device Mode : " + retValue);
            SystemClock.sleep(500);
            switch (deviceModel) {
                case UNIPOS_A5:
                    retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Fps_Iris);
                    PrintLog.log(TAG, "Switch USB , FPS IRIS Mode : " + retValue);
                    break;

                case LEOPARD_PLUS:
                    retValue = FPS_Service.UmiPOS_SDKService.switchUSB(Mode.Fps_Iris);
                    PrintLog.log(TAG, "Switch USB , FPS Mode : " + retValue);
                    break;

                default:
                    break;
            }

            SystemClock.sleep(500);
            return retValue;
        } catch (Exception e) {
            e.printStackTrace();
            return retValue;
        }

    }
}
