/*
 * Prepares each Robolectric test. freshApp clears singletons and cached static state through
 * reflection, initialises the app wall and ad managers on the test application, and waits for the
 * first gift load to end. storeGifts writes gifts to the database and polls until the data source
 * holds the same number. Tests call freshApp before storeGifts, because storeGifts works through
 * the managers' instances. Any reflection failure becomes an AssertionError, so a renamed field
 * fails the test at once.
 */
package com.tormero.appwall;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.tormero.adv.AdConfig;
import com.tormero.adv.AdManager;
import com.tormero.adv.display.LimitShower;
import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.model.AppInstalledListener;
import com.tormero.appwall.model.GiftDataSource;
import com.tormero.appwall.model.loader.GiftSettings;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: fresh singletons for each test's application, gifts stored the way GiftSource
 * stores a fetched list, and the ad side initialised as the app does it.
 */
public final class AppWallTestSupport {
    private AppWallTestSupport() {
    }

    public static Application freshApp() {
        // Nulls the static singleton and cache fields so that nothing held from an earlier test's
        // application is reused.
        setStatic(AppWallManager.class, "instance", null);
        setStatic(GiftDBManager.class, "instance", null);
        setStatic(AdManager.class, "instance", null);
        setStatic(AdPreferences.class, "preferences", null);
        setStatic(AdPreferences.class, "maxClickCountCache", -1);
        GiftSettings.prefs = null;
        // AppInstalledListener.instance is itself a static object, so its fields are reset in
        // place rather than the object being replaced.
        setField(AppInstalledListener.instance, "installedCount", 0);
        setField(AppInstalledListener.instance, "context", null);
        setField(AppInstalledListener.instance, "firstRun", true);
        LimitShower.resetIntervalCount();
        com.tormero.adv.request.AdConfig.setAdsPersonalized(false);
        Application app = RuntimeEnvironment.getApplication();
        // The first local load finds no gifts and asks the server; wait for that to end.
        final boolean[] netLoadEnded = {false};
        GiftDataSource.LoadListener listener = new GiftDataSource.LoadListener() {
            @Override
            public void onLoadBegined() {
            }

            @Override
            public void onLoadFinished() {
                netLoadEnded[0] = true;
            }
        };
        // The listener is registered before init, so it also sees a load that init starts.
        AppWallManager.getInstance().addDataListener(listener);
        AppWallManager.getInstance().init(app, new AppWallConfig());
        AdManager.getInstance().init(app, new AdConfig());
        com.tormero.adv.request.AdConfig.defer();
        com.tormero.adv.request.AdConfig.flushDeferred();
        // Runs the looper and sleeps 10 ms per round until the load ends. After 500 rounds, about
        // five seconds of sleep, it goes on without failing.
        for (int i = 0; i < 500 && !netLoadEnded[0]; i++) {
            ShadowLooper.idleMainLooper();
            sleep(10);
        }
        // One more pass runs anything posted when the load finished.
        ShadowLooper.idleMainLooper();
        AppWallManager.getInstance().removeDataListener(listener);
        return app;
    }

    public static GiftEntity gift(String packageName, String type) {
        GiftEntity gift = new GiftEntity();
        gift.setPackageName(packageName);
        // The title is the package name. The icon URL is the store details link for the package,
        // which GiftCarouselTest expects a tap to open. The type argument goes into the click URL.
        gift.setTitle(packageName);
        gift.setIconUrl("https://play.google.com/store/apps/details?id=" + packageName);
        gift.setClickUrl(type);
        gift.setTrackUrl("1");
        return gift;
    }

    /**
     * Stores the gifts under version "1" and loads them into the data source.
     *
     * @return the gifts as the data source holds them.
     */
    public static List<GiftEntity> storeGifts(GiftEntity... gifts) throws InterruptedException {
        List<GiftEntity> list = new ArrayList<>();
        for (int i = 0; i < gifts.length; i++) {
            // Indexes follow argument order starting at 0, so the first gift passed gets index 0.
            gifts[i].setIndex(i);
            list.add(gifts[i]);
        }
        GiftDBManager.getInstance().saveGifts(list, true, false);
        // Empty counters are saved under version "1".
        GiftSettings.saveCounters("1", new java.util.HashMap<>());
        AppWallManager manager = AppWallManager.getInstance();
        // The i == 0 term forces at least one pass. The loop ends once the gift count equals the
        // number stored, or after 500 passes of 20 ms sleep, and a count that never matches does
        // not fail here.
        for (int i = 0; i < 500 && (i == 0 || manager.getGiftCount() != gifts.length); i++) {
            if (i % 20 == 0) {
                // At passes 0, 20, 40 and so on the model is switched off and on, while the loop
                // waits for the count to match.
                manager.getGiftModel().setEnabled(false);
                manager.getGiftModel().setEnabled(true);
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Returns a new list built from what the model holds.
        return manager.getGiftModel().query(gifts1 -> new ArrayList<>(gifts1));
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            // getDeclaredField looks only at the given class, so an inherited field is not found
            // and fails as an AssertionError.
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void setField(Object target, String name, Object value) {
        try {
            // The field is looked up on the target's runtime class.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
