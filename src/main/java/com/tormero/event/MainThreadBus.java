package com.tormero.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * 在主线程中发布事件：从其他线程发布时，事件会被转到主线程再发布。
 */
public class MainThreadBus extends Bus {

    private static volatile MainThreadBus instance;

    private Handler handler = new Handler(Looper.getMainLooper());

    private MainThreadBus() {
        super();
    }

    public static MainThreadBus getInstance() {
        if (instance == null) {
            synchronized (MainThreadBus.class) {
                if (instance == null)
                    instance = new MainThreadBus();
            }
        }
        return instance;
    }

    /**
     * Off the main thread the call is posted to the main looper and re-enters through the
     * singleton, so super.post only ever runs on the main thread.
     */
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.getInstance().post(event);
                }
            });
        } else {
            super.post(event);
        }
    }
}
