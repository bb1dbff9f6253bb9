/*
 * Routes each fingerprint or iris service request to a device manager and returns that manager's
 * result through the ExeUtils converter for its return type. A caller first gets the shared object
 * from getInstance and calls setContext, which fills the static manager fields; only after that
 * can InitFPS or InitIRIS pick Bluetooth or USB. After initialization, capture, verify and
 * settings calls go to the USB manager of their kind. Template, timeout and compression are set by
 * separate calls rather than passed with each capture, unlike IFPSAdapter. Because requests share
 * one worker thread, a setter submitted before a capture finishes before that capture starts.
 */
package com.melleBex.fpssdkservice.sdkservice;

import android.content.Context;
import android.os.RemoteException;

import com.melleBex.fpssdkservice.FPS.CallbackIrisObserver;
import com.melleBex.fpssdkservice.FPS.FPSDeviceInfo;
import com.melleBex.fpssdkservice.FPS.FingerPositionCallback;
import com.melleBex.fpssdkservice.FPS.IrisDeviceInfo;
import com.melleBex.fpssdkservice.FPS.IrisResponse;
import com.melleBex.fpssdkservice.FPS.SDKConstants;
import com.melleBex.fpssdkservice.FPS.SensorResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyImageResponse;
import com.melleBex.fpssdkservice.FPS.SensorVerifyResponse;
import com.melleBex.fpssdkservice.FPS.TemplateData;
import com.melleBex.fpssdkservice.Iris_implementation.connection_manager.BT_IRISManager;
import com.melleBex.fpssdkservice.Iris_implementation.connection_manager.USB_IRISManager;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.BT_FPSManager;
import com.melleBex.fpssdkservice.fps_implementation.connection_manager.USB_FPSManager;
import com.melleBex.fpssdkservice.support.ExeUtils;
import com.melleBex.fpssdkservice.support.PrintLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Facade over the fingerprint and iris managers. Every device call except the two close methods is
 * wrapped in a Callable and queued on exec, and the caller gets whatever ExeUtils extracts from
 * the Future.
 */
public class RenratraFPSIRISSDKManage implements IRenratraFPSIRISSDKManage {
    /**
     * Holds the Context from the latest setContext call; the managers are handed the same object
     * there.
     */
    private Context mContext;
    /**
     * One worker thread, so queued device calls run one at a time in submission order. A capture
     * and a settings change submitted here never overlap.
     */
    private ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * Static and shared by every instance. They stay null until setContext runs, so setContext
     * must come before any device call.
     */
    private static BT_FPSManager BTFpsManager;
    private static USB_FPSManager USBFpsManager;

    /**
     * Only InitIRIS reads this field, and only when comm_Type selects Bluetooth.
     */
    private static BT_IRISManager BTIrisManager;
    private static USB_IRISManager USBIrisManager;
    /**
     * Read and written only by getInstance. An object made with new gets its own exec, so its
     * calls are not ordered against the shared object's, though both use the same static managers.
     */
    private static RenratraFPSIRISSDKManage instance;
    /**
     * Tag passed to every PrintLog call in this class.
     */
    private static final String TAG = "RenratraFPSSDKManage";
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static RenratraFPSIRISSDKManage getInstance(){
        if(instance == null){
            instance = new RenratraFPSIRISSDKManage();
        }
        return instance;
    }
    /**
     * Fetches the USB and Bluetooth fingerprint managers and the USB iris manager and passes the
     * Context to each, and makes a new Bluetooth iris manager. Calling it again passes the new
     * Context to those three and replaces the Bluetooth iris manager.
     */
    public void setContext(Context aContext){
        // The manager fields are static, so assigning them here changes what every instance uses,
        // not just this one.
        this.mContext = aContext;
        this.USBFpsManager = USB_FPSManager.getInstance();
        // Each manager gets the Context right after it is fetched, before any queued call can
        // reach it.
        this.USBFpsManager.setContext(aContext);
        PrintLog.log(TAG,"USBFpsManager : "+ this.USBFpsManager);
        this.BTFpsManager = BT_FPSManager.getInstance();
        this.BTFpsManager.setContext(aContext);
        PrintLog.log(TAG,"BTFpsManager : "+ this.BTFpsManager);
        // Only the Bluetooth fingerprint manager has debug logging switched on here.
        this.BTFpsManager.setDebugLog(true);

        // The previous Bluetooth iris manager object is no longer held by this field after the
        // assignment.
        this.BTIrisManager = new BT_IRISManager();
        this.USBIrisManager = USB_IRISManager.getInstance();
        this.USBIrisManager.setContext(aContext);
        PrintLog.log(TAG,"USBFpsManager : "+ this.USBIrisManager);
    }

    @Override
    public String getServiceSDKVersion() throws RemoteException {


        // The version is a constant, yet it is still queued on exec, so it runs only after any
        // device work already waiting there.
        Callable<String> getServiceSDKVersion = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return "02.01.01-01".replace("_",".");
            }
        };
        Future<String> future = exec.submit(getServiceSDKVersion);
        // The caller receives whatever returnString derives from this Future.
        return ExeUtils.returnString(future);

    }

    /**
     * The transport is chosen only here. Every other fingerprint method in this class calls
     * USBFpsManager, whatever comm_Type was passed.
     */
    @Override
    public int InitFPS(int comm_Type) throws RemoteException {
        // comm_Type is effectively final, so the Callable can capture it; the branch is chosen on
        // the worker thread when the task runs, not at submission.
        Callable<Integer> InitFPS = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // 101 selects the Bluetooth manager, 102 the USB one; any other type yields 103
                if (comm_Type == SDKConstants.CommType_BT) {
                    // Depends on setContext having filled BTFpsManager; if it is still null, the
                    // call throws NullPointerException inside the task and that reaches the
                    // Future.
                    return BTFpsManager.InitFPS();
                } else if (comm_Type == SDKConstants.CommType_USB) {
                    return USBFpsManager.InitFPS();
                } else {
                    // No manager method runs on this path, so an earlier successful InitFPS is
                    // left as it was.
                    return SDKConstants.CommType_BADPARAMETER;
                }
            }
        };
        Future<Integer> future = exec.submit(InitFPS);
        // returnInt converts the Future into the int status the caller receives.
        return ExeUtils.returnInt(future);

    }



    @Override
    public int closeFPS() throws RemoteException {

        // Uses a fresh executor instead of exec, so the close does not queue behind a capture or
        // verify on exec. It can run while one of those is still in progress.
        ExecutorService closeExec = Executors.newSingleThreadExecutor();
        // Calls the USB manager's close even when InitFPS chose Bluetooth.
        Future<Integer> future = closeExec.submit(() -> {
            return USBFpsManager.closeFPS();
        });
        // shutdown lets the task already submitted run to the end and then lets the thread stop,
        // so repeated closeFPS calls do not leave idle executors behind.
        closeExec.shutdown();
        // The result comes from this close's own Future, separate from anything still waiting on
        // exec.
        return ExeUtils.returnInt(future);
    }


    /**
     * Fingerprint settings go to the USB manager. The setters and getters from here to
     * getImageQuality all follow the same queued pattern.
     */
    @Override
    public int setTemplate(int template) throws RemoteException {
        Callable<Integer> setTemplate = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The value goes to the USB manager unchanged; this class does no range check.
                return USBFpsManager.setTemplate(template);
            }
        };
        Future<Integer> future = exec.submit(setTemplate);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int getTemplate() throws RemoteException {


        Callable<Integer> getTemplate = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Runs after any setTemplate submitted earlier, because both tasks share exec's
                // single thread.
                return USBFpsManager.getTemplate();
            }
        };
        Future<Integer> future = exec.submit(getTemplate);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int setImgCompressionAlgo(int imageCompressionAlgo) throws RemoteException {
        Callable<Integer> setImgCompressionAlgo = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Forwarded unchecked, like setTemplate.
                return USBFpsManager.setImgCompressionAlgo(imageCompressionAlgo);
            }
        };
        Future<Integer> future = exec.submit(setImgCompressionAlgo);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int getImgCompressionAlgo() throws RemoteException {
        Callable<Integer> getImgCompressionAlgo = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Reads through the same USB manager that setImgCompressionAlgo writes to.
                return USBFpsManager.getImgCompressionAlgo();
            }
        };
        Future<Integer> future = exec.submit(getImgCompressionAlgo);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int setTimeout(int timeout) throws RemoteException {
        Callable<Integer> setTimeout = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The value is forwarded as given; its units are whatever USBFpsManager takes.
                return USBFpsManager.setTimeout(timeout);
            }
        };
        Future<Integer> future = exec.submit(setTimeout);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int getTimeout() throws RemoteException {
        Callable<Integer> getTimeout = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Reads the fingerprint timeout only; the iris timeout has its own getter further
                // down.
                return USBFpsManager.getTimeout();
            }
        };
        Future<Integer> future = exec.submit(getTimeout);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int setFFDSecurityLevel(int ffdSecurityLevel) throws RemoteException {
        Callable<Integer> setFFDSecurityLevel = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Forwarded unchecked to the USB manager, like the other setters.
                return USBFpsManager.setFFDSecurityLevel(ffdSecurityLevel);
            }
        };
        Future<Integer> future = exec.submit(setFFDSecurityLevel);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int getImageQuality() throws RemoteException {
        Callable<Integer> getImageQuality = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Queued behind any capture, so a quality read submitted after captureFPS runs
                // only once that capture has returned.
                return USBFpsManager.getImageQuality();
            }
        };
        Future<Integer> future = exec.submit(getImageQuality);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int enableFingerPositionUpdates(FingerPositionCallback fingerPositionCallback) throws RemoteException {
        Callable<Integer> enableFingerPositionUpdates = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Each call wraps the remote callback in a new FingerPositionCallbackManageImpl.
                // That wrapper skips a null callback and catches any RemoteException the callback
                // raises, so the exception never reaches the manager.
                return USBFpsManager.enableFingerPositionUpdates(new FingerPositionCallbackManageImpl(fingerPositionCallback));
            }
        };
        Future<Integer> future = exec.submit(enableFingerPositionUpdates);
        return ExeUtils.returnInt(future);

    }

    @Override
    public String getFPSSensorModelNumber() throws RemoteException {
        Callable<String> getFPSSensorModelNumber = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Sent to the USB manager even when InitFPS chose Bluetooth.
                return USBFpsManager.getFPSSensorModelNumber();
            }
        };
        Future<String> future = exec.submit(getFPSSensorModelNumber);
        return ExeUtils.returnString(future);
    }

    @Override
    public FPSDeviceInfo getFPSDeviceInfo() throws RemoteException {
        Callable<FPSDeviceInfo> getFPSDeviceInfo = new Callable<FPSDeviceInfo>() {
            @Override
            public FPSDeviceInfo call() throws Exception {
                // The manager method is getFPSDeviceDetails; returnFPSDeviceInfo is the converter
                // for its type.
                return USBFpsManager.getFPSDeviceDetails();
            }
        };
        Future<FPSDeviceInfo> future = exec.submit(getFPSDeviceInfo);
        return ExeUtils.returnFPSDeviceInfo(future);
    }

    @Override
    public SensorResponse captureFPS() throws RemoteException {

        // No timeout, template or compression arguments pass through this call, unlike
        // IFPSAdapter.captureFPS.
        Callable<SensorResponse> captureFPS = new Callable<SensorResponse>() {
            @Override
            public SensorResponse call() throws Exception {
                // While this runs it holds exec's only thread, so every call queued after it,
                // getServiceSDKVersion included, waits until it returns.
                return USBFpsManager.captureFPS();
            }
        };
        Future<SensorResponse> future = exec.submit(captureFPS);
        return ExeUtils.returnSensorResponse(future);

    }

    @Override
    public SensorVerifyResponse verifyFPS(byte[] fingerData) throws RemoteException {
        Callable<SensorVerifyResponse> verifyFPS = new Callable<SensorVerifyResponse>() {
            @Override
            public SensorVerifyResponse call() throws Exception {
                // No copy of fingerData is made here; the task keeps the caller's array reference
                // until it runs.
                return USBFpsManager.verifyFPS(fingerData);
            }
        };
        Future<SensorVerifyResponse> future = exec.submit(verifyFPS);
        return ExeUtils.returnSensorVerifyResponse(future);
    }

    /**
     * This overload returns a SensorVerifyImageResponse, and the flag is passed straight to the
     * manager.
     */
    @Override
    public SensorVerifyImageResponse verifyFPS(byte[] fingerData, boolean fingerDataEnabled) throws RemoteException {
        // Same queue and manager as the one-argument verifyFPS; the converter is
        // returnSensorVerifyImageResponse because the result type differs.
        Callable<SensorVerifyImageResponse> verifyFPS = new Callable<SensorVerifyImageResponse>() {
            @Override
            public SensorVerifyImageResponse call() throws Exception {
                return USBFpsManager.verifyFPS(fingerData, fingerDataEnabled);
            }
        };
        Future<SensorVerifyImageResponse> future = exec.submit(verifyFPS);
        return ExeUtils.returnSensorVerifyImageResponse(future);
    }

    @Override
    public SensorVerifyResponse verifyFPSMatch(byte[] fingerData1, byte[] fingerData2) throws RemoteException {
        Callable<SensorVerifyResponse> verifyFPSMatch = new Callable<SensorVerifyResponse>() {
            @Override
            public SensorVerifyResponse call() throws Exception {
                // Both arrays go to the manager in the order received, fingerData1 first.
                return USBFpsManager.verifyFPSMatch(fingerData1, fingerData2);
            }
        };
        Future<SensorVerifyResponse> future = exec.submit(verifyFPSMatch);
        return ExeUtils.returnSensorVerifyResponse(future);
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(TemplateData[] fingerData) throws RemoteException {
        // Logged on the calling thread at submission time, before the queued work starts.
        PrintLog.log(TAG,"verifyFPSWithTemplate");
        Callable<SensorVerifyResponse> verifyFPSWithTemplate = new Callable<SensorVerifyResponse>() {
            @Override
            public SensorVerifyResponse call() throws Exception {
                // The TemplateData array is forwarded whole; this class neither reads nor filters
                // its entries.
                return USBFpsManager.verifyFPSWithTemplate(fingerData);
            }
        };
        Future<SensorVerifyResponse> future = exec.submit(verifyFPSWithTemplate);
        return ExeUtils.returnSensorVerifyResponse(future);
    }

    @Override
    public SensorVerifyResponse verifyFPSWithTemplate(byte[] fingerData1, TemplateData[] fingerData2) throws RemoteException {
        // As in the other template overloads, this logs on the calling thread before the task is
        // queued.
        PrintLog.log(TAG,"verifyFPSWithTemplate");

        Callable<SensorVerifyResponse> verifyFPSWithTemplate = new Callable<SensorVerifyResponse>() {
            @Override
            public SensorVerifyResponse call() throws Exception {
                // The byte array goes first and the template array second, the same order as
                // IFPSAdapter's three-argument verifyFPSWithTemplate, without the template type.
                return USBFpsManager.verifyFPSWithTemplate(fingerData1, fingerData2);
            }
        };
        Future<SensorVerifyResponse> future = exec.submit(verifyFPSWithTemplate);
        return ExeUtils.returnSensorVerifyResponse(future);

    }

    @Override
    public SensorVerifyImageResponse verifyFPSWithTemplate(TemplateData[] fingerData, boolean fingerDataEnabled) throws RemoteException {
        PrintLog.log(TAG,"verifyFPSWithTemplate");

        Callable<SensorVerifyImageResponse> verifyFPSWithTemplate = new Callable<SensorVerifyImageResponse>() {
            @Override
            public SensorVerifyImageResponse call() throws Exception {
                // The flag goes straight to the manager, as in the two-argument verifyFPS.
                return USBFpsManager.verifyFPSWithTemplate(fingerData, fingerDataEnabled);
            }
        };
        // Converted with returnSensorVerifyImageResponse to match this overload's return type.
        Future<SensorVerifyImageResponse> future = exec.submit(verifyFPSWithTemplate);
        return ExeUtils.returnSensorVerifyImageResponse(future);
    }

    /**
     * As with InitFPS, the transport matters only here. The other iris methods all call
     * USBIrisManager.
     */
    @Override
    public int InitIRIS(int comm_Type) throws RemoteException {
        Callable<Integer> InitIRIS = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // 101 selects the Bluetooth manager, 102 the USB one; any other type yields 103
                if (comm_Type == SDKConstants.CommType_BT) {
                    // Needs BTIrisManager from setContext; while it is null, this throws
                    // NullPointerException inside the task.
                    return BTIrisManager.InitIRIS();
                } else if (comm_Type == SDKConstants.CommType_USB) {
                    // Bad types fall through to the last branch without calling either iris
                    // manager.
                    return USBIrisManager.InitIRIS();
                } else {
                    return SDKConstants.CommType_BADPARAMETER;
                }
            }
        };
        Future<Integer> future = exec.submit(InitIRIS);
        return ExeUtils.returnInt(future);
    }


    @Override
    public int CloseIRIS() throws RemoteException {
        // A separate executor for the same reason as closeFPS: the close does not wait behind an
        // iris capture or verify queued on exec.
        ExecutorService closeIris = Executors.newSingleThreadExecutor();
        // Runs USBIrisManager.CloseIRIS even if InitIRIS chose Bluetooth.
        Future<Integer> future = closeIris.submit(() -> {
            return USBIrisManager.CloseIRIS();
        });
        // As in closeFPS, shutdown lets this single close finish and then lets the thread stop.
        closeIris.shutdown();
        return ExeUtils.returnInt(future);
    }

    @Override
    public int setEnrollID(String enrollID) throws RemoteException {
        Callable<Integer> setEnrollID  = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // enrollID is passed unchanged; this class does not check it for null or format.
                return USBIrisManager.setEnrollID(enrollID);
            }
        };
        Future<Integer> future = exec.submit(setEnrollID);
        return ExeUtils.returnInt(future);
    }

    @Override
    public String getEnrollID() throws RemoteException {
        Callable<String> getEnrollID = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Runs after any setEnrollID submitted earlier, so it follows submission order on
                // exec.
                return USBIrisManager.getEnrollID();
            }
        };
        Future<String> future = exec.submit(getEnrollID);
        return ExeUtils.returnString(future);
    }

    @Override
    public int setMedia(boolean value) throws RemoteException {
        Callable<Integer> setMedia  = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // The flag is forwarded as is, and the manager's int result reaches the caller
                // through returnInt.
                return USBIrisManager.setMedia(value);
            }
        };
        Future<Integer> future = exec.submit(setMedia);
        return ExeUtils.returnInt(future);
    }

    @Override
    public boolean getMedia() throws RemoteException {
        Callable<Boolean> getMedia  = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The task returns a boxed Boolean; returnBoolean produces the primitive the
                // interface declares.
                return USBIrisManager.getMedia();
            }
        };
        Future<Boolean> future = exec.submit(getMedia);
        return ExeUtils.returnBoolean(future);
    }

    @Override
    public int setDistortion(boolean value) throws RemoteException {
        Callable<Integer> setDistortion  = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Forwarded unchanged to the iris manager, like setMedia.
                return USBIrisManager.setDistortion(value);
            }
        };
        Future<Integer> future = exec.submit(setDistortion);
        return ExeUtils.returnInt(future);

    }

    @Override
    public boolean getDistortion() throws RemoteException {
        Callable<Boolean> getDistortion  = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Reads through the same iris manager that setDistortion writes to.
                return USBIrisManager.getDistortion();
            }
        };
        Future<Boolean> future = exec.submit(getDistortion);
        return ExeUtils.returnBoolean(future);
    }

    @Override
    public int setIrisTimeout(int timeout) throws RemoteException {
        Callable<Integer> setIrisTimeout  = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Goes to USBIrisManager, not to the USBFpsManager that setTimeout uses.
                return USBIrisManager.setTimeout(timeout);
            }
        };
        Future<Integer> future = exec.submit(setIrisTimeout);
        return ExeUtils.returnInt(future);
    }

    @Override
    public int getIrisTimeout() throws RemoteException {
        Callable<Integer> getIrisTimeout  = new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Comes from the iris manager, a different source from getTimeout's USBFpsManager.
                return USBIrisManager.getTimeout();
            }
        };
        Future<Integer> future = exec.submit(getIrisTimeout);
        return ExeUtils.returnInt(future);
    }

    @Override
    public IrisDeviceInfo getIrisDeviceInfo() throws RemoteException {
        Callable<IrisDeviceInfo> getIrisDeviceInfo  = new Callable<IrisDeviceInfo>() {
            @Override
            public IrisDeviceInfo call() throws Exception {
                // The manager method is getIrisDeviceDetails; returnIrisDeviceInfo is its
                // converter.
                return USBIrisManager.getIrisDeviceDetails();
            }
        };
        Future<IrisDeviceInfo> future = exec.submit(getIrisDeviceInfo);
        return ExeUtils.returnIrisDeviceInfo(future);
    }

    @Override
    public IrisResponse captureIris() throws RemoteException {
        Callable<IrisResponse> captureIris  = new Callable<IrisResponse>() {
            @Override
            public IrisResponse call() throws Exception {
                // Calls the no-argument captureIRIS on the USB iris manager.
                return USBIrisManager.captureIRIS();
            }
        };
        Future<IrisResponse> future = exec.submit(captureIris);
        return ExeUtils.returnIrisResponse(future);
    }

    @Override
    public IrisResponse captureIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
       // Both captureIris overloads return through returnIrisResponse; only the manager call
       // inside differs.
       Callable<IrisResponse> captureIris0  = new Callable<IrisResponse>() {
            @Override
            public IrisResponse call() throws Exception {
                // Each call wraps the observer in a new IrisCallbackImpl.IrisCallback. The
                // overload without an observer calls captureIRIS with no callback.
                return USBIrisManager.captureIRIS(new IrisCallbackImpl.IrisCallback(callbackIrisObserver));
            }
        };
        Future<IrisResponse> future = exec.submit(captureIris0);
        return ExeUtils.returnIrisResponse(future);
    }

    @Override
    public IrisResponse verifyIris() throws RemoteException {
        Callable<IrisResponse> verifyIris0  = new Callable<IrisResponse>() {
            @Override
            public IrisResponse call() throws Exception {
                // Calls the no-argument verifyIris on the USB iris manager.
                return USBIrisManager.verifyIris();
            }
        };
        Future<IrisResponse> future = exec.submit(verifyIris0);
        return ExeUtils.returnIrisResponse(future);
    }

    @Override
    public IrisResponse verifyIris(CallbackIrisObserver callbackIrisObserver) throws RemoteException {
        Callable<IrisResponse> verifyIris0  = new Callable<IrisResponse>() {
            @Override
            public IrisResponse call() throws Exception {
                // Same wrapping as captureIris; the observer-free overload calls verifyIris with
                // no callback.
                return USBIrisManager.verifyIris(new IrisCallbackImpl.IrisCallback(callbackIrisObserver));
            }
        };
        // Queued like the capture calls, so a verify never overlaps an iris capture submitted on
        // exec.
        Future<IrisResponse> future = exec.submit(verifyIris0);
        return ExeUtils.returnIrisResponse(future);
    }
}
