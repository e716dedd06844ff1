/*
 * Dialog counterpart of the activity helpers. create applies the same hot-link-bitmap rule to
 * choose between the poster and plain dialog helpers, and logs the banner URL and link when
 * debugging is on. The content view is built once through onCreateView and kept in mContentView.
 */
package com.tormero.appwall.model.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.image.ImageLoader;
import com.tormero.appwall.util.AppWallDebug;

public abstract class BaseGiftDialogHelper {

    protected Context mContext;

    protected GiftEntity mGiftEntity;

    protected View mContentView;

    public BaseGiftDialogHelper(Context context, GiftEntity entity) {
        mContext = context;
        mGiftEntity = entity;
    }

    public static BaseGiftDialogHelper create(Context context,
                                              GiftEntity entity) {
        if (AppWallDebug.isEnabled()) {
            Log.i("BaseGiftDialogHelper", "iconPath:" + entity.getBannerUrl());
            Log.i("BaseGiftDialogHelper", "posterPath:" + entity.getLink());
        }

        if (entity.getLink() != null && entity.isHot()) {
            Bitmap bitmap = ImageLoader.loadBitmap(entity.getLink());
            if (bitmap != null) {
                return new GiftImageDialogHelper(context, entity, bitmap);
            }
        }
        return new GiftDialogHelper(context, entity);
    }

    /**
     * Only the first call's landscape flag counts; later calls return the cached view whatever
     * flag they pass.
     */
    public View getContentView(boolean landscape) {
        if (mContentView == null) {
            mContentView = onCreateView(landscape);
        }
        return mContentView;
    }

    protected abstract View onCreateView(boolean landscape);
}
