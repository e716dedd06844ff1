/*
 * Keeps Android's MediaStore in step with file operations on the device. It looks up a media row
 * by absolute path and turns it into a FileEntity, and it can insert, delete or retarget rows
 * after a move or rename, or mark a row as non-media. The type that FileTypeResolver gives a path
 * picks both the table URI and the column projection, and on Android 10 and later the location
 * columns are left out of both. Methods that write also ask MediaScannerConnection to scan the
 * affected paths. fillContentValues reads the old row, so it has to run before that row is updated
 * or deleted.
 */
package com.tormero.file.media2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.DbUtil;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.VersionUtil;
import com.tormero.file.media.FileEntity;
import com.tormero.file.util.FilePathUtil;
import com.tormero.file.util.MediaUriUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shared singleton reached through getInstance. The instance fields are set up on that first call,
 * so the ActivityTracker must already hold the application by then, because the resolver is taken
 * from that context.
 */
public class MediaManager {
    private static final String TAG = "dev_" + MediaManager.class.getSimpleName();
    /**
     * Created lazily by getInstance and never reset afterwards.
     */
    private static MediaManager instance;
    /**
     * Application-level context; it is used both for the resolver queries and for the scanner
     * callbacks in insertFile and updateMediaEntry.
     */
    private final Context context = ActivityTracker.getInstance().getApplication();
    private final ContentResolver contentResolver = context.getContentResolver();

    /**
     * Generic files table on the external volume. Updates, bucket listings and ID lookups use it
     * whatever the file type.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");
    public static final Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    public static final Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Image projection that includes latitude and longitude. Before Android 10 it serves images
     * and any type that is neither video nor audio.
     */
    private static final String[] projectionGeneric = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.ORIENTATION
    };

    /**
     * Same as the generic image projection minus the location columns. getProjection uses it on
     * Android 10 and later.
     */
    private static final String[] projectionImageNoLocation = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.ORIENTATION,
    };

    /**
     * Video projection with location, used below Android 10; readVideoInfo expects these column
     * names.
     */
    private static final String[] projectionVideo = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Video.VideoColumns.LATITUDE,
            MediaStore.Video.VideoColumns.LONGITUDE,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.RESOLUTION,
            MediaStore.Video.VideoColumns.BOOKMARK
    };

    /**
     * Video projection without location for Android 10 and later. readVideoInfo's guarded lookups
     * leave latitude and longitude untouched when it is used.
     */
    private static final String[] projectionVideoNoLocation = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_TAKEN,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.WIDTH,
            MediaStore.Files.FileColumns.HEIGHT,
            MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.RESOLUTION,
            MediaStore.Video.VideoColumns.BOOKMARK
    };

    /**
     * Audio projection with no bucket, date taken, dimensions or location. readAudioInfo reads
     * exactly these ten columns.
     */
    private static final String[] projectionAudio = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.TITLE,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Audio.AudioColumns.DURATION,
            MediaStore.Audio.AudioColumns.BOOKMARK,
            MediaStore.Audio.AudioColumns.ALBUM,
            MediaStore.Audio.AudioColumns.ARTIST
    };


    /**
     * Picks the reader using the same type test as getProjectionForPath, so the reader only asks
     * for columns that the projection actually selected. Any type other than video or audio,
     * including non-media files, is read as an image.
     */
    private FileEntity parseInfo(String path, Cursor cursor) {
        int fileType = FileTypeResolver.resolve(path).type;
        switch (fileType) {
            case FileTypeResolver.TYPE_VIDEO:
                return readVideoInfo(cursor);
            case FileTypeResolver.TYPE_AUDIO:
                return readAudioInfo(cursor);
            default:
                return readImageInfo(cursor);
        }
    }

    /**
     * Builds an entity from the current cursor row of an image-style query. Every column except
     * the location pair is looked up without a guard, so it must be present in the projection.
     */
    private FileEntity readImageInfo(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
        entity.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
        entity.data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        entity.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        entity.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH));
        entity.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT));
        // getColumnIndex returns -1 when the Android 10+ projection dropped the column, so
        // latitude and longitude keep their default values there.
        int latitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
        if (latitudeIndex >= 0)
            entity.latitude = cursor.getDouble(latitudeIndex);
        int longitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
        if (longitudeIndex >= 0)
            entity.longitude = cursor.getDouble(longitudeIndex);
        entity.orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
        return entity;
    }

    /**
     * Video counterpart of readImageInfo, with the same guarded location lookup. It also fills
     * duration, resolution and bookmark, the last one read as a string.
     */
    private FileEntity readVideoInfo(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID));
        entity.bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
        entity.data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        entity.dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_TAKEN));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        entity.width = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH));
        entity.height = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT));
        int latitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE);
        if (latitudeIndex >= 0)
            entity.latitude = cursor.getDouble(latitudeIndex);
        int longitudeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE);
        if (longitudeIndex >= 0)
            entity.longitude = cursor.getDouble(longitudeIndex);
        // Duration is stored as a long; resolution and bookmark go in as strings, and either may
        // be null if the row has no value.
        entity.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION));
        entity.resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.RESOLUTION));
        entity.bookmark = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.BOOKMARK));
        return entity;
    }

    /**
     * Reads only the audio columns, so bucket, dimension, location and dateTaken fields keep their
     * default values on audio entities.
     */
    private FileEntity readAudioInfo(Cursor cursor) {
        FileEntity entity = new FileEntity();
        entity.id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
        entity.title = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        entity.displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        entity.data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        entity.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
        entity.size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        entity.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION));
        entity.bookmark = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.BOOKMARK));
        entity.album = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.ALBUM));
        entity.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.ARTIST));
        return entity;
    }

    /**
     * Shortcut that resolves the path's type and returns the projection that parseInfo's readers
     * expect for that type.
     */
    private String[] getProjectionForPath(String path) {
        return getProjection(FileTypeResolver.resolve(path).type);
    }

    /**
     * Version-dependent choice: on Android 10 and later each visual type gets its no-location
     * variant. Audio has a single projection.
     */
    private String[] getProjection(int fileType) {
        switch (fileType) {
            case FileTypeResolver.TYPE_VIDEO:
                return VersionUtil.isAtLeast(Build.VERSION_CODES.Q) ? projectionVideoNoLocation : projectionVideo;
            case FileTypeResolver.TYPE_AUDIO:
                return projectionAudio;
            default:
                return VersionUtil.isAtLeast(Build.VERSION_CODES.Q) ? projectionImageNoLocation : projectionGeneric;
        }
    }

    /**
     * Maps a resolved type to its MediaStore table. Types that are not video, audio or image fall
     * back to the generic files table.
     */
    private Uri getUriForType(int fileType) {
        switch (fileType) {
            case FileTypeResolver.TYPE_VIDEO:
                return videoUri;
            case FileTypeResolver.TYPE_AUDIO:
                return audioUri;
            case FileTypeResolver.TYPE_IMAGE:
                return imagesUri;
            default:
                return filesUri;
        }
    }

    /**
     * Uses checkFileTypePath only to choose the table, the projection and the reader. path is the
     * value matched against DATA, so one path can classify the file while another finds it. It
     * returns null when the query yields no cursor or no row, and it reads only the first matching
     * row. Example: fillContentValues passes the old path for both arguments.
     */
    public FileEntity getFileInfo(String checkFileTypePath, String path) {
        FileEntity entity = null;

        final String[] columnPathSelect = {path};
        final int fileType = FileTypeResolver.resolve(checkFileTypePath).type;
        final Uri uri = getUriForType(fileType);
        final String[] columns = getProjectionForPath(checkFileTypePath);

        if (DebugFlags.DEBUG) {
            DebugFlags.log("MediaManager", "getFileInfo" +
                    " checkFileTypePath:" + checkFileTypePath +
                    " oldPath:" + path +
                    " fileType:" + fileType +
                    " uri:" + uri.toString() +
                    " columns:" + Arrays.toString(columns));
        }

        // Selection is the parameterized DATA equals path, so any characters in the path are bound
        // as a value and not spliced into SQL.
        Cursor cursor = contentResolver.query(
                uri, columns,
                MediaStore.Files.FileColumns.DATA + "=?",
                columnPathSelect, null);

        // The cursor is closed only on this normal path; both the empty and the found case close
        // it before returning.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                entity = parseInfo(checkFileTypePath, cursor);
            }
            cursor.close();
        }

        DebugFlags.log(TAG, "--- >>> 查询媒体库文件信息：" + (entity != null ? entity.toString() : "null"));
        return entity;
    }

    /**
     * Returns the type-specific table for a path; insertFile and deleteMedia use it as their
     * target URI.
     */
    public Uri getContentUriForPath(String path) {
        return getUriForType(FileTypeResolver.resolve(path).type);
    }

    /**
     * 新增文件到媒体库中
     *
     * @param contentValues
     */
    public void insertFile(String path, ContentValues contentValues) {
        // Insert failures are caught and only logged. The scan in finally still runs whether the
        // insert throws, returns null or succeeds, so the scanner gets a chance to index the path
        // in every case.
        try {
            DebugFlags.log(TAG, "--->>> 新增文件到媒体库：" + contentValues.toString());
            Uri examining = contentResolver.insert(getContentUriForPath(path), contentValues);
            if (examining != null)
                DebugFlags.log(TAG, "--->>> 新增文件到媒体库成功");
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.log(TAG, "--->>> 新增文件到媒体库异常");
        } finally {
            DebugFlags.log(TAG, "--->>> 同步文件");
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    /**
     * 填充更新的字段
     *
     * @param oldPath
     * @param newPath
     * @param values
     */
    public void fillContentValues(String oldPath, String newPath, ContentValues values) {
        // Fills the caller-owned values with the columns a row for newPath needs, copying metadata
        // from the row currently stored for oldPath. The type, and so the MIME type, comes from
        // oldPath's name, not newPath's. DATA, TITLE, DISPLAY_NAME and MIME_TYPE are always
        // written; the rest are written only when the old row exists.
        final String newDirPath = FilePathUtil.getParentPath(newPath);
        final FileTypeResolver.FileTypeInfo fileType = FileTypeResolver.resolve(oldPath);
        // Lookup classified and matched by oldPath, so it must run while the old row still has its
        // old DATA value.
        final FileEntity fileInfo = MediaManager.getInstance().getFileInfo(oldPath, oldPath);

        values.put(MediaStore.Files.FileColumns.DATA, newPath);
        values.put(MediaStore.Files.FileColumns.TITLE, FileUtils.getTitle(newPath));
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, FilePathUtil.getDisplayName(newPath));
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, fileType.mimeType);

        // With no stored row there is nothing to copy, and the values hold only the four name and
        // type columns.
        if (fileInfo == null) {
            return;
        }

        // Size is copied for every type. Location is copied too before Android 10, which for an
        // audio entity means the default values, since readAudioInfo never sets them.
        values.put(MediaStore.Files.FileColumns.SIZE, fileInfo.size);

        //Android10 及以上不写入经纬度
        if (!VersionUtil.isAtLeast(Build.VERSION_CODES.Q)) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, fileInfo.latitude);
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, fileInfo.longitude);
        }

        // Types other than video, audio and image add nothing beyond size and location. Only the
        // video and image branches recompute the bucket columns for the new folder.
        switch (fileType.type) {
            case FileTypeResolver.TYPE_VIDEO:
                values.put(MediaStore.Files.FileColumns.WIDTH, fileInfo.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, fileInfo.height);
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, FilePathUtil.getBucketId(newDirPath));
                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, FilePathUtil.getBucketName(newPath));
                values.put(MediaStore.Files.FileColumns.DURATION, fileInfo.duration);
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, fileInfo.dateTaken);
                // A null resolution, album or artist is written as an empty string instead of
                // being passed through as null.
                values.put(MediaStore.Files.FileColumns.RESOLUTION, fileInfo.resolution != null ? fileInfo.resolution : "");
                break;
            case FileTypeResolver.TYPE_AUDIO:
                values.put(MediaStore.Audio.Media.DURATION, fileInfo.duration);
                values.put(MediaStore.Audio.Media.ALBUM, fileInfo.album != null ? fileInfo.album : "");
                values.put(MediaStore.Audio.Media.ARTIST, fileInfo.artist != null ? fileInfo.artist : "");
                break;
            case FileTypeResolver.TYPE_IMAGE:
                values.put(MediaStore.Files.FileColumns.WIDTH, fileInfo.width);
                values.put(MediaStore.Files.FileColumns.HEIGHT, fileInfo.height);
                values.put(MediaStore.Files.FileColumns.BUCKET_ID, FilePathUtil.getBucketId(newDirPath));
                values.put(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, FilePathUtil.getBucketName(newPath));
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, fileInfo.orientation);
                values.put(MediaStore.Files.FileColumns.DATE_TAKEN, fileInfo.dateTaken);
                break;
        }
    }

    /**
     * 批量更新媒体库的路径
     * <p>
     * 如果newPath是文件夹，更新oldPath目录下的所有文件
     * 否则只更新oldPath这个文件
     *
     * @param oldPath 老路径
     * @param newPath 新路径
     */
    public void updateMediaEntries(String oldPath, String newPath) {
        // The directory check on newPath implies the move has already happened on disk. Each row
        // in oldPath's bucket is retargeted into newPath, and updateMediaEntry appends the file
        // name because newPath is a directory. Then the method recurses into each subfolder of the
        // new directory, paired with the same-named old path. Example: /a/x moved to /b/x turns
        // /a/x/p.jpg into /b/x/p.jpg, then recurses with /a/x/sub and /b/x/sub.
        if (new File(newPath).isDirectory()) { //文件夹
            List<String> paths = listPathsInBucket(oldPath);
            if (paths != null && !paths.isEmpty()) {
                for (String path : paths) {
                    updateMediaEntry(path, newPath);
                }
            }
            // listFiles returns null when the directory cannot be read, in which case the
            // recursion is skipped.
            File[] children = new File(newPath).listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        updateMediaEntries(new File(oldPath, child.getName()).getPath(), child.getPath());
                    }
                }
            }
        } else { //文件
            updateMediaEntry(oldPath, newPath);
        }
    }

    /**
     * 从媒体库删除该路径的记录
     *
     * @param path path
     * @return 清理结果
     */
    public boolean deleteMedia(String path) {
        // Deletes from the type-specific table by exact DATA match. It returns true only if at
        // least one row was removed; a thrown exception is printed and reported as false.
        try {
            return contentResolver.delete(getContentUriForPath(path),
                    MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{path}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * update the file path to the media database
     *
     * @param oldPath old path
     * @param newPath new path
     */
    public void updateMediaEntry(String oldPath, String newPath) {
        // Empty paths return at once, with no update and no scan.
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }

        try {
            File oldF = new File(oldPath);
            File newF = new File(newPath);

            final long bucketId;
            // When the target is a directory the file keeps its name and moves into it, and the
            // bucket is computed from that directory. Example: /a/p.jpg to directory /b becomes
            // /b/p.jpg with /b's bucket id. Otherwise the bucket comes from the new file's parent.
            if (newF.isDirectory()) {
                bucketId = FilePathUtil.getBucketId(newPath);
                newPath = newF.getPath() + File.separator + oldF.getName();
            } else {
                bucketId = FilePathUtil.getBucketId(newF.getParent());
            }

            final String[] oldPathSelect = {oldPath};
            ContentValues values = new ContentValues();
            // The Video.Media constants inherit the shared media column names, so they address the
            // same columns in the generic files table used below.
            values.put(MediaStore.Video.Media.DATA, newPath);
            values.put(MediaStore.Video.Media.BUCKET_ID, bucketId);
            values.put(MediaStore.Video.Media.TITLE, FileUtils.getTitle(newPath));
            values.put(MediaStore.Video.Media.DISPLAY_NAME, FilePathUtil.getDisplayName(newPath));
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, FilePathUtil.getBucketName(newPath));

            DebugFlags.log(TAG, "--->>> 更新媒体库文件：" + values.toString());
            // The update goes to the files table whatever the type, matching rows whose DATA
            // equals the original oldPath.
            int res = contentResolver.update(filesUri, values, MediaStore.Video.Media.DATA + "=?", oldPathSelect);
            DebugFlags.log(TAG, res != -1 ? "--->>> 更新媒体库文件成功" : "--->>> 更新媒体库文件失败");
        } catch (Exception e) {
            e.printStackTrace();
            DebugFlags.log(TAG, "--->>> 更新媒体库文件异常");
        } finally {
            DebugFlags.log(TAG, "--->>> 同步文件");
            // Runs even after a failure. newPath here is the value that may already have been
            // extended with the file name, so both the old and the new location are scanned.
            MediaScannerConnection.scanFile(context, new String[]{oldPath, newPath}, null, null);
        }
    }

    /**
     * 将数据库中该路径的 MEDIA_TYPE 设置为 0
     *
     * @param path path
     * @return set MEDIA_TYPE = 0 result
     */
    public boolean clearMediaType(String path) {
        // Marks the row for path as MEDIA_TYPE_NONE in the files table and leaves the row in
        // place. It returns true only when a row changed, and exceptions yield false.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            return contentResolver.update(filesUri, values, MediaStore.Files.FileColumns.DATA + "=?",
                    new String[]{path}) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 列出与该目录同一 bucket 的所有文件路径
     *
     * @param bucketPath 目录路径
     * @return 文件路径列表
     */
    public List<String> listPathsInBucket(String bucketPath) {
        // Converts the folder path to a bucket id and collects the DATA of every files-table row
        // with that id. The list is returned even on failure, possibly empty, and never null.
        // Nested folders are not included here; updateMediaEntries reaches them by recursion.
        List<String> paths = new ArrayList<>();
        long bucketID = FilePathUtil.getBucketId(bucketPath);

        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        String[] selectionArgs = {String.valueOf(bucketID)};
        Cursor c = null;

        try {
            c = contentResolver.query(filesUri, projection,
                    MediaStore.Files.FileColumns.BUCKET_ID + "=?", selectionArgs, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleanup sits in finally so the cursor is released whether the loop ends normally or
            // throws.
            DbUtil.closeAll(c, null);
        }
        return paths;
    }

    /**
     * Double-checked creation: the inner null test under the class lock keeps two racing callers
     * from building separate instances.
     */
    public static MediaManager getInstance() {
        if (instance == null) {
            synchronized (MediaManager.class) {
                if (instance == null) {
                    instance = new MediaManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static lookup of the files-table _ID for an exact path, using the context passed in instead
     * of the singleton's. If several rows match, the last one read wins. 0 means no row, and
     * getItemUri and getOtherItemUri treat it as not found. Only a NumberFormatException from
     * parsing the ID text is caught.
     */
    public static long getMediaId(Context context, String path) {
        long id = 0;
        final String[] columnsId = {MediaStore.Files.FileColumns._ID};
        final String DATA = MediaStore.Files.FileColumns.DATA;
        final String[] oldPathSelect = {path};
        try {
            Cursor item = context.getContentResolver().query(filesUri, columnsId, DATA + "=?", oldPathSelect, null);
            if (item != null) {
                while (item.moveToNext()) {
                    id = Long.parseLong(item.getString(item.getColumnIndex(MediaStore.Files.FileColumns._ID)));
                }
                item.close();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Attaches the files-table ID to the collection URI chosen by MediaUriUtil for the path, or
     * returns null when no row exists.
     */
    public static Uri getItemUri(Context context, String path) {
        long id = getMediaId(context, path);
        return id != 0 ? ContentUris.withAppendedId(MediaUriUtil.getContentUri(context, path), id) : null;
    }

    /**
     * Same as getItemUri, except the base URI comes from MediaUriUtil.getOtherContentUri.
     */
    public static Uri getOtherItemUri(Context context, String path) {
        long id = getMediaId(context, path);
        return id != 0 ? ContentUris.withAppendedId(MediaUriUtil.getOtherContentUri(context, path), id) : null;
    }
}
