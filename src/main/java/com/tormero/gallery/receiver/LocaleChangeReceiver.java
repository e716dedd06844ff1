/*
 * Listens for system locale changes and, on each one, clears the DateGroupUtils state and posts an
 * ImageRef for index 0 on the main-thread bus. A single lazily built instance is shared, and
 * callers pair register and unregister on a Context.
 */
package com.tormero.gallery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.DateGroupUtils;

public class LocaleChangeReceiver extends BroadcastReceiver {
    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile LocaleChangeReceiver instance;

    public static LocaleChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (LocaleChangeReceiver.class) {
                if (instance == null) {
                    instance = new LocaleChangeReceiver();
                }
            }
        }

        return instance;
    }

    public void register(Context context) {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException if this receiver is not registered on the
        // context.
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action check ignores any other intent delivered to this receiver.
        if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            DateGroupUtils.reset();

            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
        }
    }
}
