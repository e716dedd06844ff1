/*
 * Shows the built-in stickers from StickerUtils.loadDefaultStickers in a four-column grid,
 * preceded by an add cell that opens the photo picker. The adapter is filled once when the view is
 * bound. Each sticker holder keeps the path from its last bind, and a tap posts that path on the
 * main-thread bus paired with 1.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.DefaultSticker;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.sticker.StickerUtils;

import java.util.List;

public class DefaultStickerFragment extends BaseFragment {

    private DefaultStickerAdapter defaultStickerAdapter;
    private RecyclerView defaultRecyclerView;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_default_sticker;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consumes every touch on the page background so it does not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        defaultRecyclerView = rootView.findViewById(R.id.default_sticker_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        defaultRecyclerView.setLayoutManager(layoutManager);
        defaultStickerAdapter = new DefaultStickerAdapter();
        defaultRecyclerView.setAdapter(defaultStickerAdapter);

        // Filled only here; nothing else in this fragment reloads the list.
        defaultStickerAdapter.setData(StickerUtils.loadDefaultStickers(mActivity, 1));
    }

    /**
     * Position 0 is the add cell and position p ≥ 1 shows stickers.get(p - 1). The count is
     * therefore the sticker count plus one, or 1 when the list is null.
     */
    private class DefaultStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<DefaultSticker> stickers;

        public DefaultStickerAdapter() {}

        public void setData(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return stickers != null ? stickers.size() + 1 : 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                ((CustomAddHolder) holder).bind(position);
            } else {
                ((DefaultStickerHolder) holder).bind(stickers.get(position - 1).getPath());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The viewType from getItemViewType picks the layout directly: 0 inflates the add
            // cell, and any other value a sticker cell.
            if (viewType == 0) {
                return new CustomAddHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_sticker_add, parent, false));
            } else {
                return new DefaultStickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_sticker, parent, false));
            }
        }
    }

    private class DefaultStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView stickerThumb;
        /**
         * Set on every bind, so after the holder is recycled a click posts the path of the sticker
         * now shown.
         */
        private String path;

        public DefaultStickerHolder(View rootView) {
            super(rootView);
            stickerThumb = rootView.findViewById(R.id.sticker_item_thumb);
            rootView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.loadWithCacheStrategy(mActivity, path, stickerThumb);
        }

        @Override
        public void onClick(View v) {
            // The pair carries 1 here, while the custom sticker page posts 0 with its file path.
            MainThreadBus.getInstance().post(new IdNamePair(1, path));
        }
    }

    private class CustomAddHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CustomAddHolder(View rootView) {
            super(rootView);
            rootView.setOnClickListener(this);
        }

        public void bind(int pos) {}

        @Override
        public void onClick(View v) {
            // Uses request code 81 and allows one to six photos, matching the pick actions of the
            // custom sticker page.
            PhotoSelectActivity.openActivity(mActivity, 81, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
        }
    }
}
