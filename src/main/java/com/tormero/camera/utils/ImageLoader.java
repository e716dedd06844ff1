/*
 * Static Glide helpers that load images into ImageViews for the camera UI: general images, sticker
 * icons and the gallery shortcut thumbnail. Each method first skips the load when the context is a
 * BaseActivity that has already been destroyed. Square sticker thumbnails share one lazily
 * computed pixel size.
 */
package com.tormero.camera.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lb.library.DensityUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.image.DrawableImageTarget;
import com.tormero.face.entity.StickerItem;
import com.tormero.photoeditor.model.glide.LongSignature;

import java.io.File;

public class ImageLoader
{
    /**
     * Pixel size for 42dp, computed on the first shape-0 sticker load and reused afterwards; 0
     * means it has not been computed yet.
     */
    private static int thumbnailSize;

    //load image
    public static void loadImage(Context context, String path, ImageView imageView)
    {
        if (isActivityDestroyed(context))
        {
            return;
        }

        Glide.with(context).load(path)
                .placeholder(R.drawable.puzzle_error)
                .error(R.drawable.puzzle_error)
                .into(imageView);
    }

    public static void loadStickerIcon(ImageView imageView, StickerItem stickerItem, int shape)
    {
        Context context = imageView.getContext();
        if (isActivityDestroyed(context))
        {
            return;
        }

        RequestBuilder requestBuilder;
        // Shape 0 loads a fixed-size square thumbnail with one default icon. Any other shape loads
        // at the image's natural size with a different default icon.
        if (shape == 0)
        {
            if (thumbnailSize == 0)
            {
                thumbnailSize = DensityUtils.dp2px(context, 42.0F);
            }

            // RESOURCE caches the decoded and resized result, so the thumbnail comes back from
            // disk without decoding the source again.
            requestBuilder = Glide.with(context).load(stickerItem.getImageUrl())
                    .error(R.drawable.sticker_default_icon)
                    .placeholder(R.drawable.sticker_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(thumbnailSize, thumbnailSize);
        } else
        {
            requestBuilder = Glide.with(context).load(stickerItem.getImageUrl())
                    .error(R.drawable.fu_sticker_default)
                    .placeholder(R.drawable.fu_sticker_default)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        }
        requestBuilder.into(imageView);
    }

    public static void loadGalleryThumbnail(ImageView imageView, String path)
    {
        Context context = imageView.getContext();
        if (isActivityDestroyed(context))
        {
            return;
        }

        boolean enabled;
        RequestManager manager = Glide.with(context);
        RequestBuilder requestBuilder = null;
        // An empty or null path clears any load still aimed at this view, so a late result cannot
        // overwrite the default album image.
        if (TextUtils.isEmpty(path))
        {
            manager.clear(imageView);
            requestBuilder = null;
            enabled = false;
            imageView.setImageResource(R.drawable.default_gallery_albums);
        } else
        {
            File file = new File(path);
            // The file's modification time is part of the cache key, so a changed file at the same
            // path is loaded again instead of served from cache; a missing file gives 0. The 80 by
            // 80 override is in pixels.
            requestBuilder = manager.load(file)
                    .placeholder(R.drawable.default_gallery_albums)
                    .centerCrop()
                    .signature(new LongSignature(file.lastModified()))
                    .override(80, 80)
                    .dontAnimate();
            enabled = true;
        }
        if (requestBuilder != null)
        {
            requestBuilder.into(new DrawableImageTarget(imageView));
        }

        // The view is enabled only when a path was given; for example, an empty path leaves it
        // disabled.
        imageView.setEnabled(enabled);
    }


    /**
     * Only BaseActivity contexts are checked; any other context, including an application context,
     * counts as alive.
     */
    public static boolean isActivityDestroyed(Context context)
    {
        boolean destroyed = false;
        if (context instanceof BaseActivity)
        {
            destroyed = ((BaseActivity) context).isDestroyed();
        }
        return destroyed;
    }
}
