// Stand-in: the binder interface of the other app's SDK service (com.renratra.sdkservice),
// with only the calls this project makes.
package com.renratra.sdkservice;

import com.renratra.sdkservice.Mode;
import com.renratra.sdkservice.listener.CardObserver;

interface AidlSDK {
    boolean setLogEnable(boolean enable);
    String getDeviceModel();
    int switchUSB(in Mode mode);
    int ICCSlotSelect(int slot);
    void checkCard(int cardType, int timeout, CardObserver observer);
    void abortCheckCard();
    int ICCSendRecv(in byte[] apdu, int length, out byte[] response);
}
