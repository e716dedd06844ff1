package com.tormero.gallery.module.image2;

import com.tormero.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Keeps the given list reference, not a copy, so later changes to that list show through
 * getImages().
 */
public class ImageDeleteHolder {
	private final List<ImageEntity> images;

	private ImageDeleteHolder(List<ImageEntity> images) {
		this.images = images;
	}

	public static ImageDeleteHolder create(List<ImageEntity> images) {
		return new ImageDeleteHolder(images);
	}

	public List<ImageEntity> getImages() {
		return images;
	}
}
