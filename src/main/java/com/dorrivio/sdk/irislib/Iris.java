/*
 * Drives a USB iris camera through the SDK singleton. openIris waits for USB permission,
 * configures the SDK and opens the first scanned device. captureIris arms a timeout timer and, 500
 * ms later, calls startCamera, which initializes the camera and runs a CaptureTask that streams
 * frames to the callback and fetches the best image and ISO data once the device reports
 * completion. mIsCameraReady and mIspreviewing decide what startCamera and stopCamera do. Most
 * status text goes through handler to updateCurrentStatus, where the timeout and close flags
 * override it. openIris must run first, since it sets mApis and mDeviceHandle.
 */
package com.dorrivio.sdk.irislib;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.evbefen.iddk.android.HIRICAMM;
import com.evbefen.iddk.android.Iddk2000Apis;
import com.evbefen.iddk.android.IddkCaptureStatus;
import com.evbefen.iddk.android.IddkComparisonResult;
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Iris {
	private static final String TAG = "Acme_Iris";
	/**
	 * Static, and null until initIris runs; getDeviceDetails treats null as not initialized.
	 */
	private static Iddk2000Apis mApis = null;
	/**
	 * Last SDK result recorded by the capture tasks and the compare methods; startCamera also
	 * hands it to CaptureTask as params[1].
	 */
	private IddkResult iddkResult = null;
	/**
	 * Filled by openDevice and passed to every SDK call. initIris creates it before the device is
	 * opened, so being non-null does not mean a device is open.
	 */
	private HIRICAMM mDeviceHandle = null;
	/**
	 * Capture progress shared with the capture tasks: they write 2, 3 or 5 as the device reports
	 * them, and only 3 makes them fetch the result images.
	 */
	private IddkCaptureStatus mCurrentStatus = null;
	private IddkCaptureInfo mCaptureInfo = null;
	private DemoConfig mManiaConfig = null;
	/**
	 * Set once initCamera succeeds and cleared by stopCamera, handleError and setInitState;
	 * startCamera skips initCamera while it is true.
	 */
	private boolean mIsCameraReady = false;
	/**
	 * True from the moment a CaptureTask is launched until stopCamera or setInitState clears it;
	 * while it is true, startCamera starts no second task.
	 */
	private boolean mIspreviewing = false;
	/**
	 * Static, so each new Iris replaces the callback that every instance, including a capture task
	 * still running, reports to.
	 */
	static iCallbackIris _iCB;
	private final Context _context;
	/**
	 * Tells the posted runnable whether it has already started the camera.
	 */
	boolean called = false;
	public android.os.Handler handler1 = null;
	public static Runnable runnable = null;

	/**
	 * Stores the callback in the static field and keeps the context for USB permission, the
	 * receivers and the SDK instance.
	 */
	public Iris(iCallbackIris iCB, Context context) {
		_iCB = iCB;
		_context = context;
	}

	/**
	 * Method to open and initialise iris device
	 * 
	 * @param devicename     1 - iris device 
	 */

	public void openIris(int devicename) {
		SystemClock.sleep(500);
		// Cleared first so updateCurrentStatus passes the new messages through instead of
		// replacing them with "Time Out" or "Iris Closed" left from an earlier session.
		timeOuthandle = false;
		bcloseIris = false;
		check(_context);
		if (devicename == 1) {
			initIris();
		} else {
			Log.e(TAG, "Invalid device");
			handler.obtainMessage(1, "Invalid device").sendToTarget();

		}

		// check registered mUsbReceiver1 for the permission broadcast. It is removed once the open
		// attempt is done, so permission results arriving later are not seen.
		_context.unregisterReceiver(mUsbReceiver1);
	}

	//getDeviceDetails
	public void getDeviceDetails(IrisDeviceInfo irisDeviceInfo) {
		timeOuthandle = false;
		bcloseIris = false;

		IddkDeviceInfo iddkDeviceInfo = new IddkDeviceInfo();
		IddkResult iddkResult = new IddkResult();
		if (mApis == null || mDeviceHandle == null) {
			Log.e(TAG, "Please initialise iris");
			handler.obtainMessage(1, "Please initialize iris").sendToTarget();
			return;
		}
		iddkResult = mApis.getDeviceInfo(mDeviceHandle, iddkDeviceInfo);
		if (iddkResult.getValue() == 0) {
			irisDeviceInfo.setDeviceFeatures(iddkDeviceInfo.getDeviceFeatures());
			irisDeviceInfo.setDeviceTypeID(iddkDeviceInfo.getDeviceTypeID());
			irisDeviceInfo.setKernelRevision(iddkDeviceInfo.getKernelRevision());
			irisDeviceInfo.setKernelVersion(iddkDeviceInfo.getKernelVersion());
			irisDeviceInfo.setProductId(iddkDeviceInfo.getProductId().toString());
			irisDeviceInfo.setProductName(iddkDeviceInfo.getProductName());
			irisDeviceInfo.setPropertyFlag(iddkDeviceInfo.getPropertyFlag());
			irisDeviceInfo.setSerialNumber(iddkDeviceInfo.getSerialNumber());
		} else {
			Log.e(TAG, "Please initialise iris");
			handler.obtainMessage(1, "Please initialize iris").sendToTarget();
		}
	}

	//Capture for iris
	public static boolean isEnroll = false;
	/**
	 * Static ID used by compare11 in verify and verifyIrisEnroll and by enrollCapture in
	 * CaptureTaskNew; verifyIris sets it to "124".
	 */
	public static String enrollID = null;
	/**
	 * count and called make the runnable in captureIris act once. The first run starts the camera,
	 * a later run with called set checks captureFinished, and any run after that only logs.
	 */
	int count = 0;
	int returnCode = 0;
	/**
	 * Set by the timeout so that a runnable which has not run yet does nothing; startTimer clears
	 * it.
	 */
	boolean stopThread = false;
	boolean bcancelTimer = false;
	/**
	 * When true, updateCurrentStatus and handleError replace every message with the timeout text.
	 * bcloseIris does the same with the close text, and the timeout flag is checked first.
	 */
	boolean timeOuthandle = false;
	boolean bcloseIris = false;
	/**
	 * Static, so a value set through setTimeOut carries over to Iris objects created later; it is
	 * 20 seconds by default.
	 */
	public static int timeoutSec = 20;
	/**
	 * Static and replaced on every startTimer; cancelTimer sets it to null.
	 */
	private static Timer timer;
    private TimerTask task;

	/**
	 * Method to set timeout for capture method
	 * 
	 * @param seconds       Timeout in seconds
	 */

	public void setTimeOut(int seconds) {

		if (seconds >= 20 && seconds <= 120) {
			timeoutSec = seconds;
		} else {
			timeoutSec = 20;

		}

		// timeOut is recomputed here because its field initializer ran only once, when the object
		// was built.
		timeOut = timeoutSec * 1000;

	}

	/**
	 * Method to get current timeout
	 * 
	 * @return timeout in seconds
	 */

	public int getTimeout() {
		return timeoutSec;
	}

	/**
	 * Builds the one-shot timeout task. It runs on the Timer's own thread, so it posts its work to
	 * handler, and the flags and the camera stop then change on handler's thread.
	 */
	private TimerTask timeOutTask() {

		TimerTask timer = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// stopThread keeps a runnable that has not run yet from starting the
						// camera, and timeOuthandle makes the following status messages read "Time
						// Out".
						stopThread = true;
						timeOuthandle = true;
						Log.e(TAG, "<<<<<<<<<<<<<<<<Timeout Happened>>>>>>>>>>>>>>>");

						// stopCamera stops the capture and releases the camera, and the timer is
						// then cancelled so it runs no further task.
						stopCamera(false);
						cancelTimer();
					}
				});
			}
		};

		return timer;

	}

	/**
	 * Milliseconds, computed from the static timeoutSec when the object is built: 20 gives 20000
	 * ms until setTimeOut changes it.
	 */
	private long timeOut = (timeoutSec) * 1000;

	//Timer Start
	private void startTimer() {

		try {

			bcancelTimer = false;
			stopThread = false;
			timeOuthandle = false;
			bcloseIris = false;

			timer = new Timer();
			task = timeOutTask();
			Log.e(TAG, "<<<<<<<<<<<<<<<<Timer Started>>>>>>>>>>>>>>> " + timeOut);
			timer.schedule(task, timeOut);

		} catch (Exception e) {
		}

	}

	/**
	 * Cancels the current Timer and drops both references. When no timer exists, the
	 * NullPointerException is caught, so a second call or a call before startTimer does nothing.
	 * Cancelling does not stop a timeout task that is already running.
	 */
	private void cancelTimer() {

		try {

			timer.cancel();
			task = null;
			timer = null;
			Log.e(TAG, "<<<<<<<<<<<<<<<<Timer canceled>>>>>>>>>>>>>>>");

		} catch (Exception e) {
		}

	}

	/**
	 * Needs a thread with a Looper, because new Handler() binds handler1 to the calling thread's
	 * Looper and the runnable runs there. The method cancels any previous timer, waits 500 ms,
	 * arms the timeout and posts the runnable for 500 ms later, so the camera starts about one
	 * second after the call.
	 */
	public void captureIris() {
		cancelTimer();
		SystemClock.sleep(500);
		count = 0;
		called = false;
		handler1 = new android.os.Handler();

		startTimer();

		runnable = new Runnable() {
			public void run() {

				if (!stopThread) {

					try {
						// A run with called set and count 0 checks captureFinished and stops the
						// camera if the capture did not finish. It then removes pending callbacks
						// and moves count to 1, so any later run falls to the last branch.
						if (called && count == 0) {

							if (captureFinished) {
								Log.e(TAG, "Capture success");
							} else {
								stopCamera(false);
								Log.e(TAG, "Time out");
							}

							handler1.removeCallbacksAndMessages(null);
							count++;
						} else if (count == 0) {
							Log.e(TAG, "POST TAG REQUEST");
							called = true;
							// Starting the camera launches CaptureTask, which does the rest of the
							// capture in the background. The runnable is posted once and does not
							// repost itself.
							startCamera(true);
						} else {

							Log.e(TAG, "\n\n\n\n\nRunning for no reason");
						}

					} catch (Exception e) {
						e.printStackTrace();

					}


				}

			}
		};

		handler1.postDelayed(runnable, 500);


	}

	/**
	 * Sets bcloseIris first, so every later status, including the one at the end, reads "Iris
	 * Closed". It then removes the pending runnable, stops the camera, closes the device and
	 * unregisters the detach receiver. Any exception is printed, and the remaining steps are
	 * skipped.
	 */
	public void closeIris() {
		try {

			timeOuthandle = false;
			bcloseIris = true;
			if (handler1 != null)
				handler1.removeCallbacks(runnable);
			stopCamera(false);
			if (mDeviceHandle != null)
				mApis.closeDevice(mDeviceHandle);
			if (mUsbReceiver != null) {
				try {
					// unregisterReceiver throws IllegalArgumentException when initIris never
					// registered the receiver; that exception is caught here so closing still
					// reports its status.
					_context.unregisterReceiver(mUsbReceiver);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
			SystemClock.sleep(1000);
			updateCurrentStatus("Iris Closed");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean check_flag = false;

	/**
	 * Static receiver that check registers for the permission broadcast; it sets check_flag when
	 * the grant extra is true.
	 */
	private static final BroadcastReceiver mUsbReceiver1 = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
			if (ACTION_USB_PERMISSION.equals(action)) {

				synchronized (this) {
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> onReceive: ");
						check_flag = true;
					} else {
						Log.e("TAG", "onReceive: permission denied ");
					}
				}
			}
			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>> onReceive:  usb disconnected");
				synchronized (this) {
				}

			}
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> onReceive: usb connected");
			}
		}
	};
	private static UsbManager manager;
	/**
	 * check sets this app's package on the intent carrying this action, so the broadcast is
	 * delivered only to this app.
	 */
	private static final String ACTION_USB_PERMISSION = "com.dorrivio.sdk.irislib.USB_PERMISSION";
	/**
	 * Set when a permission request is sent, not when the user grants it.
	 */
	public static boolean permissionGranted = false;

	/**
	 * Requests USB permission for each attached device with vendor ID 8035 that lacks it, then
	 * blocks. It always sleeps 3 s, then waits until the last matching device has permission or 15
	 * s more pass. With no matching device, only the 3 s sleep remains. Nothing is returned, and
	 * openIris goes on to initIris either way.
	 */
	private static void check(Context context) {
		Log.e(TAG, ">>>>>> Calling check method for requesting usb permission");
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// FLAG_MUTABLE allows UsbManager to fill the device and EXTRA_PERMISSION_GRANTED extras
		// into the intent the receiver gets.
		final PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);

		IntentFilter intentFilter = new IntentFilter(ACTION_USB_PERMISSION);
		context.registerReceiver(mUsbReceiver1, intentFilter);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		String i = "";

		UsbDevice device = null;
		UsbDevice irisDevice = null;

		while (deviceIterator.hasNext()) {
			device = deviceIterator.next();
			Log.e(TAG, "device check : " + device.getVendorId());
			if (device.getVendorId() == 8035) {
				// If several devices match, irisDevice ends as the last one seen, and only that
				// one is waited on below.
				irisDevice = device;
				if (!manager.hasPermission(device)) {

					manager.requestPermission(device, mPermissionIntent);
					permissionGranted = true;

				}
			} else {
				Log.e(TAG, "not a irishield device : " + device.getVendorId());
			}
			i += "USB Detected!!";
		}
		SystemClock.sleep(3000);
		// end_time is the start plus 15000 ms: a start of 1000 gives 16000, after which the loop
		// stops even without permission.
		long start_time = System.currentTimeMillis();
		long wait_time = 15000;
		long end_time = start_time + wait_time;
		// busy-wait up to 15 seconds for the user to grant USB permission
		while (irisDevice != null && !manager.hasPermission(irisDevice) && System.currentTimeMillis() < end_time) {
			Log.e(TAG, "IrisShield device is not having permission");
		}
	}

	/**
	 * Creates fresh SDK-side objects on every open, configures the SDK, registers the detach
	 * receiver and opens the device. A failed configuration is only reported, and opening is still
	 * attempted.
	 */
	private void initIris() {
		mApis = Iddk2000Apis.getInstance(_context);
		mDeviceHandle = new HIRICAMM();
		mCurrentStatus = new IddkCaptureStatus();
		mManiaConfig = new DemoConfig();
		mCaptureInfo = new IddkCaptureInfo();
		IddkResult iddkResult = new IddkResult();
		IddkConfig iddkConfig = new IddkConfig();
		iddkConfig.setCommStd(1);


		iddkConfig.setEnableLog(false);
		iddkResult = Iddk2000Apis.setSdkConfig(iddkConfig);
		Log.e(TAG, "IDDkResult : " + iddkResult);

		if (iddkResult.getValue() != 0) {
			Log.e(TAG, "Cannot configure the EvbeFen SDK, application may not run properly");
			handler.obtainMessage(1, "Cannot configure the SDK, application may not run as expected").sendToTarget();
		}
		IntentFilter filter = new IntentFilter();

		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// On detach this receiver reaches mHandler, which resets the camera flags and calls
		// openDevice again.
		_context.registerReceiver(mUsbReceiver, filter);
		openDevice();
	}

	/**
	 * Scans for devices and opens the first descriptor found. A result of 0 or 5 counts as open,
	 * after which the device info is read and the kernel version checked. Code 6 and other codes
	 * post their own messages, and a failed or empty scan posts that no device was found.
	 */
	private void openDevice() {
		Log.e(TAG, "Inside Open Device");

		IddkResult ret = new IddkResult();
		// Resets the shared capture status, which matters when this runs again after a detach.
		mCurrentStatus.setValue(0);
		ArrayList<String> deviceDescs = new ArrayList<String>();

		ret = mApis.scanDevices(deviceDescs);
		if (0 == ret.intValue() && deviceDescs.size() > 0) {

			ret = mApis.openDevice(deviceDescs.get(0), mDeviceHandle);

			// 5: device is already open
			if (0 == ret.intValue() || 5 == ret.intValue()) {
				IddkDeviceInfo deviceInfo = new IddkDeviceInfo();
				ret = mApis.getDeviceInfo(mDeviceHandle, deviceInfo);

				if (ret.getValue() != 0) {
					Log.e(TAG, "The program cannot run properly due to connection problem.We suggest to do the following actions:"
							+ "\n\t1. Unplug and plugin the device."
							+ "\n\t2. Restart the application");

					handleError(ret);

					return;
				}
				int majorVersion = deviceInfo.getKernelVersion();
				int minorVersion = deviceInfo.getKernelRevision();
				// Rejects kernel versions up to 2.24: 2.24 and 1.30 are refused, while 2.25 and
				// 3.0 pass. A refusal only logs, so the caller sees no status message.
				if (majorVersion < 2 || (majorVersion == 2 && minorVersion <= 24)) {
					Log.e(TAG, "This application is not compatible with IriShield device version u003c= 2.24");

					return;
				}
				// Two status messages are posted for one successful open.
				handler.obtainMessage(1, "Device connected").sendToTarget();
				Log.e(TAG, "Device connected");

				Log.e(TAG, "myNum 1 4 ret.toString()>>>  " + ret.toString());
				handler.obtainMessage(1, "Iris device connected").sendToTarget();

			} else if (ret.getValue() == 6) {
				handler.obtainMessage(1, "Device access denied").sendToTarget();

				Log.e(TAG, "myNum 1 ret.toString()>>> " + ret.toString());
			}
			else {
				Log.e(TAG, "myNum 2 ret.toString() >>> " + ret.toString());
				handler.obtainMessage(1, "Device connection failed").sendToTarget();

			}
		}   //Iris scan success
		else {

			Log.e(TAG, "myNum 3 ret.toString() >>> " + ret.toString());
			handler.obtainMessage(1, "Iris device not found for communication").sendToTarget();

		}


	}

	/**
	 * Does the two setup steps only when needed: initCamera if the camera is not ready, then a new
	 * CaptureTask if none is previewing. A second call during a running capture therefore changes
	 * nothing.
	 */
	private void startCamera(boolean sound) {

		if (!mIsCameraReady) {
			IddkResult iddkResult = new IddkResult();

			IddkInteger imageWidth = new IddkInteger();
			IddkInteger imageHeight = new IddkInteger();

			iddkResult = mApis.initCamera(mDeviceHandle, imageWidth, imageHeight);

			if (iddkResult.intValue() != 0) {

				Log.e(TAG, "Failed to initialize the camera");
				Log.e(TAG, "iddkResult.toString() >>> " + iddkResult.toString());

				handler.obtainMessage(1, "Failed to initialize the camera").sendToTarget();

				// handleError clears mIsCameraReady and posts the error text; returning here means
				// no capture task starts.
				handleError(iddkResult);

				return;
			} else Log.e(TAG, "Camera initialisation success");
			mIsCameraReady = true;
			Log.e(TAG, "Camera ready");
			handler.obtainMessage(1, "Camera ready").sendToTarget();
		}
		if (!mIspreviewing) {

			mCurrentStatus.setValue(0);

			CaptureTask captureTask = new CaptureTask();

			// AsyncTask expects execute on the main thread. The params array carries mApis and the
			// current iddkResult, which doInBackground reads as params[0] and params[1].
			captureTask.execute(new Object[]{mApis, iddkResult, mCurrentStatus});

			// Set right after execute, before the task starts, so a repeated call cannot launch a
			// second task.
			mIspreviewing = true;
			Log.e(TAG, "Camera previewing success");
		}

	}

	/**
	 * Runs one capture. The background part starts the capture, streams frames until the device
	 * reports completion or abort, and then fetches the best image, ISO data and quality. Progress
	 * and the result go to the callback, status text goes through handler, and onPostExecute stops
	 * the camera.
	 */
	private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {
		IddkResult iRet;

		boolean isBinocularDevice = false;

		/**
		 * Asks the SDK once, on the constructing thread, whether the device is binocular. A value
		 * of 1 means yes and changes how images are split and which results count.
		 */
		public CaptureTask() {
			IddkInteger isBino = new IddkInteger();
			mApis.Iddk_IsBinocular(mDeviceHandle, isBino);
			isBinocularDevice = isBino.getValue() == 1;
		}

		@Override
		protected Integer doInBackground(Object... params) {


			ArrayList<IddkImage> monoImages = new ArrayList<IddkImage>();
			IddkCaptureStatus captureStatus = new IddkCaptureStatus(0);

			iRet = (IddkResult) params[1];

			Iddk2000Apis mApis = (Iddk2000Apis) params[0];

			boolean bRun = true;
			boolean eyeDetected = false;

			// subType is 3 for binocular devices and 0 otherwise, and it is passed to
			// startCapture; in the stream branch below, its value picks which image indexes are
			// converted.
			IddkEyeSubType subType = null;
			if (isBinocularDevice) {
				subType = new IddkEyeSubType(3);
			} else {
				subType = new IddkEyeSubType(0);
			}
			IddkInteger maxEyeSubtypes = new IddkInteger();

			iRet = mApis.startCapture(mDeviceHandle, mCaptureInfo.getCaptureMode(), mCaptureInfo.getCount(),
					mCaptureInfo.getQualitymode(), mCaptureInfo.getCaptureOperationMode(), subType, true, null);

			// A failed start records the result in iddkResult and returns -1. onPostExecute still
			// runs, stops the camera and reports iRet unless stopCamera returned the same code.
			if (iRet.intValue() != 0) {
				iddkResult = iRet;

				return -1;
			}
			// Each pass fetches a frame, shows it, then reads captureStatus: 2 announces an eye
			// once, 3 ends the loop as finished, and 5 ends it as aborted. Any non-zero SDK result
			// also ends the loop.
			while (bRun) {

				// Forcing showStream to true on each pass makes every iteration fetch a stream
				// frame through getStreamImage.
				mCaptureInfo.setShowStream(true);

				if (mCaptureInfo.isShowStream()) {

					iRet = mApis.getStreamImage(mDeviceHandle, monoImages, maxEyeSubtypes, captureStatus);

					if (iRet.intValue() == 0) {

						// For binocular devices both bitmaps are published, but onProgressUpdate
						// forwards nothing for them, so only single-eye devices show a live image.
						if (isBinocularDevice) {
							Bitmap streamImageLeft = null, streamImageRight = null;
							if (subType.getValue() == 2) {
								streamImageLeft = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());
							} else if (subType.getValue() == 1) {
								streamImageRight = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());
							} else {
								streamImageRight = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());

								streamImageLeft = convertBitmap(monoImages.get(1).getImageData(),
										monoImages.get(1).getImageWidth(), monoImages.get(1).getImageHeight());
							}
							publishProgress(streamImageRight, streamImageLeft);
						} else {
							Bitmap streamImage = convertBitmap(monoImages.get(0).getImageData(),
									monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());

							publishProgress(streamImage);
						}
					} else if (iRet.intValue() == 12293) {
						// 12293 equals 0x3005, which getErrorDesc describes as no frame to
						// process; the loop then reads the capture status directly instead of
						// ending.
						iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
						mCurrentStatus.setValue(captureStatus.getValue());  //captureStatus is for while condition and mCurrentStatus is for checking the next steps:capturefinished, eye detected

					}

				} else {
					iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
					mCurrentStatus.setValue(captureStatus.getValue());
					DemoUtility.sleep(60);
				}

				if (iRet.intValue() == 0) {

					if (captureStatus.intValue() == 2) {
						// eyeDetected limits the eye message to one per task.
						if (eyeDetected == false) {
							Log.e(TAG, "Eye detected");
							handler.obtainMessage(1, "Eye detected").sendToTarget();
							eyeDetected = true;
							mCurrentStatus.setValue(2); //for next step
						}
					} else if (captureStatus.intValue() == 3) {
						Log.e(TAG, "Capture finished");
						handler.obtainMessage(1, "Capture finished").sendToTarget();
						bRun = false;
						mCurrentStatus.setValue(3);
						// captureFinished is read by the runnable in captureIris.
						captureFinished = true;
					} else if (captureStatus.intValue() == 5) {
						Log.e(TAG, "Capture aborted");
						handler.obtainMessage(1, "Capture aborted").sendToTarget();

						bRun = false;
						mCurrentStatus.setValue(5);
					}
				} else {
					bRun = false;

				}
			}
			// iddkResult records the result that ended the loop, before the result calls overwrite
			// iRet.
			iddkResult = iRet;
			if (mCurrentStatus.getValue() == 3)  // capture finished: fetch the result images
			{
				ArrayList<IddkImage> monoBestImage = new ArrayList<IddkImage>();

				IddkDataBuffer iddkDataBuffer = new IddkDataBuffer();

				// The ISO buffer is requested only if the best image was fetched, so iRet below
				// holds the first of the two calls to fail.
				iRet = mApis.getResultImage(mDeviceHandle, new IddkImageKind(1),
						new IddkImageFormat(2), (byte) 1, monoBestImage,
						maxEyeSubtypes);

				if (iRet.intValue() == 0)
					iRet = mApis.getResultIsoImage(mDeviceHandle, new IddkIsoRevision(2),
							new IddkImageFormat(10), new IddkImageKind(1),
							(byte) 15, new IddkEyeSubType(0),
							iddkDataBuffer);

				// && binds tighter than ||. Single-eye devices need 0, while binocular devices
				// also accept 12295 and 12296, which then decide whether only the left image
				// (index 1) or only the right image (index 0) is converted.
				if ((!isBinocularDevice
						&& iRet.intValue() == 0)
						|| isBinocularDevice
						&& (iRet.intValue() == 0
						|| iRet.intValue() == 12296
						|| iRet.intValue() == 12295)) {
					Bitmap bestImage = null, bestImageRight = null, bestImageLeft = null;
					if (isBinocularDevice) {
						if (iRet.intValue() == 12295) {
							bestImageLeft = convertBitmap(monoBestImage.get(1).getImageData(),
									monoBestImage.get(1).getImageWidth(), monoBestImage.get(1).getImageHeight());
						} else if (iRet.intValue() == 12296) {
							bestImageRight = convertBitmap(monoBestImage.get(0).getImageData(),
									monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());
						} else {
							bestImageRight = convertBitmap(monoBestImage.get(0).getImageData(),
									monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());

							bestImageLeft = convertBitmap(monoBestImage.get(1).getImageData(),
									monoBestImage.get(1).getImageWidth(), monoBestImage.get(1).getImageHeight());
						}
						publishProgress(bestImageRight, bestImageLeft);
					} else {
						bestImage = convertBitmap(monoBestImage.get(0).getImageData(),
								monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());

						// The complete callback runs here, on the background thread, with the
						// bitmap and the ISO bytes, before the image is published to the progress
						// callback.
						_iCB.irisCaptureCompleteCB(bestImage, iddkDataBuffer.getData());

						// isVerifyReq is set by verifyIris, so a capture started that way compares
						// the new capture with enrollID.
						if (isVerifyReq) verify();

						publishProgress(bestImage);
					}

					ArrayList<IddkIrisQuality> quality = new ArrayList<IddkIrisQuality>();

					// Quality is indexed like the images: 12296 reports index 0 as the right eye,
					// 12295 reports index 1 as the left, and 0 reports both. For single-eye
					// devices the score is logged only when th_qmscore_show is set, but it is
					// always posted as status.
					iRet = mApis.getResultQuality(mDeviceHandle, quality, maxEyeSubtypes);

					if (isBinocularDevice) {
						if (mManiaConfig.th_qmscore_show) {
							if (iRet.intValue() == 12296) {
								handler.obtainMessage(1, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea()).sendToTarget();
								Log.e(TAG, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea());

							} else if (iRet.intValue() == 12295) {
								handler.obtainMessage(1, "Left Eye: Total Score = " + quality.get(1).getTotalScore()
										+ ", Usable Area = " + quality.get(1).getUsableArea()).sendToTarget();
								Log.e(TAG, "Left Eye: Total Score = " + quality.get(1).getTotalScore()
										+ ", Usable Area = " + quality.get(1).getUsableArea());
							} else if (iRet.intValue() == 0) {
								handler.obtainMessage(1, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea() + "\nLeft Eye: Total Score = "
										+ quality.get(1).getTotalScore() + ", Usable Area = "
										+ quality.get(1).getUsableArea()).sendToTarget();
								Log.e(TAG, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea() + "\nLeft Eye: Total Score = "
										+ quality.get(1).getTotalScore() + ", Usable Area = "
										+ quality.get(1).getUsableArea());
							}
						}
					} else {
						if (mManiaConfig.th_qmscore_show) {
							Log.e(TAG, "Total Score = " + quality.get(0).getTotalScore()
									+ ", Usable Area = " + quality.get(0).getUsableArea());
						}
						handler.obtainMessage(1, "Total Score = " + quality.get(0).getTotalScore()
								+ ", Usable Area = " + quality.get(0).getUsableArea()).sendToTarget();
					}
				}
				// 12294 equals 0x3006, the no-qualified-frame code in getErrorDesc; onPostExecute
				// later reports it again through handleError.
				if (iRet.intValue() == 12294) {
					iRet.setValue(12294);
					Log.e(TAG, "No frame qualified ");
					handler.obtainMessage(1, "No frame qualified").sendToTarget();
				}

			}
			// Clearing isVerifyReq keeps the next capture from verifying, and cancelling the timer
			// keeps the timeout from firing after a finished capture. The return value on this
			// path is 0 whatever the SDK results were.
			isVerifyReq = false;
			bcancelTimer = true;
			cancelTimer();
			return 0;
		}

		/**
		 * Expands 8-bit grey pixels to ARGB_8888 by copying each byte into three colour bytes and
		 * setting the fourth to 0xFF. A 640 x 480 frame gives 307200 input bytes and a
		 * 1228800-byte buffer, which is exactly what copyPixelsFromBuffer needs for that bitmap. A
		 * buffer smaller than width x height x 4 makes that call throw.
		 */
		private Bitmap convertBitmap(byte[] rawImage, int imageWidth, int imageHeight) {
			byte Bits[] = new byte[rawImage.length * 4];
			for (int j = 0; j < rawImage.length; j++) {
				Bits[j * 4] = rawImage[j];
				Bits[(j * 4) + 1] = rawImage[j];
				Bits[(j * 4) + 2] = rawImage[j];
				Bits[(j * 4) + 3] = -1;//0xff, that's the alpha.
			}

			Bitmap mCurrentBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);

			mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));
			return mCurrentBitmap;
		}

		/**
		 * Runs on the main thread and forwards only the first bitmap, and only for single-eye
		 * devices.
		 */
		@Override
		protected void onProgressUpdate(Bitmap... bm) {

			if (!isBinocularDevice) {
				_iCB.irisCaptureProgressCB(bm[0]);
			}
		}

		/**
		 * Always stops the camera first. The capture error is reported only when it differs from
		 * what stopCamera returned, since stopCamera reports its own failures. For example, iRet
		 * 12294 with a clean stop returning 0 posts the getErrorDesc text for 0x3006.
		 */
		@Override
		protected void onPostExecute(Integer result) {

			IddkResult stopResult = stopCamera(false);

			if (iRet.getValue() != 0 && stopResult.getValue() != iRet.getValue()) {

				handleError(iRet);
			}

		}
	}

	/**
	 * Undoes startCamera in reverse order: stopCapture if a task was launched, then deinitCamera
	 * if the camera was initialized. The first failure is reported and returned, and with nothing
	 * to undo the result is 0. mIspreviewing is cleared even when stopCapture fails, and after a
	 * failed deinit mIsCameraReady is cleared by handleError.
	 */
	private IddkResult stopCamera(boolean sound) {

		IddkResult iRet = new IddkResult();
		iRet.setValue(0);

		if (mIspreviewing) {

			// When sound is set, the thread waits 500 ms before the capture is stopped.
			if (sound) try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {

				e1.printStackTrace();
			}

			iRet = mApis.stopCapture(mDeviceHandle);
			mIspreviewing = false;

			if (iRet.getValue() != 0) {
				handleError(iRet);
				return iRet;
			}
		}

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
	 * The timeout flag wins over the close flag, which wins over the given text: after a timeout,
	 * a later "Capture aborted" reaches the callback as "Time Out".
	 */
	private void updateCurrentStatus(String status) {
		Log.e(TAG, "status >>> " + status);

		if (timeOuthandle) {
			_iCB.irisStatusMessageCB("Time Out");
		} else if (bcloseIris) {
			_iCB.irisStatusMessageCB("Iris Closed");
		} else {
			_iCB.irisStatusMessageCB(status);
		}
	}

	/**
	 * Set by CaptureTask when the device reports completion, and read by the captureIris runnable.
	 */
	private boolean captureFinished = false;

	/**
	 * Registered in initIris for detach events only.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Message msg = Message.obtain(mHandler, 0, null);
				// dispatchMessage calls handleMessage directly rather than queueing the message.
				// The reset and the new openDevice attempt, including a 1 s sleep, therefore run
				// inside onReceive.
				mHandler.dispatchMessage(msg);
			}
		}
	};
	/**
	 * Reconnection path: after a detach it clears the camera state and tries to open a device
	 * again. If no device is attached, openDevice posts that no device was found.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {


			setInitState();
			openDevice();
		}

	};
	//setInitState
	private void setInitState() {
		mIsCameraReady = false;
		mIspreviewing = false;
		mCurrentStatus.setValue(0);

		DemoUtility.sleep(1000);
	}
//handleError
	private void handleError(IddkResult error) {


		mIsCameraReady = false;
		if (timeOuthandle) {
			handler.obtainMessage(1, "Time Out ").sendToTarget();
		} else if (bcloseIris) {
			handler.obtainMessage(1, "Iris Closed ").sendToTarget();
		} else if (error.getValue() == 8
				|| error.getValue() == 10
				|| error.getValue() == 9) {
			Log.e(TAG, "Device connection failed ");
			handler.obtainMessage(1, "Device connection failed").sendToTarget();


		} else {
			Log.e(TAG, "DemoUtility.getErrorDesc(error) " + DemoUtility.getErrorDesc(error));
			Log.e(TAG, ">>>>>>>>>>>>>>> handleError: " + DemoUtility.getErrorDesc(error));
			handler.obtainMessage(1, DemoUtility.getErrorDesc(error)).sendToTarget();

		}

	}


	//VERIFY ONLY

	public static boolean isVerifyReq = false;

	/**
	 * Method to Verify Iris
	 * 
	 * @return Error code
	 */

	public int verifyIris() {
		// Starts the camera directly, without the timeout timer, and marks the capture for
		// verification against the fixed ID "124". The returned 0 says nothing about the match;
		// verify posts the outcome as a status message once CaptureTask has the best image.
		isEnroll = false;
		enrollID = "124";
		isVerifyReq = true;
		startCamera(true);
		return 0;
	}

	//verifyIrisEnroll
	protected int verifyIrisEnroll() {
		IddkFloat distance = new IddkFloat();
		iddkResult = mApis.compare11(mDeviceHandle, enrollID, distance);
		Log.e(TAG, "---------------------- Verify Result: " + iddkResult.getValue());
		return iddkResult.getValue();
	}

	//verifyIrisss(Multiple verify)
	protected void verifyIriss() {

		ArrayList<IddkComparisonResult> comparisonResults = new ArrayList<>();

		iddkResult = mApis.compare1N(mDeviceHandle, 2f, comparisonResults);
		Log.e(TAG, "Verify Result: " + iddkResult.getValue());
		Log.e(TAG, "Verify Result: " + comparisonResults.size());
		for (int i = 0; i < comparisonResults.size(); i++) {
			Log.e(TAG, "------------------------------------------ Verify Result ID: " + comparisonResults.get(i).getEnrollId());
			Log.e(TAG, "------------------------------------------ Verify Result Distance: " + comparisonResults.get(i).getDistance());
		}
	}

	//ENROLL
	private class CaptureTaskNew extends AsyncTask<Object, Bitmap, Integer> {
		IddkResult iRet;

		boolean isBinocularDevice = false;

		public CaptureTaskNew() {
			IddkInteger isBino = new IddkInteger();
			mApis.Iddk_IsBinocular(mDeviceHandle, isBino);
			isBinocularDevice = isBino.getValue() == 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {


			ArrayList<IddkImage> monoImages = new ArrayList<IddkImage>();
			IddkCaptureStatus captureStatus = new IddkCaptureStatus(0);

			iRet = (IddkResult) params[1];

			Iddk2000Apis mApis = (Iddk2000Apis) params[0];

			boolean bRun = true;
			boolean eyeDetected = false;

			IddkEyeSubType subType = null;
			if (isBinocularDevice) {
				subType = new IddkEyeSubType(3);
			} else {
				subType = new IddkEyeSubType(0);
			}
			IddkInteger maxEyeSubtypes = new IddkInteger();

			iRet = mApis.startCapture(mDeviceHandle, mCaptureInfo.getCaptureMode(), mCaptureInfo.getCount(),
					mCaptureInfo.getQualitymode(), mCaptureInfo.getCaptureOperationMode(), subType, true, null);

			if (iRet.intValue() != 0) {
				iddkResult = iRet;

				return -1;
			}
			while (bRun) {

				mCaptureInfo.setShowStream(true);

				if (mCaptureInfo.isShowStream()) {

					iRet = mApis.getStreamImage(mDeviceHandle, monoImages, maxEyeSubtypes, captureStatus);

					if (iRet.intValue() == 0) {

						if (isBinocularDevice) {
							Bitmap streamImageLeft = null, streamImageRight = null;
							if (subType.getValue() == 2) {
								streamImageLeft = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());
							} else if (subType.getValue() == 1) {
								streamImageRight = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());
							} else {
								streamImageRight = convertBitmap(monoImages.get(0).getImageData(),
										monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());

								streamImageLeft = convertBitmap(monoImages.get(1).getImageData(),
										monoImages.get(1).getImageWidth(), monoImages.get(1).getImageHeight());
							}
							publishProgress(streamImageRight, streamImageLeft);
						} else {
							Bitmap streamImage = convertBitmap(monoImages.get(0).getImageData(),
									monoImages.get(0).getImageWidth(), monoImages.get(0).getImageHeight());

							publishProgress(streamImage);
						}
					} else if (iRet.intValue() == 12293) {
						iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
						mCurrentStatus.setValue(captureStatus.getValue());  //captureStatus is for while condition and mCurrentStatus is for checking the next steps:capturefinished, eye detected

					}

				} else {
					iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
					mCurrentStatus.setValue(captureStatus.getValue());
					DemoUtility.sleep(60);
				}

				if (iRet.intValue() == 0) {

					if (captureStatus.intValue() == 2) {
						if (eyeDetected == false) {
							Log.e(TAG, "Eye detected ");
							// updateCurrentStatus is called here on the background thread, so in
							// this task irisStatusMessageCB runs off the main thread.
							updateCurrentStatus("Eye detected");
							eyeDetected = true;
							mCurrentStatus.setValue(2); //for next step
						}
					} else if (captureStatus.intValue() == 3) {
						Log.e(TAG, "Capture finished ");
						updateCurrentStatus("Capture finished");
						bRun = false;
						mCurrentStatus.setValue(3);
					} else if (captureStatus.intValue() == 5) {
						Log.e(TAG, "Capture aborted ");
						updateCurrentStatus("Capture aborted");
						bRun = false;
						mCurrentStatus.setValue(5);
					}
				} else {
					bRun = false;

				}
			}
			iddkResult = iRet;
			if (mCurrentStatus.getValue() == 3)  // capture finished: fetch the result images
			{
				ArrayList<IddkImage> monoBestImage = new ArrayList<IddkImage>();

				IddkDataBuffer iddkDataBuffer = new IddkDataBuffer();

				iRet = mApis.getResultImage(mDeviceHandle, new IddkImageKind(1),
						new IddkImageFormat(2), (byte) 1, monoBestImage,
						maxEyeSubtypes);

				// This overwrites the getResultImage result, so only the ISO call decides whether
				// the images below are converted.
				iRet = mApis.getResultIsoImage(mDeviceHandle, new IddkIsoRevision(2),
						new IddkImageFormat(10), new IddkImageKind(1),
						(byte) 15, new IddkEyeSubType(0),
						iddkDataBuffer);

				// When isEnroll is set, the capture is enrolled under enrollID and the gallery is
				// committed; both results are only logged.
				if (isEnroll) {
					IddkResult enrollResult = mApis.enrollCapture(mDeviceHandle, enrollID);
					Log.e(TAG, "Enroll Result: " + enrollID + " :: " + enrollResult.getValue());
					enrollResult = mApis.commitGallery(mDeviceHandle);
					Log.e(TAG, "Enroll commit Result: " + enrollResult.getValue());
				}


				if ((!isBinocularDevice
						&& iRet.intValue() == 0)
						|| isBinocularDevice
						&& (iRet.intValue() == 0
						|| iRet.intValue() == 12296
						|| iRet.intValue() == 12295)) {
					Bitmap bestImage = null, bestImageRight = null, bestImageLeft = null;
					if (isBinocularDevice) {
						if (iRet.intValue() == 12295) {
							bestImageLeft = convertBitmap(monoBestImage.get(1).getImageData(),
									monoBestImage.get(1).getImageWidth(), monoBestImage.get(1).getImageHeight());
						} else if (iRet.intValue() == 12296) {
							bestImageRight = convertBitmap(monoBestImage.get(0).getImageData(),
									monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());
						} else {
							bestImageRight = convertBitmap(monoBestImage.get(0).getImageData(),
									monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());

							bestImageLeft = convertBitmap(monoBestImage.get(1).getImageData(),
									monoBestImage.get(1).getImageWidth(), monoBestImage.get(1).getImageHeight());
						}
						publishProgress(bestImageRight, bestImageLeft);
					} else {
						bestImage = convertBitmap(monoBestImage.get(0).getImageData(),
								monoBestImage.get(0).getImageWidth(), monoBestImage.get(0).getImageHeight());
						try {
							_iCB.irisCaptureCompleteCB(bestImage, iddkDataBuffer.getData());
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The verification code goes only into iddkResult and the log, and
						// isVerifyReq stays set after this task.
						if (isVerifyReq) verifyIrisEnroll();

						publishProgress(bestImage);
					}

					ArrayList<IddkIrisQuality> quality = new ArrayList<IddkIrisQuality>();

					iRet = mApis.getResultQuality(mDeviceHandle, quality, maxEyeSubtypes);

					// In both branches the scores are stored only when th_qmscore_show is set; for
					// binocular code 0, the right eye's values are kept.
					if (isBinocularDevice) {
						if (mManiaConfig.th_qmscore_show) {
							if (iRet.intValue() == 12296) {
								totalArea = quality.get(0).getTotalScore();
								usableArea = quality.get(0).getUsableArea();
								Log.e(TAG, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea());
								updateCurrentStatus("Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea());

							} else if (iRet.intValue() == 12295) {
								totalArea = quality.get(1).getTotalScore();
								usableArea = quality.get(1).getUsableArea();
								Log.e(TAG, "Left Eye: Total Score = " + quality.get(1).getTotalScore()
										+ ", Usable Area = " + quality.get(1).getUsableArea());
								updateCurrentStatus("Left Eye: Total Score = " + quality.get(1).getTotalScore()
										+ ", Usable Area = " + quality.get(1).getUsableArea());
							} else if (iRet.intValue() == 0) {
								totalArea = quality.get(0).getTotalScore();
								usableArea = quality.get(0).getUsableArea();
								Log.e(TAG, "Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea() + "\nLeft Eye: Total Score = "
										+ quality.get(1).getTotalScore() + ", Usable Area = "
										+ quality.get(1).getUsableArea());
								updateCurrentStatus("Right Eye: Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea() + "\nLeft Eye: Total Score = "
										+ quality.get(1).getTotalScore() + ", Usable Area = "
										+ quality.get(1).getUsableArea());
							}
						}
					} else {
						// get(0) on an empty quality list throws IndexOutOfBoundsException; the
						// catch logs it and the task goes on.
						try {
							if (mManiaConfig.th_qmscore_show) {
								totalArea = quality.get(0).getTotalScore();
								usableArea = quality.get(0).getUsableArea();
								Log.e(TAG, "Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea());
								updateCurrentStatus("Total Score = " + quality.get(0).getTotalScore()
										+ ", Usable Area = " + quality.get(0).getUsableArea());

							}
						}
						catch (Exception e){
							Log.e(TAG, "Total score exception: "+e.getMessage() );

						}
					}
				}
				if (iRet.intValue() == 12294) {
					iRet.setValue(12294);
					Log.e(TAG, "No frame qualified ");
					updateCurrentStatus("No frame qualified");
				}

			}
			// Cancelling the timer keeps the timeout from firing after this capture. The return
			// value on this path is 0 whatever the SDK results were.
			bcancelTimer = true;
			cancelTimer();
			return 0;
		}

		private Bitmap convertBitmap(byte[] rawImage, int imageWidth, int imageHeight) {
			byte Bits[] = new byte[rawImage.length * 4];
			for (int j = 0; j < rawImage.length; j++) {
				Bits[j * 4] = rawImage[j];
				Bits[(j * 4) + 1] = rawImage[j];
				Bits[(j * 4) + 2] = rawImage[j];
				Bits[(j * 4) + 3] = -1;//0xff, that's the alpha.
			}

			Bitmap mCurrentBitmap = Bitmap.createBitmap(imageWidth, imageHeight,
					Bitmap.Config.ARGB_8888);

			mCurrentBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(Bits));
			return mCurrentBitmap;
		}

		@Override
		protected void onProgressUpdate(Bitmap... bm) {

			if (!isBinocularDevice) {
				try {
					_iCB.irisCaptureProgressCB(bm[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			IddkResult stopResult = stopCamera(false);

			if (iRet.getValue() != 0 && stopResult.getValue() != iRet.getValue()) {

				handleError(iRet);
			}

		}
	}


	/**
	 * Static, so the last stored scores stay readable through the class after the task ends.
	 */
	public static int totalArea = 0;
	public static int usableArea = 0;

	/**
	 * Runs on the capture task's thread. mindis starts at 4 and drops to the measured distance if
	 * that is lower. With thresholds 3.0 and 3.5, a distance of 2.8 reports success, 3.2 falls
	 * between them and reports the undecided message, and 3.7 reports no match. A distance of 5.0
	 * leaves mindis at 4, which is also no match.
	 */
	private void verify() {

		IddkResult iRet = new IddkResult();
		IddkFloat distance = new IddkFloat();

		float mindis = 4f;

		iRet = mApis.compare11(mDeviceHandle, enrollID, distance);

		if (iRet.intValue() == 0) {

			if (mindis > distance.getValue())
				mindis = distance.getValue();
			if (mindis <= mManiaConfig.th_matching_distance[0]) {
				//iris match
				handler.obtainMessage(1, "verify: success").sendToTarget();
			} else if (mindis > mManiaConfig.th_matching_distance[1]) {

				handler.obtainMessage(1, "verify: identify does not match ").sendToTarget();

			} else {
				handler.obtainMessage(1, "verify: finding what to do next ").sendToTarget();

			}

		} else {


			Log.e(TAG, "verify: else part ----------------- ");

			handleError(iRet);
		}


	}


	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the Iris, so status
	 * callbacks posted here run on that thread. Every message in this class uses what 1.
	 */
	@SuppressLint("HandlerLeak")
	android.os.Handler handler = new android.os.Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1:
					// The message object is always the status string.
					String str = (String) msg.obj;
					updateCurrentStatus(str);
					break;

			}
		}

	};

}
