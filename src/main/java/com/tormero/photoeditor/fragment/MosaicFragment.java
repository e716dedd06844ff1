/*
 * Runs the mosaic editing screen. It lays a DoodleView over the activity's current bitmap and lets
 * the user paint pixelated, blurred or tiled textures, erase, undo, redo and save the result back
 * to the activity. onBindView wires the buttons, the size seek bar, the doodle view with its
 * shared MosaicPen and the default pixelated color, plus a four-page tabbed pager of
 * MosaicPagerFragment pages. setMosaicEntity turns an entity's position into a pen and color: 0 is
 * pixelated, 1 is blurred and 2 or more is a tiled drawable. The blur is built once on a
 * background thread and cached. The eraser's selected state and currentMosaicEntity decide which
 * pen is active, and each change is announced with MosaicPenChangedEvent on MainThreadBus.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ThreadUtils;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.MosaicEntity;
import com.tormero.photoeditor.fragment.pager.MosaicPagerFragment;
import com.tormero.photoeditor.model.holder.MosaicPenChangedEvent;
import com.tormero.photoeditor.utils.BlurUtils;
import com.tormero.photoeditor.view.DoodlePenPreviewView;
import com.tormero.photoeditor.view.doodle.BitmapColor;
import com.tormero.photoeditor.view.doodle.DoodleEventListener;
import com.tormero.photoeditor.view.doodle.DoodleOnTouchGestureListener;
import com.tormero.photoeditor.view.doodle.DoodlePenType;
import com.tormero.photoeditor.view.doodle.DoodleShape;
import com.tormero.photoeditor.view.doodle.DoodleTouchDetector;
import com.tormero.photoeditor.view.doodle.DoodleView;
import com.tormero.photoeditor.view.doodle.core.DoodleDrawable;
import com.tormero.photoeditor.view.doodle.core.DoodleItem;
import com.tormero.photoeditor.view.doodle.core.DoodlePen;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

/**
 * @描述 马赛克模块
 */

public class MosaicFragment extends BaseFragment implements View.OnClickListener, DoodleView.DoodleStackListener,
        SeekBarChangeListener {
    /**
     * Set in onAttach by casting the context, so this fragment can only be attached to a
     * PhotoEditorActivity; any other host throws ClassCastException.
     */
    private PhotoEditorActivity mActivity;
    private CustomSeekBar mPenSizeSb;
    private TextView mPenSizeText;
    private DoodleView mDoodleView;
    private ImageView mEraserView;
    private View mMosaicUndoBtn;
    private View mMosaicRedoBtn;
    private FrameLayout mDoodleViewWrap;
    private DoodlePenPreviewView doodlePenPreviewView;
    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    /**
     * Built once in onBindView from a downscaled copy of the bitmap and reused whenever position 0
     * is chosen; recycled in onDestroy.
     */
    private BitmapColor mMosaicColor;
    /**
     * Created lazily on the first blur request and then cached; recycled in onDestroy.
     */
    private BitmapColor mBlurColor;
    /**
     * True while a blur job is running, so repeated taps on the blur option start at most one job.
     */
    private boolean mBlurLoading;
    /**
     * Read on the UI thread when a blur job finishes, so a result that arrives after destruction
     * is recycled instead of stored.
     */
    private boolean mDestroyed;
    /**
     * One instance is shared by every pen switch; its copy returns itself.
     */
    private MosaicPen mMosaicPen;

    /**
     * Position 0 selects the plain pixelated brush, which matches the color set up in onBindView.
     */
    private MosaicEntity currentMosaicEntity = new MosaicEntity(0, AppResources.DrawableRes.mosaic_default, 0);

    public MosaicEntity getCurrentMosaicEntity() {
        return currentMosaicEntity;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_mosaic;
    }

    /**
     * Eraser mode has no separate flag; it is the selected state of the eraser icon.
     */
    public boolean isEraser() {
        return mEraserView.isSelected();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    /**
     * Returns true to consume the back press only while there are edits to undo or redo and exit
     * has not been agreed. The dialog's confirm callback sets agreeExit and calls onBackPressed
     * again, which then returns false and lets the screen close. With no edits it always returns
     * false.
     */
    @Override
    public boolean onBack() {
        if (mMosaicUndoBtn.isEnabled() || mMosaicRedoBtn.isEnabled()) {
            if (!agreeExit) {
                showExitDialog(new EmptyDialogHelper() {
                    @Override
                    public void noOp() {
                        MosaicFragment.this.agreeExit = true;
                        MosaicFragment.this.onBackPressed();
                    }
                });
            }
            return !agreeExit;
        }
        return false;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consumes every touch on the root so events do not fall through to views underneath this
        // fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        //获取原图
        Bitmap originBitmap = mActivity.getCurrentBitmap();

        // 返回
        rootView.findViewById(AppResources.IdRes.mosaic_back).setOnClickListener(this);
        // 完成
        rootView.findViewById(AppResources.IdRes.mosaic_save).setOnClickListener(this);

        // 返回上一步
        mMosaicUndoBtn = rootView.findViewById(AppResources.IdRes.mosaic_undo);
        mMosaicUndoBtn.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; onStackChanged enables them once the doodle
        // history has entries.
        mMosaicUndoBtn.setAlpha(0.4f);
        mMosaicUndoBtn.setEnabled(false);
        // 前进下一步
        mMosaicRedoBtn = rootView.findViewById(AppResources.IdRes.mosaic_redo);
        mMosaicRedoBtn.setOnClickListener(this);
        mMosaicRedoBtn.setAlpha(0.4f);
        mMosaicRedoBtn.setEnabled(false);

        // 画笔大小
        mPenSizeText = (TextView) rootView.findViewById(AppResources.IdRes.mosaic_pen_size_text);
        mPenSizeSb = (CustomSeekBar) rootView.findViewById(AppResources.IdRes.mosaic_pen_size_seekbar);
        mPenSizeSb.setOnSeekBarChangeListener(this);

        // 橡皮擦
        mEraserView = (ImageView) rootView.findViewById(AppResources.IdRes.mosaic_eraser);
        ImageViewCompat.setImageTintList(mEraserView, StateDrawableUtil.createTextColorStateList(
                ContextCompat.getColor(mActivity, AppResources.ColorRes.eraser_icon_color), -1));
        mEraserView.setOnClickListener(this);

        // onSaved hands the rendered bitmap to the activity and closes the screen. onReady gives
        // the selected item the size the seek bar shows now, using the same mapping as
        // onProgressChanged.
        mDoodleView = new DoodleView(mActivity, originBitmap, true, new DoodleEventListener() {
            @Override
            public void onSaved(DoodleItem selectedItem, Bitmap newBitmap, Runnable finishCallback) {
                mActivity.onBitmapChanged(newBitmap);
                onBackPressed();
            }

            @Override
            public void onReady(DoodleItem selectedItem) {
                selectedItem.setSize(calculatePenSize(mPenSizeSb.getProgress()));
            }
        }, null);
        mDoodleView.setOnStackChangedListener(this);
        // Touch handling goes through this detector so drawing gestures reach the doodle view.
        DoodleOnTouchGestureListener gestureListener = new DoodleOnTouchGestureListener(mDoodleView, null);
        DoodleTouchDetector detector = new DoodleTouchDetector(mActivity, gestureListener);
        mDoodleView.setDefaultTouchDetector(detector);

        mMosaicPen = new MosaicPen();
        mDoodleView.setPen(mMosaicPen);
        mDoodleView.setShape(DoodleShape.HAND_WRITE);

        mDoodleViewWrap = (FrameLayout) rootView.findViewById(AppResources.IdRes.mosaic_doodle_container);
        mDoodleViewWrap.addView(mDoodleView);

        // A 12 dp cell size. getMosaicColor also sets mMosaicPen as the pen before it reads the
        // view's bitmap.
        mMosaicColor = getMosaicColor(12);
        mDoodleView.setColor(mMosaicColor);

        viewPager = (ViewPager2) rootView.findViewById(AppResources.IdRes.view_pager);
        tabLayout = (TabLayout) rootView.findViewById(AppResources.IdRes.tab_layout);

        // With four pages, a limit of 3 keeps every page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // Must stay in step with onConfigureTab, which gives titles to positions 0 to 2
                // and uses the fourth title for every other position.
                return 4;
            }

            @Override
            public Fragment createFragment(int position) {
                return MosaicPagerFragment.create(position);
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Each tab gets an inflated custom view whose title color follows its state, so
                // the selected tab shows the primary color.
                View view = LayoutInflater.from(mActivity)
                        .inflate(AppResources.LayoutRes.item_mosaic_tab, tab.view, false);
                TextView titleTv = view.findViewById(AppResources.IdRes.tab_title);
                titleTv.setTextColor(StateDrawableUtil.createTextColorStateList(
                        ContextCompat.getColor(mActivity, AppResources.ColorRes.tab_text_color_primary),
                        ContextCompat.getColor(mActivity, AppResources.ColorRes.tab_text_color_secondary)));
                int title = position == 0 ? AppResources.StringRes.mosaic_tab_first :
                        position == 1 ? AppResources.StringRes.mosaic_tab_second : position == 2 ? AppResources.StringRes.mosaic_tab_third : AppResources.StringRes.mosaic_tab_fourth;
                titleTv.setText(title);
                tab.setCustomView(view);
            }
        }).attach();
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Switching the eraser off restores the pen and color of currentMosaicEntity instead of
        // leaving the eraser active.
        if (id == AppResources.IdRes.mosaic_eraser) {
            // 橡皮擦
            if (mEraserView.isSelected()) {
                mEraserView.setSelected(false);
                setMosaicEntity(currentMosaicEntity);
            } else {
                mEraserView.setSelected(true);
                mDoodleView.setPen(DoodlePenType.ERASER);
            }
            MainThreadBus.getInstance().post(new MosaicPenChangedEvent());
        } else if (id == AppResources.IdRes.mosaic_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.mosaic_save) {
            // Set before saving because onSaved calls onBackPressed, and without this onBack would
            // show the exit dialog while edits exist.
            agreeExit = true;
            mDoodleView.save();
        } else if (id == AppResources.IdRes.mosaic_undo) {
            //返回上一步
            mDoodleView.undo();
        } else if (id == AppResources.IdRes.mosaic_redo) {
            //前进下一步
            mDoodleView.redo();
        }
    }

    @Override
    public void onDestroy() {
        // Set before recycling so a blur job still running sees it and discards its own bitmap.
        mDestroyed = true;
        // Each cached bitmap is recycled only if it is not recycled already, and the field is
        // cleared after.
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

    /**
     * Maps progress linearly to doodle units: progress 0 gives 10 units and progress 80 gives (80
     * + 20) / 2 = 50 units, each multiplied by the view's unit size.
     */
    public float calculatePenSize(int progress) {
        return (progress + 20) / 2.0f * mDoodleView.getUnitSize();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        float doodleBrushSize = calculatePenSize(progress);
        doodlePenPreviewView.setPaintStrokeProgress(progress);
        mDoodleView.setSize(doodleBrushSize);
        // The label shows the raw progress, not the computed brush size.
        mPenSizeText.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The 80 dp centred preview is created once and then reused. It is added to the wrapper on
        // every touch start and removed on every touch stop.
        if (doodlePenPreviewView == null) {
            doodlePenPreviewView = new DoodlePenPreviewView(mActivity);
            int doodlePenPreviewSize = DensityUtils.dpToPx(mActivity, 80.0f);
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(doodlePenPreviewSize, doodlePenPreviewSize, Gravity.CENTER);
            doodlePenPreviewView.setLayoutParams(params);
        }
        mDoodleViewWrap.addView(doodlePenPreviewView);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mDoodleViewWrap.removeView(doodlePenPreviewView);
    }

    @Override
    public void onStackChanged(int undoSize, int redoSize) {
        // Driven by the doodle view's history sizes, so the buttons stay enabled only while there
        // is an entry to undo or redo.
        mMosaicUndoBtn.setAlpha(undoSize > 0 ? 1f : 0.4f);
        mMosaicUndoBtn.setEnabled(undoSize > 0);
        mMosaicRedoBtn.setAlpha(redoSize > 0 ? 1f : 0.4f);
        mMosaicRedoBtn.setEnabled(redoSize > 0);
    }

    /**
     * Selecting an entity always leaves eraser mode and posts MosaicPenChangedEvent before the pen
     * changes. Position 0 reuses the cached pixelated color, position 1 uses the blur, and every
     * other position decodes a tiled drawable again on each call.
     */
    public void setMosaicEntity(MosaicEntity mosaicEntity) {
        currentMosaicEntity = mosaicEntity;
        MainThreadBus.getInstance().post(new MosaicPenChangedEvent());
        mEraserView.setSelected(false);
        if (currentMosaicEntity.getPosition() == 0) {
            //普通笔刷
            mDoodleView.setPen(DoodlePenType.BRUSH);
            mDoodleView.setColor(mMosaicColor);

        } else if (currentMosaicEntity.getPosition() == 1) {
            //模糊
            mDoodleView.setPen(DoodlePenType.BRUSH);
            if (mBlurColor == null) {
                // Until the blur exists the mosaic pen is used with whatever color was set before,
                // so painting continues while the blur is built.
                mDoodleView.setPen(mMosaicPen);
                if (!mBlurLoading) {
                    mBlurLoading = true;
                    // The source bitmap is read on the UI thread before the job starts; only the
                    // blur runs on the background executor.
                    final Bitmap source = mDoodleView.getBitmap();
                    ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            final BitmapColor blurColor = new BitmapColor(BlurUtils.blur(source, 5, 6));
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cleared first so a later request can start a new job, even
                                    // if this result is discarded.
                                    mBlurLoading = false;
                                    if (mDestroyed) {
                                        blurColor.getBitmap().recycle();
                                        return;
                                    }
                                    mBlurColor = blurColor;
                                    // The finished blur is applied only if the user is still on
                                    // the blur option and not erasing; otherwise it is cached for
                                    // the next time blur is picked.
                                    if (currentMosaicEntity.getPosition() == 1 && !mEraserView.isSelected()) {
                                        mDoodleView.setColor(mBlurColor);
                                    }
                                }
                            });
                        }
                    });
                }

            } else {
                mDoodleView.setColor(mBlurColor);
            }
        } else {
            BitmapColor bitmapColor = getTileColor(currentMosaicEntity.getMosaicResId());
            mDoodleView.setColor(bitmapColor);
        }
    }

    /**
     * 马赛克颜色
     */
    private BitmapColor getMosaicColor(int mosaicGranularity) {
        // Builds a low-resolution copy whose pixels become mosaic cells when the shader scales it
        // back up. Example: a 1080 px screen with 36 px cells gives 1080 / 36 = 30 cells across. A
        // 3000 px wide bitmap then gives dx = 3000 / 30 = 100, so the copy is 30 px wide.
        mDoodleView.setPen(mMosaicPen);
        int bitmapWidth = mDoodleView.getBitmap().getWidth();
        int bitmapHeight = mDoodleView.getBitmap().getHeight();
        //马赛克粒度
        float dx;
        int px = DensityUtils.dpToPx(mActivity, mosaicGranularity);
        if (bitmapWidth > ScreenUtils.getScreenWidth(mActivity)) {
            dx = (float) bitmapWidth / (float) (ScreenUtils.getScreenWidth(mActivity) / px);
        } else {
            // For a bitmap no wider than the screen the cell count comes from its own width.
            // Example: 720 / 36 = 20 cells, so dx = 720 / 20 = 36.
            dx = (float) bitmapWidth / (float) (bitmapWidth / px);
        }
        Matrix matrix = new Matrix();
        float sc = 1 / dx;
        matrix.setScale(sc, sc);
        Bitmap mosaicBitmap = Bitmap.createBitmap(mDoodleView.getBitmap(), 0, 0,
                bitmapWidth, bitmapHeight, matrix, false);
        float sx = dx;
        // Copies narrower than 200 px are enlarged to 200 px with filtering off, so the cells keep
        // hard edges. The shader scale is cut by the same factor: 30 px gives f ≈ 6.67 and sx =
        // 100 / 6.67 = 15, and 200 × 15 = 3000 still matches the original width.
        if (mosaicBitmap.getWidth() < 200) {
            float f = 200f / mosaicBitmap.getWidth();
            matrix.setScale(f, f);
            mosaicBitmap = Bitmap.createBitmap(mosaicBitmap, 0, 0, mosaicBitmap.getWidth(),
                    mosaicBitmap.getHeight(), matrix, false);
            sx = dx / f;
        }
        // The matrix maps the small copy back onto the full bitmap, so each source pixel covers
        // one cell.
        matrix.setScale(sx, sx);
        BitmapColor bitmapColor = new BitmapColor(mosaicBitmap, matrix);
        bitmapColor.setScale(sx);
        return bitmapColor;
    }

    /**
     * 获取平铺模式的画笔参数
     *
     * @param tileResId 资源ID
     * @return BitmapColor
     */
    private BitmapColor getTileColor(int tileResId) {
        mDoodleView.setPen(mMosaicPen);
        Bitmap originalBitmap = mDoodleView.getBitmap();
        int bitmapWidth = originalBitmap.getWidth();
        // The tile is scaled by the inverse of the bitmap-to-screen width ratio, capped at 1. A
        // 540 px bitmap on a 1080 px screen gives dx = 0.5, so the tile is drawn at 2x. Bitmaps as
        // wide as the screen or wider leave the tile unscaled.
        float dx = (float) bitmapWidth / ScreenUtils.getScreenWidth(mActivity);
        if (dx > 1f) {
            dx = 1f;
        }
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap colorBitmap = BitmapFactory.decodeResource(mActivity.getResources(), tileResId, option);
        Matrix matrix = new Matrix();
        matrix.setScale(1 / dx, 1 / dx);
        // REPEAT in both directions fills the whole stroke with copies of the drawable, whatever
        // the bitmap size.
        BitmapColor bitmapColor = new BitmapColor(colorBitmap, matrix, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        bitmapColor.setScale(dx);
        return bitmapColor;
    }

    /**
     * Set as the pen for every mosaic, blur and tile color. copy returns this same outer-bound
     * instance, not a new object.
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
            return MosaicPen.this;
        }
    }

}
