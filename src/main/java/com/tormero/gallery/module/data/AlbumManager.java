/*
 * Runs the media scan off the main thread and announces each finished scan on the main-thread bus.
 * Requests that arrive while a scan runs are folded into one follow-up scan. The flags loaded,
 * scanning and pending, all read and written under lock, carry this state: scanAlbums claims the
 * scan or marks it pending, and scanNow clears scanning once the repository scan returns or
 * throws, then posts the events and starts the follow-up. register hooks a MediaStore observer
 * that turns bursts of changes into one rescanAlbums call, and creates the address loader that
 * scanNow starts after each scan.
 */
package com.tormero.gallery.module.data;

import android.app.Application;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;
import com.lb.library.BackgroundExecutor;
import com.tormero.gallery.album.AddressLoader;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image2.DataChangeEvent;
import com.tormero.gallery.module.image2.DataReloadEvent;
import com.tormero.gallery.module.image2.DataResetEvent;
import com.tormero.gallery.module.image2.DataUpdateEvent;
import com.tormero.gallery.module.image2.EmptyImageHolderT;

import java.io.File;

/**
 * Loads the gallery's media (ImageRepository.scan) on the background executor and tells the
 * screens when it is done: the first load posts DataResetEvent, later ones DataUpdateEvent, each
 * with EmptyImageHolderT, DataChangeEvent and DataReloadEvent. While registered, MediaStore
 * changes trigger a rescan and each scan is followed by the place lookup of the location album.
 */
public class AlbumManager {

    /**
     * Published through double-checked locking in getInstance; volatile makes the fully built
     * object visible to a second thread that skips the synchronized block.
     */
    private static volatile AlbumManager instance;

    /**
     * Bound to the main looper, so the observer's onChange and the delayed rescan both run on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    /**
     * Turns true when the first scan ends, even one that threw, so only that first scan posts
     * DataResetEvent and every later one posts DataUpdateEvent.
     */
    private boolean loaded;
    private boolean scanning;
    /**
     * Set when a scan is requested while one runs; scanNow reads and clears it, so any number of
     * such requests lead to exactly one extra scan.
     */
    private boolean pending;
    private ContentObserver observer;
    private AddressLoader addressLoader;

    /**
     * Reused as a token: removeCallbacks can only cancel an earlier delayed post because the same
     * Runnable object is posted each time.
     */
    private final Runnable rescanRunnable = new Runnable() {
        @Override
        public void run() {
            rescanAlbums();
        }
    };

    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /** Starts the first load unless one ran already. */
    public void prepare() {
        // The check holds the lock, but scanAlbums runs after it is released, so two racing
        // callers can both pass; scanAlbums then turns the second call into a pending rescan.
        synchronized (lock) {
            if (loaded || scanning) {
                return;
            }
        }
        scanAlbums();
    }

    public void loadAlbums() {
        prepare();
    }

    public boolean isLoaded() {
        synchronized (lock) {
            return loaded;
        }
    }

    public void scanAlbums() {
        synchronized (lock) {
            // A running scan absorbs this request and rescans once when it finishes, so changes
            // made during the scan are still read.
            if (scanning) {
                pending = true;
                return;
            }
            scanning = true;
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                scanNow();
            }
        });
    }

    /** Scans on the calling thread and posts the events. */
    public void scanNow() {
        boolean first;
        try {
            // Replaces the repository's cached list. If it throws, the finally block still resets
            // the flags, so scanning never stays true, but no events are posted and the exception
            // leaves this method.
            ImageRepository.getInstance().scan(ActivityTracker.getInstance().getApplication());
        } finally {
            synchronized (lock) {
                // first is read before loaded is set, so it is true only for the first scan to
                // finish.
                first = !loaded;
                loaded = true;
                scanning = false;
            }
        }
        // The reset or update event goes first, then the three follow-up events, all delivered
        // through the main-thread bus in this order.
        MainThreadBus.getInstance().post(first ? new DataResetEvent() : new DataUpdateEvent());
        MainThreadBus.getInstance().post(new EmptyImageHolderT());
        MainThreadBus.getInstance().post(new DataChangeEvent());
        MainThreadBus.getInstance().post(new DataReloadEvent());
        // Read once into a local because unregister can clear the field on the main thread while
        // this runs on the executor.
        AddressLoader loader = addressLoader;
        if (loader != null && AppPrefs.getInstance().isShowLocationAlbum()) {
            loader.startLoading();
        }
        boolean again;
        // Pending is read and cleared together under the lock, so a request that arrives after
        // this block starts its own scan instead of being lost.
        synchronized (lock) {
            again = pending;
            pending = false;
        }
        if (again) {
            scanAlbums();
        }
    }

    public void rescanAlbums() {
        scanAlbums();
    }

    public void refresh() {
        scanAlbums();
    }

    public void reload() {
        scanAlbums();
    }

    public void reloadData() {
        scanAlbums();
    }

    /**
     * Rescans (a second after the last change) whenever MediaStore changes, and from then on
     * looks up the places of the images after each scan for the location album.
     */
    public void register(Application application) {
        // A second register call does nothing; the first observer and loader stay in place.
        if (observer != null) {
            return;
        }
        addressLoader = new AddressLoader(application);
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                // Each change pushes the rescan one second further out. For example, changes at 0
                // ms, 400 ms and 900 ms lead to a single scan at about 1900 ms.
                handler.removeCallbacks(rescanRunnable);
                handler.postDelayed(rescanRunnable, 1000);
            }
        };
        // Registration is for the whole external files collection, descendants included. A failure
        // is printed and swallowed, while observer and loader stay set, so later register calls
        // return early.
        try {
            application.getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, observer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregister(Application application) {
        if (observer == null) {
            return;
        }
        // The queued rescan is dropped first so none fires after unregistering, and clearing
        // addressLoader stops place lookups after any later scan.
        handler.removeCallbacks(rescanRunnable);
        application.getContentResolver().unregisterContentObserver(observer);
        observer = null;
        addressLoader = null;
    }

    /** Reads one MediaStore row; absent columns are skipped. */
    public static void readImage(Cursor cursor, ImageEntity entity) {
        int index;
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns._ID)) >= 0) {
            entity.setId(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)) >= 0) {
            entity.setPath(cursor.getString(index));
        }
        String path = entity.getPath();
        File parent = path == null ? null : new File(path).getParentFile();
        // When the row has no bucket_id or it is null, the id is derived from the parent folder
        // the same way bucketIdOf hashes paths, so rows of one folder still share a bucket.
        if ((index = cursor.getColumnIndex("bucket_id")) >= 0 && !cursor.isNull(index)) {
            entity.setBucketId(cursor.getInt(index));
        } else if (parent != null) {
            entity.setBucketId(ImageRepository.bucketIdOf(parent.getAbsolutePath()));
        }
        // The folder name falls back to the parent directory's last segment when the column is
        // missing or null.
        if ((index = cursor.getColumnIndex("bucket_display_name")) >= 0 && !cursor.isNull(index)) {
            entity.setBucketName(cursor.getString(index));
        } else if (parent != null) {
            entity.setBucketName(parent.getName());
        }
        if ((index = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) >= 0) {
            entity.setMediaType(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)) >= 0) {
            // MediaStore stores this in seconds and the entity keeps milliseconds, so 1234 becomes
            // 1234000.
            entity.setLastModified(cursor.getLong(index) * 1000L);
        }
        if ((index = cursor.getColumnIndex("datetaken")) >= 0) {
            entity.setDateTaken(cursor.getLong(index));
        }
        // Taken time falls back first to the modified time and then to the file's own time on
        // disk, or 0 without a path. This runs before the lastModified fallback below, so a row
        // lacking both columns reads the disk time here.
        if (entity.getDateTaken() <= 0) {
            entity.setDateTaken(entity.getLastModified() > 0 ? entity.getLastModified()
                    : (path == null ? 0 : new File(path).lastModified()));
        }
        if (entity.getLastModified() <= 0 && path != null) {
            entity.setLastModified(new File(path).lastModified());
        }
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH)) >= 0) {
            entity.setWidth(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT)) >= 0) {
            entity.setHeight(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)) >= 0) {
            entity.setSize(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("orientation")) >= 0) {
            entity.setOrientation(cursor.getInt(index));
        }
        if ((index = cursor.getColumnIndex("duration")) >= 0) {
            entity.setDuration(cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex("latitude")) >= 0) {
            entity.setLatitude(cursor.getDouble(index));
        }
        if ((index = cursor.getColumnIndex("longitude")) >= 0) {
            entity.setLongitude(cursor.getDouble(index));
        }
    }

    /** MediaStore values for a file the gallery wrote. */
    public static ContentValues createMediaItem(ImageEntity entity) {
        ContentValues values = new ContentValues();
        // Builds a File from the path, so a null path throws NullPointerException here.
        File file = new File(entity.getPath());
        values.put(MediaStore.MediaColumns.DATA, entity.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        // Stored back in seconds, the unit readImage multiplies by 1000 when reading.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000L);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, entity.isImage() ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        values.put(MediaStore.MediaColumns.WIDTH, entity.getWidth());
        values.put(MediaStore.MediaColumns.HEIGHT, entity.getHeight());
        values.put("orientation", entity.getOrientation());
        values.put("datetaken", entity.getDateTaken());
        // Duration is written only for videos; image rows get no duration value.
        if (!entity.isImage()) {
            values.put("duration", entity.getDuration());
        }
        return values;
    }
}
