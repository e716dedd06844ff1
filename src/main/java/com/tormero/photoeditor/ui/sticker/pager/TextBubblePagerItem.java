/*
 * Presents a grid of text-bubble backgrounds for the text sticker currently selected on a
 * StickerView. Each cell pairs a thumbnail with a background resource id. Tapping a cell applies
 * that background to the current sticker, can record an undoable TextCommand, and moves the
 * selection highlight. The shared state is selectedBackground: refreshData copies it from the
 * current sticker, clicks update it, and each holder compares its own resource id against it to
 * show or hide the selected foreground.
 */
package com.tormero.photoeditor.ui.sticker.pager;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.model.history.TextCommand;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import java.util.List;

public class TextBubblePagerItem extends BasePage {
    private StickerView stickerView;
    private StickerTextMenuView menuView;

    private BgAdapter2 bgAdapter;

    /**
     * Stays at its last value when no text sticker is selected, because both refreshData and
     * clicks update it only when a current text sticker exists.
     */
    private int selectedBackground;

    /**
     * When true, each change made through runWithHistory is wrapped in a TextCommand and pushed
     * for undo; when false it is applied without any history.
     */
    private boolean historyEnabled;

    private void syncSelectedBackground() {
        if (stickerView.getCurrentTextSticker() != null) {
            selectedBackground = stickerView.getCurrentTextSticker().getBackgroundResId();
            bgAdapter.refreshCheckStates();
        }
    }

    /**
     * The before snapshot is taken before the runnable changes the sticker and the after snapshot
     * after it, so the command holds both states; the view is invalidated in both branches.
     */
    public void runWithHistory(TextSticker sticker, Runnable runnable) {
        if (historyEnabled) {
            TextCommand command = new TextCommand(sticker);
            command.captureBefore();
            runnable.run();
            stickerView.invalidate();
            command.captureAfter();
            HistoryManager.getInstance().push(command);
        } else {
            runnable.run();
            stickerView.invalidate();
        }
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    public void refreshData() {
        syncSelectedBackground();
    }


    private class BgAdapter2 extends RecyclerView.Adapter<BgHolder> {
        private int[] thumbnailIds;
        private int[] backgroundIds;

        private void refreshCheckStates() {
            // Rebinds every row with the "check" payload, which onBindViewHolder sends to
            // refreshCheckState, so only the highlight changes and the color and thumbnail are not
            // set again.
            notifyItemRangeChanged(0,getItemCount(),"check");
        }

        @Override
        public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BgHolder(LayoutInflater.from(mActivity).inflate(AppResources.LayoutRes.item_text_bubble, parent, false));
        }

        @Override
        public void onBindViewHolder(BgHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(BgHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, which the base class passes on to the
            // two-argument onBindViewHolder.
            if(payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public int getItemCount() {
            return backgroundIds.length;
        }
    }

    protected TextBubblePagerItem() {
        super(null);
    }

    private class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mImageView;
        private final GradientDrawable drawable;

        private int drawableRes;

        public BgHolder(View rootView) {
            super(rootView);
            mImageView = rootView.findViewById(AppResources.IdRes.bubble_image);
            rootView.setOnClickListener(this);

            drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtils.dp2px(mActivity, 4.0F));
        }

        public void bind(int position) {
            int color;
            // Cell colors repeat every four positions, so positions 0, 4 and 8 all get
            // bubble_bg_color_2; for a non-negative position the default branch is never taken.
            switch (position % 4) {
                case 0:
                    color = mActivity.getResources().getColor(AppResources.ColorRes.bubble_bg_color_2);
                    break;
                case 1:
                    color = mActivity.getResources().getColor(AppResources.ColorRes.bubble_bg_color_1) ;
                    break;
                case 2:
                    color = mActivity.getResources().getColor(AppResources.ColorRes.bubble_bg_color_3);
                    break;
                case 3:
                    color = mActivity.getResources().getColor(AppResources.ColorRes.bubble_bg_color_4);
                    break;
                default:
                    color = Color.WHITE;
                    break;
            }
            drawable.setColor(color);
            itemView.setBackground(drawable);

            // Both arrays are read at the same index, so thumbnailIds must be at least as long as
            // backgroundIds, which sets the item count.
            drawableRes = bgAdapter.backgroundIds[position];
            mImageView.setImageResource(bgAdapter.thumbnailIds[position]);

            refreshCheckState();

        }

        @Override
        public void onClick(View v) {
            if (stickerView.getCurrentTextSticker() != null) {
                TextSticker textSticker = stickerView.getCurrentTextSticker();
                // Tapping the background the sticker already has does nothing, so no history entry
                // is pushed for it.
                if (drawableRes != textSticker.getBackgroundResId()) {
                    runWithHistory(textSticker, new Runnable() {
                        @Override
                        public void run() {
                            textSticker.setBackgroundResId(drawableRes).layoutText();
                        }
                    });
                    menuView.refreshBackgroundData();

                    // The selection changes only after the sticker has been updated, and all rows
                    // are then refreshed so the previous cell loses its highlight.
                    selectedBackground = drawableRes;
                    bgAdapter.refreshCheckStates();
                }
            }
        }

        /**
         * Non-selected cells have their foreground cleared, which is needed because recycled
         * holders may still show a highlight from an earlier bind.
         */
        public void refreshCheckState() {
            ((FrameLayout) itemView).setForeground(drawableRes == selectedBackground ? ContextCompat.getDrawable(mActivity, AppResources.DrawableRes.bubble_selected_foreground) : null);
        }
    }

}
