package com.tormero.gallery.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of images, such as the images of one day or month in the timeline.
 */
public class ImageGroupEntity {
    private String title;
    private List<ImageEntity> images = new ArrayList<>();

    public ImageGroupEntity() {
    }

    public ImageGroupEntity(String title, List<ImageEntity> images) {
        this.title = title;
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<ImageEntity> getImages() {
        return images;
    }

    public void setImages(List<ImageEntity> images) {
        this.images = images;
    }
}
