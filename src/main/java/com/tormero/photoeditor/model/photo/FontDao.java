/*
 * Reads and updates the font catalogue in the database opened through FontDatabaseHelper, turning
 * rows into FontEntity objects. Every public method opens the database through the shared
 * DatabaseHelperWrapper and closes it in finally. Errors are logged rather than thrown, so callers
 * get an empty or partial list instead of an exception. Both queries turn rows into entities
 * through fillEntity, and queryAllAvailable adds download-state and file checks plus a custom sort
 * on top of it.
 */
package com.tormero.photoeditor.model.photo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.database.DatabaseHelperWrapper;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FontDao {

    private final static String TAG = "b";

    private final DatabaseHelperWrapper dbManager;
    private static FontDao instance;

    private FontDao() {
        dbManager = new DatabaseHelperWrapper(new FontDatabaseHelper(ActivityTracker
                .getInstance().getApplication()));
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building a DAO.
     */
    public static FontDao getInstance() {
        if (instance == null) {
            synchronized (FontDao.class) {
                if (instance == null) {
                    instance = new FontDao();
                }
            }
        }
        return instance;
    }

    private static void fillEntity(Cursor cursor, FontEntity fontEntity) {
        fontEntity.setFontPath(cursor.getString(cursor.getColumnIndexOrThrow("font_path")));
        fontEntity.setLanguage(cursor.getString(cursor.getColumnIndexOrThrow("language")));
        fontEntity.setThumbPath(cursor.getString(cursor.getColumnIndexOrThrow("thumb_path")));
        fontEntity.setSort(cursor.getInt(cursor.getColumnIndexOrThrow("sort")));

        // Fonts marked "Local" keep their download, save and unzip paths unset. Other fonts get a
        // download URL of cdnEditHost plus font_path, and save and unzip paths under
        // DownloadUrls.fontPath derived from that URL's file name. A null language makes equals
        // throw.
        if (!fontEntity.getLanguage().equals("Local")) {
            fontEntity.setDownloadPath(DownloadUrls.cdnEditHost + fontEntity.getFontPath());
            fontEntity.setSavePath(DownloadUrls.fontPath + FileUtils.getFileName(fontEntity.getDownloadPath(), true));
            fontEntity.setUnzipPath(DownloadUrls.fontPath + FileUtils.getFileName(fontEntity.getDownloadPath(), false));
        }
    }

    public List<FontEntity> queryByLanguage(String language) {
        Cursor cursor = null;
        List<FontEntity> results = new ArrayList<>();
        String sql = " SELECT * FROM font WHERE language = ? ";
        try {
            // The language is bound as a query parameter rather than joined into the SQL text.
            cursor = dbManager.openDatabase().rawQuery(sql, new String[]{language});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FontEntity fontEntity = new FontEntity();
                    fillEntity(cursor, fontEntity);
                    results.add(fontEntity);
                }
            }
        } catch (Exception e) {
            // On any failure, the rows read so far are returned.
            DebugFlags.logError(TAG, e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbManager.closeDatabase();
        }
        return results;
    }

    private ContentValues toContentValues(FontEntity fontEntity) {
        ContentValues cv = new ContentValues();
        cv.put("font_path", fontEntity.getFontPath());
        cv.put("language", fontEntity.getLanguage());
        cv.put("thumb_path", fontEntity.getThumbPath());
        cv.put("sort", fontEntity.getSort());
        return cv;
    }

    public void updateEntities(List<FontEntity> fontEntities){
        if(ListUtils.isEmpty(fontEntities)){
            return;
        }

        SQLiteDatabase db = dbManager.openDatabase();
        try {
            db.beginTransaction();

            for(FontEntity fontEntity : fontEntities){
                // Rows are matched by font_path, so an entity whose path is not in the table
                // changes nothing and no row is inserted.
                db.update("font", toContentValues(fontEntity), "[font_path] = ?", new String[]{fontEntity.getFontPath()});
            }
            // If any update throws, this line is skipped and endTransaction rolls back every
            // update in the batch.
            db.setTransactionSuccessful();
        }catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            dbManager.closeDatabase();
        }
    }

    public List<FontEntity> queryAllAvailable(){
        Cursor cursor = null;
        List<FontEntity> fontEntities = new ArrayList<>();
        String sql = "SELECT * FROM font ORDER BY [sort] ASC";
        try {
            cursor = dbManager.openDatabase().rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    FontEntity fontEntity = new FontEntity();
                    fillEntity(cursor, fontEntity);
                    // Local fonts are kept without any download or file check.
                    if(fontEntity.getLanguage().equals("Local")){
                        fontEntities.add(fontEntity);
                        continue;
                    }
                    // Only fonts whose download has completed (state 3) and whose unzipped files exist
                    int state = DownloadHelper.startDownload(fontEntity.getDownloadPath(), fontEntity.getSavePath());
                    if(state == 3 && FileUtils.pathExists(fontEntity.getUnzipPath())){
                        fontEntities.add(fontEntity);
                    }
                }
            }
        } catch (Exception e) {
            DebugFlags.logError(TAG, e);
        } finally {
            DbUtil.closeQuietly(cursor);
            dbManager.closeDatabase();
        }

        // Entries with a negative sort come first, ordered among themselves by the modification
        // time of their saved file, newest first. All non-negative entries compare equal, and
        // Collections.sort is stable, so they keep the ascending order from the query. For sorts
        // -1 and -3, the entry whose file changed later goes first. File.lastModified gives 0 for
        // a missing file, which puts that entry last among the negatives.
        Collections.sort(fontEntities, new Comparator<FontEntity>() {
            public int compare(FontEntity fontEntity1, FontEntity fontEntity2) {
                int sort1 = fontEntity1.getSort();
                int sort2 = fontEntity2.getSort();
                if(sort1 < 0 && sort2 < 0){
                    File file1 = new File(fontEntity1.getSavePath());
                    File file2 = new File(fontEntity2.getSavePath());
                    if(file1.lastModified() > file2.lastModified()){
                        return -1;
                    }else if(file1.lastModified() < file2.lastModified()){
                        return 1;
                    }else {
                        return 0;
                    }
                }else if(sort1 < 0){
                    return -1;
                }else if(sort2 < 0){
                    return 1;
                }else {
                    return 0;
                }
            }
        });

        return fontEntities;
    }
}
