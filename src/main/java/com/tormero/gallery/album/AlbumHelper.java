/*
 * Static helpers that assemble, order and convert the gallery's album and image lists, and resolve
 * content Uris to files. getAllAlbums places the built-in albums from getBuiltInAlbums (filled in
 * by ImageRepository.loadAlbumInfo) ahead of the repository's albums, then hands them to
 * sortAlbums. sortAlbums overlays stored per-album records through mergeStoredAlbumInfo, lifts
 * pinned albums to the top and orders the rest by the AppPrefs album sort type.
 * buildSearchSections turns an image list into date, location and type sections, in that order.
 * Shared state is limited to the public static path fields, the AppPrefs singleton and the
 * ImageRepository singleton.
 */
package com.tormero.gallery.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lb.library.ActivityTracker;
import com.lb.library.CollectionUtil;
import com.lb.library.DbUtil;
import com.tormero.beautycam.R;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.entity.ImageSection;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.util.FileUtils;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumHelper {
    /**
     * Each path is computed once when the class loads, from the external storage root. The fields
     * are public and not final, so any caller can reassign them. cameraPath, screenshotsPath and
     * collagesPath become built-in album paths, and sortAlbums compares album paths against
     * picturesPath.
     */
    public static String cameraPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera";
    public static String screenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Screenshots";
    public static String pictureScreenshotsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/Screenshots";
    public static String collagesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Collages";
    public static String picturesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";
    /**
     * Unlike the fields above, this path comes from the public Downloads directory rather than
     * from joining a suffix onto the storage root.
     */
    public static String downloadsPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

    /**
     * Bucket id 2 is stored as the group id and every other bucket id as the group's bucket id,
     * which mirrors toAlbum. For example, an Album with bucket id 2 becomes a GroupEntity with id
     * 2, and its bucket id is left unset. The narrowing cast keeps only the low 32 bits of the
     * long bucket id.
     */
    public static GroupEntity fromAlbum(Album album) {
        GroupEntity groupEntity = new GroupEntity();
        if (((int) album.getBucketId()) == 2) {
            groupEntity.setId(((int) album.getBucketId()));
        } else {
            groupEntity.setBucketId((int) album.getBucketId());
        }
        groupEntity.setBucketName(album.getBucketDisplayName());
        groupEntity.setCount(album.getCount());
        groupEntity.setPath(album.getBucketPath());

        return groupEntity;
    }

    /**
     * Resolves the Uri to a file path with getFilePath, then looks that exact path up in the
     * MediaStore Files table. It returns null if no path is found, if no image or video row
     * matches, or if the query throws. The exception is printed and swallowed.
     */
    public static ImageEntity findImageByUri(Context context, Uri uri) {
        String filePath = getFilePath(context, uri);
        if (filePath == null) {
            return null;
        }

        ImageEntity entity = null;
        try {

            // In MediaStore's FileColumns, media type 1 is an image and 3 is a video, so this
            // clause admits only those two kinds of row.
            String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " in (1, 3)";
            ContentResolver resolver = context.getContentResolver();
            Uri externalContentUri = MediaStore.Files.getContentUri("external");
            String[] selectionArgs = { filePath };

            // A null projection requests every column, and the whole first row is passed to
            // AlbumManager.readImage.
            Cursor cursor = resolver.query(
                    externalContentUri,
                    null,
                    "_data=? AND " + selection,
                    selectionArgs,
                    null
            );

            // The cursor is closed on both the empty and the non-empty branch.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    entity = new ImageEntity();
                    AlbumManager.readImage(cursor, entity);
                }
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    /**
     * Copies six fields into a new Photo, so the entity must not be null.
     */
    public static Photo toPhoto(final ImageEntity entity) {
        Photo photo = new Photo();
        photo.setId(entity.getId());
        photo.setData(entity.getPath());
        photo.setBucketId(entity.getBucketId());
        photo.setBucketName(entity.getBucketName());
        photo.setDateTaken(entity.getDateTaken());
        photo.setLastModify(entity.getLastModify());
        return photo;
    }

    /**
     * Fallback used when a provider row has no _data column. It matches on display name and exact
     * byte size together, and searches only the images table, so a video is never found this way.
     * It returns the first match in the provider's default order, or null on no match or on an
     * exception. The finally block closes the cursor even after the early return inside try.
     */
    private static String findPathByNameAndSize(
            Context context,
            String displayName,
            long size
    ) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns.DATA},
                    "_display_name=? and _size = ?",
                    new String[]{displayName, String.valueOf(size)},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                String data = cursor.getString(
                        cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                );
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeQuietly(cursor);
        }

        return null;
    }

    /**
     * Sorts the list returned by getOtherAlbums in place, according to the other-album sort type.
     * Type 2 orders by count, largest first. Type 7 orders by last-modified time and type 3 by
     * date taken, newest first in both. Type 4 orders ascending by stored custom sort. Any other
     * value keeps the repository's order. Each keyed sort is preceded by a sort on bucket id, and
     * Collections.sort is stable. For example, two albums that both hold 10 items, with bucket ids
     * 5 and 3, end up with 3 before 5.
     */
    public static List<GroupEntity> getAlbums() {
        ImageRepository manager = ImageRepository.getInstance();
        List<GroupEntity> albumList = manager.getOtherAlbums();
        int sortType = AppPrefs.getInstance().getOtherAlbumSortType();
        if (sortType == 2) {
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    Integer oldBucketId = oldGroup.getBucketId();
                    Integer newBucketId = newGroup.getBucketId();
                    int i = oldBucketId.compareTo(newBucketId);
                    return i;
                }
            });
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    // Computes new minus old. With old = 10 and new = 4 the result is -6, so the
                    // album with 10 items comes first.
                    return newGroup.getCount() - oldGroup.getCount();
                }
            });
        } else if (sortType == 7) {
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    Integer oldBucketId = oldGroup.getBucketId();
                    Integer newBucketId = newGroup.getBucketId();
                    int i = oldBucketId.compareTo(newBucketId);
                    return i;
                }
            });
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    // Equal times return 0, which keeps the bucket-id order from the previous pass
                    // for ties.
                    if (oldGroup.getLastModify() == newGroup.getLastModify()) {
                        return 0;
                    } else if (oldGroup.getLastModify() > newGroup.getLastModify()) {
                        return -1;
                    }
                    return 1;
                }
            });
        }else if (sortType == 3) {
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    Integer oldBucketId = oldGroup.getBucketId();
                    Integer newBucketId = newGroup.getBucketId();
                    return oldBucketId.compareTo(newBucketId);
                }
            });
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    if (oldGroup.getDateTaken() == newGroup.getDateTaken()) {
                        return 0;
                    } else if (oldGroup.getDateTaken() > newGroup.getDateTaken()) {
                        return -1;
                    }
                    return 1;
                }
            });
        } else if (sortType == 4) {
            // The merge must run first, because getSort only holds the stored custom positions
            // after mergeStoredAlbumInfo copies them in.
            mergeStoredAlbumInfo(albumList);
            Collections.sort(albumList, new Comparator<GroupEntity>() {
                @Override
                public int compare(GroupEntity oldGroup, GroupEntity newGroup) {
                    if (oldGroup.getSort() == newGroup.getSort()) {
                        return 0;
                    } else if (oldGroup.getSort() < newGroup.getSort()) {
                        return -1;
                    }
                    return 1;
                }
            });
        }

        // Reversal applies to every sort type, including the unsorted default, and it also flips
        // the bucket-id tie order.
        if (AppPrefs.getInstance().isOtherAlbumSortReverse()) {
            Collections.reverse(albumList);
        }

        return albumList;
    }

    /**
     * Drops the ids that getBuiltInAlbums gives to the video (3), location (6) and favorites (2)
     * albums. Removal happens after getAllAlbums has already sorted the list, so the remaining
     * albums keep their sorted order.
     */
    public static List<GroupEntity> getVisibleAlbums(Context context) {
        List<GroupEntity> allAlbums = AlbumHelper.getAllAlbums(
                context, AppConfig.lastVersion
        );
        CollectionUtil.removeIf(
                allAlbums,
                new CollectionUtil.RemoveFilter<GroupEntity>() {
                    @Override
                    public boolean canRemove(GroupEntity album) {
                        return album.getId() == 3 ||
                                album.getId() == 6 ||
                                album.getId() == 2;
                    }
                }
        );
        return allAlbums;
    }

    /**
     * Built-in albums are added before the repository's albums. sortAlbums then reorders the
     * combined list, so that insertion order only survives where a sort treats albums as equal or
     * leaves them in place.
     */
    public static List<GroupEntity> getAllAlbums(Context context, int mode) {
        List<GroupEntity> results = new ArrayList<>();
        List<GroupEntity> buildInAlbums = getBuiltInAlbums(context, mode);
        results.addAll(buildInAlbums);

        List<GroupEntity> allAlbums = ImageRepository.getInstance().getAlbums(mode);
        results.addAll(allAlbums);

        sortAlbums(results);
        return results;
    }

    /**
     * Sort type 6 shuffles the images, and the reverse preference is ignored for it. Every other
     * type goes through compareByMode and is then reversed if the preference is set.
     */
    public static List<ImageEntity> getImagesInAlbum(GroupEntity album, int mode) {
        List<ImageEntity> results = ImageRepository.getInstance().getImages(album, mode);
        int sortType = AppPrefs.getInstance().getAlbumImageSortType();
        boolean sortReverse = AppPrefs.getInstance().isAlbumImageSortReverse();
        if (sortType == 6) {
            Collections.shuffle(results);
        } else {
            Collections.sort(results, (left, right) -> compareByMode(sortType, left, right));
        }

        if (sortReverse && sortType != 6) {
            Collections.reverse(results);
        }
        return results;
    }

    /**
     * Groups only adjacent images that share a year-month, so the caller's ordering decides the
     * groups. Groups are then ordered by size, largest first; the sort is stable, so equal sizes
     * keep their order. Dates Mar, Mar, Feb give Mar(2) then Feb(1), which become two type-1
     * sections with those titles as keywords.
     */
    private static void addDateSections(List<ImageEntity> results, List<ImageSection> sections) {
        List<ImageGroupEntity> groupEntities = new ArrayList<>();
        ImageGroupEntity lastGroupEntity = null;
        String lastDate = null;
        for (ImageEntity entity : results) {
            String date = DateGroupUtils.formatYearMonth(entity.getDateTaken());
            // A new group starts for the first image and again whenever the formatted date differs
            // from the previous image's date.
            if (lastGroupEntity == null || !date.equals(lastDate)) {
                lastGroupEntity = new ImageGroupEntity();
                groupEntities.add(lastGroupEntity);

                lastDate = date;
            }

            lastGroupEntity.setTitle(date);
            lastGroupEntity.getImages().add(entity);
        }

        Collections.sort(groupEntities, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity left, ImageGroupEntity right) {
                if (left.getImages().size() > right.getImages().size()) {
                    return -1;
                } else if (left.getImages().size() == right.getImages().size()) {
                    return 0;
                }
                return 1;
            }
        });

        for (ImageGroupEntity entity : groupEntities) {
            // The limit counts every section already in the list, not just date sections. This is
            // why buildSearchSections calls this method first, while the list is still empty, so
            // that up to three date sections can be added.
            if (sections.size() >= 3) {
                break;
            }

            ImageSection section = new ImageSection(1, entity.getTitle());
            section.setKeyword(entity.getTitle());
            sections.add(section);
        }
    }

    /**
     * Ids 1, 2, 3, 4, 6 and 7 are the ones getBuiltInAlbums assigns. Ids 8 and 9 are also accepted
     * here, though getBuiltInAlbums does not create them. sortAlbums uses this test to move albums
     * to the front in its default order.
     */
    public static boolean isBuiltInAlbum(GroupEntity groupEntity) {
        return groupEntity.getId() == 3
            || groupEntity.getId() == 7
            || groupEntity.getId() == 6
            || groupEntity.getId() == 2
            || groupEntity.getId() == 4
            || groupEntity.getId() == 1
            || groupEntity.getId() == 9
            || groupEntity.getId() == 8;
    }

    /**
     * Asks the repository for its albums with the flag false, then checks for an exact path match.
     */
    public static boolean hasAlbumPath(String path) {
        List<GroupEntity> groupEntities = ImageRepository.getInstance().getAllAlbums(false);
        return containsAlbumPath(groupEntities, path);
    }

    /**
     * Returns true at the first entity that is not an image, or is a GIF or SVG. It returns false
     * for an empty list or one made only of other images.
     */
    public static boolean hasVisibleImage(List<ImageEntity> imageEntities) {
        for (ImageEntity entity : imageEntities) {
            if (!entity.isImage() || FileUtils.isGifEntity(entity) || FileUtils.isSvgEntity((entity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses a case-sensitive equals on each album's path. Every album in the list must have a
     * non-null album path, or this throws.
     */
    public static boolean containsAlbumPath(List<GroupEntity> groupEntities, String path) {
        for (GroupEntity entity : groupEntities) {
            if (entity.getAlbumPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The result is the repository's album count plus a fixed 5.
     */
    public static int getExtraCount() {
        return ImageRepository.getInstance().getAlbumCount() + 5;
    }

    /**
     * Type 1 compares file names and type 5 compares full paths, both case-insensitively and in
     * ascending order. Type 2 puts smaller sizes first. Type 7 puts the newest last-modified time
     * first. Every other type puts the newest date taken first. For example, under type 1, "b.jpg"
     * compared with "A.jpg" returns a positive value, so "A.jpg" sorts first.
     */
    private static int compareByMode(int sortType, ImageEntity oldImage, ImageEntity newImage) {
        switch (sortType) {
            case 1:
                String oldFileName = com.tormero.file.util.FileUtils.getFileName(oldImage.getPath());
                String newFileName = com.tormero.file.util.FileUtils.getFileName(newImage.getPath());
                return oldFileName.compareToIgnoreCase(newFileName);
            case 2: {
                if (oldImage.getSize() > newImage.getSize()) {
                    return 1;
                } else if (oldImage.getSize() == newImage.getSize()) {
                    return 0;
                }
                return -1;
            }
            case 5:
                return oldImage.getPath().compareToIgnoreCase(newImage.getPath());
            case 7: {
                if (oldImage.getLastModify() > newImage.getLastModify()) {
                    return -1;
                } else if (oldImage.getLastModify() == newImage.getLastModify()) {
                    return 0;
                }
                return 1;
            }
            default:
                if (oldImage.getDateTaken() > newImage.getDateTaken()) {
                    return -1;
                } else if (oldImage.getDateTaken() == newImage.getDateTaken()) {
                    return 0;
                }
                return 1;
        }
    }

    /**
     * Ascending by the custom sort position, so position 0 comes first.
     */
    private static int compareBySort(GroupEntity left, GroupEntity right) {
        if (left.getSort() == right.getSort()) {
            return 0;
        } else if (left.getSort() < right.getSort()) {
            return -1;
        }
        return 1;
    }

    /**
     * Newest date taken first; equal dates return 0 so that a stable sort keeps the earlier tie
     * order.
     */
    private static int compareByDateTaken(GroupEntity oldGroup, GroupEntity newGroup) {
        if (oldGroup.getDateTaken() == newGroup.getDateTaken()) {
            return 0;
        }
        else if (oldGroup.getDateTaken() > newGroup.getDateTaken()) {
            return -1;
        }
        return 1;
    }

    /**
     * Tries three ways in turn. A file Uri yields its path directly. Otherwise the provider row's
     * _data column is read. If that column is absent, the path is looked up by the row's display
     * name and size. It returns null when no row comes back, when neither route applies, or on an
     * exception.
     */
    private static String getFilePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            // The file-scheme return happens before any query, so no cursor has been opened at
            // that point.
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }

            cursor = context.getContentResolver().query(uri, null, null, null, null);

            // Only the first row is considered.
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex("_data");
                if (dataIndex != -1) {
                    return cursor.getString(dataIndex);
                } else {
                    // No data column: look the file up by its name and size
                    int nameIndex = cursor.getColumnIndex("_display_name");
                    int sizeIndex = cursor.getColumnIndex("_size");

                    if (nameIndex != -1 && sizeIndex != -1) {
                        String displayName = cursor.getString(nameIndex);
                        long size = cursor.getLong(sizeIndex);
                        return findPathByNameAndSize(context, displayName, size);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DbUtil.closeQuietly(cursor);
        }

        return null;
    }

    /**
     * Queries in single mode and removes the video (3) and location (6) albums. Unlike
     * getVisibleAlbums, it keeps favorites (2).
     */
    public static List<GroupEntity> getOtherAlbums(Context context) {
        List<GroupEntity> allAlbums = AlbumHelper.getAllAlbums(context, AppConfig.MODE_SINGLE);
        CollectionUtil.removeIf(
            allAlbums,
            new CollectionUtil.RemoveFilter<GroupEntity>() {
                @Override
                public boolean canRemove(GroupEntity album) {
                    return album.getId() == 3 || album.getId() == 6;
                }
            }
        );

        return allAlbums;
    }

    /**
     * Removes only the location album (id 6) and keeps every other album in sorted order.
     */
    public static List<GroupEntity> getAlbumsWithoutLocation(Context context, int mode) {
        List<GroupEntity> allAlbums = AlbumHelper.getAllAlbums(context, mode);
        CollectionUtil.removeIf(
            allAlbums,
            new CollectionUtil.RemoveFilter<GroupEntity>() {
                @Override
                public boolean canRemove(GroupEntity album) {
                    return album.getId() == 6;
                }
            }
        );

        return allAlbums;
    }

    /**
     * Sorts the given list in place by address, so every address forms a single contiguous group.
     * buildSearchSections passes its input straight through, so this reorders the caller's list.
     * Every image must have a non-null address, because compareTo and equals are called on it.
     */
    private static void addLocationSections(List<ImageEntity> results, List<ImageSection> sections) {
        Collections.sort(results, new Comparator<ImageEntity>() {
            @Override
            public int compare(ImageEntity leftItem, ImageEntity rightItem) {
                // String.compareTo is case-sensitive, so addresses that differ only in case form
                // separate groups.
                return leftItem.getAddress().compareTo(rightItem.getAddress());
            }
        });

        List<ImageGroupEntity> groupEntities = new ArrayList<>();
        ImageGroupEntity lastGroupEntity = null;
        String lastLoc = null;
        for (ImageEntity entity : results) {
            String loc = entity.getAddress();
            if (lastGroupEntity == null || !loc.equals(lastLoc)) {
                lastGroupEntity = new ImageGroupEntity();
                groupEntities.add(lastGroupEntity);

                lastLoc = loc;
            }

            lastGroupEntity.setTitle(loc);
            lastGroupEntity.getImages().add(entity);
        }

        // Largest location groups come first, so the three sections added below are the most
        // common named addresses.
        Collections.sort(groupEntities, new Comparator<ImageGroupEntity>() {
            @Override
            public int compare(ImageGroupEntity left, ImageGroupEntity right) {
                if (left.getImages().size() > right.getImages().size()) {
                    return -1;
                } else if (left.getImages().size() == right.getImages().size()) {
                    return 0;
                }
                return 1;
            }
        });

        // This method keeps its own counter, so up to 3 location sections are added however many
        // date sections exist. Images with no address or marked "unknow_address" are skipped and
        // use up no slot.
        int sectionCount = 0;
        for (ImageGroupEntity entity : groupEntities) {
            if (entity.getTitle().isEmpty() || entity.getTitle().equals("unknow_address")) {
                continue;
            }

            if (sectionCount >= 3) {
                break;
            }

            // Location sections use type 2, with the address as both title and search keyword.
            ImageSection section = new ImageSection(2, entity.getTitle());
            section.setKeyword(entity.getTitle());
            sections.add(section);
            sectionCount++;
        }
    }

    /**
     * Compares the bucket id against four bucket-id constants from ImageRepository.
     */
    public static boolean isSpecialBucket(GroupEntity group) {
        final int bucketId = group.getBucketId();
        return bucketId == ImageRepository.CAMERA_BUCKET_ID || bucketId == ImageRepository.COLLAGES_BUCKET_ID
                || bucketId == ImageRepository.SCREENSHOTS_BUCKET_ID
                || bucketId == ImageRepository.PICTURE_SCREENSHOTS_BUCKET_ID;
    }

    /**
     * Returns false for a null or empty list, and false as soon as any entry reports isImage. It
     * returns true only when every entry is a non-image.
     */
    public static boolean allImagesVisible(List<ImageEntity> imageEntities) {
        if (imageEntities == null || imageEntities.isEmpty()) {
            return false;
        }

        for (ImageEntity entity : imageEntities) {
            if (entity.isImage()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ascending bucket id. sortAlbums uses it as the first pass, so that the stable second pass
     * breaks its ties by bucket id.
     */
    private static int compareByBucketId(GroupEntity oldGroup, GroupEntity newGroup) {
        Integer oldBucketId = oldGroup.getBucketId();
        Integer newBucketId = newGroup.getBucketId();
        return oldBucketId.compareTo(newBucketId);
    }

    /**
     * Group id 14 maps to bucket id -100 and group id 2 maps to bucket id 2; any other album
     * passes its own bucket id. For example, a group with id 7 and bucket id 123 becomes an Album
     * with bucket id 123.
     */
    public static Album toAlbum(final GroupEntity album) {
        Album photoAlbum = new Album();
        photoAlbum.setBucketId(album.getId() == 14 ? -100
                : album.getId() == 2 ? album.getId()
                : album.getBucketId());

        photoAlbum.setBucketDisplayName(album.getBucketName());
        photoAlbum.setCount(album.getCount());
        photoAlbum.setBucketPath(album.getPath());
        return photoAlbum;
    }

    /**
     * Reads the comma-joined string that saveFolderPaths writes and drops empty pieces. For
     * example, "a,,b," splits into a, an empty piece and b, which yields [a, b]. An empty or null
     * preference gives an empty list.
     */
    public static List<String> getSavedFolderPaths() {
        List<String> results = new ArrayList<>();
        String data = AppPrefs.getInstance().getSearchHistory();
        if (!TextUtils.isEmpty(data)) {
            String[] elements = data.split(",");
            for (String element : elements) {
                if (!TextUtils.isEmpty(element)) {
                    results.add(element);
                }
            }
        }
        return results;
    }

    /**
     * Returns exactly what getOtherAlbums returns for the same context.
     */
    public static List<GroupEntity> getDefaultAlbums(Context context) {
        return getOtherAlbums(context);
    }

    /**
     * Creates six candidate albums and fills each from the repository in the given mode. Only
     * albums with a positive count are returned. Camera gets position 0 and video position 1.
     * Favorites and screenshots take the next positions in turn. With camera and favorites present
     * but no video, favorites gets position 1. These positions can later be replaced by stored
     * values in mergeStoredAlbumInfo.
     */
    private static List<GroupEntity> getBuiltInAlbums(Context context, int mode) {
        List<GroupEntity> results = new ArrayList<>();
        GroupEntity cameraAlbum = new GroupEntity(1, context.getString(R.string.camera), AlbumHelper.cameraPath);
        GroupEntity videoAlbum = new GroupEntity(3, context.getString(R.string.video), "Videos");
        GroupEntity favoriteAlbum = new GroupEntity(2, context.getString(R.string.my_favorite), "Favorites");
        GroupEntity screenshotsAlbum = new GroupEntity(7, context.getString(R.string.screenshot), AlbumHelper.screenshotsPath);
        GroupEntity addressAlbum = new GroupEntity(6, context.getString(R.string.address), "Locations");
        GroupEntity collageAlbum = new GroupEntity(4, context.getString(R.string.collages), AlbumHelper.collagesPath);

        // All six albums are loaded, including the location album even when the preference hides
        // it, because the count checks below depend on the loaded values.
        ImageRepository.getInstance().loadAlbumInfo(cameraAlbum, mode);
        ImageRepository.getInstance().loadAlbumInfo(videoAlbum, mode);
        ImageRepository.getInstance().loadAlbumInfo(favoriteAlbum, mode);
        ImageRepository.getInstance().loadAlbumInfo(screenshotsAlbum, mode);
        ImageRepository.getInstance().loadAlbumInfo(addressAlbum, mode);
        ImageRepository.getInstance().loadAlbumInfo(collageAlbum, mode);
        int defaultSort = 0;
        if (cameraAlbum.getCount() > 0) {
            cameraAlbum.setAlbumType(2);
            cameraAlbum.setSort(0);
            results.add(cameraAlbum);
        }

        if (videoAlbum.getCount() > 0) {
            videoAlbum.setAlbumType(2);
            videoAlbum.setSort(1);
            results.add(videoAlbum);
            // Fixes the counter at 1 so that favorites takes 2 when video is present. Without
            // video the counter stays at 0, so the next album takes 1.
            defaultSort = 1;
        }

        if (favoriteAlbum.getCount() > 0) {
            favoriteAlbum.setAlbumType(2);
            favoriteAlbum.setSort(++defaultSort);
            results.add(favoriteAlbum);
        }

        if (screenshotsAlbum.getCount() > 0) {
            screenshotsAlbum.setAlbumType(2);
            screenshotsAlbum.setSort(++defaultSort);
            results.add(screenshotsAlbum);
        }

        // Collage and location albums only get a fixed position in custom sort order
        if (collageAlbum.getCount() > 0) {
            int sortType = AppPrefs.getInstance().getAlbumSortType();
            if (sortType == 4) {
                collageAlbum.setAlbumType(2);
                collageAlbum.setSort(++defaultSort);
            }
            results.add(collageAlbum);
        }

        if (AppPrefs.getInstance().isShowLocationAlbum() && addressAlbum.getCount() > 0) {
            int sortType = AppPrefs.getInstance().getAlbumSortType();
            if (sortType == 4) {
                addressAlbum.setAlbumType(2);
                // Takes the position after the current counter without advancing it. With collage
                // and location albums both shown under sort type 4, the location album lands one
                // place after the collage album.
                addressAlbum.setSort(defaultSort + 1);
            }
            results.add(addressAlbum);
        }

        return results;
    }

    /**
     * Scans the images, counting distinct kinds, and stops once three are found. The else-if chain
     * marks at most one kind per image, so a GIF is only counted as a GIF after a photo has
     * already been seen. Sections are added only when at least two kinds appear. For example,
     * images plus videos give a photo section (type 4) and a video section (type 3), while a list
     * of photos alone adds nothing.
     */
    private static void addTypeSections(List<ImageEntity> results, List<ImageSection> sections) {
        boolean hasPhoto = false;
        boolean hasVideo = false;
        boolean hasGif = false;
        int typeCount = 0;
        for (ImageEntity entity : results) {
            if (!hasPhoto && entity.isImage()) {
                hasPhoto = true;
                typeCount++;
            } else if (!hasVideo && !entity.isImage()) {
                hasVideo = true;
                typeCount++;
            } else if (!hasGif && FileUtils.isGif(entity.getPath())) {
                hasGif = true;
                typeCount++;
            }

            if (typeCount >= 3) {
                break;
            }
        }

        // Titles come from the tracked application's resources, so this requires ActivityTracker
        // to already hold an application.
        if (typeCount > 1 && hasPhoto) {
            sections.add(new ImageSection(
                    4,
                    ActivityTracker.getInstance().getApplication().getResources().getString(R.string.search_photo)
            ));
        }

        if (typeCount > 1 && hasVideo) {
            sections.add(new ImageSection(
                    3,
                    ActivityTracker.getInstance().getApplication().getResources().getString(R.string.search_video)
            ));
        }

        if (typeCount > 1 && hasGif) {
            sections.add(new ImageSection(
                    5,
                    ActivityTracker.getInstance().getApplication().getResources().getString(R.string.search_gif)
            ));
        }
    }

    /**
     * Returns true for an empty list, since no album fails the check.
     */
    public static boolean allPinned(List<GroupEntity> albums) {
        for (GroupEntity album : albums) {
            if (!album.isPin()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Newest last-modified time first; ties return 0.
     */
    private static int compareByLastModify(GroupEntity oldGroup, GroupEntity newGroup) {
        if (oldGroup.getLastModify() == newGroup.getLastModify()) {
            return 0;
        }
        else if (oldGroup.getLastModify() > newGroup.getLastModify()) {
            return -1;
        }
        return 1;
    }

    /**
     * Takes the repository's albums with the flag true and applies the same pin-aware ordering as
     * getAllAlbums, but without built-in albums.
     */
    public static List<GroupEntity> getAllAlbumsSorted(Context context) {
        List<GroupEntity> albums = ImageRepository.getInstance().getAllAlbums(true);
        sortAlbums(albums);
        return albums;
    }

    /**
     * Concatenates the groups' image lists in group order. A null input yields an empty list.
     */
    public static List<ImageEntity> flattenImages(List<ImageGroupEntity> images) {
        List<ImageEntity> entities = new ArrayList<>();
        if (images == null) {
            return entities;
        }

        for (int i = 0; i < images.size(); i++) {
            entities.addAll(images.get(i).getImages());
        }
        return entities;
    }

    private static int compareByBucketIdSecond(GroupEntity oldGroup, GroupEntity newGroup) {
        Integer oldBucketId = oldGroup.getBucketId();
        Integer newBucketId = newGroup.getBucketId();
        return oldBucketId.compareTo(newBucketId);
    }

    /**
     * The order of calls matters. addDateSections groups adjacent images in the caller's order, so
     * it must run before addLocationSections re-sorts the same list by address. Type sections come
     * last and are unaffected by order. The result holds at most three date sections, three
     * location sections and three type sections.
     */
    public static List<ImageSection> buildSearchSections(List<ImageEntity> entities) {
        List<ImageSection> sections = new ArrayList<>();
        List<ImageEntity> results = entities;

        addDateSections(results, sections);
        addLocationSections(results, sections);
        addTypeSections(results, sections);

        return sections;
    }

    /**
     * Subtracts old from new to give a descending count order, as in getAlbums.
     */
    private static int compareByCountDesc(GroupEntity oldGroup, GroupEntity newGroup) {
        return newGroup.getCount() - oldGroup.getCount();
    }

    /**
     * Every path is followed by a comma, so [a, b] is saved as "a,b,". getSavedFolderPaths drops
     * the trailing empty piece, and an empty list stores an empty string. The search-history
     * preference is overwritten each time.
     */
    public static void saveFolderPaths(List<String> selectedPaths) {
        StringBuilder builder = new StringBuilder();
        for (String selectedPath : selectedPaths) {
            builder.append(selectedPath);
            builder.append(",");
        }

        AppPrefs.getInstance().setSearchHistory(builder.toString());
    }

    private static int compareByBucketIdThird(GroupEntity oldGroup, GroupEntity newGroup) {
        Integer oldBucketId = oldGroup.getBucketId();
        Integer newBucketId = newGroup.getBucketId();
        return oldBucketId.compareTo(newBucketId);
    }

    /**
     * Copies stored per-album data in, then moves pinned albums out and orders them by pin time.
     * The remaining albums are ordered by the album sort type: 1 by name, 2 by count, 7 by last
     * modified, 3 by date taken, 4 by custom position, and otherwise built-ins first. The optional
     * reversal then applies to the unpinned albums only. Pinned albums are put back at the front
     * afterwards.
     */
    private static void sortAlbums(List<GroupEntity> results) {
        mergeStoredAlbumInfo(results);
        List<GroupEntity> pinnedAlbums = new ArrayList<>();
        for (GroupEntity entity : results) {
            if (entity.isPin()) {
                // Pinned albums are marked type 2 after the merge, so this overrides any album
                // type copied from the stored record.
                entity.setAlbumType(2);
                pinnedAlbums.add(entity);
            }
        }

        if (!pinnedAlbums.isEmpty()) {
            // Pinned albums are removed by equals and sorted separately, so the main sort never
            // moves them.
            results.removeAll(pinnedAlbums);
            Collections.sort(pinnedAlbums, (left, right) -> compareByPinTime(left, right));
        }

        int sortType = AppPrefs.getInstance().getAlbumSortType();
        if (sortType == 1) {
            // Bucket id first, then a stable name sort, so albums with equal names stay in
            // bucket-id order.
            Collections.sort(results, (left, right) -> compareByBucketId(left, right));
            Collections.sort(results, (left, right) -> compareByBucketName(left, right));
        } else if (sortType == 2) {
            Collections.sort(results, (left, right) -> compareByBucketIdThird(left, right));
            Collections.sort(results, (left, right) -> compareByCountDesc(left, right));
        } else if (sortType == 7) {
            Collections.sort(results, (left, right) -> compareByBucketIdSecond(left, right));
            Collections.sort(results, (left, right) -> compareByLastModify(left, right));
        }else if (sortType == 3) {
            Collections.sort(results, (left, right) -> compareByBucketId(left, right));
            Collections.sort(results, (left, right) -> compareByDateTaken(left, right));
        } else if (sortType == 4) {
            Collections.sort(results, (left, right) -> compareBySort(left, right));
        } else {
            // Default order: built-in albums go first
            List<GroupEntity> internalAlbums = new ArrayList<>();
            for (GroupEntity entity : results) {
                // An album at picturesPath is treated as built-in only when the
                // replace-collage-path preference is set. Every album needs a non-null album path
                // here.
                boolean replaceCollagePath = entity.getAlbumPath().equals(AlbumHelper.picturesPath) && AppPrefs.getInstance().isReplaceCollagePathVersion();
                if (replaceCollagePath || isBuiltInAlbum(entity)) {
                    entity.setAlbumType(2);
                    internalAlbums.add(entity);
                } else {
                    entity.setAlbumType(1);
                }
            }

            results.removeAll(internalAlbums);
            // Built-ins keep their relative order from the combined list, which puts
            // getBuiltInAlbums' albums first.
            results.addAll(0, internalAlbums);

            // Only this default branch passes the list to saveAlbums. The list holds the unpinned
            // albums with their fresh types, before any reversal.
            ImageRepository.getInstance().saveAlbums(results);
        }

        // Reversal runs before the pinned albums are re-added, so pinned albums stay on top in
        // pin-time order either way.
        if (AppPrefs.getInstance().isMainAlbumSortReverse()) {
            Collections.reverse(results);
        }

        if (!pinnedAlbums.isEmpty()) {
            results.addAll(0, pinnedAlbums);
        }
    }

    /**
     * Null or empty names sort before any real name, and two such names are equal. Otherwise names
     * compare case-insensitively. For example, an empty name comes before "Alpha", and "alpha"
     * ties with "ALPHA".
     */
    private static int compareByBucketName(GroupEntity oldGroup, GroupEntity newGroup) {
        boolean oldEmpty = TextUtils.isEmpty(oldGroup.getBucketName());
        boolean newEmpty = TextUtils.isEmpty(newGroup.getBucketName());
        if (oldEmpty || newEmpty) {
            return oldEmpty == newEmpty ? 0 : (oldEmpty ? -1 : 1);
        }
        return oldGroup.getBucketName().compareToIgnoreCase(newGroup.getBucketName());
    }

    /**
     * Albums are matched to stored records by album path. If several records share a path, the
     * last one wins. The cover is taken only if its file still exists. A stored (renamed) name, sort
     * values, pin time and album type are copied even when it does not.
     */
    private static void mergeStoredAlbumInfo(List<GroupEntity> results) {
        // Loops over every album and every stored record. Each stored record needs a non-null
        // album path, or this throws.
        List<GroupEntity> storedAlbums = ImageRepository.getInstance().getStoredAlbums();
        for (GroupEntity entity : results) {
            for (GroupEntity storedAlbum : storedAlbums) {
                if (storedAlbum.getAlbumPath().equals(entity.getAlbumPath())) {
                    if (!TextUtils.isEmpty(storedAlbum.getCoverPath())
                            && com.lb.library.FileUtils.exists(storedAlbum.getCoverPath())) {
                        entity.setPath(storedAlbum.getCoverPath());
                        entity.setCoverPath(storedAlbum.getCoverPath());
                    }
                    if (!TextUtils.isEmpty(storedAlbum.getBucketName())) {
                        entity.setBucketName(storedAlbum.getBucketName());
                    }
                    // Sort positions are copied without any check, so a stored record replaces the
                    // positions getBuiltInAlbums assigned.
                    entity.setSort(storedAlbum.getSort());
                    entity.setPhotoAlbumSort(storedAlbum.getPhotoAlbumSort());
                    entity.setVideoAlbumSort(storedAlbum.getVideoAlbumSort());
                    entity.setDefaultSort(storedAlbum.getDefaultSort());
                    entity.setPinTime(storedAlbum.getPinTime());
                    // The stored album type overwrites whatever type the album had. For pinned
                    // albums, sortAlbums sets the type again afterwards.
                    entity.setAlbumType(storedAlbum.getAlbumType());
                }
            }
        }
    }

    /**
     * The larger pin time comes first; equal pin times return 0 and keep their prior order.
     */
    private static int compareByPinTime(GroupEntity oldGroup, GroupEntity newGroup) {
        if (oldGroup.getPinTime() == newGroup.getPinTime()) {
            return 0;
        } else if (oldGroup.getPinTime() > newGroup.getPinTime()) {
            return -1;
        }
        return 1;
    }
}
