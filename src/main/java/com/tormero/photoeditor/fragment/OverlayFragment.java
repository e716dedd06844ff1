/*
 * Lays a second photo over the activity's current bitmap as a sticker, lets the user change its
 * opacity, crop, cutout and filter, and then flattens the result back into the activity.
 * onBindView reads the current bitmap and the "photo" argument. After layout it sizes the sticker
 * view to the bitmap's aspect ratio, then loads the photo through Glide into a DoodleSticker. The
 * cutout and filter menus are created on first use and share the sticker view, and onBack closes
 * whichever is open before the fragment itself is left. Saving renders the sticker view at the
 * bitmap's pixel size on a background executor and hands the result to the activity on the UI
 * thread.
 */
package com.tormero.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.Photo;
import com.tormero.photoeditor.ui.editor.overlay.CutoutMenu;
import com.tormero.photoeditor.ui.editor.overlay.FilterMenu;
import com.tormero.photoeditor.utils.ListUtils;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.DoodleSticker;
import com.tormero.photoeditor.view.sticker.StickerListener;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.base.StickerItem2;

public class OverlayFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SeekBarChangeListener {
    /**
     * Set in onAttach, so it is available before onBindView runs.
     */
    private PhotoEditorActivity mActivity;
    private StickerView stickerView;
    private ImageView ivOriginal;

    private View layoutTitle, layoutOpacity;
    private CustomSeekBar seekBarOpacity;
    private TextView tvOpacitySize;
    /**
     * Base image taken from the activity. It is shown in ivOriginal under the stickers, and its
     * width and height fix the aspect ratio of the sticker view and the size of the saved bitmap.
     */
    private Bitmap currentBitmap;

    /**
     * Both menus stay null until first shown, which is why every check on them tests for null
     * before calling isShow.
     */
    private CutoutMenu cutoutMenu;
    private FilterMenu filterMenu;

    /**
     * The photo travels in the arguments under the key "photo", which onBindView reads back.
     */
    public static OverlayFragment create(Photo photo) {
        OverlayFragment fragment = new OverlayFragment();
        Bundle b = new Bundle();
        b.putParcelable("photo", photo);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a PhotoEditorActivity.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_overlay;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater,
                              Bundle savedInstanceState) {
        rootView.setOnTouchListener(this);
        currentBitmap = mActivity.getCurrentBitmap();
        final Photo photo = getArguments().getParcelable("photo");
        // With no base bitmap or no photo, the fragment leaves before any view is looked up, so
        // stickerView and the other view fields stay null.
        if (currentBitmap == null || photo == null) {
            onBackPressed();
            return;
        }
        layoutTitle = rootView.findViewById(AppResources.IdRes.layout_title);
        rootView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        stickerView = rootView.findViewById(AppResources.IdRes.sticker_view);
        ivOriginal = rootView.findViewById(AppResources.IdRes.iv_original);
        final FrameLayout contentView = rootView.findViewById(AppResources.IdRes.content_view);
        // Posted so it runs after layout, when contentView has a real size. For example, a
        // 1080x1440 container (ratio 0.75) and a 2000x1000 bitmap (ratio 2): 0.75 is not greater
        // than 2, so the view becomes 1080 wide and 540 high. The photo is added only after the
        // view has this size.
        stickerView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the sticker view into the container with the bitmap's aspect ratio
                float containerRatio = (float) contentView.getWidth() / contentView.getHeight();
                float turnTableRatio = (float) currentBitmap.getWidth() / currentBitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
                if (containerRatio > turnTableRatio) {
                    params.height = contentView.getHeight();
                    params.width = (int) (contentView.getHeight() * turnTableRatio);
                } else {
                    params.width = contentView.getWidth();
                    params.height = (int) (contentView.getWidth() / turnTableRatio);
                }
                stickerView.setLayoutParams(params);

                ivOriginal.setImageBitmap(currentBitmap);
                addPhoto(photo);
            }
        });

        // Selecting a sticker hides any open cutout or filter menu, then runs the same back
        // handling as the back key.
        stickerView.setOnStickerOperationListener(new StickerListener() {
            @Override
            public void onStickerSelected(StickerItem2 sticker) {
                if (cutoutMenu != null && cutoutMenu.isShow()) {
                    showCutoutMenu(false);
                }

                if (filterMenu != null && filterMenu.isShow()) {
                    showFilterMenu(false);
                }
                onBackPressed();
            }
        });
        layoutOpacity = rootView.findViewById(AppResources.IdRes.layout_opacity);
        seekBarOpacity = rootView.findViewById(AppResources.IdRes.seekbar_opacity);
        seekBarOpacity.setOnSeekBarChangeListener(this);
        tvOpacitySize = rootView.findViewById(AppResources.IdRes.tv_opacity_size);
        rootView.findViewById(AppResources.IdRes.btn_crop).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_cutout).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_filter).setOnClickListener(this);
    }

    private void addPhoto(final Photo photo) {
        // Busy state stays on until Glide reports success or failure. onLoadCleared does not turn
        // it off.
        mActivity.processing(true);
        // The load is capped at 640x640 and skips the disk cache. The photo's data path becomes
        // the sticker's name, which the crop button later passes to the crop editor.
        Glide.with(this).asBitmap().load(photo.getData()).diskCacheStrategy(DiskCacheStrategy.NONE).override(640, 640).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                DoodleSticker sticker = new DoodleSticker(mActivity, resource, photo.getData(), 0);
                stickerView.addSticker(sticker);
                mActivity.processing(false);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                mActivity.processing(false);
                // A photo that cannot be loaded closes the overlay screen.
                onBackPressed();
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 97 is the request code used by the crop button. A cancelled result or null data leaves
        // the sticker unchanged. Otherwise the returned CROP_PATH becomes the current sticker's
        // name, and refreshSticker is asked to show it.
        if (requestCode == 97 && Activity.RESULT_OK == resultCode) {
            if (data != null) {
                if (stickerView.getCurrentBitmapSticker() != null) {
                    String cropPath = data.getStringExtra("CROP_PATH");
                    DoodleSticker sticker = stickerView.getCurrentBitmapSticker();
                    sticker.setName(cropPath);
                    stickerView.refreshSticker(mActivity, sticker);
                }
            }
        }
    }

    /**
     * true commits the sticker's cutout history and false clears it. Nothing happens when there is
     * no current bitmap sticker.
     */
    private void saveCutout(boolean cutout) {
        DoodleSticker bitmapSticker = stickerView.getCurrentBitmapSticker();
        if (bitmapSticker != null) {
            if (cutout) {
                bitmapSticker.commitHistory();
            } else {
                bitmapSticker.clearHistory();
            }
            stickerView.invalidate();
        }
    }

    /**
     * Turns the sticker view's cutout mode on or off and hides the opacity bar while cutout is
     * active.
     */
    private void showCutoutMenu(boolean show) {
        stickerView.setCutout(show);
        layoutOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
        if (cutoutMenu == null) {
            cutoutMenu = new CutoutMenu(mActivity, getRootView(), stickerView);
        }
        cutoutMenu.show(show);
    }

    /**
     * The filter menu hides both the title bar and the opacity bar while it is shown.
     */
    private void showFilterMenu(boolean show) {
        layoutTitle.setVisibility(show ? View.GONE : View.VISIBLE);
        layoutOpacity.setVisibility(show ? View.GONE : View.VISIBLE);
        if (filterMenu == null) {
            filterMenu = new FilterMenu(mActivity, getRootView(), stickerView);
        }
        filterMenu.show(show);
    }

    /**
     * Returns true when back was used up here. An open cutout menu is closed with its edits
     * committed. An open filter menu first handles back itself, and only if it declines is it
     * closed.
     */
    @Override
    public boolean onBack() {
        if (cutoutMenu != null && cutoutMenu.isShow()) {
            saveCutout(true);
            showCutoutMenu(false);
            return true;
        }

        if (filterMenu != null && filterMenu.isShow()) {
            boolean result = filterMenu.onBackPressed();
            if (result) {
                return result;
            } else {
                showFilterMenu(false);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaves through the base class only when no menu used up the back press.
        if (onBack()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Close and save behave differently while the cutout menu is open. Close discards the cutout
     * and save commits it, and both then fall through to hide the menu. All other paths return
     * early.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            if (cutoutMenu == null || !cutoutMenu.isShow()) {
                onBackPressed();
                return;
            }
            saveCutout(false);
        } else if (id == AppResources.IdRes.btn_save) {
            if (cutoutMenu == null || !cutoutMenu.isShow()) {
                // The handling sticker is cleared before rendering starts.
                stickerView.setHandlingSticker(null);
                mActivity.processing(true);
                BackgroundExecutor.getExecutor().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Scale maps view pixels to bitmap pixels. For example, a
                                // 2000-pixel-wide bitmap in a 1080-pixel-wide view gives about
                                // 1.85, so the output matches the bitmap's size.
                                float scale = (float) (currentBitmap.getWidth()) / stickerView.getWidth();
                                final Bitmap result = stickerView.createBitmap(scale, currentBitmap.getWidth(), currentBitmap.getHeight());

                                // Busy state, the activity's bitmap and the fragment exit are all
                                // changed back on the UI thread.
                                mActivity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mActivity.processing(false);
                                                mActivity.onBitmapChanged(result);
                                                onBackPressed();
                                            }
                                        }
                                );
                            }
                        }
                );
                return;
            }
            saveCutout(true);
        } else if (id == AppResources.IdRes.btn_crop) {
            // Crop always works on the first sticker in the list, and does nothing when the list
            // is empty.
            DoodleSticker sticker = ListUtils.isEmpty(stickerView.getStickers())
                    ? null : (DoodleSticker) stickerView.getStickers().get(0);
            if (sticker != null) {
                PhotoIntents.openCropEditorFromFragment(this, sticker.getName(), 97);
            }
            return;
        } else if (id == AppResources.IdRes.btn_cutout) {
            showCutoutMenu(true);
            return;
        } else if (id == AppResources.IdRes.btn_filter) {
            showFilterMenu(true);
            return;
        } else {
            return;
        }

        // Reached only from close or save while the cutout menu is showing.
        showCutoutMenu(false);
    }

    // Consume all touches so they don't reach the views underneath
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider moves are ignored until the Glide load has added a sticker.
        if (!ListUtils.isEmpty(stickerView.getStickers())) {
            tvOpacitySize.setText(String.valueOf(progress));
            // Map progress 0-100 to alpha 0-255
            float alpha = progress * 255 / 100.f;
            // For example, progress 50 gives 127.5, which is truncated to alpha 127. Only the
            // first sticker is changed.
            StickerItem2 sticker = stickerView.getStickers().get(0);
            sticker.setAlpha((int) alpha);
            stickerView.invalidate();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
