/*
 * Runs the photo editor's cutout screen, where one of two tabs is shown: a brush tab that edits
 * the activity's current bitmap on CutoutView with an eraser or repair pen, and a shape tab that
 * cuts the same bitmap with CutoutShapeView using a preset shape or a hand-drawn outline.
 * Navigation clicks switch which view is visible. The confirm and save-sticker actions then check
 * cutoutView's visibility to pick the source, render the cutout on the background executor and
 * return to the UI thread with the result. Undo and redo go through the CutoutHistory singleton,
 * which reports stack sizes back through onStackChanged and is cleared when the view is destroyed.
 * Each tab keeps its own save-sticker flag: saving turns it off and a later edit on that tab turns
 * it back on.
 */
package com.tormero.photoeditor.fragment;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogErrorTip;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.ui.drawable.TabNotchDrawable;
import com.tormero.photoeditor.ui.editor.cutout.CutoutEditMenu;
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

public class CutoutFragment extends BaseFragment implements View.OnClickListener,
        CutoutHistory.StackListener, CutoutShapeView.OnCutoutShapeChangeListener, NavigationClickListener,
        SeekBarChangeListener {

    /**
     * Set in onAttach by casting the context, so the host must be a PhotoEditorActivity or
     * attaching throws ClassCastException.
     */
    private PhotoEditorActivity mActivity;

    private AlphaFrameLayout alphaFrameLayout;
    private ImageView btnAlphaSwitch;
    private AiSegmentButton btnAi;

    private CutoutView cutoutView;
    private DoodlePenPreviewView cutoutPenPreviewView;
    private CutoutShapeView cutoutShapeView;

    private ImageView undoBtn;
    private ImageView redoBtn;
    private ImageView saveStickerBtn;
    private LinearLayout layoutSaveStickerTips;

    private TextView eraserBtn;
    private TextView repairBtn;

    private LinearLayout layoutCutout;
    private RecyclerView rvShape;

    private NavigationLayout navigationLayout;

    private CutoutEditMenu cutoutEditMenu;

    private DialogErrorTip dialogErrorTip;
    private ShapeAdapter shapeAdapter;

    private TextView degreeProgressTextView;
    private TextView sizeProgressTextView;

    /**
     * The brush tab's save-sticker flag, kept separately so that switching tabs restores the
     * button state of the tab being shown.
     */
    private boolean cutoutCanSaveSticker = true;
    /**
     * The shape tab's save-sticker flag, with the same role as the brush tab's flag.
     */
    private boolean shapeCanSaveSticker = true;

    /**
     * Kept in a field so that hiding the tips can cancel the bobbing animation started when they
     * were shown.
     */
    private ValueAnimator animator;
    /**
     * Milliseconds for each half-cycle of the tips animation; the reverse repeat mode makes one
     * full bob take twice this.
     */
    private static final int DURATION = 500;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_cutout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 49 that carries data is used, and the selected
        // photo's data is handed to the edit menu as a custom image.
        if (requestCode == 49 && resultCode == Activity.RESULT_OK && data != null) {
            Photo selectImagePath = data.getParcelableExtra("key_selected_photo");
            if (selectImagePath != null) {
                // The menu exists only after confirm has been pressed once, so a result arriving
                // before that is dropped.
                if (cutoutEditMenu != null) {
                    cutoutEditMenu.setCustomImagePath(selectImagePath.getData());
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onBack() {
        // An open edit menu takes the back press first: it is closed and the fragment stays.
        if (cutoutEditMenu != null && cutoutEditMenu.isShow()) {
            cutoutEditMenu.hide();
            return true;
        }
        // The first back press shows the exit dialog and consumes the event. Accepting the dialog
        // sets the inherited agreeExit flag and calls back again, and that second call returns
        // false so the back navigation goes ahead.
        if (!agreeExit) {
            showExitDialog(new EmptyDialogHelper() {
                @Override
                public void noOp() {
                    agreeExit = true;
                    onBackPressed();
                }
            });
        }
        return !agreeExit;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onBindView(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Consuming every touch on the root keeps touches from falling through to whatever lies
        // underneath this fragment.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        undoBtn = view.findViewById(AppResources.IdRes.btn_undo);
        undoBtn.setOnClickListener(this);
        // Undo starts disabled and dimmed to 0.4 alpha; onStackChanged enables it once the history
        // has entries.
        undoBtn.setAlpha(0.4f);
        undoBtn.setEnabled(false);

        redoBtn = view.findViewById(AppResources.IdRes.btn_redo);
        redoBtn.setOnClickListener(this);
        redoBtn.setAlpha(0.4f);
        redoBtn.setEnabled(false);

        saveStickerBtn = view.findViewById(AppResources.IdRes.btn_save_sticker);
        layoutSaveStickerTips = view.findViewById(AppResources.IdRes.layout_save_sticker_tips);
        saveStickerBtn.setOnClickListener(this);
        layoutSaveStickerTips.setOnClickListener(this);

        alphaFrameLayout = view.findViewById(AppResources.IdRes.alpha_frame_layout);
        btnAlphaSwitch = view.findViewById(AppResources.IdRes.btn_alpha_switch);
        btnAlphaSwitch.setOnClickListener(this);

        btnAi = view.findViewById(AppResources.IdRes.btn_ai);
        btnAi.setOnClickListener(this);

        cutoutView = view.findViewById(AppResources.IdRes.cutout_view);
        // Sets zoom to 0.3x–4x, pen size to 5–60 dp and degree to 0–10 dp, with both progress
        // values starting at 50.
        cutoutView.getConfigure()
                .setMaxScale(4.0F)
                .setMinScale(0.3F)
                .setMinPenSize(DensityUtils.dp2px(mActivity, 5.0F))
                .setMaxPenSize(DensityUtils.dp2px(mActivity, 60.0F))
                .setPenSizeProgress(50)
                .setMinDegree(DensityUtils.dp2px(mActivity, 0.0F))
                .setMaxDegree(DensityUtils.dp2px(mActivity, 10.0F))
                .setDegreeProgress(50);
        cutoutView.setOriginalBitmap(mActivity.getCurrentBitmap());
        // Registers this fragment as the listener of the shared history singleton, which is how
        // undo/redo button states get updated.
        CutoutHistory.getInstance().setListener(this);

        cutoutPenPreviewView = view.findViewById(AppResources.IdRes.cutout_pen_preview);

        cutoutShapeView = view.findViewById(AppResources.IdRes.cutout_shape_view);
        cutoutShapeView.setOnCutoutShapeChangeListener(this);
        // Both views get the same current bitmap, so either tab starts from the same image.
        cutoutShapeView.setOriginalBitmap(mActivity.getCurrentBitmap());

        eraserBtn = view.findViewById(AppResources.IdRes.btn_eraser);
        eraserBtn.setOnClickListener(this);

        repairBtn = view.findViewById(AppResources.IdRes.btn_repair);
        repairBtn.setOnClickListener(this);

        layoutCutout = view.findViewById(AppResources.IdRes.layout_cutout);

        rvShape = view.findViewById(AppResources.IdRes.rv_shape);
        int recyclerMargin = DensityUtils.dp2px(mActivity, 10.0F);
        rvShape.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                RecyclerView.HORIZONTAL, false);
        rvShape.addItemDecoration(new SpaceItemDecoration(recyclerMargin, true,
                false, recyclerMargin, recyclerMargin));
        rvShape.setLayoutManager(layoutManager);
        // The adapter constructor sets cutoutShapeView's initial action and shape, so it must be
        // created after cutoutShapeView is looked up above.
        shapeAdapter = new ShapeAdapter(mActivity);
        rvShape.setAdapter(shapeAdapter);

        CustomSeekBar strokeWidthSeekBar = view.findViewById(AppResources.IdRes.seek_bar_size);
        CustomSeekBar degreeSeekBar = view.findViewById(AppResources.IdRes.seek_bar_degree);
        strokeWidthSeekBar.setOnSeekBarChangeListener(this);
        degreeSeekBar.setOnSeekBarChangeListener(this);

        degreeProgressTextView = view.findViewById(AppResources.IdRes.tv_degree_progress);
        sizeProgressTextView = view.findViewById(AppResources.IdRes.tv_size_progress);

        navigationLayout = view.findViewById(AppResources.IdRes.navigation_layout);
        navigationLayout.setOnNavigationClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_confirm) {
            // The processing indicator is turned off inside the UI-thread callback after the
            // cutout bitmap is rendered.
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // cutoutView is visible only on the brush tab, so visibility tells which
                    // view's cutout to render.
                    if (cutoutView.getVisibility() == View.VISIBLE) {
                        final Bitmap bitmap = cutoutView.cutoutBitmap();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                // A new menu is built on each confirm, replacing the one onBack
                                // and onActivityResult refer to.
                                cutoutEditMenu = new CutoutEditMenu(mActivity, CutoutFragment.this);
                                cutoutEditMenu.show(bitmap);
                            }
                        });
                    } else {
                        final Bitmap bitmap = cutoutShapeView.cutoutBitmap();
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.processing(false);
                                cutoutEditMenu = new CutoutEditMenu(mActivity, CutoutFragment.this);
                                cutoutEditMenu.show(bitmap);
                            }
                        });
                    }
                }
            });
        } else if (id == AppResources.IdRes.btn_undo) {
            // undo() returns a cache file path for the restored state, which cutoutView loads;
            // redo below works the same way.
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().undo());
        } else if (id == AppResources.IdRes.btn_redo) {
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().redo());
        } else if (id == AppResources.IdRes.btn_save_sticker) {
            saveBitmapToSticker();
        } else if (id == AppResources.IdRes.layout_save_sticker_tips) {
            showSaveStickerTips(false);
        } else if (id == AppResources.IdRes.btn_alpha_switch) {
            alphaFrameLayout.switchBackground();
            // The selected state mirrors the background style, so the button shows as selected
            // when the black style is active.
            btnAlphaSwitch.setSelected(alphaFrameLayout.isBlackStyle());
        } else if (id == AppResources.IdRes.btn_ai) {
            RtlUtils.startAiSegment();
        } else if (id == AppResources.IdRes.btn_eraser) {
            // A new brush instance is set on each tap, and the two buttons' background and text
            // colour are swapped to show which pen is active.
            cutoutView.setPen(new EraserBrush(mActivity));
            eraserBtn.setBackgroundResource(AppResources.DrawableRes.bg_cutout_pen_selected);
            repairBtn.setBackground(null);
            eraserBtn.setTextColor(Color.WHITE);
            repairBtn.setTextColor(ContextCompat.getColor(mActivity, AppResources.ColorRes.color_unselected));
        } else if (id == AppResources.IdRes.btn_repair) {
            cutoutView.setPen(new PaintBrush(mActivity));
            eraserBtn.setBackground(null);
            repairBtn.setBackgroundResource(AppResources.DrawableRes.bg_cutout_pen_selected);
            eraserBtn.setTextColor(ContextCompat.getColor(mActivity, AppResources.ColorRes.color_unselected));
            repairBtn.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onCutoutShapeChange() {
        // Any shape change allows saving again on the shape tab, after an earlier save had
        // disabled it.
        shapeCanSaveSticker = true;
        saveStickerBtn.setEnabled(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared history singleton so undo entries do not carry over to the next time
        // this screen opens.
        CutoutHistory.getInstance().clear();
    }

    @Override
    public void onNavigationClick(int position) {
        // A tap on the tab that is already selected does nothing, which avoids redoing the
        // visibility changes.
        if (navigationLayout.getSelectedIndex() == position) {
            return;
        }
        navigationLayout.selectItem(position);
        // Tab 0 is the brush mode: undo/redo, the pen controls, cutoutView, the alpha switch and
        // the AI button are shown, the checker background is visible and the shape list is hidden.
        if (position == 0) {
            undoBtn.setVisibility(View.VISIBLE);
            redoBtn.setVisibility(View.VISIBLE);
            layoutCutout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space, so the bottom panel does not
            // change height when tabs switch.
            rvShape.setVisibility(View.INVISIBLE);

            cutoutView.setVisibility(View.VISIBLE);
            btnAlphaSwitch.setVisibility(View.VISIBLE);
            btnAi.setVisibility(View.VISIBLE);

            alphaFrameLayout.setHideBackground(false);

            cutoutShapeView.setVisibility(View.GONE);
            // Restores this tab's own save-sticker state instead of the state left by the other
            // tab.
            saveStickerBtn.setEnabled(cutoutCanSaveSticker);
        } else if (position == 1) {
            undoBtn.setVisibility(View.INVISIBLE);
            redoBtn.setVisibility(View.INVISIBLE);
            layoutCutout.setVisibility(View.INVISIBLE);
            rvShape.setVisibility(View.VISIBLE);

            cutoutView.setVisibility(View.GONE);
            btnAlphaSwitch.setVisibility(View.GONE);
            btnAi.setVisibility(View.GONE);

            alphaFrameLayout.setHideBackground(true);

            cutoutShapeView.setVisibility(View.VISIBLE);
            saveStickerBtn.setEnabled(shapeCanSaveSticker);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            // Displayed and applied values are shifted by one so a zero progress never gives a
            // zero setting; for example, progress 49 shows and applies 50.
            sizeProgressTextView.setText(String.valueOf(progress + 1));
            // Only changes made by the user are written to the configuration; changes made in code
            // just update the label.
            if (fromUser) {
                cutoutView.getConfigure().setPenSizeProgress(progress + 1);
                // The preview circle takes the pen size the configuration derived from the new
                // progress, so it matches the real brush width.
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
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so the AI button's ad badge follows the current ad-free state.
        btnAi.setShowAd(!RtlUtils.isAdFree());
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // Posted with runOnUiThread so the button updates run on the UI thread whichever thread
        // reports the stack change.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoBtn.setEnabled(undoCount > 0);
                // The alpha of 1.0 or 0.4 matches the initial 0.4 set in onBindView for an empty
                // stack.
                undoBtn.setAlpha(undoCount > 0 ? 1.0F : 0.4F);
                redoBtn.setEnabled(redoCount > 0);
                redoBtn.setAlpha(redoCount > 0 ? 1.0F : 0.4F);
                // Any history change, including undo and redo, counts as an edit and enables
                // saving again on the brush tab.
                cutoutCanSaveSticker = true;
                saveStickerBtn.setEnabled(true);
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The pen preview is shown only while the size bar is dragged; the degree bar has no
        // preview.
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            cutoutPenPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == AppResources.IdRes.seek_bar_size) {
            cutoutPenPreviewView.setVisibility(View.GONE);
        }
    }

    /**
     * Lists a leading manual-outline item followed by one item per preset shape, so adapter
     * position n shows shapes[n - 1].
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeHolder> {

        private LayoutInflater inflater;

        /**
         * The first entry becomes the default shape in the constructor, so this list must not be
         * empty or get(0) throws.
         */
        private List<ShapeEntity> shapes = ShapeList.getShapes();

        public ShapeAdapter(@NonNull Activity activity) {
            // Starts the shape view in preset-shape mode with the first shape, which makes item 1
            // appear selected on first bind.
            cutoutShapeView.setAction(CutoutShapeView.ACTION_SHAPE);
            cutoutShapeView.setShapeEntity(shapes.get(0));
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // One more than the shape count, for the manual item at position 0.
            return shapes.size() + 1;
        }

        @NonNull
        @Override
        public ShapeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShapeHolder(inflater.inflate(AppResources.LayoutRes.item_cutout_shape, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position) {
            // Position 0 binds a null shape, which the holder treats as the manual-outline item.
            holder.bind(position == 0 ? null : shapes.get(position - 1), position);
        }

        @Override
        public void onBindViewHolder(@NonNull ShapeHolder holder, int position, @NonNull List<Object> payloads) {
            // A call with a payload, such as the "check" payload, only re-tints the selection and
            // does not rebind the shape; a full bind happens only with no payload.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        private void notifyCheckChanged() {
            // Refreshes the selection state of every item, since selecting one item can deselect
            // any other.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ShapeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Null for the manual item at position 0, otherwise the preset shape this item shows.
         */
        private ShapeEntity shapeEntity;
        private ShapeView shapeView;
        private ImageView ivIcon;

        public ShapeHolder(@NonNull View itemView) {
            super(itemView);
            shapeView = itemView.findViewById(AppResources.IdRes.shape_view);
            ivIcon = itemView.findViewById(AppResources.IdRes.iv_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(ShapeEntity shapeEntity, int position) {
            this.shapeEntity = shapeEntity;
            if (shapeEntity == null) {
                shapeView.setVisibility(View.GONE);
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(AppResources.DrawableRes.ic_cutout_action);
            } else {
                shapeView.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.GONE);
                shapeView.setShapeEntity(shapeEntity);
            }
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the item is not in the adapter; that value
            // matches neither branch, so only the check state is refreshed.
            int position = getAdapterPosition();
            // Re-tapping the manual item when manual mode is already active changes nothing and
            // does not re-enable saving.
            if (position == 0 && cutoutShapeView.getAction() != CutoutShapeView.ACTION_MANUAL) {
                cutoutShapeView.setAction(CutoutShapeView.ACTION_MANUAL);
                onCutoutShapeChange();
            } else if (position > 0) {
                // Choosing a preset always reapplies the shape and enables saving, even if that
                // shape was already selected.
                cutoutShapeView.setAction(CutoutShapeView.ACTION_SHAPE);
                cutoutShapeView.setShapeEntity(this.shapeEntity);
                onCutoutShapeChange();
            }
            shapeAdapter.notifyCheckChanged();
        }

        public void refreshCheckState(int position) {
            if (position == 0) {
                // The manual item's icon is tinted with the selected colour only while the shape
                // view is in manual mode.
                ivIcon.setColorFilter(ContextCompat.getColor(mActivity, cutoutShapeView.getAction() == CutoutShapeView.ACTION_MANUAL
                        ? AppResources.ColorRes.color_selected : AppResources.ColorRes.color_unselected));
            } else {
                // Shape entities are compared by reference, so an item is selected only when it
                // holds the same object the shape view has and preset mode is on.
                shapeView.setSelect(cutoutShapeView.getAction() == CutoutShapeView.ACTION_SHAPE
                        && shapeEntity == cutoutShapeView.getShapeEntity());
            }
        }
    }

    private void saveBitmapToSticker() {
        // Only the current tab's flag is cleared, so the other tab can still save until it is
        // used.
        if (navigationLayout.getSelectedIndex() == 0) {
            cutoutCanSaveSticker = false;
        } else {
            shapeCanSaveSticker = false;
        }
        saveStickerBtn.setEnabled(false);
        // Hides the save-sticker tips and stops their animation before saving.
        showSaveStickerTips(false);
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Reads the visible view, as the confirm action does, to pick which cutout to
                // render.
                Bitmap bitmap = cutoutView.getVisibility() == View.VISIBLE ?
                        cutoutView.cutoutBitmap() : cutoutShapeView.cutoutBitmap();
                String path = getStickerOutputPath();
                // The result is written as PNG, which keeps the transparent areas of the cutout.
                BitmapUtils.saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.PNG, false);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        ToastUtils.showShort(mActivity, mActivity.getString(AppResources.StringRes.save_sticker_success));
                        // Posts a fresh holder on the main-thread bus after the file is written.
                        MainThreadBus.getInstance().post(HolderFactory.create());
                    }
                });
            }
        });
    }

    private void showSaveStickerTips(boolean show) {
        if (show) {
            // The tips are shown only while the stored setting still allows it, and the setting is
            // cleared right after, so they appear at most once.
            if (!AppSettings.getInstance().isShowSaveStickerTips()) {
                return;
            }
            layoutSaveStickerTips.setVisibility(View.VISIBLE);
            layoutSaveStickerTips.setBackground(new TabNotchDrawable(mActivity));
            // Animates translationY between 0 and 10 pixels and back, with 10000 repeats, which
            // gives a long-running bobbing motion.
            animator = ValueAnimator.ofInt(0, 10);
            animator.setRepeatCount(10000);
            animator.setRepeatMode(ValueAnimator.REVERSE);
            animator.setDuration(DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    layoutSaveStickerTips.setTranslationY(value);
                }
            });
            animator.start();
            AppSettings.getInstance().setShowSaveStickerTips(false);
        } else {
            // Hiding also clears the setting, so dismissing the tips keeps them from being shown
            // again.
            AppSettings.getInstance().setShowSaveStickerTips(false);
            layoutSaveStickerTips.setVisibility(View.GONE);
            // The animator exists only if the tips were shown earlier, hence the null check.
            if (animator != null) {
                animator.cancel();
                animator.removeAllListeners();
            }
        }
    }

    protected String getStickerOutputPath() {
        // The file name is the current time in milliseconds, so two saves within the same
        // millisecond would get the same path.
        String fileName = String.valueOf(System.currentTimeMillis());
        File outputNoMediaFile = new File(StoragePaths.resolvePath("CustomSticker"), fileName);
        File output = outputNoMediaFile.getParentFile();
        // Creates the CustomSticker directory on first use so that the bitmap write has a parent
        // folder.
        if (!output.exists()) {
            output.mkdirs();
        }
        return outputNoMediaFile.getPath();
    }
}
