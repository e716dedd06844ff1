/*
 * Panel for choosing a blurred photo as the fit background. Its list shows a pick tile at position
 * 0, followed by the paths from fitFragment.getBackgroundBlurPictures(). Tapping a path loads it
 * into fitView through a BackgroundTarget, blurred by the seek bar's current progress, and records
 * it as fitView's image path. attach saves the background params so that backing out restores
 * them, while confirm clears needReset so the new background stays. Releasing the seek bar reloads
 * the current image at the new blur amount.
 */
package com.tormero.photoeditor.ui.fit;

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
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.entity.BgParams;
import com.tormero.photoeditor.fragment.FitFragment;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.callback.BackPressListener;
import com.tormero.photoeditor.model.glide.BackgroundTarget;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.editor.fit.FitView;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;
import java.util.List;

public class FitBgBlurView implements View.OnClickListener, BackPressListener, SeekBarChangeListener {
    private PhotoEditorActivity mActivity;
    private FitFragment fitFragment;
    private FitView fitView;

    private View mBgBlurLayout;

    private CustomSeekBar blurSeekBar;
    private BgBlurAdapter bgBlurAdapter;
    private FitBackgroundPanel fitBgView;

    /**
     * True from attach until confirm is pressed. While it is set, onBackPressed puts resetBgParams
     * back.
     */
    private boolean needReset;
    private BgParams resetBgParams;

    public FitBgBlurView(PhotoEditorActivity activity, FitFragment fitFragment, FitView photoView, FitBackgroundPanel fitBgView) {
        this.mActivity = activity;
        this.fitFragment = fitFragment;
        this.fitView = photoView;
        this.fitBgView = fitBgView;
        this.mBgBlurLayout = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.fit_bg_blur_layout, null);
        // Consumes every touch so taps on empty parts of the panel don't reach the views beneath
        // it.
        this.mBgBlurLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBgBlurLayout.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        mBgBlurLayout.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);

        RecyclerView recyclerViewBgBlur = mBgBlurLayout.findViewById(AppResources.IdRes.bg_blur_recycler_view);
        recyclerViewBgBlur.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int spaceSize = DensityUtils.dp2px(mActivity, 4.0F);
        recyclerViewBgBlur.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false));
        bgBlurAdapter = new BgBlurAdapter();
        recyclerViewBgBlur.setAdapter(bgBlurAdapter);

        // The blur seek bar belongs to the fragment's root view, not to this panel's layout. It is
        // only shown once an image is chosen.
        blurSeekBar = fitFragment.getRootView().findViewById(AppResources.IdRes.blur_seek_bar);
        blurSeekBar.setOnSeekBarChangeListener(this);
    }


    /**
     * Shows the panel, then saves the current background params for undo. The picture list is
     * rebuilt each time the panel opens.
     */
    public void attach(FitRevealPanelHost panelHost) {
        panelHost.show(this, mBgBlurLayout);

        resetBgParams = fitView.getBgParams();
        needReset = true;
        bgBlurAdapter.reloadPictures();
    }

    @Override
    public void onBackPressed() {
        // Only an unconfirmed change is undone. BackgroundTarget.drop runs on fitView before the
        // saved params go back, and the seek bar is hidden in both cases.
        if (needReset) {
            BackgroundTarget.drop(fitView);
            fitView.setBgParams(resetBgParams);
        }
        showSeekbar(false);
    }

    @Override
    public void onClick(View v) {
        // Confirm and close both end in the activity's back handling. Confirm first clears
        // needReset, so onBackPressed keeps the new background.
        switch (v.getId()) {
            case AppResources.IdRes.btn_confirm:
                needReset = false;
                String backgroundImagePath = fitView.getImagePath();
                // Selects entry 2 of the background panel only when the current image is one of
                // the listed pictures. A path outside the list leaves the panel's selection as it
                // was.
                if (!TextUtils.isEmpty(backgroundImagePath)) {
                    if (bgBlurAdapter.getPictures().contains(backgroundImagePath)) {
                        fitBgView.setSelectedIndex(2);
                    }
                }
                break;
            case AppResources.IdRes.btn_close:
                break;
            default:
                // Clicks from any other view are ignored and do not trigger back handling.
                return;
        }
        mActivity.onBackPressed();
    }

    /**
     * Result of the photo picker. The background is loaded at the current blur, the path is
     * recorded, and the list is rebuilt from the fragment so the new picture can appear.
     */
    public void onImageBlurPickBack(String path) {
        ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), path, new BackgroundTarget(fitView));
        fitView.setImagePath(path);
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
        // Re-blurs only when the background is a Bitmap and an image path is set. The reload
        // happens once per release, not on every progress step.
        Object bg = fitView.getBgObject();
        if (bg instanceof Bitmap) {
            String blurImagePath = fitView.getImagePath();
            if (TextUtils.isEmpty(blurImagePath)) {
                return;
            }
            ImageLoader.loadIntoTarget(mActivity, seekBar.getProgress(), blurImagePath, new BackgroundTarget(fitView));
        }
    }

    class BgBlurHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView mImageIcon;
        AppCompatImageView mProgressIcon;
        private String imagePath;

        BgBlurHolder(View itemView) {
            super(itemView);

            mImageIcon = itemView.findViewById(AppResources.IdRes.image_icon);
            mProgressIcon = (AppCompatImageView) itemView.findViewById(AppResources.IdRes.progress_icon);

            itemView.setOnClickListener(this);
        }

        /**
         * A null path means the pick tile. Both branches set padding, scale type, background and
         * tint, because holders are reused between the pick tile and photo tiles.
         */
        public void bind(String path) {
            imagePath = path;
            if (imagePath == null) {
                int padding = DensityUtils.dp2px(mActivity, 13.0F);
                mImageIcon.setPadding(padding, padding, padding, padding);
                mImageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageIcon.setBackgroundColor(mActivity.getResources().getColor(AppResources.ColorRes.blur_pick_background));
                mImageIcon.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.blur_pick_tint));
                // Clears any image load on this view before setting the icon. A recycled photo
                // holder may still have a thumbnail request attached.
                ImageLoader.clearImage(mActivity, mImageIcon);
                mImageIcon.setImageResource(AppResources.DrawableRes.ic_blur_pick);
            } else {
                mImageIcon.setPadding(0, 0, 0, 0);
                mImageIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageIcon.setBackground(null);
                mImageIcon.setColorFilter(null);
                ImageLoader.loadThumbnail(mActivity,  imagePath, mImageIcon);
            }

            refreshState();
        }

        @Override
        public void onClick(View v) {
            // Position 0 opens the photo picker with request code 51, allowing 1 to 6 photos.
            // Negative positions, such as RecyclerView.NO_POSITION during layout changes, match
            // neither branch and do nothing.
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.openActivity(fitFragment, 51,
                        new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
            } else if (getAdapterPosition() > 0) {
                // Tapping the picture already in use only reveals the seek bar and skips
                // reloading.
                if (imagePath.equals(fitView.getImagePath())) {
                    showSeekbar(true);
                    return;
                }
                ImageLoader.loadIntoTarget(mActivity, blurSeekBar.getProgress(), imagePath, new BackgroundTarget(fitView));

                fitView.setImagePath(imagePath);
                // Rebinds every item so the progress mark moves to the new selection.
                bgBlurAdapter.refreshItems();
                showSeekbar(true);
            }
        }

        public void refreshState() {
            // The mark is shown only on the tile whose path equals fitView's image path. The pick
            // tile, whose path is null, never shows it.
            mProgressIcon.setVisibility((imagePath != null && imagePath.equals(fitView.getImagePath())) ? View.VISIBLE : View.GONE);
        }
    }

    public void showSeekbar(boolean show) {
        blurSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private class BgBlurAdapter extends RecyclerView.Adapter<BgBlurHolder> {
        private List<String> pictures = new ArrayList<>();

        BgBlurAdapter() {
        }

        /**
         * Passes the payload "check", but only the two-argument onBindViewHolder is overridden.
         * RecyclerView's default then does a full bind, which also reloads the thumbnails.
         */
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }


        public BgBlurHolder createHolder(ViewGroup parent, int position) {
            return new BgBlurHolder(mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.item_fit_bg_blur, parent, false));
        }

        public void bindHolder(BgBlurHolder holder, int position) {
            // Positions are offset by one for the pick tile. For example, position 3 binds
            // pictures.get(2).
            holder.bind(position > 0 ? pictures.get(position - 1) : null);
        }


        public List<String> getPictures() {
            return pictures;
        }

        /**
         * Replaces the list with the fragment's current pictures and redraws everything.
         * getPictures returns this same list, so confirm checks against the latest contents.
         */
        public void reloadPictures() {
            pictures.clear();
            pictures.addAll(fitFragment.getBackgroundBlurPictures());
            notifyDataSetChanged();
        }

        public int getItemCount() {
            // One extra item for the pick tile. Three pictures give four items, and an empty list
            // still shows the pick tile.
            return (pictures == null ? 0 : pictures.size()) + 1;
        }

        @Override
        public void onBindViewHolder(BgBlurHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public BgBlurHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType goes into createHolder's position parameter. There is only one item
            // layout, so the value is unused.
            return createHolder(parent, viewType);
        }
    }
}
