/*
 * Builds the blur-background panel of the multi-fit editor: a horizontal list with two fixed cells
 * (pick new pictures, blur each photo) followed by background pictures supplied by the activity,
 * plus a blur-strength seek bar. attach() pushes the panel onto a TwoLevelMenu, snapshots the
 * current BgParams and arms needReset, and onBackPressed restores that snapshot unless confirm
 * cleared the flag first. Every picture load goes through ImageLoader into a Glide CustomTarget
 * kept in pendingTarget, and a callback applies its bitmap only while it is still that target. A
 * slower earlier load, or one dropped by setting pendingTarget to null, therefore changes nothing.
 */
package com.tormero.photoeditor.ui.multifit;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MultiFitBgBlurView implements View.OnClickListener, BackPressListener, SeekBarChangeListener {
    private MultiFitActivity mActivity;
    private final View mBgBlurLayout;
    private BgBlurAdapter bgBlurAdapter;
    private MultiFitConfigure multiFitConfigure;
    private MultiFitBgMenu multiFitBgView;
    /**
     * Background state captured by attach(), written back by onBackPressed while needReset is
     * still true.
     */
    private BgParams resetBgParams;
    private CustomSeekBar blurSeekBar;
    /**
     * True from attach() until confirm is pressed; close and system back leave it set, so both
     * revert the background.
     */
    private boolean needReset;
    /**
     * Latest picture load; callbacks compare themselves to this so only the newest request is
     * applied, and null cancels all of them.
     */
    private com.bumptech.glide.request.target.CustomTarget<Bitmap> pendingTarget;

    public MultiFitBgBlurView(MultiFitActivity mActivity, MultiFitConfigure multiFitConfigure, MultiFitBgMenu multiFitBgView) {
        this.mActivity = mActivity;
        this.multiFitConfigure = multiFitConfigure;
        this.multiFitBgView = multiFitBgView;

        mBgBlurLayout = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.multi_fit_bg_blur, null);
        // Consumes every touch on the panel so taps on its empty areas do not pass to views behind
        // it.
        mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgBlurLayout.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mBgBlurLayout.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        RecyclerView mRecyclerView = mBgBlurLayout.findViewById(AppResources.IdRes.bg_blur_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int space = DensityUtils.dp2px(mActivity, 4);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        bgBlurAdapter = new BgBlurAdapter();
        mRecyclerView.setAdapter(bgBlurAdapter);

        // Looked up in the activity's layout rather than the inflated panel, so the bar lives
        // outside the panel and only showSeekbar changes its visibility.
        blurSeekBar = (CustomSeekBar) mActivity.findViewById(AppResources.IdRes.blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(TwoLevelMenu menu) {
        menu.push(this, mBgBlurLayout);
        // Taken before any edit so back can undo everything done while this panel is open.
        resetBgParams = multiFitConfigure.getBgParams();
        needReset = true;
        // The picture list is rebuilt on each attach because the activity's picture list may have
        // changed since the last visit.
        bgBlurAdapter.reloadPictures();
    }

    @Override
    public void onBackPressed() {
        if (needReset) {
            // Clears the in-flight load so a bitmap arriving after the restore cannot overwrite
            // it.
            pendingTarget = null;
            multiFitConfigure.setBgParams(resetBgParams);
            mActivity.refreshBackground();
        }
        // The seek bar is hidden whether the change was kept or reverted.
        showSeekbar(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close does nothing here and falls through to the shared back call with needReset still
        // true, so the changes are reverted.
        if (id == AppResources.IdRes.btn_close) {

        } else if (id == AppResources.IdRes.btn_confirm) {
            needReset = false;
            // Type 1 is marked when per-photo blur is active, or when the current image path is
            // one of the listed pictures; a same-background image not in the list leaves the menu
            // selection unchanged.
            if (!multiFitConfigure.isSameBg() || (!TextUtils.isEmpty(multiFitConfigure.getImagePath()) &&
                    bgBlurAdapter.getImagePaths().contains(multiFitConfigure.getImagePath()))) {
                multiFitBgView.setSelectedType(1);
            }
        } else {
            // Any other id ends here without closing the panel.
            return;
        }
        // Both buttons finish through the activity's back handling.
        mActivity.onBackPressed();
    }

    /**
     * Loads the given path at the seek bar's current progress; on success it stores the bitmap and
     * path, redraws the background, rebuilds the list and shows the seek bar.
     */
    public void onImageBlurPickBack(final String path) {
        ImageLoader
                .loadIntoTarget(mActivity, blurSeekBar.getProgress(), path, pendingTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // A newer request, or a reset to null, makes this result stale, and it is
                        // dropped.
                        if (pendingTarget != this) {
                            return;
                        }
                        multiFitConfigure.setImageBg(resource);
                        multiFitConfigure.setImagePath(path);
                        mActivity.refreshBackground();
                        bgBlurAdapter.reloadPictures();
                        showSeekbar(true);
                    }
                });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs only when the drag ends, since onProgressChanged is empty. In same-background mode
        // with a Bitmap background and a non-empty path, the picture is reloaded at the new
        // progress; a same-background non-Bitmap background is left unchanged; per-photo mode just
        // stores the progress.
        if (multiFitConfigure.isSameBg()) {
            if (multiFitConfigure.getBgObject() instanceof Bitmap) {
                String imagePath = multiFitConfigure.getImagePath();
                if (!TextUtils.isEmpty(imagePath)) {
                    ImageLoader
                            .loadIntoTarget(mActivity, seekBar.getProgress(), imagePath, pendingTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (pendingTarget != this) {
                                        return;
                                    }
                                    multiFitConfigure.setImageBg(resource);
                                    mActivity.refreshBackground();
                                }
                            });
                }
            }

        } else {
            multiFitConfigure.setImageBlurProgress(seekBar.getProgress());
            mActivity.refreshBackground();
        }
    }

    /**
     * GONE rather than INVISIBLE, so the bar takes no layout space while hidden.
     */
    public void showSeekbar(boolean show) {
        blurSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Lists 2 fixed cells followed by the activity's pictures; for example 3 pictures give 5
     * items.
     */
    private class BgBlurAdapter extends RecyclerView.Adapter {
        private List<String> imagePaths = new ArrayList<>();

        private void refreshSelection() {
            // The "check" payload is passed, but the payload overload of onBindViewHolder is not
            // overridden, so each item is bound again in full.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public BgBlurHolder createHolder(ViewGroup parent, int viewType) {
            return new BgBlurHolder(mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.item_bg_blur, parent, false));
        }

        public void reloadPictures() {
            // Cleared and refilled in place, so the list returned by getImagePaths() stays the
            // same object.
            imagePaths.clear();
            imagePaths.addAll(mActivity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        public void bindHolder(BgBlurHolder holder, int position) {
            String path = null;
            // The first two entries are fixed; pictures start at position 2
            if (position > 1) {
                // Position 3, for example, reads imagePaths.get(1); positions 0 and 1 bind a null
                // path.
                path = imagePaths.get(position - 2);
            }
            holder.bind(path);
        }

        public List<String> getImagePaths() {
            // Used by confirm to check whether the current image path is a listed picture.
            return imagePaths;
        }

        @Override
        public int getItemCount() {
            return imagePaths != null ? 2 + imagePaths.size() : 2;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BgBlurHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * One list cell; mProgressIcon acts as the marker for the active choice.
     */
    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BgBlurHolder(View itemView) {
            super(itemView);
            mImageIcon = itemView.findViewById(AppResources.IdRes.image_icon);
            mProgressIcon = itemView.findViewById(AppResources.IdRes.progress_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(String imagePath) {
            this.imagePath = imagePath;
            // The cell type comes from the adapter position, not from the path argument.
            int position = getAdapterPosition();
            // Position 0 opens the picker, position 1 blurs each photo itself, the rest are background pictures
            if (position == 0) {
                // Fixed cells show a padded, tinted icon on a coloured background; the image is
                // cleared first because a recycled view may still hold a picture thumbnail.
                int strokeWidth = DensityUtils.dp2px(mActivity, 13);
                mImageIcon.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(AppResources.ColorRes.icon_background));
                mImageIcon.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.icon_tint));
                ImageLoader.clearImage(mActivity, mImageIcon);
                mImageIcon.setImageResource(AppResources.DrawableRes.ic_add_image);
            } else if (position == 1) {
                int strokeWidth = DensityUtils.dp2px(mActivity, 13);
                mImageIcon.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(AppResources.ColorRes.icon_background));
                mImageIcon.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.icon_tint));
                ImageLoader.clearImage(mActivity, mImageIcon);
                mImageIcon.setImageResource(AppResources.DrawableRes.ic_blur_each);
            } else {
                // Picture cells undo every setting the fixed cells apply, so a recycled icon view
                // shows only the thumbnail.
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                mImageIcon.setColorFilter(null);
                ImageLoader.loadThumbnail(mActivity, this.imagePath, mImageIcon);
            }
            // Marker state is set on every bind so recycled cells never keep a stale marker.
            refreshState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Opens the photo picker with 0x33 and a selection limit of 1 to 6 photos.
            if (position == 0) {
                PhotoSelectActivity.openActivity(mActivity, 0x33, new PhotoSelectParams()
                        .setMinCount(1)
                        .setMaxCount(6)
                        .setSelectListener(new PhotoSelectListener()));
            } else if (position == 1) {
                // Cancels any picture load still in flight so it cannot switch the background back
                // to a shared picture.
                pendingTarget = null;
                multiFitConfigure.setNotSameBg();
                multiFitConfigure.setImageBlurProgress(blurSeekBar.getProgress());
                mActivity.refreshBackground();
                bgBlurAdapter.refreshSelection();
                showSeekbar(true);
            } else if (position > 1) {
                // Positions above 1 always have a non-null path from bindHolder. Tapping the
                // picture already in use only shows the seek bar, without a reload.
                if (this.imagePath.equals(multiFitConfigure.getImagePath())) {
                    showSeekbar(true);
                } else {
                    ImageLoader
                            .loadIntoTarget(mActivity, blurSeekBar.getProgress(), this.imagePath, pendingTarget = new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                                @Override
                                public void onLoadCleared(Drawable placeholder) {

                                }

                                @Override
                                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                    if (pendingTarget != this) {
                                        return;
                                    }
                                    multiFitConfigure.setImageBg(resource);
                                    // Stores the holder's imagePath as it is when the load
                                    // completes.
                                    multiFitConfigure.setImagePath(imagePath);
                                    mActivity.refreshBackground();
                                    // The whole list is refreshed because the marker moves from
                                    // the old cell to this one.
                                    bgBlurAdapter.refreshSelection();
                                    showSeekbar(true);
                                }
                            });
                }
            }
        }

        /**
         * Position 0 never shows the marker; position 1 shows it in per-photo mode; a picture cell
         * shows it when its path equals the current image path.
         */
        public void refreshState(int position) {
            if (position == 0) {
                mProgressIcon.setVisibility(View.GONE);

            } else if (position == 1) {
                mProgressIcon.setVisibility(multiFitConfigure.isSameBg() ? View.GONE : View.VISIBLE);
            } else {
                mProgressIcon.setVisibility(this.imagePath.equals(multiFitConfigure.getImagePath()) ? View.VISIBLE : View.GONE);
            }
        }
    }
}
