/*
 * Single process-wide entry point that ties the gift data source, its change notifier and the
 * configuration together. init runs first: it registers the Application with ActivityTracker,
 * copies the caller's config and switches the data source on or off, and later calls leave that
 * setup untouched. UI code then reads gift counts, shows a gift dialog or the gift wall, and
 * reports clicks through onGiftClicked. onGiftClicked saves the click, opens the gift's URL and
 * notifies the data listeners. Views subscribe through the add and remove listener methods, which
 * forward to the shared notifier.
 */
package com.tormero.appwall;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lb.library.ActivityTracker;
import com.lb.library.AppStoreUtil;
import com.lb.library.ItemList;
import com.lb.library.BackgroundExecutor;
import com.tormero.appwall.gift.GiftClickMapper;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.display.GiftActivity;
import com.tormero.appwall.display.GiftDisplayDialog;
import com.tormero.appwall.model.AppInstalledListener;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.finder.selector.DialogSelector;
import com.tormero.appwall.model.WallReporter;
import com.tormero.appwall.model.loader.GiftNotifier;
import com.tormero.appwall.util.LogUtil;
import com.tormero.test.TestManager;

public class AppWallManager {

  /**
   * volatile so that a thread seeing a non-null instance in the unlocked check of getInstance also
   * sees a fully constructed manager.
   */
  private static volatile AppWallManager instance;
  private final AppWallConfig config;
  private final ItemList<Object> listenerHub;
  private final GiftNotifier giftModel;
  private final GiftDataSource appModel;
  private boolean initialized;

  /**
   * The notifier is created first because the data source is handed it at construction.
   */
  private AppWallManager() {
    config = new AppWallConfig();
    listenerHub = new ItemList<>();
    giftModel = new GiftNotifier();
    appModel = new GiftDataSource(giftModel);
  }

  /**
   * Double-checked locking: the outer check skips synchronization once the instance exists, and
   * the inner check stops two threads that both saw null from each creating one.
   */
  public static AppWallManager getInstance() {
    if (instance == null) {
      synchronized (AppWallManager.class) {
        if (instance == null) {
          instance = new AppWallManager();
        }
      }
    }
    return instance;
  }

  public int getGiftCount() {
    return appModel.getGiftCount();
  }

  /**
   * Picks a gift with DialogSelector(true). When one is found, preloadNextGiftPoster(entity, true)
   * runs and the dialog is shown with r. Otherwise r, if not null, runs at once so the caller's
   * flow goes on without a dialog.
   */
  public void showGiftDialog(Activity activity, final Runnable r) {
    final GiftEntity entity = appModel
        .query(new DialogSelector(true));
    if (entity != null) {
      appModel.preloadNextGiftPoster(entity, true);
      GiftDisplayDialog.showDialog(activity, entity, r);
    } else if (r != null) {
      r.run();
    }
  }

  public void openGiftWall(Context context) {
    GiftActivity.start(context, 0);
  }

  public void init(final Context context, AppWallConfig config) {
    // Only the first call applies settings. The flag is set before the work, so later calls keep
    // the first config even if they pass a different one.
    if (!initialized) {
      initialized = true;
      // ActivityTracker needs the Application itself; if the application context is not an
      // Application, the tracker is left uninitialized.
      Context c = context.getApplicationContext();
      if (c instanceof Application) {
        ActivityTracker.getInstance().init((Application) c);
      }
      if (config != null) {
        this.config.copyFrom(config);
      }

      LogUtil.setLogEnabled(this.config.isShowDialog());
      appModel.setEnabled(this.config.isShowBanner());
      // Removing before adding keeps the shared AppInstalledListener registered only once.
      ActivityTracker.getInstance().removeLifecycleListener(AppInstalledListener.instance);
      ActivityTracker.getInstance()
          .addLifecycleListener(AppInstalledListener.instance);
      TestManager.getInstance().setAppWallConfigure(this.config);
    }

    if (LogUtil.isLogEnabled()) {
      Log.e("AppWallManager", "init");
    }
  }

  /**
   * entity must not be null. Its position is incremented in memory at once and written to the
   * database on a background thread, so the calling thread does not wait for storage.
   */
  public void onGiftClicked(final GiftEntity entity) {
    entity.setPosition(entity.getPosition() + 1);
    BackgroundExecutor.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        GiftDBManager.getInstance().updateGift(
            entity, new GiftClickMapper());
      }
    });

    appModel.preloadNextGiftPoster(entity, false);

    Application application = ActivityTracker.getInstance().getApplication();

    // Reporting and opening need the Application held by ActivityTracker; without one, only the
    // preload and the final notification happen.
    if (application != null) {
      WallReporter.logEventWithName(application,
          entity.getTitle(), entity.getIndex());
      if (!AppStoreUtil.openUrlPreferringPlayStore(application,
          entity.getIconUrl())) {
        // Shown when openUrlPreferringPlayStore reports that the URL could not be opened.
        Toast.makeText(
            application,
            com.tormero.adv.AdResources.StringResourceIds.gift_open_failed,
            Toast.LENGTH_SHORT).show();
      }
    }

    // Runs whether or not an Application was available, so listening views refresh after every
    // click.
    giftModel.notifyDataChanged();
  }

  public void addAppWallListener(GiftDataSource.DataChangeListener listener) {
    giftModel.addDataListener(listener);
  }

  public void addDataListener(GiftDataSource.LoadListener listener) {
    giftModel.addLoadListener(listener);
  }

  public void runWithoutGift(Activity activity, final Runnable r) {
    if (r != null) {
      r.run();
    }
  }

  public void removeAppWallListener(GiftDataSource.DataChangeListener listener) {
    giftModel.removeDataListener(listener);
  }

  public void removeDataListener(GiftDataSource.LoadListener listener) {
    giftModel.removeLoadListener(listener);
  }

  public boolean isGiftReady() {
    return appModel.isLoading();
  }

  public AppWallConfig getConfig() {
    return config;
  }

  public GiftDataSource getGiftModel() {
    return appModel;
  }

  /**
   * Returns false without querying when the banner is disabled; otherwise returns true when
   * DialogSelector(false) finds a gift.
   */
  public boolean hasGiftAvailable() {
    if (!config.isShowBanner()) {
      return false;
    }
    return appModel.query(new DialogSelector(false)) != null;
  }

}
