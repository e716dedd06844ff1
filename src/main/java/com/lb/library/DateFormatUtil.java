/*
 * Formats millisecond timestamps with one SimpleDateFormat per thread, created on first use and
 * reused afterwards.
 */
package com.lb.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    /** 与 {@link java.text.DateFormat} 不是线程安全的，因此每个线程都有自己的实例。 */
    private static final ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal<>();

    /**
     * @param timestamp
     *            毫秒单位。
     */
    public static String formatDate(long timestamp, String pattern) {
        if (pattern == null) {
            // A null pattern falls back to a year-month-day hour:minute:second pattern.
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat f = formatCache.get();
        if (f == null) {
            // The default locale is captured when a thread first formats; later locale changes
            // don't reach that thread's instance.
            f = new SimpleDateFormat(pattern, Locale.getDefault());
            formatCache.set(f);
        } else if (!StringUtils.isEqual(f.toPattern(), pattern)) {
            // A new pattern is applied to the cached instance, so alternating patterns re-parse on
            // each switch.
            f.applyPattern(pattern);
        }
        return f.format(new Date(timestamp));
    }
}
