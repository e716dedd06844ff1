/*
 * Stores and reads gift rows in one SQLite table through a single shared instance, and maps each
 * row to a GiftEntity and back. Each public method opens the database from the wrapper and closes
 * it in a finally block. Any exception is logged and swallowed, so callers get 0, an empty or
 * partial list, or no change instead of an error. Multi-row writes run in one transaction and key
 * rows by package name: a matching row is updated, or a new row is inserted. loadGifts builds
 * entities with readGift, adds app names and file checks, and applies localized strings last.
 */
package com.tormero.appwall.gift;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ActivityTracker;
import com.lb.library.CollectionUtil;
import com.lb.library.DbUtil;
import com.lb.library.FileUtils;
import com.lb.library.GiftMapper;
import com.lb.library.db.DatabaseHelperWrapper;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.util.AppWallDebug;
import com.tormero.appwall.util.GiftTextUtils;
import com.tormero.appwall.util.InstalledAppChecker;

import java.util.ArrayList;
import java.util.List;

public class GiftDBManager {

    /**
     * Each method pairs openDatabase with closeDatabase in its finally block, so keep the two
     * calls balanced when editing a method.
     */
    private DatabaseHelperWrapper dbHelper;
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built manager
     * to other threads.
     */
    private static volatile GiftDBManager instance;

    /**
     * Takes the application from ActivityTracker, so the tracker must already hold it when
     * getInstance is first called.
     */
    private GiftDBManager() {
        dbHelper = new DatabaseHelperWrapper(new GiftDBOpenHelper(ActivityTracker.getInstance().getApplication()));
    }

    /**
     * Column names and setters do not line up by name: icon goes to the banner URL, poster to the
     * link, url to the icon URL and version to the track URL. saveGifts writes them back through
     * the same pairs.
     */
    private GiftEntity readGift(Cursor cursor) {
        GiftEntity item = new GiftEntity();
        item.setIndex(cursor.getInt(cursor.getColumnIndex("_index")));
        item.setPackageName(cursor.getString(cursor.getColumnIndex("package")));

        item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        item.setSubtitle(cursor.getString(cursor.getColumnIndex("details")));
        item.setBannerUrl(cursor.getString(cursor.getColumnIndex("icon")));
        item.setLink(cursor.getString(cursor.getColumnIndex("poster")));
        item.setIconUrl(cursor.getString(cursor.getColumnIndex("url")));
        item.setTrackUrl(cursor.getString(cursor.getColumnIndex("version")));

        item.setPosition(cursor.getInt(cursor.getColumnIndex("clicked")));
        item.setNew(cursor.getInt(cursor.getColumnIndex("submitted")) != 0);
        item.setPoints(cursor.getInt(cursor.getColumnIndex("r_count")));
        item.setClicks(cursor.getInt(cursor.getColumnIndex("d_count")));
        item.setViews(cursor.getInt(cursor.getColumnIndex("l_count")));

        item.setWeight(cursor.getInt(cursor.getColumnIndex("s_count")));
        item.setPriority(cursor.getInt(cursor.getColumnIndex("i_count")));
        item.setSortOrder(cursor.getInt(cursor.getColumnIndex("b_count")));
        item.setExtraData(cursor.getString(cursor.getColumnIndex("target")));

        // the type column only exists after upgrading to database version 2
        int typeColumnIndex = cursor.getColumnIndex("type");
        // getColumnIndex returns -1 for a missing column, and in that case the click URL is left
        // unset.
        if (typeColumnIndex != -1) {
            item.setClickUrl(cursor.getString(typeColumnIndex));
        }
        return item;
    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building a manager.
     */
    public static GiftDBManager getInstance() {
        if (instance == null) {
            synchronized (GiftDBManager.class) {
                if (instance == null) {
                    instance = new GiftDBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Matches on the version column, which saveGifts fills from each entity's track URL. Returns 0
     * when no row matches or when the query fails.
     */
    public int countByVersion(String version) {
        Cursor cursor = null;
        try {
            SQLiteDatabase sqLiteDatabase = dbHelper.openDatabase();
            cursor = sqLiteDatabase.rawQuery("select count(_id) from gift where version = ?",
                    new String[] { version });
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            AppWallDebug.log("GameDBManager", e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbHelper.closeDatabase();
        }
        return 0;
    }

    /**
     * If reading fails partway, the entities built before the failure are still returned and
     * localized.
     */
    public List<GiftEntity> loadGifts(Context context, String version) {
        List<GiftEntity> items = new ArrayList<GiftEntity>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            String orderString = "_index asc";
            cursor = db.rawQuery("select * from gift where version = ? order by " + orderString,
                    new String[] { version });
            if (cursor != null) {
                // Replaces the stored _index with the 0-based position in the sorted result; for
                // example, stored 3, 7, 9 become 0, 1, 2.
                int index = 0;
                while (cursor.moveToNext()) {
                    GiftEntity item = readGift(cursor);
                    item.setIndex(index);

                    // Overwrites the stored title; applyLanguages may overwrite it again when the
                    // click URL matches a known key.
                    item.setTitle(InstalledAppChecker.getInstalledAppName(context, item.getPackageName()));

                    // Installed depends only on whether a file exists at the path derived from the
                    // banner URL, which comes from the icon column.
                    item.setInstalled(FileUtils.exists(GiftTextUtils.getFilePath(item.getBannerUrl())));

                    // Hot needs a non-null link and an existing file at its derived path; a null
                    // link skips the file check.
                    boolean hot = (item.getLink() != null);
                    if (hot) {
                        hot = FileUtils.exists(GiftTextUtils.getFilePath(item.getLink()));
                    }
                    item.setHot(hot);
                    index++;
                    items.add(item);
                }
            }
        } catch (Exception e) {
            AppWallDebug.log("GiftDBManager", e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbHelper.closeDatabase();
        }

        if (!items.isEmpty()) {
            // 拼接多语Str
            GiftLanguageHelper.applyLanguages(context, items);
        }

        return items;
    }

    /**
     * Updates without a transaction and never inserts, so nothing changes if the mapper's where
     * clause matches no row.
     */
    public void updateGift(GiftEntity gift, GiftMapper<GiftEntity> mapper) {
        try {
            SQLiteDatabase db = dbHelper.openDatabase();
            ContentValues cv = new ContentValues();
            mapper.writeClicked(cv, gift);
            db.update(mapper.getTableName(), cv, mapper.whereClause(gift), mapper.whereArgs(gift));
        } catch (Exception e) {
            AppWallDebug.log("GiftDBManager", e);
        } finally {
            dbHelper.closeDatabase();
        }
    }

    /**
     * All gifts are updated in one transaction: if any update throws, setTransactionSuccessful is
     * skipped and the whole batch rolls back.
     */
    public void updateGifts(List<GiftEntity> gifts, GiftMapper<GiftEntity> mapper) {
        int size = CollectionUtil.size(gifts);
        if (size == 0) {
            return;
        }

        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.openDatabase();
            sqLiteDatabase.beginTransaction();

            ContentValues cv = new ContentValues();
            for (GiftEntity gift : gifts) {
                // The single ContentValues is reused, so clearing it per gift stops values
                // carrying over from the previous gift.
                cv.clear();
                mapper.writeClicked(cv, gift);
                sqLiteDatabase.update(mapper.getTableName(), cv, mapper.whereClause(gift), mapper.whereArgs(gift));
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            AppWallDebug.log("GiftDBManager", e);
        } finally {
            DbUtil.endTransactionQuietly(sqLiteDatabase);
            dbHelper.closeDatabase();
        }
    }

    /**
     * Sets clicked to 1 for installed packages and submitted to 1 for system packages, inserting a
     * row for any package that has none. A package in both lists ends with both flags set.
     */
    public void markClickedAndSubmitted(List<String> installedApps, List<String> systemApps) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.openDatabase();
            sqLiteDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            for (String app : installedApps) {
                values.clear();
                values.put("clicked", 1);
                int count = sqLiteDatabase.update("gift", values, "package=?",
                        new String[] { app });
                // No row matched, so the inserted row holds only the package and this flag; every
                // other column takes its table default.
                if (count <= 0) {
                    values.put("package", app);
                    sqLiteDatabase.insert("gift", null, values);
                }
            }

            for (String app : systemApps) {
                values.clear();
                values.put("submitted", 1);
                int count = sqLiteDatabase.update("gift", values, "package=?",
                        new String[] { app });
                if (count <= 0) {
                    values.put("package", app);
                    sqLiteDatabase.insert("gift", null, values);
                }
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            AppWallDebug.log("GiftDBManager", e);
        } finally {
            DbUtil.endTransactionQuietly(sqLiteDatabase);
            dbHelper.closeDatabase();
        }

    }

    /**
     * submitted and withCount choose whether those columns are written. On update, columns left
     * out keep their stored values; on insert, they fall back to the table defaults of 0.
     */
    public void saveGifts(List<GiftEntity> apps, boolean submitted, boolean withCount) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHelper.openDatabase();
            sqLiteDatabase.beginTransaction();

            ContentValues values = new ContentValues();
            for (GiftEntity app : apps) {
                values.clear();

                values.put("_index", app.getIndex());
                values.put("title", app.getTitle());
                values.put("details", app.getSubtitle());
                values.put("icon", app.getBannerUrl());
                values.put("poster", app.getLink());
                values.put("url", app.getIconUrl());
                values.put("version", app.getTrackUrl());
                // The click URL goes into type, the column readGift reads back and applyLanguages
                // matches against its keys.
                values.put("type", app.getClickUrl());
                values.put("target", app.getExtraData());

                if (submitted) {
                    values.put("submitted", app.isNew() ? 1 : 0);
                }

                if (withCount) {
                    values.put("clicked", app.getPosition());
                    values.put("r_count", app.getPoints());
                    values.put("d_count", app.getClicks());
                    values.put("l_count", app.getViews());
                    values.put("s_count", app.getWeight());
                    values.put("i_count", app.getPriority());
                    values.put("b_count", app.getSortOrder());
                }

                int count = sqLiteDatabase.update("gift", values, "package=?",
                        new String[] { app.getPackageName() });
                // update returns the number of rows changed. A result of 0 means the package is
                // new, so the key is added and the row is inserted.
                if (count <= 0) {
                    values.put("package", app.getPackageName());
                    sqLiteDatabase.insert("gift", null, values);
                }
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            AppWallDebug.log("GiftDBManager", e);
        } finally {
            DbUtil.endTransactionQuietly(sqLiteDatabase);
            dbHelper.closeDatabase();
        }
    }
}
