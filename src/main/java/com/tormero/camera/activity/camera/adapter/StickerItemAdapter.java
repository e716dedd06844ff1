/*
 * Shows the stickers of one effect type, drawing a null entry as a remove tile. Tapping a sticker
 * whose progress state is 0 records it as the current sticker in FuDataHelper and starts its
 * download through StickerDownloads, with the holder listening for the end. Tapping one in state 3
 * reports it to the StickerItemSelectListener. Selection marks compare FuDataHelper's sticker for
 * effectType with each item and are redrawn by any non-empty payload without rebinding icons.
 */
package com.tormero.camera.activity.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ClickThrottle;
import com.lb.library.CollectionUtil;
import com.lb.library.DebugFlags;
import com.lb.library.StringUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.FURemoveStickerActivity;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.dialog.DialogStickerDownload;
import com.tormero.camera.model.download.DownloadProgressView;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.camera.utils.ImageLoader;
import com.tormero.download.DownloadListener;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.StickerItem;
import com.tormero.photoeditor.model.download.DownloadHelper;

import java.util.List;

public class StickerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    private final int effectType;
    private List<StickerItem> stickerItems;
    private StickerItemSelectListener selectListener;

    public StickerItemAdapter(LayoutInflater inflater, int effectType) {
        this.inflater = inflater;
        this.effectType = effectType;
    }

    public void setSelectListener(StickerItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setStickerItems(List<StickerItem> stickerItems) {
        this.stickerItems = stickerItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return CollectionUtil.size(stickerItems);
    }

    @Override
    public int getItemViewType(int position) {
        // Null and non-null entries get separate view types, so a recycled holder is reused only
        // for the same kind, even though both kinds inflate item_effect.
        return stickerItems.get(position) == null ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((EffectHolder) holder).bind(stickerItems.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Empty payloads run the full bind, which includes icon loading and listener
            // registration.
            onBindViewHolder(holder, position);
        } else {
            ((EffectHolder) holder).updateSelect();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        return new EffectHolder(inflater
                .inflate(R.layout.item_effect, parent, false));
    }

    public interface StickerItemSelectListener {
        void onStickerItemSelected(StickerItem item);
    }

    private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final AppCompatImageView mImageView;
        private final ImageView mSelectedView;
        private final DownloadProgressView mDownloadProgressView;
        private StickerItem mStickerItem;

        public EffectHolder(View itemView) {
            super(itemView);
            mImageView = (AppCompatImageView) itemView
                    .findViewById(R.id.effect_image);
            mSelectedView = (ImageView) itemView
                    .findViewById(R.id.effect_selected);
            mDownloadProgressView = (DownloadProgressView) itemView
                    .findViewById(R.id.effect_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(StickerItem item) {
            mStickerItem = item;
            // A real sticker loads its icon, attaches the progress view, registers this holder for
            // the item's download events and then sets its mark.
            if (item != null) {
                ImageLoader.loadStickerIcon(mImageView, item, 0);
                mDownloadProgressView.bindStickerItem(item);
                StickerDownloads.registerItemListener(item, this);
                updateSelect();
            } else {
                // The remove tile hides the mark and progress through alpha, so the views keep
                // their place in the layout.
                mSelectedView.setAlpha(0);
                mDownloadProgressView.setAlpha(0);
                mImageView.setImageResource(R.drawable.vector_my_sticker_remove);
            }
        }

        @Override
        public void onClick(View v) {
            if (mStickerItem != null) {
                if (DebugFlags.debug) {
                    ToastUtils.showShort(itemView.getContext(), mStickerItem.getDisplayName());
                }
                // Only state 0 starts a download and only state 3 selects; a click in any other
                // state does nothing.
                if (mDownloadProgressView.getState() == 0) {
                    mDownloadProgressView
                            .setState(1);
                    // The sticker is recorded as current before its download starts.
                    FuDataHelper.getInstance().setCurrentSticker(effectType, mStickerItem);

                    StickerDownloads.download(mStickerItem, this);

                    // The throttle guards only the dialog: on a rapid click the current sticker
                    // and the download were already set before this return.
                    if (!ClickThrottle.isClickAllowed()) {
                        return;
                    }
                    // The item's context must be a BaseActivity, since its fragment manager shows
                    // the dialog.
                    BaseActivity activity = (BaseActivity) mImageView.getContext();
                    DialogStickerDownload.create(mStickerItem).show(activity.getSupportFragmentManager(), null);
                } else if (mDownloadProgressView.getState() == 3) {
                    if (selectListener != null) {
                        selectListener.onStickerItemSelected(mStickerItem);
                    }
                }
            } else {
                // A tap on the remove tile opens FURemoveStickerActivity with the list that
                // CollectionUtil.appendTail builds from the current items, and only when that list
                // is not empty.
                List<StickerItem> efs = stickerItems;
                int size = CollectionUtil.size(efs);
                if (size > 0) {
                    FURemoveStickerActivity.open(itemView.getContext(), CollectionUtil.appendTail(efs, null, 1));
                }
            }
        }

        @Override
        public void onDownloadStart(String path) {
        }

        @Override
        public void onDownloadProgress(String path, long progress, long total) {
        }

        @Override
        public void onDownloadEnd(String path, int state) {
            // Ends for other items are ignored. End state 2 opens the update dialog, state 1 shows
            // the failure toast for 500 ms, and any other state does nothing here.
            if (StickerDownloads.matchesItem(path, mStickerItem)) {
                if (state == 2) {
                    DownloadHelper.showUpdateDialog((Activity) itemView.getContext());
                } else if (state == 1) {
                    ToastUtils.showWithDuration(itemView.getContext(), R.string.download_failed, 500);
                }
            }
        }

        public void updateSelect() {
            if (mStickerItem != null) {
                // Shows the mark (alpha 1) when StringUtils.isEqual finds the helper's sticker for
                // this effect type equal to this item, and hides it (alpha 0) otherwise.
                boolean selected = StringUtils.isEqual(
                        FuDataHelper.getInstance().getSticker(effectType),
                        mStickerItem);
                mSelectedView.setAlpha(selected ? 1 : 0);
            }
        }
    }
}
