/*
 * Shows the built-in stickers of one type, passed through create, in a four-column grid loaded
 * once on bind from StickerUtils.loadDefaultStickers. Each holder keeps only the path of the item
 * it last bound. A tap posts that path with id 1 on the main thread bus, and the list is never
 * reloaded after bind.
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

import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.DefaultSticker;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.sticker.StickerUtils;

import java.util.List;

public class LocalStickerFragment extends BaseFragment {

    /**
     * Bundle key under which create stores the sticker type.
     */
    private static final String KEY_TYPE = "key_type";
    private RecyclerView defaultRecyclerView;
    private LocalStickerAdapter defaultStickerAdapter;
    /**
     * Read from the arguments and passed to loadDefaultStickers to choose which built-in set is
     * shown.
     */
    private int type;

    public static LocalStickerFragment create(int type) {
        LocalStickerFragment localStickerFragment = new LocalStickerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        localStickerFragment.setArguments(args);
        return localStickerFragment;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_local_sticker;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // 点击穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the root so touches do not reach views behind this page.
                return true;
            }
        });

        this.type = getArguments().getInt(KEY_TYPE);

        defaultRecyclerView = view.findViewById(AppResources.IdRes.default_recycler_view);
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        defaultRecyclerView.setLayoutManager(layoutManager);

        defaultStickerAdapter = new LocalStickerAdapter();
        defaultRecyclerView.setAdapter(defaultStickerAdapter);
        // Loaded by a direct call during bind; nothing in this class reloads it afterwards.
        defaultStickerAdapter.setStickers(StickerUtils.loadDefaultStickers(mActivity, type));
    }


    private class LocalStickerAdapter extends RecyclerView.Adapter<DefaultStickerHolder> {

        private List<DefaultSticker> stickers;

        @NonNull
        @Override
        public DefaultStickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DefaultStickerHolder(LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.item_sticker_thumb, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DefaultStickerHolder holder, int position) {
            // Only the path is handed to the holder; the rest of the sticker is not kept.
            holder.bind(stickers.get(position).getPath());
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

    private class DefaultStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView stickerThumb;
        /**
         * Overwritten on every bind, so a recycled holder always posts the path of the item it
         * currently shows.
         */
        private String path;

        public DefaultStickerHolder(@NonNull View itemView) {
            super(itemView);
            stickerThumb = itemView.findViewById(AppResources.IdRes.sticker_thumb);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.loadWithCacheStrategy(mActivity, path, stickerThumb);
        }

        @Override
        public void onClick(View v) {

            // Posts with id 1. The downloaded-sticker page posts 2, and the history page posts the
            // sticker's stored type.
            MainThreadBus.getInstance().post(new IdNamePair(1, path));
        }
    }

}
