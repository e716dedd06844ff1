/*
 * Ties a Photo to the path it is drawn from and to a FilterTransform that holds three filter
 * slots. Each filter setter replaces the field with the transform returned by a FilterTransform
 * copy method. Each getter reads the matching slot back from the current transform, so no filter
 * is kept in a field of this class.
 */
package com.tormero.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.glide.FilterTransform;

/**
 * A photo placed in an editor with the path it is drawn from and the filters applied to it, kept
 * in a FilterTransform that the image loads run through.
 */
public abstract class FilteredPhoto {
    protected final Photo photo;
    protected String realPath;
    protected FilterTransform transformation;
    protected Bitmap bitmap;

    /**
     * realPath starts as the photo's data path and can be changed with setRealPath; photo must be
     * non-null because getData is called on it.
     */
    protected FilteredPhoto(Context context, Photo photo) {
        this.photo = photo;
        this.realPath = photo.getData();
        this.transformation = new FilterTransform(context);
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public FilterTransform getTransformation() {
        return transformation;
    }

    /**
     * Stores the filter with its set position, which getFilter and getFilterSetPosition read back
     * as the primary filter and the index.
     */
    public void setFilter(Context context, Filter filter, int filterSetPosition) {
        transformation = transformation.copyWithBlendIndex(context, filter, filterSetPosition);
    }

    public Filter getFilter() {
        return transformation.getPrimaryFilter();
    }

    public int getFilterSetPosition() {
        return transformation.getIndex();
    }

    public void setGlitchFilter(Context context, Filter filter) {
        transformation = transformation.copyWithBlend(context, filter);
    }

    public Filter getGlitchFilter() {
        return transformation.getSecondaryFilter();
    }

    public void setAdjustFilter(Context context, AdjustFilter adjustFilter) {
        transformation = transformation.copyWithFilterChain(context, adjustFilter);
    }

    public Filter getAdjustFilter() {
        return transformation.getGroupFilter();
    }

    /**
     * Kept apart from the transform: no filter setter changes it.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
