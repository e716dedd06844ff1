/*
 * Default share delegate: proceed runs the given action immediately with no check first. It holds
 * no state, so writeToParcel writes nothing and CREATOR rebuilds an equal instance without
 * reading.
 */
package com.tormero.photoeditor.manager;

import android.app.Activity;
import android.os.Parcel;

public class GoShareDelegate implements IGoShareDelegate {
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

    public GoShareDelegate() {
    }

    /**
     * Reads nothing, to match writeToParcel; any field added later must be written and read in the
     * same order.
     */
    protected GoShareDelegate(Parcel in) {
    }

    public static final Creator<GoShareDelegate> CREATOR = new Creator<GoShareDelegate>() {
        @Override
        public GoShareDelegate createFromParcel(Parcel source) {
            return new GoShareDelegate(source);
        }

        @Override
        public GoShareDelegate[] newArray(int size) {
            return new GoShareDelegate[size];
        }
    };
}
