/*
 * Loads gallery media into views through Glide, picking one request chain per call from the
 * entity's type, SVG status and orientation. Every path shares the static maximum size set by
 * initMaxSize, so that call must come first. Non-SVG requests (all but the group thumbnail) carry
 * the file's last-modified time as a cache signature, so an edited file gets a fresh cache entry.
 * Very long or tall images skip Glide and go straight to ScaleImageView as a path source. Load
 * errors are caught and dropped, so callers get no failure signal.
 */
package com.tormero.gallery.module.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.lb.library.ScreenUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.util.FileUtils;
import com.tormero.gallery.view.subscaleview.ImageSources;
import com.tormero.gallery.view.subscaleview.ScaleImageView;

public class ImageLoader {
  //最大加载图片尺寸，超过该尺寸压缩
  private static int maxWidth;
  private static int maxHeight;

  /**
   * Blocks the calling thread until Glide finishes, because of submit().get(). Returns null when
   * the load throws, since the exception is swallowed. The result is rotated by the entity's
   * orientation and bounded by the static maximum size.
   */
  public static Bitmap loadBitmap(Context context, ImageEntity entity) {
    Bitmap bm=null;
    try {
      bm = Glide.with(context).asBitmap()
          .load(entity.getPath())
          .override(maxWidth,maxHeight)
          .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
          .transform(new RotateTransformation(entity.getOrientation()))
          .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
          .submit(maxWidth,maxHeight)
          .get();
    } catch (Exception ignored) {
    }
    return bm;
  }

  public static void initMaxSize(Context context) {
    // The short side is capped at 720 and the long side at 1280. For example, a 1080x2400 screen
    // gives 720x1280, while a 480x800 screen keeps 480x800.
    maxWidth= Math.min(ScreenUtils.getShortSide(context),720);
    maxHeight =Math.min(ScreenUtils.getLongSide(context),1280);
  }

   /**
    * Uses one of three chains. SVG files render as PictureDrawable with the SVG listener.
    * Unrotated images get a square override of the smaller bound, e.g. 720 for 720x1280. Rotated
    * images get the rotation with no size override. No cache signature is set on any of them.
    */
   public static void loadGroupThumbnail(Context context, GroupEntity entity, ImageView view) {
    try {
      String path = entity.getPath();
      ((FileUtils.isSvg(path))?
          Glide.with(context).as(PictureDrawable.class).listener(new SVGRequestListener()).load(path)
          :(entity.getOrientation()==0)
            ?Glide.with(context)
                  .load(path)
                  .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                  .override(Math.min(maxWidth,maxHeight))
                  .placeholder(R.drawable.image_placeholder)
                  .error(R.drawable.image_error)
            :Glide.with(context)
                  .load(path)
                  .transform(new RotateTransformation(entity.getOrientation()))
                  .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                  .placeholder(R.drawable.image_placeholder)
                  .error(R.drawable.image_error))
          .into(view);
    } catch (Exception ignored) {
    }
  }

  /**
   * The order of the checks matters. SVG is tested first, then any non-zero orientation, which
   * takes the rotated chain even for non-images. Only unrotated entries are split into images and
   * videos. The video chain is center-cropped to the maximum size and falls back to the video
   * default drawable on error.
   */
  public static void loadThumbnail(Context context, ImageEntity entity, ImageView view) {
    try {
      String path = entity.getPath();
      ((FileUtils.isSvgEntity(entity))?
          Glide.with(context).as(PictureDrawable.class).listener(new SVGRequestListener()).load(path)
          :(entity.getOrientation()!=0)
            ?Glide.with(context)
                  .load(path)
                  .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                  .placeholder(R.drawable.image_placeholder)
                  .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                  .transform(new RotateTransformation(entity.getOrientation()))
                  .error(R.drawable.image_error)
            :entity.isImage()
              ?Glide.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_error)
              :Glide.with(context)
                .load(path)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                .override(maxWidth,maxHeight)
                .placeholder(R.drawable.image_placeholder)
                .centerCrop()
                .error(R.drawable.default_content_video))
          .into(view);
    } catch (Exception ignored) {
    }
  }

  /**
   * Long images are handed to ScaleImageView as a path, with the orientation passed along. SVGs
   * load as PictureDrawable. Anything else is decoded by Glide into a bitmap first and then given
   * to the view.
   */
  public static void display(Context context, ImageEntity entity, final ScaleImageView view) {
    if(isLongImage(entity)){
      view.setImage(ImageSources.fromPath(entity.getPath()),entity.getOrientation());
    }else {
      try {
        final String path = entity.getPath();
        if (FileUtils.isSvgEntity(entity)) {
          Glide.with(context)
              .as(PictureDrawable.class)
              .listener(new SVGRequestListener())
              .load(path)
              .into(view);
        } else {
          int width = entity.getWidth();
          int height = entity.getHeight();
          // Each side is checked on its own. With maxima 720x1280, a 600x800 image keeps its size,
          // a 1000x500 image exceeds the width and becomes 720x1280, and any non-image always uses
          // 720x1280.
          if (!entity.isImage()|| width > maxWidth || height > maxHeight) {
            width = maxWidth;
            height = maxHeight;
          }
          Glide.with(context)
              .load(path)
              .override(width, height)
              .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
              .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
              .placeholder(R.drawable.image_placeholder)
              .transform(new RotateTransformation(entity.getOrientation()))
              .into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                  // Only a BitmapDrawable can be turned into a bitmap source. Other drawables,
                  // such as animated GIFs, are reloaded straight into the view without override or
                  // rotation.
                  if (resource instanceof BitmapDrawable) {
                    view.setImage(ImageSources.fromBitmap(((BitmapDrawable) resource).getBitmap()));
                  } else {
                    Glide.with(context).asDrawable().load(path).into(view);
                  }
                }

                // Nothing to release, because the bitmap is handed to the view as soon as it
                // arrives.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
              });
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Zero dimensions are ruled out first so the ratio never divides by zero. The ratio uses integer
   * division: 1000x3000 gives 3 and counts as long, but 1000x2999 gives 2 and does not. Either
   * side above 10000 also counts.
   */
  private static boolean isLongImage(ImageEntity entity){
    if (entity.isImage() && !FileUtils.isSvgEntity(entity)
              && !FileUtils.isGifEntity(entity) && entity.getWidth()!=0 && entity.getHeight()!=0){
       return entity.getWidth()>10000 || entity.getHeight()>10000
              || (Math.max(entity.getWidth(), entity.getHeight()) / Math.min(entity.getWidth(), entity.getHeight()) >=3) ;
    }
    return false;
  }

  /**
   * Follows the same branch order as loadThumbnail, but uses fitCenter and no placeholder. The
   * rotated chain is bounded to the maximum size, while the unrotated image chain has no override.
   */
  public static void loadOriginal(Context context, ImageEntity entity, ImageView view) {
    try {
      String path = entity.getPath();
      ((FileUtils.isSvgEntity(entity))?
          Glide.with(context).as(PictureDrawable.class).listener(new SVGRequestListener()).load(path)
          :(entity.getOrientation()!=0)?
              Glide.with(context)
                  .load(path)
                  .override(maxWidth,maxHeight)
                  .fitCenter()
                  .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                  .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                  .transform(new RotateTransformation(entity.getOrientation()))
                  .error(R.drawable.image_error)
            :(entity.isImage())
              ?Glide.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                    .fitCenter()
                    .error(R.drawable.image_error)
              :Glide.with(context)
                    .load(path)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
                    .fitCenter()
                    .override(maxWidth,maxHeight)
                    .centerCrop()
                    .error(R.drawable.default_content_video))
          .into(view);
    } catch (Exception ignored) {
    }
  }

  /**
   * Works like display but has no SVG branch and no placeholder. Its drawable fallback still
   * applies the rotation.
   */
  public static void displayTiled(final Context context, ImageEntity entity, final ScaleImageView view) {
    if(isLongImage(entity)){
      view.setImage(ImageSources.fromPath(entity.getPath()),entity.getOrientation());
    }else{
      try {
        final String path = entity.getPath();
        int width = entity.getWidth();
        int height = entity.getHeight();
        if (!entity.isImage() || width > maxWidth || height > maxHeight) {
          width = maxWidth;
          height = maxHeight;
        }
        Glide.with(context)
            .load(path)
            .override(width, height)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .transform(new RotateTransformation(entity.getOrientation()))
            .signature(new ObjectKey(Long.valueOf(entity.getLastModified())))
            .into(new CustomTarget<Drawable>() {
              @Override
              public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (resource instanceof BitmapDrawable) {
                  view.setImage(ImageSources.fromBitmap(((BitmapDrawable) resource).getBitmap()));
                } else {
                  Glide.with(context).asDrawable()
                      .load(path)
                      .transform(new RotateTransformation(entity.getOrientation()))
                      .into(view);
                }
              }

              @Override
              public void onLoadCleared(@Nullable Drawable placeholder) {
              }
            });
      } catch (Exception ignored) {
      }
    }
  }
}
