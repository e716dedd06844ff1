/*
 * Turns a timestamp into a group label. In one sort mode it returns today or yesterday for recent
 * times; otherwise it returns a date string whose pattern depends on the sort mode in effect at
 * the first call. Today's start is captured once at construction, so an instance kept past
 * midnight keeps the old day's bounds.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.content.res.Resources;

import com.tormero.beautycam.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * yesterday/today/month/year
 */

public class DateLabelFormatter {
  private final Resources resources;
  private final String todayLabel;
  private final long todayStartMillis;
  private final String yesterdayLabel;
  private final long yesterdayStart;
  private SimpleDateFormat dateFormat;

  public DateLabelFormatter(Context context) {
    this.resources = context.getResources();
    this.todayLabel = this.resources.getString(R.string.today);
    this.todayStartMillis = startOfToday();
    this.yesterdayLabel = this.resources.getString(R.string.yesterday);
    // Yesterday starts 86 400 000 ms (24 h) before today's midnight.
    this.yesterdayStart = this.todayStartMillis - 86400000L;
  }

  /**
   * Returns local midnight of the current day, e.g. 10:30:15.250 gives 00:00:00.000.
   */
  public static long startOfToday() {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, 0);
    calendar.set(Calendar.MINUTE, 0);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar.getTimeInMillis();
  }

  /**
   * Comparisons are strict, so a time exactly at midnight is not counted as today. The pattern is
   * chosen on the first call and cached, so later sortMode changes do not alter it for this
   * instance.
   */
  public String formatDate(long time) {
    if (AppConfig.sortMode == AppConfig.viewMode) {
      if (time > this.todayStartMillis) {
        return this.todayLabel;
      }

      if (time > this.yesterdayStart) {
        return this.yesterdayLabel;
      }
    }

    if (this.dateFormat == null) {
      if (AppConfig.sortMode == AppConfig.TYPE_VIDEO) {
        this.dateFormat = new SimpleDateFormat(this.resources.getString(R.string.date_format_year), this.resources.getConfiguration().locale);
      } else if (AppConfig.sortMode == AppConfig.TYPE_PHOTO) {
        this.dateFormat = new SimpleDateFormat(this.resources.getString(R.string.date_format_month), this.resources.getConfiguration().locale);
      } else {
        this.dateFormat = new SimpleDateFormat(this.resources.getString(R.string.date_format_ymd), this.resources.getConfiguration().locale);
      }
    }

    return this.dateFormat.format(time);
  }
}
