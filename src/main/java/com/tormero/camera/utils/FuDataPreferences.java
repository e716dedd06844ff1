/*
 * Process-wide settings store backed by the preference file named fu_data, with typed getters and
 * setters for the watermark-config keys and a bulk remove. getInstance creates the single instance
 * lazily with double-checked locking and runs a one-time migration of legacy keys before
 * publishing it, so callers only ever get an already migrated store.
 */
package com.tormero.camera.utils;

import android.content.SharedPreferences;

import java.util.Arrays;

import com.lb.library.prefs.BasePreferences;
import com.tormero.camera.model.storage.CameraConfig;

public class FuDataPreferences extends BasePreferences
{
    /**
     * volatile so the unsynchronized null check in getInstance cannot observe a partly built
     * instance.
     */
    private static volatile FuDataPreferences instance;

    public static FuDataPreferences getInstance()
    {
        if (instance == null)
        {
            synchronized (FuDataPreferences.class)
            {
                if (instance == null)
                {
                    FuDataPreferences prefs = new FuDataPreferences();
                    // Migration runs before the field is assigned, so no other thread can obtain
                    // the instance until it has been applied.
                    prefs.migrateLegacyFormats();
                    instance = prefs;
                }
            }
        }
        return instance;
    }

    private FuDataPreferences()
    {
        super("fu_data");
    }

    /**
     * Computed once when the class is loaded, independent of getInstance.
     */
    public final static String defaultKey = CameraConfig.getDefaultKey();

    private void migrateLegacyFormats()
    {
        SharedPreferences preferences = getPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            boolean commit = false;
            // -100 marks an absent key, so only legacy values that were actually stored are
            // migrated and then removed; a second run finds nothing to do.
            int oldTimeFormat = preferences.getInt("time_format", -100);
            if (oldTimeFormat != -100)
            {
                commit = true;
                // Example: a legacy 0 becomes 2, and any other legacy value becomes 1.
                editor.putInt("time_format_2", oldTimeFormat == 0 ? 2 : 1);
                editor.remove("time_format");
            }

            int oldDateFormat = preferences.getInt("date_format", -100);
            if (oldDateFormat != -100)
            {
                commit = true;
                // Legacy date indexes shift up by one; for example, 0 becomes 1.
                editor.putInt("date_format_2", oldDateFormat + 1);
                editor.remove("date_format");
            }

            if (commit)
            {
                // apply updates the in-memory values at once and writes to disk in the background;
                // it is skipped when nothing was migrated.
                editor.apply();
            }
        }
    }

    public void removeKeys(String[] keys)
    {
        remove(Arrays.asList(keys));
    }

    public void setWatermarkInterval(int interval)
    {
        putInt("KEY_WATERMARK_CONFIG_INTERVAL", interval);
    }

    public void setWatermarkUpdateTime(long updateTime)
    {
        putLong("KEY_WATERMARK_CONFIG_UPDATE_TIME", updateTime);
    }

    public void setWatermarkServerVersion(String serverVersion)
    {
        putString("KEY_WATERMARK_CONFIG_SERVER_VERSION", serverVersion);
    }

    public long getWatermarkUpdateTime()
    {
        return getLong("KEY_WATERMARK_CONFIG_UPDATE_TIME", 0L);
    }

    public void setWatermarkCurrentVersion(String size)
    {
        putString("KEY_WATERMARK_CONFIG_CURRENT_VERSION", size);
    }

    public int getWatermarkInterval()
    {
        return getInt("KEY_WATERMARK_CONFIG_INTERVAL", 0);
    }

    public String getWatermarkServerVersion()
    {
        return getString("KEY_WATERMARK_CONFIG_SERVER_VERSION", null);
    }

    public String getWatermarkCurrentVersion()
    {
        return getString("KEY_WATERMARK_CONFIG_CURRENT_VERSION", null);
    }
}
