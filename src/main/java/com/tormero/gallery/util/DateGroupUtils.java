/*
 * Maps a timestamp to a coarse group label (last week, last month, this year or last year) or, for
 * older dates, a year string, and also formats full dates, year-month strings and durations.
 * Period bounds, labels, locale and the year formatter live in static fields. They are filled
 * lazily on first use and kept until reset(), so labels follow the calendar as it stood when the
 * bounds were first computed. formatDateLabel fills everything it needs itself, while each is*
 * helper computes only its own bounds and uses whatever locale is already cached.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.content.res.Resources;

import com.lb.library.ActivityTracker;
import com.tormero.beautycam.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * last week/last month/year
 */
public class DateGroupUtils {
  /**
   * All bounds, labels and the formatter are cached statically on first use. reset() clears them.
   */
  private static Resources resources = null;
  private static String lastWeekLabel = null;
  private static String lastMonthLabel = null;
  private static String thisYearLabel = null;
  private static String lastYearLabel = null;
  private static long lastWeekStart = 0L;
  private static long thisWeekStart = 0L;
  private static long lastMonthStart = 0L;
  private static long thisMonthStart = 0L;
  private static long lastYearStart = 0L;
  private static long thisYearStart = 0L;
  private static SimpleDateFormat dateSimpleDateFormat = null;
  private static long yearStart = 0L;
  private static Locale locale = null;

  /**
   * Checks run in a fixed order, the first match wins, and all comparisons are strict, so a date
   * exactly on a bound falls through to the next check. A date in last week that is also in last
   * month gets the last-week label. A date inside the current week and current month matches
   * neither window and gets the this-year label.
   */
  public static String formatDateLabel(Context context, long date) {
    if (resources == null) {
      resources = context.getResources();
    }

    if (locale == null) {
      locale = resources.getConfiguration().locale;
    }

    if (lastWeekStart == 0L || thisWeekStart == 0L) {
      updateWeekBounds(locale);
    }

    if (lastMonthStart == 0L || thisMonthStart == 0L) {
      updateMonthBounds(locale);
    }

    if (yearStart == 0L) {
      yearStart = startOfYear(locale);
    }

    if (lastYearStart == 0L || thisYearStart == 0L) {
      updateYearBounds(locale);
    }

    if (dateSimpleDateFormat == null) {
      dateSimpleDateFormat = new SimpleDateFormat(resources.getString(R.string.date_format_year), locale);
    }

    if (lastWeekLabel == null) {
      lastWeekLabel = resources.getString(R.string.last_week);
    }

    if (lastMonthLabel == null) {
      lastMonthLabel = resources.getString(R.string.last_month);
    }

    if (thisYearLabel == null) {
      thisYearLabel = resources.getString(R.string.this_year);
    }

    if (lastYearLabel == null) {
      lastYearLabel = resources.getString(R.string.last_year);
    }

    if (lastWeekStart < date && date < thisWeekStart) {
      return lastWeekLabel;
    } else if (lastMonthStart < date && date < thisMonthStart) {
      return lastMonthLabel;
    } else if (date > yearStart) {
      return thisYearLabel;
    } else {
      // Reached only for dates at or before the start of this year. Those after last year's start
      // get the last-year label, and older ones are formatted with the year pattern.
      return lastYearStart < date && date < thisYearStart ? lastYearLabel : dateSimpleDateFormat.format(date);
    }
  }

  /**
   * Clears every cached value so the next call reloads resources and locale and recomputes the
   * bounds from the current time; labels follow a change of day or locale only after this runs.
   */
  public static void reset() {
    resources = null;
    locale = null;
    lastWeekLabel = null;
    lastMonthLabel = null;
    thisYearLabel = null;
    lastYearLabel = null;
    lastWeekStart = thisWeekStart = lastMonthStart = thisMonthStart = lastYearStart = thisYearStart = yearStart = 0L;
    dateSimpleDateFormat = null;
  }

  /**
   * Sets this week's start to midnight on the locale's first day of the current week, then puts
   * last week's start exactly 7 × 86 400 000 = 604 800 000 ms earlier.
   */
  public static void updateWeekBounds(Locale locale) {
    Calendar calendar = Calendar.getInstance(locale);
    // The numeric arguments are Calendar field indices: hour of day is set to 0 and minute, second
    // and millisecond are cleared, giving local midnight.
    calendar.set(11, 0);
    calendar.clear(12);
    calendar.clear(13);
    calendar.clear(14);
    calendar.set(7, calendar.getFirstDayOfWeek());
    thisWeekStart = calendar.getTimeInMillis();
    lastWeekStart = thisWeekStart - 604800000L;
  }

  /**
   * Computes the week bounds on demand if either is unset, then applies the same strict window as
   * formatDateLabel.
   */
  public static boolean isLastWeek(long c) {
    if (lastWeekStart == 0L || thisWeekStart == 0L) {
      updateWeekBounds(locale);
    }

    return lastWeekStart < c && c < thisWeekStart;
  }

  /**
   * Takes the first of this month at 00:00:00.001 local time from the current clock, then moves
   * the month back one to get last month's start.
   */
  public static void updateMonthBounds(Locale locale) {
    Calendar calendar = Calendar.getInstance(locale);
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(5, 1);
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 1);
    thisMonthStart = calendar.getTimeInMillis();
    int month = calendar.get(2);
    // January has no earlier month in the same year, so the year is decremented and the month set
    // to December; January therefore maps to December of the previous year.
    if (month == 0) {
      calendar.set(1, calendar.get(1) - 1);
      month = 11;
    } else {
      --month;
    }

    calendar.set(2, month);
    lastMonthStart = calendar.getTimeInMillis();
  }

  public static boolean isLastMonth(long c) {
    if (lastMonthStart == 0L || thisMonthStart == 0L) {
      updateMonthBounds(locale);
    }

    return lastMonthStart < c && c < thisMonthStart;
  }

  /**
   * Returns the first of January of the current year, one millisecond after midnight, which is the
   * same instant that updateYearBounds stores as thisYearStart.
   */
  public static long startOfYear(Locale locale) {
    Calendar calendar = Calendar.getInstance(locale);
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(2, 0);
    calendar.set(5, 1);
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 1);
    return calendar.getTimeInMillis();
  }

  public static boolean isThisYear(long c) {
    if (yearStart == 0L) {
      yearStart = startOfYear(locale);
    }

    return c > yearStart;
  }

  /**
   * Both bounds sit one millisecond after midnight on the first of January. Last year's start is
   * the same instant with the year decremented.
   */
  public static void updateYearBounds(Locale locale) {
    Calendar calendar = Calendar.getInstance(locale);
    calendar.setTimeInMillis(System.currentTimeMillis());
    calendar.set(2, 0);
    calendar.set(5, 1);
    calendar.set(11, 0);
    calendar.set(12, 0);
    calendar.set(13, 0);
    calendar.set(14, 1);
    thisYearStart = calendar.getTimeInMillis();
    calendar.set(1, calendar.get(1) - 1);
    lastYearStart = calendar.getTimeInMillis();
  }

  public static boolean isLastYear(long c) {
    if (lastYearStart == 0L || thisYearStart == 0L) {
      updateYearBounds(locale);
    }

    return lastYearStart < c && c < thisYearStart;
  }

  /**
   * Unlike isLastYear, this has no upper bound, so any instant after last year's start passes,
   * including future ones. Only lastYearStart is checked before the bounds are computed.
   */
  public static boolean isSinceLastYearStart(long c) {
    if (lastYearStart == 0L) {
      updateYearBounds(locale);
    }

    return lastYearStart < c;
  }

  /**
   * Without a Context, resources come from the application held by ActivityTracker. A new
   * formatter with the date_format_ymd pattern is built on each call instead of being cached.
   */
  public static String formatFullDate(long date) {
    if (resources == null) {
      resources = ActivityTracker.getInstance().getApplication().getResources();
    }

    if (locale == null) {
      locale = resources.getConfiguration().locale;
    }

    SimpleDateFormat format = new SimpleDateFormat(resources.getString(R.string.date_format_ymd), locale);
    return format.format(date);
  }

  /**
   * Splits whole seconds (milliseconds are truncated) into hours, minutes and seconds and joins
   * them with colons. Each part below 10 gets a leading zero, and hours appear only when non-zero.
   * For 3 725 000 ms: 3725 s gives 62 min 5 s, then 1 h 2 min, so the result is "01:02:05". 45 000
   * ms gives "00:45", and 3 600 000 ms gives "01:00:00".
   */
  public static String formatDuration(long millis) {
    int hour = 0;
    int minute = 0;
    int second = (int) (millis / 1000L);
    if (second >= 60) {
      minute = second / 60;
      second %= 60;
    }

    if (minute >= 60) {
      hour = minute / 60;
      minute %= 60;
    }

    String time = null;
    if (hour > 0) {
      if (hour < 10) {
        time = (new StringBuilder()).append("0").append(hour).toString();
      } else {
        time = (new StringBuilder()).append("").append(hour).toString();
      }
    }

    if (minute > 0) {
      if (time == null) {
        if (minute < 10) {
          time = (new StringBuilder()).append("0").append(minute).toString();
        } else {
          time = (new StringBuilder()).append("").append(minute).toString();
        }
      } else if (minute < 10) {
        time = (new StringBuilder()).append(time).append(":0").append(minute).toString();
      } else {
        time = (new StringBuilder()).append(time).append(":").append(minute).toString();
      }
    } else if (time != null) {
      // Hours are present but minutes are zero, so a "00" minutes field keeps the
      // hours:minutes:seconds shape.
      time = time + ":" + "00";
    }

    if (second > 0) {
      if (time != null) {
        if (second < 10) {
          time = (new StringBuilder()).append(time).append(":0").append(second).toString();
        } else {
          time = (new StringBuilder()).append(time).append(":").append(second).toString();
        }
      } else if (second < 10) {
        time = (new StringBuilder()).append("00:0").append(second).toString();
      } else {
        time = (new StringBuilder()).append("00:").append(second).toString();
      }
    } else if (time != null) {
      // Seconds are zero but an earlier field exists, so a "00" seconds field is appended; 60 000
      // ms becomes "01:00".
      time = time + ":" + "00";
    }

    // Durations under one second leave time null and are shown as one second.
    return time == null ? "00:01" : time;
  }

  /**
   * Uses a fixed year-dot-month pattern whatever the locale's usual order, so a March timestamp
   * gives the four-digit year, a dot and "03".
   */
  public static String formatYearMonth(long date) {
    if (resources == null) {
      resources = ActivityTracker.getInstance().getApplication().getResources();
    }

    if (locale == null) {
      locale = resources.getConfiguration().locale;
    }

    SimpleDateFormat format = new SimpleDateFormat("yyyy.MM", locale);
    return format.format(date);
  }
}
