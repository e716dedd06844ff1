/*
 * Default PhotoRepository: each query and insert is delegated to the PhotoDao singleton, fetched
 * on each call. PhotoEditorManager.init installs it when no repository is supplied.
 */
package com.tormero.photoeditor.manager;

import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.model.photo.PhotoDao;

import java.util.List;

public class PhotoRepositoryImpl implements PhotoRepository {

    @Override
    public List<Photo> getAllPhotos() {
        return PhotoDao.getInstance().queryAllPhotos();
    }

    @Override
    public List<Photo> getPhotosByAlbum(Album album) {
        return PhotoDao.getInstance().queryByAlbum(album);
    }

    @Override
    public void insertPhoto(Photo newPhoto) {
        PhotoDao.getInstance().insertPhoto(newPhoto);
    }

    @Override
    public List<Album> getAlbums() {
        return PhotoDao.getInstance().queryAlbums();
    }
}
