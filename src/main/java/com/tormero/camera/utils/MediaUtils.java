/*
 * Small media helpers: converting GPS coordinates between rational text and degrees, formatting
 * durations, toggling window brightness and splitting a string at a character.
 */
package com.tormero.camera.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Locale;

public class MediaUtils {

    /**
     * Expects degrees, minutes and seconds as num/den parts joined by commas. Example:
     * "40/1,26/1,4600/100" gives 40 + 26/60 + 46/3600 ≈ 40.4461. A ref of S or W makes the result
     * negative, and any other ref leaves it positive. Malformed text throws from the array
     * indexing or from Double.valueOf.
     */
    public static float parseGpsCoordinate(String ref, String coordinate) {
        float result;

        String[] splits = coordinate.split(",", 3);

        String[] degreeSplits = splits[0].split("/", 2);
        Double degree = Double.valueOf(degreeSplits[0]) / Double.valueOf(degreeSplits[1]);

        String[] minuteSplits = splits[1].split("/", 2);
        Double minute = Double.valueOf(minuteSplits[0]) / Double.valueOf(minuteSplits[1]);

        String[] secondSplits = splits[2].split("/", 2);
        Double second = Double.valueOf(secondSplits[0]) / Double.valueOf(secondSplits[1]);

        result = Math.abs((float) (degree + minute / 60 + second / 3600));
        return "S".equals(ref) || "W".equals(ref) ? -result : result;
    }

    /**
     * Each part is truncated, not rounded. Example: 40.4461 gives 40°, then 0.4461 * 60 = 26.766
     * gives 26′, then 0.766 * 60 ≈ 45.96 gives 45″.
     */
    public static String toDmsString(double value) {
        int d = (int) value;
        double minute = (value - d) * 60;
        int m = (int) minute;
        double second = (minute - m) * 60;
        int s = (int) second;

        return String.format(Locale.getDefault(), "%1$s°%2$s′%3$s″", d, m, s);
    }

    /**
     * Takes milliseconds. A value of 1 or less shows 00:00, anything under a second shows 00:01,
     * and longer values are cut to whole seconds. Example: 3725000 ms is 3725 s, giving "1:02:05";
     * hours appear only when nonzero and are not zero-padded.
     */
    public static String formatDuration(long duration) {
        if (duration <= 1) {
            return "00:00";
        } else if (duration < 1000) {
            return "00:01";
        }

        duration /= 1000;
        long ss = duration % 60;
        duration /= 60;
        long mm = duration % 60;
        duration /= 60;
        long hh = duration;

        StringBuilder builder = new StringBuilder();

        if (hh > 0) {
            builder.append(hh).append(":");
        }

        if (mm < 10) {
            builder.append("0");
        }

        builder.append(mm).append(":");

        if (ss < 10) {
            builder.append("0");
        }

        builder.append(ss);

        return builder.toString();
    }

    public static void setScreenBrightness(Activity activity, boolean fullBrightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness back to the system setting.
        params.screenBrightness = fullBrightness ? 1f : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(params);
    }

    public static String[] splitAtChar(String str, int c) {
        // Splits at the first occurrence only; for example, "a=b=c" split on '=' gives "a" and
        // "b=c". str must contain c, because otherwise indexOf returns -1 and substring throws.
        int pos = str.indexOf(c);
        return new String[]{str.substring(0, pos), str.substring(pos + 1)};
    }
}
