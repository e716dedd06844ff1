/*
 * Shows one full-screen preview page per ImageEntity in a list the caller owns, each page holding
 * a zoomable ScaleImageView and a video icon. A full bind loads the entity's image. A partial bind
 * whose first payload is "ROTATE" redraws the page tiled, and one whose first payload is "RESET"
 * only restores scale and centre. A tap on the video icon passes a playlist of the list's
 * non-image entries to PlaybackManager, and a tap on the image calls changeViewShowHide on the
 * hosting preview activity.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.activity.PhotoPreviewIntentActivity;
import com.tormero.gallery.activity.PhotoPreviewTrashActivity;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.view.subscaleview.ScaleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewAdapter extends RecyclerView.Adapter<PhotoPreviewAdapter.PreviewHolder> {

    /**
     * The host activity supplies the layout inflater and the context for ImageLoader, and its
     * concrete class decides what an image tap does.
     */
    private final BaseGalleryActivity activity;
    /**
     * Stored by reference, so getItemCount and every bind read the caller's list directly; after
     * the list changes, the matching notify call is needed or positions can go out of range.
     */
    private final List<ImageEntity> entities;

    public PhotoPreviewAdapter(BaseGalleryActivity activity, List<ImageEntity> entities) {
        this.activity = activity;
        this.entities = entities;
    }

    @Override
    public PreviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PreviewHolder(activity.getLayoutInflater().inflate(R.layout.item_photo_preview,
                parent, false));
    }

    @Override
    public void onBindViewHolder(PreviewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is checked; a batch whose first entry is anything else falls
        // through to a full bind.
        if (!payloads.isEmpty() && "ROTATE".equals(payloads.get(0))) {
            holder.rotateImage(entities.get(position));
            return;
        }

        if (!payloads.isEmpty() && "RESET".equals(payloads.get(0))) {
            // resetScaleAndCenter is only called once the view reports it is ready, so a page
            // still loading keeps its state.
            if (holder.mImageView.isReady()) {
                holder.mImageView.resetScaleAndCenter();
            }
            return;
        }

        // With no known payload, the base class forwards to the two-argument overload below, which
        // reloads the whole page.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(@NonNull PreviewHolder holder, int position) {
        holder.loadImage(entities.get(position));

    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Collects, in list order, the entries whose isImage() is false; this list becomes the
     * playlist for the video icon and is empty when every entry is an image.
     */
    public List<ImageEntity> getPhotoEntities() {
        List<ImageEntity> entities = new ArrayList<>();
        for (ImageEntity entity : this.entities) {
            if (!entity.isImage()) {
                entities.add(entity);
            }
        }
        return entities;
    }

    public void resetItem(int position) {
        // Nothing is notified when the list has one entry or fewer, and any exception from the
        // notify call is caught and dropped, leaving the page unchanged.
        if (entities != null && entities.size() > 1) {
            try {
                notifyItemChanged(position, "RESET");
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An inner class rather than a static one, so that clicks can reach the adapter's activity and
     * getPhotoEntities().
     */
    class PreviewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        /**
         * Set by loadImage and rotateImage; onClick uses it as the entry to start playback from.
         */
        public ImageEntity imageEntity;
        ScaleImageView mImageView;
        ImageView mVideoIcon;

        PreviewHolder(View itemView) {
            super(itemView);
            mVideoIcon = itemView.findViewById(R.id.preview_video_icon);
            mVideoIcon.setOnClickListener(this);
            mImageView = itemView.findViewById(R.id.preview_image_view);
            mImageView.setOnClickListener(this);
        }


        /**
         * The video icon shows only for non-image entries, and zoom is enabled only for images. An
         * orientation of 0 uses display; any other value uses displayTiled.
         */
        void loadImage(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            mVideoIcon.setVisibility(imageEntity.isImage() ? View.GONE : View.VISIBLE);
            if (imageEntity.getOrientation() == 0) {
                ImageLoader.display(activity, imageEntity, mImageView);
            } else {
                ImageLoader.displayTiled(activity, imageEntity, mImageView);
            }
            mImageView.setZoomEnabled(imageEntity.isImage());
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.preview_video_icon) {
                // If the player state type is not 2, the playlist is set with last argument 0 and
                // VideoPlayActivity is opened. Otherwise the playlist is set with 1 and no
                // activity is started.
                if (PlaybackManager.getInstance().getPlayerState().getType() != 2) {
                    PlaybackManager.getInstance().setPlaylist(getPhotoEntities(), imageEntity, 0);
                    VideoPlayActivity.open(activity, true);
                } else {
                    PlaybackManager.getInstance().setPlaylist(getPhotoEntities(), imageEntity, 1);
                }
            } else {
                // Each preview activity class is matched and cast on its own. With any other host
                // the tap does nothing.
                if (activity instanceof PhotoPreviewActivity) {
                    ((PhotoPreviewActivity) activity).changeViewShowHide();
                } else if (activity instanceof PhotoPreviewIntentActivity) {
                    ((PhotoPreviewIntentActivity) activity).changeViewShowHide();
                } else if (activity instanceof PhotoPreviewTrashActivity) {
                    ((PhotoPreviewTrashActivity) activity).changeViewShowHide();
                }
            }
        }

        /**
         * Always uses displayTiled whatever the orientation, and leaves the video icon and zoom
         * setting as loadImage left them.
         */
        void rotateImage(ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            ImageLoader.displayTiled(activity, imageEntity, mImageView);
        }
    }
}
