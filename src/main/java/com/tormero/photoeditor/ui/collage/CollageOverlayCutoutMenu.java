/*
 * Drives the cutout overlay over a StickerView. It has a title bar with reset, ok, undo and redo,
 * a pen-size slider, and a bottom menu that switches between eraser and brush. The three panels
 * are looked up in the activity's existing view tree rather than inflated, and each one swallows
 * touches. Every click first fetches the current DoodleSticker and does nothing when there is
 * none. History buttons act on that sticker and redraw, and reset and ok also ask the
 * CollageOverlayMenu to leave cutout mode. show toggles all three panels together.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.BottomMenu;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

public class CollageOverlayCutoutMenu implements View.OnClickListener {
    private CollageActivity mActivity;
    private StickerView stickerView;
    private CollageOverlayMenu overlayMenu;

    private ViewGroup layoutCutoutTitle;
    private ViewGroup layoutCutoutSeekbar;
    private CustomSeekBar seekBarPenSize;
    private TextView tvPenSize;
    private ViewGroup layoutCutoutMenu;
    private BottomMenu bottomMenuEraser;
    private BottomMenu bottomMenuBrush;

    public CollageOverlayCutoutMenu(CollageActivity activity, StickerView stickerView, CollageOverlayMenu overlayMenu) {
        this.mActivity = activity;
        this.stickerView = stickerView;
        this.overlayMenu = overlayMenu;

        this.layoutCutoutTitle = (ViewGroup) activity.findViewById(AppResources.IdRes.layout_cutout_title);
        // Returning true consumes every touch on the title bar, so gestures there never fall
        // through to the StickerView beneath.
        this.layoutCutoutTitle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.layoutCutoutTitle.findViewById(AppResources.IdRes.cutout_reset).setOnClickListener(this);
        this.layoutCutoutTitle.findViewById(AppResources.IdRes.cutout_ok).setOnClickListener(this);
        this.layoutCutoutTitle.findViewById(AppResources.IdRes.cutout_undo).setOnClickListener(this);
        this.layoutCutoutTitle.findViewById(AppResources.IdRes.cutout_redo).setOnClickListener(this);


        this.layoutCutoutSeekbar = (ViewGroup) activity.findViewById(AppResources.IdRes.layout_cutout_seekbar);
        // Consumes touches on the slider panel for the same reason as the title bar.
        this.layoutCutoutSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.seekBarPenSize = this.layoutCutoutSeekbar.findViewById(AppResources.IdRes.seek_bar_pen_size);
        // The starting width is set before the listener exists, so it is not echoed back to
        // stickerView. tvPenSize is only looked up further down, and the listener reads it, so no
        // change callback may fire before that lookup.
        this.seekBarPenSize.setProgress(stickerView.getPaintWidthProgress());

        this.seekBarPenSize.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvPenSize.setText(String.valueOf(progress));

                // Every reported change is forwarded, not just user drags, and the width is
                // applied immediately with no separate commit on release.
                stickerView.setPaintWidthProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        this.tvPenSize = this.layoutCutoutSeekbar.findViewById(AppResources.IdRes.tv_pen_size);


        //menu
        this.layoutCutoutMenu = (ViewGroup) activity.findViewById(AppResources.IdRes.layout_cutout_menu);
        // Consumes touches on the bottom menu as well.
        this.layoutCutoutMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.bottomMenuEraser = this.layoutCutoutMenu.findViewById(AppResources.IdRes.cutout_eraser);
        this.bottomMenuEraser.setOnClickListener(this);

        this.bottomMenuBrush = this.layoutCutoutMenu.findViewById(AppResources.IdRes.cutout_brush);
        this.bottomMenuBrush.setOnClickListener(this);

        // The eraser starts highlighted; the StickerView's eraser type is not set here, only the
        // menu state.
        TabLayoutUtils.setMenuSelected(activity, this.bottomMenuEraser, true);
        TabLayoutUtils.setMenuSelected(activity, this.bottomMenuBrush, false);
    }

    public boolean isShow() {
        // isShown is true only if this panel and all its ancestors are visible; the menu panel
        // stands in for the whole overlay.
        return layoutCutoutMenu != null && layoutCutoutMenu.isShown();
    }

    @Override
    public void onClick(View v) {
        DoodleSticker sticker = stickerView.getCurrentBitmapSticker();
        // With no current sticker, every button is ignored, including the eraser and brush
        // toggles.
        if (sticker == null) {
            return;
        }
        switch (v.getId()) {
            case AppResources.IdRes.cutout_reset: //reset
                // Reset drops the sticker's recorded history and leaves cutout mode; ok instead
                // commits it before leaving.
                sticker.clearHistory();
                stickerView.invalidate();
                overlayMenu.showCutoutMenu(false);
                break;
            case AppResources.IdRes.cutout_ok: //ok
                sticker.commitHistory(); //提交记录
                stickerView.invalidate();
                overlayMenu.showCutoutMenu(false);
                break;
            case AppResources.IdRes.cutout_eraser: //Eraser橡皮擦状态
                // The highlight and the type passed to setEraserType change together so the menu
                // always matches the mode: eraser passes 0 and brush passes 1.
                TabLayoutUtils.setMenuSelected(mActivity, this.bottomMenuEraser, true);
                TabLayoutUtils.setMenuSelected(mActivity, this.bottomMenuBrush, false);
                stickerView.setEraserType(0);
                break;
            case AppResources.IdRes.cutout_brush: //Brush笔刷
                TabLayoutUtils.setMenuSelected(mActivity, this.bottomMenuEraser, false);
                TabLayoutUtils.setMenuSelected(mActivity, this.bottomMenuBrush, true);
                stickerView.setEraserType(1);
                break;
            case AppResources.IdRes.cutout_undo: //undo撤销
                // Undo and redo only redraw; the overlay stays open.
                sticker.undo();
                stickerView.invalidate();
                break;
            case AppResources.IdRes.cutout_redo: //redo
                sticker.redo();
                stickerView.invalidate();
                break;
        }
    }

    /**
     * 显示或隐藏
     *
     * @param isShow true显示，false隐藏
     */
    public void show(boolean isShow) {
        // One visibility value is shared by all three panels, so they are never shown or hidden
        // separately.
        int visibility = isShow ? View.VISIBLE : View.GONE;
        this.layoutCutoutTitle.setVisibility(visibility);
        this.layoutCutoutSeekbar.setVisibility(visibility);
        this.layoutCutoutMenu.setVisibility(visibility);
    }
}
