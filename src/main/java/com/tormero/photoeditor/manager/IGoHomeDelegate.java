/*
 * Parcelable hook handed the home-navigation step as a Runnable to run.
 */
package com.tormero.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

public interface IGoHomeDelegate extends Parcelable {

    void proceed(Activity activity, Runnable go);

}
