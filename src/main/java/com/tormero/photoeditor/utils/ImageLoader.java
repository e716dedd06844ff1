package com.tormero.photoeditor.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.a.j;
import com.bumptech.glide.load.m;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.c;
import com.bumptech.glide.request.target.i;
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

    private static int thumbSize;

    /**
     * Scales the export minimum size down as more images share one layout. For example, with a
     * minimum of 1000: 1 to 4 images give 1000, 5 to 9 give 750, 10 to 12 give 600, 13 to 15 give
     * 500, and 16 or more give 400. A count of zero or less keeps the full size.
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

    /**
     * Blocks the calling thread until the bitmap is ready. A failed load surfaces as
     * ExecutionException, so this must not run where blocking is not allowed.
     */
    public static Bitmap loadBitmapSync(Context context, int imageCount, String url, m<Bitmap> transformLayout) throws InterruptedException, ExecutionException {
        int size = ImageLoader.calcSizeForCount(imageCount);
        return Glide.with(context).h().load(url).a(transformLayout).b(size, 1).b().get();
    }

    public static void loadResourceInto(Activity activity, int resId, ImageView imageView) {
        // Glide refuses to start a load for a destroyed activity, so every load here is skipped
        // once the activity is gone.
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(resId), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, j.e);
        }
    }

    public static void loadResourceIntoSized(Activity activity, int resId, ImageView imageView, int sizeDp) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(resId), AppResources.DrawableRes.imagePlaceholder, imageView, DensityUtils.dp2px((Context) activity, sizeDp), false, j.e);
        }
    }

    public static void loadIntoTarget(Activity activity, int degrees, String url, i<Bitmap> target) {
        Glide.with(activity).h().m().load(url).a(new RotateTransform(degrees)).b(560, 560).a(target);
    }

    /**
     * The sticker is added only when the drawable arrives. A cleared load adds nothing. With
     * resize set, the request is bounded to 300 by 300.
     */
    public static void addStickerFromUrl(final Activity activity, final StickerView stickerView, final String url, boolean resize) {
        c<android.graphics.drawable.Drawable> customTarget = new c<android.graphics.drawable.Drawable>() {
            @Override
            public void a(android.graphics.drawable.Drawable drawable, com.bumptech.glide.request.a.b_2<? super android.graphics.drawable.Drawable> transition) {
                stickerView.addSticker(new DrawableSticker(drawable, url));
            }

            @Override
            public void a_(android.graphics.drawable.Drawable placeholder) {
            }
        };

        RequestBuilder<android.graphics.drawable.Drawable> builder = Glide.with(activity).load(url).m().b(true).a(j.b);
        if (resize) {
            builder = builder.b(300, 300);
        }
        builder.a(customTarget);
    }

    public static void loadWithPlaceholderRes(Activity activity, String url, int placeholderRes, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), placeholderRes, imageView, 0, false, j.e);
        }
    }

    public static void loadWithDefaultPlaceholder(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, j.e);
        }
    }

    public static void loadWithSizedPlaceholder(Activity activity, String url, ImageView imageView, int sizeDp) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, DensityUtils.dp2px((Context) activity, sizeDp), false, j.e);
        }
    }

    /**
     * The thumbnail and the full request share the same source and options. The corner radius is
     * given in dp and converted to px before the transform is built.
     */
    public static void loadRounded(Activity activity, String url, ImageView imageView, int radiusDp, float ratio, int size) {
        if (!activity.isDestroyed()) {
            RequestBuilder<android.graphics.drawable.Drawable> thumbnail = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestBuilder<android.graphics.drawable.Drawable> fullSize = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestOptions options = new RequestOptions().a(AppResources.DrawableRes.imagePlaceholder).b(size, size).b(false).a(j.e);
            options = options.a(new PreviewRatioTransform(ratio, DensityUtils.dp2px(activity, radiusDp)));
            fullSize.a(thumbnail.apply(options)).apply(options).into(imageView);
        }
    }

    public static void loadWithPaddingDp(Activity activity, String url, ImageView imageView, int placeholderRes, int paddingDp) {
        int paddingPx = DensityUtils.dp2px((Context) activity, paddingDp);
        loadInternal(activity, url, imageView, placeholderRes, paddingPx, false, j.e);
    }

    /**
     * The destroyed-activity check lives here, so callers routed through this method need not
     * repeat it.
     */
    private static void loadInternal(Activity activity, String url, ImageView imageView, int placeholderRes, int paddingPx, boolean skipMemoryCache, j diskCacheStrategy) {
        if (!activity.isDestroyed()) {
            RequestBuilder<android.graphics.drawable.Drawable> thumbnail = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestBuilder<android.graphics.drawable.Drawable> fullSize = Glide.with(activity).load(_isNetworkUrl(url) ? new CdnUrl(url) : url);
            RequestOptions options = new RequestOptions().a(placeholderRes).b(skipMemoryCache).a(diskCacheStrategy);
            // Zero or a negative value means no rounding transform is applied.
            if (paddingPx > 0) {
                options = options.a(new RoundTransform(paddingPx));
            }
            fullSize.a(thumbnail.apply(options)).apply(options).into(imageView);
        }
    }

    public static void loadBitmapInto(Activity activity, String url, i<Bitmap> target) {
        Glide.with(activity).h().m().load(url).a(target);
    }

    /**
     * A placeholderRes of -1 means no placeholder. A paddingPx of 0 means the image is left
     * unrounded.
     */
    private static void _applyOptions(RequestBuilder<android.graphics.drawable.Drawable> request, int placeholderRes, ImageView imageView, int paddingPx, boolean skipMemoryCache, j diskCacheStrategy) {
        RequestOptions options = new RequestOptions().b(skipMemoryCache).a(diskCacheStrategy);
        if (placeholderRes != -1) {
            options = options.a(placeholderRes);
        }
        if (paddingPx > 0) {
            options = options.a(new RoundTransform(paddingPx));
        }
        request.apply(options).into(imageView);
    }

    /**
     * Any string starting with "http" counts, which includes "https". Other strings, such as file
     * paths, are loaded as they are. A null url throws.
     */
    private static boolean _isNetworkUrl(String url) {
        return url.startsWith("https") || url.startsWith("http");
    }

    public static void loadWithCacheStrategy(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, false, j.b);
        }
    }

    public static void loadWithCacheSized(Activity activity, String url, ImageView imageView, int sizeDp) {
        loadInternal(activity, url, imageView, AppResources.DrawableRes.imagePlaceholder, DensityUtils.dp2px((Context) activity, sizeDp), false, j.e);
    }

    public static void loadSkipMemory(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), AppResources.DrawableRes.imagePlaceholder, imageView, 0, true, j.b);
        }
    }

    public static void loadWithoutPlaceholder(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            _applyOptions(Glide.with(activity).load(url), -1, imageView, 0, true, j.b);
        }
    }

    public static void loadDefault(Activity activity, String url, ImageView imageView) {
        loadInternal(activity, url, imageView, AppResources.DrawableRes.imagePlaceholder, 0, false, j.e);
    }

    public static void loadThumbnail(Activity activity, String url, ImageView imageView) {
        if (!activity.isDestroyed()) {
            // The size is worked out once and kept for the life of the process. The orientation at
            // the first call fixes it. For example, a 1080 px wide portrait screen gives 1080 / 6
            // = 180 px, and later rotation does not change it.
            if (thumbSize == 0) {
                int spanCount = ScreenUtils.isLandscapeContext(activity) ? 9 : 6;
                thumbSize = ScreenUtils.getScreenWidth(activity) / spanCount;
            }
            Glide.with(activity).h().load(url).b(thumbSize, thumbSize)
                    .b(AppResources.DrawableRes.thumbnailPlaceholder).into(imageView);
        }
    }

    public static void clearImage(Activity activity, ImageView imageView) {
        if (!activity.isDestroyed()) {
            Glide.with(activity).clear(imageView);
        }
    }
}
