package com.tormero.gallery.module.video.util;

import java.util.Locale;

/**
 * Play times as m:ss, or h:mm:ss from one hour on. Negative times read as 0.
 */
public class TimeFormatter {

    public static String format(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds %= 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
