package com.tormero.photoeditor.manager;

import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;

import java.util.List;

/**
 * Source of photos and albums. When init gets a null repository, it uses PhotoRepositoryImpl.
 */
public interface PhotoRepository {

    /**
     * Read all photos.
     */
    List<Photo> getAllPhotos();

    /**
     * Read all photos in a certain album.
     */
    List<Photo> getPhotosByAlbum(Album album);

    /**
     * Insert a new photo into photo repository.
     */
    void insertPhoto(Photo newPhoto);

    /**
     * Read all albums.
     */
    List<Album> getAlbums();
}
