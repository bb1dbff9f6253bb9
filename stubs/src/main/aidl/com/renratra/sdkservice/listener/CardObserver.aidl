// Stand-in: the card-check callback of the other app's SDK service (com.renratra.sdkservice).
package com.renratra.sdkservice.listener;

import com.renratra.sdkservice.CardMap;

interface CardObserver {
    void onWaitingForCardSwipe();
    void onCheckCardCompleted(int cardType, int status, String atr, String ksn, in CardMap cardMap);
}
