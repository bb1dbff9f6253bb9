/*
 * Android service that returns a binder for the fingerprint and iris SDK interface, and at
 * creation prepares a per-day log file and binds to an external SDK service. onCreate first stores
 * the context, then writes the log header, then hands the context to the SDK manage singleton, and
 * then binds. The connection callback fills the shared static UmiPOS_SDKService and
 * isServiceConnected fields. isMulti_Invoke lets one caller through at a time via the shared
 * callCounter, and nothing in this file sets the counter back to 0. onDestroy unbinds and starts
 * the service again at once.
 */
package com.melleBex.fpssdkservice;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.renratra.sdkservice.AidlSDK;
import com.melleBex.fpssdkservice.FPS.AidlFPS;
import com.melleBex.fpssdkservice.sdkservice.AidlRenratraFPSIRISSDKImpl;
import com.melleBex.fpssdkservice.sdkservice.RenratraFPSIRISSDKManage;
import com.melleBex.fpssdkservice.support.PrintLog;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FPS_Service extends Service {

    private final static String TAG = "FPS_Service";
    private static Context mContext;
    /**
     * Created on the first bind and then reused for every later bind, because it is static.
     */
    private static AidlFPS.Stub fAidlSDK;
    public static AidlSDK UmiPOS_SDKService;
    public static boolean isServiceConnected = false;
    /**
     * Set to false only when createInternalFileForLogs writes a new header; nothing in this file
     * reads it.
     */
    private static boolean logFileExist = true;
    /**
     * 0 means free and 1 means taken. It is volatile so the polling loop in isMulti_Invoke sees
     * writes made on other threads.
     */
    public static volatile int callCounter = 0;

    @Override
    public IBinder onBind(Intent intent) {
        if (fAidlSDK == null)
            fAidlSDK = new AidlRenratraFPSIRISSDKImpl();
        return fAidlSDK;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before createInternalFileForLogs runs, because that method reads mContext
        // for the package info and the package name.
        mContext = this;
        createInternalFileForLogs();
        RenratraFPSIRISSDKManage.getInstance().setContext(this);
        binding();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PrintLog.log(TAG, "on Destroy Called FPS Service");
        if (serviceConnectionSDK != null) unbindService(serviceConnectionSDK);
        // Starts this same service again right after it is destroyed, so the service keeps coming
        // back.
        Intent localIntent = new Intent();
        localIntent.setClass(this, FPS_Service.class);
        startService(localIntent);
        stopSelf();
    }

    public void destroyService() {
        stopSelf();
    }

    /**
     * Polls up to 50 times with 10 ms sleeps (about 500 ms) until callCounter is 0, then claims it
     * under the class lock and returns false. Returns true if the counter is still busy after the
     * loop or if a sleep is interrupted. For example, if another caller holds the counter for 200
     * ms, about 20 sleeps pass before this caller claims it.
     */
    public static boolean isMulti_Invoke() {
        for (int i = 0; i < 50; ++i) {
            if (callCounter != 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return true;
                }
            } else {
                // Checks again inside the lock, because another thread may claim the counter
                // between the unlocked read and this point. Without the check, two callers could
                // both get false.
                synchronized (FPS_Service.class) {
                    if (callCounter == 0) {
                        callCounter = 1;
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * setPackage makes the intent explicit, which bindService requires on Android 5.0 and later.
     */
    private void binding() {
        Intent intent = new Intent();
        intent.setAction("com.renratra.service.SDKService");
        intent.setPackage("com.renratra.sdkservice");
        mContext.bindService(intent, serviceConnectionSDK, BIND_AUTO_CREATE);
    }

    /**
     * One static connection object is shared by binding and by the unbind in onDestroy.
     */
    public static ServiceConnection serviceConnectionSDK = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PrintLog.log(TAG, "UniPOS SDK Service connected");
            UmiPOS_SDKService = AidlSDK.Stub.asInterface(service);
            isServiceConnected = true;
            try {
                // A failure to enable logging is only printed; the connection still counts as
                // live.
                UmiPOS_SDKService.setLogEnable(true);
                PrintLog.log(TAG, "UniPOS_SDKService log enabled");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PrintLog.log(TAG, "UniPOS SDK Service disconnected");
            // Cleared on disconnect so that code checking isServiceConnected or a null service
            // stops using the dead binder.
            UmiPOS_SDKService = null;
            isServiceConnected = false;
        }
    };


    /**
     * The file name is "FPS_SDK" plus the day, the month and the four-digit year in ddMMyyyy
     * order, plus ".txt". It sits in an "FPS Iris SDK" folder under external storage, so each
     * calendar day gets its own file.
     */
    public static void createInternalFileForLogs(){
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Date resultDate = new Date(System.currentTimeMillis());
        String sFileName = "FPS_SDK" + sdf.format(resultDate) + ".txt";
        File file = new File(Environment.getExternalStorageDirectory() + "//FPS Iris SDK//");
        if (!file.exists()){
            try{
                file.mkdir();
                file.createNewFile();
            }
            catch (Exception e){
                PrintLog.log(TAG, "Create file exception: "+e.getMessage());
            }
            PrintLog.log("FileFile Created: " + sFileName);
        }

        try {
            String MANUFACTURER = "", MODEL = "", DEVICE = "", SERIAL_NO ="", BASE_OS= "", CODENAME= "", RELEASE = "", SECURITY_PATCH = "", SDK_INT = "", BUILD_NO = "", APP_VERSION = "";
            // If a lookup fails, each field keeps its empty default. NoSuchFieldError covers Build
            // fields that older platform levels lack, since SECURITY_PATCH and BASE_OS arrived in
            // API 23.
            try {
                APP_VERSION   = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
                MANUFACTURER = android.os.Build.MANUFACTURER.toUpperCase();
                MODEL = android.os.Build.MODEL.toUpperCase();
                DEVICE = android.os.Build.DEVICE;
                CODENAME = android.os.Build.VERSION.CODENAME;
                RELEASE = android.os.Build.VERSION.RELEASE;
                SDK_INT = String.valueOf(android.os.Build.VERSION.SDK_INT);
                BUILD_NO = android.os.Build.DISPLAY;
                SECURITY_PATCH = android.os.Build.VERSION.SECURITY_PATCH;
                BASE_OS = android.os.Build.VERSION.BASE_OS;
            }
            catch (NoSuchFieldError exception) {
                PrintLog.log(TAG, "Exception : "+exception.getMessage());
            } catch (Exception e) {
                PrintLog.log(TAG, "Exception : "+e.getMessage());
            }
            String info = "Device Name: "+MANUFACTURER + " " + MODEL+ " " + DEVICE +
                    "\nOS Version: "+BASE_OS + "\nOS Codename: "+CODENAME +
                    "\nBuild Number: "+BUILD_NO +"\nOS Version Release: "+RELEASE +"\nOS Security Patch: "+SECURITY_PATCH +"\nOS Version SDK: "+SDK_INT+
                    "\n\nApp Name: "+mContext.getApplicationInfo().packageName +"\nApp Version: "+APP_VERSION+
                    "\n\nDate: "+ PrintLog.currentTime()+
                    "\n\n\n====================================================================================================";
            File logFile = new File(file, sFileName);
            // The header is written only when today's file does not exist yet, so a restart on the
            // same day writes nothing here.
            if (!logFile.exists()) {
                FileWriter writer = new FileWriter(logFile, true);
                String line = info;
                try {
                    writer.append(line);
                    writer.flush();
                } finally {
                    writer.close();
                }
                logFileExist = false;
            }
            // Hands the file to PrintLog whether it was just created or already existed.
            PrintLog.logFile = logFile;
        } catch (Exception e) {
            PrintLog.log(TAG, "Exception: "+e.getMessage());
        }
    }
}
