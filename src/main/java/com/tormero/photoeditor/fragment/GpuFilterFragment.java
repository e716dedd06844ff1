/*
 * Previews the current photo through one fixed chain of sixteen GPU filters, combined into a
 * single filter group on a GPUImageView. Filter, adjust and glitch pages sit in a tabbed pager
 * that cannot be swiped. Each page gets this fragment so it can reach the filter list, swap
 * filters at slots 14 and 15 with replaceSortFilter and replaceGlitchFilter, or call refreshFilter
 * after changing a filter in place. Holding the compare button shows a bare Filter in place of the
 * chain. Save renders the filtered bitmap on a background thread and hands it to the activity.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.model.filter.ColorSeparationFilter;
import com.tormero.photoeditor.model.filter.EdgeGlowFilter;
import com.tormero.photoeditor.model.filter.GrainFilter;
import com.tormero.photoeditor.model.filter.BrightnessFilter;
import com.tormero.photoeditor.model.filter.SharpenFilter;
import com.tormero.photoeditor.model.filter.ContrastFilter;
import com.tormero.photoeditor.model.filter.RgbCurveFilter;
import com.tormero.photoeditor.model.filter.VignetteFilter;
import com.tormero.photoeditor.model.filter.GrainFilter2;
import com.tormero.photoeditor.model.filter.HueAdjustItem;
import com.tormero.photoeditor.model.filter.HueFilter;
import com.tormero.photoeditor.model.filter.SepiaFilter;
import com.tormero.photoeditor.model.filter.ColorTempAdjustItem;
import com.tormero.photoeditor.model.filter.GlitchBaseFilter;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter.base.GpuImageFilterGroup;
import com.tormero.photoeditor.ui.filter.pager.AdjustPagerItem;
import com.tormero.photoeditor.ui.filter.pager.FilterPagerItem;
import com.tormero.photoeditor.ui.filter.pager.GlitchFilterPagerView;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.GPUImageView;
import com.tormero.photoeditor.view.editor.PhotoGestureController;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜
 */
public class GpuFilterFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * 滤镜
     */
    public static final int TYPE_FILTER = 0;

    /**
     * 调整
     */
    public static final int TYPE_ADJUST = 1;


    /**
     * Holds the index of the starting page: TYPE_FILTER (0) opens the filter page and TYPE_ADJUST
     * (1) the adjust page; 2 would be the glitch page.
     */
    private static final String KEY_FILTER_TYPE = "key_filter_type";

    private GPUImageView gpuImageView;

    /**
     * The order is fixed: slots 14 and 15 are replaced by index, so adding a filter ahead of them
     * would move those slots.
     */
    private List<Filter> gpuImageFilters;
    private PhotoEditorActivity mActivity;
    /**
     * A bare Filter, shown instead of the group only while compare is held.
     */
    private Filter originalFilter;
    private GpuImageFilterGroup gpuImageFilterSet;

    private TabLayout tabLayout;
    private List<BasePage> pagerItems;
    private List<String> titles;
    private NoScrollViewPager viewPager;
    /**
     * The page that gets the back press; kept in step with the pager by onPageSelected.
     */
    private BasePage currentPagerItem;
    private Bitmap mCurrentBitmap;

    /**
     * The filter type is stored in the arguments and read in onBindView to choose the opening
     * page.
     */
    public static GpuFilterFragment create(int filterType) {
        GpuFilterFragment gpuFilterFragment = new GpuFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FILTER_TYPE, filterType);
        gpuFilterFragment.setArguments(bundle);
        return gpuFilterFragment;
    }

    /**
     * Returns the list field itself, the one the group was built from.
     */
    public List<Filter> getGpuImageFilters() {
        return gpuImageFilters;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_gpu_filter;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onBack() {
        // Back goes to the current page; false when there is no page or the page does not take it.
        return currentPagerItem != null && currentPagerItem.onBackPressed();
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consumes every touch on the root so it goes no further.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mCurrentBitmap = mActivity.getCurrentBitmap();

        gpuImageView = rootView.findViewById(AppResources.IdRes.gpu_image_view);
        PhotoGestureController.create(rootView.findViewById(AppResources.IdRes.gpu_image_container), gpuImageView, true, true, false);
        // 背景色
        int color = mActivity.getResources().getColor(AppResources.ColorRes.editor_background);
        // The GL background needs channels from 0 to 1, so each 0 to 255 channel is divided by
        // 255; red 255 becomes 1.0.
        gpuImageView.setBackgroundColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f);
        // 适配现有比例
        gpuImageView.setRatio((mCurrentBitmap.getWidth() * 1.0f) / mCurrentBitmap.getHeight());
        // 设置图片
        gpuImageView.setImage(mCurrentBitmap);

        // 滤镜
        gpuImageFilters = new ArrayList<>();
        gpuImageFilters.add(new RgbCurveFilter());
        gpuImageFilters.add(new BrightnessFilter());
        gpuImageFilters.add(new ContrastFilter());
        gpuImageFilters.add(new HueAdjustItem());
        gpuImageFilters.add(new HueFilter());
        gpuImageFilters.add(new VignetteFilter());
        gpuImageFilters.add(new GrainFilter2());
        gpuImageFilters.add(new ColorTempAdjustItem());
        gpuImageFilters.add(new GlitchBaseFilter());
        gpuImageFilters.add(new SepiaFilter());
        gpuImageFilters.add(new GrainFilter(mActivity));
        gpuImageFilters.add(new SharpenFilter());
        gpuImageFilters.add(new ColorSeparationFilter(mActivity));
        gpuImageFilters.add(new EdgeGlowFilter(mActivity));
        gpuImageFilters.add(new Filter()); // 14 占位，由排序滤镜替换
        gpuImageFilters.add(new Filter()); // 15 占位，由故障滤镜替换
        // The group is built once from the list; later changes go through replaceFilter or a
        // re-render.
        gpuImageFilterSet = new GpuImageFilterGroup(gpuImageFilters);
        gpuImageView.setFilter(gpuImageFilterSet);

        originalFilter = new Filter();
        rootView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        // Compare uses a touch listener, not a click, so it can act on both press and release.
        rootView.findViewById(AppResources.IdRes.btn_compare).setOnTouchListener(this);

        tabLayout = rootView.findViewById(AppResources.IdRes.tab_layout);
        viewPager = rootView.findViewById(AppResources.IdRes.view_pager);

        FilterPagerItem filterPagerItem = new FilterPagerItem(mActivity, this);
        AdjustPagerItem adjustPagerItem = new AdjustPagerItem(mActivity, this);
        GlitchFilterPagerView glitchFilterPagerView = new GlitchFilterPagerView(mActivity, this);
        pagerItems = new ArrayList<>();
        pagerItems.add(filterPagerItem);
        pagerItems.add(adjustPagerItem);
        pagerItems.add(glitchFilterPagerView);

        titles = new ArrayList<>();
        titles.add(getString(AppResources.StringRes.filter));
        titles.add(getString(AppResources.StringRes.adjust));
        titles.add(getString(AppResources.StringRes.glitch));

        MainPagerAdapter mainPagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(mainPagerAdapter);
        // Swiping is off, so pages change only through the tabs.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity, DensityUtils.dpToPx(mActivity, 60),
                DensityUtils.dpToPx(mActivity, 2)));
        TabLayoutUtils.applyStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Only the selected page shows its seek bar or slider; every other page hides it.
                currentPagerItem = pagerItems.get(position);
                for (int i = 0; i < pagerItems.size(); i++) {
                    BasePage pagerItem = pagerItems.get(i);
                    if (pagerItem == currentPagerItem) {
                        if (pagerItem instanceof FilterPagerItem) {
                            ((FilterPagerItem) pagerItem).showSeekBarLayout(true);
                        } else if (pagerItem instanceof AdjustPagerItem) {
                            ((AdjustPagerItem) pagerItem).showSeekBarLayout(true);
                        } else if (pagerItem instanceof GlitchFilterPagerView) {
                            ((GlitchFilterPagerView) pagerItem).setSliderVisible(true);
                        }
                    } else {
                        if (pagerItem instanceof FilterPagerItem) {
                            ((FilterPagerItem) pagerItem).showSeekBarLayout(false);
                        } else if (pagerItem instanceof AdjustPagerItem) {
                            ((AdjustPagerItem) pagerItem).showSeekBarLayout(false);
                        } else if (pagerItem instanceof GlitchFilterPagerView) {
                            ((GlitchFilterPagerView) pagerItem).setSliderVisible(false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // currentPagerItem is also set directly, because ViewPager does not report onPageSelected
        // when the item equals the current one (0). An argument above 2 makes pagerItems.get
        // throw.
        viewPager.setCurrentItem(getArguments().getInt(KEY_FILTER_TYPE), false);
        currentPagerItem = pagerItems.get(getArguments().getInt(KEY_FILTER_TYPE));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            // Sets the inherited agreeExit flag before the back call, which save does not do.
            agreeExit = true;
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            mActivity.processing(true);
            // The preview is hidden while processCurrent renders the filtered bitmap off the UI
            // thread. The result then goes back to the UI thread, which ends the busy state,
            // passes the bitmap to the activity and removes the fragment.
            gpuImageView.setVisibility(View.GONE);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = gpuImageView.getGPUImage().processCurrent();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(bitmap);
                            mActivity.clearFragment();
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_compare) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press shows the bare filter; release, cancel or outside puts the group back.
                    gpuImageView.setFilter(originalFilter);
                    v.setPressed(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    gpuImageView.setFilter(gpuImageFilterSet);
                    v.setPressed(false);
                    break;
                default:
                    // Other actions on compare, such as ACTION_MOVE, return false and are not
                    // consumed.
                    return false;
            }
        }

        // Events reaching here, handled compare actions or any other view, are reported as
        // consumed.
        return true;
    }

    public void replaceGlitchFilter(Filter filter) {
        // Slot 15 holds the glitch filter; setting the group again makes the view use the changed
        // chain.
        gpuImageFilterSet.replaceFilter(15, filter);
        gpuImageView.setFilter(gpuImageFilterSet);
    }

    public void replaceSortFilter(Filter filter) {
        // Slot 14 holds the sort filter, swapped in the same way as the glitch slot.
        gpuImageFilterSet.replaceFilter(14, filter);
        gpuImageView.setFilter(gpuImageFilterSet);
    }

    public void refreshFilter() {
        // Only re-renders, for filters changed in place rather than replaced.
        gpuImageView.requestRender();
    }
}
