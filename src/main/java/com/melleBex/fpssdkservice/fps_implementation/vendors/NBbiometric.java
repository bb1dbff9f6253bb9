/*
 * Connects the service's IFPSAdapter interface to a fingerprint sensor, which is reached through
 * the vendor biometrics library over USB or an SPI bus. InitFPS runs deviceInit. deviceInit waits
 * for devices, takes the first USB device or falls back to SPI, opens a security session, applies
 * calibration data when the device needs it, picks the first scan format and, on some device
 * types, takes a background scan. Captures go through scanAndExtract, which builds an ISO template
 * from a live scan and records the preview image through one shared PreviewListener. Verification
 * either scans a live finger against stored templates or compares stored templates in memory,
 * where a score of 100 or more counts as a match. The fields device, context, scanFormatInfo and
 * extractResult are shared by all these calls, so deviceInit must succeed before any capture or
 * verify.
 */
package com.melleBex.fpssdkservice.fps_implementation.vendors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.sdkservice.IFPSAdapter;
import com.jalvarel.biometrics.NBBiometricsContext;
import com.jalvarel.biometrics.NBBiometricsExtractResult;
import com.jalvarel.biometrics.NBBiometricsFingerPosition;
import com.jalvarel.biometrics.NBBiometricsIdentifyResult;
import com.jalvarel.biometrics.NBBiometricsSecurityLevel;
import com.jalvarel.biometrics.NBBiometricsStatus;
import com.jalvarel.biometrics.NBBiometricsTemplate;
import com.jalvarel.biometrics.NBBiometricsTemplateType;
import com.jalvarel.biometrics.NBBiometricsVerifyResult;
import com.jalvarel.biometrics.event.NBBiometricsScanPreviewEvent;
import com.jalvarel.biometrics.event.NBBiometricsScanPreviewListener;
import com.jalvarel.devices.NBDevice;
import com.jalvarel.devices.NBDeviceLedState;
import com.jalvarel.devices.NBDeviceScanFormatInfo;
import com.jalvarel.devices.NBDeviceScanResult;
import com.jalvarel.devices.NBDeviceScanStatus;
import com.jalvarel.devices.NBDeviceSecurityModel;
import com.jalvarel.devices.NBDeviceType;
import com.jalvarel.devices.NBDevices;
import com.jalvarel.system.NBObject;
import com.jalvarel.system.JalvaRelException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NBbiometric implements IFPSAdapter {

    /**
     * deviceInit sets this to the first USB device or to an SPI connection, and scanAndExtract
     * replaces it when it reconnects over SPI.
     */
    private NBDevice device =null;
    private final static String TAG = "NbBiometric";

    NBDevices nbDevices = null;
    private NBObject nbObject;
    private boolean isDeviceFromUniFamily;
    Context getApplicationContext;
    private NBBiometricsScanPreviewEvent Event;

    /**
     * These SPI settings are passed unchanged to NBDevice.connectToSpi. The pin number fields and
     * FLAGS are never assigned here, so they keep the Java default of 0 unless other code sets
     * them.
     */
    private final static  String DEFAULT_SPI_NAME = "/dev/spidev0.0";
    private final static  String DEFAULT_SYSFS_PATH = "/sys/class/gpio";
    private int DEFAULT_SPICLK = 8000000;
    private int DEFAULT_CHIP_SELECT_PIN_NUMBER;
    private int DEFAULT_AWAKE_PIN_NUMBER;
    private int DEFAULT_RESET_PIN_NUMBER;
    public static int FLAGS;

    /**
     * Runs a live identify against one enrolled template through verifymatch. verifymatch throws
     * on any status other than OK, so a non-match or a failed scan both reach the catch and return
     * the response as constructed.
     */
    @Override
    public SensorVerifyImageResponse verifyFPS(byte[] templateEnroll, int timeoutSec, int templateType, int compressionAlgorithm, boolean flagFPScanEnabled) {
        SensorVerifyImageResponse response  = new SensorVerifyImageResponse();
        try{
            response.isMatched=verifymatch(templateEnroll).isMatched;
            // The image is the last non-null preview frame from the scan that verifymatch has just
            // run.
            if(flagFPScanEnabled)
                response.BMPImageData=previewListener.getLastImage();
        }catch (Exception e){
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Scans a live finger, extracts and serialises an ISO template, then compares it in memory
     * against each enrolled template in order through verifyManyMatch.
     */
    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] templateEnroll, int timeoutSec, int templateType, int compressionAlgorithm, boolean flagFPScanEnabled) {
        SensorVerifyImageResponse response  = new SensorVerifyImageResponse();
        Log.e(TAG, "verifyFPSMatch: inside verify match" );
        try{
            Log.e(TAG, "verifyFPSMatch: inside try" );
            // Any exception is caught, and the response is returned as constructed.
            if (context == null)
                context = new NBBiometricsContext(device);
            extractResult=context.extract(NBBiometricsTemplateType.ISO, NBBiometricsFingerPosition.UNKNOWN,scanFormatInfo,previewListener);
            byte[] img=previewListener.getLastImage();
            Log.e(TAG, "scanAndExtract: Image Data : " + img );

            NBBiometricsTemplate template = extractResult.getTemplate();
            byte[] savedTemplate =context.saveTemplate(template);
            response.isMatched=false;
            Log.e(TAG, "verifyFPSWithTemplate: isMatched+++++++++++" );
            // Copies the raw template bytes in their original order, so the matchedTemplate index
            // returned by verifyManyMatch is also a position in templateEnroll.
            byte[][] templatesToSearch=new byte[templateEnroll.length][];
            for(int i=0;i<templateEnroll.length;i++)
                templatesToSearch[i] = templateEnroll[i].getTemplateData();
            // The returned object is the one built by verifyManyMatch; the earlier response object
            // is dropped.
            response=verifyManyMatch(savedTemplate, templatesToSearch);
        }catch (Exception e){
            Log.e(TAG, "verifyFPSMatch: inside catch" );
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Delegates with flagFPScanEnabled set to false and copies the four result fields into the
     * plain response type.
     */
    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] templateEnroll, int timeoutSec, int templateType, int compressionAlgorithm) {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        SensorVerifyImageResponse sensorVerifyImageResponse = verifyFPSWithTemplate(templateEnroll, timeoutSec, templateType, compressionAlgorithm, false);
        sensorVerifyResponse.responseCode = sensorVerifyImageResponse.responseCode;
        sensorVerifyResponse.isMatched = sensorVerifyImageResponse.isMatched;
        sensorVerifyResponse.similarity = sensorVerifyImageResponse.similarity;
        sensorVerifyResponse.matchedTemplate = sensorVerifyImageResponse.matchedTemplate;
        return sensorVerifyResponse;
    }



    @Override
    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage) {
        return 0;
    }


    /**
     * Receives every preview event raised during extract, verify and identify. It keeps the latest
     * non-null image and the times of the scan phases. A single instance is shared by all
     * operations and is reset before each new capture.
     */
    class PreviewListener implements NBBiometricsScanPreviewListener{

        private int counter = 0;
        private int sequence = 0;
        private byte[] lastImage = null;
        private long timeFDET = 0;
        private long timeScanStart = 0;
        private long timeScanEnd = 0;
        private long timeOK = 0;
        private int fdetScore = 0;


        private static final int CONFIGURE_ANTISPOOF = 0x6C;
        private static final int CONFIGURE_ANTISPOOF_THRESHOLD = 0x6D;

        private static final int ENABLE_ANTISPOOF =1;
        private static final int DISABLE_ANTISPOOF =0;


        /**
         * Clears the per-scan state. sequence is incremented rather than cleared, so it counts the
         * resets.
         */
        public void reset() {
            counter = 0;
            sequence++;
            lastImage = null;
            timeScanStart = 0;
            timeScanEnd = 0;
            timeOK = 0;
            timeFDET = 0;
            fdetScore = 0;
        }

        /**
         * Returns null from a reset until a preview event carries an image.
         */
        public byte[] getLastImage() {
            return lastImage;
        }

        public long getTimeOK() {
            return timeOK;
        }

        public long getTimeScanStart() {
            return timeScanStart;
        }

        public long getTimeScanEnd() {
            return timeScanEnd;
        }

        public long getTimeFDET() {
            return timeFDET;
        }

        public int getFdetScore() {
            return fdetScore;
        }

        /**
         * Reads the enclosing NBbiometric's spoofScore field, not any state of this listener.
         */
        public int getSpoofScore() {
            return spoofScore;
        }
        @Override
        public void preview(NBBiometricsScanPreviewEvent e) {


            // Events without an image keep the previous frame, so getLastImage returns the newest
            // frame seen.
            byte[] img = e.getImage();
            if ((img!=null)){
                lastImage = img;
            }
            // timeFDET moves forward on every event whose status is none of the listed result or
            // processing states, so it ends at the last such event.
            if((e.getScanStatus() != NBDeviceScanStatus.BAD_QUALITY) &&
                    (e.getScanStatus() != NBDeviceScanStatus.BAD_SIZE) &&
                    (e.getScanStatus() != NBDeviceScanStatus.DONE) &&
                    (e.getScanStatus() != NBDeviceScanStatus.OK) &&
                    (e.getScanStatus() != NBDeviceScanStatus.KEEP_FINGER_ON_SENSOR) &&
                    (e.getScanStatus() != NBDeviceScanStatus.SPOOF) &&
                    (e.getScanStatus() != NBDeviceScanStatus.SPOOF_DETECTED) &&
                    (e.getScanStatus() != NBDeviceScanStatus.WAIT_FOR_DATA_PROCESSING) &&
                    (e.getScanStatus() != NBDeviceScanStatus.CANCELED)) {
                timeFDET = System.currentTimeMillis();
            }

            // timeScanEnd is set once, at the first final status, while any other status keeps
            // moving timeScanStart forward. For example, waiting events at 100 and 250 ms followed
            // by OK at 400 ms give start 250 and end 400, a scan time of 150 ms.
            if ((e.getScanStatus() == NBDeviceScanStatus.DONE) ||
                    (e.getScanStatus() == NBDeviceScanStatus.OK) ||
                    (e.getScanStatus() == NBDeviceScanStatus.CANCELED) ||
                    (e.getScanStatus() == NBDeviceScanStatus.WAIT_FOR_DATA_PROCESSING) ||
                    (e.getScanStatus() == NBDeviceScanStatus.SPOOF_DETECTED)) {
                if (timeScanEnd == 0) {
                    timeScanEnd = System.currentTimeMillis();
                }
            } else {
                timeScanStart = System.currentTimeMillis();
            }

            // Unlike the block above, WAIT_FOR_DATA_PROCESSING does not count here. Each later
            // final status overwrites timeOK and fdetScore.
            if ((e.getScanStatus() == NBDeviceScanStatus.OK) ||
                    (e.getScanStatus() == NBDeviceScanStatus.DONE) ||
                    (e.getScanStatus() == NBDeviceScanStatus.CANCELED) ||
                    (e.getScanStatus() == NBDeviceScanStatus.SPOOF_DETECTED)) {
                timeOK = System.currentTimeMillis();
                fdetScore = e.getFingerDetectValue();
            }

            // Applies only when an image is present and the device string contains one of the two
            // model strings. previewStartTime is reset after each report, so each message shows
            // the gap since the previous preview, and the first message shows about 0 ms.
            if((previewListener.getLastImage()!=null) && (device.toString().contains("65210") || (device.toString().contains("65200")))) {

                if (previewStartTime == 0) {
                    previewStartTime = System.currentTimeMillis();
                }

                previewEndTime = System.currentTimeMillis();

                showResultOnUiThread(previewListener.getLastImage(), String.format("Preview scan time = %d msec,\n Finger detect score = %d", previewEndTime - previewStartTime, e.getFingerDetectValue()));
                previewStartTime = System.currentTimeMillis();
            }
        }
    }
    private void showResultOnUiThread(byte[] img, String format) {
    }
    /**
     * The anti-spoof check in verifying runs only when both isSpoofEnabled and isValidSpoofScore
     * are true, and both start false.
     */
    private static boolean isValidSpoofScore = false;
    /**
     * verifying parses this string as an integer each time it runs; a score at or below it is
     * rejected.
     */
    private static final String DEFAULT_ANTISPOOF_THRESHOLD = "363";
    private static String ANTISPOOF_THRESHOLD = DEFAULT_ANTISPOOF_THRESHOLD;

    private int spoofScore = 1000;
    private static final  int MAX_ANTISPOOF_THRESHOLD = 1000;
    /**
     * deviceInit writes this as the value of a device parameter before the one-time background
     * scan.
     */
    private static final  int ENABLE_BACKGROUND_SUBTRACTION = 0x01;


    boolean terminate = false;

    /**
     * The single listener shared by every scan, identify and verify in this class.
     */
    PreviewListener previewListener=new PreviewListener();
    private static boolean isSpoofEnabled = false;
    /**
     * True only when device came from connectToSpi. It decides whether scanAndExtract may
     * reconnect and retry.
     */
    boolean isSpi = false;

    /**
     * scanAndExtract compares a failed SPI extraction's exception message to this, ignoring case,
     * to decide whether to reconnect.
     */
    String retrySPICause = "Command failed";

    NBDevice devices[];
    ArrayList<NBDevice> deviceList;
    private static final  int ENABLE_ANTISPOOF = 1;
    private static final  int CONFIGURE_ANTISPOOF_THRESHOLD = 0x6D;
    private static int spoofThreshold = 0;

    /**
     * Quality of the last template extracted; scanAndExtract resets it to 0 before each capture.
     */
    int quality = 0;
    private static final  int CONFIGURE_ANTISPOOF = 0x6C;
    NBBiometricsStatus nbBiometricsStatus;
    static byte[] bufferBytes;
    static Bitmap templateBmp;
    long timeStart = 0;
    long timeStop = 0;
    private static boolean isScanAndExtractInProgress = false;

    NBDeviceType deviceType;
    /**
     * The first format the device reports. Every extract, verify and identify call passes it.
     */
    NBDeviceScanFormatInfo scanFormatInfo = null;
    /**
     * These are static, so the preview timing is shared by all instances.
     */
    public static long previewStartTime = 0;
    public static long previewEndTime = 0;
    private static boolean isAutoSaveEnabled = false;

    boolean success = false;

    NBDeviceScanResult bgscanResult = null;
    /**
     * Only stores the flag; no device work happens until InitFPS.
     */
    public NBbiometric(boolean isDeviceFromUniFamily){
        Log.e(TAG,"NBbiometric: in Nbsenor constructor");
        this.isDeviceFromUniFamily=isDeviceFromUniFamily;

    }
    public static synchronized native int NBDeviceGetSerialNumberA();
    byte[] finger = new byte[0];


    /**
     * Raises the calling thread to Android's audio priority, which stays in effect for that
     * thread, then returns deviceInit's result.
     */
    @Override
    public boolean InitFPS(int type,Context context) {

        Log.e(TAG,"InitFPS: int");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);



        Log.e(TAG, "InitFPS: device int");
        return deviceInit(context);
    }

    /**
     * Shared library context. The verify methods create it lazily when it is null, and
     * scanAndExtract and verifying replace it.
     */
    NBBiometricsContext context = null;
    /**
     * Last extraction result, which verifying reads for its reference template.
     */
    NBBiometricsExtractResult extractResult = null;

    /**
     * scanAndExtract returns null on any failure, so callers can receive null here.
     */
    @Override
    public SensorResponse captureFPS(int timeout, int compressionAlgorithm, int templateType) {
        Log.e(TAG, "captureFPS: inside nb biometric capture fps" );
        SensorResponse sensorResponse=new SensorResponse();
        Log.e(TAG, "captureFPS: sensor response" );
        sensorResponse=scanAndExtract();
        Log.e(TAG, "captureFPS: after capture" );
        return sensorResponse;

    }

    /**
     * An empty serial number is reported as a single space.
     */
    @Override
    public String getSerialNumber() {

        Log.e(TAG, "getSerialNumber: inside getserialnumber" );
        String serialNumber=device.getSerialNumber();
        if(!serialNumber.isEmpty()){
            Log.e(TAG, "getSerialNumber: inside if of serial" );
            return serialNumber;
        }
        else{
            Log.e(TAG, "getSerialNumber: came to serialnumber"+serialNumber );
            return " ";
        }
    }

    @Override
    public String getFPSSensorModelNumber() {
        Log.e(TAG, "getFPSSensorModelNumber: inside modul number" );
        return device.getModel();
    }

    /**
     * Runs a live identify through verifymatch. verifymatch throws on any non-OK status, and the
     * catch then returns the freshly built response.
     */
    @Override
    public SensorVerifyResponse verifyFPS(byte[] templateEnroll, int timeout, int templateType, int compressionAlgorithm) {
        Log.e(TAG, "verifyFPSMatch: verifying++++++++++++++" );
        SensorVerifyResponse sensorVerifyResponse=new SensorVerifyResponse();
        Log.e(TAG, "verifyFPSMatch: sensor verifying" );

        try{
            Log.e(TAG, "verifyFPSMatch: try" );
            sensorVerifyResponse=verifymatch(templateEnroll);
        }catch (Exception e){
            Log.e(TAG, "verifyFPSMatch: catch" );
            e.printStackTrace();


            e.getMessage();
        }
        Log.e(TAG, "verifyFPSMatch: out" );
        return sensorVerifyResponse;

    }

    /**
     * Compares a given template with many stored ones without scanning. Only isMatched and
     * matchedTemplate are copied to the result.
     */
    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] template, TemplateData[] template2, int templateType) {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        byte[][] templatesToSearch=new byte[template2.length][];
        for(int i=0;i<template2.length;i++)
            templatesToSearch[i] = template2[i].getTemplateData();
        SensorVerifyImageResponse sensorVerifyImageResponse = verifyManyMatch(template, templatesToSearch);
        sensorVerifyResponse.isMatched = sensorVerifyImageResponse.isMatched;
        sensorVerifyResponse.matchedTemplate = sensorVerifyImageResponse.matchedTemplate;
        return sensorVerifyResponse;
    }

    /**
     * Compares two stored templates without scanning. If verifyMatchApi throws, the caller gets
     * the first response with isMatched set to false.
     */
    @Override
    public SensorVerifyResponse verifyFPSMatch(byte[] fingerPrint1, byte[] template2, int templateType) {
        SensorVerifyResponse sensorVerifyResponse;
        sensorVerifyResponse=new SensorVerifyResponse();
        Log.e(TAG, "verifyFPSMatch: inside verify match" );
        try{
            Log.e(TAG, "verifyFPSMatch: inside try" );
            sensorVerifyResponse.isMatched=false;
            sensorVerifyResponse=verifyMatchApi(fingerPrint1,template2);
        }catch (Exception e){

            Log.e(TAG, "verifyFPSMatch: inside catch" );
            e.printStackTrace();
        }

        return sensorVerifyResponse;
    }



    @Override
    public void closeFPS() {

    }


    @Override
    public String getSensorName() {
        Log.e(TAG, "getSensorName: manufacturer" );
        return device.getManufacturer();
    }

    @Override
    public Integer setFFDSecurityLevel(int securityLevel) {
        return null;
    }

    /**
     * Returns 0 after a failed capture, because scanAndExtract clears quality before scanning.
     */
    @Override
    public int getImageQuality() {
        return quality;
    }


    /**
     * Checks whether the device type supports a one-time background scan.
     *
     * @param dev the concerned device
     */
    private boolean isAllowOneTimeBG(NBDevice dev) {
        // Returns true only for the five listed device types.
        NBDeviceType devType = dev.getType();

        if (devType != NBDeviceType.NB2020U && devType != NBDeviceType.NB2023U &&
                devType != NBDeviceType.NB2033U && devType != NBDeviceType.NB65200U &&
                devType != NBDeviceType.NB65210S
        ) {
            return false;
        }
        return true;
    }
    /**
     * Does nothing when there is no device or a session is already open. Otherwise it picks the
     * key pair from the device's security model; models not listed open no session.
     */
    private void openSession() {
        if (null != device) {
            if (!device.isSessionOpen()) {
                // The IDs end with an explicit NUL character, so getBytes includes that terminator
                // in each key ID.
                String DefaultCAKKeyID = "DefaultCAKKey1\0";

                byte[] CAKKeyID = DefaultCAKKeyID.getBytes();
                byte[] CAKKey = new byte[32]; // placeholder for the CAK key

                String DefaultCDKKeyID = "Application Lock\0";

                byte[] CDKKeyID = DefaultCDKKeyID.getBytes();
                byte[] CDKKey = new byte[32]; // placeholder for the CDK key

                String DefaultAuthKey1ID = "AUTH1\0";

                byte[] AuthKey1ID = DefaultAuthKey1ID.getBytes();
                byte[] AuthKey1 = new byte[32]; // placeholder for the auth key

                NBDeviceSecurityModel model =
                        NBDeviceSecurityModel.get(device.getCapabilities().securityModel);


                if (model == NBDeviceSecurityModel.Model65200CakOnly) {
                    device.openSession(CAKKeyID, CAKKey);
                } else if (model == NBDeviceSecurityModel.Model65200CakCdk) {
                    // The order matters: the CDK key is written under a CAK session before the
                    // final CDK open. A failure of the first CDK open is ignored.
                    try {
                        // Clear the CDK key if a CDK session can be opened
                        device.openSession(CDKKeyID, CDKKey);
                        device.SetBlobParameter(0xCA, null);
                        device.closeSession();
                    } catch (RuntimeException e) {
                        // Do nothing
                    }

                    // Set the CDK key within a CAK session
                    device.openSession(CAKKeyID, CAKKey);
                    device.SetBlobParameter(0xCA, CDKKey);
                    device.closeSession();

                    // This session stays open for all later scans and verifications.
                    device.openSession(CDKKeyID, CDKKey);
                } else if (model == NBDeviceSecurityModel.Model65100) {
                    device.openSession(AuthKey1ID, AuthKey1);
                }
            }
        }
    }

    /**
     * Repeats deviceInit's initialise-and-poll steps but never assigns device. It returns true
     * only when an earlier deviceInit has already set device.
     */
    public boolean checkNBDevice(Context context){



        try {
            Log.e(TAG, "deviceInit: inside device init");
            NBDevices.initialize(context);
            Log.e(TAG, "deviceInit: after initialize");
            terminate = true;

            Log.e(TAG, "deviceInit: before devices");
            // Polls at most 50 times, 500 ms apart, so it waits about 25 seconds at most and stops
            // at the first non-empty device list.
            for (int i = 0; i < 50; i++) {
                Log.e(TAG, "deviceInit: inside for");
                Thread.sleep(500);
                NBDevice[] d=NBDevices.getDevices();
                if (d.length != 0)
                    break;
            }

            Log.e(TAG, "deviceInit: out of for");

            NBDevices.getDevices();
            Log.e(TAG, "deviceInit: devices");
            if(device == null){


                Log.e("MainActivity", "No SPI devices connected");
                return false;
            }

            return true;
        }
        catch (Exception e){
            return false;
        }


    }
    /**
     * Returns true once a device is connected, its session is open, it is calibrated if required
     * and a scan format is chosen. Any exception along the way returns false.
     */
    public boolean deviceInit(Context context){



        try {
            Log.e(TAG, "deviceInit: inside device init");
            NBDevices.initialize(context);
            Log.e(TAG, "deviceInit: after initialize");
            terminate = true;

            Log.e(TAG, "deviceInit: before devices");
            for (int i = 0; i < 50; i++) {
                Log.e(TAG, "deviceInit: inside for");
                Thread.sleep(500);
                NBDevice[] d=NBDevices.getDevices();
                if (d.length != 0)
                    break;
            }

            Log.e(TAG, "deviceInit: out of for");

           NBDevice[] devices = NBDevices.getDevices();
            Log.e(TAG, "deviceInit: devices");
            // With no USB device it tries SPI. isSpi becomes true only if connectToSpi returns
            // without throwing.
            if (devices.length == 0 ){
                Log.e("MainActivity", "No USB device connected");

                try{
                    isSpi = false;
                    device = NBDevice.connectToSpi(DEFAULT_SPI_NAME, DEFAULT_SYSFS_PATH, DEFAULT_SPICLK, DEFAULT_AWAKE_PIN_NUMBER, DEFAULT_RESET_PIN_NUMBER, DEFAULT_CHIP_SELECT_PIN_NUMBER, FLAGS);
                    isSpi = true;
                }
                catch (Exception ex) {

                }
                if(device == null){


                    Log.e("MainActivity", "No SPI devices connected");
                    return false;
                }
                if((devices.length == 0)&&(!isSpi)) {

                    Log.e(TAG, "deviceInit: No device connected.");
                    NBDevices.terminate();
                    device.dispose();
                    device= null;
                    return false;
                }
            }else {
                Log.e(TAG, "deviceInit: else part");

                    // Takes the first USB device and ignores any others.
                    device = devices[0];
                    isSpi = false;
                }

            // Runs before the calibration and scan format queries, so those calls run inside the
            // session.
            openSession();


                    if(device != null){
                // solveCalibrationData throws when no calibration data can be found or made, and
                // the Throwable catch then turns that into false.
                if(device.getCapabilities().requiresExternalCalibrationData) {
                    solveCalibrationData(device);
                }
            }




            Log.e(TAG, "deviceInit: serial number" + device.getSerialNumber());


                // An empty format list throws, so initialisation returns false.
                NBDeviceScanFormatInfo[] scanFormats = device.getSupportedScanFormats();
                if (scanFormats.length == 0) {
                    throw new Exception("No supported formats found!");
                }
                // choose first supported format

                scanFormatInfo = scanFormats[0];




            Log.e(TAG, "deviceInit: serial number");
                if(device != null){
                    // On the supported types, background subtraction is enabled and one background
                    // image is scanned before any finger scan.
                    if (isAllowOneTimeBG(device)) {
                        Log.e(TAG, "deviceInit: device != null");
                        device.setParameter(0x69, ENABLE_BACKGROUND_SUBTRACTION);
                        bgscanResult = device.scanBGImage(scanFormatInfo);


                    }


            }
            return true;
        } catch (JalvaRelException ex) {
            ex.printStackTrace();
            return false;
        }catch (Throwable ex) {
            ex.printStackTrace();
            return false;
        }
    }




    /**
     * Uses the file Downloads/NBData/<serial>_calblob.bin, so serial ABC gives ABC_calblob.bin.
     * When the file is missing it asks the device to generate the data and saves it, ignoring
     * failures. It then loads whatever file exists into the device, and throws only when there is
     * still no file.
     */
    private void solveCalibrationData(NBDevice device) throws Exception {

        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/NBData/" + device.getSerialNumber() + "_calblob.bin";

        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+ "/NBData/").mkdirs();
        Log.e("Devices", "solveCalibrationData: serial number" + device.getSerialNumber());
        Log.e("Devices", "solveCalibrationData: model number" + device.getModel());
        File f = new File(filePath);



        // Check if a file is available

        if (!f.exists()) {
            try {
                byte[] data = device.GenerateCalibrationData();
                try (FileOutputStream fos = new FileOutputStream(filePath)) {
                    fos.write(data);
                }
            } catch (Exception ioe) {
                // swallow exception, it will be handled later
            }
        }


        if (f.exists()) {
            // The file length is cast to int and the whole file is read with a single read call.
            int size = (int) f.length();
            byte[] bytes = new byte[size];

            try {
                BufferedInputStream buf = new BufferedInputStream(new FileInputStream(f));
                buf.read(bytes, 0, bytes.length);
                buf.close();
            } catch (IOException e) {
            }
            // Sends the file contents to the device as a blob parameter.
            device.SetBlobParameter(0xC9, bytes);
        } else {
            throw new Exception("Missing compensation data - " + filePath);
        }
    }

    NBBiometricsExtractResult nbBiometricsExtractResult = null;
    NBBiometricsContext nbBiometricsContext = null;

    /**
     * Builds a new context, extracts an ISO template with the finger position unknown, and returns
     * the serialised template as both responseData and templateData along with the last preview
     * image. Over SPI, a failure whose message matches retrySPICause leads to one reconnect and
     * retry. Every other failure returns null.
     */
    private SensorResponse scanAndExtract()
    {
        Log.e(TAG, "scanAndExtract: inside scan and extract" );
        try {
            SensorResponse sensorResponse=new SensorResponse();
            Log.e(TAG, "scanAndExtract: inside try" );

            if(device == null || (device != null && !device.isSessionOpen())){
                Log.e(TAG, "scanAndExtract: device isessionopen"+device );
            }
            if(device != null) {
                Log.e(TAG, "scanAndExtract: Device details");
                Log.e(TAG, "scanAndExtract: serial number" + device.getSerialNumber());
                Log.e(TAG, "scanAndExtract: manufacturer" + device.getManufacturer());
                Log.e(TAG, "scanAndExtract: model no" + device.getModel());
            }


            if(device != null) {



                // The previous context is disposed before it is replaced, so each capture uses a
                // new context.
                if (context != null) {
                    context.dispose();
                }
                context = new NBBiometricsContext(device);

                NBDeviceLedState bioled = (NBDeviceLedState.CUSTOM);


                // Resetting here ties lastImage and the timings to this scan only.
                previewListener.reset();
                timeStop = 0;
                timeStart = 0;
                quality = 0;
                success = false;
                try {
                    {
                        timeStart = System.currentTimeMillis();
                        Log.e("TAG", "scanAndExtract: " + bioled.getValue() );
                        extractResult=context.extract(NBBiometricsTemplateType.ISO, NBBiometricsFingerPosition.UNKNOWN,scanFormatInfo,previewListener);

                        byte[] img=previewListener.getLastImage();
                        Log.e(TAG, "scanAndExtract: Image Length" + img.length );
                        Log.e(TAG, "scanAndExtract: Image Data : " + img );
                        NBBiometricsTemplate template = extractResult.getTemplate();
                        byte[] savedTemplate =context.saveTemplate(template);
                        Log.e(TAG, "scanAndExtract: capturing  " + savedTemplate );
                        timeStop = System.currentTimeMillis();
                        quality = extractResult.getTemplate().getQuality();

                        sensorResponse.responseCode = 0;
                        Log.e(TAG, "scanAndExtract: responsecode"+sensorResponse.responseCode);
                        sensorResponse.responseData=savedTemplate;
                        Log.e(TAG, "scanAndExtract: predispose"+sensorResponse.responseData);
                        sensorResponse.templateData=savedTemplate;
                        Log.e(TAG, "scanAndExtract: template Data"+ sensorResponse.templateData );
                        Log.e(TAG, "scanAndExtract: image" );
                        sensorResponse.BMPImageData=img;
                    }
                    return sensorResponse;

                } catch (Exception ex) {

                    // USB failures are rethrown to the outer catch, which disposes the context and
                    // returns null.
                    if (!isSpi) {
                        throw ex;
                    }

                    // The retry disposes the context and device, reconnects over SPI, picks the
                    // first scan format again and extracts once more. A second failure goes to the
                    // outer catch.
                    if ( isSpi && ex.getMessage().equalsIgnoreCase(retrySPICause)) {



                        context.dispose();
                        context = null;


                        device.dispose();
                        device = null;


                        device = NBDevice.connectToSpi(DEFAULT_SPI_NAME, DEFAULT_SYSFS_PATH, DEFAULT_SPICLK, DEFAULT_AWAKE_PIN_NUMBER, DEFAULT_RESET_PIN_NUMBER, DEFAULT_CHIP_SELECT_PIN_NUMBER, FLAGS);



                        NBDeviceScanFormatInfo[] scanFormats = device.getSupportedScanFormats();
                        if (scanFormats.length == 0) {
                            throw new Exception("No supported formats found!");
                        }
                        // choose first supported format

                        scanFormatInfo = scanFormats[0];
                        context = new NBBiometricsContext(device);
                        timeStart = System.currentTimeMillis();

                        extractResult=context.extract(NBBiometricsTemplateType.ISO, NBBiometricsFingerPosition.UNKNOWN,scanFormatInfo,previewListener);



                        timeStop = System.currentTimeMillis();



                        byte[] img=previewListener.getLastImage();
                        NBBiometricsTemplate template = extractResult.getTemplate();
                        byte[] savedTemplate =context.saveTemplate(template);
                        quality = template.getQuality();
                        sensorResponse.responseCode = 0;
                        sensorResponse.responseData=savedTemplate;
                        sensorResponse.templateData=savedTemplate;
                        sensorResponse.BMPImageData=img;
                        return sensorResponse;
                    } else {
                        throw ex;
                    }




                }
            }

        }



        catch (JalvaRelException ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        // Reached only on failure, since both success paths return earlier. Clearing context makes
        // later verify calls create a fresh one.
        if (context != null) {
            context.dispose();
            context = null;
        }


        return null;
    }
    /**
     * Turns each unsigned grey byte into an opaque ARGB pixel. For example, byte 0x80 (signed
     * -128) masked with 0xff gives argb(255, 128, 128, 128). createBitmap needs at least 300 * 400
     * = 120000 entries.
     */
    private static Bitmap convertToBitmap(byte[] pixels) {
        IntBuffer buf = IntBuffer.allocate(pixels.length);


        for (byte pixel : pixels) {
            int grey = pixel & 0xff;
            buf.put(Color.argb(0xff, grey, grey, grey));
        }

        templateBmp = Bitmap.createBitmap(buf.array(), 300, 400, Bitmap.Config.ARGB_8888);
        return templateBmp;
    }
    /**
     * Takes the template from the last extraction, which must have status OK, checks spoofing and
     * reads its quality. It then verifies a fresh live scan against that template at the NORMAL
     * security level and reports a match when the verify status is OK.
     */
    private SensorVerifyResponse verifying() throws  Exception {
        Log.e(TAG, "verifying: inside method"  );
        List<AbstractMap.SimpleEntry<Object, NBBiometricsTemplate>> templates_DB = new LinkedList<>();
        finger = new byte[]{};
        byte[] defFile = new byte[]{};
        NBBiometricsTemplate template = null;
        SensorVerifyResponse sensorVerifyResponse=new SensorVerifyResponse();

        if (extractResult.getStatus() != NBBiometricsStatus.OK) {
            Log.e(TAG, "scanAndExtract: != ok");
            throw new Exception("Extraction failed, reason: " + extractResult.getStatus());
        }
        Log.e(TAG, "verifying: after integer"  );
        // With the default string "363" and spoofScore 1000, the condition 1000 <= 363 is false,
        // so no exception is thrown.
        int tmpSpoofThreshold = Integer.parseInt(ANTISPOOF_THRESHOLD);
        if (isSpoofEnabled && isValidSpoofScore &&
                previewListener.getSpoofScore() <= tmpSpoofThreshold) {
            Log.e(TAG, "verifying: isValidspoofscore"  );
            throw new Exception("Extraction failed, reason: ");
        }
        Log.e(TAG, "verifying: Extracted successfully"  );
        template = extractResult.getTemplate();

        Log.e(TAG, "scanAndExtract: template verify" + template);
        quality = template.getQuality();
        Log.e(TAG, "scanAndExtract: quality verify" + quality);
        // Reports the scan time, the image processing time (OK minus scan end), the extract time
        // (stop minus OK) and the total time.
        showResultOnUiThread(previewListener.getLastImage(),String.format(
                "Last scan = %d msec, Image process = %d msec, Extract = %d msec, Total time = %d msec\nTemplate quality = %d, Last finger detect score = %d",
                previewListener.getTimeScanEnd() - previewListener.getTimeScanStart(),
                previewListener.getTimeOK() - previewListener.getTimeScanEnd(),
                timeStop - previewListener.getTimeOK(),
                timeStop - previewListener.getTimeScanStart(),
                quality,
                previewListener.getFdetScore()
        ));

        Log.e(TAG, "verifying: checking"  );
        // Resetting the listener and building a new context makes the timings and image that
        // follow describe the second scan.
        previewListener.reset();
        context.dispose();
        context = null;
        context = new NBBiometricsContext(device);
        timeStart = System.currentTimeMillis();
        Log.e(TAG, "verifying: time start"  );



        NBBiometricsVerifyResult verifyResult=context.verify(NBBiometricsTemplateType.ISO, NBBiometricsFingerPosition.UNKNOWN,scanFormatInfo,previewListener,template,NBBiometricsSecurityLevel.NORMAL);
        Log.e(TAG, "scanAndExtract: verifyResult" + verifyResult.getStatus());
        if(verifyResult.getStatus() == NBBiometricsStatus.OK){
            Log.e(TAG, "verifying: inside ok");
            sensorVerifyResponse.isMatched=true;
        }else{
            Log.e(TAG, "verifying: not ok");
            sensorVerifyResponse.isMatched=false;
        }

        timeStop = System.currentTimeMillis();
        return sensorVerifyResponse;
    }

    /**
     * Loads one ISO template, wraps it as the only entry of a list keyed "TEST", and identifies a
     * live scan against it. It returns normally only on OK status, with isMatched true; any other
     * status throws an exception that includes the status.
     */
    public SensorVerifyResponse verifymatch(byte[] fingerData1) throws Exception {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        List<AbstractMap.SimpleEntry<Object, NBBiometricsTemplate>> templates_DB = new LinkedList<>();
        Log.e(TAG, "verifymatch: inside verify match method");
        if (context == null) {
            Log.e(TAG, "verifymatch: context is null");
            context = new NBBiometricsContext(device);
        }
        Log.e(TAG, "verifymatch: context is not null");
        timeStart = System.currentTimeMillis();


        Log.e(TAG, "verifymatch: checking inside methood");
        NBBiometricsTemplate templates = context.loadTemplate(NBBiometricsTemplateType.ISO, fingerData1);
        templates_DB.add(new AbstractMap.SimpleEntry<Object, NBBiometricsTemplate>("TEST", templates));
        Log.e(TAG, "verifymatch: after load template");

        NBBiometricsIdentifyResult identifyResult = context.identify(NBBiometricsTemplateType.ISO, NBBiometricsFingerPosition.UNKNOWN, scanFormatInfo, previewListener, templates_DB.iterator(), NBBiometricsSecurityLevel.NORMAL);
        timeStop = System.currentTimeMillis();
        Log.e(TAG, "verifymatch: after identify result" + identifyResult.getStatus());
        if (identifyResult.getStatus() != NBBiometricsStatus.OK) {
            throw new Exception("Not identified, reason: " + identifyResult.getStatus());
        }
        if (identifyResult.getStatus() == NBBiometricsStatus.OK) {
            Log.e(TAG, "verifying: inside ok");
            sensorVerifyResponse.isMatched = true;
        } else {
            Log.e(TAG, "verifying: not ok");
            sensorVerifyResponse.isMatched = false;
        }


        timeStop = System.currentTimeMillis();
        return sensorVerifyResponse;

    }



    /**
     * Loads the probe template once, then loads and compares each candidate in turn, in memory.
     * The first score of 100 or more returns with that index. For example, scores 40, 120 and 300
     * return index 1. An empty array returns the response as constructed.
     */
    public SensorVerifyImageResponse verifyManyMatch(byte[] fingerData1, byte[][] fingerdata2) {
        SensorVerifyImageResponse sensorVerifyResponse = new SensorVerifyImageResponse();
        Log.e(TAG, "verifymatch: inside verify match method");
        if (context == null) {
            Log.e(TAG, "verifymany: context is null");
            context = new NBBiometricsContext(device);
        }

        NBBiometricsTemplate templates = context.loadTemplate(NBBiometricsTemplateType.ISO, fingerData1);
        for (int i = 0; i < fingerdata2.length; i++) {
            Log.e(TAG, "verifymany: checking inside methood");
            NBBiometricsTemplate templates2 = context.loadTemplate(NBBiometricsTemplateType.ISO, fingerdata2[i]);

            Log.e(TAG, "verifymany: after load template");

            NBBiometricsVerifyResult verifyresult = context.verify(templates,templates2,0);

            Log.e(TAG, "verifymany: after identify result" + verifyresult.getStatus());
            Log.e(TAG, "verifymany: get score " + verifyresult.getScore());
            Log.e(TAG, "verifymany: ti string" + verifyresult.toString());
            if (verifyresult.getScore()>=100) {
                Log.e(TAG, "verifymany: match verify");
                sensorVerifyResponse.isMatched = true;
                sensorVerifyResponse.matchedTemplate = i;

                timeStop = System.currentTimeMillis();
                return sensorVerifyResponse;
            } else {
                Log.e(TAG, "verifymany: not match verify");
                // A non-match leaves matchedTemplate unchanged; only isMatched is updated.
                sensorVerifyResponse.isMatched = false;
            }
        }


        timeStop = System.currentTimeMillis();
        return sensorVerifyResponse;

    }

    /**
     * Compares one pair of stored ISO templates in memory without scanning; a score of 100 or more
     * counts as a match.
     */
    public SensorVerifyResponse verifyMatchApi(byte[] fingerData1,byte[] fingerdata2) throws Exception {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        Log.e(TAG, "verifymatch: inside verify match method");
        if (context == null) {
            Log.e(TAG, "verifymatch: context is null");
            context = new NBBiometricsContext(device);
        }
        Log.e(TAG, "verifymatch: context is not null");
        timeStart = System.currentTimeMillis();


        Log.e(TAG, "verifymatch: checking inside methood");
        Log.e(TAG, "verifymatch: after load template");

        Log.e(TAG, "verifymatch: checking inside methood");
        NBBiometricsTemplate templates = context.loadTemplate(NBBiometricsTemplateType.ISO, fingerData1);

        NBBiometricsTemplate templates2 = context.loadTemplate(NBBiometricsTemplateType.ISO, fingerdata2);

        Log.e(TAG, "verifymatch: after load template");

       NBBiometricsVerifyResult verifyresult = context.verify(templates,templates2,0);

        Log.e(TAG, "verifymatch: after identify result" + verifyresult.getStatus());
        Log.e(TAG, "verifyMatchApi: get score " + verifyresult.getScore());
        Log.e(TAG, "verifyMatchApi: ti string" + verifyresult.toString());
        if (verifyresult.getScore()>=100) {
            Log.e(TAG, "verifyMatchApi: match verify");
            sensorVerifyResponse.isMatched = true;
        } else {
            Log.e(TAG, "verifyMatchApi: not match verify");
            sensorVerifyResponse.isMatched = false;
        }


        timeStop = System.currentTimeMillis();
        return sensorVerifyResponse;

    }

}
