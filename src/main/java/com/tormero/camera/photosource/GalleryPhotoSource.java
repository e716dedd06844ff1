/*
 * Adapts the gallery's image repository and album helpers to the photo editor's PhotoRepository
 * interface, converting ImageEntity and GroupEntity into Photo and Album through AlbumHelper.
 * Reads go straight to ImageRepository or AlbumHelper. insertPhoto registers a newly written file
 * with the system media store, adds it to the in-memory repository and posts an ImageRef event on
 * MainThreadBus. getAlbums places a separately built all-photos album in front of the other
 * albums.
 */
package com.tormero.camera.photosource;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.lb.library.ActivityTracker;
import com.lb.library.CollectionUtil;
import com.lb.library.DebugFlags;
import com.lb.library.VersionUtil;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.file.media2.MediaManager;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.FileUtils;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.manager.PhotoRepository;

import java.util.ArrayList;
import java.util.List;

public class GalleryPhotoSource implements PhotoRepository {
  @Override
  public List<Photo> getAllPhotos() {
    return CollectionUtil.transformList(ImageRepository.getInstance().getAllImages(),
        AlbumHelper::toPhoto);
  }

  @Override
  public List<Photo> getPhotosByAlbum(Album album) {
    List<ImageEntity> imageEntities = AlbumHelper.getImagesInAlbum(
        AlbumHelper.fromAlbum(album), AppConfig.MODE_SINGLE);
    return CollectionUtil.transformList(imageEntities, AlbumHelper::toPhoto);
  }

  @Override
  public void insertPhoto(Photo photo) {
    ImageEntity entity = FileUtils.createImageEntity(photo.getData(),
        1, 0, 0, 0L);
    Application context = ActivityTracker.getInstance().getApplication();
    // On Android 11 and later the id is looked up through MediaManager and the file is handed to
    // the media scanner; on earlier versions a row is inserted directly with the file path in the
    // DATA column.
    if (VersionUtil.isAndroid11OrLater()) {
      entity.setId(MediaManager.getMediaId(context, photo.getData()));
      MediaScannerConnection.scanFile(context,
          new String[]{ photo.getData() }, null, null);
    } else {
      Uri uri = null;
      ContentValues values = new ContentValues(3);
      values.put(MediaStore.MediaColumns.DATE_TAKEN, photo.getDateTaken());
      values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
      values.put(MediaStore.MediaColumns.DATA, photo.getData());
      // A failed insert leaves uri null, so the entity keeps the id it got from createImageEntity
      // and is still added below.
      try {
        uri = context.getContentResolver().insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
      } catch (Exception e) {
        if (DebugFlags.DEBUG) {
          e.printStackTrace();
        }
      }
      if (uri != null) {
        entity.setId(ContentUris.parseId(uri));
      }
    }
    List<ImageEntity> temp = new ArrayList<>(1);
    temp.add(entity);
    // The entity is added even when no media id was found, so the repository holds the photo right
    // away.
    ImageRepository.getInstance().addImages(temp, false, false);
    // Posts an ImageRef built from index 0; MainThreadBus delivers it to subscribers on the main
    // thread even when insertPhoto runs on another thread.
    MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
  }

  @Override
  public List<Album> getAlbums() {
    Application app = ActivityTracker.getInstance().getApplication();
    List<GroupEntity> groups = AlbumHelper.getOtherAlbums(app);
    // The all-photos group is built here rather than taken from getOtherAlbums, then filled by
    // ImageRepository in single mode before it is converted.
    GroupEntity allGroup = new GroupEntity(14,
        app.getString(R.string.all_photos));
    ImageRepository.getInstance().fillGroupInfo(allGroup, AppConfig.MODE_SINGLE);
    List<Album> albums = CollectionUtil.transformList(groups,
        AlbumHelper::toAlbum);
    // Inserted at index 0 so the all-photos album always comes first; this needs transformList to
    // return a list that accepts additions.
    albums.add(0, AlbumHelper.toAlbum(allGroup));
    return albums;
  }
}
