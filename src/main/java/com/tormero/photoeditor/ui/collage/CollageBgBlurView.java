/*
 * Panel for choosing a blurred picture as the collage background. attach puts the inflated layout
 * into a container, snapshots the current BgParams and lists the activity's blur pictures behind a
 * leading add entry. Picking a picture loads it through ImageLoader with the seek bar's progress
 * into a BackgroundTarget on the collage parent view, and releasing the seek bar reloads the same
 * path with the new progress. onBackPressed restores the snapshot unless confirm has cleared
 * needReset, and confirm also marks index 2 in CollageBgMenu when the chosen path is a listed
 * picture.
 */
package com.tormero.photoeditor.ui.collage;

import android.graphics.Bitmap;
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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.collage.CollageParentView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

public class CollageBgBlurView implements View.OnClickListener, BackPressListener, SeekBarChangeListener {

    private CollageActivity mActivity;
    private CollageParentView collageParentView;
    private View mBgBlurLayout;
    /**
     * Background params snapshotted in attach and put back by onBackPressed when the panel is left
     * without confirming.
     */
    private BgParams resetBgParams;
    private BgBlurAdapter bgBlurAdapter;
    private CustomSeekBar blurSeekBar;
    /**
     * Set true by each attach and false by confirm; decides whether onBackPressed restores
     * resetBgParams.
     */
    private boolean needReset;

    private CollageBgMenu collageBgMenu;

    public CollageBgBlurView(final CollageActivity activity, final CollageParentView collageParentView, CollageBgMenu collageBgMenu) {
        this.mActivity = activity;
        this.collageParentView = collageParentView;

        this.collageBgMenu = collageBgMenu;

        mBgBlurLayout = activity.getLayoutInflater().inflate(R.layout.layout_collage_bg_blur, null);
        // Consumes every touch so taps on the panel do not reach the views beneath it.
        mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mBgBlurLayout.findViewById(R.id.bg_blur_cancel).setOnClickListener(this);
        mBgBlurLayout.findViewById(R.id.bg_blur_confirm).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) mBgBlurLayout.findViewById(R.id.bg_blur_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int marginSize = DensityUtils.dpToPx(activity, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(marginSize, true, false));
        bgBlurAdapter = new BgBlurAdapter();
        recyclerView.setAdapter(bgBlurAdapter);

        // The seek bar is found in the activity's view, not in mBgBlurLayout, so it lives outside
        // the panel and is shown or hidden separately through showSeekbar.
        blurSeekBar = (CustomSeekBar) activity.findViewById(R.id.blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Must run each time the panel opens: it resets needReset and takes a fresh snapshot, so an
     * earlier confirm does not stop this session from restoring.
     */
    public void attach(ViewContainer container) {
        container.attach(this, mBgBlurLayout);
        resetBgParams = collageParentView.getBgParams();
        needReset = true;
        bgBlurAdapter.reloadPictures();
    }

    @Override
    public void onBackPressed() {
        if (needReset) {// reset到原始的参数
            BackgroundTarget.drop(collageParentView);
            collageParentView.setBgParams(resetBgParams);
        }
        // The seek bar is hidden whether or not the background was restored.
        showSeekbar(false);
    }

    @Override
    public void onClick(View view) {
        // Cancel does nothing itself and falls through to mActivity.onBackPressed with needReset
        // still true; unknown ids return without closing.
        switch (view.getId()) {
            case R.id.bg_blur_cancel:
                break;
            case R.id.bg_blur_confirm:
                needReset = false;
                // Index 2 of the background menu is selected only when the current image is one of
                // the listed blur pictures.
                if (!TextUtils.isEmpty(collageParentView.getImagePath())
                        && bgBlurAdapter.getPaths().contains(collageParentView.getImagePath())) {
                    collageBgMenu.setSelectedIndex(2);
                }
                break;
            default:
                return;
        }
        mActivity.onBackPressed();
    }

    /**
     * 从{@link PhotoSelectActivity }界面返回的数据,这里进行模糊处理!
     */
    public void onImageBlurPickBack(String path) {
        // The picked path is loaded with the seek bar's current progress, then stored so later
        // seek releases and the check markers use it, and the list is refilled from the activity's
        // blur pictures.
        ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), path, new BackgroundTarget(collageParentView));
        collageParentView.setImagePath(path);
        bgBlurAdapter.reloadPictures();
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
        // Acts only when the current background object is a Bitmap and an image path is set;
        // dragging alone changes nothing because onProgressChanged is empty.
        if (collageParentView.getBgObject() instanceof Bitmap) {
            String imagePath = collageParentView.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadIntoTarget(mActivity, seekBar.getProgress(), imagePath, new BackgroundTarget(collageParentView));
            }
        }
    }

    public void showSeekbar(boolean showSeekbar) {
        blurSeekBar.setVisibility(showSeekbar ? View.VISIBLE : View.GONE);
    }

    /**
     * Position 0 is the add entry and positions 1..n map to paths 0..n-1; e.g. with three paths it
     * reports four items and position 2 shows paths.get(1).
     */
    private class BgBlurAdapter extends RecyclerView.Adapter {

        private List<String> paths = new ArrayList<>();

        BgBlurAdapter() {
        }

        private void refreshChecked() {
            // The "check" payload reaches RecyclerView's payload bind, whose default delegates to
            // onBindViewHolder here, so each holder is bound again in full.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public BgBlurHolder createHolder(ViewGroup parent, int viewType) {
            return new BgBlurHolder(mActivity.getLayoutInflater().inflate(R.layout.item_collage_bg_blur, parent, false));
        }

        public void reloadPictures() {
            // Cleared and refilled rather than replaced, so the list returned by getPaths stays
            // the same object.
            paths.clear();
            paths.addAll(mActivity.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        public void bindHolder(BgBlurHolder holder, int position) {
            // 第 0 项为“添加图片”入口
            String path = position > 0 ? paths.get(position - 1) : null;
            holder.bind(path);
        }

        public List<String> getPaths() {
            return paths;
        }

        @Override
        public int getItemCount() {
            return paths == null ? 1 : paths.size() + 1;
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

    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BgBlurHolder(View itemView) {
            super(itemView);

            mImageIcon = (AppCompatImageView) itemView.findViewById(R.id.bg_blur_image);
            mProgressIcon = (AppCompatImageView) itemView.findViewById(R.id.bg_blur_selected);
            itemView.setOnClickListener(this);
        }

        /**
         * A null path draws the add icon with padding, tint and background; a real path undoes all
         * of these, since recycled holders switch between the two kinds, and loads the thumbnail.
         */
        public void bind(String imagePath) {
            this.imagePath = imagePath;
            if (imagePath == null) {
                int padding = DensityUtils.dpToPx(mActivity, 13.0F);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_blur_add_background));
                mImageIcon.setColorFilter(ContextCompat.getColor(mActivity, R.color.bg_blur_add_icon));

                // Clears the image loader's use of this recycled view before the add icon is set
                // on it.
                ImageLoader.clearImage(mActivity, mImageIcon);
                mImageIcon.setImageResource(R.drawable.ic_bg_blur_add);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                mImageIcon.setColorFilter(null);
                ImageLoader.loadThumbnail(mActivity, this.imagePath, mImageIcon);
            }
            refreshState();
        }

        @Override
        public void onClick(View v) {
            // Position 0 opens the photo picker with request code 51 and 1 to 6 selections; a
            // position of -1 (RecyclerView.NO_POSITION) matches neither branch.
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.openActivity(mActivity, 51,
                        new PhotoSelectParams()
                                .setMinCount(1)
                                .setMaxCount(6)
                                .setSelectListener(new PhotoSelectListener()));
            } else if (getAdapterPosition() > 0) {
                // Tapping the image already in use only shows the seek bar; another image is
                // loaded with the current progress, stored as the image path, and every marker is
                // refreshed.
                if (imagePath.equals(collageParentView.getImagePath())) {
                    showSeekbar(true);
                } else {
                    ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), imagePath, new BackgroundTarget(collageParentView));
                    collageParentView.setImagePath(imagePath);
                    bgBlurAdapter.refreshChecked();
                    showSeekbar(true);
                }
            }
        }

        public void refreshState() {
            // The marker shows only on the holder whose path equals the collage parent's image
            // path; the add entry has a null path and never shows it.
            mProgressIcon.setVisibility(imagePath != null && imagePath.equals(collageParentView.getImagePath()) ? View.VISIBLE : View.GONE);
        }

    }

}
