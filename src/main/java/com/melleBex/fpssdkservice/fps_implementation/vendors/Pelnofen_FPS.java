/*
 * Adapts a fingerprint sensor driven through the TrustFinger SDK to the service's IFPSAdapter
 * interface. InitFPS sets up the SDK and opens the device on a helper thread. It then polls a
 * shared flag until an open callback fires or the wait runs out, and keeps the opened device in a
 * field that every later call relies on. captureFPS repeats raw captures until the quality passes
 * a minimum, then builds template, BMP, WSQ and ISO image data and records the quality for
 * getImageQuality. The verify methods capture through captureFPS and compare templates with
 * verifyFPSMatch, while closeFPS stops any running capture loop and releases the SDK.
 */
package com.melleBex.fpssdkservice.fps_implementation.vendors;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.pelnofen.trustfinger.sdk.DeviceListener;
import com.pelnofen.trustfinger.sdk.DeviceOpenListener;
import com.pelnofen.trustfinger.sdk.FingerPosition;
import com.pelnofen.trustfinger.sdk.ImgCompressAlg;
import com.pelnofen.trustfinger.sdk.LedIndex;
import com.pelnofen.trustfinger.sdk.LedStatus;
import com.pelnofen.trustfinger.sdk.SecurityLevel;
import com.pelnofen.trustfinger.sdk.TrustFinger;
import com.pelnofen.trustfinger.sdk.TrustFingerDevice;
import com.pelnofen.trustfinger.sdk.TrustFingerException;
import com.pelnofen.trustfinger.sdk.VerifyResult;
import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.fps_implementation.utiles.Fps_Helper;
import com.melleBex.fpssdkservice.fps_implementation.utiles.SDKDefaultValue;
import com.melleBex.fpssdkservice.sdkservice.FingerPositionCallbackManage;
import com.melleBex.fpssdkservice.sdkservice.IFPSAdapter;
import com.melleBex.fpssdkservice.support.PrintLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One instance owns one SDK handle and at most one opened device; InitFPS must run first, since
 * capture, verify and the device-info getters all go through mTrustFinger or mTrustFingerDevice.
 */
public class Pelnofen_FPS implements IFPSAdapter{

    private static final String TAG = "Pelnofen_FPS";
    /**
     * Created by initTrustFinger on every InitFPS call and cleared by closeFPS.
     */
    private TrustFinger mTrustFinger = null;
    /**
     * Set only inside an openSuccess callback and cleared by closeFPS; a non-null value is what
     * InitFPS reports as success.
     */
    private TrustFingerDevice mTrustFingerDevice = null;
    /**
     * -1 while an open request is pending, 0 after openSuccess, 1 after openFail; written on the
     * helper thread and read by the InitFPS wait loop, hence atomic.
     */
    private AtomicInteger permFlag;
    /**
     * When false, each wait pass in InitFPS sleeps an extra second, stretching the wait from about
     * 2.5 s to about 27.5 s.
     */
    private final boolean isDeviceFromUniFamily;
    /**
     * Quality of the last successful capture, or SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED after any
     * failed, timed-out or cancelled capture.
     */
    private int imageQuality = SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
    /**
     * Set true at the start of captureFPS and false by closeFPS; volatile so a close on another
     * thread stops the capture loop at its next condition check.
     */
    private volatile boolean captureStatus = false;

    public Pelnofen_FPS(boolean isDeviceFromUniFamily) {
        this.isDeviceFromUniFamily =isDeviceFromUniFamily;
    }

    @Override
    public boolean InitFPS(int comm_Type, Context context) {

        PrintLog.log(TAG, "InitFPS: init_Pelnofen_FPS");
        boolean bool_result =false;
        initTrustFinger(context);
        // Reset to pending before the open request so a result left from an earlier call can't end
        // this wait early.
        permFlag = new AtomicInteger(-1);

        // An already opened device short-circuits the open request, though initTrustFinger has
        // already run above.
        if(mTrustFingerDevice != null) {
            PrintLog.log(TAG, "mTrustFingerDevice not null");
            if (mTrustFingerDevice.isOpened()){
                PrintLog.log(TAG, "mTrustFingerDevice is opened");
                return true;
            }
        }


        // openDevice reports through callbacks, so it runs on a single-use thread while this
        // thread polls permFlag; shutdown lets the queued task finish and then ends the thread.
        ExecutorService openExecutor = Executors.newSingleThreadExecutor();
        openExecutor.execute(()->{
            try {
                int[] deviceIndex = new int[]{0, 1};
                mTrustFinger.openDevice(deviceIndex, new DeviceOpenListener() {
                    @Override
                    public void openSuccess(TrustFingerDevice trustFingerDevice) {
                        PrintLog.log(TAG, "Pelnofen device OPEN SUCCESS");
                        permFlag.set(0);
                        // Publishing the device here is what lets InitFPS return true.
                        mTrustFingerDevice = trustFingerDevice;
                    }

                    @Override
                    public void openFail(String s) {
                        permFlag.set(1);
                        PrintLog.log(TAG, "Pelnofen device OPEN FAIL");
                    }
                });
            } catch (TrustFingerException e) {
                // An exception leaves permFlag at -1, so the wait below runs its full length.
                PrintLog.log(TAG, "Device open exception:" + e.getType().toString() + "");
                e.printStackTrace();
            }
        });
        openExecutor.shutdown();


        PrintLog.log(TAG, "InitFPS: Waiting for permission ");
        boolean  blKeepLooping = true;
        // 25 passes of 100 ms give about 2.5 s; with the extra 1000 ms per pass for non-family
        // devices, 25 × 1.1 s gives about 27.5 s.
        int tillTime = 25;
        do {
            // Once either callback has fired the loop is told to stop, but this pass still sleeps
            // and counts down before the loop condition is checked.
            if (permFlag.get() == 0 || permFlag.get() == 1) {

                PrintLog.log(TAG, "InitFPS: Permission obtained");
                blKeepLooping = false;
            }

            PrintLog.log(TAG, "InitFPS: looping till " + tillTime);
            // Restores the thread's interrupt flag instead of discarding it; the loop keeps going
            // either way.
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            tillTime--;
            if(!isDeviceFromUniFamily){
                PrintLog.log(TAG, "InitFPS : Is Not part of DeviceUniFamily");
                SystemClock.sleep(1000);
            }
            if (tillTime == 0) {
                blKeepLooping = false;
            }
        } while (blKeepLooping);
        PrintLog.log(TAG, "InitFPS: looping till " + tillTime);

        // Success is judged by the device reference alone, not by permFlag; an openSuccess
        // arriving after the wait still sets the field, so a later captureFPS finds the device.
        if(mTrustFingerDevice!=null){ bool_result = true;}
        return bool_result;
    }

    @Override
    public SensorResponse captureFPS(int Timeout, int imgType, int template) {
        PrintLog.log(TAG, "captureFPS");

        SensorResponse sensorResponse = new SensorResponse();


        // closeFPS clears this flag to cancel the loop below.
        captureStatus = true;
        // Timeout arrives in seconds and is compared with elapsed milliseconds, e.g. 10 becomes
        // 10000.
        Timeout=Timeout * 1000;
        int iqs = 0;
        long startTime = System.currentTimeMillis();
        long totalCaptureTime=0;
        int iRawLen = 0;
        if (mTrustFingerDevice != null && mTrustFingerDevice.isOpened()){
            PrintLog.log(TAG, "Device is already opened");
        } else {
                // Without an open device, openDevice is called on the caller thread and the
                // success callback gets 300 ms to set mTrustFingerDevice.
                int[] deviceIndex = new int[]{0, 1};
                PrintLog.log(TAG, "Pelnofen device is not opened trying to open it now");
                mTrustFinger.openDevice(deviceIndex, new DeviceOpenListener() {
                    @Override
                    public void openSuccess(TrustFingerDevice device) {
                        PrintLog.log(TAG, "Pelnofen device open success for captureFPS");
                        mTrustFingerDevice = device;
                    }

                    @Override
                    public void openFail(String msg) {
                        PrintLog.log(TAG, "Pelnofen device open failed captureFPS");
                        // If capture still goes ahead, the final status check below treats this -4
                        // as failure.
                        sensorResponse.responseCode = -4;
                        try {
                            mTrustFinger.closeAllDev();
                            mTrustFinger.release();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            SystemClock.sleep(300);
            // Still null after the pause means the open failed or hasn't completed; the caller
            // gets -1 and the recorded quality is reset.
            if (mTrustFingerDevice == null) {
                PrintLog.log(TAG, "Capture finger failed");
                sensorResponse.responseCode = -1;
                imageQuality =  SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
                return sensorResponse;
            }
        }
        // Each pass turns the LED on, grabs a frame and scores it; the loop ends when iqs reaches
        // the minimum, the elapsed time reaches Timeout, or closeFPS clears captureStatus.
        do {
            // Elapsed time is sampled before the frame is taken, so a pass that starts just under
            // Timeout still runs to completion and can return a good frame.
            totalCaptureTime = System.currentTimeMillis() - startTime;
            PrintLog.log(TAG, "Pelnofen FPS Capture Image Quality : " + iqs + "  :: Capture Time : " + (totalCaptureTime / 1000));
            try {
                mTrustFingerDevice.setLedStatus(LedIndex.RED, LedStatus.OPEN);
            } catch (Exception e) {
                e.printStackTrace();
                PrintLog.log(TAG, "Pelnofen Exception in setting LED : " + e.getMessage());
            }
            try {
                sensorResponse.responseData = mTrustFingerDevice.captureRawData();
                PrintLog.log(TAG, "captureFPS: Capture Raw Data Length: " + sensorResponse.responseData.length);
                // A failure inside this block leaves iqs at its previous value (0 on the first
                // pass), so the loop goes on unless time or cancellation ends it.
                iqs = mTrustFingerDevice.rawDataQuality(sensorResponse.responseData);
                PrintLog.log(TAG, "Image Quality of Raw data : " + iqs);
                if (iqs > SDKDefaultValue.MINIMUM_IMAGE_QUALITY_CAPTURE_PELNOFEN) {
                    iRawLen = mTrustFingerDevice.extractISOFeature(sensorResponse.responseData, FingerPosition.Unknown).length;
                }
            } catch (TrustFingerException te) {
                PrintLog.log(TAG, "Raw Data Capture  TrustFingerException: " + te.getMessage());
            } catch (Exception e) {
                PrintLog.log(TAG, "Raw Data Capture  Exception: " + e.getMessage());
            }

        } while (iqs < SDKDefaultValue.MINIMUM_IMAGE_QUALITY_CAPTURE_PELNOFEN && (totalCaptureTime < Timeout) && captureStatus);
        // Cancellation is checked first, so a close during the last pass reports
        // SDK_ERR_CMDE_ABORTED even if that frame scored well.
        if(!captureStatus){
            PrintLog.log(TAG, "Pelnofen FPS capture cancelled.");
            sensorResponse.templateData = null;
            sensorResponse.BMPImageData= null;
            sensorResponse.ISOImageData = null;;
            sensorResponse.WSQImageData = null;
            sensorResponse.responseData = null;
            sensorResponse.responseCode = SDKConstants.SDK_ERR_CMDE_ABORTED;
            imageQuality =  SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
            mTrustFingerDevice.setLedStatus(LedIndex.RED, LedStatus.CLOSE);
            return sensorResponse;
        }
        // Uses the elapsed time sampled at the start of the last pass; if that sample had already
        // reached Timeout, the result is a timeout even when the frame taken in that pass scored
        // well.
        if(totalCaptureTime >= Timeout) {
            PrintLog.log(TAG, "Pelnofen FPS capture timeout occurred.");
            sensorResponse.templateData = null;
            sensorResponse.BMPImageData= null;
            sensorResponse.ISOImageData = null;;
            sensorResponse.WSQImageData = null;
            sensorResponse.responseData = null;
            sensorResponse.responseCode = SDKConstants.SDK_ERR_TIMEOUT;
            imageQuality =  SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
            mTrustFingerDevice.setLedStatus(LedIndex.RED, LedStatus.CLOSE);
            return sensorResponse;
        }
        PrintLog.log(TAG, "Pelnofen FPS capture Total Capture Time: " + totalCaptureTime);

        try {
            mTrustFingerDevice.setLedStatus(LedIndex.RED, LedStatus.CLOSE);
            PrintLog.log("---------->>>> Pelnofen Capture Process evaluation ");
            PrintLog.log("responseData obtained RAW data Len = " + sensorResponse.responseData.length);
            PrintLog.log("ImageInfo Width = " + mTrustFingerDevice.getImageInfo().getWidth() + ", Height = " + mTrustFingerDevice.getImageInfo().getHeight() + ", Resolution = " + mTrustFingerDevice.getImageInfo().getResolution());
        } catch (Exception e) {
            e.printStackTrace();
            PrintLog.log(TAG,"Pelnofen Exception in setting LED: " + e.getMessage());
        }
        // Only the two FMR template types get a template; for any other value templateData stays
        // null, and since responseData is replaced by it below, the final check reports -1.
        if(template == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR || template == SDKConstants.TemplateType.TEMPLATE_TYPE_PK_ISO_FMR_2011) {
            PrintLog.log(TAG, "Capture FPS Template Type : " + template);
            sensorResponse.templateData  = mTrustFingerDevice.extractISOFeature(sensorResponse.responseData, FingerPosition.Unknown);
            PrintLog.log(TAG, "Capture FPS ISO data Length: " + sensorResponse.templateData.length);
        }

        // Values of imgType not listed in the switch keep this uncompressed, unpacked default.
        ImgCompressAlg imgCompressAlgObj=ImgCompressAlg.UNCOMPRESSED_NO_BIT_PACKING;
        switch (imgType){
            case SDKConstants.ImageCompressionType.UNCOMPRESSED_NO_BIT_PACKING:
                imgCompressAlgObj = ImgCompressAlg.UNCOMPRESSED_NO_BIT_PACKING;
                break;
            case SDKConstants.ImageCompressionType.UNCOMPRESSED_BIT_PACKED:
                imgCompressAlgObj = ImgCompressAlg.UNCOMPRESSED_BIT_PACKED;
                break;
            case SDKConstants.ImageCompressionType.COMPRESSED_WSQ:
                imgCompressAlgObj = ImgCompressAlg.COMPRESSED_WSQ;
                break;
            case SDKConstants.ImageCompressionType.COMPRESSED_JPEG:
                imgCompressAlgObj = ImgCompressAlg.COMPRESSED_JPEG;
                break;
            case SDKConstants.ImageCompressionType.PNG:
                imgCompressAlgObj = ImgCompressAlg.PNG;
                break;
            case SDKConstants.ImageCompressionType.COMPRESSED_JPEG2000:
                imgCompressAlgObj = ImgCompressAlg.COMPRESSED_JPEG2000;
                break;
        }
        // The BMP is built from the raw frame using the device's reported width, height and
        // resolution.
        sensorResponse.BMPImageData = mTrustFingerDevice.rawToBmp(sensorResponse.responseData, mTrustFingerDevice.getImageInfo().getWidth(), mTrustFingerDevice.getImageInfo().getHeight(), mTrustFingerDevice.getImageInfo().getResolution());
        try {

            // WSQ conversion failures are only logged, leaving WSQImageData null.
            sensorResponse.WSQImageData= Fps_Helper.bConvertRaw2Wsq(sensorResponse.responseData,0.75f,false);}catch (Exception e){Log.e("Pelnofen_FPS","captureFPS: Error for WSQ : "+e.getMessage());e.printStackTrace();}
        // For WSQ and JPEG2000 the ISO image wraps the helper's WSQ bytes in a header instead of
        // having the SDK encode them; every other type goes through rawToISO with the chosen
        // algorithm.
        if(imgCompressAlgObj==ImgCompressAlg.COMPRESSED_WSQ||imgCompressAlgObj==ImgCompressAlg.COMPRESSED_JPEG2000){sensorResponse.ISOImageData=Fps_Helper.add_FIR_ISO_Header(sensorResponse.WSQImageData);}
        else{
            sensorResponse.ISOImageData=mTrustFingerDevice.rawToISO(sensorResponse.responseData,mTrustFingerDevice.getImageInfo().getWidth(),mTrustFingerDevice.getImageInfo().getHeight(),mTrustFingerDevice.getImageInfo().getResolution(), FingerPosition.Unknown, imgCompressAlgObj);                        }
        // From here on responseData carries the template, not the raw image; the verify methods
        // pass it to verifyFPSMatch.
        sensorResponse.responseData =  sensorResponse.templateData;
        PrintLog.log(TAG,"--------------------------");
        PrintLog.log(TAG,"BMPImageData Len = "+ Fps_Helper.getLengthOfByteArray(sensorResponse.BMPImageData) +", : "+Fps_Helper.bytes2HexString(sensorResponse.BMPImageData));
        PrintLog.log(TAG,"ISOImageData Len = "+ Fps_Helper.getLengthOfByteArray(sensorResponse.ISOImageData) +", : "+Fps_Helper.bytes2HexString(sensorResponse.ISOImageData));
        PrintLog.log(TAG,"WSQImageData Len = "+ Fps_Helper.getLengthOfByteArray(sensorResponse.WSQImageData) +", : "+Fps_Helper.bytes2HexString(sensorResponse.WSQImageData));
        PrintLog.log(TAG,"templateData Len = "+ Fps_Helper.getLengthOfByteArray(sensorResponse.templateData) +", : "+Fps_Helper.bytes2HexString(sensorResponse.templateData));
        PrintLog.log(TAG,"responseData Len = "+ Fps_Helper.getLengthOfByteArray(sensorResponse.responseData) +", : "+Fps_Helper.bytes2HexString(sensorResponse.responseData));
        PrintLog.log(TAG,"--------------------------");
        // For template value 6 the template is patched in its hex form: each byte is two hex
        // characters, so characters 24 to 27 are bytes 12 and 13, and the last four characters are
        // the final two bytes.
        if(template == 6){
            try {
                String templateHexFormat = Fps_Helper.bytes2HexString(sensorResponse.templateData);
                // Templates that don't start with the expected four-byte signature are left
                // unchanged.
                if(templateHexFormat.startsWith("464D5200")){
                    PrintLog.log(TAG,"Valid FMR Data");
                    StringBuilder templateFormatSB = new StringBuilder(templateHexFormat);
                // FFFF in bytes 12 and 13 becomes 0000; any other value is kept.
                if(templateFormatSB.substring(24,28).equals("FFFF")){
                    templateFormatSB.setCharAt(24,'0');
                    templateFormatSB.setCharAt(25,'0');
                    templateFormatSB.setCharAt(26,'0');
                    templateFormatSB.setCharAt(27,'0');
                    PrintLog.log(TAG,"Updating FMR TEMP Sensor Cert and Type ID");
                }else{
                    PrintLog.log(TAG,"Valid Sensor Certificate and Type ID");
                }
                    int templateLength = templateFormatSB.length();
                // A trailing FC00 becomes 0000, e.g. a template ending in ...FC00 ends in ...0000
                // after this step.
                if(templateFormatSB.substring(templateLength-4).equals("FC00")){
                    templateFormatSB.setCharAt(templateLength-4,'0');
                    templateFormatSB.setCharAt(templateLength-3,'0');
                    templateFormatSB.setCharAt(templateLength-2,'0');
                    templateFormatSB.setCharAt(templateLength-1,'0');
                    PrintLog.log(TAG,"Updating FMR TEMP Extended Data length");
                }else{
                    PrintLog.log(TAG,"Valid Extended Data Length");
                }
                // The patched bytes replace both templateData and responseData, so verification
                // uses the patched form.
                sensorResponse.templateData = Fps_Helper.hexStringToBytes(templateFormatSB.toString());
                sensorResponse.responseData = sensorResponse.templateData;
                PrintLog.log(TAG,"Updated templateData(FMR Temp) - "+Fps_Helper.bytes2HexString(sensorResponse.templateData));
                } else{
                    PrintLog.log(TAG,"Invalid FMR Template Data");
                }
 }catch (Exception e){
     PrintLog.log(TAG,"FMR Temp Conversion Error : "+e.getMessage());
                e.printStackTrace();
            }
        }
        PrintLog.log(TAG,"Pelnofen capture finger quality : "+iqs);
        // Null here means no template was produced.
        if (sensorResponse.responseData != null) {
                PrintLog.log(TAG,"Capture finger success");
        // A status left by an earlier step, such as -4 from openFail, turns an otherwise complete
        // response into failure -1.
        if ((sensorResponse.responseCode == SDKConstants.SDK_ERR_TIMEOUT) || sensorResponse.responseCode == -4||sensorResponse.responseCode == SDKConstants.SDK_ERR_CMDE_ABORTED) {
                PrintLog.log(TAG,"captureFPS : Failure,All values has been set to NULL");
                sensorResponse.responseData = null;
                sensorResponse.templateData = null;
                sensorResponse.ISOImageData = null;;
                sensorResponse.BMPImageData = null;;
                sensorResponse.WSQImageData = null;
                sensorResponse.responseCode = -1;
                imageQuality =  SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
            } else {
                sensorResponse.responseCode = 0;
                // Only a successful capture updates the quality that getImageQuality reports.
                imageQuality = iqs;
        }
        } else {
                PrintLog.log(TAG,"Capture finger failed");
                sensorResponse.responseData= null;
                sensorResponse.templateData = null;
                sensorResponse.ISOImageData = null;;
                sensorResponse.BMPImageData = null;;
                sensorResponse.WSQImageData = null;
                sensorResponse.responseCode = -1;
                imageQuality =  SDKConstants.SDK_ERR_NO_SUCCESS_CAPTURE_OCCURRED;
        }
        return sensorResponse;
    }

    @Override
    public String getFPSSensorModelNumber() {
        // Needs a device opened by InitFPS or captureFPS; returns the same product name as
        // getSensorName.
        return mTrustFingerDevice.getDeviceDescription().getProductName();
    }

    @Override
    public SensorVerifyResponse verifyFPS(byte[] MATdata, int finger_Timeout, int position, int imgType) {
        PrintLog.log(TAG, "verifyFPS");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        // Delegates with fingerDataEnabled false and copies only the match fields.
        SensorVerifyImageResponse sensorVerifyImageResponse = verifyFPS(MATdata, finger_Timeout, position, imgType, false);
        sensorVerifyResponse.isMatched = sensorVerifyImageResponse.isMatched;
        sensorVerifyResponse.responseCode = sensorVerifyImageResponse.responseCode;
        sensorVerifyResponse.similarity = sensorVerifyImageResponse.similarity;
        sensorVerifyResponse.matchedTemplate = sensorVerifyImageResponse.matchedTemplate;
        return sensorVerifyResponse;
    }

    @Override
    public SensorVerifyImageResponse verifyFPS(byte[] MATdata, int finger_Timeout, int position, int imgType, boolean fingerDataEnabled) {
        PrintLog.log(TAG, "verifyFPS");
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        // The timeout is range-checked in seconds, before captureFPS scales it; an out-of-range
        // value gives -5 without touching the sensor.
        if(finger_Timeout < SDKDefaultValue.MINIMUM_TIMEOUT_VALUE || finger_Timeout > SDKDefaultValue.MAXIMUM_TIMEOUT_VALUE) {
            sensorVerifyImageResponse.responseCode = -5;
            return sensorVerifyImageResponse;
        }
        // position is passed as captureFPS's template argument, so it also decides whether a
        // template is extracted and patched.
        SensorResponse sensorResponse  = captureFPS(finger_Timeout, imgType, position);
        // Any capture failure, including timeout, cancel or -1, is passed through unchanged.
        if (sensorResponse.responseCode != 0) {
            sensorVerifyImageResponse.responseCode = sensorResponse.responseCode;
            return sensorVerifyImageResponse;
        }
        // The BMP is attached only on request and is removed again below unless the match
        // succeeds.
        if(fingerDataEnabled) sensorVerifyImageResponse.BMPImageData = sensorResponse.BMPImageData;

        // MATdata is the first argument and the fresh capture's template is the second.
        SensorVerifyResponse  sensorVerifyResponse = verifyFPSMatch(MATdata, sensorResponse.responseData, position);
        sensorVerifyImageResponse.responseCode = sensorVerifyResponse.responseCode;
        sensorVerifyImageResponse.matchedTemplate = sensorVerifyResponse.matchedTemplate;
        sensorVerifyImageResponse.isMatched = sensorVerifyResponse.isMatched;
        sensorVerifyImageResponse.similarity = sensorVerifyResponse.similarity;
        if(!sensorVerifyImageResponse.isMatched) sensorVerifyImageResponse.BMPImageData = null;
        return sensorVerifyImageResponse;
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] MATdata, TemplateData[] multiMatdata, int position) {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        // Starts as no-match (-75), which is what callers get if no stored template matches.
        sensorVerifyResponse.responseCode = -75;
        sensorVerifyResponse.isMatched =false;
        sensorVerifyResponse.similarity = 0;
        sensorVerifyResponse.matchedTemplate = 0;

        // The array is validated before its length is read.
        if(!Fps_Helper.validateTemplateDataArray(multiMatdata)) {
            sensorVerifyResponse.responseCode = -5;
            return sensorVerifyResponse;
        }
        if(multiMatdata.length < SDKDefaultValue.MINIMUM_TEMPLATE_DATA_ARRAY_LENGTH || multiMatdata.length > SDKDefaultValue.MAXIMUM_TEMPLATE_DATA_ARRAY_LENGTH) {
            sensorVerifyResponse.responseCode = -5;
            return sensorVerifyResponse;
        }
        // Stops at the first match, so matchedTemplate is the lowest matching index and later
        // templates are not tried.
        for (int iCount = 0; iCount < multiMatdata.length; iCount++) {
            byte[] tempFingerData = multiMatdata[iCount].getTemplateData();
            SensorVerifyResponse tempSensorVerifyResponse = verifyFPSMatch(MATdata,tempFingerData, position);
            if (tempSensorVerifyResponse.isMatched) {
                sensorVerifyResponse.matchedTemplate = iCount;
                sensorVerifyResponse.isMatched = true;
                sensorVerifyResponse.similarity = tempSensorVerifyResponse.similarity;
                sensorVerifyResponse.responseCode = 0;
                break;
            }
        }

        return sensorVerifyResponse;
    }

    @Override
    public SensorVerifyResponse verifyFPSMatch(byte[] MATdata1, byte[] MATdata2, int position) {
        PrintLog.log(TAG, "verifyFPSMatch");

        SensorVerifyResponse sensorVerifyResponse =new SensorVerifyResponse();
        // Every comparison uses this fixed security level.
        SecurityLevel securityLevel = SecurityLevel.Level5;
        VerifyResult verifyResult = mTrustFingerDevice.verify(securityLevel, MATdata1, MATdata2);
        // A non-match replaces whatever error code the SDK reported with -75, while a match keeps
        // the SDK's value.
        sensorVerifyResponse.responseCode =verifyResult.error;
        if (!verifyResult.isMatched) {
            sensorVerifyResponse.responseCode = -75;
        }
        sensorVerifyResponse.isMatched = verifyResult.isMatched;
        sensorVerifyResponse.similarity = verifyResult.similarity;
        return sensorVerifyResponse;
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fullRecord, int finger_Timeout, int vFtype, int iImgtype) {
        SensorVerifyResponse sensorVerifyResponse = new SensorVerifyResponse();
        // Delegates with fingerDataEnabled false; the image field is not passed on.
        SensorVerifyImageResponse sensorVerifyImageResponse = verifyFPSWithTemplate(fullRecord, finger_Timeout, vFtype, iImgtype, false);
        sensorVerifyResponse.responseCode = sensorVerifyImageResponse.responseCode;
        sensorVerifyResponse.isMatched = sensorVerifyImageResponse.isMatched;
        sensorVerifyResponse.similarity = sensorVerifyImageResponse.similarity;
        sensorVerifyResponse.matchedTemplate = sensorVerifyImageResponse.matchedTemplate;
        return sensorVerifyResponse;
    }

    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fullRecord, int finger_Timeout, int vFtype, int iImgtype, boolean fingerDataEnabled) {
        PrintLog.log(TAG, "verifyFPSWithTemplate");
        SensorVerifyImageResponse sensorVerifyImageResponse = new SensorVerifyImageResponse();
        // Defaults to no-match, so a loop that finds nothing reports -75.
        sensorVerifyImageResponse.responseCode = -75;
        sensorVerifyImageResponse.isMatched =false;
        sensorVerifyImageResponse.similarity = 0;
        sensorVerifyImageResponse.matchedTemplate = 0;

        // The checks run in this order, array contents, then timeout, then array length, and each
        // fails with -5 before any capture.
        if(!Fps_Helper.validateTemplateDataArray(fullRecord)) {
            sensorVerifyImageResponse.responseCode = -5;
            return sensorVerifyImageResponse;
        }
        if(finger_Timeout < SDKDefaultValue.MINIMUM_TIMEOUT_VALUE || finger_Timeout > SDKDefaultValue.MAXIMUM_TIMEOUT_VALUE) {
            sensorVerifyImageResponse.responseCode = -5;
            return sensorVerifyImageResponse;
        }
        if(fullRecord.length < SDKDefaultValue.MINIMUM_TEMPLATE_DATA_ARRAY_LENGTH || fullRecord.length > SDKDefaultValue.MAXIMUM_TEMPLATE_DATA_ARRAY_LENGTH) {
            sensorVerifyImageResponse.responseCode = -5;
            return sensorVerifyImageResponse;
        }

        // One capture is compared against every stored template; vFtype also serves as
        // captureFPS's template type.
        SensorResponse sensorResponse = captureFPS(finger_Timeout, iImgtype, vFtype);
        if (sensorResponse.responseCode != 0) {
            sensorVerifyImageResponse.responseCode = sensorResponse.responseCode;
            return sensorVerifyImageResponse;
        }
        if(fingerDataEnabled) sensorVerifyImageResponse.BMPImageData = sensorResponse.BMPImageData;
        for (int iCount = 0; iCount < fullRecord.length; iCount++) {
            byte[] tempFingerData = fullRecord[iCount].getTemplateData();
            // The stored template goes first and the captured one second, the same order verifyFPS
            // uses.
            SensorVerifyResponse tempSensorVerifyResponse = verifyFPSMatch(tempFingerData,sensorResponse.responseData, vFtype);
            if (tempSensorVerifyResponse.isMatched) {
                sensorVerifyImageResponse.matchedTemplate = iCount;
                sensorVerifyImageResponse.isMatched = true;
                sensorVerifyImageResponse.similarity = tempSensorVerifyResponse.similarity;
                sensorVerifyImageResponse.responseCode = 0;
                break;
            }
        }
        // The BMP is returned only together with a match.
        if(!sensorVerifyImageResponse.isMatched) sensorVerifyImageResponse.BMPImageData = null;
        return sensorVerifyImageResponse;
    }

    @Override
    public String getSensorName() {return mTrustFingerDevice.getDeviceDescription().getProductName();}

    @Override
    public String getSerialNumber() {
        return mTrustFingerDevice.getDeviceDescription().getSerialNumber();
    }

    @Override
    public Integer setFFDSecurityLevel(int ffdLevel) {
        return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR;
    }


    private void initTrustFinger(Context context) {
        PrintLog.log(TAG, "initTrustFinger");

        try {
            // getInstance and initialize prepare the SDK, and a fixed 3000 ms pause follows before
            // the listener is attached and the device count is read.
            mTrustFinger = TrustFinger.getInstance(context);
            mTrustFinger.initialize();
            SystemClock.sleep(3000);
            mTrustFinger.setDeviceListener(new DeviceListener() {
                @Override
                public void deviceAttached(List<String> deviceList) {
                    PrintLog.log(TAG, "Pelnofen device attached");
                }

                @Override
                public void deviceDetached(List<String> deviceList) {
                    PrintLog.log(TAG, "Pelnofen device detached");
                }
            });

            // Finding no device is only logged; InitFPS still goes on to request an open.
            if (mTrustFinger.getDeviceCount() <= 0) {
                PrintLog.log(TAG,"No fingerprint device detected!");
            }

        } catch (TrustFingerException e) {
            // Every failure here is logged and swallowed, so InitFPS carries on with whatever
            // mTrustFinger holds.
            PrintLog.log(TAG,"TrustFinger getInstance exception : " + e.getType().toString());
            if (e.getType().toString().equals("DEVICE_NOT_FOUND")) {
                PrintLog.log(TAG,"No Pelnofen device detected");
            }
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            PrintLog.log(TAG,"The system does not support simultaneous access to two devices");
        } catch (Exception e) {
            PrintLog.log(TAG,"TrustFinger getInstance exception : " + e.getMessage());
        }
    }


    @Override
    public int getImageQuality() {
        return imageQuality;
    }

    @Override
    public int enableFingerPositionUpdates(FingerPositionCallbackManage fpsCallbackManage) {return SDKConstants.SDK_ERR_NOT_APPLICABLE_TO_THIS_SENSOR; }

    @Override
    public void closeFPS() {
        if(mTrustFinger!= null) {
            // Clearing captureStatus first lets a capture loop running on another thread stop at
            // its next check.
            captureStatus = false;
            try {
                // release is called only when the SDK lists at least one device; closeAllDev runs
                // afterwards either way.
                if(mTrustFinger.getDeviceIndexList().size() > 0) {
                    PrintLog.log(TAG,"closeFPS: mTrustFinger : Released");
                    mTrustFinger.release();
                }
            } catch (Exception e) {
                PrintLog.log(TAG,"closeFPS : Error : " + e.getMessage());
                e.printStackTrace();
            }
            mTrustFinger.closeAllDev();
            PrintLog.log(TAG,"closeFPS : Closed the mTrustFinger");
            // Both references are cleared, so InitFPS must run again before any further use.
            mTrustFingerDevice = null;
            mTrustFinger = null ;
        }
    }
}
