/*
 * Stand-in for the USB mode type of another app's SDK service (com.renratra.sdkservice), which
 * is not available here. It carries the modes this project switches to across the binder.
 */
package com.renratra.sdkservice;

import android.os.Parcel;
import android.os.Parcelable;

public enum Mode implements Parcelable {
    Device, Host, Fps_Iris, US_Iris;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<Mode> CREATOR = new Creator<Mode>() {
        @Override
        public Mode createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public Mode[] newArray(int size) {
            return new Mode[size];
        }
    };
}
