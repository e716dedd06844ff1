package com.tormero.gallery.module.image2;

import com.tormero.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Keeps the given list reference, not a copy, so later changes to that list show through
 * getImages().
 */
public class ImageInsertHolder {
	private final List<ImageEntity> images;

	private ImageInsertHolder(List<ImageEntity> images) {
		this.images = images;
	}

	public static ImageInsertHolder create(List<ImageEntity> images) {
		return new ImageInsertHolder(images);
	}

	public List<ImageEntity> getImages() {
		return images;
	}
}
