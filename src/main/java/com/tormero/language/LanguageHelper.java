/*
 * Keeps app and activity resources on one chosen locale. That locale is English when the
 * registered provider says so, otherwise sDefaultLocale, which starts as the system default and
 * follows application configuration changes. Lifecycle hooks call resetContextLocale, which
 * rewrites a context's resource configuration when its language differs and records the English
 * setting for that context in contextState. On every resume after the first,
 * recreateIfLanguageChanged compares the current setting with the recorded one. It recreates the
 * activity when either the language or the setting differs. isLocaleChanged, which compares
 * languages only, is the test the update paths share.
 */
package com.tormero.language;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.lb.library.DebugFlags;
import com.lb.library.StringUtils;

import java.util.Locale;

public class LanguageHelper {
    private static final Locale englishLocale = Locale.ENGLISH;

    /**
     * Captured when the class loads; only onApplicationConfigurationChanged replaces it, when the
     * system reports a different locale.
     */
    private static Locale sDefaultLocale = Locale.getDefault();

    private static UseEnglishProvider sUseEnglishProvider;

    private static boolean sFirstResume = true;

    public static Context wrapContext(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (isLocaleChanged(config)) {
            final Locale locale = isUseEnglish() ? englishLocale : sDefaultLocale;
            // A copy is edited so the context's own Configuration is left untouched. On API 17 and
            // above, a new context built from the copy is returned. Older versions update the
            // existing resources in place and return the same context.
            config = config == null ? new Configuration() : new Configuration(config);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
                config.setLayoutDirection(locale);
                context = context.createConfigurationContext(config);
            } else {
                config.locale = locale;
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                context.getResources().updateConfiguration(config, displayMetrics);
            }
        }
        return context;
    }

    public static Configuration updateActivityConfiguration(Activity activity, Configuration newConfig) {
        if (LanguageHelper.isLocaleChanged(newConfig)) {
            // On API 22 and below the incoming Configuration is copied before it is changed. On
            // newer versions updateResourcesLocale edits newConfig itself and returns that same
            // object.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                newConfig = new Configuration(newConfig);
            }
            LanguageHelper.updateResourcesLocale(activity.getResources(), newConfig);
        }
        return newConfig;
    }

    private final static ContextState contextState = new ContextState();

    public static Locale getCurrentLocale() {
        return isUseEnglish() ? englishLocale : sDefaultLocale;
    }

    public static void onActivityResumed(Activity activity) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onActivityResumed:" + activity.getClass().getSimpleName()
                    + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        // The first resume after the process starts skips the recreate check and only resets the
        // locale.
        if (sFirstResume) {
            sFirstResume = false;
        } else {
            if (recreateIfLanguageChanged(activity)) {
                return;
            }
        }
        resetContextLocale(activity);
    }

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated:" + activity.getClass().getSimpleName()
                    + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        resetContextLocale(activity);
        // The layout direction follows the current locale only after recreateIfLanguageChanged has
        // set this flag, which happens when the default locale is right-to-left.
        if (contextState.getUseEnglish()) {
            final int layoutDir = TextUtils.getLayoutDirectionFromLocale(getCurrentLocale());
            if (DebugFlags.DEBUG) {
                Log.i("LanguageHelper", "onActivityCreated setLayoutDirection:" + layoutDir);
            }
            activity.getWindow().getDecorView().setLayoutDirection(layoutDir);
        }
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onActivityCreated2:" + activity.getClass().getSimpleName()
                    + " " + activity.getResources().getConfiguration().locale.getLanguage());
        }
        resetApplicationIfLanguageChanged(activity.getApplication());
    }

    public static void resetApplicationIfLanguageChanged(Application application) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "resetApplicationIfLanguageChanged:" + application.getClass().getSimpleName());
        }
        resetContextLocale(application);
    }

    public static void onApplicationConfigurationChanged(Application application, final Configuration newConfig) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onApplicationConfigurationChanged:" + application.getClass().getSimpleName());
        }
        if (newConfig == null) {
            if (DebugFlags.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged: null");
            }
            return;
        }
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onConfigurationChanged sDefaultLocale:" + sDefaultLocale.getLanguage() + "/" + sDefaultLocale.getCountry());
            Log.i("LanguageHelper", "onConfigurationChanged newConfig:" + (newConfig.locale == null ? "null" : newConfig.locale.getLanguage() + "/" + newConfig.locale.getCountry()));
        }
        // A null locale leaves sDefaultLocale unchanged, but the application's resources are still
        // reset below.
        if (newConfig.locale != null && !StringUtils.isEqual(sDefaultLocale, newConfig.locale)) {
            if (DebugFlags.DEBUG) {
                Log.i("LanguageHelper", "onConfigurationChanged reset:");
            }
            sDefaultLocale = newConfig.locale;
        }
        resetContextLocale(application);
    }

    public static void updateResourcesLocale(Resources r, Configuration config) {
        final Locale locale = isUseEnglish() ? englishLocale : sDefaultLocale;
        // With no config given, the Configuration returned by r.getConfiguration() is edited and
        // written back.
        if (config == null) {
            config = r.getConfiguration();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
            config.setLayoutDirection(locale);
        } else {
            config.locale = locale;
        }
        r.updateConfiguration(config, r.getDisplayMetrics());
    }

    public static void setUseEnglishProvider(UseEnglishProvider useEnglishProvider) {
        sUseEnglishProvider = useEnglishProvider;
    }

    /**
     * Returns true when the configuration's language is not the wanted one. For example, with
     * English wanted, a config in "fr" gives true, while "en" against "en"-US gives false because
     * only languages are compared. A null configuration gives false; a null locale gives true only
     * when English is wanted.
     */
    public static boolean isLocaleChanged(Configuration configuration) {
        final boolean useEnglish = isUseEnglish();
        if (configuration == null) {
            return false;
        }
        Locale locale = configuration.locale;
        if (locale == null) {
            return useEnglish;
        } else {
            locale = useEnglish ? englishLocale : sDefaultLocale;
            return !StringUtils.isEqual(locale.getLanguage(), configuration.locale.getLanguage());
        }
    }

    public static void resetContextLocale(Context context) {
        if (isLocaleChanged(context.getResources().getConfiguration())) {
            if (DebugFlags.DEBUG) {
                Log.i("LanguageHelper", "resetConfiguration:" + context.getClass().getSimpleName());
            }
            LanguageHelper.updateResourcesLocale(context.getResources(), null);
        }
        // The setting is recorded even when nothing was rewritten, so recreateIfLanguageChanged
        // can later see whether it flipped since this context was last reset.
        contextState.setUseEnglishState(context, isUseEnglish());
    }

    public static boolean isUseEnglish() {
        return sUseEnglishProvider != null ? sUseEnglishProvider.isUseEnglish() : false;
    }

    public static boolean recreateIfLanguageChanged(Activity activity) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "resetActivityIfLanguageChanged:" + activity.getClass().getSimpleName());
        }
        final boolean languageChanged = isLocaleChanged(activity.getResources().getConfiguration());
        // No recreate happens when the language already matches and the setting recorded for this
        // activity equals the current one; an activity with no record reads as false.
        if (!languageChanged && contextState.getUseEnglishState(activity) == isUseEnglish()) {
            return false;
        }
        if(!contextState.getUseEnglish()) {
            // This can only raise the flag: it is set to whether sDefaultLocale is right-to-left
            // and, once true, is not recomputed here.
            contextState.setUseEnglish(TextUtils.getLayoutDirectionFromLocale(sDefaultLocale) == View.LAYOUT_DIRECTION_RTL);
        }
        activity.recreate();
        return true;
    }

    public static void onActivityDestroyed(Activity activity) {
        if (DebugFlags.DEBUG) {
            Log.i("LanguageHelper", "onActivityDestroyed:" + activity.getClass().getName());
        }
        contextState.removeContextState(activity);
    }

    /**
     * Queried on every isUseEnglish call; with no provider set, English is off.
     */
    public static interface UseEnglishProvider {
        boolean isUseEnglish();
    }
}
