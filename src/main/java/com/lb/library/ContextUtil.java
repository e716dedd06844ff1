/*
 * Helpers that read a Context's resources, configuration and application info, and that copy or
 * launch intents. isRtlLayout combines isRtlConfiguration, which reads the layout direction, with
 * isRtlSupported, which reads the application flags, so both must be true.
 */
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public class ContextUtil {
    public static int getColorCompat(Context context, int id) {
        // Uses the theme-less Resources.getColor at every API level.
        return context.getResources().getColor(id);
    }

    public static Intent copyIntent(Intent originalIntent) {
        Intent intent = new Intent();
        if (originalIntent != null) {
            intent.setAction(originalIntent.getAction());
            // Data and type are set together because setting either one alone clears the other on
            // an Intent.
            intent.setDataAndType(originalIntent.getData(), originalIntent.getType());
            intent.putExtras(originalIntent);
            // Of the original flags, only the two URI grant flags are copied and all others are
            // dropped. A null original gives an empty Intent.
            int flags = originalIntent.getFlags();
            if (FlagUtil.hasFlag(flags, Intent.FLAG_GRANT_READ_URI_PERMISSION)) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            if (FlagUtil.hasFlag(flags, Intent.FLAG_GRANT_WRITE_URI_PERMISSION)) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return intent;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task. The flag is added
            // to the caller's own intent object.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * context 的语言是否中文。
     * 
     */
    public static boolean isChineseLocale(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Matches on the language code prefix, so any language code starting with "zh" counts.
        return locale != null && locale.getLanguage() != null && locale.getLanguage().startsWith("zh");
    }

    /**
     * 检查布局方向是否为 RTL。
     * 
     */
    @Deprecated
    public static boolean isRtlConfiguration(Configuration config) {
        int direction;
        Locale locale = config.locale;
        if (locale != null) {
            // When a locale exists, its direction wins; the configuration's own direction is used
            // only without one.
            direction = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        }
        else {
            direction = config.getLayoutDirection();
        }
        return direction == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 检查布局方向是否为 RTL。
     * 
     */
    public static boolean isRtlLayout(Context context) {
        return isRtlConfiguration(context.getResources().getConfiguration()) && isRtlSupported(context);
    }

    /**
     * 应用是否声明支持 RTL 布局。
     */
    public static boolean isRtlSupported(Context context) {
        // Tests a fixed bit in the application flags.
        return FlagUtil.hasFlag(context.getApplicationInfo().flags, 4194304);
    }
}
