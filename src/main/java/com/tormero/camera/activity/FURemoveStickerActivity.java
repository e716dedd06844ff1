/*
 * Lets the user select sticker files in a four-column grid and delete them. The caller passes the
 * list through ObjectCache instead of the intent. interceptBeforeSetContentView reads it and
 * returns true when nothing is stored there. StickerAdapter keeps the chosen items in a
 * LinkedHashSet beside the list, and each StickerHolder toggles its own item. Every selection
 * change runs onSelectedStickersChanged, which refreshes the select-all icon and the delete label.
 * Deletion removes the files on a background executor, then drops the items from the adapter on
 * the UI thread and posts a ToggleState event.
 */
package com.tormero.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.ObjectCache;
import com.lb.library.StateDrawableUtil;
import com.lb.library.StatusBarUtil;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.state.ToggleState;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.event.MainThreadBus;
import com.tormero.face.entity.StickerItem;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FURemoveStickerActivity extends BaseActivity implements View.OnClickListener {
    private static final String KEY_DATA_FOR_PAGE = "KEY_DATA_FOR_PAGE";
    /**
     * ObjectCache key shared by open(), which stores the list, and interceptBeforeSetContentView,
     * which reads it.
     */
    private static final String KEY_EDIT_STICKERS = "KEY_EDIT_STICKERS";

    /**
     * Only the cache carries the list; the intent has no extras, so a caller must use this method
     * for the screen to get any data.
     */
    public static void open(Context context, List<StickerItem> items) {
        Intent intent = new Intent(context, FURemoveStickerActivity.class);
        ObjectCache.put(KEY_EDIT_STICKERS, items);
        context.startActivity(intent);
    }

    private TextView mDeleteBtn;
    private ImageView mSelectAllView;
    private StickerAdapter mStickerAdapter;

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        List<StickerItem> items = (List<StickerItem>) ObjectCache.get(KEY_EDIT_STICKERS, true);
        if (items == null) {
            return true;
        }
        mStickerAdapter = new StickerAdapter(items);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {

        StatusBarUtil.setLightStatusBar(this, true);
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.setting_toolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView mRecyclerView = (RecyclerView) this.findViewById(R.id.sticker_recycler_view);
        // Four columns with 16dp of spacing between items.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 16.0F)));
        mRecyclerView.setAdapter(mStickerAdapter);

        final int grayColor = ContextCompat.getColor(this, R.color.gray);
        final int blackColor = ContextCompat.getColor(this, R.color.black_primary);
        final int accentColor = ContextCompat.getColor(this, R.color.colorAccent);

        mDeleteBtn = this.findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(this);
        mDeleteBtn.setTextColor(StateDrawableUtil.createTextColorStateList(grayColor, accentColor));
        ViewBackgroundUtil.setBackground(mDeleteBtn, DrawableFactory.createRippleDrawable(0, 436207616));

        mSelectAllView = findViewById(R.id.select_all);
        mSelectAllView.setOnClickListener(this);
        ImageViewCompat.setImageTintList(mSelectAllView, StateDrawableUtil.createTextColorStateList(blackColor, accentColor));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fu_remove_sticker;
    }

    @Override
    public void onClick(View v) {
        if (v == mDeleteBtn) {
            if (CollectionUtil.size(mStickerAdapter.selectedItems) > 0) {
                showDeleteStickersDialog();
            } else {
                ToastUtils.showShort(FURemoveStickerActivity.this, R.string.nothing_selected);
            }
        } else if (v == mSelectAllView) {
            mStickerAdapter.toggleSelectAll();
        }
    }

    /**
     * The selection is copied first, so the background loop and the later adapter removal work on
     * the same fixed items even if selectedItems changes in between. The results of File.delete
     * are ignored. RecyclerView changes must happen on the main thread, which is why
     * removeStickers is posted back with runOnUiThread.
     */
    private void doDeleteOperation() {
        final List<StickerItem> selected = new ArrayList<>(mStickerAdapter.selectedItems);
        ThreadUtils.BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (StickerItem item : selected) {
                    new File(item.getPath()).delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStickerAdapter.removeStickers(selected);
                    }
                });
            }
        });
    }

    private void showDeleteStickersDialog() {
        // Confirming dismisses all open dialogs and then starts the deletion.
        CommenMaterialDialog.DialogParams params = DialogStyles.createMaterialDialog(this);
        params.title = getString(R.string.delete);
        params.message = getString(R.string.remove_selected_sticker_message);
        params.negativeText = getString(R.string.cancel);
        params.positiveText = getString(R.string.dialog_ok);
        params.positiveListener = (dialog, which) -> {
            CommenMaterialDialog.dismissAll();
            doDeleteOperation();
        };
        CommenMaterialDialog.showCommenDialog(this, params);
    }

    /**
     * Select-all shows as selected only when every item is selected and the list is not empty. For
     * example, 3 of 3 marks it, while 0 of 0 or 2 of 3 does not. The delete label is reset each
     * time and then gets the count appended when something is selected, so 2 selected reads as the
     * delete text followed by "(2)".
     */
    private void onSelectedStickersChanged() {
        int itemCount = CollectionUtil.size(mStickerAdapter.items);
        int selectedCount = CollectionUtil.size(mStickerAdapter.selectedItems);
        mSelectAllView.setSelected(itemCount == selectedCount && itemCount > 0);
        mDeleteBtn.setSelected(selectedCount > 0);

        mDeleteBtn.setText(R.string.delete);
        if (mDeleteBtn.isSelected()) {
            mDeleteBtn.append("(" + selectedCount + ")");
        }
    }

    /**
     * Holds the sticker list and the set of selected items. The RecyclerView overrides at the
     * bottom delegate to the create and bind helpers above them.
     */
    private class StickerAdapter extends RecyclerView.Adapter<StickerHolder> {
        private final List<StickerItem> items;
        private final Set<StickerItem> selectedItems;

        public StickerAdapter(List<StickerItem> items) {
            super();

            this.items = items;
            this.selectedItems = new LinkedHashSet<>();
        }

        public StickerHolder createHolder(ViewGroup parent, int viewType) {
            return new StickerHolder(getLayoutInflater().inflate(R.layout.remove_sticker_item_view, null, false));
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(items);
        }

        public void toggleSelectAll() {
            // If the list is non-empty and every item is selected, everything is deselected;
            // otherwise everything is selected. For example, 2 of 5 selected becomes 5 of 5. The
            // "all" or "none" payload lets bound holders update only their overlay instead of
            // reloading thumbnails.
            boolean isSelect;
            if (selectedItems.size() == items.size() && items.size() > 0) {
                isSelect = false;
            } else {
                isSelect = true;
            }
            selectedItems.clear();
            if (isSelect) {
                selectedItems.addAll(items);
            }
            notifyItemRangeChanged(0, getItemCount(), isSelect ? "all" : "none");
            onSelectedStickersChanged();
        }

        public void bindHolder(StickerHolder holder, int position) {
            // Selection is read from the set on every full bind, so a recycled holder shows the
            // state of its new item.
            final StickerItem item = items.get(position);
            holder.bindView(item, selectedItems.contains(item));
        }

        /**
         * Select-all payloads update only the overlay. Any other payload falls back to
         * RecyclerView.Adapter's default, which performs the full two-argument bind.
         */
        public void bindHolderPartial(StickerHolder holder, int position, List<Object> payloads) {
            if (payloads.contains("none")) {
                holder.notifySelectedChanged(false);
            } else if (payloads.contains("all")) {
                holder.notifySelectedChanged(true);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        public void selectSticker(StickerItem item) {
            selectedItems.add(item);
            onSelectedStickersChanged();
        }

        public void deselectSticker(StickerItem item) {
            selectedItems.remove(item);
            onSelectedStickersChanged();
        }

        /**
         * The parameter shadows the field, so this.items is the adapter's own list. Both the
         * selection and the list lose the deleted items before the header counts and the whole
         * grid are refreshed, and then a ToggleState(true) event is posted on MainThreadBus.
         */
        public void removeStickers(List<StickerItem> items) {
            selectedItems.removeAll(items);
            this.items.removeAll(items);
            onSelectedStickersChanged();
            notifyDataSetChanged();

            MainThreadBus.getInstance().post(new ToggleState(true));
        }

        @NonNull
        @Override
        public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerHolder holder, int position, @NonNull List<Object> payloads) {
            bindHolderPartial(holder, position, payloads);
        }
    }

    /**
     * mSelected mirrors whether mStickerItem is in the adapter's selection set. Both are updated
     * together in onClick and in bindView.
     */
    private class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mImageView;
        private View mSelectView;
        private StickerItem mStickerItem;
        private boolean mSelected;

        public StickerHolder(View itemView) {
            super(itemView);

            mImageView = itemView.findViewById(R.id.sticker_thumb);
            mSelectView = itemView.findViewById(R.id.sticker_select);
            itemView.setOnClickListener(this);
        }

        /**
         * Changes only the flag and the overlay; the thumbnail is left as it is.
         */
        private void notifySelectedChanged(boolean selected) {
            mSelected = selected;
            ViewBackgroundUtil.setHidden(mSelectView, !selected);
        }

        public void bindView(StickerItem item, boolean selected) {
            this.mStickerItem = item;
            this.mSelected = selected;
            // A full bind loads the thumbnail and sets the overlay from the given selection state.
            com.tormero.camera.utils.ImageLoader.loadStickerIcon(mImageView, item, 2);
            ViewBackgroundUtil.setHidden(mSelectView, !selected);
        }

        @Override
        public void onClick(View v) {
            // The adapter's set, and through it the header, is updated before the holder flips its
            // own flag and shows or hides the overlay.
            if (mSelected) {
                mStickerAdapter.deselectSticker(mStickerItem);
            } else {
                mStickerAdapter.selectSticker(mStickerItem);
            }
            notifySelectedChanged(mSelected = !mSelected);
        }
    }

}
