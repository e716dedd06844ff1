/*
 * Process-wide lookup that finds the tag for a country code in the copied country database,
 * matching either its iso2 or iso3 column and falling back to "default" when nothing matches or
 * the query fails.
 */
package com.lb.country;

import android.content.Context;
import android.database.Cursor;

import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;

public class CountryHelper {

    private static volatile CountryHelper instance;

    private final com.lb.library.db.DatabaseHelperWrapper dbHelper;

    private CountryHelper(Context context) {
        super();
        dbHelper = new com.lb.library.db.DatabaseHelperWrapper(new CountryDbHelper(context));
    }

    public static CountryHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CountryHelper.class) {
                if (instance == null) {
                    // Holds the application context, never the caller's own context, so a passed
                    // Activity is not kept by the singleton.
                    instance = new CountryHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public String getCountryTag(String countryCode) {
        if (countryCode != null) {
            // Lowercased before binding, so "US" is looked up as "us".
            countryCode = countryCode.toLowerCase();
        }
        Cursor cursor = null;
        try {
            cursor = dbHelper.getReadableDatabase().query("country", new String[]{"tag"}, "iso2 = ? or iso3 = ?", new String[]{countryCode, countryCode}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            DebugFlags.log("CountryHelper", e);
        } finally {
            DbUtil.closeQuietly(cursor);
            // The database is closed after every lookup, successful or not.
            dbHelper.close();
        }

        return "default";
    }
}
