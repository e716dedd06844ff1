/*
 * Loads the image named by the intent extra and lets the user cut it out in one of two modes:
 * brushing a mask in CutoutView with eraser and repair pens, or picking a preset or manual shape
 * in CutoutShapeView. The decoded bitmap is handed to both views, and the bottom navigation
 * decides which of them is visible. On save, the visible view's result is written as a PNG on a
 * background thread. The file path goes back to the caller under the same CUTOUT_PATH key. The
 * CutoutHistory singleton drives the undo and redo buttons through onStackChanged and is cleared
 * in onDestroy.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.dialog.DialogErrorTip;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.RtlUtils;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.DoodlePenPreviewView;
import com.tormero.photoeditor.view.cutout.AiSegmentButton;
import com.tormero.photoeditor.view.cutout.AlphaFrameLayout;
import com.tormero.photoeditor.view.cutout.CutoutHistory;
import com.tormero.photoeditor.view.cutout.CutoutShapeView;
import com.tormero.photoeditor.view.cutout.CutoutView;
import com.tormero.photoeditor.view.cutout.brush.EraserBrush;
import com.tormero.photoeditor.view.cutout.brush.PaintBrush;
import com.tormero.photoeditor.view.cutout.shape.ShapeEntity;
import com.tormero.photoeditor.view.cutout.shape.ShapeList;
import com.tormero.photoeditor.view.cutout.shape.ShapeView;
import com.tormero.photoeditor.view.navigation.NavigationClickListener;
import com.tormero.photoeditor.view.navigation.NavigationLayout;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.io.File;
import java.util.List;

/**
 * One activity instance serves as the listener for clicks, shape changes, history stack changes,
 * navigation taps and both seek bars, so each callback branches on the view id or index it
 * receives.
 */
public class CutoutActivity extends BaseActivity implements View.OnClickListener, CutoutShapeView.OnCutoutShapeChangeListener, CutoutHistory.StackListener, NavigationClickListener, SeekBarChangeListener {

    /**
     * The same key carries the source image path in the launching intent and the saved file path
     * in the result intent.
     */
    public static final String CUTOUT_PATH = "CUTOUT_PATH";

    /**
     * When this extra is absent, the type defaults to 0, which is TYPE_CUTOUT_IMAGE.
     */
    public static final String CUTOUT_TYPE = "CUTOUT_TYPE";

    public static final int TYPE_CUTOUT_IMAGE = 0;

    /**
     * getOutputPath treats any type other than TYPE_CUTOUT_IMAGE as a sticker, not just this
     * value.
     */
    public static final int TYPE_CUTOUT_STICKER = 1;

    private String imagePath;

    private int openType;

    private ImageView undoBtn;

    private ImageView redoBtn;

    private AlphaFrameLayout alphaFrameLayout;

    private ImageView btnAlphaSwitch;

    private AiSegmentButton btnAi;

    private CutoutView cutoutView;

    private DoodlePenPreviewView cutoutPenPreviewView;

    private NavigationLayout navigationLayout;

    private LinearLayout layoutCutout;

    private CutoutShapeView cutoutShapeView;

    private TextView degreeProgressTextView, sizeProgressTextView;

    private TextView eraserBtn, repairBtn;

    private ShapeAdapter shapeAdapter;

    private DialogErrorTip dialogErrorTip;

    private RecyclerView rvShape;

    /**
     * The single decoded source bitmap that is shared by reference between cutoutView and
     * cutoutShapeView.
     */
    private Bitmap mCurrentBitmap;

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        imagePath = getIntent().getStringExtra(CUTOUT_PATH);
        openType = getIntent().getIntExtra(CUTOUT_TYPE, 0);
        // A missing path finishes the activity, because there is nothing to load.
        if (imagePath == null) {
            finish();
        }
        findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);

        findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);

        undoBtn = findViewById(AppResources.IdRes.btn_undo);
        undoBtn.setOnClickListener(this);
        // Both history buttons start dimmed to 0.4 alpha and disabled; onStackChanged enables them
        // once CutoutHistory reports entries.
        undoBtn.setAlpha(0.4f);
        undoBtn.setEnabled(false);
        redoBtn = findViewById(AppResources.IdRes.btn_redo);
        redoBtn.setOnClickListener(this);
        redoBtn.setAlpha(0.4f);
        redoBtn.setEnabled(false);

        alphaFrameLayout = findViewById(AppResources.IdRes.alpha_frame_layout);
        btnAlphaSwitch = findViewById(AppResources.IdRes.btn_alpha_switch);
        btnAlphaSwitch.setOnClickListener(this);
        btnAi = findViewById(AppResources.IdRes.btn_ai);
        btnAi.setOnClickListener(this);

        cutoutView = findViewById(AppResources.IdRes.cutout_view);
        // Zoom is limited to 0.3x to 4x, the pen width to 5dp to 60dp and the degree to 0dp to
        // 10dp, and both progress values start at 50.
        cutoutView.getConfigure()
            .setMaxScale(4f)
            .setMinScale(0.300f)
            .setMinPenSize(DensityUtils.dp2px(this, 5f))
            .setMaxPenSize(DensityUtils.dp2px(this, 60f))
            .setPenSizeProgress(50)
            .setMinDegree(DensityUtils.dp2px(this, 0f))
            .setMaxDegree(DensityUtils.dp2px(this, 10f))
            .setDegreeProgress(50);

        // The history is a process-wide singleton, so this activity registers itself here and
        // clears the singleton in onDestroy.
        CutoutHistory.getInstance().setListener(this);
        cutoutPenPreviewView = findViewById(AppResources.IdRes.pen_preview_view);
        cutoutShapeView = findViewById(AppResources.IdRes.cutout_shape_view);
        cutoutShapeView.setOnCutoutShapeChangeListener(this);

        // The busy state stays on until the bitmap is ready or the load fails and the activity
        // finishes.
        processing(true);
        final int maxSize = AppSettings.getInstance().getExportMinSize();
        // Skipping both Glide caches makes every launch decode the file afresh, and ARGB_8888
        // keeps an alpha channel for the transparent cutout. The target asks for a size of maxSize
        // by 1.
        Glide.with(this).asBitmap().load(imagePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888).into(new CustomTarget<Bitmap>(maxSize, 1) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mCurrentBitmap = resource;
                // The same bitmap instance feeds both editors, so switching tabs never triggers a
                // second decode.
                cutoutView.setOriginalBitmap(mCurrentBitmap);
                cutoutShapeView.setOriginalBitmap(mCurrentBitmap);
                processing(false);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // A decode failure closes the screen without setting a result.
                finish();
            }

            // Left empty, so the views keep their reference to the bitmap after Glide clears the
            // target.
            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        eraserBtn = findViewById(AppResources.IdRes.btn_eraser);
        eraserBtn.setOnClickListener(this);
        repairBtn = findViewById(AppResources.IdRes.btn_repair);
        repairBtn.setOnClickListener(this);
        layoutCutout = findViewById(AppResources.IdRes.layout_cutout);

        rvShape = findViewById(AppResources.IdRes.rv_shape);
        // The 10dp spacing is converted to pixels once and reused for the item gap and both edge
        // paddings.
        final int space = DensityUtils.dp2px(this, 10f);
        rvShape.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rvShape.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        rvShape.setLayoutManager(linearLayoutManager);
        // The ShapeAdapter constructor configures cutoutShapeView with the first shape, so
        // cutoutShapeView must already be looked up above this line.
        shapeAdapter = new ShapeAdapter(this);
        rvShape.setAdapter(shapeAdapter);

        CustomSeekBar sizeSeekBar = findViewById(AppResources.IdRes.seek_bar_size);
        CustomSeekBar degreeSeekBar = findViewById(AppResources.IdRes.seek_bar_degree);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        degreeSeekBar.setOnSeekBarChangeListener(this);

        degreeProgressTextView = findViewById(AppResources.IdRes.tv_degree_progress);
        sizeProgressTextView = findViewById(AppResources.IdRes.tv_size_progress);

        navigationLayout = findViewById(AppResources.IdRes.navigation_layout);
        navigationLayout.setOnNavigationClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_cutout;
    }

    /**
     * Files are named by the current millisecond time with no extension, for example
     * Cutout/1700000000000 for images or CustomSticker/1700000000000 for stickers.
     */
    protected String getOutputPath() {
        final String name = String.valueOf(System.currentTimeMillis());
        File cacheFile;
        if (openType == TYPE_CUTOUT_IMAGE) {
            cacheFile = new File(StoragePaths.getDirectory("Cutout"), name);
        } else {
            cacheFile = new File(StoragePaths.getDirectory("CustomSticker"), name);
        }
        File parentFile = cacheFile.getParentFile();
        // Creates the directory on first use; the result of mkdirs is not checked.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return cacheFile.getPath();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            processing(true);
            // The cutout and the PNG encoding run on the background executor, so large bitmaps do
            // not block the UI thread.
            BackgroundExecutor.get().execute(new Runnable() {
                @Override
                public void run() {
                    // The visible view decides the source: tab 0 shows cutoutView and tab 1 shows
                    // cutoutShapeView.
                    final Bitmap bitmap = cutoutView.getVisibility() == View.VISIBLE ? cutoutView.cutoutBitmap() : cutoutShapeView.cutoutBitmap();
                    final String cacheFile = getOutputPath();
                    // PNG is used because it keeps the transparency produced by the cutout.
                    Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.PNG;
                    BitmapUtils.saveBitmap(bitmap, new File(cacheFile), outputFormat, false);
                    // setResult and finish are called back on the UI thread, after the file has
                    // been written.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processing(false);
                            Intent intent = new Intent();
                            intent.putExtra(CUTOUT_PATH, cacheFile);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            });
        } else if (id == AppResources.IdRes.btn_undo) {
            // undo and redo return a cache file path for the state to restore, and cutoutView
            // reloads its content from that path.
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().undo());
        } else if (id == AppResources.IdRes.btn_redo) {
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().redo());
        } else if (id == AppResources.IdRes.btn_alpha_switch) {
            alphaFrameLayout.switchBackground();
            // The selected state mirrors the background style after the toggle, so the icon stays
            // in step with alphaFrameLayout.
            btnAlphaSwitch.setSelected(alphaFrameLayout.isBlackStyle());
        } else if (id == AppResources.IdRes.btn_ai) {
            RtlUtils.onAiButtonClick();
        } else if (id == AppResources.IdRes.btn_eraser) {
            // Each tap creates a new brush, swaps the highlighted background between the two pen
            // buttons and updates their text colours.
            cutoutView.setPen(new EraserBrush(this));
            eraserBtn.setBackgroundResource(AppResources.DrawableRes.bg_cutout_pen_selected);
            repairBtn.setBackground(null);
            eraserBtn.setTextColor(Color.WHITE);
            repairBtn.setTextColor(ContextCompat.getColor(this, AppResources.ColorRes.color_unselected));
        } else if (id == AppResources.IdRes.btn_repair) {
            cutoutView.setPen(new PaintBrush(this));
            eraserBtn.setBackground(null);
            repairBtn.setBackgroundResource(AppResources.DrawableRes.bg_cutout_pen_selected);
            eraserBtn.setTextColor(ContextCompat.getColor(this, AppResources.ColorRes.color_unselected));
            repairBtn.setTextColor(Color.WHITE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing matters because the history singleton outlives this activity and would
        // otherwise carry stale entries into the next cutout session.
        CutoutHistory.getInstance().clear();

        // The Segment directory is deleted on the background executor, keeping file I/O off the UI
        // thread during teardown.
        BackgroundExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                FileUtils.delete(new File(StoragePaths.getDirectory("Segment")));
            }
        });
    }

    /**
     * Empty callback; ShapeHolder.onClick also calls it directly after each change of action or
     * shape.
     */
    @Override
    public void onCutoutShapeChange() {

    }

    @Override
    public void onStackChanged(int undo, final int redo) {
        // A final copy is made so the inner Runnable can capture the undo count.
        final int finalUndo = undo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A button is enabled only when its count is positive; for example, undo=2 and
                // redo=0 gives a fully opaque undo button and a dimmed, disabled redo button.
                undoBtn.setEnabled(finalUndo > 0);
                undoBtn.setAlpha(finalUndo > 0 ? 1f : 0.4f);
                redoBtn.setEnabled(redo > 0);
                redoBtn.setAlpha(redo > 0 ? 1f : 0.4f);
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            // The displayed and stored value is progress + 1, so a bar position of 0 shows and
            // applies 1.
            sizeProgressTextView.setText(String.valueOf(progress + 1));
            // Only a drag by the user changes the configuration; programmatic progress updates
            // only change the label.
            if (fromUser) {
                cutoutView.getConfigure().setPenSizeProgress(progress + 1);
                // The preview stroke takes the pen size that the configuration computed from the
                // new progress, not the raw progress.
                cutoutPenPreviewView.setPaintStrokeWidth(cutoutView.getConfigure().getPenSize());
            }
        } else {
            degreeProgressTextView.setText(String.valueOf(progress + 1));
            if (fromUser) {
                cutoutView.getConfigure().setDegreeProgress(progress + 1);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            // The pen preview appears only while the size bar is being dragged and is hidden again
            // in onStopTrackingTouch.
            cutoutPenPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            cutoutPenPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationClick(int index) {
        // Tapping the tab that is already selected does nothing, so the views are not reset.
        if (navigationLayout.getSelectedIndex() == index) {
            return;
        }

        navigationLayout.selectItem(index);

        // Tab 0 shows the brush editor with its history, pen and background controls; tab 1 hides
        // them and shows the shape list and cutoutShapeView. The save action follows whichever
        // view is visible.
        if (index == 0) {
            undoBtn.setVisibility(View.VISIBLE);
            redoBtn.setVisibility(View.VISIBLE);
            layoutCutout.setVisibility(View.VISIBLE);
            rvShape.setVisibility(View.INVISIBLE);
            cutoutView.setVisibility(View.VISIBLE);
            btnAlphaSwitch.setVisibility(View.VISIBLE);
            btnAi.setVisibility(View.VISIBLE);
            alphaFrameLayout.setHideBackground(false);
            cutoutShapeView.setVisibility(View.GONE);
        } else if (index == 1) {
            undoBtn.setVisibility(View.INVISIBLE);
            redoBtn.setVisibility(View.INVISIBLE);
            layoutCutout.setVisibility(View.INVISIBLE);
            rvShape.setVisibility(View.VISIBLE);
            cutoutView.setVisibility(View.GONE);
            btnAlphaSwitch.setVisibility(View.GONE);
            btnAi.setVisibility(View.GONE);
            alphaFrameLayout.setHideBackground(true);
            cutoutShapeView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so the ad badge disappears as soon as the AI feature becomes
        // unlocked.
        btnAi.setShowAd(!RtlUtils.isAiUnlocked());
    }

    /**
     * The list has one more item than there are shapes: position 0 is the manual item and position
     * n shows shapes[n-1]. For example, 5 shapes give 6 items, and position 3 shows shapes[2].
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        private LayoutInflater layoutInflater;

        private List<ShapeEntity> shapes;

        public ShapeAdapter(Activity activity) {
            shapes = ShapeList.getShapes();
            // Starts in shape mode with the first entity, which is why the first shape appears
            // checked on open.
            cutoutShapeView.setAction(CutoutShapeView.ACTION_SHAPE);
            cutoutShapeView.setShapeEntity(shapes.get(0));
            layoutInflater = activity.getLayoutInflater();
        }

        void notifyCheckChanged() {
            // The "check" payload makes every visible item refresh only its selection state, not
            // rebind fully.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShapeHolder(layoutInflater.inflate(AppResources.LayoutRes.item_cutout_shape, parent, false));
        }

        // Position 0 is the extra item without a shape entity
        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
            holder.bind(position == 0 ? null : shapes.get(position - 1), position);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload, the call falls back to a full bind; any payload takes the
            // refresh-only path.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return shapes.size() + 1;
        }
    }

    private class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ShapeView shapeView;

        private ImageView ivIcon;

        private ShapeEntity shapeEntity;

        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(AppResources.IdRes.shape_view);
            ivIcon = itemView.findViewById(AppResources.IdRes.iv_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * A null entity marks the manual item, which shows the fixed "none" icon instead of a
         * shape preview.
         */
        public void bind(ShapeEntity shapeEntity, int position) {
            this.shapeEntity = shapeEntity;
            if (shapeEntity == null) {
                shapeView.setVisibility(View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(AppResources.DrawableRes.ic_cutout_shape_none);
            } else {
                shapeView.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.GONE);
                shapeView.setShapeEntity(shapeEntity);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1); then neither branch runs and only the
            // check states are refreshed. Tapping the manual item while already in manual mode
            // also skips the branch.
            int pos = getAdapterPosition();
            if (pos == 0 && cutoutShapeView.getAction() != CutoutShapeView.ACTION_MANUAL) {
                cutoutShapeView.setAction(CutoutShapeView.ACTION_MANUAL);
                onCutoutShapeChange();
            } else if (pos > 0) {
                cutoutShapeView.setAction(CutoutShapeView.ACTION_SHAPE);
                cutoutShapeView.setShapeEntity(shapeEntity);
                onCutoutShapeChange();
            }
            // Every item is refreshed, so the previously checked item unchecks as well as the new
            // one being checked.
            shapeAdapter.notifyCheckChanged();
        }

        /**
         * Position 0 is tinted as selected when the view is in manual mode. Any other item is
         * selected only in shape mode and only when its entity is the same instance (==) as the
         * current one.
         */
        public void refreshCheckState(int position) {
            if (position == 0) {
                ivIcon.setColorFilter(ContextCompat.getColor(CutoutActivity.this, cutoutShapeView.getAction() == CutoutShapeView.ACTION_MANUAL ? AppResources.ColorRes.color_selected : AppResources.ColorRes.color_unselected));
            } else {
                shapeView.setSelect(cutoutShapeView.getAction() == CutoutShapeView.ACTION_SHAPE && shapeEntity == cutoutShapeView.getShapeEntity());
            }
        }
    }
}
