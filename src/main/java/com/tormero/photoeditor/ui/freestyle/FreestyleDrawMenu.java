/*
 * Drives the freestyle drawing menu: it connects a title bar (back, save, undo, redo) and a bottom
 * panel (colors, stamp styles, pen types, eraser toggle, size/opacity seek bar) to a
 * DrawBlankView. Every choice is written into one shared PenConfigure or into the view's current
 * pen. The DrawHistory instance reports its stack counts through onStackChanged, which enables or
 * disables undo and redo. Undo and redo hand the history's result to the view as its cache file
 * path, and save flushes the history before storing the cache bitmap. Leaving while undo or redo
 * is available asks for confirmation first.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.Color;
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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.FreestyleActivity;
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

public class FreestyleDrawMenu extends MenuPage implements View.OnClickListener, DrawHistory.StackListener, SeekBarChangeListener {

    private FreestyleActivity mActivity;

    private DrawBlankView drawView;

    private View drawTitleView;
    private View btnUndo, btnRedo;
    private ImageView btnEraser;

    private ColorAdapter colorAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private DrawPenAdapter drawPenAdapter;

    /**
     * Pen that was active when the eraser was switched on; color and stamp selection restore it
     * when they leave eraser mode.
     */
    private Brush lastPen;
    private EraserBrush eraserPen;


    /**
     * Single configuration shared by the draw view and this menu, so seek bar and color changes
     * reach the pen without being copied.
     */
    private PenConfigure drawConfigure;


    private DoodleAdjustTypePopup doodleAdjustTypePopup;
    private DoodlePenPreviewView penPreviewView;
    private TextView tvAdjustType;
    private CustomSeekBar seekBar;
    private TextView tvProgressSize;


    public FreestyleDrawMenu(FreestyleActivity activity, DrawBlankView drawView) {
        super(activity);
        this.mActivity = activity;
        this.drawView = drawView;
        initView();
    }

    /**
     * The throttle check drops rapid repeat taps so only one exit dialog is opened at a time.
     */
    private void showExitDialog() {
        if (ClickThrottle.isClickAllowed()) {
            DialogExit dialog = DialogExit.create();
            dialog.setListener(new EmptyDialogHelper() {
                @Override
                public void noOp() {
                    // Discarding drops the whole history and clears the view's cache path before
                    // the menu is hidden, so nothing drawn is kept.
                    DrawHistory.getInstance().flush();
                    drawView.setCacheFilePath(null);
                    mActivity.hideMenu();
                }
            });
            dialog.show(mActivity.getSupportFragmentManager(), DialogExit.class.getSimpleName());
        }
    }

    @Override
    public int getHeight() {
        return DensityUtils.dpToPx(mActivity, 160);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.freestyle_draw_menu;
    }

    @Override
    public void hide() {
        // Reverses show(): the main freestyle title comes back, the draw title is removed, and
        // touches stop drawing.
        mActivity.findViewById(R.id.freestyle_title_layout).setVisibility(View.VISIBLE);
        drawTitleView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
    }

    @Override
    public void initView() {
        // The color array, the stamp styles and the pen list built here are captured by the
        // adapter callbacks below, so each callback sees these same lists.
        int[] colors = mActivity.getResources().getIntArray(R.array.draw_colors);
        List<BitmapPenStyle> styles = BitmapPenStyleManager.getInstance(mActivity).getStyles();
        List<Brush> pens = PenFactory.createPens(mActivity);
        eraserPen = new EraserBrush(mActivity);

        drawTitleView = mActivity.findViewById(R.id.draw_title_layout);
        drawTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume touches so they do not reach the views below the title bar
                return true;
            }
        });
        drawTitleView.findViewById(R.id.btn_draw_back).setOnClickListener(this);
        drawTitleView.findViewById(R.id.btn_draw_save).setOnClickListener(this);

        btnUndo = drawTitleView.findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed and disabled; onStackChanged turns them on once the history
        // has entries.
        btnUndo.setAlpha(0.4f);
        btnUndo.setEnabled(false);
        btnRedo = drawTitleView.findViewById(R.id.btn_redo);
        btnRedo.setOnClickListener(this);
        btnRedo.setAlpha(0.4f);
        btnRedo.setEnabled(false);

        // The default color is index 5 of the color array, which is why the color list is scrolled
        // to position 5 below; progress starts at 20 and opacity at 100.
        drawConfigure = new PenConfigure()
                .setMaxScale(4.0f)
                .setMinScale(0.3f)
                .setColor(colors[5])
                .setOpacity(100)
                .setBrushMinWidth(DensityUtils.dpToPx(mActivity, 2))
                .setBrushMaxWidth(DensityUtils.dpToPx(mActivity, 30))
                .setEffectMinWidth(DensityUtils.dpToPx(mActivity, 30))
                .setEffectMaxWidth(DensityUtils.dpToPx(mActivity, 60))
                .setProgress(20);
        drawView.setDrawConfigure(drawConfigure);
        drawView.setPen(pens.get(0));
        // Registers this menu for stack count callbacks from the shared history.
        DrawHistory.getInstance().setListener(this);


        penPreviewView = mActivity.findViewById(R.id.pen_preview_view);
        tvAdjustType = view.findViewById(R.id.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = view.findViewById(R.id.tv_progress_size);
        seekBar = view.findViewById(R.id.seek_bar);
        // The seek bar opens in size mode, so it shows the configured size progress, not the
        // opacity.
        seekBar.setProgress(drawConfigure.getProgress());
        seekBar.setOnSeekBarChangeListener(this);
        btnEraser = view.findViewById(R.id.btn_eraser);
        // Tint list gives the eraser icon the theme color when selected and white otherwise, so
        // setSelected alone shows eraser mode.
        ImageViewCompat.setImageTintList(btnEraser,
                StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(mActivity, R.color.theme_color), Color.WHITE));
        btnEraser.setOnClickListener(this);
        btnEraser.setSelected(false);
        final RecyclerView colorRecycler = view.findViewById(R.id.color_recycler_view);
        int space = DensityUtils.dpToPx(mActivity, 3);
        colorRecycler.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setAdapter(colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // The adapter marks as checked whichever color the shared configuration holds.
                return drawConfigure.getColor();
            }

            @Override
            public void onColorClick(int index, int newColor) {
                // Picking a color while erasing switches back to the pen saved before the eraser,
                // then refreshes the pen list so its check marks match.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                drawConfigure.setColor(newColor);
                colorAdapter.refreshCheckStates();
            }
        }));
        // Brings the default color (index 5) into view at the start of the list.
        colorLayoutManager.scrollToPositionWithOffset(5, 0);

        final int spacePx = DensityUtils.dpToPx(mActivity, 4);
        final RecyclerView bitmapRecycler = view.findViewById(R.id.bitmap_recycler_view);
        bitmapRecycler.addItemDecoration(new SpaceItemDecoration(spacePx, true, false, spacePx, spacePx));
        LinearLayoutManager bitmapLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        bitmapRecycler.setLayoutManager(bitmapLayoutManager);
        bitmapRecycler.setAdapter(drawBitmapAdapter = new DrawBitmapAdapter(mActivity, styles, new DrawBitmapAdapter.OnBitmapStyleSelectListener() {
            @Override
            public BitmapPenStyle getSelectedBitmapStyle() {
                // Returns null when the current pen is not a stamp brush, so no style is shown as
                // selected.
                return drawView.getPen() instanceof StampBrush
                        ? ((StampBrush) drawView.getPen()).getConfig() : null;
            }

            @Override
            public void onBitmapStyleSelected(BitmapPenStyle style) {
                // Selecting a style exits eraser mode the same way a color click does, restoring
                // lastPen first so the style is then applied to that pen.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }
                if (drawView.getPen() instanceof StampBrush) {
                    ((StampBrush) drawView.getPen()).setConfig(style);
                }
            }
        }));

        final int space8 = DensityUtils.dpToPx(mActivity, 8);
        RecyclerView penRecycler = view.findViewById(R.id.pen_recycler_view);
        penRecycler.addItemDecoration(new SpaceItemDecoration(space8, true, false, space8, space8));
        LinearLayoutManager penLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        penRecycler.setLayoutManager(penLayoutManager);
        penRecycler.setAdapter(drawPenAdapter = new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public Brush getSelectedPen() {
                return drawView.getPen();
            }

            @Override
            public void onPenSelected(Brush pen) {
                // Stamp brushes draw styles, not colors, so the color list is swapped for the
                // style list; any other pen shows the color list again.
                if (pen instanceof StampBrush) {
                    colorRecycler.setVisibility(View.GONE);
                    bitmapRecycler.setVisibility(View.VISIBLE);
                    StampBrush stampPen = ((StampBrush) pen);
                    // A stamp brush with no style yet gets the first style, so it never draws
                    // without one.
                    if (stampPen.getConfig() == null) {
                        stampPen.setConfig(styles.get(0));
                    }
                } else {
                    colorRecycler.setVisibility(View.VISIBLE);
                    bitmapRecycler.setVisibility(View.GONE);
                }
                // The chosen pen replaces the eraser directly, so the eraser is only deselected
                // here and lastPen is not restored.
                drawView.setPen(pen);
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }
            }
        }));
    }

    @Override
    public boolean onBackPressed() {
        // Available undo or redo means the drawing has changes, so the back press is consumed and
        // confirmation is asked; otherwise history and cache are cleared and false lets the caller
        // continue.
        boolean back = btnUndo.isEnabled() || btnRedo.isEnabled();
        if (back) {
            showExitDialog();
            return true;
        }
        // reset history and cache.
        DrawHistory.getInstance().flush();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_draw_back) {
            mActivity.onBackPressed();

        } else if (id == R.id.btn_undo) {
            // Passes the history's undo result to the view as its cache file path; redo below does
            // the same with the redo result.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());

        } else if (id == R.id.btn_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());

        } else if (id == R.id.btn_draw_save) {
            // Save flushes the history, writes the view's cache bitmap, then closes the menu.
            DrawHistory.getInstance().flush();
            drawView.saveCacheBitmap();
            mActivity.hideMenu();

        } else if (id == R.id.tv_adjust_type) {
            // The popup is created on first use and reused; its callback flips the seek bar
            // between size and opacity.
            if (doodleAdjustTypePopup == null) {
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.AdjustChangeListener() {
                    @Override
                    public void onChanged() {
                        // The label's current text is the mode: if it reads size, switch to
                        // opacity and load the opacity value, else switch back to size.
                        if (tvAdjustType.getText().equals(mActivity.getString(R.string.adjust_size))) {
                            tvAdjustType.setText(mActivity.getString(R.string.adjust_opacity));
                            seekBar.setProgress(drawConfigure.getOpacity());
                        } else {
                            tvAdjustType.setText(mActivity.getString(R.string.adjust_size));
                            seekBar.setProgress(drawConfigure.getProgress());
                        }
                    }
                });
            }
            // Passes the current mode label to the popup before it is shown anchored to the tapped
            // view.
            doodleAdjustTypePopup.setText(tvAdjustType.getText().equals(mActivity.getString(R.string.adjust_size))
                    ? mActivity.getString(R.string.adjust_size) : mActivity.getString(R.string.adjust_opacity));
            doodleAdjustTypePopup.show(v);

        } else if (id == R.id.btn_eraser) {
            // Turning the eraser on saves the current pen in lastPen; turning it off restores that
            // pen.
            if (!btnEraser.isSelected()) {
                lastPen = drawView.getPen();
                btnEraser.setSelected(true);
                drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                drawView.setPen(lastPen);
            }
            // The pen list is refreshed after both paths so its check state follows the view's
            // current pen.
            drawPenAdapter.refreshCheckStates();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvProgressSize.setText(String.valueOf(progress));
        // In size mode the progress updates the shared size and the preview stroke width; in
        // opacity mode it only sets opacity.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.adjust_size))) {
            drawConfigure.setProgress(progress);
            // Stamp brushes preview with the effect width (30 to 60 dp range) and other pens with
            // the brush width (2 to 30 dp range).
            penPreviewView.setPaintStrokeWidth((drawView.getPen() instanceof StampBrush)
                    ? drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
        } else {
            drawConfigure.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview shows only while dragging in size mode; opacity changes show no
        // preview.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.adjust_size))) {
            penPreviewView.setPaintStrokeWidth((drawView.getPen() instanceof StampBrush)
                    ? drawConfigure.getEffectWidth() : drawConfigure.getBrushWidth());
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.adjust_size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int undoStackCount, final int redoStackCount) {
        // runOnUiThread runs the button updates on the UI thread, so the history may report from
        // any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnUndo.setAlpha(undoStackCount > 0 ? 1.0f : 0.4f);
                btnUndo.setEnabled(undoStackCount > 0);
                btnRedo.setAlpha(redoStackCount > 0 ? 1.0f : 0.4f);
                btnRedo.setEnabled(redoStackCount > 0);
            }
        });
    }

    @Override
    public void show() {
        // Swaps the main freestyle title for the draw title and lets touches draw on the view.
        mActivity.findViewById(R.id.freestyle_title_layout).setVisibility(View.GONE);
        drawTitleView.setVisibility(View.VISIBLE);
        drawView.setDrawEnable(true);
    }
}
