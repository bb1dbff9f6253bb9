/*
 * Stand-in for another app's SDK service (com.renratra.sdkservice, bound with the action
 * com.renratra.service.SDKService), which is not available here. Its binder records the USB mode it
 * is switched to and the log switch, reports a device model, and plays a smart card reader with two
 * slots: a card is put into a slot with insertCard, checkCard reports it to the observer at once,
 * and a powered card answers every APDU with the status word 90 00.
 */
package com.renratra.sdkservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renratra.sdkservice.listener.CardObserver;

import java.util.ArrayList;
import java.util.List;

public class SDKService extends Service {
    /** Reader codes of slot 1 and 2, as the dorrivio SmartCard compares them. */
    private static final int PRIMARY_READER = -32;
    /** ICCSendRecv's answer when no card is powered. */
    private static final int NOT_INSERTED = 235;

    public final List<Mode> usbModes = new ArrayList<>();
    public boolean logEnabled;
    public String deviceModel = DeviceModel.UNIPOS_A5.name();
    private final String[] cardAtr = new String[2];
    private int slot = 1;
    private boolean powered;

    public void insertCard(int slot, String atr) {
        cardAtr[slot - 1] = atr;
    }

    private final AidlSDK.Stub binder = new AidlSDK.Stub() {
        @Override
        public boolean setLogEnable(boolean enable) {
            logEnabled = enable;
            return true;
        }

        @Override
        public String getDeviceModel() {
            return deviceModel;
        }

        @Override
        public int switchUSB(Mode mode) {
            usbModes.add(mode);
            return 0;
        }

        @Override
        public int ICCSlotSelect(int newSlot) {
            if (newSlot != 1 && newSlot != 2) {
                return -1;
            }
            slot = newSlot;
            powered = false;
            return PRIMARY_READER - (newSlot - 1);
        }

        @Override
        public void checkCard(int cardType, int timeout, CardObserver observer) throws android.os.RemoteException {
            observer.onWaitingForCardSwipe();
            String atr = cardAtr[slot - 1];
            powered = atr != null;
            observer.onCheckCardCompleted(cardType, powered ? 0 : 1, atr, null, new CardMap(atr));
        }

        @Override
        public void abortCheckCard() {
            powered = false;
        }

        @Override
        public int ICCSendRecv(byte[] apdu, int length, byte[] response) {
            if (!powered || apdu == null || length < 4) {
                return NOT_INSERTED;
            }
            response[0] = (byte) 0x90;
            response[1] = 0x00;
            return 2;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
