/*
 * Runs a doodle tool over the template editor. A title bar offers back, save, undo and redo, and a
 * bottom panel holds a size/opacity seek bar, an eraser toggle and horizontal lists of colours,
 * stamp bitmap styles and pens. Every control writes into one PenConfigure shared with the
 * DrawBlankView, or swaps the Brush set on that view. The DrawHistory singleton reports its stack
 * sizes through onStackChanged, which enables undo and redo. Those enabled states then decide
 * whether leaving asks for confirmation. Undo, redo and exit all work by handing the draw view a
 * cache file path, or null when history is flushed.
 */
package com.tormero.photoeditor.ui.template;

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
import com.tormero.photoeditor.activity.TemplateActivity;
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
 * Acts as its own click, history-stack and seek-bar listener, so all three kinds of event share
 * the fields below.
 */
public class TemplateDrawMenu extends MenuPage implements View.OnClickListener, DrawHistory.StackListener, SeekBarChangeListener {
    private View drawTitleView;
    private DrawBlankView drawView;
    private DoodlePenPreviewView penPreviewView;

    private TemplateActivity mActivity;
    private PenConfigure drawConfigure;
    /**
     * Holds the pen that was active before the eraser was turned on, so it can be restored. It
     * stays null until the eraser is first selected.
     */
    private Brush lastPen;
    private EraserBrush eraserPen;
    private DrawPenAdapter drawPenAdapter;
    private DrawBitmapAdapter drawBitmapAdapter;
    private ColorAdapter colorAdapter;
    /**
     * Created lazily on the first tap of the adjust-type label and reused after that.
     */
    private DoodleAdjustTypePopup doodleAdjustTypePopup;

    private ImageView btnEraser;
    private View btnUndo, btnRedo;
    private TextView tvAdjustType, tvProgressSize;
    private CustomSeekBar seekBar;

    public TemplateDrawMenu(TemplateActivity activity) {
        super(activity);
        this.mActivity = activity;
        this.initView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.menu_template_draw;
    }

    @Override
    public boolean onBackPressed() {
        // Either button being enabled means history holds undo or redo entries, so the user is
        // asked before the strokes are dropped. Returning true consumes the back press.
        if (btnUndo.isEnabled() || btnRedo.isEnabled()) {
            showExitDialog();
            return true;
        }
        // With nothing to undo or redo, history is flushed and the cached drawing path cleared.
        // Returning false lets the activity carry on with its own back handling.
        DrawHistory.getInstance().flush();
        drawView.setCacheFilePath((String) null);
        return false;
    }

    private void showExitDialog() {
        // The dialog is shown only when ClickThrottle allows the click, which keeps quick repeated
        // taps from stacking several dialogs.
        if(ClickThrottle.isClickAllowed()) {
            final DialogExit dialog = DialogExit.create();
            dialog.setListener(new EmptyDialogHelper() {
                @Override
                public void noOp() {
                    // Discards the session the same way as an empty back press, but also hides the
                    // menu, because the back press that opened the dialog was consumed.
                    DrawHistory.getInstance().flush();
                    drawView.setCacheFilePath((String) null);
                    mActivity.hideMenu();
                }
            });
            dialog.show(mActivity.getSupportFragmentManager(), DialogExit.class.getSimpleName());
        }
    }

    @Override
    public int getHeight() {
        // Fixed 160dp panel height, converted to pixels for the current density.
        return DensityUtils.dp2px(mActivity, 160);
    }

    @Override
    public void show() {
        drawTitleView.setVisibility(View.VISIBLE);
        // Strokes are accepted only while this menu is showing; hide turns them off again.
        drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        drawTitleView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
    }

    @Override
    public void initView() {
        int[] colors = mActivity.getResources().getIntArray(R.array.draw_colors);
        List<BitmapPenStyle> penStyles = BitmapPenStyleManager.getInstance(mActivity).getStyles();
        List<Brush> pens = PenFactory.createPens(mActivity);
        this.eraserPen = new EraserBrush(mActivity);

        this.drawTitleView = mActivity.findViewById(R.id.draw_title_layout);
        // 拦截事件
        this.drawTitleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps taps on empty parts of the title bar from falling
                // through to the draw view underneath.
                return true;
            }
        });
        this.drawTitleView.findViewById(R.id.btn_back).setOnClickListener(this);
        this.drawTitleView.findViewById(R.id.btn_save).setOnClickListener(this);
        this.btnUndo = this.drawTitleView.findViewById(R.id.btn_undo);
        this.btnUndo.setOnClickListener(this);
        // Undo and redo start dimmed and disabled, and only onStackChanged turns them on once
        // history has entries.
        this.btnUndo.setAlpha(0.4F);
        this.btnUndo.setEnabled(false);
        this.btnRedo = this.drawTitleView.findViewById(R.id.btn_redo);
        this.btnRedo.setOnClickListener(this);
        this.btnRedo.setAlpha(0.4F);
        this.btnRedo.setEnabled(false);

        this.drawView = this.mActivity.findViewById(R.id.draw_view);
        // Colour defaults to index 5 of draw_colors, so that array needs at least six entries.
        // Brush widths range from 2 to 30dp and stamp effect widths from 30 to 60dp. The seek
        // bar's progress is stored here and later read back as either width.
        this.drawConfigure = (new PenConfigure()).setMaxScale(4.0F).setMinScale(0.3F)
                .setColor(colors[5]).setOpacity(100)
                .setBrushMinWidth(DensityUtils.dp2px(mActivity, 2.0F))
                .setBrushMaxWidth(DensityUtils.dp2px(mActivity, 30.0F))
                .setEffectMinWidth(DensityUtils.dp2px(mActivity, 30.0F))
                .setEffectMaxWidth(DensityUtils.dp2px(mActivity, 60.0F))
                .setProgress(20);
        this.drawView.setDrawConfigure(this.drawConfigure);
        // The first pen from the factory is the default, so the factory must return at least one
        // pen.
        this.drawView.setPen(pens.get(0));
        DrawHistory.getInstance().setListener(this);

        this.penPreviewView = this.mActivity.findViewById(R.id.pen_preview_view);

        // The title bar, draw view and preview are found in the activity, while these controls
        // come from this menu's own inflated view.
        tvAdjustType = view.findViewById(R.id.tv_adjust_type);
        tvAdjustType.setOnClickListener(this);
        tvProgressSize = view.findViewById(R.id.tv_progress_size);
        seekBar = view.findViewById(R.id.seek_bar);
        seekBar.setProgress(this.drawConfigure.getProgress());
        seekBar.setOnSeekBarChangeListener(this);

        this.btnEraser = (ImageView)view.findViewById(R.id.btn_eraser);
        // The tint is built from colorPrimary and white, so the icon changes colour with the
        // eraser's selected state.
        ImageViewCompat.setImageTintList(this.btnEraser,
                StateDrawableUtil.createTextColorStateList(ContextCompat.getColor(mActivity, R.color.colorPrimary), Color.WHITE));
        this.btnEraser.setOnClickListener(this);
        this.btnEraser.setSelected(false);

        RecyclerView colorRecycler = (RecyclerView)view.findViewById(R.id.color_recycler);
        int spaceSize = DensityUtils.dp2px(mActivity, 3.0F);
        colorRecycler.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false, spaceSize, spaceSize));
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayoutManager);
        colorRecycler.setAdapter(this.colorAdapter = (new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                return drawConfigure.getColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // Picking a colour while erasing leaves eraser mode first, restoring the saved pen
                // and refreshing the pen list's highlight. The new colour then applies to a
                // drawing pen.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                    drawView.setPen(lastPen);
                    drawPenAdapter.refreshCheckStates();
                }

                drawConfigure.setColor(color);
                colorAdapter.refreshCheckStates();
            }
        })));
        // Scrolls the colour list so the default colour at index 5 is the first item visible.
        colorLayoutManager.scrollToPositionWithOffset(5, 0);

        int spacing = DensityUtils.dp2px(mActivity, 4.0F);
        RecyclerView bitmapRecycler = (RecyclerView) view.findViewById(R.id.bitmap_recycler);
        bitmapRecycler.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        bitmapRecycler.setLayoutManager(new LinearLayoutManager(mActivity, 0, false));
        bitmapRecycler.setAdapter(this.drawBitmapAdapter = (new DrawBitmapAdapter(mActivity, penStyles,
                new DrawBitmapAdapter.OnBitmapStyleSelectListener(){

                    @Override
                    public BitmapPenStyle getSelectedBitmapStyle() {
                        // Only stamp brushes carry a bitmap style; any other pen reports no
                        // selection.
                        if(drawView.getPen() instanceof StampBrush){
                            StampBrush pen = (StampBrush) drawView.getPen();
                            return pen.getConfig();
                        }
                        return null;
                    }

                    @Override
                    public void onBitmapStyleSelected(BitmapPenStyle style) {
                        if (btnEraser.isSelected()) {
                            btnEraser.setSelected(false);
                            drawView.setPen(lastPen);
                            drawPenAdapter.refreshCheckStates();
                        }

                        // The style is applied only when the current pen is a stamp brush. With
                        // another pen the tap does nothing beyond leaving eraser mode.
                        if(drawView.getPen() instanceof StampBrush){
                            StampBrush pen = (StampBrush) drawView.getPen();
                            pen.setConfig(style);
                        }

                    }
                })));

        RecyclerView penRecycler = (RecyclerView)view.findViewById(R.id.pen_recycler);
        int penSpace = DensityUtils.dp2px(mActivity, 8.0F);
        penRecycler.addItemDecoration(new SpaceItemDecoration(penSpace, true, false, penSpace, penSpace));
        LinearLayoutManager penLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        penRecycler.setLayoutManager(penLayoutManager);
        penRecycler.setAdapter(this.drawPenAdapter = (new DrawPenAdapter(mActivity, pens, new DrawPenAdapter.OnPenSelectListener() {
            @Override
            public Brush getSelectedPen() {
                return drawView.getPen();
            }

            @Override
            public void onPenSelected(Brush pen) {
                // Stamp pens swap the colour list for the bitmap-style list. A stamp with no style
                // yet gets the first style, so penStyles must not be empty.
                if (pen instanceof StampBrush){
                    colorRecycler.setVisibility(View.GONE);
                    bitmapRecycler.setVisibility(View.VISIBLE);
                    StampBrush p = (StampBrush) pen;
                    if(p.getConfig() == null){
                        p.setConfig(penStyles.get(0));
                    }

                }else{
                    colorRecycler.setVisibility(View.VISIBLE);
                    bitmapRecycler.setVisibility(View.GONE);
                }
                drawView.setPen(pen);
                // Choosing a pen ends eraser mode without updating lastPen. lastPen is overwritten
                // the next time the eraser is switched on.
                if (btnEraser.isSelected()) {
                    btnEraser.setSelected(false);
                }

            }
        })));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // Routes through the activity's back handling instead of hiding the menu directly.
            mActivity.onBackPressed();
        } else if(id == R.id.btn_undo) {
            // DrawHistory returns the cache file path of the state to show, and the draw view
            // reloads from it; redo works the same way in the other direction.
            this.drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if(id == R.id.btn_redo) {
            this.drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if(id == R.id.btn_save) {
            // Flushes history before saving, so the undo and redo stacks do not outlive the saved
            // bitmap.
            DrawHistory.getInstance().flush();
            this.drawView.saveCacheBitmap();
            mActivity.hideMenu();
        } else if(id == R.id.tv_adjust_type) {
            if (doodleAdjustTypePopup == null) {
                // onChanged flips the label between size and opacity and loads the matching stored
                // value into the seek bar. The label text itself is the mode state.
                doodleAdjustTypePopup = new DoodleAdjustTypePopup(mActivity, new DoodleAdjustTypePopup.AdjustChangeListener() {
                    @Override
                    public void onChanged() {
                        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                            tvAdjustType.setText(mActivity.getString(R.string.opacity));
                            seekBar.setProgress(drawConfigure.getOpacity());
                        } else {
                            tvAdjustType.setText(mActivity.getString(R.string.size));
                            seekBar.setProgress(drawConfigure.getProgress());
                        }
                    }
                });
            }
            // Tells the popup which mode is current, based on the label text.
            if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
                doodleAdjustTypePopup.setText(mActivity.getString(R.string.size));
            } else {
                doodleAdjustTypePopup.setText(mActivity.getString(R.string.opacity));
            }
            doodleAdjustTypePopup.show(v);
        } else if(id == R.id.btn_eraser) {
            // Turning the eraser on saves the current pen into lastPen; turning it off puts that
            // pen back.
            if (!btnEraser.isSelected()) {
                lastPen = this.drawView.getPen();
                btnEraser.setSelected(true);
                this.drawView.setPen(eraserPen);
            } else {
                btnEraser.setSelected(false);
                this.drawView.setPen(lastPen);
            }
            drawPenAdapter.refreshCheckStates();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvProgressSize.setText(String.valueOf(progress));
        // The mode is read from the label text. In size mode the progress is stored and the
        // preview stroke shows the effect width for stamp pens or the brush width otherwise. In
        // opacity mode the same number is stored as opacity.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            this.drawConfigure.setProgress(progress);
            float penWidth = 0;
            if (this.drawView.getPen() instanceof StampBrush) {
                penWidth = this.drawConfigure.getEffectWidth();
            } else {
                penWidth = this.drawConfigure.getBrushWidth();
            }
            penPreviewView.setPaintStrokeWidth(penWidth);
        } else {
            this.drawConfigure.setOpacity(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The size preview appears only while dragging in size mode, and onStopTrackingTouch hides
        // it again.
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            float penWidth = 0;
            if (this.drawView.getPen() instanceof StampBrush) {
                penWidth = this.drawConfigure.getEffectWidth();
            } else {
                penWidth = this.drawConfigure.getBrushWidth();
            }
            penPreviewView.setPaintStrokeWidth(penWidth);
            penPreviewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tvAdjustType.getText().equals(mActivity.getString(R.string.size))) {
            penPreviewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int undoCount, final int redoCount) {
        // Posts to the UI thread, so the history callback may be fired from any thread.
        this.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A count above zero enables the button at full alpha, and zero dims it to 0.4 and
                // disables it. onBackPressed reads these enabled states.
                TemplateDrawMenu.this.btnUndo.setAlpha(undoCount > 0 ? 1.0F : 0.4F);
                TemplateDrawMenu.this.btnUndo.setEnabled(undoCount > 0);
                TemplateDrawMenu.this.btnRedo.setAlpha(redoCount > 0 ? 1.0F : 0.4F);
                TemplateDrawMenu.this.btnRedo.setEnabled(redoCount > 0);
            }
        });
    }
}
