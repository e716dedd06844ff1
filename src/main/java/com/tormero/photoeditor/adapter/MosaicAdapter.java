/*
 * Lists mosaic styles as thumbnails and marks the one the MosaicSelector reports as selected with
 * an overlay image. The list arrives later through setMosaics. The selector owns the selection
 * and, through isDeselectAllowed, decides both whether the mark is shown and whether a tap on the
 * already selected entry is passed on again. Only a "check" payload sent by refreshChecks redraws
 * the marks without rebinding thumbnails.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.entity.MosaicEntity;

import java.util.List;

public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.MosaicHolder> {

    private AppCompatActivity activity;
    private MosaicSelector selector;
    private List<MosaicEntity> mosaics;

    public MosaicAdapter(AppCompatActivity activity, MosaicSelector selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @NonNull
    @Override
    public MosaicHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MosaicHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_mosaic, parent, false));
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MosaicHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheck(position);
        }
    }

    public void setMosaics(List<MosaicEntity> mosaics) {
        // Replaces the whole list and rebinds every row.
        this.mosaics = mosaics;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Until setMosaics is called the list is empty.
        return mosaics == null ? 0 : mosaics.size();
    }

    class MosaicHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivMosaicThumb;
        private MosaicEntity mosaicEntity;

        public MosaicHolder(@NonNull View item) {
            super(item);
            ivMosaicThumb = item.findViewById(AppResources.IdRes.iv_mosaic_thumb);
            item.setOnClickListener(this);
        }

        public void bind(int position) {
            mosaicEntity = mosaics.get(position);
            // The thumbnail is set as the background, leaving the image drawable free for the
            // selected overlay set in refreshCheck.
            ivMosaicThumb.setBackgroundResource(mosaicEntity.getThumbResId());
            refreshCheck(position);
        }

        @Override
        public void onClick(View v) {
            // A tap on an unselected entry always reaches the selector; a tap on the selected one
            // does only when deselection is allowed. Nothing is refreshed here, so redrawing the
            // marks is left to the caller, for example through refreshChecks.
            if (!mosaicEntity.equals(selector.getSelectedMosaic()) || selector.isDeselectAllowed()) {
                selector.setSelectedMosaic(mosaicEntity);
            }
        }

        public void refreshCheck(int position) {
            // While deselection is allowed no row shows the mark, not even the selected one; the
            // position argument is unused and the bound entity decides.
            if (mosaicEntity.equals(selector.getSelectedMosaic()) && !selector.isDeselectAllowed()) {
                ivMosaicThumb.setImageResource(AppResources.DrawableRes.mosaic_selected);
            } else {
                ivMosaicThumb.setImageDrawable(null);
            }
        }
    }

    /**
     * Implemented by the selection owner; isDeselectAllowed is read on every click and every check
     * refresh.
     */
    public interface MosaicSelector {
        void setSelectedMosaic(MosaicEntity mosaicEntity);
        MosaicEntity getSelectedMosaic();
        boolean isDeselectAllowed();
    }
}
