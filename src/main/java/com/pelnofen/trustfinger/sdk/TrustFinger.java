/*
 * Keeps one process-wide entry point that finds supported fingerprint readers, gets USB permission
 * for them and opens them, either through Android USB host mode or, after a switch to libusb mode,
 * through the shared TrustFingerDevice's own open call. Each supported reader is added to that one
 * TrustFingerDevice. An int pair per reader (device index, number parsed from the serial) is kept
 * in deviceIndexList, with a "model-serial" name in deviceNames. A broadcast receiver registered
 * during initialize handles permission answers and attach or detach events by opening granted
 * readers and rebuilding or resetting those lists. Callers run getInstance, then initialize, then
 * openDevice, and release at the end; open results reach the DeviceOpenListener, sometimes later
 * from the receiver.
 */
package com.pelnofen.trustfinger.sdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import com.pelnofen.trustfinger.common.Logger;
import com.pelnofen.trustfinger.usb.PelnofenUsbDriver;
import com.pelnofen.trustfinger.usb.Em03Driver;
import com.pelnofen.trustfinger.usb.Frt610Driver;
import com.pelnofen.trustfinger.usb.TrustFingerUsbDriver;
import com.pelnofen.trustfinger.usb.UsbDeviceDriver;
import com.pelnofen.trustfinger.usb.UsbDriver;
import com.pelnofen.trustfinger.usb.UsbFingerDriver;
import com.pelnofen.trustfinger.usb.UsbFingerDriver2;
import com.pelnofen.trustfinger.usb.UsbFingerDriver3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TrustFinger {
    /**
     * Singleton created by getInstance; the context given on the first call is kept for all later
     * calls.
     */
    private static TrustFinger instance = null;
    private Context context;
    private UsbManager usbManager;
    /**
     * Listener stored by openDevice; the receiver's permission branch reports to it, and does
     * nothing while it is null.
     */
    private DeviceOpenListener openListener;

    private static final String usbPermissionAction = "com.pelnofen.trustfinger.USB_PERMISSION";
    /**
     * Built in initialize or refreshUsbState; besides being handed to requestPermission, it is the
     * lock object for the receiver's permission branch.
     */
    private PendingIntent permissionIntent = null;
    private DeviceListener deviceListener;
    /**
     * When not null this is the same object as device, because every assignment uses either
     * openUsbDevice's return value, which is device, or device itself.
     */
    private TrustFingerDevice currentDevice = null;
    /**
     * Recorded reader names, each a product model, a dash and a serial number; cleared and
     * refilled in place, so the reference handed out by getDeviceList and to DeviceListener sees
     * later changes.
     */
    private List<String> deviceNames = new ArrayList<String>();
    /**
     * Order matters: the first driver whose test passes is the one used, both for host-mode device
     * matching and for libusb product ids.
     */
    private List<DeviceDriver> drivers = new ArrayList<DeviceDriver>();
    private static Logger logger;
    /**
     * Stack index of the calling method, fixed once in the static block and read by
     * getCallerMethodName.
     */
    private static int stackDepth;
    private UsbEndpoint endpointIn;
    private UsbEndpoint endpointOut;
    private boolean deviceOpened;
    /**
     * Set after registerReceiver and cleared after unregisterReceiver; release and refreshUsbState
     * check it before acting.
     */
    private boolean receiverRegistered = false;

    private String lastDeviceName;
    private String lastSerialNumber;
    /**
     * One entry per opened reader: slot 0 holds the device index reported by the shared device,
     * slot 1 the number taken from the serial number's tail.
     */
    private List<int[]> deviceIndexList = new ArrayList<int[]>();
    /**
     * One TrustFingerDevice holds every reader; readers are added to it and selected by index
     * rather than kept as separate objects.
     */
    private TrustFingerDevice device;
    /**
     * Position in deviceIndexList used by openDevice; reset to 0 whenever that list is cleared.
     */
    private int  currentDevIndex = 0;

    /**
     * Returns the live internal list itself, not a copy.
     */
    public List<String> getDeviceList() {
        return deviceNames;
    }

    /**
     * Handles the three actions in the filter built by initialize: the answer to
     * requestPermission, and USB attach and detach.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver(){
        @Override
        public final void onReceive(android.content.Context context, android.content.Intent intent) {
            String action = intent.getAction();
            // "device" and "permission" are the keys UsbManager uses for EXTRA_DEVICE and
            // EXTRA_PERMISSION_GRANTED.
            UsbDevice usbDevice = (UsbDevice)intent.getParcelableExtra("device");
            if (usbPermissionAction.equals(action)) {
                // Locking on the pending intent makes overlapping permission answers get recorded
                // one at a time.
                synchronized (permissionIntent) {
                    // Grants that arrive before openDevice has stored a listener are dropped; a
                    // later rebuild can still open that reader, because by then the permission is
                    // held.
                    if (openListener == null) {
                        return;
                    }

                    if (intent.getBooleanExtra("permission", false)) {
                        if (usbDevice != null) {
                            try {
                                // openUsbDevice fills slot 0 and the serial parse below fills slot
                                // 1; a slot left unset stays 0.
                                int[] indexInfo = new int[2];
                                currentDevice = openUsbDevice(indexInfo, usbDevice);
                                // the part of the serial number after its sixth character
                                String suffixSN = device.getDeviceDescription().getSerialNumber();
                                // Example: the serial "ABC12345" has eight characters, so
                                // substring(6) gives "45", which parses to 45; a null serial or
                                // one of six characters or fewer keeps "00", which parses to 0.
                                String subString = "00";
                                if ((suffixSN != null) && (suffixSN.length() > 6))
                                    subString = suffixSN.substring(6,suffixSN.length());
                                try {
                                    // A non-numeric tail such as "X1" throws here and leaves slot
                                    // 1 at 0; the entry is still recorded.
                                    indexInfo[1] = Integer.parseInt(subString);
                                } catch(NumberFormatException e)   {
                                    System.out.println(e);
                                }
                                deviceIndexList.add(indexInfo);
                                // The reader just opened becomes the current one.
                                currentDevIndex = indexInfo[0];

                                String deviceName = currentDevice.getDeviceDescription().getProductModel() + "-" + currentDevice.getDeviceDescription().getSerialNumber();
                                // The name check stops a reader granted twice from being listed
                                // twice; deviceIndexList has no such check.
                                if (!deviceNames.contains(deviceName)) {
                                    deviceNames.add(deviceName);
                                }

                                openListener.openSuccess(currentDevice);
                            } catch (TrustFingerException e) {
                                // Errors from openUsbDevice reach the listener as the exception
                                // type's name.
                                openListener.openFail(e.getType().toString());
                                e.printStackTrace();
                            }
                        } else {
                        openListener.openFail("UsbDevice is null!");
                        }
                    } else {
                    openListener.openFail("UsbDevice permission denied!");
                    }
                }
                return;
            }

            // The listener receives the names list before rebuildDeviceList clears and refills
            // that same list object.
            if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
                Log.i("TrustFinger", "ACTION_USB_DEVICE_ATTACHED");
                if (usbDevice != null) {
                    try {
                        if (deviceListener != null) {
                            deviceListener.deviceAttached(deviceNames);
                        }
                        // Exceptions here, including TrustFingerException from opening a reader,
                        // are printed and not rethrown, so they never leave the broadcast
                        // callback.
                        rebuildDeviceList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                Log.i("TrustFinger", "ACTION_USB_DEVICE_DETACHED");
                if (usbDevice != null) {
                    try {
                        if (deviceListener != null) {
                            deviceListener.deviceDetached(deviceNames);
                        }
                        // Closes every reader and clears the index entries, but leaves deviceNames
                        // as it was.
                        detachedRefreshDeviceList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    };

    /**
     * Private, so getInstance is the only way to create an instance; the static logger is replaced
     * each time an instance is built.
     */
    private TrustFinger(Context context) {
        this.context = context;
        logger = new Logger(getClass().getSimpleName());
        drivers.add(new UsbDriver());
        drivers.add(new UsbDeviceDriver());
        drivers.add(new UsbFingerDriver());
        drivers.add(new UsbFingerDriver2());
        drivers.add(new TrustFingerUsbDriver());
        drivers.add(new UsbFingerDriver3());
        drivers.add(new Em03Driver());
        drivers.add(new Frt610Driver());
        drivers.add(new PelnofenUsbDriver());
    }

    /**
     * Initialize the device. This method must be called first before the device can work
     * @throws TrustFingerException
     */
    public void initialize() throws TrustFingerException {
        // Whichever of initialize, setUsbSwitchToLibusb or powerOnOff runs first creates the
        // device; release, closeAllDev and openDevice expect it to exist.
        if (null == this.device) {
            this.device = new TrustFingerDevice();
        }

        // Logging through Logger is switched off on every initialize.
        Logger.setLogEnabled(false);
        this.usbManager = (UsbManager)context.getSystemService("usb");
        // Host mode only: in libusb mode the USB manager is fetched, but no host check, permission
        // intent or receiver is set up.
        if (!this.device.isLocked()) {
            PackageManager usbManager = this.context.getPackageManager();
            if (!usbManager.hasSystemFeature("android.hardware.usb.host")) {
                throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_NO_USB_HOST_FEATURE.toCode()));
            }

            // The flag value is passed only on API 31 and later; older levels get no flags.
            this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(usbPermissionAction).setPackage(this.context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
            IntentFilter filter = new IntentFilter();
            filter.addAction(usbPermissionAction);
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");

            context.registerReceiver(usbReceiver, filter);
            receiverRegistered = true;

            // getDeviceCount throws DEVICE_NOT_FOUND when no USB device is attached, so host-mode
            // initialize fails with nothing plugged in; otherwise a mismatch, e.g. 0 recorded
            // entries against 1 supported reader, triggers a rebuild.
            if (deviceIndexList.size() != getDeviceCount()) {
                rebuildDeviceList();
            }
      }
      // Runs in both modes, after any USB setup.
      TrustFingerDevice.initLiveFinger();
    }

      /**
       * true switches the shared device to libusb mode and false switches it back to host mode;
       * the returned value is the mode read back from the device after refreshUsbState.
       */
      public boolean setUsbSwitchToLibusb(boolean on){
          if (null == this.device) {
              this.device = new TrustFingerDevice();
          }
          this.device.setLocked(on);
          refreshUsbState();
          return this.device.isLocked();
      }

      /**
       * Returns the device's own status code unchanged.
       */
      public int powerOnOff(boolean powerOn){
          if (null == this.device) {
              this.device = new TrustFingerDevice();
          }

          if(powerOn)
              return this.device.powerOn();
          else
              return this.device.powerOff();
      }

      /**
       * In host mode, the manager, intent and receiver are set up only when neither a connection
       * nor a registered receiver exists yet, so repeated calls do not register the receiver twice. In libusb
       * mode the USB device is closed instead.
       */
      private void refreshUsbState(){
          if (!this.device.isLocked()) {
              if( this.device.isConnected() ||
                  receiverRegistered ){
                  return;
              }

              PackageManager usbManager = this.context.getPackageManager();
              usbManager.hasSystemFeature("android.hardware.usb.host");

              this.usbManager = (UsbManager) this.context.getSystemService("usb");
              this.permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent(usbPermissionAction).setPackage(this.context.getPackageName()), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
              IntentFilter filter = new IntentFilter();
              filter.addAction(usbPermissionAction);
              filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
              filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");

              context.registerReceiver(usbReceiver, filter);
              receiverRegistered = true;

              // Same rebuild condition as initialize, so this path can also throw DEVICE_NOT_FOUND
              // when no USB device is attached.
              if (deviceIndexList.size() != getDeviceCount()) {
                  rebuildDeviceList();
              }
          }else{
              this.device.closeUsbDevice();
          }
      }

      /**
       * Any readers already held are closed first, so index entries and the current index restart
       * from 0; each supported reader is then either opened and recorded or sent a permission
       * request, whose answer arrives in the receiver.
       */
      private void rebuildDeviceList(){
          Log.i("TrustFinger", "ManageArraySize:" + this.device.getIndexManageArraySize() + ",mDeviceIndex.size():" + deviceIndexList.size());
          if(this.device.getIndexManageArraySize() > 0) {
              this.device.closeAll();
              deviceIndexList.clear();
              currentDevIndex = 0;
          }

          deviceNames.clear();
          // Names are cleared before this check, so with no USB devices the method leaves the
          // lists empty and returns without error.
          HashMap<String, UsbDevice> usb_devs = usbManager.getDeviceList();
          if (usb_devs.size() == 0)
          {
              Log.i("TrustFinger", "usb_devs size = 0.");
              return;
          }

          Iterator iterator = usb_devs.values().iterator();

          while (iterator.hasNext()) {
              UsbDevice usbDevice = (UsbDevice) iterator.next();
              if (isSupportedDevice(usbDevice)) {
                  // With permission held the reader opens now; otherwise the receiver's permission
                  // branch repeats these same recording steps when the grant arrives.
                  if (usbManager.hasPermission(usbDevice)) {
                      int[] indexInfo = new int[2];
                      // Exceptions from opening are not caught here; they leave the loop and reach
                      // the caller, with readers opened before that already recorded.
                      currentDevice = openUsbDevice(indexInfo, usbDevice);

                      // the part of the serial number after its sixth character
                      String suffixSN = device.getDeviceDescription().getSerialNumber();
                      // Same derivation as in the receiver: the tail after six characters, or 0
                      // when it is absent or non-numeric.
                      String subString = "00";
                      if ((suffixSN != null) && (suffixSN.length() > 6))
                          subString = suffixSN.substring(6,suffixSN.length());
                      try {
                          indexInfo[1] = Integer.parseInt(subString);
                      } catch(NumberFormatException e)   {
                          System.out.println(e);
                      }
                      deviceIndexList.add(indexInfo);
                      currentDevIndex = indexInfo[0];

                      String deviceName = currentDevice.getDeviceDescription().getProductModel() + "-" + currentDevice.getDeviceDescription().getSerialNumber();
                      if (!deviceNames.contains(deviceName)) {
                          deviceNames.add(deviceName);
                      }
                  } else {
                      usbManager.requestPermission(usbDevice, permissionIntent);
                  }
              }
          }
      }

    /**
     * After a detach, stops the device's running thread tasks before closing every reader, then
     * only requests permission for supported readers that lack it; readers that still have
     * permission are not reopened until a later rebuild.
     */
    private void detachedRefreshDeviceList(){
        Log.i("TrustFinger", "detachedRefreshDeviceList ");
        if(this.device.getIndexManageArraySize() > 0) {
            this.device.forceStopThreadTask();
            this.device.closeAll();
            deviceIndexList.clear();
            currentDevIndex = 0;
        }

        HashMap<String, UsbDevice> usb_devs = usbManager.getDeviceList();
        if (usb_devs.size() == 0)
        {
            Log.i("TrustFinger", "usb_devs size = 0.");
            return;
        }

        Iterator iterator = usb_devs.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = (UsbDevice) iterator.next();
            if (isSupportedDevice(usbDevice)) {
                if (!usbManager.hasPermission(usbDevice)) {
                    usbManager.requestPermission(usbDevice, permissionIntent);
                }
            }
        }
    }

      /**
       * The receiver is unregistered only when it is currently registered.
       */
      public void release() {
          // The device must already exist, because closeAll and LiveFingerFree below are called on
          // it unconditionally.
          if (receiverRegistered) {
              context.unregisterReceiver(this.usbReceiver);
              receiverRegistered = false;
          }
          this.device.closeAll();
          deviceIndexList.clear();
          currentDevIndex = 0;

          this.device.LiveFingerFree();
      }

      /**
       * Closes every reader but keeps the receiver registered and deviceNames unchanged.
       */
      public void closeAllDev() {
          device.closeAll();
          deviceIndexList.clear();
          currentDevIndex = 0;
      }

    public int getCurrentDevIndex(){ return currentDevIndex;}
    public List<int[]> getDeviceIndexList(){ return deviceIndexList;}
    public int getDeviceIndexCount(){ return deviceIndexList.size();}
    /**
     * Changes both the list position used by openDevice and the device's active reader; the array
     * overload of openDevice needs this to be a valid position in deviceIndexList.
     */
    public void setDeviceIndex(int dev_index) { currentDevIndex = dev_index; device.setDeviceIndex(dev_index);}

    public void setDeviceListener(DeviceListener deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * Opens each permitted reader just long enough to read its name, closes it, and ends by
     * closing all readers, so it fills deviceNames without leaving entries in deviceIndexList. One
     * indexInfo array is reused, with slot 0 zeroed per reader. Permission is requested only while
     * a DeviceListener is set, and having no USB devices at all throws DEVICE_NOT_FOUND.
     */
    private void refreshDeviceList() {
        Log.i("TrustFinger", "refreshDeviceList ");
        this.deviceNames.clear();
        HashMap<String, UsbDevice> usb_devs = this.usbManager.getDeviceList();
        if (usb_devs.size() == 0) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_NOT_FOUND.toCode()));
        }
        Iterator iterator = usb_devs.values().iterator();
        int[] indexInfo = new int[2];
        while (iterator.hasNext())
        {
            UsbDevice usbDevice = (UsbDevice)iterator.next();
            if (isSupportedDevice(usbDevice)) {
                if (usbManager.hasPermission(usbDevice)) {
                    indexInfo[0] = 0;
                    currentDevice = openUsbDevice(indexInfo, usbDevice);

                    String deviceName = currentDevice.getDeviceDescription().getProductModel() + "-" + currentDevice.getDeviceDescription().getSerialNumber();
                    if (!this.deviceNames.contains(deviceName)) {
                        this.deviceNames.add(deviceName);
                    }
                    currentDevice.close();
                } else {
                    if (this.deviceListener != null)
                        usbManager.requestPermission(usbDevice, this.permissionIntent);
                }
            }
        }

        closeAllDev();
    }

    /**
     * The context is checked on every call but used only for the first construction; later calls
     * return the existing instance whatever context they pass.
     */
    public static TrustFinger getInstance(Context context) throws TrustFingerException {
        if (context == null) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.INVALID_PARAM_VALUE.toCode()));
        }
        if (instance == null) {
            instance = new TrustFinger(context);
        }
        return instance;
    }

    /**
     * Requests the total count of device currently attached
     * @return	Returns device count
     * @throws TrustFingerException
     */
    public int getDeviceCount() throws TrustFingerException {
        // Throws DEVICE_NOT_INITIALIZED before initialize has set usbManager.
        if (this.usbManager == null) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_NOT_INITIALIZED.toCode()));
        }

        HashMap<String, UsbDevice> usb_devs = this.usbManager.getDeviceList();
        // With no USB device attached this throws; with devices attached but none supported, the
        // count is 0. Example: three attached devices of which one matches a driver gives 1.
        if (usb_devs.size() == 0) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_NOT_FOUND.toCode()));
        }
        int count = 0;
        Iterator iterator = usb_devs.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice usbDevice = (UsbDevice) iterator.next();
            if (isSupportedDevice(usbDevice)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Host mode reuses recorded readers when every supported reader is already in deviceIndexList,
     * and otherwise rebuilds; libusb mode opens the shared device directly and picks a driver by
     * product id. The listener is also kept for later permission answers.
     */
    public void openDevice(int[] indexInfo, DeviceOpenListener openListener) throws TrustFingerException {
        synchronized(this)
        {

        this.openListener = openListener;
        if (!this.device.isLocked()) {  // Android USB host mode
            // Example: with two readers recorded, a count of 2 and currentDevIndex 1 holding entry
            // {1, 12}, indexInfo becomes {1, 12} and reader 1 is selected; a setDeviceIndex result
            // other than 0 reports failure. currentDevIndex must be below the list size, or get
            // throws.
            if ((getDeviceCount() != 0) && (deviceIndexList.size() == getDeviceCount())){
                int[] indexInfo1 = deviceIndexList.get(currentDevIndex);
                indexInfo[0] = currentDevIndex;
                indexInfo[1] = indexInfo1[1];
                if(0 == device.setDeviceIndex(currentDevIndex)){
                    currentDevice = device;
                    openListener.openSuccess(currentDevice);
                }else{
                    openListener.openFail("DeviceIndex not mach! open fail!");
                }
            } else {
                // When the rebuild records nothing, for instance because only permissions were
                // requested, no callback is made here; a later grant reaches openListener through
                // the receiver.
                rebuildDeviceList();
                if (deviceIndexList.size() > 0)
                    openListener.openSuccess(currentDevice);
            }
        } else { // libusb mode

                // Not yet connected: open the device, then read its product id and attach the
                // first driver that supports it.
                if (!this.device.isConnected()) {
                    this.device.openUsbDevice();
                    int pid;
                    currentDevice = null;
                    if (this.device.isConnected()) {
                        pid = this.device.libUsbGetMatchPid();
                        for (DeviceDriver driver : this.drivers) {
                            if (driver.supportsProduct(pid)) {
                                currentDevice = this.device;
                                this.device.attachDriver(driver);
                                openListener.openSuccess(currentDevice);
                                break;
                            }
                        }
                        // No driver supports the id, so the connection is closed and marked
                        // disconnected before reporting failure; the next call then starts from an
                        // unconnected device.
                        if (this.currentDevice == null) {
                            this.device.closeUsbDevice();
                            this.device.setConnected(false);
                            openListener.openFail("Open Device fail!");
                            Log.i("TrustFinger", "It is Not Pelnofen device, Open fail!");
                        }
                    } else {
                        openListener.openFail("Open Device fail!");
                    }
                } else {
                    // Already connected: reports success with the existing device and does not
                    // reopen it.
                    if (device != null) {
                        openListener.openSuccess(device);
                        Log.i("TrustFinger", "Device already open!");
                    }else{
                        this.device.closeUsbDevice();
                        this.device.openUsbDevice();
                        int pid;
                        currentDevice = null;
                        if (this.device.isConnected()) {
                            pid = this.device.libUsbGetMatchPid();
                            for (DeviceDriver driver : this.drivers) {
                                if (driver.supportsProduct(pid)) {
                                    this.currentDevice = this.device;
                                    this.device.attachDriver(driver);
                                    openListener.openSuccess(this.currentDevice);
                                    break;
                                }
                            }
                            if (this.currentDevice == null) {
                                this.device.closeUsbDevice();
                                this.device.setConnected(false);
                                openListener.openFail("Open Device fail!");
                                Log.i("TrustFinger", "It is Not Pelnofen device, Open fail!");
                            }
                        } else {
                            openListener.openFail("Open Device fail!");
                        }
                    }
                }
        }
        }
    }

    /**
     * Same as the array overload, except that no index pair is returned; in host mode the reader
     * selected is currentDevIndex, as last set by setDeviceIndex or by recording a reader.
     */
    public void openDevice(int devIndex, DeviceOpenListener openListener) throws TrustFingerException {
        synchronized(this)
        {

            this.openListener = openListener;
            if (!this.device.isLocked()) {  // Android USB host mode
                if ((getDeviceCount() != 0) && (deviceIndexList.size() == getDeviceCount())){
                    if(0 == device.setDeviceIndex(currentDevIndex)){
                        currentDevice = device;
                        openListener.openSuccess(currentDevice);
                    }else{
                        openListener.openFail("DeviceIndex not mach! open fail!");
                    }
                } else {
                    rebuildDeviceList();
                    if (deviceIndexList.size() > 0)
                        openListener.openSuccess(currentDevice);
                }
            } else { // libusb mode

                if (!this.device.isConnected()) {
                    this.device.openUsbDevice();
                    int pid;
                    currentDevice = null;
                    if (this.device.isConnected()) {
                        pid = this.device.libUsbGetMatchPid();
                        for (DeviceDriver driver : this.drivers) {
                            if (driver.supportsProduct(pid)) {
                                currentDevice = this.device;
                                this.device.attachDriver(driver);
                                openListener.openSuccess(currentDevice);
                                break;
                            }
                        }
                        if (this.currentDevice == null) {
                            this.device.closeUsbDevice();
                            this.device.setConnected(false);
                            openListener.openFail("Open Device fail!");
                            Log.i("TrustFinger", "It is Not Pelnofen device, Open fail!");
                        }
                    } else {
                        openListener.openFail("Open Device fail!");
                    }
                } else {
                    if (device != null) {
                        openListener.openSuccess(device);
                        Log.i("TrustFinger", "Device already open!");
                    }else{
                        this.device.closeUsbDevice();
                        this.device.openUsbDevice();
                        int pid;
                        currentDevice = null;
                        if (this.device.isConnected()) {
                            pid = this.device.libUsbGetMatchPid();
                            for (DeviceDriver driver : this.drivers) {
                                if (driver.supportsProduct(pid)) {
                                    this.currentDevice = this.device;
                                    this.device.attachDriver(driver);
                                    openListener.openSuccess(this.currentDevice);
                                    break;
                                }
                            }
                            if (this.currentDevice == null) {
                                this.device.closeUsbDevice();
                                this.device.setConnected(false);
                                openListener.openFail("Open Device fail!");
                                Log.i("TrustFinger", "It is Not Pelnofen device, Open fail!");
                            }
                        } else {
                            openListener.openFail("Open Device fail!");
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens a host-mode connection, hands it with the first matching driver to the shared device,
     * and returns that shared device. indexInfo[0] receives the index the device reports after the
     * add, and a null connection throws DEVICE_GET_CONNECTION_FAIL.
     */
    private TrustFingerDevice openUsbDevice(int[] indexInfo, UsbDevice usbDevice) throws TrustFingerException {
        UsbDeviceConnection connection = this.usbManager.openDevice(usbDevice);
        if (connection == null) {
            throwIfError(new TrustFingerError(TrustFingerException.Type.DEVICE_GET_CONNECTION_FAIL.toCode()));
        }

        for (DeviceDriver driver : this.drivers) {
            if (driver.matchesDevice(usbDevice)) {
                this.device.addTrustFingerDev(usbDevice, driver, connection);
                break;
            }
        }

        indexInfo[0] = this.device.getDeviceIndex();

        return this.device;
    }

    /**
     * The same test decides which devices are counted, opened or sent permission requests.
     */
    private boolean isSupportedDevice(UsbDevice usbDevice) {
        for (DeviceDriver driver : this.drivers) {
            if (driver.matchesDevice(usbDevice)) {
                return true;
            }
        }

        return false;
    }

    private static void logError(String message) { logger.error(message); }

    /**
     * Reads the frame at stackDepth from the current thread's stack and returns "?" when the stack
     * is shorter; it is used only to prefix the log line for unknown error codes.
     */
    private static String getCallerMethodName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        String methodName = "?";
        if (stackTraceElements.length > stackDepth) {
            methodName = stackTraceElements[stackDepth].getMethodName();
        }
        return methodName;
    }

    /**
     * Zero means success and returns quietly; a known code such as -100 throws DEVICE_NOT_FOUND,
     * while an unknown one such as -5 is logged with the calling method's name and thrown as
     * UNKNOW_TYPE.
     */
    private static void throwIfError(TrustFingerError error) throws TrustFingerException {
        if (error.code != 0) {
            TrustFingerException.Type errorType = TrustFingerException.Type.fromCode(error.code);
            if (errorType == null) {
                String errorString = getCallerMethodName() + ": unrecognized error code(" + error.code + ") returned from native code";
                logError(errorString);
                errorType = TrustFingerException.Type.UNKNOW_TYPE;
            }
            throw new TrustFingerException(errorType);
        }
    }

    /**
     * Prefixes the version string from the native library, which must already be loaded by the
     * static block.
     */
    public String getSdkJarVersion() {
        return "Jar_3.1.1.22_V" + getSdkVersion();
    }

    public native String getSdkVersion();

    public static String getFingerprintAlgorithmVer() {
        return "Pelnofen Bione libminexiii_pelnofen_0011";
    }


    static {
        // position of this class in the stack trace, used to name the calling method
        int depth = 0;
        // Counts frames up to and including the first frame that belongs to this class.
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            depth++;
            if (e.getClassName().equals(TrustFinger.class.getName())) {
                break;
            }
        }
        // Two more than the index of this class's first frame, so a frame at index 2 gives 4.
        stackDepth = depth + 1;

        // Both libraries load when the class is first initialized; if either is missing,
        // loadLibrary throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("TrustFingerAlg");
        System.loadLibrary("TrustFinger");
    }
}
