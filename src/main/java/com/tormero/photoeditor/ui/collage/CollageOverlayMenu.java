/*
 * Drives the overlay-sticker toolbar of the collage screen: an opacity slider plus crop, cutout
 * and filter buttons, all acting on stickerView's current bitmap sticker. The cutout and filter
 * submenus are built lazily on first use, and while open they hide the opacity row and the button
 * row. onBackPressed closes the innermost open layer first: cutout, then filter (which may consume
 * back itself), then this menu. The slider works in 0–100 while the sticker alpha is 0–255.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerView;

public class CollageOverlayMenu implements View.OnClickListener, SeekBarChangeListener {

    private CollageActivity activity;
    private StickerView stickerView;

    private LinearLayout mActionBar;
    private View layoutOverlayOpacity;
    private CustomSeekBar seekBarOpacity;
    private TextView tvOpacitySize;
    private CollageOverlayCutoutMenu cutoutMenu;
    private CollageOverlayFilterMenu filterMenu;
    private View layoutOverlayMenu;

    public CollageOverlayMenu(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;

        mActionBar = (LinearLayout) activity.findViewById(R.id.action_bar);

        layoutOverlayOpacity = activity.findViewById(R.id.layout_overlay_opacity);
        layoutOverlayMenu = activity.findViewById(R.id.layout_overlay_menu);
        // Returning true consumes every touch on the menu area, so touches never fall through to
        // the sticker view beneath it.
        layoutOverlayMenu.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        seekBarOpacity = (CustomSeekBar) layoutOverlayOpacity.findViewById(R.id.seekbar);
        seekBarOpacity.setOnSeekBarChangeListener(this);
        tvOpacitySize = (TextView) layoutOverlayOpacity.findViewById(R.id.tv_opacity_size);

        layoutOverlayMenu.findViewById(R.id.crop).setOnClickListener(this);
        layoutOverlayMenu.findViewById(R.id.cutoff).setOnClickListener(this);
        layoutOverlayMenu.findViewById(R.id.filters).setOnClickListener(this);

    }

    public boolean isShow() {
        // isShown is also false when an ancestor is hidden, not just when this view is.
        return layoutOverlayMenu != null && layoutOverlayMenu.isShown();
    }

    public boolean onBackPressed() {
        if (cutoutMenu != null && cutoutMenu.isShow()) {
            showCutoutMenu(false);
            return true;
        } else if (filterMenu != null && filterMenu.isShow()) {
            // The filter menu gets first refusal so it can close its own inner state; only if it
            // declines is the whole filter menu closed.
            if (filterMenu.onBackPressed()) {
                return true;
            }
            showFilterMenu(false);
            return true;
        } else if (isShow()) {
            show(false);
            // Closing this menu also deselects the sticker.
            stickerView.setHandlingSticker(null);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        final DoodleSticker doodleSticker = stickerView.getCurrentBitmapSticker();
        // All three buttons need a sticker; with none the tap is ignored.
        if (doodleSticker == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.crop) {
            PhotoIntents.openCropEditor(activity, doodleSticker.getName(), 97);
        } else if (id == R.id.cutoff) {
            showCutoutMenu(true);
        } else if (id == R.id.filters) {
            showFilterMenu(true);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        tvOpacitySize.setText(String.valueOf(progress));
        if (fromUser) {
            if (stickerView.getCurrentBitmapSticker() == null) {
                return;
            }
            // Maps 0–100 to alpha 0–255 with truncation, e.g. 50 gives 127.5, stored as 127; 100
            // gives 255.
            stickerView.getCurrentBitmapSticker().setAlpha((int) (progress * 255 / 100.0F));
            // Alpha is drawn by the sticker view, so it must redraw to show the change.
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void show(boolean show) {
        if (show) {
            DoodleSticker doodleSticker = stickerView.getCurrentBitmapSticker();
            if (doodleSticker != null) {
                // Reverse mapping, also truncating: alpha 127 gives 127/255*100 = 49.8, shown as
                // 49, so a round trip can lose one step.
                seekBarOpacity.setProgress((int) (doodleSticker.getAlpha() / 255.0F * 100.0F));
            }
            if (filterMenu != null && filterMenu.isShow()) {
                // If the filter menu was still open, it is reopened instead, and the early return
                // keeps the opacity and button rows hidden.
                showFilterMenu(true);
                return;
            }
        } else {
            if (filterMenu != null && filterMenu.isShow()) {
                // showFilterMenu(false) makes both rows visible; the GONE assignments below then
                // hide them again along with the menu.
                showFilterMenu(false);
            }
        }
        layoutOverlayOpacity.setVisibility(show ? View.VISIBLE : View.GONE);
        layoutOverlayMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCutoutMenu(boolean show) {
        // Unlike the filter menu, cutout also hides the activity's action bar, and it puts
        // stickerView into cutout mode to match.
        mActionBar.setVisibility(show ? View.GONE : View.VISIBLE);
        layoutOverlayOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
        layoutOverlayMenu.setVisibility(show ? View.GONE : View.VISIBLE);
        if (cutoutMenu == null) {
            cutoutMenu = new CollageOverlayCutoutMenu(activity, stickerView, this);
        }
        cutoutMenu.show(show);
        stickerView.setCutout(show);

    }

    public void showFilterMenu(boolean show) {
        if (filterMenu == null) {
            filterMenu = new CollageOverlayFilterMenu(activity, stickerView);
        }
        layoutOverlayOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
        layoutOverlayMenu.setVisibility(show ? View.GONE : View.VISIBLE);
        filterMenu.show(show);
    }
}
