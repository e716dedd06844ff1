/*
 * Default home delegate: proceed runs the given action immediately with no check first. It holds
 * no state, so writeToParcel writes nothing and CREATOR rebuilds an equal instance without
 * reading.
 */
package com.tormero.photoeditor.manager;

import android.app.Activity;
import android.os.Parcel;

public class GoHomeDelegate implements IGoHomeDelegate {
    @Override
    public void proceed(Activity activity, Runnable go) {
        go.run();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public GoHomeDelegate() {
    }

    /**
     * Reads nothing, to match writeToParcel; any field added later must be written and read in the
     * same order.
     */
    protected GoHomeDelegate(Parcel in) {
    }

    public static final Creator<GoHomeDelegate> CREATOR = new Creator<GoHomeDelegate>() {
        @Override
        public GoHomeDelegate createFromParcel(Parcel source) {
            return new GoHomeDelegate(source);
        }

        @Override
        public GoHomeDelegate[] newArray(int size) {
            return new GoHomeDelegate[size];
        }
    };
}
