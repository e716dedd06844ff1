/*
 * Reads Toolbar's private title view by reflection. The result is null when the title view has not
 * been created yet, or when the field lookup or cast fails, in which case the error is logged.
 */
package com.tormero.gallery.util;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.lb.library.DebugFlags;

import java.lang.reflect.Field;

public class ToolbarUtils {
  public static AppCompatTextView getTitleTextView(Toolbar toolbar) {
    try {
      Field field = Toolbar.class.getDeclaredField("mTitleTextView");
      field.setAccessible(true);
      Object titleTextObj = field.get(toolbar);
      if (titleTextObj != null) {
        return (AppCompatTextView) titleTextObj;
      }
    } catch (Exception e) {
      DebugFlags.logError("ToolbarUtils", e);
    }

    return null;
  }
}
