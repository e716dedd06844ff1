/*
 * Parcelable home action handed to the photo editor. When run, it finishes the current screen
 * through the supplied runnable and returns to the app's MainActivity. It holds no state, so the
 * parcel constructor reads nothing and writeToParcel writes nothing; any field added must be
 * written and read in the same order in both.
 */
package com.tormero.camera.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.tormero.camera.activity.MainActivity;
import com.tormero.photoeditor.manager.IGoHomeDelegate;

public class GoCameraHomeDelegate implements IGoHomeDelegate
{
    public static final Parcelable.Creator<GoCameraHomeDelegate> CREATOR = new Parcelable.Creator<GoCameraHomeDelegate>()
    {
        public GoCameraHomeDelegate createFromParcel(Parcel source)
        {
            return new GoCameraHomeDelegate(source);
        }

        public GoCameraHomeDelegate[] newArray(int size)
        {
            return new GoCameraHomeDelegate[size];
        }
    };

    public GoCameraHomeDelegate()
    {
    }

    protected GoCameraHomeDelegate(Parcel in)
    {
    }

    @Override
    public void proceed(Activity activity, Runnable finishRunnable)
    {
        // The finish runnable runs before the new activity starts. CLEAR_TOP then removes any
        // activities above an existing MainActivity in the task.
        finishRunnable.run();

        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

    }
}
