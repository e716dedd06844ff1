/*
 * Keeps an in-memory, newest-first list of the image and video files MediaStore reports and that
 * exist on disk. scan fills this list, and every access synchronizes on the list itself. Per-file
 * and per-album records from GalleryDatabase are laid over it. Most read methods start from
 * visibleImages, which drops media hidden by AppConfig and buckets whose record is marked hidden,
 * then narrow the result by mode, album, folder or search keys, or group it into timelines and
 * albums. Change methods edit the cached list and write the matching database rows with an
 * update-then-insert pattern.
 */
package com.tormero.gallery.module.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.tormero.beautycam.R;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.entity.ImageSection;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.FileUtils;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.module.image2.ImageRef;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The gallery's media: the images and videos that MediaStore lists (loaded by scan), with the
 * favourite, orientation and address records and the album records (cover, order, pin, hidden)
 * kept in the gallery's own database. Modes: 0 all media, 1 pictures only, 2 (or 3) videos only.
 */
public class ImageRepository {

    /** Marker an album list uses for "all images"; stands for ALL_BUCKET_ID. */
    public static final int ALL_BUCKET_MARKER = -1;
    /**
     * Zero also stands for no bucket: getImages(boolean, long) treats it as every bucket,
     * bucketIdOf returns it for a null path, and belongsTo falls back to folder paths for albums
     * whose bucket id is 0.
     */
    public static final int ALL_BUCKET_ID = 0;
    /**
     * These constants are computed once when the class loads, from AlbumHelper's folder paths at
     * that moment.
     */
    public static final int CAMERA_BUCKET_ID = bucketIdOf(AlbumHelper.cameraPath);
    public static final int COLLAGES_BUCKET_ID = bucketIdOf(AlbumHelper.collagesPath);
    public static final int SCREENSHOTS_BUCKET_ID = bucketIdOf(AlbumHelper.screenshotsPath);
    public static final int PICTURE_SCREENSHOTS_BUCKET_ID = bucketIdOf(AlbumHelper.pictureScreenshotsPath);

    private static volatile ImageRepository instance;

    /**
     * The cached media, newest first. Every method locks on this list before touching it, and
     * public readers receive copies, so no caller iterates it while a scan swaps its content.
     */
    private final List<ImageEntity> images = new ArrayList<>();
    /**
     * Created lazily by db() on first use.
     */
    private GalleryDatabase database;

    public static ImageRepository getInstance() {
        if (instance == null) {
            synchronized (ImageRepository.class) {
                if (instance == null) {
                    instance = new ImageRepository();
                }
            }
        }
        return instance;
    }

    /** MediaStore's bucket id: the hash of the lower-cased folder path. */
    public static int bucketIdOf(String folderPath) {
        // Locale.ROOT keeps the lower-casing the same under every device locale, so two paths
        // differing only in letter case give the same id.
        return folderPath == null ? 0 : folderPath.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * Synchronized so that racing first calls create only one helper. getWritableDatabase opens
     * the file, creating the tables on first use, so this can do disk work on the caller's thread.
     */
    private synchronized SQLiteDatabase db() {
        if (database == null) {
            database = new GalleryDatabase(ActivityTracker.getInstance().getApplication());
        }
        return database.getWritableDatabase();
    }

    // ---------------------------------------------------------------- scanning

    /**
     * Reads every image and video from MediaStore, then applies the stored records.
     */
    public void scan(Context context) {
        // The new list is built locally and swapped in at the end, so readers see either the old
        // list or the full new one, never a half-filled list.
        List<ImageEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // A null projection fetches every column, and readImage picks the ones that are
            // present. Only image and video rows are selected.
            cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                    MediaStore.Files.FileColumns.MEDIA_TYPE + " in (?, ?)",
                    new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                            String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                    null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageEntity entity = new ImageEntity();
                    AlbumManager.readImage(cursor, entity);
                    // Rows with an empty path, or whose file no longer exists, are dropped.
                    if (!TextUtils.isEmpty(entity.getPath()) && new File(entity.getPath()).exists()) {
                        result.add(entity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Records are applied before sorting, and sorting comes last so the swapped-in list is
        // newest first.
        applyImageRecords(result);
        sortByDate(result);
        synchronized (images) {
            images.clear();
            images.addAll(result);
        }
    }

    private void applyImageRecords(List<ImageEntity> list) {
        // Indexes the scanned entities by path so each stored record finds its entity directly;
        // for duplicate paths the later entity wins.
        Map<String, ImageEntity> byPath = new LinkedHashMap<>();
        for (ImageEntity entity : list) {
            byPath.put(entity.getPath(), entity);
        }
        Cursor cursor = null;
        try {
            cursor = db().query(GalleryDatabase.TABLE_IMAGE, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                ImageEntity entity = byPath.get(cursor.getString(cursor.getColumnIndex("path")));
                // Records for files no longer listed are skipped, not deleted, so they apply again
                // if the file returns.
                if (entity == null) {
                    continue;
                }
                entity.setCollectTime(cursor.getLong(cursor.getColumnIndex("collect_time")));
                int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                // -1, the column default, means no stored orientation, so the MediaStore value is
                // kept.
                if (orientation >= 0) {
                    entity.setOrientation(orientation);
                }
                entity.setGroupId(cursor.getInt(cursor.getColumnIndex("group_id")));
                entity.setAddress(cursor.getString(cursor.getColumnIndex("address")));
                entity.setLocation(cursor.getString(cursor.getColumnIndex("location")));
                entity.setCountry(cursor.getString(cursor.getColumnIndex("country")));
                entity.setAdminArea(cursor.getString(cursor.getColumnIndex("admin_area")));
                entity.setLocality(cursor.getString(cursor.getColumnIndex("locality")));
                entity.setThoroughfare(cursor.getString(cursor.getColumnIndex("thoroughfare")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void sortByDate(List<ImageEntity> list) {
        // Compares right before left, so dates 5 and 9 sort as 9 then 5, newest first.
        Collections.sort(list, (left, right) -> Long.compare(right.getDate(), left.getDate()));
    }

    // ---------------------------------------------------------------- filters

    private static boolean matchesMode(ImageEntity entity, int mode) {
        if (mode == AppConfig.MODE_SINGLE) {
            return entity.isImage();
        }
        if (mode == AppConfig.MODE_MULTI || mode == 3) {
            return !entity.isImage();
        }
        // Every other mode value, including unknown ones, lets the entity through.
        return true;
    }

    /** Pictures and videos the settings hide, and the albums excluded by the user, are left out. */
    private boolean isVisible(ImageEntity entity, List<Integer> hiddenBuckets) {
        if (entity.isImage() && AppConfig.hidePic) {
            return false;
        }
        if (!entity.isImage() && AppConfig.hideVideo) {
            return false;
        }
        // contains compares boxed Integers with equals, so an entity's bucket id matches a stored
        // id of the same value.
        return !hiddenBuckets.contains(entity.getBucketId());
    }

    private List<ImageEntity> visibleImages() {
        // Hidden ids are queried once per call and before taking the list lock, so the database
        // read never runs while the list is locked.
        List<Integer> hiddenBuckets = getHiddenBucketIds();
        List<ImageEntity> result = new ArrayList<>();
        synchronized (images) {
            for (ImageEntity entity : images) {
                if (isVisible(entity, hiddenBuckets)) {
                    result.add(entity);
                }
            }
        }
        return result;
    }

    private boolean belongsTo(ImageEntity entity, GroupEntity album) {
        // Built-in albums are matched by their id: 1 takes the camera bucket, 2 favourites, 3
        // videos, 4 the collages bucket, 6 anything with an address, 7 either screenshots bucket,
        // and 14 everything.
        switch (album.getId()) {
            case 1:
                return entity.getBucketId() == CAMERA_BUCKET_ID;
            case 2:
                return entity.isFavorite();
            case 3:
                return !entity.isImage();
            case 4:
                return entity.getBucketId() == COLLAGES_BUCKET_ID;
            case 6:
                return !TextUtils.isEmpty(entity.getAddress());
            case 7:
                return entity.getBucketId() == SCREENSHOTS_BUCKET_ID || entity.getBucketId() == PICTURE_SCREENSHOTS_BUCKET_ID;
            case 14:
                return true;
            default:
                // Folder albums match by bucket id when they have one, otherwise by exact parent
                // path. For example, an album with path /storage/Pics and bucket 0 takes
                // /storage/Pics/a.jpg but not /storage/Pics/Sub/b.jpg.
                if (album.getBucketId() != 0) {
                    return entity.getBucketId() == album.getBucketId();
                }
                return album.getAlbumPath() != null && album.getAlbumPath().equals(parentOf(entity.getPath()));
        }
    }

    private static String parentOf(String path) {
        // getParent works on the path string alone and gives null for a bare file name.
        return path == null ? null : new File(path).getParent();
    }

    // ---------------------------------------------------------------- images

    public List<ImageEntity> getImages() {
        synchronized (images) {
            // A copy of the full cache taken under the lock, including items the settings or
            // hidden albums would drop.
            return new ArrayList<>(images);
        }
    }

    public List<ImageEntity> getAllImages() {
        return visibleImages();
    }

    public int getAllImageCount() {
        return visibleImages().size();
    }

    public List<ImageEntity> getImages(int bucketId) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : visibleImages()) {
            if (entity.getBucketId() == bucketId) {
                result.add(entity);
            }
        }
        return result;
    }

    /** Videos (or pictures) of one bucket; bucket id 0 takes every bucket. */
    public List<ImageEntity> getImages(boolean video, long bucketId) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : visibleImages()) {
            // isImage() != video keeps videos when video is true and pictures when it is false.
            if (entity.isImage() != video && (bucketId == 0 || entity.getBucketId() == bucketId)) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<ImageEntity> loadAllImages(boolean video, long bucketId) {
        return getImages(video, bucketId);
    }

    public List<ImageEntity> getImages(GroupEntity album, int mode) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : visibleImages()) {
            if (matchesMode(entity, mode) && belongsTo(entity, album)) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<ImageEntity> queryImages(GroupEntity album, int mode) {
        return getImages(album, mode);
    }

    /** The images lying directly in the given folder. */
    public List<ImageEntity> queryImages(String dir) {
        List<ImageEntity> result = new ArrayList<>();
        // getAbsolutePath makes a relative dir comparable with the stored parents, and File drops
        // a trailing separator. A null dir matches nothing.
        String folder = dir == null ? null : new File(dir).getAbsolutePath();
        for (ImageEntity entity : visibleImages()) {
            if (folder != null && folder.equals(parentOf(entity.getPath()))) {
                result.add(entity);
            }
        }
        return result;
    }

    public List<ImageEntity> getImagesInAlbums(List<GroupEntity> albums) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : visibleImages()) {
            // break stops at the first matching album, so an image that belongs to several of the
            // given albums is listed once.
            for (GroupEntity album : albums) {
                if (belongsTo(entity, album)) {
                    result.add(entity);
                    break;
                }
            }
        }
        return result;
    }

    public List<ImageEntity> getImagesInGroups(List<GroupEntity> albums) {
        return getImagesInAlbums(albums);
    }

    public List<ImageEntity> getImagesOfGroups(List<GroupEntity> albums) {
        return getImagesInAlbums(albums);
    }

    public List<ImageEntity> loadGroupImages(List<GroupEntity> albums, int mode) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : getImagesInAlbums(albums)) {
            if (matchesMode(entity, mode)) {
                result.add(entity);
            }
        }
        return result;
    }

    public ImageEntity findByIdentifier(String identifier) {
        synchronized (images) {
            for (ImageEntity entity : images) {
                // Searches the full cache, hidden items included; the result is null when nothing
                // matches.
                if (entity.getIdentifier().equals(identifier)) {
                    return entity;
                }
            }
        }
        return null;
    }

    public String getLatestImagePath() {
        List<ImageEntity> list = visibleImages();
        // visibleImages keeps the cache order, so index 0 is the newest visible item.
        return list.isEmpty() ? null : list.get(0).getPath();
    }

    public String getThumbnailPath(int bucketId) {
        List<ImageEntity> list = getImages(bucketId);
        return list.isEmpty() ? null : list.get(0).getPath();
    }

    // ---------------------------------------------------------------- timelines

    /** Groups a date-ordered list by day, or by month in the month date view. */
    private List<ImageGroupEntity> groupByDate(List<ImageEntity> list) {
        // A new group starts whenever the title differs from the previous one, so the input must
        // be date-ordered for equal titles to be adjacent. Days A, A, B give two groups, of 2 and
        // 1 images.
        boolean byMonth = AppConfig.sortMode == AppConfig.TYPE_PHOTO;
        List<ImageGroupEntity> groups = new ArrayList<>();
        ImageGroupEntity last = null;
        for (ImageEntity entity : list) {
            String title = byMonth ? DateGroupUtils.formatYearMonth(entity.getDate())
                    : DateGroupUtils.formatFullDate(entity.getDate());
            if (last == null || !title.equals(last.getTitle())) {
                last = new ImageGroupEntity();
                last.setTitle(title);
                groups.add(last);
            }
            last.getImages().add(entity);
        }
        return groups;
    }

    public List<ImageGroupEntity> getGroups() {
        return groupByDate(visibleImages());
    }

    public List<ImageGroupEntity> getGroupImages(GroupEntity album) {
        // AppConfig.lastVersion serves as the mode filter here, as in the other overloads that
        // take no mode.
        return groupByDate(getImages(album, AppConfig.lastVersion));
    }

    public List<ImageGroupEntity> getImageGroups(GroupEntity album, int mode) {
        // Images come from AlbumHelper instead of this class's filters and are then grouped the
        // same way.
        return groupByDate(AlbumHelper.getImagesInAlbum(album, mode));
    }

    public List<ImageGroupEntity> loadAlbumImages(GroupEntity album) {
        return loadAlbumImages(album, AppConfig.lastVersion);
    }

    public List<ImageGroupEntity> loadAlbumImages(GroupEntity album, int mode) {
        return groupByDate(getImages(album, mode));
    }

    public List<ImageGroupEntity> loadGroupImages(GroupEntity album) {
        return groupByDate(getImages(album, AppConfig.lastVersion));
    }

    /** The images that could be added to the album of the bucket: all but its own, by date. */
    public List<ImageGroupEntity> loadBucketImages(int bucketId, int mode) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : visibleImages()) {
            // Leaves out the bucket's own items, so its album is not offered as a source for
            // itself.
            if (matchesMode(entity, mode) && entity.getBucketId() != bucketId) {
                result.add(entity);
            }
        }
        return groupByDate(result);
    }

    // ---------------------------------------------------------------- albums

    private static boolean isBuiltInBucket(int bucketId) {
        return bucketId == CAMERA_BUCKET_ID || bucketId == COLLAGES_BUCKET_ID
                || bucketId == SCREENSHOTS_BUCKET_ID || bucketId == PICTURE_SCREENSHOTS_BUCKET_ID;
    }

    /** One album per folder, newest item as cover. */
    private List<GroupEntity> buildAlbums(List<ImageEntity> list, boolean skipBuiltIn, List<Integer> hiddenBuckets) {
        // LinkedHashMap keeps first-seen order. Since the input is newest first, albums come out
        // ordered by their newest item, and that item gives each album its cover path and dates.
        Map<Integer, GroupEntity> albums = new LinkedHashMap<>();
        for (ImageEntity entity : list) {
            if (skipBuiltIn && isBuiltInBucket(entity.getBucketId())) {
                continue;
            }
            GroupEntity album = albums.get(entity.getBucketId());
            if (album == null) {
                album = new GroupEntity();
                album.setBucketId(entity.getBucketId());
                // When MediaStore gave no bucket name, the album is named after the last segment
                // of the parent folder path.
                album.setBucketName(entity.getBucketName() != null ? entity.getBucketName() : new File(parentOf(entity.getPath())).getName());
                album.setAlbumPath(parentOf(entity.getPath()));
                album.setPath(entity.getPath());
                album.setDateTaken(entity.getDateTaken());
                album.setLastModify(entity.getLastModified());
                // The flag mirrors the stored hidden ids, so with includeHidden the excluded
                // albums appear and carry hide true.
                album.setHide(hiddenBuckets.contains(entity.getBucketId()));
                albums.put(entity.getBucketId(), album);
            }
            album.setCount(album.getCount() + 1);
            if (entity.isImage()) {
                album.setImageCount(album.getImageCount() + 1);
            } else {
                album.setVideoCount(album.getVideoCount() + 1);
            }
        }
        return new ArrayList<>(albums.values());
    }

    private List<ImageEntity> filterMode(List<ImageEntity> list, int mode) {
        List<ImageEntity> result = new ArrayList<>();
        for (ImageEntity entity : list) {
            if (matchesMode(entity, mode)) {
                result.add(entity);
            }
        }
        return result;
    }

    /** The folder albums other than the built-in ones (camera, screenshots, collages). */
    public List<GroupEntity> getAlbums(int mode) {
        // Applies the mode before building, so counts and covers reflect only the chosen media
        // type, and the built-in buckets are skipped.
        return buildAlbums(filterMode(visibleImages(), mode), true, getHiddenBucketIds());
    }

    public List<GroupEntity> getAlbums(boolean includeHidden) {
        return getAllAlbums(includeHidden);
    }

    public List<GroupEntity> getOtherAlbums() {
        return getAlbums(AppConfig.lastVersion);
    }

    /** Every folder album; the ones the user excluded only when includeHidden. */
    public List<GroupEntity> getAllAlbums(boolean includeHidden) {
        List<Integer> hiddenBuckets = getHiddenBucketIds();
        List<ImageEntity> source;
        // With includeHidden the source is rebuilt from the full cache. The settings' picture and
        // video switches still apply, but no bucket is excluded.
        if (includeHidden) {
            source = new ArrayList<>();
            for (ImageEntity entity : getImages()) {
                if (isVisible(entity, Collections.<Integer>emptyList())) {
                    source.add(entity);
                }
            }
        } else {
            source = visibleImages();
        }
        return buildAlbums(source, false, hiddenBuckets);
    }

    public int getAlbumCount() {
        return getAllAlbums(false).size();
    }

    /** Fills count, cover and dates of a built-in or folder album. */
    public void loadAlbumInfo(GroupEntity album, int mode) {
        // The list is newest first, so its first item becomes the cover, and an empty result
        // leaves path and dates untouched.
        List<ImageEntity> list = getImages(album, mode);
        int imageCount = 0;
        for (ImageEntity entity : list) {
            if (entity.isImage()) {
                imageCount++;
            }
        }
        album.setCount(list.size());
        album.setImageCount(imageCount);
        // The video count is the remainder, since each entity is counted either as an image or
        // not.
        album.setVideoCount(list.size() - imageCount);
        if (!list.isEmpty()) {
            ImageEntity first = list.get(0);
            album.setPath(first.getPath());
            album.setDateTaken(first.getDateTaken());
            album.setLastModify(first.getLastModified());
            // Built-in albums 1, 4 and 7 take the bucket id of their newest item when they have
            // none; for 7 that is whichever screenshots bucket the item is in.
            if (album.getBucketId() == 0 && (album.getId() == 1 || album.getId() == 4 || album.getId() == 7)) {
                album.setBucketId(first.getBucketId());
            }
        }
    }

    public void fillGroupInfo(GroupEntity album, int mode) {
        loadAlbumInfo(album, mode);
    }

    /** One album per place (the images' address). */
    public List<GroupEntity> getAddressGroups() {
        Map<String, GroupEntity> groups = new LinkedHashMap<>();
        for (ImageEntity entity : visibleImages()) {
            String address = entity.getAddress();
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            GroupEntity group = groups.get(address);
            if (group == null) {
                // Place groups use album id 6, the id belongsTo treats as the address album, and
                // are keyed by the exact address string.
                group = new GroupEntity(6, address);
                group.setAddress(address);
                group.setPath(entity.getPath());
                group.setDateTaken(entity.getDateTaken());
                groups.put(address, group);
            }
            group.getImages().add(entity);
            group.setCount(group.getCount() + 1);
        }
        return new ArrayList<>(groups.values());
    }

    public List<GroupEntity> getPlaceAlbums() {
        return getAddressGroups();
    }

    /** One album per month, newest first. */
    public List<GroupEntity> getTimeAlbums(Context context) {
        Map<String, GroupEntity> groups = new LinkedHashMap<>();
        for (ImageEntity entity : visibleImages()) {
            // Months in first-seen order from a newest-first list give newest months first.
            String month = DateGroupUtils.formatYearMonth(entity.getDate());
            GroupEntity group = groups.get(month);
            if (group == null) {
                group = new GroupEntity(8, month);
                group.setPath(entity.getPath());
                group.setStartTime(entity.getDate());
                group.setEndTime(entity.getDate());
                groups.put(month, group);
            }
            group.getImages().add(entity);
            group.setCount(group.getCount() + 1);
            // Start time becomes the oldest date seen in the month, while end time stays at the
            // first, newest date.
            group.setStartTime(Math.min(group.getStartTime(), entity.getDate()));
        }
        return new ArrayList<>(groups.values());
    }

    // ---------------------------------------------------------------- search

    private static boolean contains(String text, String key) {
        // A case-insensitive substring test in the device locale; a null text or key never
        // matches.
        return text != null && key != null && text.toLowerCase(Locale.getDefault()).contains(key.toLowerCase(Locale.getDefault()));
    }

    /** Images matching every key: a month, a place, a media type or text in the name or folder. */
    public List<ImageEntity> searchImages(List<ImageSection> keys) {
        List<ImageEntity> result = new ArrayList<>();
        // No keys give an empty result rather than every image.
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (ImageEntity entity : visibleImages()) {
            boolean match = true;
            for (ImageSection key : keys) {
                if (!matches(entity, key)) {
                    match = false;
                    break;
                }
            }
            if (match) {
                result.add(entity);
            }
        }
        return result;
    }

    private boolean matches(ImageEntity entity, ImageSection key) {
        // Month keys must equal the formatted month exactly, while place keys only need to occur
        // inside the address.
        switch (key.getType()) {
            case 1:
                return DateGroupUtils.formatYearMonth(entity.getDate()).equals(key.getKeyword());
            case 2:
                return contains(entity.getAddress(), key.getKeyword());
            case 3:
                return !entity.isImage();
            case 4:
                return entity.isImage();
            case 5:
                return entity.isAnimatedImage();
            default:
                // Typed text, and any type not listed above, matches when it occurs in the name,
                // folder name, address or full date string.
                String keyword = key.getKeyword();
                return contains(entity.getDisplayName(), keyword) || contains(entity.getBucketName(), keyword)
                        || contains(entity.getAddress(), keyword)
                        || contains(DateGroupUtils.formatFullDate(entity.getDate()), keyword);
        }
    }

    /** Albums whose name holds a typed key. */
    public List<GroupEntity> searchGroups(List<ImageSection> keys) {
        List<GroupEntity> result = new ArrayList<>();
        if (keys == null || keys.isEmpty()) {
            return result;
        }
        for (GroupEntity album : getAllAlbums(false)) {
            for (ImageSection key : keys) {
                // Only typed-text keys search album names, and break adds an album once even if
                // several keys match it.
                if (key.getType() == 0 && contains(album.getBucketName(), key.getKeyword())) {
                    result.add(album);
                    break;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- changes

    public void insert(ImageEntity entity) {
        synchronized (images) {
            // remove relies on ImageEntity.equals. Removing first keeps a re-inserted entity from
            // appearing twice, and the sort restores newest-first order.
            images.remove(entity);
            images.add(entity);
            sortByDate(images);
        }
    }

    public void addImages(List<ImageEntity> list, boolean notify, boolean video) {
        synchronized (images) {
            // Entities already cached are removed first, so syncing the same ones twice leaves one
            // copy of each.
            images.removeAll(list);
            images.addAll(list);
            sortByDate(images);
        }
    }

    /**
     * Makes the pictures and videos lying in a folder (e.g. a newly chosen camera folder) known
     * to the gallery; notify posts the refresh.
     */
    public void syncFolder(File folder, boolean notify) {
        // listFiles returns null for a missing folder or a path that is not a directory, which
        // ends the sync here.
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        List<ImageEntity> found = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            // The extension is the text after the last dot, or the whole name when there is no
            // dot.
            String mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1));
            if (!file.isFile() || mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) {
                continue;
            }
            // Files already in the cache are skipped, so repeating the sync adds nothing new.
            if (findByIdentifier(file.getAbsolutePath()) == null) {
                found.add(FileUtils.createImageEntity(file.getAbsolutePath(),
                        mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                                : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, 0, 0, 0L));
            }
        }
        addImages(found, notify, false);
        if (notify) {
            // The refresh is posted only once the new entities are in the cache.
            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
        }
    }

    public void addEntities(List<ImageEntity> list, boolean notify, boolean video) {
        addImages(list, notify, video);
    }

    public void insertImages(List<ImageEntity> list, boolean notify, boolean video) {
        addImages(list, notify, video);
    }

    public void delete(ImageEntity entity) {
        synchronized (images) {
            images.remove(entity);
        }
        // String.valueOf turns a null path into the text null, so the delete always binds a
        // non-null argument.
        db().delete(GalleryDatabase.TABLE_IMAGE, "path = ?", new String[]{String.valueOf(entity.getPath())});
    }

    private void updateImageRecord(String path, ContentValues values) {
        SQLiteDatabase db = db();
        // A write for a path with no record inserts one, and the columns not given take their
        // table defaults.
        if (db.update(GalleryDatabase.TABLE_IMAGE, values, "path = ?", new String[]{path}) <= 0) {
            values.put("path", path);
            db.insert(GalleryDatabase.TABLE_IMAGE, null, values);
        }
    }

    /** Marks or unmarks the images as favourites; returns how many records changed. */
    public int setCollection(List<ImageEntity> entities, boolean collect) {
        int count = 0;
        for (ImageEntity entity : entities) {
            // Marking stores the current time and unmarking stores 0; favourite state is read from
            // this time.
            long time = collect ? System.currentTimeMillis() : 0L;
            entity.setCollectTime(time);
            // The caller's entity can be a separate object from the cached one, so both are
            // updated and the cache reflects the change without a rescan.
            ImageEntity cached = findByIdentifier(entity.getIdentifier());
            if (cached != null) {
                cached.setCollectTime(time);
            }
            ContentValues values = new ContentValues();
            values.put("collect_time", time);
            updateImageRecord(entity.getPath(), values);
            // Each entity is counted, since updateImageRecord writes either by update or by
            // insert.
            count++;
        }
        return count;
    }

    public void updateOrientation(ImageEntity entity, int orientation) {
        entity.setOrientation(orientation);
        ImageEntity cached = findByIdentifier(entity.getIdentifier());
        if (cached != null) {
            cached.setOrientation(orientation);
            cached.setWidth(entity.getWidth());
            cached.setHeight(entity.getHeight());
        }
        ContentValues values = new ContentValues();
        values.put("orientation", orientation);
        updateImageRecord(entity.getPath(), values);
    }

    /** Stores the address fields the geocoder filled in. */
    public void updateEntity(ImageEntity entity) {
        ContentValues values = new ContentValues();
        values.put("address", entity.getAddress());
        values.put("location", entity.getLocation());
        values.put("country", entity.getCountry());
        values.put("admin_area", entity.getAdminArea());
        values.put("locality", entity.getLocality());
        values.put("thoroughfare", entity.getThoroughfare());
        updateImageRecord(entity.getPath(), values);
        ImageEntity cached = findByIdentifier(entity.getIdentifier());
        // Only address and location are copied into the cached entity; the other address fields
        // reach the cache through applyImageRecords at the next scan.
        if (cached != null && cached != entity) {
            cached.setAddress(entity.getAddress());
            cached.setLocation(entity.getLocation());
        }
    }

    /** The entity already holds its new path; its cached copy and records follow it. */
    public void updatePath(ImageEntity entity, String oldPath) {
        String newPath = entity.getPath();
        File parent = new File(newPath).getParentFile();
        synchronized (images) {
            for (int i = 0; i < images.size(); i++) {
                // The cached entry under the old path is removed before re-adding, so the list
                // never holds both paths.
                if (oldPath != null && oldPath.equals(images.get(i).getPath())) {
                    images.remove(i);
                    break;
                }
            }
            if (parent != null) {
                // Bucket id and name are recomputed from the new parent so the entity joins its
                // new folder's album.
                entity.setBucketId(bucketIdOf(parent.getAbsolutePath()));
                entity.setBucketName(parent.getName());
            }
            images.remove(entity);
            images.add(entity);
            sortByDate(images);
        }
        ContentValues values = new ContentValues();
        values.put("path", newPath);
        values.put("group_id", entity.getGroupId());
        // Any record already under the new path is deleted first, because path is the primary key
        // and the update below would otherwise collide with it.
        db().delete(GalleryDatabase.TABLE_IMAGE, "path = ?", new String[]{newPath});
        // When no record existed under the old path, a new one is inserted with just the path and
        // group id.
        if (db().update(GalleryDatabase.TABLE_IMAGE, values, "path = ?", new String[]{String.valueOf(oldPath)}) <= 0) {
            db().insert(GalleryDatabase.TABLE_IMAGE, null, values);
        }
    }

    // ---------------------------------------------------------------- album records

    private String albumKey(GroupEntity album) {
        // Albums are keyed by folder path; without one the name is used, and String.valueOf turns
        // a null name into the text null.
        if (!TextUtils.isEmpty(album.getAlbumPath())) {
            return album.getAlbumPath();
        }
        return String.valueOf(album.getBucketName());
    }

    private void updateAlbumRecord(GroupEntity album, ContentValues values) {
        String key = albumKey(album);
        SQLiteDatabase db = db();
        // On the first write for a key, the key, bucket id and name are added; the other columns
        // keep their defaults.
        if (db.update(GalleryDatabase.TABLE_ALBUM, values, "album_path = ?", new String[]{key}) <= 0) {
            values.put("album_path", key);
            values.put("bucket_id", album.getBucketId());
            values.put("name", album.getBucketName());
            db.insert(GalleryDatabase.TABLE_ALBUM, null, values);
        }
    }

    /** Stores a new album (a folder made for a copy or move) with the order and type it was given. */
    public void insertGroup(GroupEntity album) {
        ContentValues values = new ContentValues();
        values.put("sort", album.getSort());
        values.put("default_sort", album.getDefaultSort());
        values.put("album_type", album.getAlbumType());
        updateAlbumRecord(album, values);
    }

    public int getGroupId(GroupEntity album) {
        Cursor cursor = null;
        try {
            cursor = db().query(GalleryDatabase.TABLE_ALBUM, new String[]{"_id"}, "album_path = ?",
                    new String[]{albumKey(album)}, null, null, null);
            // Returns 0 when there is no record; autoincrement ids start at 1, so 0 never names a
            // stored album.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public List<GroupEntity> getStoredAlbums() {
        List<GroupEntity> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query(GalleryDatabase.TABLE_ALBUM, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                GroupEntity album = new GroupEntity();
                album.setAlbumPath(cursor.getString(cursor.getColumnIndex("album_path")));
                album.setBucketId(cursor.getInt(cursor.getColumnIndex("bucket_id")));
                album.setBucketName(cursor.getString(cursor.getColumnIndex("name")));
                album.setCoverPath(cursor.getString(cursor.getColumnIndex("cover_path")));
                album.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
                album.setPhotoAlbumSort(cursor.getInt(cursor.getColumnIndex("photo_sort")));
                album.setVideoAlbumSort(cursor.getInt(cursor.getColumnIndex("video_sort")));
                album.setDefaultSort(cursor.getInt(cursor.getColumnIndex("default_sort")));
                album.setPinTime(cursor.getLong(cursor.getColumnIndex("pin_time")));
                album.setAlbumType(cursor.getInt(cursor.getColumnIndex("album_type")));
                album.setHide(cursor.getInt(cursor.getColumnIndex("hidden")) != 0);
                result.add(album);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Stores each album's place in the list as its custom order, with its pin time and type. */
    public void saveAlbums(List<GroupEntity> albums) {
        SQLiteDatabase db = db();
        // One transaction, so a reorder is stored all at once or not at all; the in-memory sort
        // field is updated as well.
        db.beginTransaction();
        try {
            for (int i = 0; i < albums.size(); i++) {
                GroupEntity album = albums.get(i);
                // An album's position becomes its order value, so the third album in the list gets
                // 2.
                album.setSort(i);
                ContentValues values = new ContentValues();
                values.put("sort", i);
                values.put("pin_time", album.getPinTime());
                values.put("album_type", album.getAlbumType());
                updateAlbumRecord(album, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveAlbumOrder(List<GroupEntity> albums) {
        saveAlbums(albums);
    }

    public void resetSortOrder() {
        ContentValues values = new ContentValues();
        values.put("sort", 0);
        // A null where clause resets the order of every album record.
        db().update(GalleryDatabase.TABLE_ALBUM, values, null, null);
    }

    public void setAlbumCover(GroupEntity album, String coverPath) {
        ContentValues values = new ContentValues();
        values.put("cover_path", coverPath);
        updateAlbumRecord(album, values);
    }

    /** An empty cover puts back the album's own newest image. */
    public void renameAlbum(GroupEntity album, String coverPath) {
        setAlbumCover(album, coverPath);
    }

    /** Renames the album's record; returns the number of records changed. */
    public int renameGroup(GroupEntity album, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        String key = albumKey(album);
        // The in-memory name changes even before storing; when no record exists, one is created
        // and counted as 1.
        album.setBucketName(name);
        int count = db().update(GalleryDatabase.TABLE_ALBUM, values, "album_path = ?", new String[]{key});
        if (count <= 0) {
            updateAlbumRecord(album, values);
            count = 1;
        }
        return count;
    }

    public void removeAlbum(String name) {
        // Deletes by name, so every record with that name goes.
        db().delete(GalleryDatabase.TABLE_ALBUM, "name = ?", new String[]{String.valueOf(name)});
    }

    public List<Integer> getHiddenBucketIds() {
        List<Integer> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only bucket ids of records flagged 1 are returned; on an error the ids read so far
            // are returned.
            cursor = db().query(GalleryDatabase.TABLE_ALBUM, new String[]{"bucket_id"}, "hidden = ?",
                    new String[]{"1"}, null, null, null);
            while (cursor.moveToNext()) {
                result.add(cursor.getInt(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Excludes (hide true) or brings back the album of one bucket. */
    public void updateHidden(int bucketId, boolean hide) {
        ContentValues values = new ContentValues();
        values.put("hidden", hide ? 1 : 0);
        // When no record has this bucket id, one is created from the folder album with that id,
        // searched with includeHidden; if no folder with media has that bucket, nothing is stored.
        if (db().update(GalleryDatabase.TABLE_ALBUM, values, "bucket_id = ?", new String[]{String.valueOf(bucketId)}) <= 0) {
            for (GroupEntity album : getAllAlbums(true)) {
                if (album.getBucketId() == bucketId) {
                    updateAlbumRecord(album, values);
                    return;
                }
            }
        }
    }

    /**
     * Pins (true) or unpins the albums; the album pages' pin and unpin items come here. The
     * newest pin time puts an album first.
     */
    public void updateGroupsHidden(List<GroupEntity> albums, boolean pin) {
        long time = System.currentTimeMillis();
        for (GroupEntity album : albums) {
            // time++ gives each album its own pin time, one millisecond apart, so pinning [A, B]
            // at time t stores t and t+1 and B sorts ahead of A.
            album.setPinTime(pin ? time++ : 0L);
            ContentValues values = new ContentValues();
            values.put("pin_time", album.getPinTime());
            values.put("album_type", album.getAlbumType());
            updateAlbumRecord(album, values);
        }
    }

    public void setAlbumHidden(String folderPath, boolean hide) {
        // The folder path is hashed the way bucket ids are, so any letter case of the path reaches
        // the same record.
        updateHidden(bucketIdOf(folderPath), hide);
    }
}
