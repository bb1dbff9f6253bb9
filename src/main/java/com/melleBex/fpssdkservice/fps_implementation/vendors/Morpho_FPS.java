package com.melleBex.fpssdkservice.fps_implementation.vendors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.Log;

import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.utiles.Fps_Helper;
import com.melleBex.fpssdkservice.fps_implementation.utiles.SDKDefaultValue;
import com.melleBex.fpssdkservice.fps_implementation.utiles.VerifyResponse;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.sdkservice.IFPSAdapter;
import com.melleBex.fpssdkservice.support.PrintLog;
import com.jalravik.android.usb.USBManager;
import com.jalravik.morphosmart.sdk.CallbackMessage;
import com.jalravik.morphosmart.sdk.Coder;
import com.jalravik.morphosmart.sdk.CompressionAlgorithm;
import com.jalravik.morphosmart.sdk.CustomInteger;
import com.jalravik.morphosmart.sdk.DescriptorID;
import com.jalravik.morphosmart.sdk.DetectionMode;
import com.jalravik.morphosmart.sdk.EnrollmentType;
import com.jalravik.morphosmart.sdk.LatentDetection;
import com.jalravik.morphosmart.sdk.MorphoDevice;
import com.jalravik.morphosmart.sdk.MorphoImage;
import com.jalravik.morphosmart.sdk.ResultMatching;
import com.jalravik.morphosmart.sdk.SecurityLevel;
import com.jalravik.morphosmart.sdk.StrategyAcquisitionMode;
import com.jalravik.morphosmart.sdk.Template;
import com.jalravik.morphosmart.sdk.TemplateFVPType;
import com.jalravik.morphosmart.sdk.TemplateList;
import com.jalravik.morphosmart.sdk.TemplateType;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class Morpho_FPS implements IFPSAdapter {
    private static final String TAG = "Morpho_FPS";
    private MorphoDevice morphoDevice;
    /**
     * The value stays at -102 until a quality event from capture or verify sets it. It goes back
     * to -102 after a failed capture, or after a verify that ends with a zero score and -19.
     * Capture and verify share it, so the last event wins.
     */
    private int imageQuality = SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
    private FingerPositionCallbackManage fpsCallbackManage = null;
    private final boolean isDeviceFromUniFamily;

    public Morpho_FPS(boolean isDeviceFromUniFamily) {
        this.isDeviceFromUniFamily = isDeviceFromUniFamily;
    }

    /**
     * @param comm_Type
     * @param context
     * @return boolean
     * @description Init the Sensor, It will check whether USB is plugged in or not.
     * If USB is plugged in then open the selected Sensor
     */
    @Override
    public boolean InitFPS(int comm_Type, Context context) {
        PrintLog.log(TAG, "InitFPS : Morpho Sensor");
        boolean bool_result = false;
        //Initialise the USB Manager
        PrintLog.log(TAG, "Init Sensor for app without WakeLock context.getPackageName() = " + context.getPackageName());
        // The USB manager is initialised once, before the retry loop, with the app's package name.
        // Its result is only logged, and the loop runs regardless.
        int iInitResult = USBManager.getInstance().initialize(context, context.getPackageName(), false);
        PrintLog.log(TAG, "InitFPS: return value of USB Manager permission initialize >>> " + iInitResult);

        // Retry up to 25 times until the device is opened.
        boolean blKeepLooping = true;
        // The loop makes up to 25 attempts. Each attempt sleeps 300 ms after enumeration, plus
        // 1000 ms for devices outside the Uni family. Worst case is about 25 × 1.3 s = 32.5 s, or
        // 25 × 0.3 s = 7.5 s for the Uni family, before the time spent inside openUsbDevice.
        int tillTime = 25;
        int _ret = -999;
        do {
            //Create Morpho Device
            morphoDevice = new MorphoDevice();
            CustomInteger nbUsbDevice = new CustomInteger();
            nbUsbDevice.setValueOf(0);

            //Get Number Of Supported SDKService Sensor and their names
            _ret = morphoDevice.initUsbDevicesNameEnum(nbUsbDevice);
            PrintLog.log(TAG, "InitFPS: [" + tillTime + "] Morpho initUsbDevicesNameEnum Sensor Init response: " + _ret);
            SystemClock.sleep(300);
            if (_ret == 0) {
                // Only the first enumerated device, at index 0, is used. getSerialNumber reads the
                // same index.
                String sensorName = morphoDevice.getUsbDeviceName(0);
                PrintLog.log(TAG, "InitFPS: [" + tillTime + "]getUsbDeviceName sensorName = " + sensorName);

                _ret = morphoDevice.openUsbDevice(sensorName, 25000);
                PrintLog.log(TAG, "InitFPS: [" + tillTime + "] openUsbDevice = " + _ret);

                if (_ret == 0) {
                    PrintLog.log(TAG, "InitFPS: [" + tillTime + "] openUsbDevice = " + _ret);
                    blKeepLooping = false;
                }

                // The result depends on a non-empty device name and a successful open. If
                // enumeration named a device but every openUsbDevice failed, InitFPS returns
                // false after the last attempt.
                if ((_ret == 0) && (sensorName != null) && (sensorName.equals("") == false)) {
                    bool_result = true;
                }
            }
            PrintLog.log(TAG, "InitFPS: looping till " + tillTime);
            tillTime--;
            // Devices from the Uni family retry without the extra one-second pause.
            if (!isDeviceFromUniFamily) {
                SystemClock.sleep(1000);
            }
            // tillTime counts down from 25, so reaching 0 ends the loop after the 25th attempt.
            if (tillTime == 0) {
                blKeepLooping = false;
            }
        } while (blKeepLooping);
        PrintLog.log(TAG, "InitFPS: looping OVER " + tillTime);
        return bool_result;
    }

    /**
     * @param timeout
     * @param compressionAlgorithm
     * @param template
     * @return Sensor array of bytes
     * @description capture the Sensor and generate the template of the Sensor
     */
    @Override
    public SensorResponse captureFPS(int timeout, int compressionAlgorithm, int template) {
        PrintLog.log(TAG, "captureFPS");

        SensorResponse sensorResponse = new SensorResponse();
        int acquisitionThreshold = 0;
        int advancedSecurityLevelsRequired = 0;
        // Number of fingers to capture.
        int nbFinger = 1;

        // The mode choice to know if Sensor is latent/contact.
        // If not used: set the value to 0.
        // If ContactorLatent mode: set the value to 16 (0x10)(contact).
        // If the value is 2 (0x02) -> latent.
        // If Latent mode: set the value to 0x02.
        // If contact mode: 18 (0x12).
        int detectModeChoice = 18;

        // The size of the template or PK.
        int maxSizeTemplate = 255;

        // The map should be empty.
        TemplateList templateList = null;

        // Mask of the events reported to the callback during capture.
        int callbackCmd = 199;

        templateList = new TemplateList();
        // Enabled before capture. The WSQ/V1 branch below reads the captured image back from this
        // list with getImage(0).
        templateList.setActivateFullImageRetrieving(true);

        // The caller's int is handed to TemplateType.getValue unchanged.
        TemplateType templateType = TemplateType.getValue(template);

        CompressionAlgorithm compressionAlgorithmValue = CompressionAlgorithm.MORPHO_COMPRESS_WSQ;
        int compressRate = 10;
        // Mapping: 0 → no compression with rate 0; 2 → WSQ with rate 10; 5 → V1 with rate 0. Any
        // other value behaves like 2.
        switch (compressionAlgorithm) {
            case SDKConstants.ImageCompressionType.UNCOMPRESSED_NO_BIT_PACKING: // Finger_no_Compress
                compressionAlgorithmValue = CompressionAlgorithm.MORPHO_NO_COMPRESS;
                compressRate = 0;
                break;
            case SDKConstants.ImageCompressionType.COMPRESSED_WSQ: // Finger_WSQ_COMPRESS,
                compressionAlgorithmValue = CompressionAlgorithm.MORPHO_COMPRESS_WSQ;
                compressRate = 10;
                break;
            case SDKConstants.ImageCompressionType.COMPRESS_V1: // FIR
                compressionAlgorithmValue = CompressionAlgorithm.MORPHO_COMPRESS_V1;
                compressRate = 0;
                break;
            default:
                // by default setting compressionAlgorithm as MORPHO_COMPRESS_WSQ
                compressionAlgorithmValue = CompressionAlgorithm.MORPHO_COMPRESS_WSQ;
                compressRate = 10;
                break;
        }

        // Specify if the user want to obtain a template or a PK in FVP format.
        TemplateFVPType templateFVPType = TemplateFVPType.MORPHO_NO_PK_FVP;
        // Specify the number of acquisition/extraction of the process.
        EnrollmentType enrollType = EnrollmentType.ONE_ACQUISITIONS;
        // Specify some latent detection control.
        LatentDetection latentDetection = LatentDetection.LATENT_DETECT_DISABLE;
        // Specify the coder choice.
        Coder coderChoice = Coder.MORPHO_MSO_V9_CODER;

        //Capture the fingers
        int ret = morphoDevice.capture(timeout, acquisitionThreshold, advancedSecurityLevelsRequired,
                nbFinger, templateType, templateFVPType, maxSizeTemplate,
                enrollType, latentDetection, coderChoice, detectModeChoice,
                compressionAlgorithmValue, compressRate, templateList,
                callbackCmd, new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                CallbackMessage message = (CallbackMessage) arg;

                int type = message.getMessageType();
                // Position messages are forwarded only while a callback is registered, because
                // giveFingerPositionUpdates calls it without checking.
                if (type == SDKDefaultValue.MORPHO_FINGER_POSITION) {
                    if (fpsCallbackManage != null) {
                        Integer command = (Integer) message.getMessage();
                        giveFingerPositionUpdates(command);
                    }
                } else if (type == 2) {
                    // Each live frame overwrites BMPImageData and ISOImageData, so the last frame
                    // wins. With no compression these frame-derived values stay in the response.
                    // For WSQ and V1 they are replaced after the capture returns.
                    byte[] image = (byte[]) message.getMessage();
                    MorphoImage morphoImage = MorphoImage.getMorphoImageFromLive(image);

                    int imageRowNumber = morphoImage.getMorphoImageHeader().getNbRow();
                    int imageColumnNumber = morphoImage.getMorphoImageHeader().getNbColumn();
                    Bitmap imageBmp = Bitmap.createBitmap(imageColumnNumber, imageRowNumber,
                            Bitmap.Config.ALPHA_8);
                    // One byte per pixel goes into the ALPHA_8 bitmap, with width = columns and
                    // height = rows. The image array must hold at least rows × columns bytes, e.g.
                    // 400 rows × 500 columns needs 200000 bytes.
                    imageBmp.copyPixelsFromBuffer(ByteBuffer.wrap(morphoImage.getImage(), 0,
                            morphoImage.getImage().length));


                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    imageBmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    sensorResponse.BMPImageData = byteArrayOutputStream.toByteArray();

                    ByteArrayOutputStream byteArrayOutputStream1 = new ByteArrayOutputStream();
                    byteArrayOutputStream1.write(morphoImage.getImage(), 0, morphoImage.getImage().length);
                    sensorResponse.ISOImageData = byteArrayOutputStream1.toByteArray();

                } else if (type == SDKDefaultValue.MORPHO_IMAGE_QUALITY) {
                    // The raw quality is scaled from a 0–120 range to percent and truncated, e.g.
                    // 90 → 75 and 119 → 99. Values above 120 exceed 100 here and are capped only
                    // by getImageQuality.
                    int currentImageQuality = (int) message.getMessage();
                    /*
                    120 is the Max value Morpho Sensor.
                    Finds % based on that value.
                    */
                    double imageQualityPer = (((double) currentImageQuality / SDKDefaultValue.MAXIMUM_IMAGE_QUALITY_MORPHO) * 100.0);
                    imageQuality = (int) imageQualityPer;
                    PrintLog.log(TAG, "Image Quality : " + imageQuality);
                }
            }
        });

        PrintLog.log(TAG, "captureFPS response : " + ret);
        if (ret == 0) {
            PrintLog.log(TAG, "Capture finger success");
            // Both compressed formats take this path. WSQImageData holds the raw compressed bytes
            // even when the algorithm is V1. BMP is decoded from those bytes and ISO is the same
            // bytes with a FIR ISO header added. Only index 0 is read, since nbFinger is 1.
            if (compressionAlgorithmValue == CompressionAlgorithm.MORPHO_COMPRESS_WSQ ||
                    compressionAlgorithmValue == CompressionAlgorithm.MORPHO_COMPRESS_V1) {
                PrintLog.log(TAG, "Img Processed for input Comp_Algo MORPHO_COMPRESS_V1 or MORPHO_COMPRESS_WSQ");

                // Get the image in compressed (WSQ/FIR) format.
                byte[] _byteFingerImageData = templateList.getImage(0).getCompressedImage();
                sensorResponse.BMPImageData = Fps_Helper.bConvertWsq2Bmp(_byteFingerImageData);
                sensorResponse.ISOImageData = Fps_Helper.add_FIR_ISO_Header(_byteFingerImageData);
                sensorResponse.WSQImageData = _byteFingerImageData;

                //Get the first template.
                Template fingerData = templateList.getTemplate(0);
                byte[] _byteFingerData = fingerData.getData();
                // responseData and templateData refer to the same array, so changing one changes
                // the other.
                sensorResponse.responseData = _byteFingerData;
                sensorResponse.templateData = _byteFingerData;
            } else {
                PrintLog.log(TAG, "Img Processed for input OTHER THAN Comp_Algo MORPHO_COMPRESS_V1 or MORPHO_COMPRESS_WSQ ");
                //Get the first template.
                Template fingerData = templateList.getTemplate(0);
                byte[] _byteFingerData = fingerData.getData();
                sensorResponse.responseData = _byteFingerData;
                sensorResponse.templateData = _byteFingerData;
            }
            PrintLog.log(TAG, "--------------------------");
            PrintLog.log(TAG, "BMPImageData - Len = " + Fps_Helper.getLengthOfByteArray(sensorResponse.BMPImageData));
            PrintLog.log(TAG, "ISOImageData - Len = " + Fps_Helper.getLengthOfByteArray(sensorResponse.ISOImageData));
            PrintLog.log(TAG, "WSQImageData - Len = " + Fps_Helper.getLengthOfByteArray(sensorResponse.WSQImageData));
            PrintLog.log(TAG, "templateData - Len = " + Fps_Helper.getLengthOfByteArray(sensorResponse.templateData));
            PrintLog.log(TAG, "responseData - Len = " + Fps_Helper.getLengthOfByteArray(sensorResponse.responseData));
            PrintLog.log(TAG, "--------------------------");
        } else {
            PrintLog.log(TAG, "Capture finger failed");
            sensorResponse.responseData = null;
            sensorResponse.BMPImageData = null;
            sensorResponse.templateData = null;
            sensorResponse.WSQImageData = null;
            sensorResponse.ISOImageData = null;
            imageQuality = SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
        }
        sensorResponse.responseCode = ret;
        // Every capture, whether it succeeds or fails, ends by setting the fake finger detection
        // level back to FFD_SECURITY_LEVEL_NONE_HOST. A level chosen with setFFDSecurityLevel
        // therefore lasts for at most one capture, and must be set again before the next one. The
        // return code here is only logged and does not change responseCode.
        if (morphoDevice != null) {
            int retSecurityLevel = morphoDevice.setSecurityLevel(SecurityLevel.FFD_SECURITY_LEVEL_NONE_HOST);
            PrintLog.log(TAG, "captureFPS : SecurityLevel Set Status : " + retSecurityLevel);
        }
        return sensorResponse;
    }

    /**
     * @return String
     * @description Give the product name of the Sensor which is pluged.
     */
    @Override
    public String getFPSSensorModelNumber() {
        // Returns the same descriptor as getSensorName.
        return morphoDevice.getStringDescriptorBin(DescriptorID.BINDESC_PRODUCT_NAME);
    }


    /**
     * @param inputTemplateData
     * @param timeout
     * @param templateType
     * @param compressionAlgorithm
     * @return Ver Response object
     * @description Verification will take place with enrolled Sensor and capture Sensor.
     */
    @Override
    public SensorVerifyResponse verifyFPS(final byte[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm) {
        VerifyResponse verifyResponse = commonVerifyFPS(inputTemplateData, timeout, templateType, compressionAlgorithm, false);
        return verifyResponse.populateSensorVerifyResponse();
    }


    /**
     * @param inputTemplateData,     Database template or we can pass the template from the Sensor device for offline matching
     * @param timeout
     * @param templateType           ISO,ANSI etc
     * @param compressionAlgorithm   WSQ, FIR
     * @param fingerPrintDataEnabled The user wants to send the image of thr finger
     * @return Ver Response object
     * @description Verification will take place with template and gets the Sensor image along with its status whether it matched or not.
     */
    @Override
    public SensorVerifyImageResponse verifyFPS(final byte[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm, boolean fingerPrintDataEnabled) {
        PrintLog.log(TAG, "verifyFPS : Finger Data Enabled Status : " + fingerPrintDataEnabled);
        VerifyResponse verifyResponse = commonVerifyFPS(inputTemplateData, timeout, templateType, compressionAlgorithm, fingerPrintDataEnabled);
        // Both branches below replace this object.
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        if (fingerPrintDataEnabled) {
            sensorVerifyImageResponse = verifyResponse.populateSensorVerifyImageResponseWithFingerPrintData();
        } else {
            sensorVerifyImageResponse = verifyResponse.populateSensorVerifyImageResponseWithOutFingerPrintData();
        }
        return sensorVerifyImageResponse;
    }


    /**
     * @param inputTemplateData1, first database template or we can pass with IDENTITY template used for live matching
     * @param inputTemplateData2, second database template or we can pass with VERIFYING template used or live matching
     * @param templateType        ISO,ANSI etc
     * @return SensorVerifyResponse
     * @description : This method will take care of matching between two templates offline
     */
    @Override
    public SensorVerifyResponse verifyFPSMatch(final byte[] inputTemplateData1, byte[] inputTemplateData2, int templateType) {
        PrintLog.log(TAG, "verifyFPSMatch");

        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        sensorVerifyResponse.isMatched = false;

        CustomInteger matchingScore = new CustomInteger();
        TemplateList templateList1 = new TemplateList();
        Template template = new Template();
        template.setData(inputTemplateData1);
        // Both lists use the same caller-supplied template type.
        template.setTemplateType(templateType);
        templateList1.putTemplate(template);

        TemplateList templateList2 = new TemplateList();
        Template template2 = new Template();
        template2.setData(inputTemplateData2);
        template2.setTemplateType(templateType);
        templateList2.putTemplate(template2);

        int ret = morphoDevice.verifyMatch(5, templateList1, templateList2, matchingScore);
        sensorVerifyResponse.similarity = matchingScore.getValueOf();
        // Any non-zero score counts as a match and keeps ret as returned. A zero score is reported
        // as -75 whatever verifyMatch returned.
        if (matchingScore.getValueOf() != 0) {
            sensorVerifyResponse.isMatched = true;
        } else {
            ret = -75;  // if matchingScore is 0 that means templateType does not matched, so sending unmatched error code
        }
        sensorVerifyResponse.responseCode = ret;
        return sensorVerifyResponse;
    }

    /**
     * @param inputTemplateData1 The Template Data is either returned from the FPSRD Capture Method or the one captured from an external api
     * @param inputTemplateData2 (TemplateData[] )Can contain one to twenty templates
     * @param templateType       The templateType that was specified in the Capture Method
     * @return SensorVerifyResponse matchedTemplate contains the template number that matched among the passed templates from the array
     * @description : This method will take care of matching the template that was received against the one from the external API
     */
    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] inputTemplateData1, TemplateData[] inputTemplateData2, int templateType) {
        PrintLog.log(TAG, "verifyFPSWithTemplate");

        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        // These defaults are the no-match result and are returned unless a template matches or the
        // input is rejected.
        sensorVerifyResponse.responseCode = -75;
        sensorVerifyResponse.isMatched = false;
        sensorVerifyResponse.similarity = 0;
        sensorVerifyResponse.matchedTemplate = 0;

        boolean checkInputTempData = Fps_Helper.validateTemplateDataArray(inputTemplateData2);
        if (checkInputTempData == true) {

            // Both an invalid array and a length outside 1..20 give -5, and no comparison is made.
            if (inputTemplateData2.length >= SDKDefaultValue.MINIMUM_TEMPLATE_DATA_ARRAY_LENGTH && inputTemplateData2.length <= SDKDefaultValue.MAXIMUM_TEMPLATE_DATA_ARRAY_LENGTH) {
                SensorVerifyResponse tempSensorVerifyResponse;
                byte[] tempFingerData;
                // The loop stops at the first matching template, and matchedTemplate is its
                // 0-based index. With no match, responseCode stays -75 and matchedTemplate stays
                // 0. Use isMatched to tell a miss apart from a match at index 0.
                for (int i = 0; i < inputTemplateData2.length; i++) {
                    tempFingerData = inputTemplateData2[i].getTemplateData();
                    tempSensorVerifyResponse = verifyFPSMatch(inputTemplateData1, tempFingerData, templateType);
                    if (tempSensorVerifyResponse.isMatched) {
                        sensorVerifyResponse.matchedTemplate = i;
                        sensorVerifyResponse.isMatched = true;
                        sensorVerifyResponse.similarity = tempSensorVerifyResponse.similarity;
                        sensorVerifyResponse.responseCode = 0;
                        break;
                    }
                }
            } else {
                sensorVerifyResponse.responseCode = -5;
            }
        } else {
            sensorVerifyResponse.responseCode = -5;
        }

        return sensorVerifyResponse;
    }


    /**
     * @param inputTemplateData  (TemplateData[] )Can contain one to any number of templates used for live matching
     * @param timeout
     * @param templateType       ISO,ANSI etc
     * @param compressionAlgorithm
     * @return SensorVerifyResponse
     * @description it will match passed template against newly captured template from the sensor.
     */
    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(final TemplateData[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm) {
        VerifyResponse verifyResponse = commonVerifyFPSTemplate(inputTemplateData, timeout, templateType, compressionAlgorithm, false);
        return verifyResponse.populateSensorVerifyResponse();
    }


    /**
     * @param inputTemplateData      (TemplateData[] )Can contain one to any number of templates used for live matching
     * @param timeout
     * @param templateType           ,ANSI etc
     * @param compressionAlgorithm   WSQ, FIR
     * @param fingerPrintDataEnabled The user wants to send the image of thr finger
     * @return Ver Response object
     * @description it will match passed template against newly captured template from the sensor.
     */
    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(final TemplateData[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm, boolean fingerPrintDataEnabled) {
        PrintLog.log(TAG, "verifyFPS : Finger Data Enabled Status : " + fingerPrintDataEnabled);
        VerifyResponse verifyResponse = commonVerifyFPSTemplate(inputTemplateData, timeout, templateType, compressionAlgorithm, fingerPrintDataEnabled);
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        if (fingerPrintDataEnabled) {
            sensorVerifyImageResponse = verifyResponse.populateSensorVerifyImageResponseWithFingerPrintData();
        } else {
            sensorVerifyImageResponse = verifyResponse.populateSensorVerifyImageResponseWithOutFingerPrintData();
        }
        return sensorVerifyImageResponse;
    }

    /**
     * @return Sensor name
     * @description this method helps to find the product name of the available Sensor
     */
    @Override
    public String getSensorName() {
        return morphoDevice.getStringDescriptorBin(DescriptorID.BINDESC_PRODUCT_NAME);
    }

    /**
     * @return Sensor
     * @description this method helps to find the Sensor serial number of the available Sensor
     */
    @Override
    public String getSerialNumber() {
        // The "serial number" is the USB device name at index 0, the same name InitFPS opened.
        String data = morphoDevice.getUsbDeviceName(0);
        PrintLog.log(TAG, "getSerialNumber : USBDevice Name : " + data);
        if (!data.isEmpty()) {
            return data;
        }
        return "";
    }


    /**
     * @param ffdSecurityLevel
     * @return Integer
     * @description This Method sets the required Fake Finger Detection Security Level.
     */
    @Override
    public Integer setFFDSecurityLevel(int ffdSecurityLevel) {
        try {
            Log.e(TAG, "setFFDSecurityLevel: ");
            SecurityLevel ffdSecurityLevelReceived = null;
            // Only 0..5 are valid levels. Any other value returns -5 without touching the device.
            switch (ffdSecurityLevel) {
                case SDKConstants.SecurityLevel.NONE:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_NONE_HOST;
                    break;
                case SDKConstants.SecurityLevel.DEFAULT:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_DEFAULT_HOST;
                    break;
                case SDKConstants.SecurityLevel.LOW:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_LOW_HOST;
                    break;
                case SDKConstants.SecurityLevel.MEDIUM:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_MEDIUM_HOST;
                    break;
                case SDKConstants.SecurityLevel.HIGH:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_HIGH_HOST;
                    break;
                case SDKConstants.SecurityLevel.CRITICAL:
                    ffdSecurityLevelReceived = SecurityLevel.FFD_SECURITY_LEVEL_CRITICAL_HOST;
                    break;
                default:
                    // Making as NULL, So that api returns INVALID parameter status.
                    ffdSecurityLevelReceived = null;
                    break;
            }

            int ret = -5;
            if (ffdSecurityLevelReceived != null) {
                ret = morphoDevice.setSecurityLevel(ffdSecurityLevelReceived);
                // Any non-zero device code is collapsed to -1.
                if (ret == 0) {
                    ret = 0;
                } else {
                    ret = -1;
                }
            }

            Log.e(TAG, "setFFDSecurityLevel: Status : " + ret);
            return ret;
        } catch (Exception e) {
            PrintLog.log(TAG, "setSecurityLevel : Error :" + e.getMessage());
            return -5;
        }
    }

    /*********** Private ********/

    /**
     * @param inputTemplateData,     Database template or we can pass the template from the Sensor device for offline matching
     * @param timeout
     * @param templateType           ISO,ANSI etc
     * @param compressionAlgorithm   WSQFIR
     * @param fingerPrintDataEnabled The user wants to send the image of thr finger
     * @return Ver Response object
     * @description Verification will take place with template and gets the Sensor image along with its status whether it matched or not.
     */
    private VerifyResponse commonVerifyFPS(final byte[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm, boolean fingerPrintDataEnabled) {
        PrintLog.log(TAG, "verifyFPS");
        VerifyResponse verifyResponse = new VerifyResponse();
        verifyResponse.isMatched = false;
        verifyResponse.BMPImageData = null;

        // The coder choice. if not used: set the value to 0
        Coder coderChoice = Coder.MORPHO_DEFAULT_CODER;

        // The mode choice to know if Sensor is latent/contact.
        // If not used: set the value to 0.
        // If ContactorLatent mode: set the value to 16 (0x10)(contact).
        // If the value is 2 (0x02) -> latent.
        // If Latent mode: set the value to 0x02.
        // If contact mode: 18 (0x12).
        int detectModeChoice = DetectionMode.MORPHO_VERIF_DETECT_MODE.getValue();

        // The reference template the live finger is verified against.
        TemplateList templateList = new TemplateList();
        Template template = new Template();
        template.setData(inputTemplateData);
        template.setTemplateType(templateType);
        templateList.putTemplate(template);

        // Mask of the events reported to the callback during verification.
        int callbackCmd = 199;
        ResultMatching resultMatching = new ResultMatching();

        // Expert acquisition mode is requested before every verify. If it fails, that code is
        // returned and no verification runs.
        int ret = morphoDevice.setStrategyAcquisitionMode(StrategyAcquisitionMode.MORPHO_ACQ_EXPERT_MODE);
        if (ret == 0) {
            //Comparing the Sensor captured with the template
            ret = morphoDevice.verify(timeout, 5, coderChoice, detectModeChoice, 0, templateList, callbackCmd, new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    CallbackMessage message = (CallbackMessage) arg;

                    int type = message.getMessageType();
                    if (type == SDKDefaultValue.MORPHO_FINGER_POSITION) {
                        if (fpsCallbackManage != null) {
                            Integer command = (Integer) message.getMessage();
                            giveFingerPositionUpdates(command);
                        }
                    } else if (type == 2 && fingerPrintDataEnabled) {

                        byte[] image = (byte[]) message.getMessage();
                        MorphoImage morphoImage = MorphoImage.getMorphoImageFromLive(image);

                        int imageRowNumber = morphoImage.getMorphoImageHeader().getNbRow();
                        int imageColumnNumber = morphoImage.getMorphoImageHeader().getNbColumn();
                        Bitmap imageBmp = Bitmap.createBitmap(imageColumnNumber, imageRowNumber, Bitmap.Config.ALPHA_8);
                        imageBmp.copyPixelsFromBuffer(ByteBuffer.wrap(morphoImage.getImage(), 0, morphoImage.getImage().length));

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        imageBmp.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        verifyResponse.BMPImageData = byteArrayOutputStream.toByteArray();

                    } else if (type == SDKDefaultValue.MORPHO_IMAGE_QUALITY) {
                        int currentImageQuality = (int) message.getMessage();
                        /*
                        120 is the Max value Morpho Sensor.
                        Finds % based on that value.
                        */
                        double imageQualityPer = (((double) currentImageQuality / SDKDefaultValue.MAXIMUM_IMAGE_QUALITY_MORPHO) * 100.0);
                        imageQuality = (int) imageQualityPer;
                        PrintLog.log(TAG, "Image Quality : " + imageQuality);
                    }
                }
            }, resultMatching);

            // The score is cast to int. Any non-zero score counts as a match and keeps ret as
            // returned. On a zero score the image is dropped. -19 is kept and resets the quality
            // to -102, while any other code becomes -75.
            verifyResponse.similarity = (int) resultMatching.getMatchingScore();
            if (resultMatching.getMatchingScore() != 0) {
                verifyResponse.isMatched = true;
            } else {
                if (ret != -19) {
                    // if matchingScore is 0 that means templateType does not matched, so sending unmatched error code.
                    verifyResponse.BMPImageData = null;
                    ret = -75;
                } else    // if device disconnect then ret value will be -19.
                {
                    verifyResponse.BMPImageData = null;
                    imageQuality = SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
                }
            }
            verifyResponse.responseCode = ret;
        } else {
            verifyResponse.responseCode = ret;
        }
        return verifyResponse;
    }

    /**
     * @param inputTemplateData      (TemplateData[] )Can contain one to any number of templates used for live matching
     * @param timeout
     * @param templateType           ,ANSI etc
     * @param compressionAlgorithm   WSQ, FIR
     * @param fingerPrintDataEnabled The user wants to send the image of thr finger
     * @return Ver Response object
     * @description it will match passed template against newly captured template from the sensor.
     */
    private VerifyResponse commonVerifyFPSTemplate(final TemplateData[] inputTemplateData, int timeout, int templateType, int compressionAlgorithm, boolean fingerPrintDataEnabled) {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        SensorResponse sensorResponse = new SensorResponse();
        VerifyResponse verifyResponse = new VerifyResponse();
        verifyResponse.isMatched = false;
        verifyResponse.BMPImageData = null;
        // These are the only template type codes accepted for reference templates. Any other code
        // in the input array gives -5.
        int[] templates_list = new int[]{0, 1, 2, 4, 5, 6, 7, 8, 13, 14, 15, 19, 20};

        // A fresh finger is captured with the caller's template type and compression. This goes
        // through captureFPS, so it also resets the security level and overwrites imageQuality.
        sensorResponse = captureFPS(timeout, compressionAlgorithm, templateType);
        if (sensorResponse.responseCode == 0) {
            PrintLog.log(TAG, "but inside we are doing morpho verifyMatch");
            // One score holder is reused for every comparison, so similarity always reflects the
            // latest verifyMatch.
            CustomInteger matchingScore = new CustomInteger();
            TemplateList sourceTemplateList = new TemplateList();
            Template template = new Template();
            template.setData(sensorResponse.templateData);
            template.setTemplateType(templateType);
            sourceTemplateList.putTemplate(template);
            int ret;
            // Each element is checked only when the loop reaches it. An invalid element at index k
            // still returns -5 after elements 0..k-1 were compared without a match. The first
            // verifyMatch that returns 0 ends the loop whether or not its score is non-zero, so
            // matchedTemplate is then that index even when isMatched is false.
            for (int i = 0; i < inputTemplateData.length; i++) {
                TemplateList referenceTemplateList = new TemplateList();
                int finalI = i;
                if (inputTemplateData[i] == null) {
                    verifyResponse.responseCode = -5;
                    return verifyResponse;
                } else if (Arrays.stream(templates_list).anyMatch(x -> x == inputTemplateData[finalI].getTemplateType()) == false) {
                    verifyResponse.responseCode = -5;
                    return verifyResponse;
                } else if (inputTemplateData[i].getTemplateData() == null) {
                    verifyResponse.responseCode = -5;
                    return verifyResponse;
                }

                template = new Template();
                template.setData(inputTemplateData[i].getTemplateData());
                template.setTemplateType(inputTemplateData[i].getTemplateType());
                referenceTemplateList.putTemplate(template);
                ret = morphoDevice.verifyMatch(5, sourceTemplateList, referenceTemplateList, matchingScore);
                if (ret == 0) {
                    verifyResponse.similarity = matchingScore.getValueOf();
                    if (matchingScore.getValueOf() != 0) {
                        verifyResponse.isMatched = true;
                    }
                    if (fingerPrintDataEnabled) {
                        verifyResponse.BMPImageData = sensorResponse.BMPImageData;
                    }
                    verifyResponse.matchedTemplate = i;
                    verifyResponse.responseCode = ret;
                    return verifyResponse;
                } else if (ret == SDKConstants.SDK_ERR_NO_HIT) {
                    ret = -75;
                }
                verifyResponse.responseCode = ret;
            }
            return verifyResponse;
        } else {
            verifyResponse.responseCode = sensorResponse.responseCode;
            return verifyResponse;
        }
    }

    private static Bitmap scaleBitmap(Bitmap bitmap) {
        PrintLog.log(TAG, "scaleBitmap");
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        PrintLog.log(TAG, "Input bitmap w = " + w + ", h = " + h);

        // Both dimensions are doubled, e.g. 300×400 → 600×800. The single scale factor comes from
        // the width and is applied to both axes, which matches only because both axes double.
        int wantedWidth = w * 2;
        int wantedHeight = h * 2;
        PrintLog.log(TAG, "bitmap expected w = " + wantedWidth + ", h = " + wantedHeight);

        Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight, Bitmap.Config.ALPHA_8);
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();
        Canvas canvas = new Canvas(output);
        float scale = wantedWidth / originalWidth;
        float xTranslation = 0.0F;
        float yTranslation = 0.0F;
        Matrix transformation = new Matrix();
        transformation.postTranslate(xTranslation, yTranslation);
        transformation.preScale(scale, scale);
        Paint paint = new Paint();
        // Filtering smooths the enlarged pixels instead of repeating each one in blocks.
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, transformation, paint);
        PrintLog.log(TAG, "Scale Completed");
        return output;
    }

    @Override
    public void closeFPS() {
        if (morphoDevice != null) {
            // Live acquisition is cancelled before the device is closed. Nulling the field makes a
            // second close a no-op, and InitFPS must run again before further use.
            int ret = morphoDevice.cancelLiveAcquisition();
            PrintLog.log(TAG, "closeFPS: cancelLiveAcquisition Status : " + ret);
            ret = morphoDevice.closeDevice();
            PrintLog.log("closeFPS : closeDevice Status : " + ret);
            morphoDevice = null;
        }
    }


    @Override
    public int getImageQuality() {
        /*
        We are returning 100 because, Image Quality is based on 120.
        120 is the Max value Morpho Sensor.
        */
        if (imageQuality > 100) {
            imageQuality = 100;
        }
        return imageQuality;
    }

    @Override
    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManageReceived) {
        /**
         * fpsCallbackManageReceived is the Callback, which is received from the vendor's application.
         * */
        fpsCallbackManage = fpsCallbackManageReceived;
        return 0;
    }


    public void giveFingerPositionUpdates(int command){
        // Commands 0–8 map to the same number. Any other command is reported as 0.
        int mappedCommandNumber = 0;
        /**
         * Mapping Vendor's Returned Constants to Defined in SDK
         *
         * */
        switch (command) {
            case 0:   // SensorMessage.MORPHO_FINGER_IS_IN_SENSOR_WAITING:
                mappedCommandNumber =0; // FingerState.UJST_SDK_FINGER_IS_IN_SENSOR_WAITING;
                break;
            case 1:   // SensorMessage.MORPHO_FINGER_IS_IN_SENSOR_ACQUISITION:
                mappedCommandNumber = 1; // FingerState.UJST_SDK_FINGER_IS_IN_SENSOR_ACQUISITION;
                break;
            case 2:   // SensorMessage.MORPHO_FINGER_OUT_OF_SENSOR_WAITING:
                mappedCommandNumber = 2; // FingerState.UJST_SDK_FINGER_OUT_OF_SENSOR_WAITING;
                break;
            case 3:   // SensorMessage.MORPHO_FINGER_OUT_OF_SENSOR_ACQUISITION:
                mappedCommandNumber = 3; // FingerState.UJST_SDK_FINGER_OUT_OF_SENSOR_ACQUISITION;
                break;
            case 4:   // SensorMessage.MORPHO_REDUCE_YOUR_FINGER_PRESSURE:
                mappedCommandNumber = 4; // FingerState.UJST_SDK_REDUCE_YOUR_FINGER_PRESSURE;
                break;
            case 5:   // SensorMessage.MORPHO_INCREASE_YOUR_FINGER_PRESSURE:
                mappedCommandNumber = 5; // FingerState.UJST_SDK_INCREASE_YOUR_FINGER_PRESSURE;
                break;
            case 6:   // SensorMessage.MORPHO_INCREASE_YOUR_FINGER_AREA_OF_CONTACT:
                mappedCommandNumber = 6; // FingerState.UJST_SDK_INCREASE_YOUR_FINGER_AREA_OF_CONTACT;
                break;
            case 7:   // SensorMessage.MORPHO_DECREASE_YOUR_FINGER_AREA_OF_CONTACT:
                mappedCommandNumber = 7; // FingerState.UJST_SDK_DECREASE_YOUR_FINGER_AREA_OF_CONTACT;
                break;
            case 8:   // SensorMessage.MORPHO_LATENT_FINGERPRINTS_FOUND:
                mappedCommandNumber = 8; // FingerState.UJST_SDK_LATENT_FINGERPRINTS_FOUND;
                break;
            default:
                break;
        }

        /**
         * Update Mapped Constants to SDK Consumer via Callback
         * */
        fpsCallbackManage.getFingerPositionUpdates(mappedCommandNumber);
    }

}
