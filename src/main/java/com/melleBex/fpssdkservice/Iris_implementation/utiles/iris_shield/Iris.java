/*
 * Drives an iris camera through the SDK. initIris configures the SDK, opens the first scanned
 * device and checks its kernel version. captureIris then initialises the camera, starts a capture
 * and polls frames and status until the capture ends, and builds an IrisResponse from the best
 * image, ISO data, quality and an optional 1:1 comparison. The SDK, device handle, status, sounds
 * and config are static, so all instances share one device, while the camera and preview flags
 * belong to each instance. stopCamera and closeIris undo the steps in reverse order.
 */
package com.melleBex.fpssdkservice.Iris_implementation.utiles.iris_shield;

import android.content.Context;
import android.graphics.Bitmap;

import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.sdkservice.IrisCallbackManage;
import com.melleBex.fpssdkservice.support.PrintLog;
import com.dorrivio.sdk.irislib.DemoConfig;
import com.dorrivio.sdk.irislib.DemoUtility;
import com.dorrivio.sdk.irislib.IddkCaptureInfo;
import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkCaptureStatus;
import com.evbefen.iddk.android.IddkConfig;
import com.evbefen.iddk.android.IddkDataBuffer;
import com.evbefen.iddk.android.IddkDeviceInfo;
import com.evbefen.iddk.android.IddkEyeSubType;
import com.evbefen.iddk.android.IddkFloat;
import com.evbefen.iddk.android.IddkImage;
import com.evbefen.iddk.android.IddkImageFormat;
import com.evbefen.iddk.android.IddkImageKind;
import com.evbefen.iddk.android.IddkInteger;
import com.evbefen.iddk.android.IddkIrisQuality;
import com.evbefen.iddk.android.IddkIsoRevision;
import com.evbefen.iddk.android.IddkResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class Iris {
    private static final String TAG = "Iris";
    /**
     * Static state shared by every instance and replaced on each initIris call. A null
     * mDeviceHandle means no device is open, and it makes getDeviceDetails and captureIris call
     * initIris first.
     */
    private static Iddk2000Apis mApis = null;
    private IddkResult iddkResult = new IddkResult();
    private static HIRICAMM mDeviceHandle = null;
    /**
     * Last capture status recorded by the polling loop. After the loop, only a value of 3
     * (reported as capture finished) leads to result retrieval and a success code.
     */
    private static IddkCaptureStatus mCurrentStatus = null;
    private static MediaData mMediaData = null;
    private static IddkCaptureInfo mCaptureInfo = null;
    private static DemoConfig mManiaConfig = null;
    /**
     * Set true when captureIris initialises the camera, and checked on every loop pass. Because it
     * is public and volatile, another thread can clear it to end a running capture early.
     */
    public static volatile boolean irisCaptureStatus = false;
    /**
     * Per-instance flags: the camera stays initialised until stopCamera or handleError clears
     * mIsCameraReady, and mIsPreviewing stops a second capture from starting on the same instance
     * while one runs.
     */
    private boolean mIsCameraReady = false;
    private boolean mIsPreviewing = false;
    /**
     * Strict upper bound on the comparison distance, applied together with the configured matching
     * threshold.
     */
    private  static final float fMinimumDistance = 4.0f;
    /**
     * Either listener may be null. Status, progress and completion go to each listener that is
     * set.
     */
    private iCallbackIris _iCB = null;
    private IrisCallbackManage _irisCallbackListener = null;
    private final Context _context;


    /**
     * The constructors differ only in which listener they store; an instance built with the
     * context alone reports nothing.
     */
    public Iris(Context ctx) {
        _context=ctx;
    }

    public Iris(IrisCallbackManage irisCallbackManage, Context ctx) {
        _irisCallbackListener = irisCallbackManage;
        _context=ctx;
    }

     public Iris(iCallbackIris iCallbackIris, Context ctx) {
        _iCB = iCallbackIris;
        _context=ctx;
    }

    /**
     * Returns 0 when a device is open and its version is accepted. Otherwise it returns a nonzero
     * code and leaves mDeviceHandle null, so the next capture or details call tries initialisation
     * again.
     */
    public int initIris() {
        mApis = Iddk2000Apis.getInstance(_context);
        mDeviceHandle = new HIRICAMM();
        mCurrentStatus = new IddkCaptureStatus();
        mManiaConfig = new DemoConfig();
        mCaptureInfo = new IddkCaptureInfo();

        // Config the information how to communicate to a EvbeFen device
        IddkConfig iddkConfig = new IddkConfig();
        iddkConfig.setCommStd(1);
        iddkConfig.setEnableLog(false);
        iddkResult = Iddk2000Apis.setSdkConfig(iddkConfig);
        if (iddkResult.getValue() != 0) {
            PrintLog.log(TAG,"Cannot configure the EvbeFen SDK, application may not run properly");
            updateCurrentStatus(iddkResult.toString());
            mDeviceHandle = null;
            return 3;
        }
        // The players are static, so a previous initIris may have created them. They are released
        // before a new set replaces the field.
        if (mMediaData != null) {
            mMediaData.moveEyeClosePlayer.release();
            mMediaData.eyeDetectedPlayer.release();
            mMediaData.captureFinishedPlayer.release();
            mMediaData.captureAbortedPlayer.release();
            mMediaData.noEyeQualifiedPlayer.release();
        }
        mMediaData = new MediaData(_context.getApplicationContext());
        // Clears any status left over from an earlier session.
        mCurrentStatus.setValue(0);

        // List all of devices, and open the first one.
        ArrayList<String> deviceDescs = new ArrayList<String>();
        // A failed scan and an empty device list are both reported as device not found.
        iddkResult = mApis.scanDevices(deviceDescs);
        if(iddkResult.intValue() != 0 || deviceDescs.size() <= 0) {
            mDeviceHandle = null;
            return SDKConstants.SDK_IRIS_DEVICE_NOT_FOUND; // No device found..
        }
        // Only the first scanned device is opened; the SDK fills the handle object passed in.
        iddkResult = mApis.openDevice(deviceDescs.get(0), mDeviceHandle);

        // An already-open result counts as success, so calling initIris again on an open device
        // still goes on to the version check.
        if (iddkResult.intValue() != 0 && iddkResult.intValue() != SDKConstants.SDK_IRIS_DEVICE_ALREADY_OPEN) {
            mDeviceHandle = null;
            if (iddkResult.getValue() == 6) {
                return 6;
            }
            return SDKConstants.SDK_IRIS_DEVICE_OPEN_FAILED; // Device open failed..
        } else {
            IddkDeviceInfo deviceInfo = new IddkDeviceInfo();
            iddkResult = mApis.getDeviceInfo(mDeviceHandle, deviceInfo);
           // If the device info cannot be read, the device is closed again and 19 is returned.
           if (iddkResult.getValue() == 0) {
               int majorVersion = deviceInfo.getKernelVersion();
                int minorVersion = deviceInfo.getKernelRevision();
                // Examples: 2.24 and 1.30 are rejected, while 2.25 and 3.0 pass. The device is
                // closed when rejected.
                if (majorVersion < 2 || (majorVersion == 2 && minorVersion <= 24)) {
                    // The application is not compatible with this device.
                    PrintLog.log(TAG,"This application is not compatible with IriShield device version u003c= 2.24");
                    mApis.closeDevice(mDeviceHandle);
                    mDeviceHandle = null;
                    return SDKConstants.SDK_IRIS_VERSION_INCOMPATIBLE;
                }
            } else {
                PrintLog.log(TAG,"The program cannot run properly due to connection problem.We suggest to do the following actions:\n\t1. Unplug and plugin the device.\n\t2. Restart the application");
                mApis.closeDevice(mDeviceHandle);
                mDeviceHandle = null;
                return 19;
            }
            return 0;
        }
    }

    /**
     * Opens the device on demand. responseCode is 1 if initialisation fails or the info call
     * fails, and 0 with the copied fields otherwise.
     */
    public IrisDeviceInfo getDeviceDetails() {

        IrisDeviceInfo irisDeviceInfo = new IrisDeviceInfo();
        IddkDeviceInfo iddkDeviceInfo = new IddkDeviceInfo();

        if (mDeviceHandle==null){
            int iRetValue = initIris();
            if (iRetValue != 0){
                irisDeviceInfo.setResponseCode(1);
                return irisDeviceInfo;
            }
        }


        iddkResult = mApis.getDeviceInfo(mDeviceHandle, iddkDeviceInfo);
        if (iddkResult.getValue() == 0) {
            irisDeviceInfo.setResponseCode(0);
            irisDeviceInfo.setDeviceFeatures(iddkDeviceInfo.getDeviceFeatures());
            irisDeviceInfo.setDeviceTypeID(iddkDeviceInfo.getDeviceTypeID());
            irisDeviceInfo.setKernelRevision(iddkDeviceInfo.getKernelRevision());
            irisDeviceInfo.setKernelVersion(iddkDeviceInfo.getKernelVersion());
            irisDeviceInfo.setProductId(iddkDeviceInfo.getProductId().toString());
            irisDeviceInfo.setProductName(iddkDeviceInfo.getProductName());
            irisDeviceInfo.setPropertyFlag(iddkDeviceInfo.getPropertyFlag());
            irisDeviceInfo.setSerialNumber(iddkDeviceInfo.getSerialNumber());

        } else {
            PrintLog.log(TAG,"Please initialise iris");
            irisDeviceInfo.setResponseCode(1);
        }

        return irisDeviceInfo;
    }

    /**
     * Blocks the calling thread until the capture ends; Timeout is in seconds. responseCode is 0
     * only when the capture finished, the ISO image was fetched, the camera stopped cleanly, no
     * timeout was hit and, with enableVerify, the comparison passed.
     */
    public IrisResponse captureIris(String enrollID, boolean enableSound, boolean enableVerify, int Timeout) {
        IrisResponse irisResponse = new IrisResponse();

        if (mDeviceHandle==null){
            int iRetValue = initIris();
            if (iRetValue != 0){
                irisResponse.responseCode = 1;
                return irisResponse;
            }
        }

        // The camera is initialised once per instance. It is done again only after stopCamera or
        // handleError clears the flag.
        if (!mIsCameraReady) {
            irisCaptureStatus = true;
            IddkInteger imageWidth = new IddkInteger();
            IddkInteger imageHeight = new IddkInteger();
            iddkResult = mApis.initCamera(mDeviceHandle, imageWidth, imageHeight);
            if (iddkResult.intValue() != 0) {
                PrintLog.log(TAG,"Camera initialisation failed");
                updateCurrentStatus("Iris camera init failed");
                handleError(iddkResult);
                irisResponse.responseCode = 1;
                return irisResponse;
            }
            else {
                PrintLog.log(TAG,"Camera initialisation success");
            }
            mIsCameraReady = true;
            updateCurrentStatus("Iris camera ready");
        }
        // If this instance is already previewing, the fresh response is returned untouched and no
        // capture starts.
        if (!mIsPreviewing) {
            mIsPreviewing = true;
            boolean bRun=true;
            // When the capture is stared
            boolean eyeDetected = false;
            boolean verifyFailed = false;
            ArrayList<IddkImage> monoImages = new ArrayList<IddkImage>();
            IddkCaptureStatus captureStatus = new IddkCaptureStatus(0);
            IddkEyeSubType subType = new IddkEyeSubType(0);
            IddkInteger maxEyeSubtypes = new IddkInteger();

            // Each sound plays only when enableSound is true.
            if(enableSound){
                mMediaData.moveEyeClosePlayer.start();
            }
            // before capturing, developers can load the gallery to check if some iris
            // templates are identical or very similar in function compare.
            if (enableVerify) {
                ArrayList<String> enrollIds = new ArrayList<String>();
                IddkInteger numOfUsedSlots = new IddkInteger();
                IddkInteger numOfMaxSlots = new IddkInteger();
                mApis.loadGallery(mDeviceHandle, enrollIds, null, numOfUsedSlots, numOfMaxSlots);
            }
            // Reset before starting, so a status from an earlier capture cannot pass the finished
            // check after the loop.
            mCurrentStatus.setValue(0);

            // Start
            IddkResult iRet = mApis.startCapture(mDeviceHandle, mCaptureInfo.getCaptureMode(), mCaptureInfo.getCount(), mCaptureInfo.getQualitymode(), mCaptureInfo.getCaptureOperationMode(), subType, true, null);
            // On a failed start, previewing is cleared first, so stopCamera skips stopCapture and
            // only deinitialises the camera.
            if (iRet.intValue() != 0) {
                // We may handle failed startCapture() function here
                mIsPreviewing = false;
                stopCamera();
                irisResponse.responseCode = 1;
                return irisResponse;
            }
            // Seconds to milliseconds, e.g. 10 becomes 10000. The loop runs until the capture
            // finishes or aborts, an SDK call fails, this limit is reached or irisCaptureStatus is
            // cleared.
            Timeout = Timeout*1000;
            long startTime = System.currentTimeMillis();
            long totalCaptureTime = 0;
            // Start the capture status loop
            do {
                // Measured at the top of each pass, so the last pass still polls once after the
                // limit is crossed.
                totalCaptureTime = System.currentTimeMillis() - startTime;
                // Get stream image for previewing, get capture status
                mCaptureInfo.setShowStream(true);
                if (mCaptureInfo.isShowStream()) {
                    // One call returns the stream frame and the capture status together. On the
                    // no-frame code, only the status is fetched, and that status is copied into
                    // mCurrentStatus.
                    iRet = mApis.getStreamImage(mDeviceHandle, monoImages, maxEyeSubtypes, captureStatus);
                    if (iRet.intValue() == 0) {
                        // Uses the first image of the list and turns it into a preview bitmap for
                        // both listeners.
                        Bitmap streamImage = convertBitmap(monoImages.get(0).getImageData(), monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());
                        if (_iCB != null) {
                            _iCB.irisCaptureProgressCB(streamImage);
                        }
                        if (_irisCallbackListener != null) {
                            _irisCallbackListener.irisCaptureProgressCB(streamImage);
                        }
                    } else if (iRet.intValue() == SDKConstants.SDK_IRIS_SE_NO_FRAME_AVAILABLE) {
                        // No latest captured image
                        iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
                        mCurrentStatus.setValue(captureStatus.getValue());
                    }
                } else {
                    iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
                    mCurrentStatus.setValue(captureStatus.getValue());
                    DemoUtility.sleep(60);
                }

                // Any nonzero result from the last stream or status call ends the loop.
                if (iRet.intValue() == 0) {
                    if (captureStatus.intValue() == 2) {
                        updateCurrentStatus("Eye detected");
                        // The eyeDetected flag makes the detection sound and the status write
                        // happen once per capture, though the message repeats on every pass.
                        if (!eyeDetected) {
                            updateCurrentStatus("Eye detected");
                            if(enableSound){
                                mMediaData.eyeDetectedPlayer.start();
                            }
                            eyeDetected = true;
                            mCurrentStatus.setValue(2);
                        }
                    } else if (captureStatus.intValue() == 3) {
                        updateCurrentStatus("Capture finished");
                        if(enableSound){
                            mMediaData.captureFinishedPlayer.start();
                        }
                        // Finished and aborted both stop the loop; only finished (3) leads to
                        // result retrieval afterwards.
                        bRun = false;
                        mCurrentStatus.setValue(3);
                    } else if (captureStatus.intValue() == 5) {
                        updateCurrentStatus("Capture aborted");
                        if(enableSound){
                            mMediaData.captureAbortedPlayer.start();
                        }
                        bRun = false;
                        mCurrentStatus.setValue(5);
                    }
                } else {
                    bRun = false;
                }
            } while (bRun && totalCaptureTime < Timeout && irisCaptureStatus);


            PrintLog.log(TAG, "IRIS Total Captured time : " + totalCaptureTime);

            // A timeout, abort or error leaves mCurrentStatus at another value and skips straight
            // to stopping the camera.
            if (mCurrentStatus.getValue() == 3) {
                // Get best image for display
                ArrayList<IddkImage> monoBestImage = new ArrayList<IddkImage>();
                IddkDataBuffer iddkDataBuffer = new IddkDataBuffer();
                // The ISO image is requested only if the best image was fetched, and iRet carries
                // whichever call failed first.
                iRet = mApis.getResultImage(mDeviceHandle, new IddkImageKind(1), new IddkImageFormat(2), (byte) 1, monoBestImage, maxEyeSubtypes);
                if (iRet.intValue() == 0)
                    iRet = mApis.getResultIsoImage(mDeviceHandle, new IddkIsoRevision(2), new IddkImageFormat(10), new IddkImageKind(1), (byte) 0x0F, new IddkEyeSubType(0), iddkDataBuffer);
                // enroll for identification; verify compares against the existing enrolment
                if (!enableVerify) {
                    // The enrolment result is only logged and does not change the response code.
                    iddkResult = mApis.enrollCapture(mDeviceHandle, enrollID);
                    PrintLog.log(TAG, "Enroll ID : " + enrollID + " :: Enroll result : " + iddkResult.getValue());
                }
                // Success is judged by the ISO image call, made only after the best image. Callbacks and
                // response data are filled only when it returns 0.
                if (iRet.intValue() == 0) {
                    // Converts the first best image for the completion callbacks and the PNG copy.
                    Bitmap bestImage = convertBitmap(monoBestImage.get(0).getImageData(), monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());

                    if (_iCB != null) {
                        _iCB.irisCaptureCompleteCB(bestImage,iddkDataBuffer.getData());
                    }
                    if (_irisCallbackListener != null) {
                        _irisCallbackListener.irisCaptureCompleteCB(bestImage,iddkDataBuffer.getData());
                    }

                    // The response gets the raw ISO bytes and a lossless PNG of the best image. If
                    // compression throws, the PNG field is left unset and the capture still
                    // counts.
                    irisResponse.irisISOData = iddkDataBuffer.getData();
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bestImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        irisResponse.irisBitmapData = stream.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<IddkIrisQuality> quality = new ArrayList<IddkIrisQuality>();
                    // The quality result replaces iRet. The score and usable area are copied into
                    // the response only when the config flag is set.
                    iRet = mApis.getResultQuality(mDeviceHandle, quality, maxEyeSubtypes);
                    if (mManiaConfig.th_qmscore_show) {
                        updateCurrentStatus("Total Score = " + quality.get(0).getTotalScore() + ", Usable Area = " + quality.get(0).getUsableArea());
                        irisResponse.totalScore = quality.get(0).getTotalScore();
                        irisResponse.usableArea = quality.get(0).getUsableArea();
                    }
                    if (enableVerify) {
                        IddkFloat distance = new IddkFloat();
                        iRet = mApis.compare11(mDeviceHandle, enrollID, distance);
                        if (iRet.intValue() == 0) {
                           PrintLog.log(TAG,"verifyIris fMinimumDistance : "+ fMinimumDistance);
                           PrintLog.log(TAG,"verifyIris matching_distance : "+ mManiaConfig.th_matching_distance[0]);
                           PrintLog.log(TAG,"verifyIris comparisonDistance : "+ distance.getValue());

                            // Example: a distance of 3.5 passes only if th_matching_distance[0] is
                            // at least 3.5, while 4.0 or more always fails the first test.
                            if (fMinimumDistance > distance.getValue()
                                    && distance.getValue() <= mManiaConfig.th_matching_distance[0]) {
                                irisResponse.responseCode = 0;
                                irisResponse.enrollId = enrollID;
                                irisResponse.comparisonDistance = distance.getValue();
                                PrintLog.log(TAG,"verifyIris : Success");
                            } else {
                                // Recorded so that the final code stays 1 even though iRet from
                                // compare11 was 0.
                                verifyFailed = true;
                                irisResponse.responseCode = 1;
                                irisResponse.enrollId = enrollID;
                                PrintLog.log(TAG,"verifyIris : Failed");
                            }

                        } else {
                            verifyFailed = true;
                            irisResponse.responseCode = 1;
                            irisResponse.enrollId = enrollID;
                        }
                    }
                }
                // When no frame qualified, the user is told so and the matching sound plays.
                if (iRet.intValue() == SDKConstants.SDK_IRIS_SE_NO_QUALIFIED_FRAME) {
                    iRet.setValue(SDKConstants.SDK_IRIS_SE_NO_QUALIFIED_FRAME);
                    updateCurrentStatus("No frame qualified");
                    if(enableSound){
                        mMediaData.noEyeQualifiedPlayer.start();
                    }
                }
            }
            // The camera is stopped on every path that reached the capture loop, before the
            // response code is chosen.
            IddkResult stopResult = stopCamera();
            // Example: iRet 0 and stopResult 0 with status 3 give code 0; status 5 gives 1; any
            // nonzero iRet or stop result goes through handleError and gives 1.
            if (iRet.getValue() == 0 && iRet.getValue() == stopResult.getValue()) {
                irisResponse.responseCode = mCurrentStatus.getValue() == 3 ? 0 : 1;
            } else {
                handleError(iRet);
                irisResponse.responseCode = 1;
            }
            // A failed verification, or a timeout below, forces code 1 whatever the outcome of the
            // stop step.
            if (verifyFailed) {
                irisResponse.responseCode = 1;
            }

            // The comparison uses the millisecond value, so a run that reaches the limit reports a
            // timeout message and code 1.
            if (totalCaptureTime >=  Timeout) {
                updateCurrentStatus(enableVerify?"Verify Timeout":"Capture Timeout");
                irisResponse.responseCode = 1;
            }
            if (totalCaptureTime >= Timeout) {
                updateCurrentStatus(enableVerify?"Verify Timeout":"Capture Timeout");
                irisResponse.responseCode = 1;
            }
            return irisResponse;
        }
        return irisResponse;
    }

    /**
     * Stops the camera flags of this instance, then closes the static handle shared by all
     * instances. It returns 1 only if something throws.
     */
    public int closeIris() {
        try {
            stopCamera();
            if (mDeviceHandle != null) {
                mApis.closeDevice(mDeviceHandle);
                mDeviceHandle = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
        return 0;
    }

    /**
     * Expands each 8-bit grey byte into four bytes (grey, grey, grey, 0xFF), e.g. a 640x480 frame
     * of 307200 bytes becomes 1228800. rawImage must hold at least width times height bytes, or
     * the buffer is too small for the bitmap.
     */
    private Bitmap convertBitmap(byte[] rawImage, int imageWidth, int imageHeight) {
        byte Bits[] = new byte[rawImage.length * 4];
        for (int j = 0; j < rawImage.length; j++) {
            Bits[j * 4] = rawImage[j];
            Bits[j * 4 + 1] = rawImage[j];
            Bits[j * 4 + 2] = rawImage[j];
            Bits[j * 4 + 3] = (byte) 0xFF;
        }
        // With R, G and B equal, the byte order inside each pixel does not change the grey shade,
        // and 0xFF keeps every pixel opaque.
        Bitmap mCurrentBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));
        return mCurrentBitmap;
    }

    /**
     * Returns the first failing result, or 0 when both steps succeed or were not needed. Capture
     * is stopped before the camera is deinitialised.
     */
    private IddkResult stopCamera() {
        IddkResult iRet = new IddkResult();
        iRet.setValue(0);
        if (mIsPreviewing) {
            try {
                // Waits half a second before stopping the capture.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            iRet = mApis.stopCapture(mDeviceHandle);
            // Cleared even when stopCapture fails. In that case handleError also clears the camera
            // flag, so deinitCamera is skipped.
            mIsPreviewing = false;
            if (iRet.getValue() != 0) {
                handleError(iRet);
                return iRet;
            }
        }
        // On a deinit failure, handleError clears the flag, so a later stopCamera does not try
        // again.
        if (mIsCameraReady) {
            iRet = mApis.deinitCamera(mDeviceHandle);
            if (iRet.getValue() != 0) {
                handleError(iRet);
                return iRet;
            }
            mIsCameraReady = false;
        }
        return iRet;
    }

    /**
     * Sends the message to each listener that is set; with neither set, the message is dropped.
     */
    private void updateCurrentStatus(String status) {
        if (_iCB != null) {
            _iCB.irisStatusMessageCB(status);
        }
        if (_irisCallbackListener != null) {
            _irisCallbackListener.irisStatusMessageCB(status);
        }
    }

    /**
     * Clears the camera-ready flag so the next captureIris initialises the camera again. The three
     * I/O codes share one connection message, and other codes get the description returned by
     * DemoUtility.
     */
    private void handleError(IddkResult error) {
        mIsCameraReady = false;
        if (error.getValue() == SDKConstants.SDK_IRIS_DEVICE_IO_FAILED || error.getValue() == SDKConstants.SDK_IRIS_DEVICE_IO_DATA_INVALID || error.getValue() == SDKConstants.SDK_IRIS_DEVICE_IO_TIMEOUT) {
            updateCurrentStatus("Device connection failed");
        } else {
            updateCurrentStatus(DemoUtility.getErrorDesc(error));
        }
    }

}
