/*
 * Drives a USB fingerprint scanner. It keeps Android USB handles for up to 32 registered devices
 * in slots tracked by a bitmask, and routes capture, image conversion, feature extraction and
 * matching to a DeviceDriver and to native library methods. Single-frame capture goes through
 * captureRawDataLfd, which picks the driver call and the post-processing by product id; the BMP,
 * WSQ, ISO, ANSI and extract methods all build on it. Continuous segment and rolling capture run
 * two AsyncTasks that share a two-slot frame buffer. CaptureLoopTask fills the buffer, and
 * ImageDisplayTask consumes frames, segments or stitches them, and ends with notifySegmentResult
 * or notifyRollingResult. Most public methods require the opened flag and report failures by
 * throwing TrustFingerException through checkError.
 */
package com.pelnofen.trustfinger.sdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;

import com.pelnofen.trustfinger.common.CommonUtil;
import com.pelnofen.trustfinger.common.ScanParams;
import com.pelnofen.trustfinger.sdk.TrustFingerException.Type;
import com.pelnofen.trustfinger.usb.TrustFingerUsbDriver;
import com.pelnofen.trustfinger.usb.UsbFingerDriver2;
import com.pelnofen.trustfinger.usb.UsbFingerDriver3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance serves every registered scanner: the current-device fields (connection, endpoints,
 * description, product id) are swapped by setDeviceIndex, so each call acts on whichever slot was
 * selected last.
 */
public class TrustFingerDevice
{
    // CHECKSTYLE:OFF

    static {
        {
            // Counts stack frames from the top of the current thread's stack up to and including
            // the first frame of this class, then adds one. Inside getCallerMethodName the same
            // count skips getStackTrace's own frames, getCallerMethodName and checkError, so the
            // stored index lands on the method that called checkError.
            int n = 0;
            for (final StackTraceElement sl : Thread.currentThread().getStackTrace() ) {
                n += 1;
                if (sl.getClassName().equals(TrustFingerDevice.class.getName() ) ) {
                    break;
                }
            }
            stackDepth = n + 1;
        }
        
        // The three libraries are loaded during class initialization, before initialize() and
        // before any instance exists, because every native method declared below resolves against
        // them; this runs once per class loader, so all instances share the loaded code.
        System.loadLibrary("usb-1.0");
        System.loadLibrary("TrustFingerAlg");
        System.loadLibrary("TrustFinger");
        // The return code of native initialize is not checked, so a native setup failure only
        // shows up later when native methods are called.
        initialize();
    }
    
    // CHECKSTYLE:ON

    private UsbDevice usbDevice;
    /**
     * Connection, interface and endpoints of the currently selected device; addTrustFingerDev
     * fills them for a new device and setDeviceIndex overwrites them from a stored slot.
     */
    private UsbDeviceConnection usbConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint writeEndpoint;
    private UsbEndpoint readEndpoint;

    /**
     * Width, height and resolution copied from devDescription; every size check on image arrays in
     * this class compares against this object.
     */
    private ScannerImageInfo imageInfo;
    private DeviceDescription devDescription;
    private DeviceDriver driver;

    /**
     * Level used by the no-argument capture methods; it is copied into lfdValueBuf before each
     * capture because captureRawDataLfd overwrites element 0 of its level array with 1.
     */
    private int lfdValue = 0;
    private int[] lfdValueBuf = new int[1];

    /**
     * Gate checked by almost every public method; it is set by addTrustFingerDev, setDeviceIndex
     * and openUsbDevice and cleared by the close paths or by a failed setDeviceIndex.
     */
    private boolean opened;
    private boolean scanning;

    /**
     * Cached LED states returned by getLedStatus; they change only when setLedStatus gets 0 from
     * the driver and stay null until then.
     */
    private LedStatus redLedStatus;
    private LedStatus greenLedStatus;
    private int ledMode;

    private int opCount;

    /**
     * Always this instance; the inner tasks and the notify methods reach shared state through it.
     */
    private TrustFingerDevice owner;

    /**
     * Stack index of the caller of checkError, computed once in the static initializer.
     */
    private static int stackDepth;

    /**
     * When true, the close paths ignore the per-slot Android connections and close through the
     * native libusb call instead.
     */
    private boolean locked = false;

    /**
     * Slot of the currently selected device in deviceIndexList.
     */
    private int deviceIndex = 0;

    /**
     * Bit i is set exactly when slot i of deviceIndexList holds a registered device, which limits
     * registration to 32 devices.
     */
    private int deviceIndexUseBit = 0;

    /**
     * Slot list indexed by device index; freed slots hold null so the indexes of other devices do
     * not shift.
     */
    private List<DeviceIndexManage> deviceIndexList = new ArrayList<DeviceIndexManage>(32);

    private DeviceIndexManage currentIndexManage;

    /**
     * Selects per-model behavior across the class; it comes from the UsbDevice, or from
     * libUsbGetMatchPid when a driver is attached for the libusb path.
     */
    private int productId = 0;

    private FilterNative filterNative;

    private boolean capturing;

    /**
     * Firmware version parts parsed lazily from readFwVersion; -1 means not read yet, and the
     * close paths reset them to -1 so the next device is read again.
     */
    private int fwMinVersion = -1;
    private int fwBigVersion = -1;

    private String fwVersionText;

    /**
     * Built once at the scanner size and filled with 0xff; captureRawDataLfd returns this same
     * array whenever the driver yields no data.
     */
    private byte[] blankImage;

    private CaptureCallback captureCallback;

    private CaptureTimer captureTimer;

    // memory buffer of segments
    private static final int maxSegments = 4;
    /**
     * Points at whichever of bufferA and bufferB the display task took last; it is not a copy.
     */
    private byte[] frameBuf = new byte[3200 * 750];
    private byte[] segmentBuf;
    private byte[] segmentOutBuf = new byte[4 * 600 * 1000];
    private byte[] filteredBuf = new byte[3200 * 750];
    private int segmentCount;
    /**
     * Set true by CaptureLoopTask whenever it exits; stopCaptureLoop and closeAll poll it in 50 ms
     * steps.
     */
    private volatile boolean loopDone;
    /**
     * Checked by both tasks on every loop pass; setting it is how forceStopThreadTask and closeAll
     * ask the tasks to end.
     */
    private volatile boolean cancelRequested;
    private int rollingMode;
    private int segmentMode;
    private CaptureLoopTask captureLoopTask;

    /**
     * Static, so one flag is shared by all instances; 0 makes the segment path call
     * initSegmentNative on its next frame.
     */
    private static int initialized = 0;

    private int segmentNum;
    private int rollingNum;
    private int segmentTimeout;
    private int rollingTimeout;
    /**
     * Ranges of this value set fingerTypeMode in startSegmentCapture and choose which device
     * message the notify methods send.
     */
    private int captureType = 0;// 保存需要采集验证图像的类型
    private int captureIndex;
    /**
     * Session timeout measured from the start of ImageDisplayTask; 0 disables the timeout in both
     * display modes.
     */
    private long timeoutMs = 0;
    /**
     * Number of segments a session expects: 1 for capture types 1–20, 2 for types 21 and 25, 4 for
     * types 22 and 23, and 0 for any other type, which accepts any count.
     */
    private int fingerTypeMode = 0;
    private int fingerMask = 0;// feature type to extract (0: none, 1: default, 2: ISO, 3: ANSI)
    private boolean hasFrame = false;// 判断是否采集到图像，以便做超时处理

    /**
     * Two frame slots handed over from the capture loop to the display task. The producer stores
     * only when bufferFree is 1 and then raises frameReady; the consumer takes the slot named by
     * bufferSelect, flips bufferSelect and re-arms the flags. The producer stores the captured
     * array reference, not a copy.
     */
    private byte[] bufferA = new byte[3200 * 750];
    private byte[] bufferB = new byte[3200 * 750];
    private int bufferSelect = 0; // 缓冲区选择标志，0-缓冲区A, 1-缓冲区B
    private Lock bufferLock = new ReentrantLock();
    private volatile int frameReady = 0; // 图像采集完成标志
    private volatile int bufferFree = 1; // 采集缓冲区空闲标志

    /**
     * Segment descriptors of the last frame that produced segments; notifySegmentResult reads them
     * to extract features and to map failures back to finger positions.
     */
    private SegmentImageDesc[] segmentDescs;
    private ImageDisplayTask imageDisplayTask;
    private SegmentImageListener segmentListener;
    private RollingImageListener rollingListener;

    private CaptureCallback captureResultCallback;

    private SdkTaskRunner sdkTask = null;

    private long openTime;
    private long lastFrameTime;
    /**
     * Control array passed to RollingImgNative; startRollingCapture zeroes it and puts fingerMask
     * in element 0.
     */
    private int[] rollingParams = new int[1600];
    /**
     * Output buffer RollingImgNative writes into; the rolling branch may also replace it with the
     * filtered frame.
     */
    private byte[] rollingImage = new byte[3200 * 750];
    private byte[] rollingBuf;
    private SegmentImageDesc[] rollingDescs;
    /**
     * 0 until the rolling branch first calls initRollingNative on this instance.
     */
    private int rollingReady = 0;
    private boolean rollingDone;
    private byte[] spareBuf;

    /**
     * Frame dimensions used by both display modes; startRollingCapture fills them from the device
     * description.
     */
    private int imageWidth;
    private int imageHeight;

    /**
     * One-element out arrays through which the native segmentation and rolling calls return their
     * result counts.
     */
    private int[] segmentCountArr = new int[1];
    private int[] resultCountArr = new int[1];

    /**
     * Three sets of five values written to parameter ids 3–7 by showLcdImage; segmentParams is
     * refreshed from the device by refreshLcdSettings, and lcdParams is replaced by the device's
     * own values on first use.
     */
    private final int[] defaultSegmentParams = { 50, 64, 30, 72, 4 };
    private int[] segmentParams = { 45, 64, 55, 100, 5 };
    private int[] lcdParams = { 50, 64, 30, 72, 4 };
    private boolean lcdParamsLoaded = false;
    private int lastLcdIndex;

    /**
     * Serializes every libusb native call made by this instance so reads, writes, opens and closes
     * from different threads do not interleave.
     */
    private Lock nativeLock = new ReentrantLock();

    public TrustFingerDevice() {
        // Lets code shared with the inner tasks refer to the device through owner.
        this.owner = this;
    }

    @Override
	public String toString() {
    	// Throws DEVICE_NOT_INITIALIZED before a device is added or attached, so the description
    	// is not read while null.
    	if(devDescription==null){
    		checkError(new TrustFingerError(Type.DEVICE_NOT_INITIALIZED.toCode()));
    	}
        return devDescription.toString();
    }

    /**
     * Add a new device to the SDK device list.
     * 
     * @param usbDevice
     *            USB device.
     * @param deviceDriver
     *            Device driver.
     * @param usbConnection
     *            USB connection.
     * @throws TrustFingerException
     *             Throw if add device failed.
     */
    public DeviceIndexManage addTrustFingerDev(UsbDevice usbDevice, DeviceDriver deviceDriver,
    		UsbDeviceConnection usbConnection) throws TrustFingerException {
    	// Only interface 0 is used; a device with no interfaces fails with
    	// DEVICE_GET_INTERFACE_FAIL.
    	if (usbDevice.getInterfaceCount() > 0) {
    		this.usbInterface = usbDevice.getInterface(0);
    	} else {
    		checkError(new TrustFingerError(Type.DEVICE_GET_INTERFACE_FAIL.toCode()));
    	}

    	// Also covers getInterface(0) returning null.
    	if (usbInterface == null) {
    		checkError(new TrustFingerError(Type.DEVICE_GET_INTERFACE_FAIL.toCode()));
    	}

    	// Both endpoints are cleared first so a previous device's endpoints cannot survive. The
    	// scan then keeps the first OUT and the first IN endpoint of the interface, and a device
    	// lacking either one fails.
    	writeEndpoint = null;
    	readEndpoint = null;
    	for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
    		if (writeEndpoint == null && usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_OUT) {
    			writeEndpoint = usbInterface.getEndpoint(i);
    		}
    		if (readEndpoint == null && usbInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
    			readEndpoint = usbInterface.getEndpoint(i);
    		}
    	}

    	if (readEndpoint == null || writeEndpoint == null) {
    		checkError(new TrustFingerError(Type.DEVICE_GET_ENDPOINT_FAIL.toCode()));
    	}

    	// The handles are stored before the description is read because readDeviceDescription
    	// passes this object to the driver, which talks to the device through these fields.
    	this.usbDevice = usbDevice;
    	this.driver = deviceDriver;
    	this.usbConnection = usbConnection;

    	opened = true;
    	this.devDescription = readDeviceDescription();

    	this.imageInfo = new ScannerImageInfo(this.devDescription.getImageWidth(),
    			this.devDescription.getImageHeight(), this.devDescription.getResolution());
    	// Product id comes from the Android UsbDevice here; attachDriver takes it from libusb
    	// instead.
    	productId = usbDevice.getProductId();

    	// Takes the lowest clear bit of deviceIndexUseBit. Example: with bits 0b101, slot 1 is
    	// chosen and the mask becomes 0b111. If all 32 bits are set, no slot is taken and the
    	// previously current manage object is returned.
    	for (int i = 0; i < 32; i++) {
    		if ((this.deviceIndexUseBit & (1 << i)) == 0) {
    			this.deviceIndex = i;
    			this.currentIndexManage = new DeviceIndexManage(this.deviceIndex, this.usbDevice, this.driver,
    					this.usbConnection, this.usbInterface, this.readEndpoint, this.writeEndpoint, this.imageInfo,
    					this.devDescription);
    			// A slot freed by deleteDeviceIndex is reused in place; otherwise the entry is
    			// appended at the end of the list.
    			if (this.deviceIndex < deviceIndexList.size()) {
    				deviceIndexList.set(this.deviceIndex, this.currentIndexManage);
    			} else {
    				deviceIndexList.add(this.deviceIndex, this.currentIndexManage);
    			}
    			// Marks the slot used so setDeviceIndex accepts this index and the next
    			// registration skips it.
    			this.deviceIndexUseBit |= 1 << i;
    			break;
    		}
    	}
    	Log.i("TrustFingerDevice", "mCurrentDevIndex:" + deviceIndex + ", mDeviceIndexUseBit:" + this.deviceIndexUseBit);
    	return this.currentIndexManage;
    }
    
    /**
     * Get the current device index.
     *
     * @return
     *        Returns the current device index.
     */
    public int getDeviceIndex() {
    	return this.deviceIndex;
    }
    
    /**
     * Get the size of manage Array.
     *
     * @return
     *       Returns the array size of manage..
     */
    public int getIndexManageArraySize() {
    	if( this.deviceIndexList != null ) {
    		return this.deviceIndexList.size();
    	} else {
    		return 0;
    	}	
    }
    
    /**
     * Set the current device by index.
     *
     * @param index
     *         The index value that need to be set.
     * @return
     *        Returns 0 if seccess, otherwise returns -1.
     */
    public int setDeviceIndex(int index) {
        boolean ret = false;
        
    	// Succeeds only when the slot's bit is set. It then copies all handles of that slot into
    	// the current fields, so later captures, LED calls and closes act on that device.
    	if ((this.deviceIndexUseBit & (1 << index)) == (1 << index) ) {
    		this.deviceIndex = index;
    		final DeviceIndexManage de = this.deviceIndexList.get(this.deviceIndex);
    		
    		this.usbDevice = de.getUsbDevice();
            this.driver = de.getDriver();
    		this.usbConnection = de.getConnection();
    		this.usbInterface = de.getInterface();
    		this.readEndpoint = de.getReadPoint();
    		this.writeEndpoint = de.getWritePoint();
    		this.devDescription = de.getDevDescription();
    		this.imageInfo = de.getImageInfo();
    		// Product id is re-read from the stored UsbDevice so the per-model branches follow the
    		// selected device.
    		productId = usbDevice.getProductId();
    		opened = true;
    		ret = true;
    	}else {
    		// On a miss, opened is cleared, so later calls fail with DEVICE_NOT_OPENED until a
    		// valid index is selected.
    		Log.e("TrustFingerDevice", "DeviceIndex not mach!");
    		opened = false;
    		ret = false;
    	}
    	
    	return ret == true ? 0 : -1;
    }
    
    /**
     * Delete the device that need to be closed by the specified index.
     *
     * @param index
     *         The index value that need to be closed.
     * @return
     *        Returns 0 if seccess, otherwise returns -1.
     */
    public int deleteDeviceIndex(int index) {
        boolean ret = false;
        
        // Rejects indexes past the list size before the bit test.
        if( index > this.deviceIndexList.size() ) {
        	Log.e("TrustFingerDevice", "DeviceIndex out of range!");
        	return -1;
        }
        
    	if( (this.deviceIndexUseBit & (1 << index)) == (1 << index) ) {
    		// Sets the slot to null instead of removing it, so other devices keep their indexes;
    		// clearing the bit lets addTrustFingerDev reuse the slot.
    		this.deviceIndexList.set(index, null);
    		this.deviceIndexUseBit &= ~(1 << index);
    		ret = true;
    	} else {
    		Log.e("TrustFingerDevice", "DeviceIndex not mach!");
    		ret = false;
    	}
    	
    	return ret == true ? 0 : -1;
    }

    public final UsbDevice getUsbDevice() {
        return this.usbDevice;
    }

    public final UsbDeviceConnection getUsbConnection() {
        return usbConnection;
    }

    private UsbInterface getUsbInterface() {
        return usbInterface;
    }

    public final UsbEndpoint getReadEndpoint() {
        return readEndpoint;
    }

    public final UsbEndpoint getWriteEndpoint() {
        return writeEndpoint;
    }

    public final void setLfdValue(int value) {
        this.lfdValue = value;
    }

    private int getLfdValue() {
        return this.lfdValue;
    }

    /**
     * The driver builds the description by talking to the device through this object, so the
     * connection fields must already be set.
     */
    private DeviceDescription readDeviceDescription() throws TrustFingerException {
        return this.driver.getDescription(this);
    }

    /**
	 * @return
	 * Returns the DeviceDescription of the target device.
	 */
	public DeviceDescription getDeviceDescription() {
        return this.devDescription;
    }

    /**
     * this method is used for setting LED light states
     * @param ledIndex
     *            : RED or GREEN LED
     * @param ledStatus
	 *            LED status
	 * @return int
	 * @throws TrustFingerException
	 */
	public int setLedStatus(LedIndex ledIndex, LedStatus ledStatus) throws TrustFingerException {
		int result;
		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}
		// The cache is updated only when the driver returns 0, so getLedStatus keeps reporting the
		// last state the driver accepted.
		result = this.driver.setLed(this, ledIndex, ledStatus);
		if (result == 0) {
			if (ledIndex == LedIndex.RED) {
				this.redLedStatus = ledStatus;
			} else {
				this.greenLedStatus = ledStatus;
			}
		}

		return result;
	}
    
	/**
	 * this method is used for setting LED light states
	 * 
	 * @param ledIndex
	 *            LED index
	 * @param ledStatus
	 *            LED status
	 * @return int
	 * @throws TrustFingerException
	 */
	public int setLed(int ledIndex, int ledStatus) throws TrustFingerException {
		int result;
		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}
		// Passes the raw LED values to driver.invokeApi and leaves the cached LED states
		// unchanged.
		result = this.driver.invokeApi(this, ledIndex, ledStatus);
		return result;
	}
    
    /**
	 * get the value of LED
	 * 
	 * @param ledIndex
	 *            : RED or GREEN LED
	 * @return LedStatus
	 * @throws TrustFingerException
	 */
	public LedStatus getLedStatus(LedIndex ledIndex) throws TrustFingerException {
		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}

		// The driver is queried, but its result is not used; the return value comes from the cache
		// kept by setLedStatus.
		this.driver.getLedStatus();
		LedStatus status;

		if (ledIndex == LedIndex.RED) {
			status = this.redLedStatus;
		} else {
			status = this.greenLedStatus;
		}

		return status;
	}
    
    
    /**
     * get the multiple raw datas
     * @param index
     *            finger index
     * @return byte[] raw gray image data
     * @throws TrustFingerException
     */
    public byte[] captureSpecifiedRawData(int index) {
    	byte[] rawData = null;

		// Only product 0x1063 supports this capture; other products get API_NOT_SUPPORTED through
		// checkError and null otherwise.
		if (productId == 0x1063) {
			rawData = UsbFingerDriver2.captureFingerImages(this, index);
		} else {
			checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
		}

		return rawData;
    }

    /**
     * get the multiple raw datas
     * @param index
     *            finger index
     * @return byte[] raw gray image data
     * @throws TrustFingerException
     */
    public byte[] captureSpecifiedRawData(MultiFingerIndex index) {
    	return captureSpecifiedRawData(index.getIndex() );
    }
    
    /**
     * get the finger status
     * 
     * @return the status code, or the API_NOT_SUPPORTED code for other devices
     */
    private int getFingerStatus() {
    	// Starts as the API_NOT_SUPPORTED code, so products other than 0x1063 get that code as the
    	// status.
    	int ret = Type.API_NOT_SUPPORTED.toCode();

		if (productId == 0x1063) {
			ret = UsbFingerDriver2.runLongCommand(this);
		}

		return ret;
	}

    /**
     * capture raw data from the driver of the 0x1063 device.
     * @return byte[] raw data of image, or null for other devices
     */
    private byte[] captureRawDataNative() {
        if (productId == 0x1063) {
            return UsbFingerDriver2.getCallerName();
        } else {
            return null;
        }

    }

    private static void warmUp() {
    }

    /**
     * judge and warm up the capturing device
     * @return boolean whether the device is responsible
     * @throws TrustFingerException
     *             if device not opened
     */
    private boolean isDeviceReady() throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }
        boolean result = false;

        // Readiness is whatever driver.openDevice reports for the current device.
        result = this.driver.openDevice(this);
        return result;
    }

    private void startCaptureTimer(CaptureCallback callback, int timeout) {
        this.captureCallback = callback;
        // The second constructor argument is ignored, so the timer always ticks once per second
        // until the timeout passes.
        this.captureTimer = new CaptureTimer(timeout, 1000);
        this.captureTimer.start();
    }

    final class CaptureTimer extends CountDownTimer {

        public CaptureTimer(long millisInFuture, long countDownInterval) {
            // The requested interval is dropped and 1000 ms is passed to CountDownTimer.
            super(millisInFuture, 1000);
        }

        @Override
        public final void onTick(long millisUntilFinished) {
            if (!opened) {
                checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
            }
            // Each tick asks the driver whether the device is ready; on the first true answer one
            // frame is captured, its result is discarded, and cancelling the timer is posted so it
            // runs after this tick returns.
            boolean finger = driver.openDevice(TrustFingerDevice.this);
            if (finger) {
                // capture one frame, then stop the timer
                captureRawData();
                new Handler().post(new Runnable() {
                    @Override
                    public final void run() {
                        captureTimer.cancel();
                    }
                });
            }
        }

        @Override
        public final void onFinish() {
        }

    }

    /**
     * Try to capture image until get a good quality image or timeout.
     * @param timeout
     *            Time to capture image
     * @return Captured raw data
     * @throws TrustFingerException
     *             if capture image failed
     */
    public byte[] captureRawData(long timeout) throws TrustFingerException {
        // Repeats single captures until a frame scores at least 50 or the deadline passes.
        // Example: a timeout of 3000 sets the deadline 3000 ms from now. A timeout of 0 still
        // makes one attempt. The last frame is returned even when it scored below 50.
        this.lfdValueBuf[0] = this.lfdValue;
        byte[] imgData = null;
        final long endTime = System.currentTimeMillis() + timeout;
        for(;;){
            imgData = captureRawDataLfd(this.lfdValueBuf);

            if (imgData != null) {
                // rawDataQuality throws INVALID_PARAM_VALUE when the frame length differs from
                // width times height in imageInfo.
                if( rawDataQuality(imgData) >= 50 ){
                    break;
                }
            }

            if (System.currentTimeMillis() >= endTime) {
                break;
            }
        }
        return imgData;
    }

    /**
	 * Capture image data from the device.
	 * 
	 * @return
	 * Captured image.
	 * @throws TrustFingerException
	 */
	public byte[] captureRawData() throws TrustFingerException {
        // Reloaded before each capture because captureRawDataLfd overwrites element 0.
        this.lfdValueBuf[0] = this.lfdValue;
        return captureRawDataLfd(this.lfdValueBuf);
    }

    public byte[] captureImgData(int[] qvalue) throws TrustFingerException {
		byte[] rawData = null;
		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}

		// The bytes come from driver.readTemplate, not from the image capture path.
		rawData = this.driver.readTemplate(this);

		return rawData;
	}
    
    public int reBootToBoot() throws TrustFingerException {
		int ret = 0;

		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}

		// Returns the value of driver.getDeviceState for the current device.
		ret = this.driver.getDeviceState(this);

		return ret;
	}
    
    public String readFwVersion() throws TrustFingerException {
		String result = "null";

		if (!this.opened) {
			checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
		}

		// The driver's getSerialNumber supplies the string; captureRawDataLfd parses it as two
		// comma-separated parts whose dots are removed.
		result = this.driver.getSerialNumber(this);

		return result;
	}
     
    /**
     * Capture raw data with the specified LFD level.
     * @param level
     *            LFD level array, updated with the capture status
     * @return Gray raw data.
     */
    public byte[] captureRawDataLfd(int[] level) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }
        byte[] rawData = null;
        byte[] filteredData = null;
        int imageWidth = this.devDescription.getImageWidth();
        int imageHeight = this.devDescription.getImageHeight();
        
        // Only the 0x1023 product with sensor width 1 and height 80 checks firmware, to choose
        // between getRawInfo and captureImage.
        if (productId == 0x1023 && this.driver.getSensorWidth() == 1 && this.driver.getSensorHeight() == 80 ) {
        	// The version is parsed once and cached until a close resets both parts to -1.
        	if( fwMinVersion < 0 || fwBigVersion < 0 ) {
        		String fwVersion = this.readFwVersion();
        		// Text before the first comma, with dots removed, becomes the big version, and
        		// text after the comma becomes the minor version. Example: "4.2,1.4" gives 42 and
        		// 14. A string without a comma makes substring throw.
        		String firmwareBigVersion = fwVersion.substring(0, fwVersion.indexOf(",") ).replace(".", "");
        		fwBigVersion = Integer.parseInt(firmwareBigVersion);
        		String firmwareMinVersion = fwVersion.substring(fwVersion.indexOf(",") + 1 ).replace(".", "");
        		fwMinVersion = Integer.parseInt(firmwareMinVersion);
        	}
        	
        	// Both parts are compared separately: 42 and 14 uses getRawInfo, while 43 and 13 falls
        	// back to captureImage.
        	if( fwBigVersion >= 42 && fwMinVersion >= 14 ) {
            	rawData = this.driver.getRawInfo(this);
            } else {
            	rawData = this.driver.captureImage(this, level);
            }
        } else {
        	rawData = this.driver.captureImage(this, level);
        }

        // Element 0 is set to 1 whatever the outcome, which is why callers refill it from lfdValue
        // before each capture.
        level[0] = 1;

        if (rawData == null) {
            // A failed capture returns an all-0xff image at the described size instead of null.
            // The array is built once and the same one is handed out each time, so callers should
            // not modify it.
            if (this.blankImage == null) {
                this.blankImage = new byte[imageWidth * imageHeight];
                Arrays.fill(this.blankImage, (byte) 0xff);
            }

            filteredData = this.blankImage;
        } else {
            // A two-element level array gets its status in element 1 instead.
            if (level.length > 1) {
                level[1] = 1;
            } else {
                level[0] = 1;
            }

            // Frames from 0x1032 and 0x1033 are returned unprocessed.
            if (productId == 0x1032 || productId == 0x1033) {
                filteredData = rawData;
            } else if (productId == 0x1023
                    && ((this.driver.getSensorWidth() == 5 && this.driver.getSensorHeight() == 56) || (this.driver.getSensorWidth() == 1 && this
                            .driver.getSensorHeight() == 80))) {
            	// For the 0x1023 sensor variants, the last argument to pelnofenImgPro is 79 for
            	// the width-1, height-80 sensor on firmware 42/14 or later, and 80 in every other
            	// case.
            	if( this.driver.getSensorHeight() == 80 && fwBigVersion >= 42 && fwMinVersion >= 14 ) {
            		filteredData = pelnofenImgPro(rawData, imageWidth, imageHeight, 79);
            	} else {
            		filteredData = pelnofenImgPro(rawData, imageWidth, imageHeight, 80);
            	}
            } else if (productId == 0x1124) {
				// 0x1124 frames are written into a fresh buffer of the described size by
				// detectImageNoise, whose return code is ignored.
				filteredData = new byte[this.devDescription.getImageWidth() * this.devDescription.getImageHeight()];
				detectImageNoise(rawData, filteredData, this.devDescription.getImageWidth(),
						this.devDescription.getImageHeight());
			} else {
                filteredData = rawData;
            }
        }

        return filteredData;
    }

    /**
     * get the captured bmpData, a common format for fingeprint image
     * @return byte[] bmp data of image
     * @throws TrustFingerException
     *             if capture image failed
     */
    public byte[] captureBmpData() throws TrustFingerException {
        this.lfdValueBuf[0] = this.lfdValue;
        return captureBmpDataLfd(this.lfdValueBuf);
    }

    /**
     * @param level
     *            LFD level array
     * @return bmp data of Image
     */
    public byte[] captureBmpDataLfd(int[] level) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }
        byte[] rawData = null;
        byte[] bmpData = null;

        rawData = captureRawDataLfd(level);
        // Converts at the dimensions and resolution in imageInfo, which addTrustFingerDev sets
        // together with the description.
        bmpData = raw2Bmp(rawData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
                this.imageInfo.getResolution());

        return bmpData;
    }

    /**
	 * Convert raw image to BMP image.
	 * 
	 * @param rawData
	 *            Raw data of image.
	 * @param width
	 *            Image width.
	 * @param height
	 *            Image height.
	 * @param dpi
	 *            Image resolution.
	 * @return
	 * Returns corresponding image data.
	 */
    public byte[] rawToBmp( byte[] rawData, int width, int height, int dpi ) {
    	return raw2Bmp(rawData, width, height, dpi);
    }
    
    public byte[] bmpToRaw( byte[] bmpData ) {
    	return bmp2Raw(bmpData);
    }
    
    public byte[] rawToWsq( byte[] data, int width, int height, int dpi ) {
    	// Uses a bit rate of 1.125 and the comment "WSQ".
    	return rawToWsq(data, width, height, 1.125, dpi, "WSQ");
    }
    
    public byte[] rawToWsq( byte[] data, int width, int height, int dpi, int mode ) {
    	// Mode 0, 1 or 2 picks 1.125, 0.75 or 0.9375. The check rejects a null image, a wrong
    	// length and modes above 2, but a negative mode passes it and fails at the array index.
    	final double[] bitrates = { 1.125, 0.75, 0.9375 };
    	if (data == null || data.length != width * height || mode > 2) {
    		checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
    	}
    	
    	return rawToWsq(data, width, height, bitrates[mode], dpi, "WSQ");
    }
    
    public byte[] rawToWsq( byte[] data, int width, int height, double bitrate, int resolution, String format ) {
    	byte[] rawData = null;
    	// Only the 0x1023 sensor with width 5 and height 56 is processed with pelnofenImgPro
    	// before encoding; a null result from that step returns null without encoding.
    	if (productId == 0x1023) {
			if (this.driver.getSensorWidth() == 5 && this.driver.getSensorHeight() == 56) {
				rawData = pelnofenImgPro(data, width, height, 80);
				if (rawData == null) {
					return null;
				}
				data = rawData;
			} 
		}
    	
    	return wsqEncodeStream( data, width, height, bitrate, resolution, format );
    }

    public byte[] rawToANSI( byte[] rawData, int width, int height, int dpi,
                             FingerPosition fingerPos, ImgCompressAlg alg ) {
    	// Defaults to inches and a ratio of 1.
    	return rawToANSI( rawData, width, height, dpi, Unit.INCH, 1, fingerPos, alg );
    }
    
    public byte[] rawToANSI( byte[] rawData, int width, int height, int dpi, Unit unit, float ratio,
                             FingerPosition fingerPos, ImgCompressAlg alg ) {
    	byte[] isoOrAnsi = null;
    	byte[] wsqData = null;
    	Result result;
    	// Quality is scored on the uncompressed pixels before any encoding; the four-argument
    	// rawDataQuality throws when the length differs from width times height.
    	int qualityScore = rawDataQuality(rawData, width, height, dpi);
    	if (ImgCompressAlg.COMPRESSED_WSQ.equals(alg) ) {
    		// For WSQ, the record is built from the encoded stream at bit rate 1.125 rather than
    		// from raw pixels.
    		wsqData = wsqEncodeStream(rawData, width, height, 1.125, dpi, "WSQ");
    		result = raw2ANSI(wsqData, width, height, fingerPos.getPosition(), dpi, unit.getUnit(),
    						alg.getImgCompressAlg(), ratio, qualityScore );
    	} else {
    		result = raw2ANSI(rawData, width, height, fingerPos.getPosition(), dpi,
    						unit.getUnit(), alg.getImgCompressAlg(), ratio, qualityScore );
    	}
        
    	// Returns null when the native builder reports any error.
    	if (result.error == 0) {
    		isoOrAnsi = (byte[]) result.data;
    	}
    	
        return isoOrAnsi;
    }

    public byte[] rawToISO( byte[] rawData, int width, int height, int dpi,
                            FingerPosition fingerPos, ImgCompressAlg alg ) {
    	// Defaults to inches and a ratio of 15.
    	return rawToISO( rawData, width, height, dpi, Unit.INCH, 15, fingerPos, alg );
    }

    public byte[] rawToISO( byte[] rawData, int width, int height, int dpi, Unit unit, float ratio,
                            FingerPosition fingerPos, ImgCompressAlg alg ) {
    	byte[] isoOrAnsi = null;
    	byte[] oribin = rawData;
    	byte[] wsqData = null;
    	Result result;
    	// Brightness from the histogram decides the value written into byte 17 of the record
    	// below.
    	int bright = CommonUtil.imageHistogram( rawData );
    	int qualityScore = rawDataQuality(rawData, width, height, dpi);
    	
    	if (ImgCompressAlg.COMPRESSED_WSQ.equals(alg) ) {
    		// The bit rate shrinks as the ratio grows: with the default ratio of 15 it is 11.25 /
    		// 15 = 0.75.
    		wsqData = wsqEncodeStream(rawData, width, height, 11.25 / ratio, dpi, "WSQ");
    		result = raw2ISO(wsqData, width, height, fingerPos.getPosition(), dpi, unit.getUnit(),
    				alg.getImgCompressAlg(), ratio, qualityScore );
    	} else {
    		result = raw2ISO(rawData, width, height, fingerPos.getPosition(), dpi,
    				unit.getUnit(), alg.getImgCompressAlg(), ratio, qualityScore );
    	}
        
    	if (result.error == 0) {
    		isoOrAnsi = (byte[]) result.data;
    		
    		// Byte 17 becomes 31 for images brighter than 199 and 30 (0x1e) otherwise.
    		if (bright > 199) {
                isoOrAnsi[17] = 31;
            } else {
                isoOrAnsi[17] = 0x1e;
            }
        	
    		// NFIQ is computed on the original raw pixels; getNfiqScore checks them against the
    		// imageInfo size, so a raw image of another size throws here.
    		final int nfiq_score = getNfiqScore(oribin);
    		
        	int qualityScore_nfiq = 0;
            if (nfiq_score > 0) {
                // Example: NFIQ 2 and quality 80 give (5 - 2) * 20 + 80 / 5 = 76. A non-positive
                // NFIQ leaves the value at 0.
                qualityScore_nfiq = (5 - nfiq_score) * 20 + qualityScore / 5;
            }
            
            isoOrAnsi[39] = (byte) qualityScore_nfiq;
    	}
    	
        return isoOrAnsi;
    }

    /**
     * the method used to obtain an ISO format image
     * @return the isoData
     * @throws TrustFingerException
     */
    public byte[] captureISOData(FingerPosition fingerPos, ImgCompressAlg alg)
                                                                              throws TrustFingerException {
        // Uses the stored level and forwards to the level-taking variant.
        this.lfdValueBuf[0] = this.lfdValue;
        return captureISODataLfd(fingerPos, alg, this.lfdValueBuf);
    }

    /**
     * the method used to obtain an ISO format image
     * @return the isoData
     * @throws TrustFingerException
     */
    public byte[] captureISODataLfd(FingerPosition fingerPos, ImgCompressAlg alg, int[] level)
                                                                                       throws TrustFingerException {

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        byte[] rawData = null;
        byte[] isoData = null;

        // Captures one frame and wraps it at the scanner's size and resolution.
        rawData = captureRawDataLfd(level);
        isoData = rawToISO(rawData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
                this.imageInfo.getResolution(), fingerPos, alg);

        return isoData;
    }

    /**
     * the method used to obtain an ANSI format image
     * @return the ansiData
     * @throws TrustFingerException
     */
    public byte[] captureANSIData(FingerPosition fingerPos, ImgCompressAlg alg)
                                                                               throws TrustFingerException {
        // Uses the stored level and forwards to the level-taking variant.
        this.lfdValueBuf[0] = this.lfdValue;
        return captureANSIDataLfd(fingerPos, alg, this.lfdValueBuf);
    }

    /**
     * the method used to obtain an ANSI format image
     * @return the ansiData
     * @throws TrustFingerException
     */
    public byte[] captureANSIDataLfd(FingerPosition fingerPos, ImgCompressAlg alg, int[] level)
                                                                                        throws TrustFingerException {

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        byte[] rawData = null;
        byte[] ansiData = null;

        // Captures one frame and wraps it at the scanner's size and resolution.
        rawData = captureRawDataLfd(level);
        ansiData = rawToANSI(rawData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
                this.imageInfo.getResolution(), fingerPos, alg);

        return ansiData;
    }

    /**
     * get the captured wsqData, a common format for fingeprint image
     * @return byte[] wsq data of image
     * @throws TrustFingerException
     *             if capture image failed
     */
    public byte[] captureWSQData() throws TrustFingerException {
        this.lfdValueBuf[0] = this.lfdValue;
        return captureWSQDataLfd(this.lfdValueBuf);
    }

    /**
     * @param level
     *            LFD level array
     * @return WSQ data of Image
     */
    public byte[] captureWSQDataLfd(int[] level) throws TrustFingerException {
        // The default WSQ bit rate here is 0.75, not the 1.125 used by rawToWsq.
        return captureWSQDataLfd(level, 0.75, "WSQ");
    }

    /**
     * @param level
     *            LFD level array
     * @param bitrate
     *            WSQ bit rate
     * @param format
     *            WSQ comment
     * @return WSQ data of Image
     */
    public byte[] captureWSQDataLfd(int[] level, double bitrate, String format)
                                                                               throws TrustFingerException {

        byte[] rawData = null;
        byte[] wsqData = null;

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        // rawToWsq may preprocess the frame again for the 0x1023 width-5 sensor before encoding.
        rawData = captureRawDataLfd(level);
        if (rawData == null) {
            return null;
        }

        wsqData = rawToWsq(rawData, this.imageInfo.getWidth(), this.imageInfo.getHeight(), bitrate,
                this.imageInfo.getResolution(), format);

        return wsqData;
    }

    /**
     * Get image information
     * @return Image information
     */
    public ScannerImageInfo getImageInfo() {
        return this.imageInfo;
    }

    /**
     * Extract fingerprint feature from scanned image
     * 
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */
    public byte[] extractFeature(FingerPosition fingerPos) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        if (fingerPos == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Captures a fresh frame with the stored level and extracts from it at the imageInfo size
        // and resolution.
        byte[] imgData = captureRawData();
        Result res = extractFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
                this.imageInfo.getHeight(), this.imageInfo.getResolution());

        // Any native code other than success is turned into the matching exception type, or
        // UNKNOW_TYPE for codes Type does not know.
        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
     * Extract fingerprint feature from the specified image.
     * 
     * @param imgData
     *            Fingerprint image data.
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */
    public byte[] extractFeature(byte[] imgData, FingerPosition fingerPos)
                                                                          throws TrustFingerException {

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        // The image must be exactly width times height of the current scanner, so images from
        // another device size are rejected.
        if (imgData == null || fingerPos == null
                || imgData.length != this.imageInfo.getWidth() * this.imageInfo.getHeight()) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        Result res = extractFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
                this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;

    }

    /**
     * Extract China GongAn feature from scanned image
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */
    private byte[] extractChinaGAFeature(FingerPosition fingerPos) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        // Uses the current frame without a null check on fingerPos, unlike the public extract
        // methods.
        final byte[] imgData = captureRawData();
    	final Result res = extractChinaGAFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
    			this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
     * Extract ANSI feature from the scanned image
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */

    public byte[] extractANSIFeature(FingerPosition fingerPos) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        if (fingerPos == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Captures a fresh frame with the stored level; native errors become exceptions.
        final byte[] imgData = captureRawData();
    	final Result res = extractANSIFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
    			this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
     * Extract ANSI feature from the specified image
     * @param imgData
     *            Fingerprint image data.
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */

    public byte[] extractANSIFeature(byte[] imgData, FingerPosition fingerPos)
                                                                              throws TrustFingerException {

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        // Same size rule as the other image-taking extract methods: length must equal the
        // imageInfo width times height.
        if (imgData == null || fingerPos == null
                || imgData.length != this.imageInfo.getWidth() * this.imageInfo.getHeight()) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }
        final Result res = extractANSIFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
        		this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
     * Extract ISO feature from the scanned image
     * 
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */

    public byte[] extractISOFeature(FingerPosition fingerPos) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        if (fingerPos == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // After extraction, byte 26 of the template is overwritten with a score combined from NFIQ
        // and image quality.
        final byte[] imgData = captureRawData();
    	final Result res = extractIsoFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
    			this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        byte[] rawdata = null;
        rawdata = (byte[]) res.data;
        if (rawdata != null) {
            final int nfiq_score = getNfiqScore(imgData);
            // Example: NFIQ 3 and quality 60 give 2 * 20 + 12 = 52. This overload applies the
            // formula for every NFIQ value, including 0.
            rawdata[26] = (byte) ((5 - nfiq_score) * 20 + rawDataQuality(imgData) / 5);
        }

        return rawdata;
    }

    /**
     * Extract FMCC feature from the scanned image
     * 
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */

    public byte[] extractFmccFeature(FingerPosition fingerPos) throws TrustFingerException {
        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        if (fingerPos == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Captures a fresh frame with the stored level; native errors become exceptions.
        byte[] imgData = captureRawData();
    	final Result res = extractFmccFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
    			this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
     * Extract ISO feature from the specified image
     * @param imgData
     *            Fingerprint image data.
     * @param fingerPos
     *            {@link FingerPosition} Finger position of this image.
     * @return Fingerprint feature
     * @throws TrustFingerException
     */
    public byte[] extractISOFeature(byte[] imgData, FingerPosition fingerPos)
                                                                             throws TrustFingerException {

        if (!this.opened) {
            checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
        }

        if (imgData == null || fingerPos == null
                || imgData.length != this.imageInfo.getWidth() * this.imageInfo.getHeight()) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }
        final Result res = extractIsoFeatureNative(fingerPos.getPosition(), imgData, this.imageInfo.getWidth(),
        		this.imageInfo.getHeight(), this.imageInfo.getResolution());

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        byte[] rawdata = null;
        rawdata = (byte[]) res.data;
        if (rawdata != null) {
            // Byte 26 gets (5 - NFIQ) * 20 + quality / 5 when NFIQ is positive and 0 otherwise.
            final int nfiq_score = getNfiqScore(imgData);
            int qualityScore_nfiq = 0;
            if (nfiq_score > 0) {
                final int score = rawDataQuality(imgData);
                qualityScore_nfiq = (5 - nfiq_score) * 20 + score / 5;
            }
            rawdata[26] = (byte) qualityScore_nfiq;
        }

        return rawdata;
    }

    /**
	 * Generalize template.
	 * 
	 * @param capture
	 *            Capture template.
	 * @param verify
	 *            Verify Template.
	 * @param update
	 *            Update template.
	 * @return
	 * Generalization template.
	 * @throws TrustFingerException
	 */
	public byte[] generalizeTemplate(byte[] capture, byte[] verify, byte[] update)
                                                                                  throws TrustFingerException {

        // All three templates are required; the native merge result is returned as is when it
        // reports success.
        if (capture == null || verify == null || update == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        final Result res = generalizeTemplateNative(capture, verify, update);

        if (res.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(res.error));
        }

        return (byte[]) res.data;
    }

    /**
	 * Get image quality from the specified image
	 * 
	 * @param imgData
	 *            Fingerprint image data.
	 * @return Fingerprint image quality score.
	 * @throws com.pelnofen.trustfinger.sdk.TrustFingerException
	 */
	public int rawDataQuality(byte[] imgData) throws TrustFingerException {

        // Scores at the current scanner size and resolution; the four-argument overload takes
        // explicit dimensions.
        if (imgData == null || imgData.length != this.imageInfo.getWidth() * this.imageInfo.getHeight()) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        final int ret = rawDataQualityNative(imgData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
        		this.imageInfo.getResolution());

        return ret;
    }
    
    public int rawDataQuality(byte[] imgData, int width, int height, int dpi) throws TrustFingerException {

        if (imgData == null || imgData.length != width * height) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        final int ret = rawDataQualityNative(imgData, width, height, dpi);

        return ret;
    }	

    private int getNfiqQuality(byte[] imgData, int width, int height, int dpi) throws TrustFingerException {

        if (imgData == null || imgData.length != width * height) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Calls the native NFIQ after the same length check as the quality methods.
        final int nfiq = getNFIQQualityNative(imgData, width, height, dpi);

        return nfiq;
    }

    public int getNfiqScore(byte[] imgData) throws TrustFingerException {

        if (imgData == null || imgData.length != this.imageInfo.getWidth() * this.imageInfo.getHeight()) {

            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Validates against imageInfo, then getNfiqQuality repeats the check with the same
        // dimensions.
        final int nfiq = getNfiqQuality(imgData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
        		this.imageInfo.getResolution());

        return nfiq;
    }

    /**
	 * get the image quality of the scanned image
	 * @param bmpData
	 *            the bmp data of fingerprint image
	 * @return image quality score
	 * @throws com.pelnofen.trustfinger.sdk.TrustFingerException
	 */
	public int bmpDataQuality(byte[] bmpData) throws TrustFingerException {
        int score = 0;

        if (bmpData == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Returns 0 instead of throwing when the BMP cannot be converted or decodes to a different
        // size than the scanner image.
        byte[] rawData = bmp2Raw(bmpData);
        if (rawData != null && rawData.length == this.imageInfo.getWidth() * this.imageInfo.getHeight()) {
            score = rawDataQualityNative(rawData, this.imageInfo.getWidth(), this.imageInfo.getHeight(),
            		this.imageInfo.getResolution());
        }

        return score;
    }

    /**
     * close the fingerprint capturing device
     * @throws TrustFingerException
     *             if usb device cannot be found or device cannot be closed
     */
    public synchronized void close(int devIndex) throws TrustFingerException {
    	// Without the locked mode, the index is selected first so the current fields describe that
    	// device. If the index is not registered, setDeviceIndex clears opened and
    	// DEVICE_ALREADY_CLOSED is thrown before any handle is released.
    	if (!this.locked) {
    		setDeviceIndex(devIndex);
    		// Firmware parts are reset so captureRawDataLfd reads the version again for the next
    		// device.
    		this.fwMinVersion = -1;
            this.fwBigVersion = -1;
            if (usbDevice != null) {
                if (usbConnection != null) {
                    if (opened) {
                        // Closing the connection and freeing the slot happen together; the freed
                        // bit lets addTrustFingerDev reuse the index.
                        usbConnection.close();
                        opened = false;
                        this.deleteDeviceIndex(devIndex);
                    } else {
                        checkError(new TrustFingerError(Type.DEVICE_ALREADY_CLOSED.toCode()));
                    }
                    usbConnection = null;
                } else {
                    checkError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
                }
                usbDevice = null;
            } else {
                checkError(new TrustFingerError(Type.DEVICE_NOT_OPENED.toCode()));
            }
    	} else {
    		// In the locked mode the index is ignored: libusb is closed, and every slot and bit is
    		// dropped.
    		closeUsbDevice();
    		this.opened = false;
    		deviceIndexList.clear();
    		this.deviceIndexUseBit = 0;
    	}
    }

    /**
     * close all fingerprint devices
     * @throws TrustFingerException
     *             if device cannot be closed
     */

    public void closeAll() throws TrustFingerException {
        // Resets the firmware cache, then stops background work before closing connections.
        this.fwMinVersion = -1;
        this.fwBigVersion = -1;

        synchronized (this) {
            if (sdkTask != null) {
                sdkTask.stop();
            }

            // The display task is cancelled with interruption, and cancelRequested is also set
            // because its loop checks that flag on each pass.
            if (this.imageDisplayTask != null
                    && this.imageDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.imageDisplayTask.cancel(true);
                this.cancelRequested = true;
            }

            // Waits in 50 ms steps until the capture loop reports loopDone, so no frame read is in
            // flight when the connections close; the wait happens while holding this object's
            // monitor.
            if (this.captureLoopTask != null
                    && this.captureLoopTask.getStatus() != AsyncTask.Status.FINISHED) {

                this.cancelRequested = true;
                while (!this.loopDone) {
                    if (this.captureLoopTask != null) {
                        this.cancelRequested = true;
                        this.captureLoopTask.cancel(false);
                    }

                    try {
                        Thread.sleep(50);
                    } catch (final InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            
            if (!this.locked) {
            	DeviceIndexManage deIndexTmp;
            	if (deviceIndexList.size() > 0) {
            		// Each non-null slot is selected and its connection is closed. A slot missing
            		// its device or connection throws out of the loop, leaving later slots open
            		// and the list uncleared.
            		for (int i = 0; i < deviceIndexList.size(); i++) {
                    	deIndexTmp = deviceIndexList.get(i);
                    	if (deIndexTmp == null) {
                    		continue;
                    	}
                    	setDeviceIndex(i);
                    	if (deIndexTmp.getUsbDevice() != null) {
                            if (deIndexTmp.getConnection() != null) {
                            	deIndexTmp.getConnection().close();
                            	Log.i("TrustFingerDevice", "closeAll: index:" + i + ", close success.");
                                opened = false;
                            } else {
                                checkError(new TrustFingerError(Type.DEVICE_ALREADY_CLOSED.toCode()));
                            }
                            deIndexTmp.setConnection(null);
                        } else {
                            checkError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode())); 
                        }
                    	deIndexTmp.setUsbDevice(null);
                    }
            		//clear
                    deviceIndexList.clear();
                    this.deviceIndexUseBit = 0;
            	} 
            } else {
            	closeUsbDevice();
        		this.opened = false;
        		deviceIndexList.clear();
        		this.deviceIndexUseBit = 0;
            }
        }
    }
    
    public void close() throws TrustFingerException {
    	 // Closes connections the same way as closeAll, but does not stop the background tasks or
    	 // reset the firmware version cache.
    	 synchronized (this) {
    		if (!this.locked) {
            	DeviceIndexManage deIndexTmp;
        		if (deviceIndexList.size() > 0) {
                	for (int i = 0; i < deviceIndexList.size(); i++) {
                    	deIndexTmp = deviceIndexList.get(i);
                    	if (deIndexTmp == null) {
                    		continue;
                    	}
                    	setDeviceIndex(i);
                    	if (deIndexTmp.getUsbDevice() != null) {
                            if (deIndexTmp.getConnection() != null) {
                            	deIndexTmp.getConnection().close();
                            	Log.i("TrustFingerDevice", "closeAll: index:" + i + ", close success.");
                                opened = false;
                            } else {
                                checkError(new TrustFingerError(Type.DEVICE_ALREADY_CLOSED.toCode()));
                            }
                            deIndexTmp.setConnection(null);
                        } else {
                            checkError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode())); 
                        }
                    	deIndexTmp.setUsbDevice(null);
                    }
            		//clear
                    deviceIndexList.clear();
                    this.deviceIndexUseBit = 0;
            	} 
            } else {
            	closeUsbDevice();
        		this.opened = false;
        		deviceIndexList.clear();
        		this.deviceIndexUseBit = 0;
            }
    	}
	}

    /**
     * Image feature matching scoring
     * @param securityLevel
     *            {@link SecurityLevel} security level to verify.
     * @param template
     *            First feature to verify.
     * @param candidate
     *            Second feature to verify.
     * @return The verify result.
     * @throws TrustFingerException
     */
    public VerifyResult verify( SecurityLevel securityLevel, byte[] template, byte[] candidate )
    		throws TrustFingerException {
    	
        if( template == null || candidate == null ) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // One native call covers all template formats; a non-success error code becomes an
        // exception, otherwise the full result is returned.
        final VerifyResult result = verifyAllNative(securityLevel.getLevel(), template, candidate);
        if (result.error != Type.SUCCESS.toCode()) {
            checkError(new TrustFingerError(result.error));
        }

        return result;
    }

    /**
	 * Get LFD level.
	 * 
	 * @return
	 * The value of LFD level.
	 * @throws TrustFingerException
	 */
	public int getLfdLevel() throws TrustFingerException {
        // Only the stored level is returned; it takes effect on the next capture through
        // lfdValueBuf and enables liveness checks in the segment display loop when non-zero.
        return this.lfdValue;
    }

    /**
	 * Set the LFD level.
	 * 
	 * @param lfdLevel
	 * The specified LFD level.
	 * @throws TrustFingerException
	 */
	public void setLfdLevel(int lfdLevel) throws TrustFingerException {
        this.lfdValue = lfdLevel;
    }

    /**
	 * Check the format of specified feature.
	 * 
	 * @param feature
	 * Feature data.
	 * @return
	 * Format of specified feature.
	 * @throws TrustFingerException
	 */
	public int checkFeaFormat(byte[] feature) throws TrustFingerException {

        if (feature == null) {
            checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
        }

        // Returns the native format code unchanged.
        final int ret = checkFeaFormatNative(feature);

        return ret;
    }

    /**
	 * Return devce opened status.
	 * 
	 * @return
	 * True if opened, otherwise false.
	 */
	public boolean isOpened() {
        return this.opened;
    }

    private static String getCallerMethodName() {
        // Returns the method name at stackDepth, which is the caller of checkError, or "?" when
        // the stack is shallower.
        final StackTraceElement[] sl = Thread.currentThread().getStackTrace();
        if (sl.length > stackDepth) {
            return sl[stackDepth].getMethodName();
        } else {
            return "?";
        }
    }

    private static void printLine(String line) {
        System.out.println(line);
    }

    public static void checkError(TrustFingerError rr) throws TrustFingerException {
        // Code 0 means success and returns silently; any other code throws. Codes unknown to Type
        // are logged with the calling method's name and thrown as UNKNOW_TYPE.
        if (rr.code != 0) {
            Type ttt = Type.fromCode(rr.code);
            if (ttt == null) {
                final String line = getCallerMethodName() + ": unrecognized error code("
                        + rr.code + ") returned from native code";
                printLine(line);
                ttt = Type.UNKNOW_TYPE;
            }
            throw new TrustFingerException(ttt);
        }
    }

    /**
	 * Resize the image.
	 * 
	 * @param raw
	 * Raw data of image.
	 * @param srcwidth
	 * Image width.
	 * @param srcheight
	 * Image height.
	 * @param desWidth
	 * Destination image width.
	 * @param desHeight
	 * Destination image height.
	 * @return
	 * Resized image data.
	 */
	public byte[] fixedImageSize( byte[] raw, int srcwidth, int srcheight,
			int desWidth, int desHeight ) {
		if( raw == null || raw.length != srcwidth * srcheight 
				|| desWidth <= 0 || desHeight <= 0 ) {
			checkError(new TrustFingerError( Type.INVALID_PARAM_VALUE.toCode() ) );
		}
		
		// The output is allocated at the destination size and filled by the native resize, whose
		// return code is ignored.
		byte[] imgData = new byte[desWidth * desHeight];
		ChangeImageSizeNative( raw, imgData, srcwidth, srcheight, desWidth, desHeight );
		
		return imgData;
	}

    /**
     * Do a Task in background.
     */
    private void startSdkTask(final ScanParams scanparm, CaptureCallback callback) {
        // The runner is created even when no device is open, but it is started only when a
        // UsbDevice is present.
        if (sdkTask == null) {
            sdkTask = new SdkTaskRunner();
        }

        if (this.usbDevice == null) {
            Log.e("TrustFingerDevice", "Device Null: device not opened!");
            return;
        }

        // start
        sdkTask.start(scanparm, this, callback);

    }

    private void startSegmentCapture( int capType, int cmdType, long timeout, int fingerMask,
    		CaptureCallback captureCallback ) throws TrustFingerException {
        // Runs under this object's monitor so the capture fields change together before the tasks
        // read them.
        synchronized (this) {
            this.captureResultCallback = captureCallback;
            this.captureType = capType;
            this.fingerMask = 0;
            this.fingerMask = fingerMask;
            this.timeoutMs = 0;
            this.timeoutMs = timeout;

            // Re-arms the handoff so the capture loop may store the first frame of the new
            // session.
            frameReady = 0;
            bufferFree = 1;

            // For 0x1032, a timeout of 0 becomes 180 s, and capture types 21–23 are rejected with
            // INVALID_PARAM_VALUE.
            if (productId == 0x1032) {
                if (timeoutMs == 0) {
                    this.timeoutMs = 180 * 1000;
                }
                if (captureType >= 21 && captureType <= 23) {
                    Log.e("TrustFinger", "inputImageType parameter wrong. A800 not support!");
                    checkError(new TrustFingerError(Type.INVALID_PARAM_VALUE.toCode()));
                    return;
                }
            } else if (productId == 0x1033) {
                // For 0x1033, the device is first sent the lcdImageShowMap entry for this capture
                // type with mode 1.
                UsbFingerDriver3.setSensitivity(this, SegmentImageDesc.lcdImageShowMap[capType],
                        (byte) 1);
            }
            // Example: capture type 22 makes fingerTypeMode 4, so the display task waits for four
            // qualifying segments.
            if (this.captureType > 0 && this.captureType <= 20) {
                this.fingerTypeMode = 1;
            } else if (this.captureType == 21 || this.captureType == 25) {
                this.fingerTypeMode = 2;
            } else if (this.captureType == 22 || this.captureType == 23) {
                this.fingerTypeMode = 4;
            } else {
                this.fingerTypeMode = 0;
            }

            // Tasks are created only when none exist, so calling this during a running session
            // only updates the capture fields.
            if (this.captureLoopTask == null) {
                this.captureLoopTask = new CaptureLoopTask();
                this.captureLoopTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "SegmentCapture");
            }

            if (this.imageDisplayTask == null) {
                // cmdType 0 and 1 start the same segment branch of ImageDisplayTask; other values
                // start no display task.
                if (cmdType == 0) {
                    this.imageDisplayTask = new ImageDisplayTask();
                    this.imageDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "show");
                } else if (cmdType == 1) {
                    this.imageDisplayTask = new ImageDisplayTask();
                    this.imageDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            "segment");
                }
            }
        }
    }

    private void startRollingCapture( int capType, int fingerMask, CaptureCallback captureCallback )
    		throws TrustFingerException {
    	
        // Like startSegmentCapture, but the timeout is always 60 s, and the frame size is taken
        // from the device description.
        synchronized (this) {
            this.captureResultCallback = captureCallback;
            this.captureType = capType;
            this.fingerMask = 0;
            this.fingerMask = fingerMask;
            this.timeoutMs = 0;
            this.timeoutMs = 60 * 1000;
            this.imageWidth = getDeviceDescription().getImageWidth();
            this.imageHeight = getDeviceDescription().getImageHeight();

            // The rolling control array is cleared and carries the feature mask in element 0.
            Arrays.fill(rollingParams, 0);
            rollingParams[0] = fingerMask;

            frameReady = 0;
            bufferFree = 1;

            // For 0x1033, the device is told the capture type with mode 2.
            if (productId == 0x1033) {
                UsbFingerDriver3.setSensitivity(this, SegmentImageDesc.lcdImageShowMap[capType],
                        (byte) 2);
            }

            if (this.captureLoopTask == null) {
                this.captureLoopTask = new CaptureLoopTask();
                this.captureLoopTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "RollingCapture");
            }

            if (this.imageDisplayTask == null) {
                this.imageDisplayTask = new ImageDisplayTask();
                this.imageDisplayTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "rolling");
            }
        }
    }

    private void stopCaptureLoop() {
        // Polls every 50 ms and returns only after the capture task sets loopDone.
        while (!this.loopDone) {
            if (this.captureLoopTask != null) {
                this.cancelRequested = true;
                this.captureLoopTask.cancel(false);
            }

            try {
                Thread.sleep(50);
            } catch (final InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void notifySegmentResult() {
        // A positive segment count means the last frame produced segments; zero or less, including
        // the -300 set after a liveness failure, takes the final branch.
        if (segmentCount > 0) {
            // For 0x1033, a count that differs from the expected finger count ends here with the
            // same message as the no-segment branch, without extracting features.
            if (productId == 0x1033 && fingerTypeMode != 0
                    && segmentCount != fingerTypeMode) {
                if( captureType > 0 && captureType <= 10) {
                	UsbFingerDriver3.setSensitivity(this, (byte) 0x1C, (byte) 1);
                	return;
                } else {
                	UsbFingerDriver3.sendConfigValues(this, captureType, 1, 0xFF);
                	return;
                }
            }
            
	        // extractFeatures returns the number of failed segments, so a positive featureCount
	        // means at least one segment failed.
	        int featureCount = 0;
	        int[] failedIndexes = new int[4];
	
	        if (fingerMask != 0) {
	            featureCount = extractFeatures(segmentCount, this.segmentDescs, fingerMask,
	                    failedIndexes);
	        }

			// On failures, 0x1033 and 0x1042 are sent a sensitivity byte of 0x1C for capture types
			// 1–10, and a mask of the failed fingers for other types.
			if (featureCount > 0) {
				if (productId == 0x1033 || productId == 0x1042) {
					if( captureType > 0 && captureType <= 10) {
						UsbFingerDriver3.setSensitivity(this.owner, (byte) 0x1C, (byte) 1);
					} else {
						int indexvalue = 0;
						// For types 21 and 25, failed segment index i sets bit 5 + i. Example:
						// failures at indexes 0 and 2 give bits 5 and 7, or 0xA0.
						if( captureType == 25 || captureType == 21) {
							for( int i = 0; i < featureCount; i++) {
	        					indexvalue |= 1 << (5 + failedIndexes[i]);
	        				}
						} else if( captureType == 22 || captureType == 23 ) {
							// For types 22 and 23, the bit comes from the failed segment's finger
							// position: positions above 5 use position - 6, others use position -
							// 1. Example: position 7 sets bit 1, and position 3 sets bit 2.
							for( int i = 0; i < featureCount; i++) {
								int index;
	        					if( segmentDescs[failedIndexes[i]].nFingerPos > 5 ) {
	        						index = segmentDescs[failedIndexes[i]].nFingerPos - 5 - 1;
	        					} else {
	        						index = segmentDescs[failedIndexes[i]].nFingerPos - 1;
	        					}
	        					indexvalue |= 1 << index;
	        				}
						}
	        			UsbFingerDriver3.sendConfigValues(this.owner, captureType, 1, indexvalue);
	        		}
	        	}
	        } else {
	        	// No failures, or no extraction because fingerMask is 0, send 0x1B for types 1–10,
	        	// or config values with flag 0 and mask 0 for other types.
	        	if (productId == 0x1033 || productId == 0x1042) {
	        		if( captureType > 0 && captureType <= 10) {
						UsbFingerDriver3.setSensitivity(this.owner, (byte) 0x1B, (byte) 1);
					} else {
						UsbFingerDriver3.sendConfigValues(owner, captureType, 0, 0);
	        		}
	        	} else if (productId == 0x1032 && timeoutMs > 0) {
	                if (segmentCount > 0 && fingerTypeMode != 0
	                        && segmentCount != fingerTypeMode) {
	                	return;
	                }
	            }
	        }
		} else {
			// No usable segments: 0x1C for types 1–10, or flag 1 with mask 0xFF for other types,
			// the same message as the count-mismatch case.
			if (productId == 0x1033 || productId == 0x1042) {
				if( captureType > 0 && captureType <= 10) {
					UsbFingerDriver3.setSensitivity(this.owner, (byte) 0x1C, (byte) 1);
				} else {
					UsbFingerDriver3.sendConfigValues(owner, captureType, 1, 0xFF);
				}
			}
		}
    }

    private void notifyRollingResult(boolean ready) {
        int featureCount = 0;
        int[] failedIndexes = new int[4];

        // Only a ready result with exactly one rolling image proceeds; every other outcome sends
        // 0x1C to 0x1033 and returns.
        if (ready) {
            if ((this.rollingImage == null) || (this.resultCountArr[0] != 1)) {
                if (productId == 0x1033) {
                    UsbFingerDriver3.setSensitivity(this, (byte) 0x1C, (byte) 1);
                }
                return;
            }
        } else {
            if (productId == 0x1033) {
                UsbFingerDriver3.setSensitivity(this, (byte) 0x1C, (byte) 1);
            }
            return;
        }

        if (fingerMask != 0) {
            // Rolling produces a single image, so features are extracted from one descriptor.
            featureCount = extractFeatures(1, this.rollingDescs, fingerMask, failedIndexes);
        }

        // Any failed extraction sends 0x1C to 0x1033, and success or no extraction sends 0x1B.
        if (featureCount != 0) {
            if (productId == 0x1033) {
                UsbFingerDriver3.setSensitivity(this, (byte) 0x1C, (byte) 1);
            }
        } else {
            if (productId == 0x1033) {
                UsbFingerDriver3.setSensitivity(this, (byte) 0x1B, (byte) 1);
            }
        }
    }

    public void forceStopThreadTask() {
        // Does not wait for the tasks. It sets cancelRequested, asks for cancellation and drops
        // the references so the start methods can create new tasks; the tasks call it on
        // themselves when they finish.
        if (this.sdkTask != null) {
            this.sdkTask.stop();
        }

        if (this.imageDisplayTask != null
                && this.imageDisplayTask.getStatus() != AsyncTask.Status.FINISHED) {

            this.imageDisplayTask.cancel(false);
            this.cancelRequested = true;
            this.imageDisplayTask = null;
        }

        if (this.captureLoopTask != null
                && this.captureLoopTask.getStatus() != AsyncTask.Status.FINISHED) {

            this.cancelRequested = true;
            this.captureLoopTask.cancel(false);
            this.captureLoopTask = null;
        }
    }

    /**
     * Extracts features of the segments; returns the number of failed segments
     * (their indexes are stored in failedIndexes), or -1 when mask is 0.
     */
    public final int extractFeatures(int segmentcount, SegmentImageDesc[] segmentImages, int mask,
                                     int[] failedIndexes) {
        int failureCount = -1;
        // Each successful feature is stored in its segment descriptor together with its length,
        // using finger position 0 and 500 dpi. The display task caps segment counts at maxSegments
        // (4), which matches the four slots callers give failedIndexes.
        if (mask != 0) {
            failureCount = 0;
            Result resData = new Result(-1, null);
            for (int i = 0; i < segmentcount; i++) {
                if (mask == 1) {
                    resData = extractFeatureNative(0, segmentImages[i].pSegmentImagePtr,
                            segmentImages[i].nFingerwidth, segmentImages[i].nFingerheight, 500);
                } else if (mask == 2) {
                    resData = extractIsoFeatureNative(0, segmentImages[i].pSegmentImagePtr,
                            segmentImages[i].nFingerwidth, segmentImages[i].nFingerheight, 500);
                } else if (mask == 3) {
                    resData = extractANSIFeatureNative(0, segmentImages[i].pSegmentImagePtr,
                            segmentImages[i].nFingerwidth, segmentImages[i].nFingerheight, 500);
                }

                if (resData.error == Type.SUCCESS.toCode()) {
                    final byte[] fea = (byte[]) resData.data;
                    segmentImages[i].pFeatureData = fea;
                    segmentImages[i].nFeatureLength = fea.length;
                } else {
                	failedIndexes[failureCount] = i;
                	failureCount += 1;
                    Log.e("TrustFingerDevice", "extractFeature err:" + resData.error);
                }
            }
        }

        return failureCount;
    }

    private int sendImageCommand(byte comm_command, byte[] sendbuf) {
        // Byte commands are supported only on 0x1033; other products get API_NOT_SUPPORTED through
        // checkError.
        if (productId == 0x1033) {
            return UsbFingerDriver3.sendByteCommand(this, comm_command, sendbuf);
        } else {
            checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }
        return -1;

    }

    private int sendImageData(byte[] buffer) {
        // Data blocks are supported only on 0x1033; other products get API_NOT_SUPPORTED through
        // checkError.
        if (productId == 0x1033) {
            return UsbFingerDriver3.sendDataBlock(this, buffer);
        } else {
            checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }
        return -1;
    }

    private int getSegmentParam( int areaType ) {
        int value = -1;

        // Reads one parameter: 0x1033 goes through UsbFingerDriver3, 0x1032 through
        // TrustFingerUsbDriver, and other products get API_NOT_SUPPORTED.
        if( productId == 0x1033 ) {
        	value = UsbFingerDriver3.getParameter(this, areaType);
        } else if( productId == 0x1032 ) {
        	return TrustFingerUsbDriver.getParamValue(this, areaType);
        } else {
        	checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }

        return value;
    }

    private int getSegmentParamPair( int areaType, int newValue ) {
        int value = -1;

        // Writes one parameter with the same per-product routing, returning the driver's result.
        if( productId == 0x1033 ) {
        	value = UsbFingerDriver3.setParameter(this, areaType, newValue);
        } else if( productId == 0x1032 ) {
        	return TrustFingerUsbDriver.setParamValue(this, areaType, newValue);
        } else {
        	checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }
        
        return value;
    }

    private int[] getImageParams() {
        int[] ret = null;

        // Reads the full parameter set with the same per-product routing.
        if( productId == 0x1033 ) {
        	ret = UsbFingerDriver3.getParameters(this);
        } else if( productId == 0x1032 ) {
        	ret = TrustFingerUsbDriver.getSensorParams(this);
        } else {
        	checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }

        return ret;
    }

    private int readImageCounters(int[] values) {
        int iReturn = -1;

        // Writes the given values as the full parameter set, routed per product like the other
        // parameter calls.
        if( productId == 0x1033 ) {
        	iReturn = UsbFingerDriver3.setParameters(this, values);
        } else if( productId == 0x1032 ) {
        	return TrustFingerUsbDriver.setSensorParams(this, values);
        } else {
        	checkError(new TrustFingerError(Type.API_NOT_SUPPORTED.toCode()));
        }

        return iReturn;
    }

    /*
     * apply the segment parameters for the given area type
     */
    private void showLcdImage( int areaType ) {
        // Only 0x1033 and 0x1042 are affected; the first lcdImageShowMap entry is sent with mode 0
        // before any parameter changes.
        if (productId != 0x1033 && productId != 0x1042) {
            return;
        }

        UsbFingerDriver3.setSensitivity(this, SegmentImageDesc.lcdImageShowMap[0], (byte) 0);

        // The device's own parameter set is read once and cached, so later offsets start from the
        // same base.
        if( !lcdParamsLoaded ) {
            this.lcdParams = getImageParams();
            lcdParamsLoaded = true;
        }

        // Area 0 restores the five values saved by refreshLcdSettings to ids 3–7, and area 1
        // writes the defaults. Areas 2–4 write id 5 as the cached fifth value minus 5, 10 or 15;
        // for example 72 and area 3 give 62.
        if( areaType == 0 ) {
            for (int i = 0; i < 5; i++) {
                getSegmentParamPair(3 + i, this.segmentParams[i]);
            }
        } else if( areaType == 1 ) {
            for (int i = 0; i < 5; i++) {
                getSegmentParamPair(3 + i, this.defaultSegmentParams[i]);
            }
        } else if( areaType == 2 ) {
        	getSegmentParamPair(5, this.lcdParams[4] - 5);
        } else if( areaType == 3 ) {
        	getSegmentParamPair(5, this.lcdParams[4] - 10);
        } else if( areaType == 4 ) {
        	getSegmentParamPair(5, this.lcdParams[4] - 15);
        }
    }

    private void refreshLcdSettings() {
        if (productId == 0x1033 || productId == 0x1042) {
            // Saves ids 3–7 from the device into segmentParams so showLcdImage area 0 can restore
            // them later.
            for (int i = 0; i < 5; i++) {
                this.segmentParams[i] = getSegmentParam(3 + i);
            }
        }
    }

    private void setNativeLogLevel( int infoLevel ) {
        SdkTaskRunner.setLogLevel(infoLevel);
    }

    public final boolean openUsbDevice() {
        // Detection must succeed before open is tried; opened reflects both steps.
        this.nativeLock.lock();
        int ret = libUsbDetectNative();
		if (ret == Type.SUCCESS.toCode()) {
        	ret = libUsbOpenNative();
			if (ret == Type.SUCCESS.toCode()) {
        		opened = true;
        	} else {
        		opened = false;
        	}
        } else {
        	opened = false;
        }
		this.nativeLock.unlock();
        return this.opened;
    }

    private int reopenUsb() {
        this.nativeLock.lock();
        // Opens libusb again under the native lock and returns the native code without changing
        // opened.
        int ret = libUsbOpenNative();
        this.nativeLock.unlock();
        return ret;
    }

    public final int closeUsbDevice() {
        this.nativeLock.lock();
        // Returns the native close code; the locked-mode close paths ignore it and clear opened
        // themselves.
        int ret = libUsbCloseNative();
        this.nativeLock.unlock();
        return ret;
    }

    public final byte[] readUsbBytes(byte[] buff, int timeout, int sledLevel) {
        this.nativeLock.lock();
    	// Reads and writes hold the native lock so one transfer finishes before another native
    	// call starts.
    	byte[] ret = libUsbReadNative(buff, timeout, sledLevel);
        this.nativeLock.unlock();
        return ret;
    }

    public final int writeUsbBytes(byte[] buff, int timeout, int devLevel) {
        this.nativeLock.lock();
    	int ret = libUsbWriteNative(buff, timeout, devLevel);
        this.nativeLock.unlock();
        return ret;
    }

    public final boolean isConnected() {
        return this.opened;
    }

    public final boolean setConnected(boolean connected) {
        this.opened = connected;
        return opened;
    }

    public final boolean setLocked(boolean locked) {
        // closeAll runs before the flag changes, so the devices are closed by the path that
        // matches the previous mode.
        closeAll();
        this.locked = locked;
        return this.locked;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    public final void attachDriver(DeviceDriver deviceDriver) {
    	// Used when devices are opened through libusb instead of Android USB: the product id comes
    	// from libUsbGetMatchPid, and no UsbDevice is stored.
    	this.driver = deviceDriver;
    	this.devDescription = readDeviceDescription();
    	this.imageInfo = new ScannerImageInfo(this.devDescription.getImageWidth(),
    			this.devDescription.getImageHeight(), this.devDescription.getResolution());
        productId = libUsbGetMatchPid();
    }

    public int getFwMinVersion() {
        return this.fwMinVersion;
    }

    public int getFwBigVersion() {
        return this.fwBigVersion;
    }

	/**
	 * @return
	 * Returns the product Id.
	 */
	public int getProductId() {
        return this.productId;
    }

	public int getMucType() {
		if( this.driver == null ) {
			return -1;
		} else {
			// Returns the driver's sensor width, or -1 when no driver is attached.
			return this.driver.getSensorWidth();
		}
	}

	public int getSensorId() {
		if( this.driver == null ) {
			return -1;
		} else {
			// Returns the driver's sensor height, or -1 when no driver is attached.
			return this.driver.getSensorHeight();
		}
	}

    /**
     * get finger press status
     * 
     * @param oriData
     *            origial raw image data
     * @param imageWidth
     *            imageWidth
     * @param imageHeight
     *            imageHeight
     * @return the finger press status
     */
    public int AraGetFingerPressStatus(byte[] oriData, int imageWidth, int imageHeight) {
		int result = 0;
		// A native -1 is kept only for the 0x1023 sensors with width 5, height 56 or width 1,
		// height 80; for every other device it is reported as 0.
		result = araAraGetFingerPressStatus(oriData, imageWidth, imageHeight);
		if (result == -1) {
			if (productId == 0x1023 && ((this.driver.getSensorWidth() == 5 && this.driver.getSensorHeight() == 56)
					|| (this.driver.getSensorWidth() == 1 && this.driver.getSensorHeight() == 80))) {
				// keep -1 for these sensors
			} else {
				result = 0;
			}
		}
		return result;
	}

    public static int initLiveFinger() {
        // Static wrapper over the native liveness initializer.
        return LiveFingerInitialize();
    }

    public final int freeLiveFinger() {
        // Releases the liveness algorithm through the native call.
        return LiveFingerFree();
    }

    private native Result extractFeatureNative( int fingerType, byte[] imgData, int width,
                                                int height, int dpi );

    private native Result extractChinaGAFeatureNative( int fingerType, byte[] imgData, int width,
                                                           int height, int dpi );
    private native Result extractANSIFeatureNative( int position, byte[] imgData, int width,
                                                    int height, int dpi );

    private native Result extractIsoFeatureNative( int position, byte[] imgData, int width,
                                                   int height, int dpi );

    private native Result extractFmccFeatureNative( int position, byte[] imgData, int width,
                                                    int height, int dpi );

    private native int verifyNative( int level, byte[] fea1, byte[] fea2 );

    private native int verifyChinaGAFeatureNative( int level, byte[] fea1, byte[] fea2 );

    private native int verifyANSIFeatureNative( int level, byte[] fea1, byte[] fea2 );

    private native int verifyISOFeatureNative( int level, byte[] fea1, byte[] fea2 );

    private native Result generalizeTemplateNative( byte[] tmp1, byte[] tmp2, byte[] oldTmp );

    private native int rawDataQualityNative( byte[] rawData, int width, int height, int dpi );

    private native int getNFIQQualityNative( byte[] rawData, int width, int height, int dpi );

    private native byte[] bitmapToFeatureNative( byte[] bmpData, int type );

    private native VerifyResult verifyAllNative( int level, byte[] tmp1, byte[] tmp2 );

    private native int checkFeaFormatNative( byte[] feaData );

    private native Result raw2ANSI( byte[] data, int width, int height, int position, int dpi, int unit,
                                    int compressAlg, float ratio, int quality );

    private native Result raw2ISO( byte[] data, int width, int height, int position, int dpi, int unit,
                                   int compressAlg, float ratio, int quality );

    public native Result rawCalibrate( byte[] tmp, int width, int height );
    
    public native Result rawCalibrateAuto( byte[] rawData, byte[] imgData, int width, int height );

	// Return vertical and horizontal
	public native Result rawCalibrateOpencvWH(byte[] rawData, int width, int height, byte[] outData, int outWidth, int outHeight);

    private native byte[] raw2Bmp( byte[] rawData, int width, int height, int dpi );

    private native byte[] bmp2Raw(byte[] bmpData);

    public native byte[] convert2Raw(byte[] rawData, int width, int height, int bits);

    public native byte[] imgPadding(byte[] imgData, int srcWidth, int srcHeight, int totalWidth, int totalHeight);
    
    public native Result detectFakeFingerA600Cid7000(byte[] imgData, int width, int height, int dpi);

    public native Result detectFakeFingerA400( byte[] openrawimage, byte[] overrawimage, int width,
                                       int height, int savebmpflag );

    private static native int initialize();

	// ******************************** Section of LiveFinger ********************************
	public native static int LiveFingerInitialize();		// Initialize algorithm
	public native int LiveFingerFree(); 					// Free algorithm, no longer detect live finger
	
	/**
	 * Detect live finger with live detecting mode.
	 * 
 	 * @param ImageWidth
	 * Raw image width in pixel unit.
	 * @param ImageHeight
	 * Raw image height in pixel unit
	 * @return
	 * Detection result.
	 */
    public native Result LiveFingerDetectAI( byte[] raw, int ImageWidth,
					int ImageHeight, int dev_level );
    
    /**
	 * Detect live finger with four live detecting mode.
	 * 
 	 * @param ImageWidth
	 * Raw image width in pixel unit.
	 * @param ImageHeight
	 * Raw image height in pixel unit
	 * @return
	 * Detection result.
	 */
    public native Result LiveFingerDetectAIChange( byte[] raw, int ImageWidth,
					int ImageHeight, int dev_level );
    
    
    public native static byte[] wsqDecodeStream( byte[] wsqData, int length, int[] imageInfo );
    public native static byte[] wsqEncodeStream( byte[] rawData, int width, int height,
    											 double bitRate, int dpi, String comment );
    private native static byte[] normalizeAra( byte[] rawData, byte[] targetData, int width, int height );
    /**
     * Allocates the output at width times height and returns whatever array the native call
     * returns.
     */
    private static byte[] normalizeImage( byte[] rawData, int width, int height ) {
    	byte[] targetData = new byte[width * height];
    	return normalizeAra(rawData, targetData, width, height );
    }

    private native static byte[] pelnofenImgPro( byte[] rawData, byte[] targetData, int width, int height, int score);
    /**
     * Allocates the output at width times height and passes the last value through to the native
     * call.
     */
    public static byte[] pelnofenImgPro( byte[] rawData, int width, int height, int score) {
    	return pelnofenImgPro(rawData, new byte[width * height], width, height, score);
    }
    
    public native static byte[] pelnofenImgProA400( byte[] rawData, byte[] imgData, int width, int height,
    											  int cmdPara, int windowSizeLarge, float radio,float radio2 );
    /**
     * Allocates the output at width times height and forwards all parameters to the native call.
     */
    private static byte[] pelnofenA400Process(byte[] rawData, int width, int height, int cmdPara, 
    		int windowSizeLarge, float radio,float radio2) {
    	
    	byte[] imgData = new byte[width * height];
    	return pelnofenImgProA400( rawData, imgData, width, height, cmdPara,
    			windowSizeLarge, radio, radio2 );
    }
    
    
    public native static int araXQHDetectFinger( byte[] raw, int width, int height);
    public native static int araXQHDetectFingerNew( byte[] raw, int width, int height, int AverageGrayTh, int RatioTh);
    private native int araAraGetFingerPressStatus( byte[] oriData, int imageWidth, int imageHeight);
    
    
    /**
	 * Initialize segmentation.
	 * 
	 * @param rawData
	 * Image raw data.
	 * @param imageWidth
	 * Image width.
	 * @param imgHeight
	 * Image height.
	 */
    public native static int initSegmentNative( byte[] rawData, int imageWidth, int imgHeight );
    public native static SegmentImageDesc[] SegmentImgNative( byte[] bRaw1, byte[] bRaw2, int nWidth, 
    										   	int nHeight, int nCaptureType, int nType, int nFlag, int[] nCount);
    public native static int initRollingNative( int nWidth, int nHeight );
    public native static SegmentImageDesc[] RollingImgNative( byte[] rawData, byte[] rollingData,
    										int imageWidth, int imageHeight, int[] buffArg, int[] nCount );
    public native static int QuickDeleteBackground( byte[] rawData, byte[] imgData, int imageWidth, 
    									            int imageHeight );
    private native static int ChangeImageSizeNative( byte[] rawData, byte[] imgData, int nOrigWidth, 
    										 int nOrigHeight, int nDstWidth, int nDstHeight );
    private native static int detectImageNoise( byte[] rawData, byte[] imgData, int imageWidth, 
    										  int imageHeight );
    
    public native static int DeviceEncodeInit( byte[] buff );
    public native static int DeviceEncode( byte[] buff );
    public native static int DeviceDecodeData( byte[] buff, byte[] sendBuf, int len );
    
    private native int libUsbOpenNative();
    
    private native int libUsbCloseNative();
    
    public native int libUsbGetMatchPid();
    
    private native int libUsbDetectNative();
    
    private native byte[] libUsbReadNative( byte[] buff, int timeout, int sledLevel );
    
    private native int libUsbWriteNative( byte[] buff, int timeout, int devLevel );

    public native int powerOn();

    public native int powerOff();

    /**
     * Producer side of the frame handoff: it captures frames until cancelled and offers each one
     * to ImageDisplayTask through bufferA and bufferB.
     */
    final class CaptureLoopTask extends AsyncTask<String, Integer, Void>
    {
        private TrustFingerDevice owner;
        
        private CaptureLoopTask() {
        	this.owner = TrustFingerDevice.this;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Void doInBackground(String ... args) {
	        // Clears both flags at start so stopCaptureLoop and closeAll wait for this run to
	        // finish.
	        this.owner.loopDone = false;
	        this.owner.cancelRequested = false;
	
	        // Sessions without a UsbDevice end at once; only addTrustFingerDev and setDeviceIndex
	        // set it.
	        if( this.owner.usbDevice == null ) {
	        	Log.e("TrustFingerDevice", "Device Null: device not opened!");
	        	this.owner.loopDone = true;
	        	this.owner.captureLoopTask = null;
				return null;
	        }
	        
	        // Segment and rolling sessions run the same producer loop; the mode matters only to
	        // the display task.
	        if( args[0].equals("SegmentCapture") || args[0].equals("RollingCapture") ) {
	        	try {
	        		while( !isCancelled() && !this.owner.cancelRequested ) {
	            		// Each frame uses the stored level, and a failed driver read still yields
	            		// the blank image, so a frame is usually present.
	            		byte[] frame = this.owner.captureRawData();
	            		// Checked again after the blocking capture so a frame read after
	            		// cancellation is dropped instead of handed over.
	            		if( isCancelled() || this.owner.cancelRequested ) {
	            			this.owner.forceStopThreadTask();
	            			this.owner.loopDone = true;
	            			this.owner.captureLoopTask = null;
	            			return null;
	            		}
	
	            		if( frame != null ) {
	            			// A frame is stored only when the consumer has released the previous
	            			// one; otherwise it is dropped, so the loop never blocks on the
	            			// display task.
	            			this.owner.bufferLock.lock();
	            			if( this.owner.bufferFree == 1 ) {
	            				this.owner.frameReady = 0;
	            				if( this.owner.bufferSelect == 0 ) {
	            					this.owner.bufferA = frame;
	            				} else {
	            					this.owner.bufferB = frame;
	            				}
	
	            				this.owner.frameReady = 1;
	            				this.owner.bufferFree = 0;
	            			}
	            			this.owner.bufferLock.unlock();
	            		}
	            	}
	
	            	// Normal exit after cancellation stops the display task too and marks the loop
	            	// done.
	            	this.owner.forceStopThreadTask();
	            	this.owner.loopDone = true;
	            	this.owner.captureLoopTask = null;
	        	} catch (TrustFingerException e) {
	        		// Waiters are released here; the error is logged and the loop ends.
	        		this.owner.forceStopThreadTask();
	        		this.owner.captureLoopTask = null;
	        		this.owner.loopDone = true;
	        		Log.e("TrustFingerDevice", "capture loop error: " + e.getMessage());
	                e.printStackTrace();
	        	}
	        }
	        // Also reached for an unknown mode name or after the error path, so loopDone is always
	        // set on return.
	        this.owner.loopDone = true;
	        this.owner.captureLoopTask = null;
	        return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Void result) {
        }

        @Override
        protected final void onProgressUpdate(Integer ... values) {
        }
    }

    /**
	 * CallBack for finger print capturing.
	 */
	public interface CaptureCallback {

        /**
		 * Invoke when capture image successfully.
		 */
		public void onImageReady();

        /**
		 * Invoke when finger print capturing failed.
		 */
		public void onCaptureFailed();

        /**
		 * Invoke when finger print capturing finished.
		 */
		public void onCaptureFinished();
    }
    
    /**
     * Consumer side of the frame handoff: it takes frames from the capture loop, runs segmentation
     * or rolling stitching on them, and decides when the session ends and which notify method
     * reports it.
     */
    final class ImageDisplayTask extends AsyncTask<String, Integer, Void> 
    {
        private boolean cancelled;
        private TrustFingerDevice owner;

        private ImageDisplayTask() {
            this.owner = TrustFingerDevice.this;
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final Void doInBackground(String...args) {
            // Resets the session state, including the static segmentation flag, so the first frame
            // of this session initializes segmentation again.
            this.owner.cancelRequested = false;
            final long startTime = System.currentTimeMillis();
            initialized = 0;
            this.owner.hasFrame = false;
            this.owner.segmentCount = 0;

            if( args[0].equals("show") || args[0].equals("segment") ) {
                initialized = 0;

                try {
                    while (true) {
                        // Checked first on every pass, so a cancelled session still reports
                        // through notifySegmentResult.
                        if( isCancelled() || this.owner.cancelRequested ) {
                            this.owner.forceStopThreadTask();
                            notifySegmentResult();
                            this.owner.imageDisplayTask = null;
                            break;
                        }

                        // Spins without sleeping until the capture loop offers a frame, and skips
                        // the timeout check meanwhile.
                        if( this.owner.frameReady == 0 ) {
                        	continue;
                        }

                        // take the captured frame from the current buffer
                        if( this.owner.frameReady == 1 ) {
                            // Takes the slot named by bufferSelect and flips it, then sets
                            // frameReady to 0 and bufferFree to 1 so the producer may store the
                            // next frame.
                            this.owner.bufferFree = 0;
                            this.owner.bufferLock.lock();
                            if( this.owner.bufferSelect == 0 ) {
                                this.owner.frameBuf = this.owner.bufferA;
                                this.owner.bufferSelect = 1;
                            } else {
                                this.owner.frameBuf = this.owner.bufferB;
                                this.owner.bufferSelect = 0;
                            }
                            this.owner.bufferLock.unlock();
                            this.owner.frameReady = 0;
                            this.owner.bufferFree = 1;
                        }

                        if( this.owner.frameBuf != null ) {
                            // Segmentation is initialized once per session on the first frame.
                            if( initialized == 0 ) {
                                initSegmentNative( this.owner.frameBuf, this.owner.imageWidth, this.owner.imageHeight);
                                initialized = 1;
                            }
                            // segment image
                            this.owner.segmentBuf = new byte[this.owner.frameBuf.length];
                            this.owner.resultCountArr[0] = 0;
                            // The native call returns descriptors and writes the segment count
                            // into resultCountArr; descriptors are copied to segmentDescs only
                            // when the count is positive.
                            this.owner.rollingDescs = SegmentImgNative(this.owner.frameBuf, this.owner.segmentBuf,
                                            this.owner.imageWidth, this.owner.imageHeight, this.owner.captureType,
                                            this.owner.fingerTypeMode, 0, this.owner.resultCountArr);
                            if( this.owner.resultCountArr[0] > 0 ) {
                                this.owner.hasFrame = true;
                                this.owner.segmentDescs = this.owner.rollingDescs;
                                this.owner.segmentCount = this.owner.resultCountArr[0];
                                // Counts above maxSegments are cut to 4, which keeps
                                // notifySegmentResult's four-slot failure array in range.
                                if( this.owner.resultCountArr[0] > maxSegments ) {
	                                this.owner.segmentCount = maxSegments;
                                }

                                boolean check_living = false;
                                int[] resultLfd;
                                // Liveness is checked only when the level is non-zero. A segment
                                // scoring 2, or a negative native error, marks the capture as
                                // failing the check.
                                if( this.owner.getLfdLevel() != 0 ) {
                                    resultLfd = new int[this.owner.segmentCount];
                                    for( int i = 0; i < this.owner.segmentCount; i++ ) {
                                        final int lfdlevel = this.owner.getLfdLevel();
                                        resultLfd[i] = lfdlevel;
                                        final Result nativeResult = LiveFingerDetectAI(
									                this.owner.segmentDescs[i].pSegmentImagePtr,
									                this.owner.segmentDescs[i].nFingerwidth,
									                this.owner.segmentDescs[i].nFingerheight, resultLfd[i] );

                                        if( resultLfd.length > 0 ) {
	                                        resultLfd[i] = nativeResult.score;
	                                        if ( resultLfd[i] == 2 ) {
                                                check_living = true;
                                            }
                                        }

                                        if( nativeResult.error < 0) {
	                                        check_living = true;
                                        }
                                    }
                                }

                                int imageCount = 0;
                                // check if the image qualified
                                for (int i = 0; i < this.owner.segmentCount; i++) {
                                    // Segments with quality above 40 qualify; the session ends
                                    // successfully only when every segment qualifies.
                                    if (this.owner.segmentDescs[i].nQuality > 40) {
	                                    imageCount += 1;
                                    }
                                }

                                // On 0x1032, features are extracted as soon as all segments
                                // qualify and a feature type is set; the failure count is not used
                                // here.
                                if( productId == 0x1032 && this.owner.segmentCount > 0 
                                		&& imageCount == this.owner.segmentCount
                                		&& this.owner.fingerMask != 0 ) {
                                	int[] failedIndexes = new int[4];
                                	extractFeatures(this.owner.segmentCount, 
                                			this.owner.rollingDescs, this.owner.fingerMask, failedIndexes );
                                }

                                // A liveness failure sets the count to -300 so notifySegmentResult
                                // takes its no-segment branch.
                                if( check_living ) {
                                	this.owner.segmentCount = -300;
                                	this.owner.hasFrame = false;
                                	this.owner.forceStopThreadTask();
                                	notifySegmentResult();
                                	break;
                                }

                                // Because && binds tighter than ||, 0x1033 qualifies whatever the
                                // timeout, while 0x1032 needs a non-zero timeout. Example:
                                // fingerTypeMode 4 and four segments all above 40 end the session.
                                if( (productId == 0x1033 || productId == 0x1032 && this.owner.timeoutMs > 0)
                                		&& imageCount == this.owner.segmentCount
                                		&& (this.owner.fingerTypeMode == 0
                                			|| this.owner.resultCountArr[0] == this.owner.fingerTypeMode) ) {
                                    this.owner.hasFrame = false;
                                    this.owner.forceStopThreadTask();
                                    notifySegmentResult();
                                    this.owner.imageDisplayTask = null;
                                    break;
                                }
                            } else if( (this.owner.resultCountArr[0] == 0 
                            		|| this.owner.resultCountArr[0] == -2) && productId == 0x1032 && this.owner.hasFrame == true ) {
                            	// On 0x1032, a frame with a count of 0 or -2 after an earlier
                            	// frame with segments ends the session.
                            	this.owner.hasFrame = false;
                            	this.owner.forceStopThreadTask();
                            	notifySegmentResult();
                            	this.owner.imageDisplayTask = null;
                            	break;
                            }

                            // Elapsed time counts from the start of this task and is checked only
                            // after a frame was processed.
                            if( this.owner.timeoutMs > 0 ) {
                                final long elapsed = System.currentTimeMillis() - startTime;
                                if( elapsed > this.owner.timeoutMs ) {
                                	this.owner.forceStopThreadTask();
                                    notifySegmentResult();
                                    this.owner.imageDisplayTask = null;
                                    break;
                                }
                            }
                        }
                    }
                } catch (TrustFingerException e) {
                    // After stopping the tasks and notifying, the failure is reported as
                    // DEVICE_GET_CONNECTION_FAIL through checkError.
                    this.owner.forceStopThreadTask();
                    notifySegmentResult();
                    this.owner.imageDisplayTask = null;
                    checkError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
                    e.printStackTrace();
                }
            } else if( args[0].equals("rolling") ) {
                // Rolling mode uses the same frame handoff as the segment mode but stitches frames
                // with the native rolling functions.
                initialized = 0;
                try {
                    while (true) {
                        if (isCancelled() || this.owner.cancelRequested) {
                            this.owner.forceStopThreadTask();
                            notifyRollingResult(false);
                            this.owner.imageDisplayTask = null;
                            break;
                        }

                        if (this.owner.frameReady == 0) {
	                        continue;
                        }

                        if (this.owner.frameReady == 1) {
                            this.owner.bufferFree = 0;
                            this.owner.bufferLock.lock();
                            if (this.owner.bufferSelect == 0) {
                                this.owner.frameBuf = this.owner.bufferA;
                                this.owner.bufferSelect = 1;
                            } else {
                                this.owner.frameBuf = this.owner.bufferB;
                                this.owner.bufferSelect = 0;
                            }
                            this.owner.bufferLock.unlock();
                            this.owner.frameReady = 0;
                            this.owner.bufferFree = 1;
                        }

                        if (this.owner.frameBuf != null) {
                            // The rolling engine is initialized at the imageInfo size on the first
                            // frame for this instance.
                            if (this.owner.rollingReady == 0) {
                                initRollingNative(this.owner.getImageInfo().getWidth(), 
                                					this.owner.getImageInfo().getHeight());
                                this.owner.rollingReady = 1;
                            }

                            // filteredBuf points at the frame itself, so background removal writes
                            // into the frame in place.
                            this.owner.filteredBuf = this.owner.frameBuf;
                            QuickDeleteBackground(this.owner.frameBuf, this.owner.filteredBuf,
                                    this.owner.imageWidth, this.owner.imageHeight);

                            this.owner.segmentCountArr[0] = 0;
                            // The control array and the count array are passed through; the count
                            // decides below whether rolling is still in progress.
                            this.owner.rollingDescs = RollingImgNative(
                            		this.owner.filteredBuf, this.owner.rollingImage, this.owner.imageWidth,
                                                    this.owner.imageHeight, this.owner.rollingParams, 
                                                    this.owner.segmentCountArr );
                            this.owner.resultCountArr[0] = this.owner.segmentCountArr[0];
                            // Any count other than 1 means rolling is in progress, and hasFrame
                            // records that the session has started.
                            if( this.owner.resultCountArr[0] != 1 ) {
                                if( !this.owner.hasFrame ) {
	                                this.owner.hasFrame = true;
                                }

                                if( productId == 0x1032 ) {
                                    final byte[] imageBuf = new byte[this.owner.imageWidth * this.owner.imageHeight];
                                    System.arraycopy(this.owner.rollingImage, 0, imageBuf, 0, (this.owner.imageWidth * this.owner.imageHeight));
                                }
                            }

                            // A count of 1 after rolling has started ends the session with a ready
                            // result. A count of 1 before that only replaces rollingImage with the
                            // filtered frame.
                            if( this.owner.resultCountArr[0] == 1 ) {
                                if( this.owner.hasFrame ) {
                                	this.owner.forceStopThreadTask();
                                	notifyRollingResult(true);
                                	this.owner.imageDisplayTask = null;
                                    break;
                                }
                                this.owner.rollingImage = this.owner.filteredBuf;
                            }
                        }

                        // The timeout is checked after each processed frame; a timeout reports a
                        // not-ready result.
                        final long elapsed = System.currentTimeMillis() - startTime;
                        if( (this.owner.timeoutMs > 0) && (elapsed > this.owner.timeoutMs) ) {
	                        this.owner.forceStopThreadTask();
                            notifyRollingResult(false);
                            this.owner.imageDisplayTask = null;
                            break;
                        }
                    }
                } catch (TrustFingerException e) {
                    // After stopping the tasks and reporting a not-ready rolling result, the
                    // failure is reported as DEVICE_GET_CONNECTION_FAIL through checkError.
                    this.owner.forceStopThreadTask();
                    notifyRollingResult(false);
                    this.owner.imageDisplayTask = null;
                    checkError(new TrustFingerError(Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
                    e.printStackTrace();
                }
            }

            // Cleared on every exit path so the start methods can create a new display task.
            this.owner.imageDisplayTask = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onProgressUpdate(Integer...values) {
        }

        @Override
        protected final void onPostExecute(Void result) {
        }
    }
}
