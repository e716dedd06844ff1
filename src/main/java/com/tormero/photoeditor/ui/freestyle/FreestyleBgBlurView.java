/*
 * Runs the panel where the user picks a photo to use as a blurred collage background. The list
 * starts with an add tile, followed by the paths the activity reports as blur pictures. Choosing a
 * path loads it into the parent view at the seek bar's current blur level and records it as the
 * image path. On attach, the parent's background parameters are saved; a back press restores them
 * unless confirm was tapped first. Moving the seek bar reloads the image only when the drag is
 * released.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.freestyle.FreestyleParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FreestyleBgBlurView implements View.OnClickListener, BackPressListener, SeekBarChangeListener {
    private FreestyleActivity mActivity;
    private FreestyleParentView freestyleParentView;
    private FreestyleBgMenu freestyleBgMenu;
    private CustomSeekBar blurSeekBar;
    private BgBlurAdapter bgBlurAdapter;

    private View mBgBlurLayout;

    /**
     * This snapshot is taken on each attach. needReset stays true until confirm is tapped.
     */
    private BgParams resetBgParams;
    private boolean needReset;

    public FreestyleBgBlurView(FreestyleActivity mActivity, FreestyleParentView freestyleParentView, FreestyleBgMenu freestyleBgMenu) {
        this.mActivity = mActivity;
        this.freestyleParentView = freestyleParentView;
        this.freestyleBgMenu = freestyleBgMenu;

        mBgBlurLayout = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_freestyle_bg_blur, null);
        // Every touch is consumed so taps on the panel never reach the views underneath.
        mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgBlurLayout.findViewById(AppResources.IdRes.bg_blur_cancel).setOnClickListener(this);
        mBgBlurLayout.findViewById(AppResources.IdRes.bg_blur_confirm).setOnClickListener(this);

        RecyclerView rvBlurs = mBgBlurLayout.findViewById(AppResources.IdRes.bg_blur_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        rvBlurs.setLayoutManager(layoutManager);
        int space = DensityUtils.dpToPx(mActivity, 4.0f);
        rvBlurs.addItemDecoration(new SpaceItemDecoration(space, true, false));
        bgBlurAdapter = new BgBlurAdapter();
        rvBlurs.setAdapter(bgBlurAdapter);

        // The seek bar is looked up in the activity's layout, not in the inflated panel.
        blurSeekBar = mActivity.findViewById(AppResources.IdRes.blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    public void attach(FreestyleContainer container) {
        container.attach(this, mBgBlurLayout);

        // The snapshot is taken after the panel is attached and before the list reloads, so it
        // holds the background as it was before this session.
        resetBgParams = freestyleParentView.getBgParams();
        needReset = true;

        bgBlurAdapter.loadPictures();
    }

    @Override
    public void onBackPressed() {
        // Without a confirm, pending background loads for the parent view are dropped and the
        // saved parameters are put back. The seek bar is hidden in either case.
        if (needReset) {
            BackgroundTarget.drop(freestyleParentView);
            freestyleParentView.setBgParams(resetBgParams);
        }

        showSeekbar(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.bg_blur_cancel) {
            // cancel only closes the panel
        } else if (id == AppResources.IdRes.bg_blur_confirm) {
            needReset = false;

            if (!TextUtils.isEmpty(freestyleParentView.getImagePath())
                    && bgBlurAdapter.getImagePaths().contains(freestyleParentView.getImagePath())) {
                freestyleBgMenu.setSelectedIndex(2);
            }
        } else {
            return;
        }

        mActivity.onBackPressed();
    }

    /**
     * The newly picked image is applied at the current blur level. The list is then reloaded so it
     * reflects the activity's updated picture list.
     */
    public void onImageBlurPickBack(String path) {
        ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), path, new BackgroundTarget(freestyleParentView));
        freestyleParentView.setImagePath(path);
        bgBlurAdapter.loadPictures();

        showSeekbar(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (freestyleParentView.getBgObject() instanceof Bitmap) {
            String imagePath = freestyleParentView.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadIntoTarget(mActivity, seekBar.getProgress(), imagePath,
                        new BackgroundTarget(freestyleParentView));
            }
        }
    }

    public void showSeekbar(boolean show) {
        blurSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Position 0 is the add tile and position p shows imagePaths[p - 1]; for example, 3 paths give
     * 4 items.
     */
    private class BgBlurAdapter extends RecyclerView.Adapter<BgBlurHolder> {
        private List<String> imagePaths = new ArrayList<>();

        private void refreshCheckState() {
            // Only the two-argument onBindViewHolder is overridden, so this "check" payload still
            // leads to a full bind of every holder.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @NonNull
        @Override
        public BgBlurHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BgBlurHolder(mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.item_bg_blur,
                    parent, false));
        }

        public void loadPictures() {
            imagePaths.clear();
            imagePaths.addAll(mActivity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BgBlurHolder holder, int position) {
            holder.bind(position > 0 ? imagePaths.get(position - 1) : null);
        }

        public List<String> getImagePaths() {
            return imagePaths;
        }

        @Override
        public int getItemCount() {
            return imagePaths == null ? 1 : imagePaths.size() + 1;
        }
    }

    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BgBlurHolder(View view) {
            super(view);
            mImageIcon = view.findViewById(AppResources.IdRes.image_icon);
            mProgressIcon = view.findViewById(AppResources.IdRes.progress_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.openActivity(mActivity, 51,
                        new PhotoSelectParams()
                                .setMinCount(1)
                                .setMaxCount(6)
                                .setSelectListener(new PhotoSelectListener()));
            } else if (getAdapterPosition() > 0) {
                if (imagePath.equals(freestyleParentView.getImagePath())) {
                    showSeekbar(true);
                } else {
                    ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), imagePath,
                            new BackgroundTarget(freestyleParentView));
                    freestyleParentView.setImagePath(imagePath);
                    bgBlurAdapter.refreshCheckState();

                    showSeekbar(true);
                }
            }
        }

        /**
         * Holders are recycled between the add tile and photo items, so each branch resets
         * padding, scale type, background and color filter. Any previously loaded image is cleared
         * before the add icon is set.
         */
        public void bind(String imagePath) {
            this.imagePath = imagePath;

            if (imagePath == null) {
                int padding = DensityUtils.dpToPx(mActivity, 13.0f);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(AppResources.ColorRes.add_icon_background));
                mImageIcon.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.add_icon_tint));
                ImageLoader.clearImage(mActivity, mImageIcon);
                mImageIcon.setImageResource(AppResources.DrawableRes.ic_add_picture);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                mImageIcon.setColorFilter(null);
                ImageLoader.loadThumbnail(mActivity, this.imagePath, mImageIcon);
            }

            refreshState();
        }

        /**
         * The progress icon is shown only on the item whose path equals the parent view's current
         * image path; it is never shown on the add tile.
         */
        public void refreshState() {
            mProgressIcon.setVisibility(imagePath == null || !imagePath.equals(freestyleParentView.getImagePath()) ? View.GONE : View.VISIBLE);
        }
    }
}
