/*
 * Bottom panel for beauty settings with three tabs: skin, face shape and makeup, where page 2 is
 * makeup. A horizontal BeautyAdapter list shows the items of the current tab's type. A seek bar
 * writes the selected item's value into FuDataHelper, and a recover button resets the whole
 * category after a confirmation dialog. BeautyPositionCache keeps the selected item and scroll
 * position of each tab, so switching tabs saves the old page before restoring the new one.
 * attachToWindow reconciles the cached makeup selection with the makeup FuDataHelper reports as
 * active, because that can differ from the cache when the panel is shown again.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.adapter.BeautyAdapter;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.OperationItemView;
import com.tormero.camera.model.ui.SingleSelectGroup;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.seekbar.BeautySeekBar;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.BeautyItem;

/**
 * description : 美颜界面
 */
public class BeautyBottomOverlay extends SeekBarBottomOverlay
        implements View.OnClickListener, BeautyAdapter.BeautySelectListener, SingleSelectGroup.OnSingleSelectListener {
    /**
     * Index of the makeup tab; getBeautyTypeAtIndex maps it to filter type 2.
     */
    private static final int PAGE_MAKEUP = 2;
    private SingleSelectGroup mSingleSelectGroup;
    private BeautyAdapter mBeautyAdapter;
    private OperationItemView mRecoverView;
    private RecyclerView mRecyclerView;
    private int mCurrentPage = 0;
    /**
     * Holds the selected item and scroll position for each page index, written by onSingleSelected
     * and onBeautySelected.
     */
    private final BeautyPositionCache mBeautyViewState = new BeautyPositionCache();

    public BeautyBottomOverlay(BaseActivity activity, BottomOverlayManager cameraBottomController,
                               TakenButton takenButton) {
        super(activity, cameraBottomController, takenButton);
    }

    @Override
    public void attachToWindow(FrameLayout bottomLayer, boolean fromBack) {
        // 检查并清除不一致的美妆状态
        BeautyItem lastMakeupItem = mBeautyViewState.getItem(PAGE_MAKEUP);
        if (lastMakeupItem != null) {
            BeautyItem currentMakeupItem = FuDataHelper.getInstance().getSelectedBeauty(mDataForPage);
            // If the active makeup is no longer the cached one, the cache entry is dropped. The
            // adapter selection and seek bar are cleared only when the makeup page is the one
            // showing.
            if (!lastMakeupItem.equals(currentMakeupItem)) {
                if (mCurrentPage == PAGE_MAKEUP) {
                    mBeautyAdapter.setSelectedItem(null);
                    resetSeekBarState();
                }
                mBeautyViewState.setItem(PAGE_MAKEUP, null);
                mBeautyAdapter.refreshStates();
            }
        }

        super.attachToWindow(bottomLayer, fromBack);

        BeautyItem selectedItem = mBeautyAdapter.getSelectedItem();
        if (selectedItem != null) {
            if (mCurrentPage == PAGE_MAKEUP) {
                // 检查是否需要显示 SeekBar
                BeautyItem currentMakeupItem = FuDataHelper.getInstance().getSelectedBeauty(mDataForPage);
                boolean isMakeupActive = selectedItem.equals(currentMakeupItem);
                // On the makeup page the seek bar stays visible only if the selected item is the
                // makeup FuDataHelper reports as active.
                setSeekBarVisible(isMakeupActive);
                if (!isMakeupActive) {
                    // 如果美妆未激活，清除美妆选中状态
                    mBeautyAdapter.setSelectedItem(null);
                    mBeautyAdapter.refreshStates();
                }
            } else {
                setSeekBarVisible(true);
            }
        }
    }

    @Override
    protected View createExpendedView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.layout_beauty_control, null);

        mRecoverView = (OperationItemView) rootView.findViewById(R.id.beauty_recover);
        mRecoverView.setOnClickListener(this);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.beauty_recycler);
        LinearLayoutManager beautyLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(beautyLayoutManager);

        if (DebugFlags.DEBUG) {
            Log.e("BeautyBottomOverlay", "createRootView :" + mDataForPage);
        }

        // The adapter starts on the filter type of mCurrentPage, and the tab group is set to the
        // same index, so the list and the tabs agree from the first draw.
        mBeautyAdapter = new BeautyAdapter(inflater, mDataForPage);
        mBeautyAdapter.setFilterType(getBeautyTypeAtIndex(mCurrentPage));
        mBeautyAdapter.setSelectListener(this);
        mRecyclerView.setAdapter(mBeautyAdapter);

        mSingleSelectGroup = (SingleSelectGroup) rootView.findViewById(R.id.beauty_select_group);
        mSingleSelectGroup.setSelectIndex(mCurrentPage);
        mSingleSelectGroup.setOnSingleSelectListener(this);

        // Without a take button, the spacer reserved for it is removed.
        if (mTakeButton == null) {
            rootView.findViewById(R.id.take_button_space).setVisibility(View.GONE);
        }

        // 初始化恢复按钮状态
        resetRestoreState();

        return rootView;
    }

    @Override
    public void explainTag(PanelStyle panelStyle, Object tag, View view) {
        super.explainTag(panelStyle, tag, view);
        if ("bottomBackground".equals(tag)) {
            view.setBackgroundColor(panelStyle.getSideColor());
        } else if ("recoverView".equals(tag)) {
            boolean isBottomDark = panelStyle.isBottomVisible();
            int textColor = panelStyle.getTextColor(isBottomDark);
            // The disabled color is the same text color at alpha 102 (40%) on a dark bottom and
            // 128 (about 50%) otherwise. Icon and text both switch color with the enabled state
            // that resetRestoreState sets.
            int disabledColor = androidx.core.graphics.ColorUtils.setAlphaComponent(textColor, isBottomDark ? 102 : 128);
            OperationItemView recoverView = (OperationItemView) view;
            ColorStateList imageTintList =
                    StateDrawableUtil.createEnabledDisabledColorStateList(textColor, disabledColor);
            androidx.core.widget.ImageViewCompat.setImageTintList(recoverView.getImageView(), imageTintList);
            recoverView.getTextView().setTextColor(
                    StateDrawableUtil.createEnabledDisabledColorStateList(textColor, disabledColor));
        } else if ("selectItem".equals(tag)) {
            TextView textView = (TextView) view;
            int textColor = panelStyle.getTextColor(panelStyle.isBottomVisible());
            int background = panelStyle.getBackgroundColor();
            textView.setTextColor(StateDrawableUtil.createTextColorStateList(textColor, background));
        } else if ("dividerView".equals(tag)) {
            view.setBackgroundColor(panelStyle.getShadowColor(panelStyle.isBottomVisible()));
        } else if ("beautyDivider".equals(tag)) {
            view.setBackgroundColor(panelStyle.getHighlightColor(!panelStyle.isBottomVisible()));
        }
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_BEAUTY;
    }

    @Override
    public int[] getTakeButtonLocation() {
        // Sizes are converted from dp to pixels. For example, at density 2.0 with
        // mNavigationHeight 0 the result is {96, 96, 16, 255}; the last value is fixed.
        int buttonSize = DensityUtils.dp2px(mActivity, 48f);
        int[] location = new int[]{
                buttonSize,
                buttonSize,
                DensityUtils.dp2px(mActivity, 8f) + mNavigationHeight, 255
        };
        return location;
    }

    /**
     * Tapping the selected item again clears the selection. The adjustable check reads the tapped
     * item, so a clearing tap also reaches FuDataHelper and sends "origin".
     */
    @Override
    public void onBeautySelected(int position, BeautyItem item) {
        BeautyItem previousItem = mBeautyAdapter.getSelectedItem();
        BeautyItem newItem = item;

        // 再次点击已选中项时取消选中
        if (previousItem != null && StringUtils.isEqual(previousItem, item)) {
            newItem = null;
        }

        // 更新选中状态缓存和适配器
        mBeautyViewState.setItem(mCurrentPage, newItem);
        mBeautyAdapter.setSelectedItem(newItem);
        resetSeekBarState();

        // 可调节项需同步到美颜数据
        if (item.isAdjustable()) {
            FuDataHelper.getInstance().selectBeauty(mDataForPage, newItem == null ? "origin" : newItem.getFuKey());
        }
    }

    @Override
    public void onClick(View view) {
        // The confirm handler reads mCurrentPage when it is clicked, so the category reset belongs
        // to whichever tab is showing at that moment.
        if (view.getId() == R.id.beauty_recover) {
            final CommenMaterialDialog.DialogParams params = DialogStyles.createMaterialDialog(mActivity);
            params.message = mActivity.getString(R.string.recover_tip);
            params.title = mActivity.getString(R.string.recover);
            params.positiveText = mActivity.getString(R.string.confirm);
            params.negativeText = mActivity.getString(R.string.cancel);
            params.positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CommenMaterialDialog.dismissAll();
                    int filterTypeIndex = getBeautyTypeAtIndex(mCurrentPage);
                    FuDataHelper.getInstance().setCategoryMode(mDataForPage, filterTypeIndex);

                    // 根据页面类型更新状态
                    // 页面 2（美妆）需要重置选中项，其他页面刷新滤镜状态
                    if (filterTypeIndex == PAGE_MAKEUP) {
                        mBeautyAdapter.setSelectedItem(null);
                    } else {
                        mBeautyAdapter.refreshStates();
                    }
                    
                    // The seek bar and recover button are re-evaluated only after the data reset,
                    // so they reflect the restored values.
                    resetSeekBarState();
                    resetRestoreState();
                }
            };
            CommenMaterialDialog.showCommenDialog(mActivity, params);
        }
    }

    @Override
    public boolean onInterceptSelected(ViewGroup viewGroup, View view, int index) {
        // Returning false lets every tab tap reach onSingleSelected.
        return false;
    }

    @Override
    public void onProgressChanged(BeautySeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write data; programmatic progress set by resetSeekBarState is ignored
        // here.
        if (!fromUser) {
            return;
        }
        BeautyItem selectedItem = mBeautyAdapter.getSelectedItem();
        if (selectedItem != null) {
            // The value is written under the selected item's key, and the list and recover button
            // are then refreshed to match.
            FuDataHelper.getInstance().setBeautyValue(mDataForPage, selectedItem.getFuKey(), seekBar.getProgressF());
            mBeautyAdapter.refreshStates();
            resetRestoreState();
        }
    }

    @Override
    public void onSingleSelected(ViewGroup viewGroup, View view, int newIndex) {
        // 保存当前页面状态
        mBeautyViewState.setItem(mCurrentPage, mBeautyAdapter.getSelectedItem());
        mBeautyViewState.saveScrollPosition(mRecyclerView, mCurrentPage);

        // 更新过滤器类型并恢复目标页面状态
        mBeautyAdapter.setFilterType(getBeautyTypeAtIndex(newIndex));
        BeautyItem targetItem = mBeautyViewState.getItem(newIndex);

        // 页面 2 的特殊恢复逻辑：同步当前已应用的美妆项
        if (targetItem == null && newIndex == PAGE_MAKEUP) {
            BeautyItem activeMakeupItem = FuDataHelper.getInstance().getSelectedBeauty(mDataForPage);
            // 仅当其为有效美妆项时才恢复
            if (activeMakeupItem.getType() == 2 &&
                !TextUtils.isEmpty(activeMakeupItem.getFuKey())) {
                targetItem = activeMakeupItem;
            }
        }

        mBeautyAdapter.setSelectedItem(targetItem);
        mBeautyViewState.restoreScrollPosition(mRecyclerView, newIndex);

        // 更新页面索引
        mCurrentPage = newIndex;

        // 使用新的位置状态重置 UI 状态
        resetSeekBarState();
        resetRestoreState();
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        mBeautyAdapter.setTagSource(mTheme);
    }

    /**
     * 将页面索引转换为过滤器类型
     * @param pageIndex 页面索引（0=皮肤，1=脸型，2=美妆）
     * @return 过滤器类型（0 / 1 / 2）
     */
    private int getBeautyTypeAtIndex(int pageIndex) {
        if (pageIndex == PAGE_MAKEUP) {
            return 2;
        }
        if (pageIndex == 1) { // PAGE_RESHAPE
            return 1;
        }
        return 0; // PAGE_SKIN
    }

    /**
     * 根据当前选中项更新 SeekBar 值和可见性
     * 当没有选中项时隐藏
     */
    protected void resetSeekBarState() {
        BeautyItem selectedItem = mBeautyAdapter.getSelectedItem();
        boolean isSelected = selectedItem != null;

        setSeekBarVisible(isSelected);
        if (isSelected) {
            int minValue = 0;
            int maxValue = 100;

            // 对称滤镜使用 -50 到 50 的范围
            if (com.faceunity.a.o.c.a(selectedItem.getOffValue(), 0.5f)) {
                minValue = -50;
                maxValue = 50;
            }

            setSeekBarRange(minValue, maxValue);
            setSeekBarPresetValue(selectedItem.getPresetValue());
            setSeekBarProgress(selectedItem.getValue());
        }
    }

    @Override
    public void updateString() {
        // Returns early when the views have not been created yet.
        if (mRootView == null) {
            return;
        }
        mRecoverView.getTextView().setText(R.string.recover);
        // Passes the page index directly, which works because getBeautyTypeAtIndex maps each page
        // to the same number.
        mBeautyAdapter.setFilterType(mCurrentPage);
        ((TextView) mRootView.findViewById(R.id.skin_tab)).setText(R.string.beauty_radio_skin);
        ((TextView) mRootView.findViewById(R.id.reshape_tab)).setText(R.string.beauty_radio_face_shape);
        ((TextView) mRootView.findViewById(R.id.light_makeup_tab)).setText(R.string.beauty_radio_face_makeup);
    }

    /**
     * 根据滤镜数据源更新恢复按钮的启用/禁用状态
     */
    private void resetRestoreState() {
        // Only the items of the current page's list are checked, so the button shows whether that
        // category differs from its presets. With no adapter or no items it is disabled.
        boolean hasChanges = false;
        if (mBeautyAdapter != null && mBeautyAdapter.getItemCount() > 0) {
            for (BeautyItem item : mBeautyAdapter.getItems()) {
                if (item.isValueNotPreset()) {
                    hasChanges = true;
                    break;
                }
            }
        }
        ViewBackgroundUtil.setEnabled(mRecoverView, hasChanges);
    }
}
