/*
 * Shows the user's own stickers from the "CustomSticker" storage folder in a four-column grid. The
 * first cell opens the photo picker, and each other cell shows one file, with the highest number
 * first. refreshData rebuilds the list when the view is bound, when a HolderFactory event arrives
 * on the bus and after a delete; the adapter then swaps between the grid and a standalone pick
 * button. A long press toggles a delete mode that all sticker cells share through isDeleteMode.
 * That mode is redrawn with a "DELETE_BTN" payload so only the delete buttons change, and it is
 * switched off when the page is hidden.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.FileHelper;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.model.holder.HolderFactory;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.VisibleFrameLayout;
import com.tormero.photoeditor.view.recycler.CanScrollGridLayoutManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomStickerFragment extends BaseFragment {

    private CustomStickerAdapter adapter;
    /**
     * Shared by all sticker holders: while true each of them shows its delete button. A long press
     * toggles it, and hiding the page clears it.
     */
    private boolean isDeleteMode;
    private RecyclerView stickerRecyclerView;
    private View choosePhotoBtn;
    private CanScrollGridLayoutManager layoutManager;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_custom_sticker;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // 禁用穿透与滑动穿透
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        stickerRecyclerView = rootView.findViewById(R.id.custom_sticker_recycler);
        choosePhotoBtn = rootView.findViewById(R.id.choose_photo_btn);
        choosePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses request code 81 and allows one to six photos; the grid's add cell makes the
                // same call.
                PhotoSelectActivity.openActivity(mActivity, 81, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
            }
        });
        stickerRecyclerView.setHasFixedSize(true);
        layoutManager = new CanScrollGridLayoutManager(mActivity, 4);
        stickerRecyclerView.setLayoutManager(layoutManager);
        adapter = new CustomStickerFragment.CustomStickerAdapter();
        stickerRecyclerView.setAdapter(adapter);
        // Must come after setAdapter, since refreshData hands its list straight to the adapter.
        refreshData();

        ((VisibleFrameLayout) rootView).setVisibilityChangedListener(new VisibleFrameLayout.VisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Leaving the page ends delete mode. The range starts at 1 to skip the add cell;
                // with no stickers, getItemCount() - 1 is 0 and nothing is rebound.
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    isDeleteMode = false;
                    adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
                }
            }
        });

        // Each newly bound view starts outside delete mode.
        isDeleteMode = false;
    }

    /**
     * Receives HolderFactory events because isRegisterAppBus returns true; any such event just
     * rereads the folder.
     */
    @Subscribe
    public void onCustomSticker(HolderFactory holderFactory) {
        refreshData();
    }

    public void refreshData() {
        // A missing folder counts as no stickers: setData(null) leaves only the add cell, so the
        // pick button is shown.
        File stickersDir = new File(StoragePaths.resolvePath("CustomSticker"));
        if (!stickersDir.exists()) {
            adapter.setData(null);
            return;
        }
        List<File> stickers = FileUtils.listFilesOrRecurse(stickersDir, false);
        // 按文件名中的数字倒序排列
        Collections.sort(stickers, new Comparator() {
            public int compareFilesByNumber(File f1, File f2) {
                return Long.parseLong(f1.getName()) > Long.parseLong(f2.getName()) ? -1 : 1;
            }
            @Override
            public int compare(Object o1, Object o2) {
                return compareFilesByNumber((File) o1, (File) o2);
            }
        });
        adapter.setData(stickers);
    }

    /**
     * Position 0 is always the add cell and position p ≥ 1 shows files.get(p - 1), so the count is
     * the file count plus one.
     */
    private class CustomStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<File> files;

        public CustomStickerAdapter() {}

        public void setData(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
            // A count above 1 means at least one sticker, so the grid is shown. For a null or
            // empty list the count is 1, and the pick button replaces the grid.
            if (getItemCount() > 1) {
                choosePhotoBtn.setVisibility(View.INVISIBLE);
                stickerRecyclerView.setVisibility(View.VISIBLE);
            } else {
                choosePhotoBtn.setVisibility(View.VISIBLE);
                stickerRecyclerView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return files != null ? files.size() + 1 : 1;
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
                ((CustomStickerHolder) holder).bind(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind through the two-argument method. Any
            // payload, such as "DELETE_BTN", only refreshes the delete button of sticker cells and
            // leaves the thumbnail alone.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                int viewType = getItemViewType(position);
                if (viewType != 0) {
                    ((CustomStickerHolder) holder).showDeleteBtn();
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (getItemViewType(viewType) == 0) {
                return new CustomAddHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_sticker_add, parent, false));
            } else {
                return new CustomStickerHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_sticker, parent, false));
            }
        }
    }

    private class CustomStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final AppCompatImageView stickerItemThumb;
        private final View stickerDeleteBtn;

        public CustomStickerHolder(View rootView) {
            super(rootView);
            stickerDeleteBtn = rootView.findViewById(R.id.sticker_delete_btn);
            stickerDeleteBtn.setOnClickListener(this);
            stickerItemThumb = rootView.findViewById(R.id.sticker_item_thumb);
            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        /**
         * Sets the delete button for the current mode, then loads the thumbnail of the file at pos
         * - 1, so pos 1 shows the first file.
         */
        public void bind(int pos) {
            showDeleteBtn();
            ImageLoader.loadWithCacheStrategy(mActivity, adapter.files.get(pos - 1).getPath(), stickerItemThumb);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            int position = getAdapterPosition();
            // NO_POSITION is returned when the holder is no longer tied to an adapter item, such
            // as while the list is being replaced. The click is dropped instead of reading index
            // -2.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            File sticker = adapter.files.get(position - 1);
            if (id == R.id.sticker_delete_btn) {
                // The file is removed from disk first and the folder reread afterwards, so both
                // the grid and the choice of pick button follow the new file count.
                FileHelper.deleteFile(sticker);
                refreshData();
            } else {
                // The pair carries 0 here, while the default sticker page posts 1 with its path.
                MainThreadBus.getInstance().post(new IdNamePair(0, sticker.getPath()));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true so the press is consumed and no click follows. The range from 1 skips
            // the add cell, and the payload limits rebinding to the delete buttons.
            isDeleteMode = !isDeleteMode;
            adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
            return true;
        }

        public void showDeleteBtn() {
            stickerDeleteBtn.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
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
            PhotoSelectActivity.openActivity(mActivity, 81, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
        }
    }
}
