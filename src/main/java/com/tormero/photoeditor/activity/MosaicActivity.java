/*
 * Lets the user paint mosaic, blur, pattern or texture effects over an image and returns the
 * edited file's path to the caller. getLayoutId starts a background Glide load capped at 1024x1024
 * that waits on a latch counted down by bindView, then builds the DoodleView on the UI thread in
 * initDoodleView. A four-page tab pager drives setMosaicEntity, which swaps the DoodleView's pen
 * and BitmapColor for the chosen effect. Methods that touch mDoodleView need initDoodleView to
 * have run first. Saving goes through DoodleView.save and onSaved, which writes the file on a
 * background thread and finishes with RESULT_OK.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.ClickThrottle;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.dialog.DialogExit;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.MosaicEntity;
import com.tormero.photoeditor.fragment.pager.MosaicPagerFragment;
import com.tormero.photoeditor.model.holder.MosaicStateEvent;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.BlurUtils;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.DoodlePenPreviewView;
import com.tormero.photoeditor.view.doodle.BitmapColor;
import com.tormero.photoeditor.view.doodle.DoodleOnTouchGestureListener;
import com.tormero.photoeditor.view.doodle.DoodlePenType;
import com.tormero.photoeditor.view.doodle.DoodleShape;
import com.tormero.photoeditor.view.doodle.DoodleTouchDetector;
import com.tormero.photoeditor.view.doodle.DoodleEventListener;
import com.tormero.photoeditor.view.doodle.DoodleView;
import com.tormero.photoeditor.view.doodle.core.DoodleDrawable;
import com.tormero.photoeditor.view.doodle.core.DoodleItem;
import com.tormero.photoeditor.view.doodle.core.DoodlePen;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MosaicActivity extends BaseActivity implements View.OnClickListener, DoodleView.DoodleStackListener,
    DoodleEventListener, SeekBarChangeListener {

  /**
   * Intent extra key used both for the incoming image path and for the saved result path in
   * onSaved.
   */
  public static final String MOSAIC_PATH = "MOSAIC_PATH";

  private FrameLayout mDoodleViewWrap;
  private DoodlePenPreviewView doodlePenPreviewView;
  private CustomSeekBar mPenSizeSb;
  private View mMosaicUndoBtn;
  private View mMosaicRedoBtn;
  private TextView mPenSizeText;
  private ImageView mEraserView;

  private TabLayout tabLayout;
  private ViewPager2 viewPager;
  private String imagePath;
  /**
   * Lets the loader thread wait for bindView, which counts it down once the layout's views are
   * bound.
   */
  private CountDownLatch countDownLatch;

  /**
   * mosaic mode
   */
  private BitmapColor mMosaicColor;
  /**
   * Built lazily on the first blur selection; mBlurLoading keeps a second blur job from starting
   * while one is running.
   */
  private BitmapColor mBlurColor;
  private boolean mBlurLoading;
  private DoodleView mDoodleView;
  /**
   * Pen with empty draw methods, set while colors are being prepared and while the blur is still
   * loading.
   */
  private MosaicPen mMosaicPen;
  /**
   * Position 0 selects the pixel mosaic in setMosaicEntity, so this is the effect used until the
   * user picks another.
   */
  private MosaicEntity currentMosaicEntity = new MosaicEntity(0, AppResources.DrawableRes.mosaic_default, 0);

  @Override
  protected int getLayoutId() {
    // The loader thread started below awaits this latch, so it is created before that thread is
    // submitted.
    this.countDownLatch = new CountDownLatch(1);

    imagePath = getIntent().getStringExtra(MOSAIC_PATH);
    BackgroundExecutor.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        try {
          // override caps the decoded size at 1024x1024, and get() blocks this background thread
          // until Glide finishes or fails.
          Bitmap bitmap = Glide.with(MosaicActivity.this)
              .asBitmap()
              .load(imagePath)
              .override(1024, 1024)
              .submit()
              .get();

          // wait briefly for the views to be bound before adding the doodle view
          countDownLatch.await(800, TimeUnit.MILLISECONDS);

          // The activity may have been destroyed during the load or the wait, so no view is built
          // then.
          if (isDestroyed()) {
            return;
          }

          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              initDoodleView(bitmap);
            }
          });
        } catch (ExecutionException | InterruptedException e) {
          e.printStackTrace();
          // If loading fails there is nothing to edit, so the activity is closed on the UI thread.
          runOnUiThread(MosaicActivity.this::finish);
        }
      }
    });
    return AppResources.LayoutRes.activity_mosaic;
  }

  /**
   * Placeholder pen: both draw methods do nothing, so strokes made with it leave the image
   * unchanged.
   */
  private class MosaicPen implements DoodlePen {

    @Override
    public void draw(Canvas canvas, DoodleItem item) {

    }

    @Override
    public void draw(DoodleDrawable drawable, Paint paint) {
    }

    @Override
    public DoodlePen copy() {
      // Holds no state, so sharing one instance is enough as a copy.
      return this;
    }
  }

  @Override
  protected boolean isFullScreen() {
    return true;
  }

  @Override
  protected void bindView(View view, Bundle state) {
    // Releases the loader thread waiting in getLayoutId.
    countDownLatch.countDown();

    View back = findViewById(AppResources.IdRes.btn_back);
    back.setOnClickListener(this);

    //save
    View save = findViewById(AppResources.IdRes.btn_save);
    save.setOnClickListener(this);

    mMosaicUndoBtn = findViewById(AppResources.IdRes.mosaic_undo);
    mMosaicUndoBtn.setOnClickListener(this);
    // Undo and redo start dimmed and disabled until onStackChanged reports entries; onBackPressed
    // reads their enabled state to detect edits.
    mMosaicUndoBtn.setAlpha(0.4f);
    mMosaicUndoBtn.setEnabled(false);
    mMosaicRedoBtn = findViewById(AppResources.IdRes.mosaic_redo);
    mMosaicRedoBtn.setOnClickListener(this);
    mMosaicRedoBtn.setAlpha(0.4f);
    mMosaicRedoBtn.setEnabled(false);
    mPenSizeText = findViewById(AppResources.IdRes.mosaic_pen_size_text);
    mPenSizeSb = findViewById(AppResources.IdRes.mosaic_pen_size_seekbar);
    mPenSizeSb.setOnSeekBarChangeListener(this);
    //pen select
    mEraserView = findViewById(AppResources.IdRes.mosaic_eraser);
    ImageViewCompat.setImageTintList(mEraserView,
        StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(this, AppResources.ColorRes.eraser_normal), Color.WHITE));
    mEraserView.setOnClickListener(this);

    viewPager = findViewById(AppResources.IdRes.view_pager);
    tabLayout = findViewById(AppResources.IdRes.tab_layout);

    // With four pages, a limit of 3 keeps every page alive on both sides of the current one.
    viewPager.setOffscreenPageLimit(3);
    viewPager.setAdapter(new FragmentStateAdapter(this) {
      @NonNull
      @Override
      public Fragment createFragment(int i) {
        return MosaicPagerFragment.create(i);
      }

      @Override
      public int getItemCount() {
        // Page order matches the tab titles: 0 mosaic, 1 blur, 2 pattern, 3 texture.
        return 4;
      }
    });

    new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
      @Override
      public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        View view = LayoutInflater.from(MosaicActivity.this).inflate(AppResources.LayoutRes.item_tab, tab.view, false);
        TextView textView = view.findViewById(AppResources.IdRes.tab_title);
        textView.setTextColor(StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(MosaicActivity.this, AppResources.ColorRes.tab_text_primary),
            ContextCompat.getColor(MosaicActivity.this, AppResources.ColorRes.tab_text_secondary)));
        // Positions 0 to 2 get their own titles; any other position gets the texture title.
        textView.setText(position == 0 ? AppResources.StringRes.mosaic_title
            : position == 1 ? AppResources.StringRes.blur_title : position == 2 ? AppResources.StringRes.pattern_title : AppResources.StringRes.texture_title);

        tab.setCustomView(view);
      }
    }).attach();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == AppResources.IdRes.btn_back) {
      onBackPressed();
    } else if (id == AppResources.IdRes.btn_save) {
      // This activity is passed to the DoodleView constructor as its event listener, and onSaved
      // writes the resulting bitmap.
      mDoodleView.save();
    } else if (id == AppResources.IdRes.mosaic_eraser) {
      // Turning the eraser off restores the pen and color for the current entity through
      // setMosaicEntity; turning it on switches to the ERASER pen. The deselect path posts
      // MosaicStateEvent twice, once there and once below.
      if (mEraserView.isSelected()) {
        mEraserView.setSelected(false);
        setMosaicEntity(currentMosaicEntity);
      } else {
        mEraserView.setSelected(true);
        mDoodleView.setPen(DoodlePenType.ERASER);
      }
      MainThreadBus.getInstance().post(new MosaicStateEvent());
    } else if (id == AppResources.IdRes.mosaic_undo) {
      mDoodleView.undo();
    } else if (id == AppResources.IdRes.mosaic_redo) {
      mDoodleView.redo();
    }
  }

  public MosaicEntity getCurrentMosaicEntity() {
    return currentMosaicEntity;
  }

  public boolean isEraser() {
    return mEraserView.isSelected();
  }

  /**
   * Records the chosen effect, clears the eraser and sets pen and color by page position: 0
   * mosaic, 1 blur, anything else a tiled drawable.
   */
  public void setMosaicEntity(MosaicEntity mosaicEntity) {
    currentMosaicEntity = mosaicEntity;
    MainThreadBus.getInstance().post(new MosaicStateEvent());
    mEraserView.setSelected(false);
    if (currentMosaicEntity.getPosition() == 0) {
      //mosaic
      mDoodleView.setPen(DoodlePenType.BRUSH);
      mDoodleView.setColor(mMosaicColor);
    } else if (currentMosaicEntity.getPosition() == 1) {
      //blur
      mDoodleView.setPen(DoodlePenType.BRUSH);
      // While no blur color exists, the empty MosaicPen is used, so strokes do nothing until the
      // blurred bitmap is ready.
      if (mBlurColor == null) {
        mDoodleView.setPen(mMosaicPen);
        if (mBlurLoading) {
          return;
        }
        mBlurLoading = true;
        // The blur runs on the DoodleView's current bitmap, read here on the UI thread before
        // handing it to the executor.
        final Bitmap source = mDoodleView.getBitmap();
        BackgroundExecutor.getExecutor().execute(new Runnable() {
          @Override
          public void run() {
            final BitmapColor blurColor = new BitmapColor(BlurUtils.blur(source, 5, 6));
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // The flag is cleared on the UI thread, so it is only read and written on that
                // thread.
                mBlurLoading = false;
                if (isDestroyed()) {
                  // After destroy, onDestroy has already run, so the new bitmap is recycled here
                  // instead.
                  blurColor.getBitmap().recycle();
                  return;
                }
                mBlurColor = blurColor;
                // Applied only if the blur page is still selected, so a choice made during loading
                // is not overwritten.
                if (currentMosaicEntity.getPosition() == 1) {
                  mDoodleView.setColor(mBlurColor);
                }
              }
            });
          }
        });
        // Returns before the setColor below, which would otherwise receive the still-null blur
        // color.
        return;
      }
      mDoodleView.setColor(mBlurColor);
    } else {
      // getTileColor also sets the pen to mMosaicPen before building a repeating shader from the
      // drawable.
      mDoodleView.setColor(getTileColor(mosaicEntity.getMosaicResId()));
    }
  }

  /**
   * Runs on the UI thread once the bitmap has loaded; the mosaic color is built last because
   * getMosaicColor reads the DoodleView's bitmap.
   */
  private void initDoodleView(Bitmap bitmap) {
    mDoodleView = new DoodleView(this, bitmap, true, this, null);
    mDoodleView.setOnStackChangedListener(this);

    DoodleOnTouchGestureListener gestureListener = new DoodleOnTouchGestureListener(mDoodleView, null);
    DoodleTouchDetector detector = new DoodleTouchDetector(this, gestureListener);
    mDoodleView.setDefaultTouchDetector(detector);

    mMosaicPen = new MosaicPen();
    mDoodleView.setPen(mMosaicPen);
    mDoodleView.setShape(DoodleShape.HAND_WRITE);
    mDoodleViewWrap = findViewById(AppResources.IdRes.mosaic_doodle_container);
    mDoodleViewWrap.addView(mDoodleView);

    // 12 dp is the largest mosaic cell width passed to getMosaicColor.
    mMosaicColor = getMosaicColor(12);
    mDoodleView.setColor(mMosaicColor);
  }

  @Override
  public void onBackPressed() {
    // Enabled undo or redo means there are edits, so the user is asked before leaving.
    if (mMosaicUndoBtn.isEnabled() || mMosaicRedoBtn.isEnabled()) {
      showExitDialog();
    } else {
      super.onBackPressed();
    }
  }

  private void showExitDialog() {
    // The dialog is only shown when ClickThrottle allows the click.
    if (ClickThrottle.isClickAllowed()) {
      DialogExit dialogExit = DialogExit.create();
      dialogExit.setListener(new EmptyDialogHelper() {
        @Override
        public void noOp() {
          // The noOp callback closes the activity without saving.
          MosaicActivity.this.finish();
        }
      });

      dialogExit.show(getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }
  }

  @Override
  public void onStackChanged(int undoSize, int redoSize) {
    // Same dim-and-disable rule as in bindView, driven by the DoodleView's stack sizes.
    mMosaicUndoBtn.setAlpha(undoSize > 0 ? 1 : 0.4f);
    mMosaicUndoBtn.setEnabled(undoSize > 0);
    mMosaicRedoBtn.setAlpha(redoSize > 0 ? 1 : 0.4f);
    mMosaicRedoBtn.setEnabled(redoSize > 0);
  }

  @Override
  public void onReady(DoodleItem item) {
    // Each new stroke takes its size from the seek bar's current progress.
    item.setSize(calculatePenSize(mPenSizeSb.getProgress()));
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
    // Only user drags resize the pen and the preview, and the preview must already exist from
    // onStartTrackingTouch. The label below updates for every change.
    if (isFromUser && mDoodleView != null) {
      float size = calculatePenSize(progress);
      doodlePenPreviewView.setPaintStrokeProgress(progress);
      mDoodleView.setSize(size);
    }
    mPenSizeText.setText(String.valueOf(progress));
  }

  public float calculatePenSize(int progress) {
    int min = 20;
    // Maps progress linearly onto DoodleView units: progress 0 gives 10 units and progress 80
    // gives 50 units, each multiplied by getUnitSize.
    return (progress + min) / 2.f * mDoodleView.getUnitSize();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    // The preview is created once, 80 dp square and centered, then reused on each drag.
    if (doodlePenPreviewView == null) {
      doodlePenPreviewView = new DoodlePenPreviewView(this);
      int size = DensityUtils.dpToPx(this, 80f);
      doodlePenPreviewView.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }
    // The container only exists after initDoodleView, so no preview appears before the image
    // loads.
    if (mDoodleViewWrap != null) {
      mDoodleViewWrap.addView(doodlePenPreviewView);
    }
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    if (mDoodleViewWrap != null) {
      // Removes the preview added in onStartTrackingTouch, so it is visible only while dragging.
      mDoodleViewWrap.removeView(doodlePenPreviewView);
    }
  }

  @Override
  public void onSaved(DoodleItem item, final Bitmap bitmap, Runnable callback) {
    BackgroundExecutor.getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        File resultFile = MosaicActivity.this.getOutputFile();

        // The format follows the input path: PNG when FileUtils treats imagePath as a PNG, JPEG
        // otherwise, even though the file name ends in .tmp.
        BitmapUtils.saveBitmap(bitmap, resultFile, FileUtils.isPngPath(imagePath)
            ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, false);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent();
            // The caller reads the saved path back under the same MOSAIC_PATH key it used for the
            // input.
            intent.putExtra(MOSAIC_PATH, resultFile.getAbsolutePath());
            setResult(Activity.RESULT_OK, intent);
            finish();
          }
        });
      }
    });
  }

  protected File getOutputFile() {
    // The timestamp keeps successive saves from colliding, and the directory is created on first
    // use; the mkdirs result is not checked.
    String fileName = "Mosaic" + System.currentTimeMillis() + ".tmp";
    File file = new File(StoragePaths.resolvePath("Mosaic"), fileName);
    File parent = file.getParentFile();
    if (!parent.exists()) {
      parent.mkdirs();
    }
    return file;
  }

  private BitmapColor getMosaicColor(int mosaicDepth) {
    mDoodleView.setPen(mMosaicPen);
    int destWidth = mDoodleView.getBitmap().getWidth();
    int destHeight = mDoodleView.getBitmap().getHeight();
    // The cell count comes from integer division. Example: 1024 px image, 1080 px screen, 12 dp =
    // 36 px gives 1024 / 36 = 28 cells across, factor = 1024 / 28 ≈ 36.57, so the image shrinks to
    // about 28 px wide.
    int maxMosaicWidthSize = DensityUtils.dpToPx(this, mosaicDepth);
    // Images wider than the screen take their cell count from the screen width instead of the
    // image width.
    float mosaicWidthSize = destWidth > ScreenUtils.getScreenWidth(this) ? ScreenUtils
        .getScreenWidth(this) / maxMosaicWidthSize : destWidth / maxMosaicWidthSize;
    float factor = destWidth / mosaicWidthSize;
    Matrix matrix = new Matrix();
    matrix.setScale(1f / factor, 1f / factor);
    // Filtering is off in both createBitmap calls, so each small pixel later shows as a hard-edged
    // block.
    Bitmap destBitmap = Bitmap.createBitmap(mDoodleView.getBitmap(), 0, 0, destWidth, destHeight, matrix, false);


    // keep the downscaled bitmap at least 200px wide
    if (destBitmap.getWidth() < 200) {
      // Continuing the example: factor2 = 200 / 28 ≈ 7.14 enlarges the 28 px bitmap to 200 px, and
      // factor becomes 36.57 / 7.14 ≈ 5.12.
      float factor2 = 200f / destBitmap.getWidth();
      matrix.setScale(factor2, factor2);
      destBitmap = Bitmap.createBitmap(destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(), matrix, false);
      factor /= factor2;
    }

    // Maps the small bitmap back over the full image: 200 × 5.12 ≈ 1024 px.
    matrix.setScale(factor, factor);

    BitmapColor bitmapColor = new BitmapColor(destBitmap, matrix);
    bitmapColor.setScale(factor);

    return bitmapColor;
  }

  private BitmapColor getTileColor(@DrawableRes int drawableRes) {
    mDoodleView.setPen(mMosaicPen);
    // Image width relative to screen width, capped at 1. Example: 540 px on a 1080 px screen gives
    // 0.5, so the tile is scaled by 2; wider images keep scale 1.
    float mosaicWidthSize = (float) mDoodleView.getBitmap().getWidth() / ScreenUtils.getScreenWidth(this);

    mosaicWidthSize = mosaicWidthSize > 1 ? 1 : mosaicWidthSize;

    BitmapFactory.Options o = new BitmapFactory.Options();
    // ARGB_8888 decodes the tile with full color and alpha.
    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
    Bitmap destBitmap = BitmapFactory.decodeResource(getResources(), drawableRes, o);
    Matrix matrix = new Matrix();
    matrix.setScale(1f / mosaicWidthSize, 1f / mosaicWidthSize);

    // REPEAT in both directions tiles the drawable across the whole image.
    BitmapColor bitmapColor = new BitmapColor(destBitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    bitmapColor.setScale(mosaicWidthSize);

    return bitmapColor;
  }

  @Override
  public void onDestroy() {
    // Recycles the mosaic and blur bitmaps held in fields; a blur job that finishes later recycles
    // its own result in setMosaicEntity.
    if (mMosaicColor != null && !mMosaicColor.getBitmap().isRecycled()) {
      mMosaicColor.getBitmap().recycle();
      mMosaicColor = null;
    }

    if (mBlurColor != null && !mBlurColor.getBitmap().isRecycled()) {
      mBlurColor.getBitmap().recycle();
      mBlurColor = null;
    }

    super.onDestroy();
  }
}
