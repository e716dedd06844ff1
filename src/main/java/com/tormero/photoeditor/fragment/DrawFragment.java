/*
 * Runs a doodle editor over the host activity's current bitmap and hands the drawn result back to
 * it. onBindView builds one shared PenConfigure, gives the DrawView its first pen and the original
 * bitmap, registers for DrawHistory stack changes, and wires three horizontal lists (colors, stamp
 * styles, pens) whose callbacks read and switch the view's pen and the shared configuration. The
 * seek bar edits either stroke size or opacity, chosen by the text of the adjust-type label. Undo
 * and redo counts from the singleton history set the enabled state of those buttons, which then
 * decides whether back asks to confirm and whether save renders a new bitmap on a background
 * thread.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.DrawBitmapAdapter;
import com.tormero.photoeditor.adapter.DrawPenAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;
import com.tormero.photoeditor.popup.DoodleAdjustTypePopup;
import com.tormero.photoeditor.view.DoodlePenPreviewView;
import com.tormero.photoeditor.view.draw.BitmapPenStyle;
import com.tormero.photoeditor.view.draw.BitmapPenStyleManager;
import com.tormero.photoeditor.view.draw.DrawHistory;
import com.tormero.photoeditor.view.draw.DrawView;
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

public class DrawFragment extends BaseFragment implements View.OnClickListener, DrawHistory.StackListener,
        SeekBarChangeListener {
    private DrawView drawView;
    private View btnUndo;
    private View btnRedo;
    private ImageView btnEraser;
    private TextView tvAdjustType;
    private TextView tvProgressSize;
    private CustomSeekBar seekBar;
    private PhotoEditorActivity mActivity;
    /**
     * Pen that was active before the eraser was switched on, restored when the eraser is turned
     * off or a color or stamp style is picked. It stays null until the eraser is first selected,
     * and every restore path first checks that the eraser is selected.
     */
    private Brush lastPen;
    private ColorAdapter colorAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private DrawPenAdapter drawPenAdapter;
    /**
     * Single configuration shared by the draw view and all three list callbacks, so a color, size
     * or opacity change applies to whichever pen is active.
     */
    private PenConfigure drawConfigure;
    private EraserBrush eraserPen;
    private DoodlePenPreviewView penPreviewView;
    private DoodleAdjustTypePopup doodleAdjustTypePopup;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_draw;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a PhotoEditorActivity; every later call
        // into the activity relies on this cast.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onBack() {
        // An enabled undo or redo button is the only sign of unsaved edits, because onStackChanged
        // keeps both in step with the history counts.
        boolean hasEdit = btnUndo.isEnabled() || btnRedo.isEnabled();
        if (hasEdit) {
            // On the first press the exit dialog is shown and true is returned. The dialog's
            // callback sets agreeExit and calls onBackPressed again, so the second pass returns
            // false.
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
        } else {
            // With nothing to undo or redo, back is never intercepted.
            return false;
        }
    }

    @Override
    protected void onBindView(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Consume all touches so they do not reach the views below this fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Resources resources = mActivity.getResources();
        // The default color is taken from index 5, so the draw_colors array must hold at least six
        // entries or this throws.
        int[] colors = resources.getIntArray(AppResources.ArrayRes.draw_colors);
        List<BitmapPenStyle> bitmapPenStyles = BitmapPenStyleManager.getInstance(mActivity).getStyles();
        List<Brush> penList = PenFactory.createPens(mActivity);
        eraserPen = new EraserBrush(mActivity);
        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        btnUndo = view.findViewById(AppResources.IdRes.btn_undo);
        btnUndo.setOnClickListener(this);
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = view.findViewById(AppResources.IdRes.btn_redo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);
        drawView = view.findViewById(AppResources.IdRes.draw_view);
        // Width limits are converted from dp to pixels: ordinary brushes range from 2 to 30 dp and
        // stamp effects from 30 to 60 dp, while progress 20 and opacity 100 are the starting seek
        // bar values.
        drawConfigure = new PenConfigure().setMaxScale(4.0f).setMinScale(0.3f)
                .setColor(colors[5]).setOpacity(100)
                .setBrushMinWidth(DensityUtils.dipToPx(mActivity, 2f))
                .setBrushMaxWidth(DensityUtils.dipToPx(mActivity, 30f))
                .setEffectMinWidth(DensityUtils.dipToPx(mActivity, 30f))
                .setEffectMaxWidth(DensityUtils.dipToPx(mActivity, 60f))
                .setProgress(20);
        drawView.setDrawConfigure(drawConfigure);

        // The pen list must not be empty. Its first entry starts active and is the one the pen
        // list shows as checked through getSelectedPen.
        Brush brush = penList.get(0);
        drawView.setPen(brush);
        Bitmap preEditBitmap = mActivity.getCurrentBitmap();
        drawView.setOriginalBitmap(preEditBitmap);
        // Registered after the view has its bitmap, so stack changes from now on drive the undo
        // and redo buttons.
        DrawHistory.getInstance().setListener(this);

        penPreviewView = view.findViewById(AppResources.IdRes.pen_preview_view);
        tvAdjustType = view.findViewById(AppResources.IdRes.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = view.findViewById(AppResources.IdRes.tv_progress_size);
        seekBar = view.findViewById(AppResources.IdRes.seek_bar);
        seekBar.setProgress(drawConfigure.getProgress());
        seekBar.setOnSeekBarChangeListener(this);
        btnEraser = view.findViewById(AppResources.IdRes.btn_eraser);
        // The tint list switches the eraser icon between the theme color and white by state, and
        // setSelected below is what changes that state.
        ImageViewCompat.setImageTintList(btnEraser, StateDrawableUtil.createTextColorStateList(
                ContextCompat.getColor(mActivity, AppResources.ColorRes.theme_color), Color.WHITE));
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);
        RecyclerView drawColorRecycler = view.findViewById(AppResources.IdRes.color_recycler);
        int space = DensityUtils.dipToPx(mActivity, 3f);
        drawColorRecycler.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        LinearLayoutManager colorManager = new LinearLayoutManager(mActivity,
                RecyclerView.HORIZONTAL, false);
        drawColorRecycler.setLayoutManager(colorManager);
        colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorClick(int lastColor, int newColor) {
                // Picking a color while erasing first turns the eraser off and brings back the
                // previous pen. Otherwise the new color would go to the configuration while the
                // eraser stays active.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                drawConfigure.setColor(newColor);
                colorAdapter.refreshCheckStates();
            }
        });
        drawColorRecycler.setAdapter(colorAdapter);
        // Scrolls to index 5, the same position as the default color, so the preselected swatch is
        // on screen.
        colorManager.scrollToPositionWithOffset(5, 0);

        int bitmapSpace = DensityUtils.dipToPx(mActivity, 4f);
        RecyclerView bitmapRecycler = view.findViewById(AppResources.IdRes.bitmap_recycler);
        bitmapRecycler.addItemDecoration(new SpaceItemDecoration(bitmapSpace, true, false, bitmapSpace, bitmapSpace));
        LinearLayoutManager bitmapPenManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        bitmapRecycler.setLayoutManager(bitmapPenManager);
        drawBitmapAdapter = new DrawBitmapAdapter(mActivity, bitmapPenStyles, new DrawBitmapAdapter.OnBitmapStyleSelectListener() {
            @Override
            public BitmapPenStyle getSelectedBitmapStyle() {
                // The selected style exists only while a stamp brush is active. For any other pen
                // this returns null.
                if (drawView.getPen() instanceof StampBrush) {
                    StampBrush stampPen = (StampBrush) drawView.getPen();
                    return stampPen.getConfig();
                }
                return null;
            }

            @Override
            public void onBitmapStyleSelected(BitmapPenStyle bitmapPenStyle) {
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                // Only a stamp brush takes the style. If the restored pen is not a stamp, the tap
                // has no effect on the pen.
                Brush pen = drawView.getPen();
                if (pen instanceof StampBrush) {
                    ((StampBrush) pen).setConfig(bitmapPenStyle);
                }
            }
        });
        bitmapRecycler.setAdapter(drawBitmapAdapter);

        int penSpace = DensityUtils.dipToPx(mActivity, 8f);
        RecyclerView drawPenRecycler = view.findViewById(AppResources.IdRes.pen_recycler);
        drawPenRecycler.addItemDecoration(new SpaceItemDecoration(penSpace, true, false, penSpace, penSpace));
        drawPenRecycler.setLayoutManager(new LinearLayoutManager(
                mActivity, RecyclerView.HORIZONTAL, false));
        drawPenAdapter = new DrawPenAdapter(mActivity, penList, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public Brush getSelectedPen() {
                return drawView.getPen();
            }

            @Override
            public void onPenSelected(Brush usePen) {
                // Stamp pens use bitmap styles instead of colors, so the two lists swap
                // visibility. A stamp that has no style yet gets the first one, which requires the
                // style list to be non-empty.
                if (usePen instanceof StampBrush) {
                    drawColorRecycler.setVisibility(View.GONE);
                    bitmapRecycler.setVisibility(View.VISIBLE);
                    StampBrush stampPen = (StampBrush) usePen;
                    BitmapPenStyle config = stampPen.getConfig();
                    if (config == null) {
                        stampPen.setConfig(bitmapPenStyles.get(0));
                    }
                } else {
                    drawColorRecycler.setVisibility(View.VISIBLE);
                    bitmapRecycler.setVisibility(View.GONE);
                }
                // The chosen pen replaces the eraser directly. lastPen is left as is and is
                // overwritten the next time the eraser is turned on.
                drawView.setPen(usePen);
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }
            }
        });
        drawPenRecycler.setAdapter(drawPenAdapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_undo) {
            // The value returned by the history's undo, and by redo below, is given to the draw
            // view as its cache file path, which replaces what it shows.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (id == AppResources.IdRes.btn_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (id == AppResources.IdRes.btn_save) {
            // With undo disabled there is nothing to apply, so the screen closes without
            // rendering. agreeExit is set first so onBack does not show the exit dialog.
            if (!btnUndo.isEnabled()) {
                agreeExit = true;
                onBackPressed();
                return;
            }
            agreeExit = true;
            // The processing indicator stays up while the background thread renders the bitmap. It
            // is hidden on the UI thread just before the activity receives the result and the
            // fragment closes.
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap newBitmap = drawView.createSaveBitmap();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(newBitmap);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == AppResources.IdRes.tv_adjust_type) {
            // The popup is created once and reused. Its onChanged switches the label between size
            // and opacity and loads the seek bar with the matching stored value, so it jumps to
            // the other setting instead of keeping the old number.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.AdjustChangeListener() {
                    @Override
                    public void onChanged() {
                        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.adjust_size))) {
                            tvAdjustType.setText(mActivity.getString(AppResources.StringRes.adjust_opacity));
                            seekBar.setProgress(drawConfigure.getOpacity());
                        } else {
                            tvAdjustType.setText(mActivity.getString(AppResources.StringRes.adjust_size));
                            seekBar.setProgress(drawConfigure.getProgress());
                        }
                    }
                });
            }
            // The current mode is stored only in the label text, so the popup is told which mode
            // is active before it is shown.
            if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.adjust_size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(AppResources.StringRes.adjust_size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(AppResources.StringRes.adjust_opacity));
            }
            doodleAdjustTypePopup.show(v);
        } else if (id == AppResources.IdRes.btn_eraser) {
            if (!btnEraser.isSelected()) {
                // The active pen is saved before the eraser replaces it, and the pen list is
                // refreshed below so its check marks match the pen now in use.
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            drawPenAdapter.refreshCheckStates();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The history is a singleton, so it is cleared here or the undo steps would carry over
        // into the next drawing session.
        DrawHistory.getInstance().clear();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The number shows the raw progress value in both modes. Which setting receives it depends
        // on the label text.
        tvProgressSize.setText(String.valueOf(progress));
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.adjust_size))) {
            drawConfigure.setProgress(progress);
            // Stamp brushes use the effect width range and every other pen uses the brush width
            // range, so the preview matches the stroke the active pen will draw.
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof StampBrush ?
                    drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
        } else {
            drawConfigure.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview appears only while dragging in size mode. In opacity mode it is
        // neither shown here nor hidden in onStopTrackingTouch.
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.adjust_size))) {
            penPreviewView.setPaintStrokeWidth(drawView.getPen() instanceof StampBrush ?
                    drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(AppResources.StringRes.adjust_size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(int undoCount, int redoCount) {
        // runOnUiThread lets the history report changes from any thread. The button updates run on
        // the main thread, immediately if already there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty stack dims its button to 40% opacity and disables it. For example,
                // after one undo from a single stroke, undoCount 0 and redoCount 1 leave only redo
                // active.
                btnUndo.setAlpha(undoCount > 0 ? 1 : 0.4f);
                btnUndo.setEnabled(undoCount > 0);
                btnRedo.setAlpha(redoCount > 0 ? 1 : 0.4f);
                btnRedo.setEnabled(redoCount > 0);
            }
        });
    }
}
