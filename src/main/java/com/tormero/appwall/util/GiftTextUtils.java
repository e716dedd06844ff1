/*
 * Static helpers for showing gifts: the cache file path for an image url, the badge flags, and
 * subtitle text, optionally coloured.
 */
package com.tormero.appwall.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lb.library.ActivityTracker;
import com.lb.library.HashUtil;
import com.tormero.appwall.GiftEntity;

import java.io.File;

public class GiftTextUtils {
    /**
     * Local cache file of a gift image url, under the app cache directory.
     */
    public static String getFilePath(String url) {
        Context context = ActivityTracker.getInstance().getApplication();
        // Returns null when there is no url or no application is tracked yet.
        if (url == null || context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "appwall");
        // The file name is HashUtil.hash of the url; the appwall folder itself is not created
        // here.
        return new File(dir, HashUtil.hash(url)).getAbsolutePath();
    }

    /**
     * @return {new, hot}
     */
    public static boolean[] getBadgeFlags(GiftEntity gift) {
        return new boolean[]{gift.isNew(), gift.isHot()};
    }

    public static boolean isNewGift(GiftEntity gift) {
        return gift.isNew();
    }

    public static CharSequence formatSubtitle(Context context, String subtitle) {
        // A null subtitle becomes an empty string.
        return subtitle == null ? "" : subtitle;
    }

    /**
     * The subtitle shown in the given colour resource.
     */
    public static CharSequence formatSubtitle(Context context, String subtitle, int colorRes) {
        if (subtitle == null) {
            return "";
        }
        SpannableString text = new SpannableString(subtitle);
        // The colour span covers every character, from 0 to the text length.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
