/*
 * Connects three cutout panels to the shared StickerView: a title bar with undo and redo, a
 * pen-size slider, and an eraser/brush menu. The constructor looks up each panel under rootView
 * and sets the slider from the sticker view's stored width progress. It also highlights the eraser
 * tab. Clicks either switch the sticker view's eraser type (0 for eraser, 1 for brush) or send
 * undo and redo to its current doodle sticker. show hides or reveals all three panels together.
 */
package com.tormero.photoeditor.ui.editor.overlay;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.BottomMenu;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.DoodleSticker;

public class CutoutMenu implements View.OnClickListener{

    private PhotoEditorActivity mActivity;
    private StickerView stickerView;

    private ViewGroup layoutCutoutTitle;
    private ViewGroup layoutCutoutSeekbar;
    private ViewGroup layoutCutoutMenu;

    private CustomSeekBar seekBarPenSize;
    private TextView tvPenSize;
    private ImageView btnEraserUndo, btnEraserRedo;

    private BottomMenu bottomMenuEraser;
    private BottomMenu bottomMenuBrush;

    public CutoutMenu(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        this.mActivity = activity;
        this.stickerView = stickerView;

        layoutCutoutTitle = (ViewGroup) rootView.findViewById(IdRes.layout_cutout_title);
        // Returning true marks every touch on the panel as handled, so taps and drags on it are
        // not passed to the views underneath. The same pattern is repeated for the slider and menu
        // panels below.
        layoutCutoutTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        btnEraserUndo = (ImageView) layoutCutoutTitle.findViewById(IdRes.btn_eraser_undo);
        btnEraserUndo.setOnClickListener(this);
        btnEraserRedo = (ImageView) layoutCutoutTitle.findViewById(IdRes.btn_eraser_redo);
        btnEraserRedo.setOnClickListener(this);

        layoutCutoutSeekbar = (ViewGroup) rootView.findViewById(IdRes.layout_cutout_seekbar);
        layoutCutoutSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        seekBarPenSize = (CustomSeekBar) layoutCutoutSeekbar.findViewById(IdRes.seekbar_pen_size);
        // The slider starts at the sticker view's current width progress, so reopening the panel
        // shows the width already in use.
        seekBarPenSize.setProgress(stickerView.getPaintWidthProgress());
        seekBarPenSize.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Each slider change updates both the number label and the sticker view's paint
                // width, so the two stay in step while dragging.
                tvPenSize.setText(String.valueOf(progress));
                stickerView.setPaintWidthProgress(progress);
            }
            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        tvPenSize = (TextView) layoutCutoutSeekbar.findViewById(IdRes.tv_pen_size);

        layoutCutoutMenu = (ViewGroup) rootView.findViewById(IdRes.layout_cutout_menu);
        layoutCutoutMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        bottomMenuEraser = layoutCutoutMenu.findViewById(IdRes.bottom_menu_eraser);
        bottomMenuEraser.setOnClickListener(this);
        bottomMenuBrush = layoutCutoutMenu.findViewById(IdRes.bottom_menu_brush);
        bottomMenuBrush.setOnClickListener(this);

        // On construction the eraser tab is highlighted and the brush tab is not.
        TabLayoutUtils.setMenuSelected(activity, bottomMenuEraser, true);
        TabLayoutUtils.setMenuSelected(activity, bottomMenuBrush, false);

    }

    /**
     * isShown is true only when the menu and all of its ancestors are visible and attached, so a
     * hidden parent also gives false.
     */
    public boolean isShow(){
        return layoutCutoutMenu != null && layoutCutoutMenu.isShown();
    }

    /**
     * All three panels always change together. GONE removes them from layout rather than just
     * making them invisible.
     */
    public void show(boolean show){
        int visible = show? View.VISIBLE : View.GONE;
        layoutCutoutTitle.setVisibility(visible);
        layoutCutoutSeekbar.setVisibility(visible);
        layoutCutoutMenu.setVisibility(visible);
    }

    /**
     * Dispatches on the clicked view's id. The eraser and brush entries swap which tab is
     * highlighted and then set eraser type 0 or 1.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.bottom_menu_eraser){
            TabLayoutUtils.setMenuSelected(mActivity, bottomMenuEraser, true);
            TabLayoutUtils.setMenuSelected(mActivity, bottomMenuBrush, false);
            stickerView.setEraserType(0);
        }else if (id == IdRes.bottom_menu_brush){
            TabLayoutUtils.setMenuSelected(mActivity, bottomMenuEraser, false);
            TabLayoutUtils.setMenuSelected(mActivity, bottomMenuBrush, true);
            stickerView.setEraserType(1);
        }else if (id == IdRes.btn_eraser_undo){
            // Undo and redo act on the sticker view's current doodle sticker. When there is none,
            // the click is ignored. invalidate is needed so the canvas redraws the changed path.
            DoodleSticker stickerPath = stickerView.getCurrentBitmapSticker();
            if (stickerPath == null) return;
            stickerPath.undo();
            stickerView.invalidate();
        }else if (id == IdRes.btn_eraser_redo){
            DoodleSticker stickerPath = stickerView.getCurrentBitmapSticker();
            if (stickerPath == null) return;
            stickerPath.redo();
            stickerView.invalidate();
        }
    }
}
