/*
 * Holds the edit state of one photo: the photo itself, a path that starts as photo.getData() and
 * can be replaced, an optional bitmap and a FilterTransform. Each apply method replaces the held
 * FilterTransform with whatever the matching copyWith call on the current one returns, so later
 * reads see the newest model. The filter getters pass straight through to that model.
 */
package com.tormero.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Bitmap;

import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.model.glide.FilterTransform;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;

public class PhotoEditState
{
    private Photo photo;
    /**
     * Starts as a new FilterTransform built from the context; every apply method reassigns it.
     */
    private FilterTransform editState;
    protected String path;
    /**
     * Null until setBitmap is called.
     */
    private Bitmap bitmap;

    public PhotoEditState(Context context, Photo photo)
    {
        this.photo = photo;
        path = photo.getData();
        editState = new FilterTransform(context);
    }

    public Photo getPhoto()
    {
        return photo;
    }

    public void applyFilter(Context context, Filter filter)
    {
        editState = editState.copyWithBlend(context, filter);
    }

    public void applyFilterWithLevel(Context context, Filter filter, int level)
    {
        editState = editState.copyWithBlendIndex(context, filter, level);
    }

    public void applyTransform(Context context, AdjustFilter vector)
    {
        editState = editState.copyWithFilterChain(context, vector);
    }

    public void setBitmap(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Filter getFirstFilter()
    {
        return editState.getPrimaryFilter();
    }

    public Filter getLastFilter()
    {
        return editState.getSecondaryFilter();
    }

    public int getFilterCount()
    {
        // Returns the model's getIndex value unchanged.
        return editState.getIndex();
    }

    public Filter getSelectedFilter()
    {
        return editState.getGroupFilter();
    }

    public FilterTransform getEditModel()
    {
        return editState;
    }
}
