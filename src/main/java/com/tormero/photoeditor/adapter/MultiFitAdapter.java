/*
 * Shows each photo of a multi-fit list in a square cell, drawing it through a MultiFitView that
 * shares one MultiFitConfigure with every other cell. setPhotos triggers a full rebind, in which
 * each holder loads the photo bitmap with Glide and a blurred background unless the configuration
 * uses the same background. The notify methods send a named payload to every item, so a holder
 * reloads or redraws only the part that changed instead of rebinding. Bitmap and background loads
 * each guard against stale results: the previous bitmap target is cleared before a new one starts,
 * and background results carry a load id.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.entity.MultiFitPhoto;
import com.tormero.photoeditor.ui.drawable.CircleLoadingDrawable;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.multifit.MultiFitView;

import java.util.List;

public class MultiFitAdapter extends RecyclerView.Adapter<MultiFitAdapter.MultiFitViewHolder> {

    private MultiFitActivity activity;

    private int itemSize;
    private List<MultiFitPhoto> photos;
    private MultiFitConfigure configure;

    public MultiFitAdapter(MultiFitActivity activity, MultiFitConfigure configure, int itemSize) {
        this.activity = activity;
        this.configure = configure;
        this.itemSize = itemSize;
    }

    @NonNull
    @Override
    public MultiFitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a FrameLayout or the cast fails; inflating with the parent but
        // without attaching leaves adding the view to RecyclerView.
        FrameLayout view = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.item_editor_multifit, parent, false);
        // Replaces the inflated layout params so every cell is itemSize by itemSize pixels,
        // whatever the layout file says.
        view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        return new MultiFitViewHolder(view);
    }

    /**
     * An empty payload list means a full bind. If several payloads were merged, bitmap runs
     * whenever present; after it only the first match runs, checked in this order: background,
     * scale, border, shadow, frame.
     */
    @Override
    public void onBindViewHolder(@NonNull MultiFitViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // The base implementation forwards to the two-argument onBindViewHolder, which calls
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (payloads.contains("bitmap")) {
                holder.loadBitmap();
            }
            if (payloads.contains("background")) {
                holder.loadBackground();
            } else if (payloads.contains("scale")) {
                holder.refreshScale();
            } else if (payloads.contains("border")) {
                holder.refreshBorder();
            } else if (payloads.contains("shadow")) {
                holder.refreshShadow();
            } else if (payloads.contains("frame")) {
                holder.refreshFrame();
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MultiFitViewHolder holder, int position) {
        // Full bind path, reached directly or through the empty-payload case.
        holder.bind(position);
    }


    public void setPhotos(List<MultiFitPhoto> photos) {
        this.photos = photos;
        // The list is held, not copied, so later changes to it only show after another notify
        // call.
        notifyDataSetChanged();
    }

    public void notifyBitmapChanged() {
        // Each notify method marks all current items with one string payload, which the payload
        // overload of onBindViewHolder dispatches on; with no photos the range is empty and
        // nothing is rebound.
        notifyItemRangeChanged(0, getItemCount(), "bitmap");
    }

    public void notifyBackgroundChanged() {
        notifyItemRangeChanged(0, getItemCount(), "background");
    }

    public void notifyScaleChanged() {
        notifyItemRangeChanged(0, getItemCount(), "scale");
    }

    public void notifyBorderChanged() {
        notifyItemRangeChanged(0, getItemCount(), "border");
    }

    public void notifyShadowChanged() {
        notifyItemRangeChanged(0, getItemCount(), "shadow");
    }

    public void notifyFrameChanged() {
        notifyItemRangeChanged(0, getItemCount(), "frame");
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }


    /**
     * Non-static inner class, so it reads the adapter's activity, itemSize, photos and configure
     * directly.
     */
    class MultiFitViewHolder extends RecyclerView.ViewHolder {

        private MultiFitView multiFitView;
        private CircleLoadingDrawable loadingDrawable;
        private MultiFitPhoto photo;
        private CustomTarget<Bitmap> bitmapTarget;
        /**
         * Generation counter for background loads; a result is applied only if the id captured
         * when it started still equals this value.
         */
        private int bgLoadId;

        public MultiFitViewHolder(@NonNull View itemView) {
            super(itemView);
            multiFitView = itemView.findViewById(R.id.layout_multi_fit_view);
            loadingDrawable = new CircleLoadingDrawable();
            itemView.findViewById(R.id.layout_loading_view).setBackground(loadingDrawable);
        }

        /**
         * Needs photo to be set by bind first. It shows the spinner and blanks the image, then
         * cancels this holder's previous Glide request before starting a new one, so a late bitmap
         * for the photo this recycled holder showed before cannot be drawn over the current one.
         * The request uses width itemSize and the photo's own transformation.
         */
        public void loadBitmap() {
            {
                loadingDrawable.start();
                multiFitView.setImageBitmap(null);
                Glide.with(activity).clear(bitmapTarget);
                bitmapTarget = Glide.with(activity).asBitmap()
                        .load(photo.getRealPath())
                        .override(itemSize, 1)
                        .transform(photo.getTransformation())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // The spinner stops before the bitmap is shown, then the view
                                // redraws with it.
                                loadingDrawable.stop();
                                multiFitView.setImageBitmap(resource);
                                multiFitView.refreshView();
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // On failure the spinner stops but the image stays blank.
                                loadingDrawable.stop();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            }
        }

        public void bind(int position) {
            // photo is set first because loadBitmap and loadBackground both read it.
            photo = photos.get(position);
            multiFitView.setMultiFitConfigure(configure);
            loadBitmap();
            loadBackground();
        }


        public void loadBackground() {
            if (!configure.isSameBg()) {
                // Example: loads start with ids 1 and then 2; if the first finishes after the
                // second started, 1 differs from bgLoadId 2 and its bitmap is dropped.
                final int loadId = ++bgLoadId;
                ImageLoader.loadIntoTarget(activity, configure.getImageBlurProgress(), photo.getRealPath(), new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (loadId != bgLoadId) {
                            return;
                        }
                        multiFitView.setBgBitmap(resource);
                        multiFitView.refreshView();
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            } else {
                // Bumping the id here also invalidates a blurred background still loading, so it
                // cannot replace the cleared background later.
                bgLoadId++;
                multiFitView.setBgBitmap(null);
                multiFitView.refreshView();
            }
        }

        /**
         * Each of the four refresh methods only redraws the view; no data is reloaded for scale,
         * border, shadow or frame changes.
         */
        public void refreshScale() {
            multiFitView.refreshView();
        }

        public void refreshBorder() {
            multiFitView.refreshView();
        }

        public void refreshShadow() {
            multiFitView.refreshView();
        }

        public void refreshFrame() {
            multiFitView.refreshView();
        }
    }
}
