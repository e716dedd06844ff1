/*
 * Shows the fonts read from FontDao as a vertical list, applies the tapped font to the sticker
 * view's current text sticker, and lets the user reorder fonts by dragging. The list is loaded on
 * a background executor and handed to the adapter on the UI thread, and it is loaded again
 * whenever a FontUpdateEvent arrives on the main-thread bus. Every font change goes through
 * setOperation, which either applies it directly or wraps it in a TextCommand pushed to
 * HistoryManager. Drag moves reorder the shared fontEntities list in memory, and the new order is
 * written back to the DAO when the drag ends. Row highlighting is refreshed with a "check"
 * payload, so only the icon tint is rebound.
 */
package com.tormero.photoeditor.ui.sticker.pager;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.FontUpdateEvent;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.model.history.TextCommand;
import com.tormero.photoeditor.model.photo.FontDao;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.recycler.drag.DragCallback;
import com.tormero.photoeditor.view.recycler.drag.DragTouchCallback;
import com.tormero.photoeditor.view.recycler.drag.ItemDragListener;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import java.util.Collections;
import java.util.List;

public class TextFontPagerItem extends BasePage implements View.OnClickListener {
    private FontAdapter fontAdapter;

    /**
     * Shared by the adapter, the drag callback and the holders; it is replaced from a background
     * thread and stays null until the first load finishes, so the list shows no rows until then.
     */
    private List<FontEntity> fontEntities;

    private RecyclerView rvFont;

    private StickerView mStickerView;
    private StickerTextMenuView stickerTextMenuView;

    /**
     * When false, font changes are applied without recording an undo step.
     */
    private boolean addOperationStack;

    public TextFontPagerItem(AppCompatActivity activity, StickerTextMenuView stickerTextMenuView, StickerView stickerView, boolean addOperationStack) {
        super(activity);
        this.stickerTextMenuView = stickerTextMenuView;
        this.mStickerView = stickerView;
        this.addOperationStack = addOperationStack;
        // initView must run before initData because it creates fontAdapter, which initData uses.
        initView();
        initData();

        ArtConfig.registerFontConfig();
        MainThreadBus.getInstance().register(this);
        // The bus is a singleton, so the page leaves it when its activity is destroyed.
        mActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    MainThreadBus.getInstance().unregister(TextFontPagerItem.this);
                }
            }
        });
    }

    /**
     * Rebinds only the check tint of every row; before the first load the item count is zero, so
     * the range is empty.
     */
    private void initData() {
        fontAdapter.notifyCheckStatesChanged();
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_text_font_pager, null);

        mContentView.findViewById(AppResources.IdRes.btn_font_shop).setOnClickListener(this);

        rvFont = (RecyclerView) mContentView.findViewById(AppResources.IdRes.rv_font);
        rvFont.setHasFixedSize(true);
        rvFont.setLayoutManager(new LinearLayoutManager(mActivity));
        // The 4dp value in pixels is used as the spacing passed to the item decoration.
        int marginDp4 = DensityUtils.dp2px(mActivity, 4f);
        rvFont.addItemDecoration(new SpaceItemDecoration(0, false, true, marginDp4, marginDp4));
        fontAdapter = new FontAdapter();
        rvFont.setAdapter(fontAdapter);

        //实现拖拽排序
        DragTouchCallback callback = new DragTouchCallback(new DragCallback() {
            @Override
            public boolean onItemMove(int startPosition, int endPosition) {
                if (startPosition < endPosition) {
                    for (int i = startPosition; i < endPosition; i++) {
                        Collections.swap(fontEntities, i, i + 1);
                    }
                } else {
                    for (int i = startPosition; i > endPosition; i--) {
                        Collections.swap(fontEntities, i, i - 1);
                    }
                }
                return true;
            }

            @Override
            public boolean canDrag(int dragPosition) {
                // Every row can be dragged.
                return true;
            }
        });
        new ItemTouchHelper(callback).attachToRecyclerView(rvFont);

        loadData();
    }

    /**
     * The DAO query runs off the main thread, and only the adapter notification is posted back to
     * the UI thread.
     */
    private void loadData() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fontEntities = FontDao.getInstance().queryAllAvailable();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fontAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override
    public View getContentView() {
        return super.getContentView();
    }

    @Override
    public void attachToParent(ViewGroup parent) {
        super.attachToParent(parent);
    }

    @Override
    public void detachFromParent() {
        super.detachFromParent();
    }


    /**
     * Opens the shop with an index that depends on the host activity: 0 for the photo editor, 1
     * for collage, 2 for freestyle and 5 for template. Any other host does nothing.
     */
    @Override
    public void onClick(View v) {
        int index;
        if (mActivity instanceof PhotoEditorActivity) {
            ShopActivity.openActivity(mActivity, 0, 3, false, 35);
        } else if (mActivity instanceof CollageActivity) {
            index = 1;
            ShopActivity.openActivity(mActivity, index, 3, false, 35);
        } else if (mActivity instanceof FreestyleActivity) {
            index = 2;
            ShopActivity.openActivity(mActivity, index, 3, false, 35);
        } else if (mActivity instanceof TemplateActivity) {
            index = 5;
            ShopActivity.openActivity(mActivity, index, 3, false, 35);
        }
    }

    /**
     * Delivered through the main-thread bus, so a font added elsewhere shows up here after a fresh
     * query.
     */
    @Subscribe
    public void onFontUpdate(FontUpdateEvent event) {
        loadData();
    }


    /**
     * Only refreshes the check tint against the current sticker; it does not query the DAO again.
     */
    @Override
    public void refreshData() {
        initData();
    }


    /**
     * The before snapshot must be taken before the change and the after snapshot after it, so that
     * the pushed TextCommand holds both states of the sticker.
     */
    public void setOperation(TextSticker textSticker, Runnable runnable) {
        if (!addOperationStack) {
            runnable.run();
            mStickerView.invalidate();
            return;
        }
        TextCommand textCommand = new TextCommand(textSticker);
        textCommand.captureBefore();
        runnable.run();
        mStickerView.invalidate();
        textCommand.captureAfter();
        HistoryManager.getInstance().push(textCommand);
    }

    /**
     * Queries the fonts again first so a newly added font is in the list before it is applied. The
     * list is refreshed even when there is no current text sticker or the entity is null; in those
     * cases no font is applied and no history entry is pushed.
     */
    public void useFontEntity(FontEntity fontEntity) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fontEntities = FontDao.getInstance().queryAllAvailable();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fontAdapter.notifyDataSetChanged();

                        TextSticker textSticker = mStickerView.getCurrentTextSticker();
                        if (textSticker == null) {
                            return;
                        }
                        if (fontEntity == null) {
                            return;
                        }
                        setOperation(textSticker, new Runnable() {
                            @Override
                            public void run() {
                                setFontEntity(fontEntity);
                                // indexOf compares with equals, so the scroll target is the list
                                // entry equal to the applied font.
                                rvFont.scrollToPosition(fontEntities.indexOf(fontEntity));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reads the current sticker again, so nothing happens if the selection was cleared. layoutText
     * follows setFont so the text is laid out again with the new font, and the rows are retinted
     * so the new font shows as checked.
     */
    private void setFontEntity(FontEntity fontEntity) {
        TextSticker textSticker = mStickerView.getCurrentTextSticker();
        if (textSticker != null) {
            textSticker.setFont(fontEntity).layoutText();
            mStickerView.invalidate();
            fontAdapter.notifyCheckStatesChanged();
        }

    }


    private class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        private Drawable placeholderDrawable;

        public FontAdapter() {
            placeholderDrawable = ContextCompat
                    .getDrawable(mActivity, AppResources.DrawableRes.font_placeholder);
        }

        /**
         * The "check" payload sends these rebinds through the three-argument onBindViewHolder,
         * which only updates the tint.
         */
        private void notifyCheckStatesChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater
                    .from(mActivity).inflate(AppResources.LayoutRes.item_text_font, parent, false));
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position, List<Object> payloads) {
            // With no payload the full bind runs, which loads the preview image; any payload only
            // updates the tint.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return fontEntities == null ? 0 : fontEntities.size();
        }
    }

    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemDragListener {
        /**
         * The entity bound to this row, set in bind and read by onClick and refreshCheckState.
         */
        private FontEntity fontEntity;
        private ImageView fontIcon;

        public FontHolder(View itemView) {
            super(itemView);
            fontIcon = (ImageView) itemView.findViewById(AppResources.IdRes.font_icon);
            itemView.setOnClickListener(this);
        }

        public void bind(int index) {
            fontEntity = fontEntities.get(index);
            // Fonts whose language is "Local" use their thumbnail path; all others use the
            // "preview" file inside their unzip folder.
            if (fontEntity.getLanguage().equals("Local")) {
                ImageLoader.loadSkipMemory(mActivity, fontEntity.getThumbPath(), fontIcon);
            } else {
                ImageLoader.loadSkipMemory(mActivity, fontEntity.getUnzipPath().concat("/preview"), fontIcon);
            }
            refreshCheckState(index);
        }

        @Override
        public void onClick(View v) {

            // Does nothing when no text sticker is selected or the font is already applied, so no
            // history entry is pushed for an unchanged sticker.
            TextSticker textSticker = mStickerView.getCurrentTextSticker();
            if (textSticker == null) {
                return;
            }
            FontEntity oldEntity = textSticker.getFontEntity();
            if (fontEntity.equals(oldEntity)) {
                return;
            }

            setOperation(textSticker, new Runnable() {
                @Override
                public void run() {
                    setFontEntity(fontEntity);
                }
            });
        }

        @Override
        public void onItemDragStart() {
            // Lifts the row while it is dragged: it scales to 110% around its centre and fades to
            // 80% opacity over 200 ms, and fillAfter keeps that state until clearAnimation runs at
            // drag end.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);

        }

        @Override
        public void onItemDragEnd() {
            itemView.clearAnimation();
            // Each font's list index becomes its sort value (the first row gets 0, the next 1, and
            // so on), then the whole list is saved so the dragged order is kept after a reload.
            for (int i = 0; i < fontEntities.size(); i++) {
                FontEntity fontEntity = fontEntities.get(i);
                fontEntity.setSort(i);
            }
            FontDao.getInstance().updateEntities(fontEntities);
        }

        public void refreshCheckState(int position) {
            boolean checked = false;
            // With no current text sticker every row gets the unchecked colour.
            TextSticker textSticker = mStickerView.getCurrentTextSticker();
            if (textSticker != null) {
                checked = fontEntity.equals(textSticker.getFontEntity());
            }
            // SRC_IN replaces the icon's colours with the checked or unchecked colour while
            // keeping its shape.
            fontIcon.setColorFilter(ContextCompat.getColor(mActivity,
                    checked ? AppResources.ColorRes.color_checked : AppResources.ColorRes.color_unchecked), PorterDuff.Mode.SRC_IN);
        }
    }
}
