/*
 * Stand-in for the card result type of another app's SDK service (com.renratra.sdkservice),
 * which is not available here. It carries the card's ATR, null when no card answered.
 */
package com.renratra.sdkservice;

import android.os.Parcel;
import android.os.Parcelable;

public class CardMap implements Parcelable {
    private final String atr;

    public CardMap(String atr) {
        this.atr = atr;
    }

    public String getAtr() {
        return atr;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(atr);
    }

    public static final Creator<CardMap> CREATOR = new Creator<CardMap>() {
        @Override
        public CardMap createFromParcel(Parcel in) {
            return new CardMap(in.readString());
        }

        @Override
        public CardMap[] newArray(int size) {
            return new CardMap[size];
        }
    };
}
