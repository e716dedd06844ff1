/*
 * A Glide bitmap transformation that runs up to three filters on the GPU and then applies a
 * rotate-and-flip matrix. The primary, secondary and group filters are put, in that order, into
 * one reused AdjustFilter chain, which a GlImageProcessor renders. Each copy method returns a new
 * instance that merges a new filter into one slot and carries the other slots across. The disk
 * cache key is built from the filters and the matrix, so each combination is cached separately.
 */
package com.tormero.photoeditor.model.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.tormero.photoeditor.model.filter.AdjustableFilter;
import com.tormero.photoeditor.model.filter.GlImageProcessor;
import com.tormero.photoeditor.model.filter.IntensityFilter;
import com.tormero.photoeditor.model.filter.base.AdjustFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.model.effects.EffectListFactory;

import java.security.MessageDigest;

/**
 * glide 滤镜transformation,
 * 缓存时 2个filter 和 1个filter List, 1个filter 矩阵transform缓存key
 */
public class FilterTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
    // 索引与变换矩阵
    private int index;
    /**
     * Starts as identity; rotate and the flips post-concatenate onto it, so later calls apply
     * after earlier ones.
     */
    private Matrix transformMatrix;

    // filter 缓存 单滤镜，美化 ，子滤镜列表
    private Filter primaryFilter;
    private Filter secondaryFilter;
    /**
     * Read back as an AdjustFilter in updateDiskCacheKey and copyWithFilterChain, so only an
     * AdjustFilter or null belongs here.
     */
    private Filter groupFilter;


    // gpuImage
    private GlImageProcessor gpuImage;

    // filter 容器
    private AdjustFilter filterChain = new AdjustFilter(null);

    /**
     * Each instance gets its own GlImageProcessor and identity matrix, and the copy methods build
     * fresh instances this way.
     */
    public FilterTransform(Context context) {
        this.gpuImage = new GlImageProcessor(context.getApplicationContext());
        this.transformMatrix = new Matrix();
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        // The chain is a field reused across calls, so it is cleared first; otherwise filters from
        // earlier calls would pile up.
        filterChain.clear();
        if (primaryFilter != null) {
            filterChain.add(primaryFilter);
        }
        if (secondaryFilter != null) {
            filterChain.add(secondaryFilter);
        }
        if (groupFilter != null) {
            filterChain.add(groupFilter);
        }
        // With no filters set, the input bitmap goes straight to the matrix step without any GPU
        // work.
        if (filterChain.size() > 0) {
            gpuImage.setBitmap(toTransform);
            gpuImage.setFilter(filterChain);
            toTransform = gpuImage.processCurrent();
        }

        // An identity matrix returns the bitmap as it is; otherwise a new bitmap is drawn through
        // the matrix with filtering. Example: after rotate(90), a 400x300 bitmap comes out
        // 300x400.
        if (transformMatrix.isIdentity()) {
            return toTransform;
        }

        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), transformMatrix, true);
    }

    public Filter getPrimaryFilter() {
        return primaryFilter;
    }

    public FilterTransform copyWithTransform(Context context, int rotate, boolean oriX, boolean oriY) {
        FilterTransform filterTransform = new FilterTransform(context);
        filterTransform.setPrimaryFilter(primaryFilter);
        filterTransform.setSecondaryFilter(secondaryFilter);
        filterTransform.setGroupFilter(groupFilter);
        // The matrix is copied so that changing the copy leaves this instance alone. The new
        // rotation and then the flips are posted after the existing steps.
        filterTransform.setMatrix(new Matrix(transformMatrix));
        if (rotate != 0) {
            filterTransform.rotate(rotate);
        }
        if (oriX) {
            filterTransform.flipHorizontal();
        }
        if (oriY) {
            filterTransform.flipVertical();
        }
        return filterTransform;
    }

    public FilterTransform copyWithBlend(Context context, Filter secondaryFilter) {
        FilterTransform filterTransform = new FilterTransform(context);
        filterTransform.setIndex(index);
        filterTransform.setPrimaryFilter(primaryFilter);
        // The stored secondary filter and the given one are merged by EffectListFactory; the
        // primary and group filters carry over by reference.
        Filter merge  = EffectListFactory.mergeBeautyEffect(this.secondaryFilter, secondaryFilter,context);
        filterTransform.setSecondaryFilter(merge);
        filterTransform.setGroupFilter(groupFilter);
        return filterTransform;
    }

    /**
     * 合并主滤镜并设置索引，返回新的实例
     */
    public FilterTransform copyWithBlendIndex(Context context, Filter primaryFilter, int index) {
        FilterTransform filterTransform = new FilterTransform(context);
        filterTransform.setIndex(index);
        // Here the primary slot is merged, and the given index replaces the stored one.
        Filter merge  = EffectListFactory.mergeEffect(this.primaryFilter, primaryFilter,context);
        filterTransform.setPrimaryFilter(merge);
        filterTransform.setSecondaryFilter(secondaryFilter);
        filterTransform.setGroupFilter(groupFilter);
        return filterTransform;
    }

    /**
     * 合并列表滤镜，返回新的实例
     */
    public FilterTransform copyWithFilterChain(Context context, AdjustFilter groupFilter) {
        FilterTransform filterTransform = new FilterTransform(context);
        filterTransform.setIndex(index);
        // The stored group filter is cast to AdjustFilter, so it must be an AdjustFilter or
        // null. Any other type throws ClassCastException.
        Filter filter = EffectListFactory.mergeEffectLists((AdjustFilter)this.groupFilter,groupFilter,context);
        filterTransform.setPrimaryFilter(primaryFilter);
        filterTransform.setSecondaryFilter(secondaryFilter);
        filterTransform.setGroupFilter(filter);
        return filterTransform;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMatrix(Matrix matrix) {
        this.transformMatrix = matrix;
    }

    public void setPrimaryFilter(Filter filter) {
        primaryFilter = filter;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The three filters go in first as their string forms, then their settings. The primary
        // adds its cache key. The secondary adds its intensity if it is a ShaderEffect, else its
        // cache key. The group adds only the levels of its AdjustableFilter and IntensityFilter
        // members.
        StringBuilder sb = new StringBuilder();
        sb.append("model.glide.FilterTransformation");
        sb.append(primaryFilter);
        sb.append(secondaryFilter);
        sb.append(groupFilter);

        if (primaryFilter != null) {
            sb.append(primaryFilter.getCacheKey());
        }

        if (secondaryFilter != null) {
            if (secondaryFilter instanceof ShaderEffect) {
                sb.append(((ShaderEffect) secondaryFilter).getIntensity());
            } else {
                sb.append(secondaryFilter.getCacheKey());
            }
        }

        if(groupFilter!=null){
            // Members of any other type are skipped. Example: member levels 40 and 7 append "407".
            for(Filter filter: ((AdjustFilter) groupFilter).getFilters()){
                int level = 0;
                if (filter instanceof AdjustableFilter) {
                    level = ((AdjustableFilter)filter).getMaxLevel();
                } else if(filter instanceof IntensityFilter){
                    level = ((IntensityFilter)filter).getIntensity();
                }else{
                    continue;
                }
                sb.append(level);
            }
        }



        // The matrix string ends the key, so a rotated or flipped copy is cached apart from the
        // unrotated one.
        sb.append(transformMatrix.toString());
        messageDigest.update(sb.toString().getBytes(CHARSET));
    }


    public int getIndex() {
        return index;
    }

    public void rotate(int angle) {
        transformMatrix.postRotate(angle);
    }

    public void setSecondaryFilter(Filter secondaryFilter) {
        this.secondaryFilter = secondaryFilter;
    }

    public Filter getSecondaryFilter() {
        return secondaryFilter;
    }

    public void setGroupFilter(Filter groupFilter) {
        this.groupFilter = groupFilter;
    }

    public Filter getGroupFilter() {
        return groupFilter;
    }

    public void flipHorizontal() {
        transformMatrix.postScale(-1, 1);
    }

    public void flipVertical() {
        transformMatrix.postScale(1, -1);
    }

}
