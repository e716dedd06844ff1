/*
 * Shows trashed items in a flat grid and owns a SelectionManager of its own, which callers reach
 * through getSelectionManager. Outside select mode a tap opens PhotoPreviewTrashActivity at that
 * position. Inside select mode a tap toggles the item, and a SlidingSelectLayout drag applies one
 * tick state to a whole range. Every selection change is drawn by refreshSelection, which rebinds
 * all rows with the "check" payload so that only the overlay and the tick are redrawn. Drag
 * selection works only after bindRecyclerView has been given the layout.
 */
package com.tormero.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.PhotoPreviewTrashActivity;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.DateGroupUtils;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The trashed images. A tap opens the trash preview (or, in select mode, ticks the image); a long
 * press enters select mode; a sideways drag ticks a range.
 */
public class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.ItemHolder> implements SlidingSelectLayout.OnSlidingCheckListener {

    private static final String PAYLOAD_CHECK = "check";

    private final BaseGalleryActivity activity;
    /**
     * Created with the adapter and never replaced, so selection is local to this adapter instance.
     */
    private final SelectionManager selectionManager = new SelectionManager();
    private List<ImageEntity> data = new ArrayList<>();
    /**
     * Tick state the current drag applies, set in onSlidingStart from the first item: starting on
     * an unticked item ticks the range, starting on a ticked one unticks it.
     */
    private boolean slideChecked;

    public TrashAdapter(BaseGalleryActivity activity) {
        this.activity = activity;
    }

    public void bindRecyclerView(SlidingSelectLayout slidingLayout, RecyclerView recyclerView) {
        if (slidingLayout != null) {
            // With a null layout no listener is registered here, leaving taps and long presses as
            // the ways to select.
            slidingLayout.setOnSlidingCheckListener(this);
            selectionManager.setSlidingLayout(slidingLayout);
        }
    }

    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void setData(List<ImageEntity> data) {
        this.data = data == null ? new ArrayList<ImageEntity>() : data;
        // The selection is passed the new list through retainSelected before the rows are rebound.
        selectionManager.retainSelected(this.data);
        notifyDataSetChanged();
    }

    public List<ImageEntity> getData() {
        return data;
    }

    public void selectAll(boolean select) {
        // Applies select to every item of data through replaceSelection, then redraws all ticks.
        selectionManager.replaceSelection(data, select);
        refreshSelection();
    }

    public void enterSelectMode() {
        // A mode change needs every row redrawn because refreshCheck also shows or hides the
        // select overlay.
        selectionManager.setSelectMode(true);
        refreshSelection();
    }

    public void exitSelectMode() {
        selectionManager.setSelectMode(false);
        refreshSelection();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), PAYLOAD_CHECK);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position, List<Object> payloads) {
        // RecyclerView passes an empty list for an ordinary bind, so the full bind runs; the
        // "check" payload goes to refreshCheck and leaves the thumbnail alone.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.refreshCheck();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onSlidingStart(int position) {
        // A start position outside data leaves slideChecked as the previous drag left it.
        if (position >= 0 && position < data.size()) {
            slideChecked = !selectionManager.isSelected(data.get(position));
        }
    }

    @Override
    public void onSlidingCheck(int startPosition, int endPosition) {
        // Drags outside select mode change nothing; only a long press or enterSelectMode turns the
        // mode on.
        if (!selectionManager.isSelectMode()) {
            return;
        }
        // The ends may come in either order and beyond the list, so they are sorted and clamped.
        // Example: start 7 and end 2 with 5 items give min 2 and max 4, so items 2 to 4 get
        // slideChecked. With empty data max is -1 and the loop does not run.
        int min = Math.max(0, Math.min(startPosition, endPosition));
        int max = Math.min(data.size() - 1, Math.max(startPosition, endPosition));
        for (int i = min; i <= max; i++) {
            // Each item goes through updateSelection, and the single refreshSelection after the
            // loop redraws the whole range.
            selectionManager.updateSelection(data.get(i), slideChecked);
        }
        refreshSelection();
    }

    @Override
    public void onSlidingEnd(int position) {
    }

    @Override
    public void onSlidingStop() {
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final ImageView image;
        final ColorImageView checked;
        final View selectLayout;
        final View videoMark;
        final TextView videoTime;
        ImageEntity entity;

        ItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.item_image_view);
            checked = itemView.findViewById(R.id.item_image_select);
            checked.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            selectLayout = itemView.findViewById(R.id.item_select_layout);
            videoMark = itemView.findViewById(R.id.item_image_mark_view);
            videoTime = itemView.findViewById(R.id.item_image_mark_time);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        void bind(ImageEntity entity) {
            this.entity = entity;
            ImageLoader.loadThumbnail(activity, entity, image);
            videoMark.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            if (!entity.isImage()) {
                videoTime.setText(DateGroupUtils.formatDuration(entity.getDuration()));
            }
            refreshCheck();
        }

        void refreshCheck() {
            // The overlay holding the tick is visible only in select mode.
            selectLayout.setVisibility(selectionManager.isSelectMode() ? View.VISIBLE : View.GONE);
            checked.setSelected(entity != null && selectionManager.isSelected(entity));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the holder has no valid position,
            // and such taps are ignored.
            if (position < 0) {
                return;
            }
            if (selectionManager.isSelectMode()) {
                selectionManager.updateSelectionAndNotify(entity, !selectionManager.isSelected(entity));
            } else {
                // Passes the whole data list with this position, so the preview opens on this item
                // within the full trash list.
                PhotoPreviewTrashActivity.openPreviewActivity(activity, data, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selectionManager.isSelectMode()) {
                // The first long press turns select mode on, ticks this item and redraws every row
                // to show the overlays. Later long presses change nothing but still return true,
                // which consumes the event so no click follows.
                selectionManager.setSelectMode(true);
                selectionManager.updateSelectionAndNotify(entity, true);
                refreshSelection();
            }
            return true;
        }
    }
}
