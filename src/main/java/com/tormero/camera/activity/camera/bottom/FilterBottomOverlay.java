/*
 * Bottom panel for picking a filter from a horizontal list and adjusting its strength with the
 * inherited seek bar. Taps in the adapter flow through onBeautySelected into FuDataHelper for the
 * current page, and also into FUSaveActivity when that is the host. Seek bar drags write the
 * strength back for the selected item. On each attach the panel checks its list selection against
 * the one FuDataHelper holds, clears it when they differ, and shows the seek bar only when they
 * match.
 */
package com.tormero.camera.activity.camera.bottom;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.FUSaveActivity;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.adapter.BeautyAdapter;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.seekbar.BeautySeekBar;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.entity.BeautyItem;
import com.tormero.photoeditor.view.recycler.CenterLayoutManager;

public class FilterBottomOverlay extends SeekBarBottomOverlay
        implements BeautyAdapter.BeautySelectListener {
    private BeautyAdapter beautyAdapter;
    private RecyclerView recyclerView;

    public FilterBottomOverlay(BaseActivity activity, BottomOverlayManager manager,
                               TakenButton takeButton) {
        super(activity, manager, takeButton);
    }

    /**
     * Hides the seek bar when nothing or the origin item is selected; otherwise it sets the range
     * from the item's off value and loads the item's preset and current value.
     */
    private void updateSeekBarFromItem() {
        BeautyItem item = beautyAdapter.getSelectedItem();
        boolean seekBarVisible = item != null && !item.isOrigin();
        setSeekBarVisible(seekBarVisible);
        if (seekBarVisible) {
            int lowerLimit;
            int upperLimit;
            // When this check on the off value against 0.5 passes, the bar is centred at zero over
            // -50..50; otherwise it runs 0..100.
            if (com.faceunity.a.o.c.a(item.getOffValue(), 0.5f)) {
                lowerLimit = -50;
                upperLimit = 50;
            } else {
                lowerLimit = 0;
                upperLimit = 100;
            }
            setSeekBarRange(lowerLimit, upperLimit);
            setSeekBarPresetValue(item.getPresetValue());
            setSeekBarProgress(item.getValue());
        }
    }

    @Override
    public void attachToWindow(FrameLayout container, boolean anim) {
        // The adapter exists only after createExpendedView has run, so the first attach skips this
        // resync.
        if (beautyAdapter != null) {
            BeautyItem item = beautyAdapter.getSelectedItem();
            // 3: filter items
            if (item != null && 3 == item.getType()) {
                //若当前选中滤镜 select中selected的滤镜不一致 去更新select
                if (!item.equals(FuDataHelper.getInstance().getSelectedBeauty(mDataForPage))) {
                    beautyAdapter.setSelectedItem((BeautyItem) null);
                    beautyAdapter.refreshStates();
                }

                updateSeekBarFromItem();
            }

        }
        super.attachToWindow(container, anim);

        // From here on the adapter is assumed to exist, since the base attach has run.
        BeautyItem selectedItem = beautyAdapter.getSelectedItem();
        //若当前选中滤镜为空则不需要调节滤镜强度
        if (null != selectedItem && !selectedItem.isOrigin()) {
            // The bar stays visible only when the list selection is the filter FuDataHelper holds
            // for this page; a non-origin item that differs hides it.
            boolean selected = selectedItem.equals(FuDataHelper.getInstance().getSelectedBeauty(mDataForPage));
            setSeekBarVisible(selected);
        }
    }

    @Override
    protected View createExpendedView() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.layout_filter_control, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.beauty_recycler);
        LinearLayoutManager layoutManager = new CenterLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        beautyAdapter = new BeautyAdapter(inflater, mDataForPage);
        beautyAdapter.setFilterType(3);
        beautyAdapter.setSelectListener(this);
        recyclerView.setAdapter(beautyAdapter);

        //设置默认值
        BeautyItem item = FuDataHelper.getInstance().getSelectedBeauty(mDataForPage);
        // The stored selection is applied to the list only when it is a filter item, type 3.
        if (item.getType() == 3) {
            beautyAdapter.setSelectedItem(item);
        }

        updateSeekBarFromItem();

        // Without a take button, the space reserved for it is removed.
        if (mTakeButton == null) {
            view.findViewById(R.id.take_button_space).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
        if ("bottomBackground".equals(tag)) {
            view.setBackgroundColor(style.getSideColor());
        } else if ("expandedBackground".equals(tag)) {
            view.setBackground(style.getScrimDrawable(getOverlayType()));
        }
    }

    @Override
    protected int getOverlayType() {
        return BottomOverlayManager.OVERLAY_TYPE_FILTER;
    }

    @Override
    public int[] getTakeButtonLocation() {
        int[] location = new int[4];
        location[0] = DensityUtils.dp2px(mActivity, 48f);
        location[1] = location[0];
        location[2] = DensityUtils.dp2px(mActivity, 8f) + mNavigationHeight;
        location[3] = 255;
        return location;
    }

    @Override
    public void onBeautySelected(int pos, BeautyItem newSelected) {
        BeautyItem oldSelectedItem = beautyAdapter.getSelectedItem();
        BeautyItem selectedItem = newSelected;
        // Tapping the already selected item toggles it off, which leaves the list without a
        // selection and later stores the "origin" key.
        if (oldSelectedItem != null && StringUtils.isEqual(oldSelectedItem, newSelected)) {
            selectedItem = null;
        }

        beautyAdapter.setSelectedItem(selectedItem);
        updateSeekBarFromItem();

        // The adjustability check uses the tapped item even when the tap deselects it. Only
        // adjustable items push the key to FuDataHelper and, in FUSaveActivity, to its
        // selectFilter.
        if (newSelected.isAdjustable()) {
            final String filterkey = selectedItem == null ? "origin" : selectedItem.getFuKey();
            FuDataHelper.getInstance().selectBeauty(mDataForPage, filterkey);
            if(mActivity instanceof FUSaveActivity){
                ((FUSaveActivity) mActivity).selectFilter(filterkey);
            }
        }
    }

    @Override
    public void onProgressChanged(BeautySeekBar seekBar, int value, boolean fromUser) {
        // Only user drags are stored, keyed by the selected item's FuKey and using the bar's float
        // progress.
        if (fromUser) {
            BeautyItem selected = beautyAdapter.getSelectedItem();
            if (selected != null) {
                FuDataHelper.getInstance().setBeautyValue(mDataForPage, selected.getFuKey(), seekBar.getProgressF());
            }
        }
    }

    @Override
    protected void onThemeChanged() {
        super.onThemeChanged();
        beautyAdapter.setTagSource(mTheme);
    }

    @Override
    public void updateString() {
        // Skipped until the view, and with it the adapter, has been built.
        if (mRootView != null) {
            beautyAdapter.setFilterType(3);
        }
    }
}
