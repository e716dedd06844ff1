/*
 * Keeps the local photo table in step with the system image MediaStore. The change observer calls
 * reloadPhotosAsync, which runs scanPhotos on a background executor. scanPhotos reads every image
 * row through readPhoto, deletes table rows that are no longer present and inserts the rows it
 * read. It then posts notifyListeners to the main thread when rows were removed or the count grew.
 * The static initialScanDone flag lets the first scan of an empty table run once more with file
 * checks.
 */
package com.tormero.photoeditor.manager.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.PhotoRepositoryImpl;
import com.tormero.photoeditor.model.photo.PhotoDao;
import com.tormero.photoeditor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoMediaLoader {
    /**
     * Set after the first scanPhotos run finishes its sync; while it is false, a scan that started
     * with an empty table triggers exactly one more scan.
     */
    public static boolean initialScanDone;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PhotoMediaLoader instance;
    private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String[] PROJECTION = new String[] {
        MediaStore.Images.ImageColumns._ID, // id
        MediaStore.Images.ImageColumns.DATA, // full path
        MediaStore.Images.ImageColumns.DATE_TAKEN, // taken date
        MediaStore.Images.ImageColumns.DATE_MODIFIED, // modified date
        MediaStore.Images.ImageColumns.BUCKET_ID, // parent folder id
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME // parent folder name
    };

    private final MediaStoreObserver observer;
    private final List<PhotoChangeListener> listeners;
    private final Context context;

    private PhotoMediaLoader() {
        context = ActivityTracker.getInstance().getApplication();
        observer = new MediaStoreObserver();
        listeners = new ArrayList<PhotoChangeListener>();
    }

    public static PhotoMediaLoader getInstance() {
        if (instance == null) {
            synchronized (PhotoMediaLoader.class) {
                if (instance == null) {
                    instance = new PhotoMediaLoader();
                }
            }
        }
        return instance;
    }
    
    /**
     * Builds a Photo from the cursor's current row. Returns null for TIF or SVG paths and, when
     * checkExists is set, for files that are missing or empty on disk.
     */
    private static Photo readPhoto(Cursor data, boolean checkExists) {
        final long id = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
        final String filePath = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        if(FileUtils.isTifPath(filePath) || FileUtils.isSvgPath(filePath)) {
            return null;
        }
        File file = null;
        if (checkExists) {
            file = new File(filePath);
            if (!file.exists() || file.length() == 0) {
                return null;
            }
        }
        long dateTaken = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
        final long dateModified;
        if(file != null) {
            // When a File is at hand, its file system timestamp in milliseconds is used instead of
            // the MediaStore column.
            dateModified = file.lastModified();
        }
        else {
            // DATE_MODIFIED is stored in seconds, so it is scaled to milliseconds to match
            // dateTaken.
            dateModified = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000L;
        }
        
        // Values this large are taken as microseconds and scaled down to milliseconds
        if (dateTaken > 0 && dateTaken / (1000L * 1000 * 1000 * 1000) > 1000) {
            // For example, 1,600,000,000,000,000 divided by 10^12 gives 1600, which is over 1000,
            // so the value becomes 1,600,000,000,000.
            dateTaken /= 1000;
        }
        else if (dateTaken <= 0) {
            // A missing or zero taken date falls back to the modified time computed above.
            dateTaken = dateModified;
        }
        
        final long bucketId = data.getLong(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
        String bucketName = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
        if (TextUtils.isEmpty(bucketName)) {
            // An empty display name falls back to the parent folder name taken from the path.
            bucketName = FileUtils.getParentFolderName(filePath);
        }
        final Photo photo = new Photo();
        photo.setId(id);
        photo.setData(filePath);
        photo.setDateTaken(dateTaken);
        photo.setLastModify(dateModified);
        photo.setBucketId(bucketId);
        photo.setBucketName(bucketName);
        return photo;
    }
    
    /**
     * Scan the media store, and refresh the photo table, then notify the listeners.
     */
    private void scanPhotos() {
        final List<Photo> dbPhotos = PhotoDao.getInstance().queryAllPhotos();
        // With an empty table, readPhoto skips the per-file existence checks during the first
        // fill; the follow-up scan at the end then checks the files.
        final boolean checkExist = dbPhotos.size() > 0;
        final List<Photo> mediaPhotos = new ArrayList<Photo>();
        Cursor c = null;
        // Read file information from MediaStore into mediaPhotos.
        try {
            // No selection is given, so every image row is read, newest DATE_TAKEN first.
            c = context.getContentResolver().query(IMAGE_URI, // uri,
                PROJECTION, // projection
                null, // condition
                null, // condition value
                "[" + MediaStore.Images.Media.DATE_TAKEN + "] DESC" // order
            );
            if (c != null) {
                while (c.moveToNext()) {
                    Photo photo = readPhoto(c, checkExist);
                    if(photo != null) {
                        mediaPhotos.add(photo);
                    }
                }
            }
            else {
                // A null cursor or any query failure returns before the table or initialScanDone
                // is touched; finally still closes the cursor.
                return;
            }
        }
        catch (Exception e) {
            if (DebugFlags.debug) {
                e.printStackTrace();
            }
            return;
        }
        finally {
            DbUtil.closeQuietly(c);
        }
        
        // Extract deleted media
        final List<Photo> deletedMedias = new ArrayList<Photo>();
        for (Photo photo : dbPhotos) {
            // Membership is decided by Photo.equals, so that method defines which rows count as
            // the same photo.
            if (!mediaPhotos.contains(photo)) {
                deletedMedias.add(photo);
            }
        }
        
        // Sync to database
        PhotoDao.getInstance().deletePhotos(deletedMedias);
        // Every row that was read is passed for insertion, not only new ones, after the deletions
        // have been applied.
        PhotoDao.getInstance().insertPhotos(mediaPhotos);
        
        // Listeners hear only of removals or a higher count; a change that leaves the count the
        // same sends no notification.
        if (deletedMedias.size() > 0 || mediaPhotos.size() > dbPhotos.size()) {
            // Posted to the main thread because scanPhotos runs on a background executor.
            MainThreadRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners();
                }
            });
        }
        
        if(!PhotoMediaLoader.initialScanDone) {
            PhotoMediaLoader.initialScanDone = true;
            if(!checkExist) {
                // Recurses at most once, because initialScanDone is already true. The table now
                // holds the inserted rows, so this scan checks each file on disk.
                scanPhotos();
            }
        }
    }

    public void registerObserver(Context context) {
        SharedPreferences preferences=context.getSharedPreferences("supads.agree_policy",0);
        // Unless the stored boolean is true, the observer is not registered and gallery changes do
        // not reach this loader through it.
        if (!preferences.getBoolean("supads.agree_policy",false)){
            return;
        }
        // Passing true also delivers changes for URIs below IMAGE_URI.
        context.getContentResolver().registerContentObserver(IMAGE_URI, true, observer);
    }

    public void addListener(PhotoChangeListener listener) {
        listeners.add(listener);
    }
    
    public void clearListeners() {
        listeners.clear();
    }

    public void unregisterObserver(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
        // Unregistering also drops every listener, so callers must add theirs again after
        // registering again.
        clearListeners();
    }

    public void removeListener(PhotoChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        // Runs on the caller's thread over the live list, so onDataChange should not add or remove
        // listeners during this loop.
        for (PhotoChangeListener listener : listeners) {
            listener.onDataChange();
        }
    }
    
    /**
     * Reload all photos from the media store.
     */
    public void reloadPhotosAsync() {
        // With any other repository type, the call does nothing.
        if(PhotoEditorManager.getRepository() instanceof PhotoRepositoryImpl) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    scanPhotos();
                }
            });
        }
    }
}
