/*
 * Ties app-wide receivers and observers to whether any activity is alive: when the tracked count
 * rises above zero, the data-change, locale-change, media and album registrations are made with
 * the Application, and when it reaches zero they are undone. The registered flag makes repeated
 * counts in the same direction do nothing, so each register pairs with exactly one unregister.
 */
package com.tormero.gallery;

import android.app.Application;

import com.lb.library.ActivityTracker;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.receiver.DataChangeReceiver;
import com.tormero.gallery.receiver.LocaleChangeReceiver;
import com.tormero.photoeditor.manager.media.PhotoMediaLoader;

public class ReceiverManager implements ActivityTracker.ActivityCountListener {
  private boolean registered;

  @Override
  public void onActivityCountChanged(int activityCount) {
    if (activityCount > 0) {
      if (registered) {
        return;
      }
      // The Application context is used so the registrations outlive whichever activity triggered
      // them.
      Application application = ActivityTracker.getInstance().getApplication();
      DataChangeReceiver.getInstance().register(application);
      LocaleChangeReceiver.getInstance().register(application);
      PhotoMediaLoader.getInstance().registerObserver(application);
      AlbumManager.getInstance().register(application);

      MainThreadBus.getInstance().unregister(ReceiverManager.this);
      registered = true;
    } else {
      if (!registered) {
        return;
      }

      Application application = ActivityTracker.getInstance().getApplication();
      AlbumManager.getInstance().unregister(application);
      DataChangeReceiver.getInstance().unregister(application);
      LocaleChangeReceiver.getInstance().unregister(application);

      PhotoMediaLoader.getInstance().unregisterObserver(application);
      registered = false;
    }
  }
}
