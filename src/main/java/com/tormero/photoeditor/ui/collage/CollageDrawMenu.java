/*
 * Runs the doodle menu for a collage: it builds one shared PenConfigure and hands it and a
 * starting pen to the DrawBlankView, then wires the color list, bitmap-style list, pen list,
 * eraser toggle and a seek bar that edits either size or opacity. Turning the eraser on stores the
 * active pen in lastPen, and choosing a color or style while erasing puts that pen back.
 * DrawHistory reports its stack sizes through onStackChanged, which enables or dims undo and redo.
 * Back, save and the exit dialog all flush the history; save keeps the drawing through
 * saveCacheBitmap, while the other two clear the cache path.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ClickThrottle;
import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.DrawBitmapAdapter;
import com.tormero.photoeditor.adapter.DrawPenAdapter;
import com.tormero.photoeditor.dialog.DialogExit;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.popup.DoodleAdjustTypePopup;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.DoodlePenPreviewView;
import com.tormero.photoeditor.view.draw.BitmapPenStyle;
import com.tormero.photoeditor.view.draw.BitmapPenStyleManager;
import com.tormero.photoeditor.view.draw.DrawBlankView;
import com.tormero.photoeditor.view.draw.DrawHistory;
import com.tormero.photoeditor.view.draw.PenConfigure;
import com.tormero.photoeditor.view.draw.PenFactory;
import com.tormero.photoeditor.view.draw.brush.Brush;
import com.tormero.photoeditor.view.draw.brush.EraserBrush;
import com.tormero.photoeditor.view.draw.brush.StampBrush;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

/**
 * Which value the seek bar edits is decided only by comparing tvAdjustType's text with the
 * doodle_size string, so that label is the mode state for every seek bar callback.
 */
public class CollageDrawMenu extends MenuPage implements View.OnClickListener, DrawHistory.StackListener, SeekBarChangeListener {
    private CollageActivity mActivity;
    private PenConfigure drawConfigure;
    private DrawBlankView drawView;
    private View drawTitleView;
    private View btnUndo;
    private View btnRedo;
    private ImageView btnEraser;
    private TextView tvAdjustType;
    private TextView tvProgressSize;
    private CustomSeekBar seekBar;

    private DrawPenAdapter drawPenAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private EraserBrush eraserPen;
    private ColorAdapter colorAdapter;
    private DoodlePenPreviewView penPreviewView;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    /**
     * Pen that was active when the eraser was turned on; it stays null until the eraser is first
     * selected, and turning the eraser off or picking a color or style restores it.
     */
    private Brush lastPen;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.collage_draw_menu;
    }

    public CollageDrawMenu(CollageActivity activity, DrawBlankView drawView) {
        super(activity);
        this.mActivity = activity;
        this.drawView = drawView;
        initView();
    }

    @Override
    public int getHeight() {
        // Fixed menu height of 160dp converted to pixels for this screen's density.
        return DensityUtils.dpToPx(mActivity, 160);
    }

    @Override
    public void initView() {
        // The color array needs at least six entries, because index 5 is both the starting pen
        // color and the starting scroll position of the color list.
        int[] ints = mActivity.getResources().getIntArray(AppResources.ArrayRes.draw_colors);
        final List<BitmapPenStyle> bitmapPenStyles = BitmapPenStyleManager.getInstance(mActivity).getStyles();
        final List<Brush> pens = PenFactory.createPens(mActivity);
        eraserPen = new EraserBrush(mActivity);
        drawTitleView = mActivity.findViewById(AppResources.IdRes.draw_title_layout);
        // Returning true consumes every touch on the title bar, so those touches are not handled
        // as drawing input.
        drawTitleView.setOnTouchListener((v, event) -> true);
        drawTitleView.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        drawTitleView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        btnUndo = drawTitleView.findViewById(AppResources.IdRes.btn_undo);
        btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed to 0.4 alpha and disabled; only onStackChanged enables them,
        // once DrawHistory reports a nonzero size.
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = drawTitleView.findViewById(AppResources.IdRes.btn_redo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);
        // Zoom ranges from 0.3 to 4, opacity starts at 100 and size progress at 20; plain brushes
        // use the 2–30dp width range and stamp effects use the 30–60dp range, and PenConfigure
        // turns the progress value into a width.
        drawConfigure = new PenConfigure()
                .setMaxScale(4)
                .setMinScale(0.3f)
                .setColor(ints[5])
                .setOpacity(100)
                .setBrushMinWidth(DensityUtils.dpToPx(mActivity, 2))
                .setBrushMaxWidth(DensityUtils.dpToPx(mActivity, 30))
                .setEffectMinWidth(DensityUtils.dpToPx(mActivity, 30))
                .setEffectMaxWidth(DensityUtils.dpToPx(mActivity, 60))
                .setProgress(20);
        drawView.setDrawConfigure(drawConfigure);
        drawView.setPen(pens.get(0));
        // Registering here lets every later DrawHistory change reach onStackChanged and update the
        // undo and redo buttons.
        DrawHistory.getInstance().setListener(this);
        penPreviewView =  mActivity.findViewById(AppResources.IdRes.pen_preview_view);

        tvAdjustType = view.findViewById(AppResources.IdRes.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize =view.findViewById(AppResources.IdRes.tv_progress_size);
        seekBar = view.findViewById(AppResources.IdRes.seek_bar);
        // The seek bar starts in size mode, showing the configured progress of 20.
        seekBar.setProgress(drawConfigure.getProgress());
        seekBar.setOnSeekBarChangeListener(this);
        // eraser
        btnEraser = view.findViewById(AppResources.IdRes.btn_eraser);
        // Gives the eraser icon a tint that follows its selected state, using the eraser_selected
        // color when selected and -1 otherwise.
        ImageViewCompat.setImageTintList(btnEraser, StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(mActivity, AppResources.ColorRes.eraser_selected), -1));
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);
        // color
        RecyclerView colors = view.findViewById(AppResources.IdRes.color_recycler_view);
        int spaceSize = DensityUtils.dpToPx(mActivity, 3);
        colors.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false, spaceSize, spaceSize));
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        colors.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter(mActivity, ints, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorClick(int pos, int color) {
                // Choosing a color while erasing first turns the eraser off and restores lastPen,
                // so the new color goes to a drawing pen and the pen list's check marks match the
                // restored pen.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                drawConfigure.setColor(color);
                colorAdapter.refreshCheckStates();
            }
        });
        colors.setAdapter(colorAdapter);
        // Scrolls so that index 5, the starting color, sits at the left edge.
        layoutManager.scrollToPositionWithOffset(5, 0);
        // effects
        int bitmaoPadding = DensityUtils.dpToPx(mActivity, 4);
        final RecyclerView drawBitmap = view.findViewById(AppResources.IdRes.draw_bitmap_recycler_view);
        drawBitmap.addItemDecoration(new SpaceItemDecoration(bitmaoPadding,true, false, bitmaoPadding, bitmaoPadding));
        LinearLayoutManager drawBitmapLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        drawBitmap.setLayoutManager(drawBitmapLayoutManager);
        drawBitmapAdapter = new DrawBitmapAdapter(mActivity, bitmapPenStyles, new DrawBitmapAdapter.OnBitmapStyleSelectListener() {
            @Override
            public BitmapPenStyle getSelectedBitmapStyle() {
                // A style is reported only while a StampBrush is active; for any other pen this
                // returns null.
                BitmapPenStyle style = null;
                Brush pen = drawView.getPen();
                if (pen instanceof StampBrush) {
                    style = ((StampBrush) pen).getConfig();
                }
                return style;
            }

            @Override
            public void onBitmapStyleSelected(BitmapPenStyle style) {
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                // The style is applied only if the current pen, possibly just restored from
                // lastPen, is a StampBrush; otherwise the choice has no effect on drawing.
                Brush pen = drawView.getPen();
                if (pen instanceof StampBrush) {
                    ((StampBrush) pen).setConfig(style);
                }
            }
        });
        drawBitmap.setAdapter(drawBitmapAdapter);

        int padding = DensityUtils.dpToPx(mActivity, 8);
        RecyclerView pen = view.findViewById(AppResources.IdRes.pen_recycler_view);
        pen.addItemDecoration(new SpaceItemDecoration(padding, true, false, padding, padding));
        LinearLayoutManager penLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        pen.setLayoutManager(penLayoutManager);
        drawPenAdapter = new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public Brush getSelectedPen() {
                return drawView.getPen();
            }

            @Override
            public void onPenSelected(Brush pen) {
                // Stamp pens show the style list instead of the color list, and a stamp with no
                // style gets the first style, so bitmapPenStyles must not be empty.
                if (pen instanceof StampBrush) {
                    colors.setVisibility(View.GONE);
                    drawBitmap.setVisibility(View.VISIBLE);
                    StampBrush stampPen = (StampBrush) pen;
                    if (stampPen.getConfig() == null) {
                        stampPen.setConfig(bitmapPenStyles.get(0));
                    }
                } else {
                    colors.setVisibility(View.VISIBLE);
                    drawBitmap.setVisibility(View.GONE);
                }
                drawView.setPen(pen);
                // Choosing a pen while erasing only clears the eraser mark; lastPen is left
                // unchanged because the chosen pen has already replaced the eraser.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }
            }
        });
        pen.setAdapter(drawPenAdapter);
    }

    private void showExitDialog() {
        // The click throttle stops rapid repeated back presses from opening more than one exit
        // dialog.
        if (ClickThrottle.isClickAllowed()) {
            DialogExit dialog = DialogExit.create();
            dialog.setListener(new EmptyDialogHelper() {
                @Override
                public void noOp() {
                    // This callback drops all undo and redo steps, clears the view's cache path
                    // and closes the menu without saving the drawing.
                    DrawHistory.getInstance().flush();
                    drawView.setCacheFilePath(null);
                    mActivity.hideMenu();
                }
            });
            dialog.show(mActivity.getSupportFragmentManager(),  DialogExit.class.getSimpleName());
        }
    }

    @Override
    public void show() {
        drawTitleView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        drawTitleView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
    }

    @Override
    public boolean onBackPressed() {
        // A back press is consumed only when there are undo or redo steps, and then the exit
        // dialog is shown. With an empty history, the history is flushed, the cache is cleared and
        // false is returned so the caller handles the back press.
        boolean intercept = true;
        if (!btnUndo.isEnabled() && !btnRedo.isEnabled()) {
            intercept = false;
            DrawHistory.getInstance().flush();
            drawView.setCacheFilePath(null);
        } else {
            showExitDialog();
        }
        return intercept;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            // The back button goes through the activity's back handling instead of closing the
            // menu directly.
            mActivity.onBackPressed();
        } else if (id == AppResources.IdRes.btn_undo) {
            // Undo and redo return a cache file path, and the view redraws from that file.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (id == AppResources.IdRes.btn_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (id == AppResources.IdRes.btn_save) {
            // Flushes the history and saves the cache bitmap before hiding the menu, so the
            // drawing is kept when the menu closes.
            DrawHistory.getInstance().flush();
            drawView.saveCacheBitmap();
            mActivity.hideMenu();
        } else if (id == AppResources.IdRes.tv_adjust_type) {
            // The popup is created on first use and reused afterwards; its onChanged callback
            // switches between size and opacity.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.AdjustChangeListener() {
                    @Override
                    public void onChanged() {
                        // Switching modes reloads the seek bar with the stored value for the new
                        // mode; for example, moving from size at 20 to opacity shows the opacity
                        // value, 100 at first.
                        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.doodle_size))) {
                            tvAdjustType.setText(mActivity.getString(AppResources.StringRes.doodle_opacity));
                            seekBar.setProgress(drawConfigure.getOpacity());
                        } else {
                            tvAdjustType.setText(mActivity.getString(AppResources.StringRes.doodle_size));
                            seekBar.setProgress(drawConfigure.getProgress());
                        }
                    }
                });
            }
            // The popup is told the current mode before it appears, so it can offer the other one.
            if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.doodle_size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(AppResources.StringRes.doodle_size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(AppResources.StringRes.doodle_opacity));
            }
            doodleAdjustTypePopup.show(v);
        } else if (id == AppResources.IdRes.btn_eraser) {
            if (!btnEraser.isSelected()) {
                // The current pen is saved before the eraser replaces it, so turning the eraser
                // off can return to it.
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            // Refreshes the pen list so its check marks follow drawView.getPen(), whether that is
            // the eraser or the restored pen.
            drawPenAdapter.refreshCheckStates();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // The label shows the raw progress in both modes.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.doodle_size))) {
            drawConfigure.setProgress(progress);
            // The preview width is read after setProgress so it reflects the new value, using the
            // effect range for stamps and the brush range for other pens.
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof StampBrush ? drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
        } else {
            drawConfigure.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        // The width preview is shown only in size mode and only while the thumb is being dragged;
        // opacity mode shows no preview.
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.doodle_size))) {
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof StampBrush ? drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.doodle_size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(int undoSize, int redoSize) {
        // Posting to the UI thread lets DrawHistory report from any thread while the button
        // changes still run on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnUndo.setAlpha(undoSize > 0 ? 1 : 0.4f);
                btnUndo.setEnabled(undoSize > 0);
                btnRedo.setAlpha(redoSize > 0 ? 1 : 0.4f);
                btnRedo.setEnabled(redoSize > 0);
            }
        });
    }
}
