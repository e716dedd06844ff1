/*
 * Finds groups of visually similar photos in two phases. First, each still image is hashed in the
 * background: a 32×32 centre-cropped thumbnail becomes grey values and average colours, a DCT
 * keeps its low-frequency corner, and each coefficient becomes one bit of a long by comparison
 * with their mean. Once every entry has been counted, entries are compared pairwise by DCT mean,
 * colour averages and the Hamming distance of their hashes, and matches are reported through
 * ProgressListener as numbered groups. The volatile cancelled flag and the atomic completion
 * counter are shared between the calling thread and the background tasks.
 */
package com.tormero.gallery.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.lb.library.ThreadUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.entity.ImageGroupEntity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageSimilarityGrouper {
  private final int cacheKey = 32;
  /**
   * Counts entries finished, whether hashed, failed or skipped. It is reset at the start of each
   * run and compared with the list size to detect the end.
   */
  private final AtomicInteger completedCount = new AtomicInteger();
  /**
   * Volatile so that background tasks see a cancel() made on another thread.
   */
  private volatile boolean cancelled = false;

  public void cancel() {
    this.cancelled = true;
  }

  /**
   * Clears any earlier cancel, hashes asynchronously, and groups only after that. The progress
   * callbacks and finish run on whichever thread counts the last entry, which may be a background
   * executor thread.
   */
  public void groupImages(final Context context, final List<ImageEntity> images, final ProgressListener progressListener) {
    this.cancelled = false;
    this.groupSimilarImages(context, images, progressListener, new DoneCallback() {
      @Override
      public void onDone() {
        if (cancelled) {
          return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        List<ImageGroupEntity> imageGroups = new ArrayList();
        HashSet<ImageEntity> groupedImages = new HashSet();
        int imagesNum = images.size();
        for (int i = 0; i < imagesNum; i += 1) {
          ImageEntity current = images.get(i);
          // Entries with a zero hash, and entries already claimed by a group, are not used as
          // group seeds.
          if (current != null && current.getHash() != 0L && !groupedImages.contains(current)) {
            List<ImageEntity> group = null;
            for (ImageEntity entry : images) {
              if (!current.equals(entry) && entry != null && entry.getHash() != 0L && !groupedImages.contains(entry)) {
                boolean offset = false;
                // Large images tolerate small colour differences; smaller ones must match exactly.
                if (Math.min(current.getWidth(), current.getHeight()) > Math.min(dm.widthPixels, dm.heightPixels) && Math.min(entry.getWidth(), entry.getHeight()) > Math.min(dm.widthPixels, dm.heightPixels)) {
                  offset = current.getDctMean() - entry.getDctMean() <= 5 && entry.getDctMean() - current.getDctMean() <= 5 && current.getAvgRed() - entry.getAvgRed() <= 16 && entry.getAvgRed() - current.getAvgRed() <= 16 && current.getAvgGreen() - entry.getAvgGreen() <= 16 && entry.getAvgGreen() - current.getAvgGreen() <= 16 && current.getAvgBlue() - entry.getAvgBlue() <= 16 && entry.getAvgBlue() - current.getAvgBlue() <= 16;
                } else {
                  offset = current.getDctMean() - entry.getDctMean() <= 0 && entry.getDctMean() - current.getDctMean() <= 0 && current.getAvgRed() - entry.getAvgRed() <= 0 && entry.getAvgRed() - current.getAvgRed() <= 0 && current.getAvgGreen() - entry.getAvgGreen() <= 0 && entry.getAvgGreen() - current.getAvgGreen() <= 0 && current.getAvgBlue() - entry.getAvgBlue() <= 0 && entry.getAvgBlue() - current.getAvgBlue() <= 0;
                }

                // Fewer than 5 differing hash bits counts as a match: hashes differing in 3 bits
                // join, hashes differing in 5 do not.
                if (offset && ImageSimilarityGrouper.this.hammingDistance(current.getHash(), entry.getHash()) < 5) {
                  if (group == null) {
                    group = new ArrayList();
                  }

                  group.add(entry);
                  // Marking the match stops it from being claimed by a later group.
                  groupedImages.add(entry);
                }
              }
            }

            if (group != null && !group.isEmpty()) {
              ImageGroupEntity imageGroup = new ImageGroupEntity();
              // The seed is added last, after its matches, and only when at least one match
              // exists, so each group built here has at least two images. Titles number the groups
              // from 1 in creation order.
              group.add(current);
              imageGroup.setTitle(context.getString(R.string.set_index, imageGroups.size() + 1));
              imageGroup.setImages(group);
              imageGroups.add(imageGroup);
            }

            if (progressListener != null) {
              // Progress is reported only for seeds that are processed; seed index 5 of 20 reports
              // 25.
              progressListener.compareSchedule(i * 100 / imagesNum);
            }
          }
        }

        if (progressListener != null) {
          progressListener.finish(imageGroups);
        }

      }
    });
  }

  /**
   * Counts differing bits by clearing the lowest set bit of a XOR b on each pass; an XOR of binary
   * 1011 takes three passes and returns 3.
   */
  private int hammingDistance(long a, long b) {
    int count = 0;
    for (long x = a ^ b; x != 0L; x &= x - 1L) {
      count++;
    }

    return count;
  }

  /**
   * Submits one background task per still image that is not a GIF. Entries whose mediaType is not
   * 1, and GIFs, are counted immediately on the calling thread. doneCallback fires when the
   * counter reaches the list size, from whichever thread gets there, and an empty list fires it at
   * once. Submission stops as soon as cancelled is seen.
   */
  private void groupSimilarImages(final Context context, final List<ImageEntity> images, final ProgressListener progressListener, final DoneCallback doneCallback) {
    if (images.isEmpty() && doneCallback != null) {
      doneCallback.onDone();
    } else {
      this.completedCount.set(0);

      for (int i = 0; i < images.size() && !this.cancelled; ++i) {
        final ImageEntity entity = images.get(i);
        if (entity.getMediaType() == 1 && !FileUtils.isGif(entity.getPath())) {
          ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
              if (ImageSimilarityGrouper.this.cancelled) {
                // On cancel, the task shuts down the shared executor and does not count itself, so
                // it never triggers onDone.
                ThreadUtils.BackgroundExecutor.shutdown(ThreadUtils.BackgroundExecutor.getExecutor());
              } else {
                Bitmap bitmap = null;

                try {
                  // Glide loads synchronously here with memory and disk caching off. Any load
                  // failure leaves bitmap null, and the entry is then counted without a hash.
                  bitmap = Glide.with(context).asBitmap().load(entity.getPath()).dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).transform(new ThumbnailTransformation()).submit(32, 32).get();
                } catch (Exception e) {
                }

                int done;
                if (bitmap != null) {
                  ImageSimilarityGrouper.this.hashEntity(bitmap, entity);
                  // Recycled right after hashing because the pixels are no longer read.
                  bitmap.recycle();
                  if (progressListener != null) {
                    done = ImageSimilarityGrouper.this.completedCount.incrementAndGet();
                    progressListener.completeNum(done, images.size());
                  } else {
                    done = ImageSimilarityGrouper.this.completedCount.incrementAndGet();
                  }
                } else {
                  done = ImageSimilarityGrouper.this.completedCount.incrementAndGet();
                }

                // Exact equality means only the task whose increment makes the count equal the
                // size triggers onDone.
                if (doneCallback != null && done == images.size()) {
                  doneCallback.onDone();
                }

              }
            }
          });
        } else if (doneCallback != null && this.completedCount.incrementAndGet() >= images.size()) {
          doneCallback.onDone();
        }
      }

    }
  }

  /**
   * Order matters: toGrayscaleMatrix stores the average colours first, then the DCT mean is stored
   * and used as the bit threshold for the hash.
   */
  private void hashEntity(Bitmap bitmap, ImageEntity entity) {
    double[][] dctValues = this.applyDct(this.toGrayscaleMatrix(bitmap, entity));
    int median = this.meanValue(dctValues);
    entity.setDctMean(median);
    long hashValue = this.computeHash(dctValues, median);
    entity.setHash(hashValue);
  }

  /**
   * Builds the n×n orthonormal DCT-II basis. Row 0 is 1/√n everywhere, and row u holds
   * √(2/n)·cos(π·u·(v+0.5)/n).
   */
  private double[][] buildDctMatrix(int n) {
    double[][] c = new double[n][n];

    int v;
    for (v = 0; v < n; ++v) {
      c[0][v] = 1.0D / Math.sqrt(n);
    }

    for (int u = 1; u < n; ++u) {
      for (v = 0; v < n; ++v) {
        c[u][v] = Math.sqrt(2.0D / (double) n) * Math.cos(3.141592653589793D * (double) u * (double) (v + 0.5F) / (double) n);
      }
    }

    return c;
  }

  /**
   * Plain O(n³) product of two n×n matrices.
   */
  private double[][] multiplyMatrices(double[][] a, double[][] b, int n) {
    double[][] result = new double[n][n];

    for (int r = 0; r < n; ++r) {
      for (int c = 0; c < n; ++c) {
        double sum = 0.0D;

        for (int i = 0; i < n; ++i) {
          sum += a[r][i] * b[i][c];
        }

        result[r][c] = sum;
      }
    }

    return result;
  }

  /**
   * Splits each ARGB pixel into channels and weights them 0.3, 0.59 and 0.11 into a grey value
   * indexed [x][y]. It also stores integer channel averages on the entity; a 32×32 bitmap averages
   * over 1024 pixels.
   */
  private double[][] toGrayscaleMatrix(Bitmap bitmap, ImageEntity imageEntity) {
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();
    double[][] vals = new double[bitmapWidth][bitmapHeight];
    int sumRed = 0;
    int sumGreen = 0;
    int sumBlue = 0;

    for (int x = 0; x < bitmapWidth; ++x) {
      for (int y = 0; y < bitmapHeight; ++y) {
        int pixel = bitmap.getPixel(x, y);
        int red = pixel >> 16 & 255;
        int green = pixel >> 8 & 255;
        int blue = pixel & 255;
        vals[x][y] = 0.3D * (double) red + 0.59D * (double) green + 0.11D * (double) blue;
        sumRed += red;
        sumGreen += green;
        sumBlue += blue;
      }
    }

    int pixelCount = bitmapWidth * bitmapHeight;
    sumRed /= pixelCount;
    sumGreen /= pixelCount;
    sumBlue /= pixelCount;
    imageEntity.setAvgRed(sumRed);
    imageEntity.setAvgGreen(sumGreen);
    imageEntity.setAvgBlue(sumBlue);
    return vals;
  }

  // Two-dimensional DCT (C * A * C^T), keeping only the low-frequency corner.
  private double[][] applyDct(double[][] grayValues) {
    // n is the smaller side, so only a square n×n block is transformed; a 32×32 input gives n =
    // 32.
    int n = Math.min(grayValues.length, grayValues[0].length);
    double[][] c = this.buildDctMatrix(n);
    double[][] ct = this.transposeMatrix(c, n);
    double[][] a = this.multiplyMatrices(c, grayValues, n);
    double[][] b = this.multiplyMatrices(a, ct, n);
    return this.cropMatrix(b);
  }

  /**
   * Sums into an int that is truncated after each addition, then divides by the element count. The
   * top-left coefficient is included in this mean.
   */
  private int meanValue(double[][] vals) {
    int width = vals.length;
    int height = vals[0].length;
    int total = 0;
    double[][] rows = vals;
    int rowCount = vals.length;

    for (int i = 0; i < rowCount; ++i) {
      double[] array = rows[i];

      for (int j = 0; j < height; ++j) {
        total = (int) ((double) total + array[j]);
      }
    }

    return total / (width * height);
  }

  private double[][] transposeMatrix(double[][] m, int n) {
    double[][] temp = new double[n][n];

    for (int i = 0; i < n; ++i) {
      for (int j = 0; j < n; ++j) {
        temp[i][j] = m[j][i];
      }
    }

    return temp;
  }

  /**
   * Keeps the top-left quarter in each dimension, so 32×32 becomes 8×8 = 64 values, enough for one
   * bit per bit of a long.
   */
  private double[][] cropMatrix(double[][] matrix) {
    double[][] vals = new double[matrix.length / 4][matrix[0].length / 4];

    for (int i = 0; i < matrix.length / 4; ++i) {
      System.arraycopy(matrix[i], 0, vals[i], 0, matrix[0].length / 4);
    }

    return vals;
  }

  // Packs one bit per value (set when at or above the mean) into a long.
  private long computeHash(double[][] vals, int median) {
    int width = vals.length;
    int height = vals[0].length;
    int m = width * height;
    byte[] byteArray = new byte[m];
    StringBuilder sb = new StringBuilder();

    for (int h = 0; h < width; ++h) {
      for (int w = 0; w < height; ++w) {
        if (vals[h][w] >= (double) median) {
          byteArray[h * height + w] = 1;
          sb.append("1");
        } else {
          byteArray[h * height + w] = 0;
          sb.append("0");
        }
      }
    }

    long byte1 = 0L;
    long byte2 = 0L;

    // The bit array is read from its end. The first m/2 steps fill byte1 and the rest fill byte2,
    // which is shifted up by m/2 before being added to byte1.
    for (int ix = 0; ix < m; ++ix) {
      if (ix < m / 2) {
        byte1 += (long) (byteArray[m - 1 - ix] << ix);
      } else {
        byte2 += (long) (byteArray[m - 1 - ix] << ix - (m / 2 - 1));
      }
    }

    return (byte2 << m / 2) + byte1;
  }

  /**
   * Called once the completion counter covers every entry in the list.
   */
  public interface DoneCallback {
    void onDone();
  }

  /**
   * compareSchedule receives grouping progress as a percentage, completeNum the running completion
   * count against the list size, and finish the groups found.
   */
  public interface ProgressListener {
    void compareSchedule(int percent);

    void completeNum(int done, int total);

    void finish(List<ImageGroupEntity> groups);
  }

  /**
   * Ignores the requested size and always centre-crops to 32×32. Its class name is fed into the
   * disk-cache key so its output is kept apart from other transformations.
   */
  class ThumbnailTransformation extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
      return TransformationUtils.centerCrop(pool, toTransform, 32, 32);
    }

    public String getId() {
      return this.getClass().getName();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
      messageDigest.update(this.getId().getBytes());
    }
  }
}
