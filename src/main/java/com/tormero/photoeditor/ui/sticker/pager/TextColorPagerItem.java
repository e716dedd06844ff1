/*
 * Builds a page that edits the colors of the sticker view's current text sticker across four
 * channels: text, background, border and shadow. One channel button is selected at a time, and
 * initData points the swatch list and the seek bar at that channel, reading its current color and
 * amount from the sticker. Tapping a swatch, dragging the seek bar or tapping a preset config
 * writes into the sticker and redraws the view. When addOperationStack is true, each edit is also
 * recorded in HistoryManager as a before/after TextCommand. No sticker property changes when the
 * view has no current text sticker.
 */
package com.tormero.photoeditor.ui.sticker.pager;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.TextColorConfig;
import com.tormero.photoeditor.model.history.HistoryManager;
import com.tormero.photoeditor.model.history.TextCommand;
import com.tormero.photoeditor.ui.sticker.StickerTextMenuView;
import com.tormero.photoeditor.utils.color.ColorCategory;
import com.tormero.photoeditor.utils.color.GradientColorEntity;
import com.tormero.photoeditor.utils.color.GradientColorManager;
import com.tormero.photoeditor.view.ColorButton;
import com.tormero.photoeditor.view.ColorGradientButton;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.sticker.StickerTextUtils;
import com.tormero.photoeditor.view.sticker.StickerView;
import com.tormero.photoeditor.view.sticker.TextSticker;

import java.util.ArrayList;
import java.util.List;

public class TextColorPagerItem extends BasePage implements View.OnClickListener {

    /**
     * Command opened when a seek-bar drag starts and pushed when it stops, so a whole drag becomes
     * one undo step. It is reset to null after each push.
     */
    private TextCommand operation;
    private StickerView mStickerView;
    private StickerTextMenuView stickerTextMenuView;
    private View mTextColorBtn, mBgColorBtn, mBorderColorBtn, mShadowColorBtn;
    /**
     * The active channel button, compared by identity in every handler to pick which sticker
     * property to read or write. It changes only through setSelectedBtn.
     */
    private View mCurrentSelectedColorBtn;
    private ImageView mSeekBarIcon;
    private CustomSeekBar mRatioSeekBar;
    private TextView mTvRatioSize;
    private RecyclerView mRvColorConfig;
    private RecyclerView mRvColor;
    /**
     * colorEntities holds only plain colors and serves the background and shadow channels.
     * allColorEntities also holds gradients and serves text and border. initView puts the no-color
     * entry at index 0 of both lists.
     */
    private List<GradientColorEntity> colorEntities = new ArrayList<>();
    private List<GradientColorEntity> allColorEntities = new ArrayList<>();
    private TextColorConfigAdapter textColorConfigAdapter;
    private ColorAdapter2 mColorAdapter;

    /**
     * When false, edits go straight to the sticker and nothing is pushed to HistoryManager.
     */
    private final boolean addOperationStack;
    private LinearLayoutManager linearLayoutManager;

    public TextColorPagerItem(AppCompatActivity activity, StickerTextMenuView stickerTextMenuView,
                              StickerView stickerView, boolean addOperationStack) {
        super(activity);
        this.stickerTextMenuView = stickerTextMenuView;
        mStickerView = stickerView;
        this.addOperationStack = addOperationStack;
        // initView must run first, because initData reads mSeekBarIcon, mRatioSeekBar and
        // mColorAdapter, which initView creates.
        initView();
        initData();
    }

    private void initData() {
        // For the border channel the seek bar controls border width, so it gets the size icon. The
        // other three channels use it for opacity.
        mSeekBarIcon.setImageResource(mCurrentSelectedColorBtn == mBorderColorBtn ? R.drawable.ic_seekbar_size_icon : R.drawable.ic_seekbar_text_alpha_icon);
        // text and border colors may also use gradients, the others only plain colors
        mColorAdapter.setColorEntities((mCurrentSelectedColorBtn != mTextColorBtn && mCurrentSelectedColorBtn != mBorderColorBtn) ? colorEntities : allColorEntities);
        // The seek bar is enabled only when the channel's color is not the no-color entry. Its
        // progress comes from the channel's alpha, or from the border width for the border
        // channel. For example, a sticker with no background color shows a disabled bar when the
        // background channel is selected. The change listener writes to the sticker only for user
        // changes, so this programmatic progress does not feed back into the sticker.
        if (mStickerView.getCurrentTextSticker() != null) {
            TextSticker sticker = mStickerView.getCurrentTextSticker();
            if (mCurrentSelectedColorBtn == mTextColorBtn) {
                mRatioSeekBar.setEnabled(!sticker.getTextColor().equals(new GradientColorEntity(0, 0)));
                mRatioSeekBar.setProgress(sticker.getTextAlpha());
            } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                mRatioSeekBar.setEnabled(!sticker.getBgColor().equals(new GradientColorEntity(0, 0)));
                mRatioSeekBar.setProgress(sticker.getBgAlpha());
            } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                mRatioSeekBar.setEnabled(!sticker.getBorderColor().equals(new GradientColorEntity(0, 0)));
                mRatioSeekBar.setProgress(sticker.getBorderWidth());
            } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                mRatioSeekBar.setEnabled(!sticker.getShadowColor().equals(new GradientColorEntity(0, 0)));
                mRatioSeekBar.setProgress(sticker.getShadowAlpha());
            }
        }
    }

    private void initView() {
        mContentView = mActivity.getLayoutInflater().inflate(R.layout.view_text_color_pager, null);
        mTextColorBtn = mContentView.findViewById(R.id.btn_color_text);
        mBgColorBtn = mContentView.findViewById(R.id.btn_color_bg);
        mBorderColorBtn = mContentView.findViewById(R.id.btn_color_border);
        mShadowColorBtn = mContentView.findViewById(R.id.btn_color_shadow);

        // 8dp gaps between preset thumbnails; the swatch row below uses 16dp.
        int space = DensityUtils.dp2px(mActivity, 8f);
        mRvColorConfig = mContentView.findViewById(R.id.rv_color_config);
        mRvColorConfig.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        mRvColorConfig.setHasFixedSize(true);
        mRvColorConfig.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        textColorConfigAdapter = new TextColorConfigAdapter();
        mRvColorConfig.setAdapter(textColorConfigAdapter);

        int spaceLarge = DensityUtils.dp2px(mActivity, 16f);
        mRvColor = mContentView.findViewById(R.id.rv_color);
        mRvColor.setHasFixedSize(true);
        mRvColor.addItemDecoration(new SpaceItemDecoration(0, true, false, spaceLarge, spaceLarge));
        linearLayoutManager = new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false);
        mRvColor.setLayoutManager(linearLayoutManager);
        mColorAdapter = new ColorAdapter2();
        mRvColor.setAdapter(mColorAdapter);

        // the first entry of each list stands for "no color"
        colorEntities.addAll(GradientColorManager.getInstance(mActivity).getColorEntities(ColorCategory.COLOR));
        // Inserted after addAll so it lands at index 0, ahead of every manager entry.
        colorEntities.add(0, new GradientColorEntity(0, 0));
        allColorEntities.addAll(GradientColorManager.getInstance(mActivity).getAllColorEntities());
        allColorEntities.add(0, new GradientColorEntity(0, 0));

        mSeekBarIcon = mContentView.findViewById(R.id.iv_icon);
        mRatioSeekBar = mContentView.findViewById(R.id.seekbar);
        mTvRatioSize = mContentView.findViewById(R.id.tv_matrix_text);

        mTextColorBtn.setOnClickListener(this);
        mBgColorBtn.setOnClickListener(this);
        mBorderColorBtn.setOnClickListener(this);
        mShadowColorBtn.setOnClickListener(this);

        // Makes the text channel the default. setSelectedBtn does not load data itself; the
        // constructor's later initData call does.
        setSelectedBtn(mTextColorBtn);
        mRatioSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps programmatic progress changes, such as those made by
                // initData or a swatch click, from writing back into the sticker. The value label
                // below updates for both kinds of change.
                if (fromUser && mStickerView.getCurrentTextSticker() != null) {
                    TextSticker textSticker = mStickerView.getCurrentTextSticker();
                    if (mCurrentSelectedColorBtn == mTextColorBtn) {
                        textSticker.setTextAlpha(progress);
                    } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                        textSticker.setBgAlpha(progress);
                    } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                        textSticker.setBorderWidth(progress);
                    } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                        textSticker.setShadowAlpha(progress);
                    }
                    // Relayout comes before invalidate so the redraw uses the new alpha or border
                    // width.
                    textSticker.layoutText();
                    mStickerView.invalidate();
                }
                mTvRatioSize.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Snapshots the sticker at drag start. If there is no sticker then, operation
                // stays null and the stop handler pushes nothing.
                if (addOperationStack && mStickerView.getCurrentTextSticker() != null) {
                    operation = new TextCommand(mStickerView.getCurrentTextSticker());
                    operation.captureBefore();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // captureAfter and push happen once per drag, at release, rather than on every
                // progress step.
                if (addOperationStack && mStickerView.getCurrentTextSticker() != null && operation != null) {
                    operation.captureAfter();
                    HistoryManager.getInstance().push(operation);
                    operation = null;
                }
            }
        });
    }

    /**
     * Clears the previous button's selected state first. On the first call the previous button is
     * null, so that step is skipped.
     */
    private void setSelectedBtn(View btn) {
        if (mCurrentSelectedColorBtn != null) {
            mCurrentSelectedColorBtn.setSelected(false);
        }

        mCurrentSelectedColorBtn = btn;
        mCurrentSelectedColorBtn.setSelected(true);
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

    /**
     * Tapping the already-selected channel returns early, and so does a click from an unknown
     * view. Otherwise the new channel is selected and initData reloads the swatch list and the
     * seek bar for it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_color_text) {
            if (mTextColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mTextColorBtn);
        } else if (v.getId() == R.id.btn_color_bg) {
            if (mBgColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mBgColorBtn);
        } else if (v.getId() == R.id.btn_color_border) {
            if (mBorderColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mBorderColorBtn);
        } else if (v.getId() == R.id.btn_color_shadow) {
            if (mShadowColorBtn.isSelected()) {
                return;
            }
            setSelectedBtn(mShadowColorBtn);
        } else {
            return;
        }

        initData();
    }

    @Override
    public void refreshData() {
        initData();
    }

    /**
     * Lists the preset color configurations, created once by StickerTextUtils when the adapter is
     * built.
     */
    private class TextColorConfigAdapter extends RecyclerView.Adapter<TextColorConfigHolder> {

        private List<TextColorConfig> configs;

        public TextColorConfigAdapter() {
            configs = StickerTextUtils.createTextColorConfigs();
        }

        @Override
        public TextColorConfigHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TextColorConfigHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_color_text_config_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TextColorConfigHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull TextColorConfigHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            // An empty payload falls back to a full bind. Any payload only refreshes the check
            // state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            return configs == null ? 0 : configs.size();
        }
    }

    /**
     * One color swatch. colorEntity is set in bind and then used by both onClick and
     * refreshCheckState.
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ColorButton colorButton;
        private ColorGradientButton colorGradientButton;
        private GradientColorEntity colorEntity;

        public ColorHolder(View itemView) {
            super(itemView);
            colorButton = itemView.findViewById(R.id.color_btn);
            colorGradientButton = itemView.findViewById(R.id.gradient_btn);
            colorGradientButton.setOrientation(4);
            itemView.setOnClickListener(this);
        }

        public void bind(GradientColorEntity colorEntity) {
            this.colorEntity = colorEntity;
            // There are three display cases. The no-color entry (gradient type 0, color 0) uses
            // the plain button with one style. Any other gradient type 0 entry is a solid color on
            // the plain button. Everything else shows the gradient button with the entity's
            // colors.
            if (colorEntity.getGradientType() == 0 && colorEntity.getColor() == 0) {
                colorButton.setVisibility(View.VISIBLE);
                colorGradientButton.setVisibility(View.GONE);
                colorButton.setStyle(0);
            } else if (colorEntity.getGradientType() == 0) {
                colorButton.setVisibility(View.VISIBLE);
                colorGradientButton.setVisibility(View.GONE);
                colorButton.setStyle(3);
                colorButton.setColor(colorEntity.getColor(), false);
            } else {
                colorButton.setVisibility(View.GONE);
                colorGradientButton.setVisibility(View.VISIBLE);
                colorGradientButton.setColors(colorEntity.getColors());
            }
            // refreshCheckState decides from colorEntity, not from the position passed in, so the
            // frame matches whatever entity was just bound.
            refreshCheckState(getAdapterPosition());
        }

        @Override
        public void onClick(View v) {
            if (mStickerView.getCurrentTextSticker() != null) {
                TextSticker sticker = mStickerView.getCurrentTextSticker();
                // The snapshot is taken before any change. If the tapped color already equals the
                // channel's color, the branch returns early, so nothing is recorded and no frames
                // are refreshed.
                TextCommand textCommand = new TextCommand(sticker);
                textCommand.captureBefore();
                if (mCurrentSelectedColorBtn == mTextColorBtn) {
                    if (colorEntity.equals(sticker.getTextColor())) {
                        return;
                    }
                    // Choosing no color zeroes the channel's amount and disables the bar. Choosing
                    // a real color while the amount is 0 restores a default, here 100. For
                    // example, text alpha 0 plus a tap on red gives text alpha 100 and bar
                    // progress 100. A nonzero amount is kept as it is.
                    if (colorEntity.getGradientType() == 0 && colorEntity.getColor() == 0) {
                        mRatioSeekBar.setEnabled(false);
                        mRatioSeekBar.setProgress(0);
                        sticker.setTextAlpha(0);
                    } else {
                        mRatioSeekBar.setEnabled(true);
                        if (sticker.getTextAlpha() == 0) {
                            mRatioSeekBar.setProgress(100);
                            sticker.setTextAlpha(100);
                        }
                    }
                    // Only the text channel goes through setTextColor and relayouts the text; the
                    // other channels just set the color.
                    sticker.setTextColor(colorEntity).layoutText();
                } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                    if (colorEntity.equals(sticker.getBgColor())) {
                        return;
                    }
                    // Same pattern as the text channel: no color zeroes background alpha, and a
                    // real color restores 100 if the alpha was 0.
                    if (colorEntity.getGradientType() == 0 && colorEntity.getColor() == 0) {
                        mRatioSeekBar.setEnabled(false);
                        mRatioSeekBar.setProgress(0);
                        sticker.setBgAlpha(0);
                    } else {
                        mRatioSeekBar.setEnabled(true);
                        if (sticker.getBgAlpha() == 0) {
                            mRatioSeekBar.setProgress(100);
                            sticker.setBgAlpha(100);
                        }
                    }
                    sticker.setBgColor(colorEntity);
                } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                    if (colorEntity.equals(sticker.getBorderColor())) {
                        return;
                    }
                    // For border and shadow the restored default is 50 rather than 100. Here it
                    // applies to the border width, not an alpha.
                    if (colorEntity.getGradientType() == 0 && colorEntity.getColor() == 0) {
                        mRatioSeekBar.setEnabled(false);
                        mRatioSeekBar.setProgress(0);
                        sticker.setBorderWidth(0);
                    } else {
                        mRatioSeekBar.setEnabled(true);
                        if (sticker.getBorderWidth() == 0) {
                            mRatioSeekBar.setProgress(50);
                            sticker.setBorderWidth(50);
                        }
                    }
                    sticker.setBorderColor(colorEntity);
                } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                    if (colorEntity.equals(sticker.getShadowColor())) {
                        return;
                    }
                    if (colorEntity.getGradientType() == 0 && colorEntity.getColor() == 0) {
                        mRatioSeekBar.setEnabled(false);
                        mRatioSeekBar.setProgress(0);
                        sticker.setShadowAlpha(0);
                    } else {
                        mRatioSeekBar.setEnabled(true);
                        if (sticker.getShadowAlpha() == 0) {
                            mRatioSeekBar.setProgress(50);
                            sticker.setShadowAlpha(50);
                        }
                    }
                    sticker.setShadowColor(colorEntity);
                }
                // The redraw and captureAfter follow every branch, so the command's after-state
                // includes both the color and any amount that was reset or restored.
                mStickerView.invalidate();

                textCommand.captureAfter();
                if (addOperationStack) {
                    HistoryManager.getInstance().push(textCommand);
                }

                // Rebinds every swatch's frame so the old selection loses its outline and the new
                // one gains it.
                mColorAdapter.refreshAllCheckStates();
            }
        }

        /**
         * A swatch is framed when its entity equals the active channel's current color. For the
         * text channel, sticker.isGradientText() must also be true. The item root is cast to
         * FrameLayout, so the item layout's root has to be a FrameLayout for setForeground to
         * apply.
         */
        public void refreshCheckState(int adapterPosition) {
            TextSticker stickerBase = mStickerView.getCurrentTextSticker();
            boolean checked = false;
            if (stickerBase != null) {
                TextSticker sticker = mStickerView.getCurrentTextSticker();
                if (mCurrentSelectedColorBtn == mTextColorBtn) {
                    if (colorEntity.equals(sticker.getTextColor()) && sticker.isGradientText()) {
                        checked = true;
                    }
                } else if (mCurrentSelectedColorBtn == mBgColorBtn) {
                    checked = colorEntity.equals(sticker.getBgColor());
                } else if (mCurrentSelectedColorBtn == mBorderColorBtn) {
                    checked = colorEntity.equals(sticker.getBorderColor());
                } else if (mCurrentSelectedColorBtn == mShadowColorBtn) {
                    checked = colorEntity.equals(sticker.getShadowColor());
                }
            }
            ((FrameLayout) itemView).setForeground(checked ? mColorAdapter.strokeDrawable : null);
        }
    }

    private class ColorAdapter2 extends RecyclerView.Adapter<ColorHolder> {
        /**
         * One drawable instance is shared as the foreground of whichever holders are currently
         * checked.
         */
        private final GradientDrawable strokeDrawable;
        private List<GradientColorEntity> adapterEntities;

        public ColorAdapter2() {
            strokeDrawable = new GradientDrawable();
            // Gives a 2dp outline with 4dp rounded corners in the selection color.
            int border = DensityUtils.dp2px(mActivity, 2f);
            int radius = DensityUtils.dp2px(mActivity, 4f);
            strokeDrawable.setStroke(border, ContextCompat.getColor(mActivity, R.color.FF187EE5));
            strokeDrawable.setCornerRadius(radius);
        }

        // payload-only rebind so holders just update their selection frame
        private void refreshAllCheckStates() {
            // The payload value is never inspected. Any non-empty payload sends the holder down
            // the refreshCheckState path instead of a full bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(mActivity).inflate(R.layout.item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(adapterEntities.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState(position);
            }
        }

        /**
         * Swaps the list reference the adapter reads from and rebinds everything. initData calls
         * this on every channel change, switching between the plain-only list and the list with
         * gradients.
         */
        public void setColorEntities(List<GradientColorEntity> colorEntities) {
            adapterEntities = colorEntities;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return adapterEntities == null ? 0 : adapterEntities.size();
        }
    }

    private class TextColorConfigHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumb;
        private TextColorConfig textColorConfig;

        public TextColorConfigHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            itemView.setOnClickListener(this);
        }

        /**
         * Looks up the config from the adapter's list by position and shows its thumbnail.
         */
        public void bind(int position) {
            textColorConfig = textColorConfigAdapter.configs.get(position);
            thumb.setImageResource(textColorConfig.getThumbResId());
            refreshCheckState(position);
        }

        public void refreshCheckState(int position) {

        }

        @Override
        public void onClick(View v) {
            // Applies the preset through setOperation so it becomes a single undo step when
            // history is on. refreshData then reloads the seek bar and swatches for the sticker's
            // new colors.
            final TextSticker sticker = mStickerView.getCurrentTextSticker();
            if (sticker == null) {
                return;
            }
            setOperation(sticker, new Runnable() {
                @Override
                public void run() {
                    sticker.applyColorConfig(textColorConfig);
                    refreshData();
                }
            });
        }
    }

    /**
     * Runs the edit and redraws the view. With history on, the sticker is snapshotted before r
     * runs and again after the invalidate, and the resulting command is pushed to HistoryManager.
     */
    public void setOperation(TextSticker sticker, Runnable r) {
        if (!addOperationStack) {
            r.run();
            mStickerView.invalidate();
        } else {
            TextCommand command = new TextCommand(sticker);
            command.captureBefore();
            r.run();
            mStickerView.invalidate();
            command.captureAfter();
            HistoryManager.getInstance().push(command);
        }
    }
}
