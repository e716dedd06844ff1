/*
 * Detects when the local calendar date has rolled over by checking the formatted date on every
 * time tick, time change or date change broadcast. When the date string differs from the last one
 * seen, it clears the DateGroupUtils state and posts an ImageRef for index 0 on the main-thread
 * bus. One shared instance is used, and register and unregister must be called in pairs on a
 * Context.
 */
package com.tormero.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.DateGroupUtils;

public class DataChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DataChangeReceiver instance;


    /**
     * Seeded when the instance is built, so the first tick only acts if the date has already
     * changed.
     */
    private String currentDate = DateGroupUtils.formatFullDate(System.currentTimeMillis());

    public static DataChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (DataChangeReceiver.class) {
                if (instance == null) {
                    instance = new DataChangeReceiver();
                }
            }
        }

        return instance;
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered on the
        // context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String date = DateGroupUtils.formatFullDate(System.currentTimeMillis());
        // Minute ticks with the same date do nothing, and only a new date string triggers the
        // refresh.
        if (!currentDate.equals(date)) {
            DateGroupUtils.reset();
            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));

            currentDate = date;
        }
    }
}
