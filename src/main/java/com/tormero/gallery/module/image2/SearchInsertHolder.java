package com.tormero.gallery.module.image2;

import com.tormero.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Keeps the given list reference, not a copy, so later changes to that list show through
 * getImages().
 */
public class SearchInsertHolder {
	private final List<ImageEntity> images;

	private SearchInsertHolder(List<ImageEntity> images) {
		this.images = images;
	}

	public static SearchInsertHolder create(List<ImageEntity> images) {
		return new SearchInsertHolder(images);
	}

	public List<ImageEntity> getImages() {
		return images;
	}
}
