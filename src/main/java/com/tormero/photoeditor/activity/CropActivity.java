/*
 * Loads the image named by the CROP_PATH extra with Glide into a CropImageView. The user can pick
 * an aspect ratio, rotate, flip or type a crop size. Save writes the crop asynchronously to a new
 * file and finishes with its path and bitmap size, while the transform button crops to a bitmap
 * kept for TransformFragment. The isSave flag decides which of these paths onCropImageComplete
 * takes, and oldSetWidth and oldSetHeight carry the latest crop size into the size dialog.
 */
package com.tormero.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.ToastUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.adapter.RatioAdapter;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogCropSizeSet;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.fragment.TransformFragment;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.crop.CropImageView;

import java.io.File;
import java.util.List;

public class CropActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnCropImageCompleteListener, CropImageView.OnClickCenterTextListener, CropImageView.OnCropWindowSizeChangeListener {
  /**
   * Result extra for the cropped bitmap size. CROP_PATH serves both as the source path extra and
   * as the result path extra.
   */
  public static final String CROP_BITMAP_SIZE = "CROP_BITMAP_SIZE";
  public static final String CROP_PATH = "CROP_PATH";
  private CropImageView mCropImageView;
  private RecyclerView rvRatio;
  private int oldSetWidth;
  private int oldSetHeight;
  private int imageWidth;
  private int imageHeight;
  private RatioEntity currentRatio;
  private boolean isSave;
  private RatioAdapter ratioAdapter;

  private Bitmap currentBitmap;
  private Bitmap transformBitmap;

  /**
   * Holds the bitmap from the last transform crop; it is set just before TransformFragment is
   * started.
   */
  public Bitmap getTransformBitmap() {
    return transformBitmap;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_crop;
  }


  @Override
  protected void bindView(View rootView, Bundle savedInstanceState) {
    findViewById(R.id.crop_back).setOnClickListener(this);
    findViewById(R.id.crop_save).setOnClickListener(this);
    mCropImageView = (CropImageView) findViewById(R.id.crop_image_view);
    mCropImageView.setOnCropImageCompleteListener(this);
    mCropImageView.setOnCropWindowSizeChangeListener(this);
    mCropImageView.setOnClickCenterTextListener(this);
    String path = getIntent().getStringExtra(CROP_PATH);

    final int loadImageMaxSize = AppSettings.getInstance().getExportMinSize();

    // The busy state stays on until the bitmap arrives. On failure the activity finishes without
    // setting a result, so the caller receives RESULT_CANCELED.
    processing(true);

    // Memory and disk caching are both off, so each opening decodes the file again.
    Glide.with(this)
            .asBitmap()
            .load(path)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .into(new CustomTarget<Bitmap>(loadImageMaxSize, 1) {
              @Override
              public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                setCurrentBitmap(bitmap);
                processing(false);
              }

              @Override
              public void onLoadFailed(Drawable error) {
                super.onLoadFailed(error);
                finish();
              }

              @Override
              public void onLoadCleared(Drawable placeholder) {

              }
            });
    bindRotate();
    bindRatio();
  }

  protected Uri getOutputUri() {
    // A timestamped .tmp name in the Crop folder gives each save a new file, and the folder is
    // created when missing.
    String fileName = "Crop" + System.currentTimeMillis() + ".tmp";
    File saveFile = new File(StoragePaths.resolvePath("Crop"), fileName);
    File parentFile = saveFile.getParentFile();
    if (!parentFile.exists()) {
      parentFile.mkdirs();
    }
    return Uri.fromFile(saveFile);
  }

  private void bindRatio() {
    findViewById(R.id.crop_back).setOnClickListener(this);
    findViewById(R.id.crop_save).setOnClickListener(this);
    List<RatioEntity> ratios = EditorConfigs.getRatiosWithoutEmpty(this);
    // The list must not be empty; its first entry becomes the initial ratio.
    currentRatio = ratios.get(0);
    rvRatio = (RecyclerView) findViewById(R.id.crop_ratio_list);
    rvRatio.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
    ratioAdapter = new RatioAdapter(this, ratios, new RatioAdapter.OnRatioSelectListener() {

      @Override
      public void onRatioSelected(RatioEntity ratio) {
        setRatio(ratio);
        // Runs after setRatio, so currentRatio is already updated when the adapter refreshes its
        // checks.
        ratioAdapter.refreshChecks();
      }

      @Override
      public boolean isRatioSelected(RatioEntity ratio) {
        return currentRatio.equals(ratio);
      }
    });
    rvRatio.setAdapter(ratioAdapter);
  }

  public void setRatio(RatioEntity ratio) {
    // Repeated taps on the selected ratio are ignored, except for the entry at position 0, which
    // is applied again on every tap.
    if (this.currentRatio.equals(ratio) && ratio.getPosition() != 0) {
      return;
    }
    this.currentRatio = ratio;
    // A positive width means a fixed ratio: for example, 16 by 9 locks the window to 16:9. A zero
    // or negative width leaves the crop free.
    setCropRatio(this.currentRatio.getWidth() > 0,
            this.currentRatio.getWidth(), this.currentRatio.getHeight());
  }

  /**
   * When isFixed is true, at least two values are required, and only the first two are used.
   */
  public void setCropRatio(boolean isFixed, float... aspectRatio) {
    mCropImageView.setFixedAspectRatio(isFixed);
    if (isFixed) {
      mCropImageView.setAspectRatio(aspectRatio[0], aspectRatio[1]);
    }
  }

  private void bindRotate() {
    findViewById(R.id.crop_rotate).setOnClickListener(this);
    findViewById(R.id.crop_flip_vertical).setOnClickListener(this);
    findViewById(R.id.crop_flip_horizontal).setOnClickListener(this);
    findViewById(R.id.crop_transform).setOnClickListener(this);
  }


  @Override
  public void onCropWindowSizeChanged(int width, int height) {
    // Keeps the latest crop window size so onClickCenterText can pass it to the size dialog.
    oldSetWidth = width;
    oldSetHeight = height;
  }

  @Override
  public void onBackPressed() {
    // A fragment in the container gets the back press first. If it does not consume the press, the
    // fragment is removed, and the activity only closes when no fragment is shown.
    BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    if (fragment != null) {
      if (fragment.onBack()) {
        return;
      }
      removeFragment(fragment);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    if (viewId == R.id.crop_back) {
      onBackPressed();
    } else if (viewId == R.id.crop_save) {
      Rect cropRect = mCropImageView.getCropRect();
      // Height over width as floats: a 1000 by 300 crop gives 0.3 and is saved, while 1000 by 200
      // gives 0.2 and is rejected. A zero width gives Infinity or NaN, which fails both bounds.
      float ratio = (float) cropRect.height() / cropRect.width();
      // 判断尺寸
      if (ratio > 1 / 4.0f && ratio < 4.0f) {
        isSave = true;
        mCropImageView.saveCroppedImageAsync(getOutputUri());
      } else {
        ToastUtils.showShort(this, R.string.crop_ratio_out_of_range);
      }
    } else if (viewId == R.id.crop_rotate) {
      mCropImageView.rotateImage(90);
    } else if (viewId == R.id.crop_flip_vertical) {
      mCropImageView.flipImageVertically();
    } else if (viewId == R.id.crop_flip_horizontal) {
      mCropImageView.flipImageHorizontally();
    } else if (viewId == R.id.crop_transform) {
      // With isSave unset, the completion callback stores the bitmap and opens TransformFragment.
      mCropImageView.getCroppedImageAsync();
    }
  }


  /**
   * Called from the size dialog callback; the typed size becomes the recorded crop size before the
   * crop view applies it.
   */
  public void setCropFreeSize(int width, int height) {
    this.oldSetWidth = width;
    this.oldSetHeight = height;
    mCropImageView.setCropFreeSize(width, height);
  }

  @Override
  public void onCropImageComplete(CropImageView cropImageView, CropImageView.CropResult result) {
    if (isSave) {
      int resultCode;
      // The path and size extras are added for both result codes.
      if (result.getError() == null) {
        resultCode = RESULT_OK;
      } else {
        resultCode = RESULT_CANCELED;
      }
      Intent data = new Intent();
      data.putExtra(CROP_PATH, result.getUri().getPath());
      data.putExtra(CROP_BITMAP_SIZE, result.getBitmapSize());
      setResult(resultCode, data);
      finish();
    } else {
      // The bitmap is stored before the fragment starts, so getTransformBitmap already returns it.
      transformBitmap = result.getBitmap();
      startFragment(new TransformFragment());
    }
  }

  @Override
  public void onClickCenterText() {
    DialogCropSizeSet dialogCropSizeSet
            = new DialogCropSizeSet(imageWidth, imageHeight, oldSetWidth, oldSetHeight, mCropImageView,
            this.currentRatio.getWidth() < 0);
    dialogCropSizeSet.setListener(new DialogCropSizeSet.SizeSetListener() {
      @Override
      public void onSizeSet(int width, int height) {
        setCropFreeSize(width, height);
      }
    });
    dialogCropSizeSet.show(getSupportFragmentManager(), DialogCropSizeSet.class.getSimpleName());
  }

  public void setCurrentBitmap(Bitmap currentBitmap) {
    this.currentBitmap = currentBitmap;
    // The crop rectangle is reset before the new bitmap is set, and the image size then becomes
    // the starting crop size.
    mCropImageView.resetCropRect();
    mCropImageView.setImageBitmap(this.currentBitmap);
    imageWidth = currentBitmap.getWidth();
    imageHeight = currentBitmap.getHeight();
    oldSetWidth = imageWidth;
    oldSetHeight = imageHeight;
  }

  @Override
  protected boolean isFullScreen() {
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaching the listener keeps a crop that finishes after destruction from calling back into
    // this activity.
    mCropImageView.setOnCropImageCompleteListener(null);
  }
}
