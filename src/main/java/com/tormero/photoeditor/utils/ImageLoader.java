/*
 * Static helpers that start Glide loads into image views, custom targets and blocking bitmap
 * fetches. Most ImageView entry points do nothing once the activity is destroyed and funnel into
 * one of two builders. _applyOptions issues a single request with an optional placeholder and
 * RoundTransform. loadInternal pairs a full request with a thumbnail request for the same source
 * and options, and wraps http(s) urls in CdnUrl. Most overloads differ only in the placeholder,
 * rounding pixels and cache settings they pass, and loadThumbnail computes the shared thumbSize on
 * first use.
 */
package com.tormero.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.model.glide.CdnUrl;
import com.tormero.photoeditor.model.glide.PreviewRatioTransform;
import com.tormero.photoeditor.model.glide.RotateTransform;
import com.tormero.photoeditor.model.glide.RoundTransform;
import com.tormero.photoeditor.view.sticker.DrawableSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

import java.util.concurrent.ExecutionException;

public class ImageLoader {

    /**
     * Zero means the value is not yet computed; once it is set it is never recomputed, so later
     * rotation or screen changes do not affect it.
     */
    private static int thumbSize;

    /**
     * Scales the export minimum down as the image count grows: up to 4 images keep the full size,
     * 5-9 get 75%, 10-12 get 60%, 13-15 get 50% and more get 40%. With a base of 1000, 10 images
     * give 600, and the int cast drops fractions.
     */
    private static int calcSizeForCount(int imageCount) {
        int size = AppSettings.getInstance().getExportMinSize();
        if (imageCount > 4) {
            if (imageCount <= 9) {
                size = (int) (size * 0.75);
            } else if (imageCount <= 12) {
                size = (int) (size * 0.6);
            } else if (imageCount <= 15) {
                size = (int) (size * 0.5);
            } else {
                size = (int) (size * 0.4);
            }
        }
        return size;
    }

    public static Bitmap loadBitmapSync(Context context, int imageCount, String url, Transformation<Bitmap> transformLayout) throws InterruptedException, ExecutionException {
        int size = ImageLoader.calcSizeForCount(imageCount);
        // submit().get() blocks until the bitmap is decoded, so this must run off the main thread;
        // load failures surface as ExecutionException.
        return Glide.with(context).asBitmap().load(url).transform(transformLayout).override(size, 1).submit().get();
    }

    public static void loadResourceInto(Activity activity, int resId, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // Applies no rounding transform, keeps the memory cache and leaves disk caching to
            // Glide's automatic choice.
            _applyOptions(Glide.with(activity).load(resId), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.AUTOMATIC);
        }
    }

    public static void loadResourceIntoSized(Activity activity, int resId, ImageView imageView, int sizeDp) {
        if (!activity.isDestroyed()) {
            // The converted pixel value goes to _applyOptions as the RoundTransform argument, so a
            // sizeDp of 0 or less loads without that transform.
            _applyOptions(Glide.with(activity).load(resId), AppResources.DrawableRes.imagePlaceholder, imageView, DensityUtils.dp2px((Context) activity, sizeDp), false, DiskCacheStrategy.AUTOMATIC);
        }
    }

    public static void loadIntoTarget(Activity activity, int degrees, String url, Target<Bitmap> target) {
        // There is no isDestroyed guard here; the bitmap is rotated by degrees and requested at
        // 560 by 560 before it reaches the caller's target.
        Glide.with(activity).asBitmap().dontAnimate().load(url).transform(new RotateTransform(degrees)).override(560, 560).into(target);
    }

    public static void addStickerFromUrl(final Activity activity, final StickerView stickerView, final String url, boolean resize) {
        CustomTarget<android.graphics.drawable.Drawable> customTarget = new CustomTarget<android.graphics.drawable.Drawable>() {
            @Override
            public void onResourceReady(android.graphics.drawable.Drawable drawable, Transition<? super android.graphics.drawable.Drawable> transition) {
                // Each finished load adds a new DrawableSticker that keeps the source url together
                // with the drawable.
                stickerView.addSticker(new DrawableSticker(drawable, url));
            }

            @Override
            public void onLoadCleared(android.graphics.drawable.Drawable placeholder) {
            }
        };

        // Both Glide caches are bypassed, so every call fetches and decodes the url again, and
        // there is no isDestroyed guard.
        RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(activity).load(url).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        if (resize) {
            builder = builder.override(300, 300);
        }
        builder.into(customTarget);
    }

    public static void loadWithPlaceholderRes(Activity activity, String url, int placeholderRes, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), placeholderRes, imageView, 0, false, DiskCacheStrategy.AUTOMATIC);
        }
    }

    public static void loadWithDefaultPlaceholder(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.AUTOMATIC);
        }
    }

    public static void loadWithSizedPlaceholder(Activity activity, String url, ImageView imageView, int sizeDp) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, DensityUtils.dp2px((Context) activity, sizeDp), false, DiskCacheStrategy.AUTOMATIC);
        }
    }

    public static void loadRounded(Activity activity, String url, ImageView imageView, int radiusDp, float ratio, int size) {
        if (!activity.isDestroyed()) {
            // The thumbnail and full requests share one options object, so both carry the
            // placeholder, the size-by-size override and the PreviewRatioTransform with radiusDp
            // converted to pixels.
            RequestBuilder<android.graphics.drawable.Drawable> thumbnail = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestBuilder<android.graphics.drawable.Drawable> fullSize = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestOptions options = new RequestOptions().placeholder(AppResources.DrawableRes.imagePlaceholder).override(size, size).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            options = options.transform(new PreviewRatioTransform(ratio, DensityUtils.dp2px(activity, radiusDp)));
            fullSize.thumbnail(thumbnail.apply(options)).apply(options).into(imageView);
        }
    }

    public static void loadWithPaddingDp(Activity activity, String url, ImageView imageView, int placeholderRes, int paddingDp) {
        // paddingDp is converted to pixels here, and loadInternal applies RoundTransform only when
        // the result is positive.
        int paddingPx = DensityUtils.dp2px((Context) activity, paddingDp);
        loadInternal(activity, url, imageView, placeholderRes, paddingPx, false, DiskCacheStrategy.AUTOMATIC);
    }

    private static void loadInternal(Activity activity, String url, ImageView imageView, int placeholderRes, int paddingPx, boolean skipMemoryCache, DiskCacheStrategy diskCacheStrategy) {
        if (!activity.isDestroyed()) {
            RequestBuilder<android.graphics.drawable.Drawable> thumbnail = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestBuilder<android.graphics.drawable.Drawable> fullSize = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            // The same options go to the thumbnail and the full request, so the thumbnail shows
            // the same placeholder and rounding.
            RequestOptions options = new RequestOptions().placeholder(placeholderRes).skipMemoryCache(skipMemoryCache).diskCacheStrategy(diskCacheStrategy);
            if (paddingPx > 0) {
                options = options.transform(new RoundTransform(paddingPx));
            }
            fullSize.thumbnail(thumbnail.apply(options)).apply(options).into(imageView);
        }
    }

    public static void loadBitmapInto(Activity activity, String url, Target<Bitmap> target) {
        Glide.with(activity).asBitmap().dontAnimate().load(url).into(target);
    }

    private static void _applyOptions(RequestBuilder<android.graphics.drawable.Drawable> request, int placeholderRes, ImageView imageView, int paddingPx, boolean skipMemoryCache, DiskCacheStrategy diskCacheStrategy) {
        RequestOptions options = new RequestOptions().skipMemoryCache(skipMemoryCache).diskCacheStrategy(diskCacheStrategy);
        // A placeholderRes of -1 means no placeholder; loadWithoutPlaceholder is the caller that
        // passes it.
        if (placeholderRes != -1) {
            options = options.placeholder(placeholderRes);
        }
        if (paddingPx > 0) {
            options = options.transform(new RoundTransform(paddingPx));
        }
        request.apply(options).into(imageView);
    }

    private static boolean _isNetworkUrl(String url) {
        // Any url starting with "http" counts as network and gets wrapped in CdnUrl; a null url
        // throws NullPointerException.
        return url.startsWith("https") || url.startsWith("http");
    }

    public static void loadWithCacheStrategy(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // Disk caching is off, but the memory cache is still used.
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, DiskCacheStrategy.NONE);
        }
    }

    public static void loadWithCacheSized(Activity activity, String url, ImageView imageView, int sizeDp) {
        // This method has no isDestroyed check of its own; loadInternal performs it.
        loadInternal(activity, url, imageView, AppResources.DrawableRes.imagePlaceholder, DensityUtils.dp2px((Context) activity, sizeDp), false, DiskCacheStrategy.AUTOMATIC);
    }

    public static void loadSkipMemory(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // Skips both the memory and the disk cache, so each call reloads the source.
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, true, DiskCacheStrategy.NONE);
        }
    }

    public static void loadWithoutPlaceholder(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // Passes -1 so no placeholder shows while loading, and skips both caches as
            // loadSkipMemory does.
            _applyOptions(Glide.with(activity).load(url), -1, imageView, 0, true, DiskCacheStrategy.NONE);
        }
    }

    public static void loadDefault(Activity activity, String url, ImageView imageView) {
        loadInternal(activity, url, imageView, AppResources.DrawableRes.imagePlaceholder, 0, false, DiskCacheStrategy.AUTOMATIC);
    }

    public static void loadThumbnail(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // The span is 9 in landscape and 6 in portrait, so a 1080-pixel-wide portrait screen
            // gives 180-pixel square thumbnails.
            if (thumbSize == 0) {
                int spanCount = ScreenUtils.isLandscapeContext(activity) ? 9 : 6;
                thumbSize = ScreenUtils.getScreenWidth(activity) / spanCount;
            }
            Glide.with(activity).asBitmap().load(url).override(thumbSize, thumbSize)
                    .placeholder(AppResources.DrawableRes.thumbnailPlaceholder).into(imageView);
        }
    }

    public static void loadImage(Activity activity, String url, ImageView imageView) {
        // Behaves like loadDefault: a thumbnail plus a full request, the default placeholder and
        // no rounding.
        loadDefault(activity, url, imageView);
    }

    public static void loadImage(Activity activity, String url, int placeholderRes, ImageView imageView) {
        loadWithPlaceholderRes(activity, url, placeholderRes, imageView);
    }

    public static void loadPreviewImage(Activity activity, String url, ImageView imageView) {
        loadDefault(activity, url, imageView);
    }

    /** Loads a local picture with corners rounded by radiusDp. */
    public static void loadRoundedImage(Activity activity, String path, ImageView imageView, int radiusDp) {
        // radiusDp reaches RoundTransform through loadWithCacheSized, and a value of 0 loads
        // without rounding.
        loadWithCacheSized(activity, path, imageView, radiusDp);
    }

    public static void loadRoundedImageFromUrl(Activity activity, String url, ImageView imageView, int radiusDp) {
        loadWithCacheSized(activity, url, imageView, radiusDp);
    }

    public static void clearImage(Activity activity, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // Cancels any pending request for the view and releases what Glide put into it.
            Glide.with(activity).clear(imageView);
        }
    }
}
