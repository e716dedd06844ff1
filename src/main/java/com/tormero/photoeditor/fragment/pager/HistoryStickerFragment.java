/*
 * Lists the user's saved stickers in a four-column grid and shows an empty view when there are
 * none. A long press toggles a delete mode that shows a delete button on every item. The list
 * comes from StickerUtils.getSavedStickers on bind, and again whenever a RecentStickerEvent
 * arrives on the app bus, which isRegisterAppBus turns on. isDeleteMode is fragment-wide state
 * read by every holder. Changes to it are pushed with a "check" payload so only the delete buttons
 * are redrawn, and the mode is cleared when the page pauses or is hidden.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.DefaultSticker;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.model.holder.RecentStickerEvent;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.VisibleFrameLayout;
import com.tormero.photoeditor.view.recycler.EmptyRecyclerView;
import com.tormero.photoeditor.view.sticker.StickerUtils;

import java.util.List;

public class HistoryStickerFragment extends BaseFragment {
    private EmptyRecyclerView historyRecyclerView;
    private HistoryStickerAdapter historyStickerAdapter;
    /**
     * Shared by every holder through refreshState; a long press on any item flips it.
     */
    private boolean isDeleteMode;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_history_sticker;
    }

    @Override
    protected boolean isRegisterAppBus() {
        // Turns on delivery of onRecentSticker.
        return true;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // 点击穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the root so touches do not fall through to views behind
                // this page.
                return true;
            }
        });

        historyRecyclerView = view.findViewById(AppResources.IdRes.history_recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        historyRecyclerView.setLayoutManager(layoutManager);
        historyStickerAdapter = new HistoryStickerAdapter();
        historyRecyclerView.setAdapter(historyStickerAdapter);
        historyStickerAdapter.setStickers(StickerUtils.getSavedStickers());
        historyRecyclerView.setEmptyView(view.findViewById(AppResources.IdRes.empty_view));

        ((VisibleFrameLayout) view).setVisibilityChangedListener(new VisibleFrameLayout.VisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // 不可见，清除选择模式
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    // Leaves delete mode when the page becomes GONE or INVISIBLE, so the page
                    // comes back showing plain thumbnails.
                    isDeleteMode = false;
                    historyStickerAdapter.refreshCheckState();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Refreshes only when the mode was on, which avoids rebinding every item on each pause.
        if (isDeleteMode) {
            isDeleteMode = false;
            historyStickerAdapter.refreshCheckState();
        }
    }

    @Subscribe
    public void onRecentSticker(RecentStickerEvent event) {
        // Replaces the whole list and rebinds every item, since the event carries no detail about
        // what changed.
        historyStickerAdapter.setStickers(StickerUtils.getSavedStickers());
    }

    private class HistoryStickerAdapter extends RecyclerView.Adapter<HistoryStickerHolder> {

        private List<DefaultSticker> stickers;

        @NonNull
        @Override
        public HistoryStickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new HistoryStickerHolder(LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.item_sticker_thumb, parent, false));
        }

        public void refreshCheckState() {
            // The "check" payload makes the three-argument onBindViewHolder call refreshState
            // instead of reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void removeSticker(DefaultSticker defaultSticker) {
            // Finds the position with the list's indexOf (equals), so notifyItemRemoved animates
            // the right cell out.
            int index = stickers.indexOf(defaultSticker);
            stickers.remove(index);
            notifyItemRemoved(index);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryStickerHolder holder, int position) {
            holder.bind(stickers.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryStickerHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind, which super routes to the two-argument
            // onBindViewHolder. Any payload, which here is only "check", just refreshes the delete
            // button.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        public void setStickers(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Zero until setStickers has run.
            return stickers == null ? 0 : stickers.size();
        }
    }

    private class HistoryStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View stickerDeleteBtn;
        private AppCompatImageView stickerThumb;
        private DefaultSticker defaultSticker;

        public HistoryStickerHolder(View itemView) {
            super(itemView);
            // The delete button and the whole item share one listener; onClick tells them apart by
            // view id.
            stickerDeleteBtn = itemView.findViewById(AppResources.IdRes.sticker_delete);
            stickerDeleteBtn.setOnClickListener(this);
            stickerThumb = itemView.findViewById(AppResources.IdRes.sticker_thumb);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(DefaultSticker defaultSticker) {
            this.defaultSticker = defaultSticker;
            ImageLoader.loadWithCacheStrategy(mActivity, defaultSticker.getPath(), stickerThumb);
            refreshState();
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.IdRes.sticker_delete) {
                // Removes the sticker from saved storage first, then from the adapter's list and
                // the grid.
                StickerUtils.removeSticker(defaultSticker);
                historyStickerAdapter.removeSticker(defaultSticker);
            } else {
                // Posts the sticker's own type and path, so the same bus message format as the
                // other sticker pages is used.
                MainThreadBus.getInstance().post(new IdNamePair(defaultSticker.getType(), defaultSticker.getPath()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true marks the long press as handled, so no click is also fired for the
            // same touch.
            isDeleteMode = !isDeleteMode;
            historyStickerAdapter.refreshCheckState();

            return true;
        }


        public void refreshState() {
            // INVISIBLE keeps the button's space, so thumbnails do not shift when the mode
            // toggles.
            stickerDeleteBtn.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

}
