/*
 * Applies one of three blur filters to the activity's current bitmap, shown live in a
 * GPUImageView, and lets the user adjust it by touch. One-finger drags move the filter's centre
 * through the GestureDetector. Pinches change its size through ScaleGestureDetector2. The seek bar
 * sets strength. Each change requests a render and syncs the BlurRegionView outline, which is
 * visible only while a finger is down. Tab clicks swap the active entry of baseBlurFilters by
 * index. Save renders the filtered bitmap on an executor thread and hands it to the activity on
 * the UI thread. onBindView relies on onAttach having set mActivity first.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ThreadUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.model.filter.GridFilter;
import com.tormero.photoeditor.model.filter.OverlayFilter;
import com.tormero.photoeditor.model.filter.SoftBlurFilter;
import com.tormero.photoeditor.model.filter.ZoomBlurFilter;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.BlurRegionView;
import com.tormero.photoeditor.view.GPUImageView;
import com.tormero.photoeditor.view.gesture.ScaleGestureDetector2;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.ArrayList;

public class BlurFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
        ScaleGestureDetector2.ScaleGestureListener, SeekBarChangeListener {

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_blur;
    }

    private PhotoEditorActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other host makes this cast throw
        // ClassCastException.
        mActivity = (PhotoEditorActivity) context;
    }

    private TextView mBlurValueTxt;
    private CustomSeekBar mBlurSeekBar;

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        //禁止fragment下的其他view的响应
        view.setOnTouchListener(this);
        // Must be set before the posted sizing runnable and setRatio below, since both divide by
        // this bitmap's height.
        mCurrentBitmap = mActivity.getCurrentBitmap();
        themeColor = mActivity.getResources().getColor(AppResources.ColorRes.theme_color);
        layoutParent = view.findViewById(AppResources.IdRes.layout_parent);
        blurRegionView = view.findViewById(AppResources.IdRes.blur_region_view);

        //根据当前图片，动态缩放模糊显示区域
        blurRegionView.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, so layoutParent has real sizes. For example, a 1080x1500
                // parent (ratio 0.72) and a 4000x3000 bitmap (ratio 1.333) take the first branch:
                // width 1080 and height (int)(810.0+0.5) = 810.
                float baseWidthHeightRatio = 1.f * layoutParent.getWidth() / layoutParent.getHeight();
                float resultWidthHeightRatio = 1.f * mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight();
                int layoutWidth;
                int layoutHeight;
                // A wider-than-parent image fills the parent's width, and a taller one fills its
                // height, so the outline area matches the letterboxed image.
                if (resultWidthHeightRatio > baseWidthHeightRatio) {
                    layoutWidth = layoutParent.getWidth();
                    layoutHeight = (int) (layoutParent.getWidth() / resultWidthHeightRatio + 0.5f);
                } else {
                    layoutHeight = layoutParent.getHeight();
                    layoutWidth = (int) (layoutParent.getHeight() * resultWidthHeightRatio + 0.5f);
                }
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) blurRegionView.getLayoutParams();
                lp.width = layoutWidth;
                lp.height = layoutHeight;
                blurRegionView.setLayoutParams(lp);
            }
        });

        // Type 0 pairs with the zoom and grid filters and type 1 with soft, as onClick sets them;
        // 0 matches the default filter chosen below.
        blurRegionView.setType(0);

        mGpuImage = (GPUImageView) view.findViewById(AppResources.IdRes.gpu_image);

        int gpuViewColor = mActivity.getResources().getColor(AppResources.ColorRes.gpu_background);
        // Each 0–255 colour channel becomes a 0–1 fraction (128 gives about 0.502), and the
        // colour's alpha is dropped.
        mGpuImage.setBackgroundColor(Color.red(gpuViewColor) / 255.0f,
                Color.green(gpuViewColor) / 255.0f, Color.blue(gpuViewColor) / 255.0f);
        mGpuImage.setRatio(1.f * mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight());
        mGpuImage.setImage(mCurrentBitmap);

        //增加滤镜
        baseBlurFilters = new ArrayList<>();
        // List order is load-bearing: onClick passes the fixed indices 0, 1 and 2 for the zoom,
        // soft and grid tabs.
        baseBlurFilters.add(new ZoomBlurFilter(mActivity));
        baseBlurFilters.add(new SoftBlurFilter(mActivity));
        baseBlurFilters.add(new GridFilter(mActivity));

        //缺省模糊
        mCurrentFilter = baseBlurFilters.get(0);
        // Index 0 agrees with the initially highlighted zoom tab and with setType(0).
        mGpuImage.setFilter(mCurrentFilter);
        // The GPU view shares the root's listener, and onTouch feeds the gesture detectors only
        // for this view's events.
        mGpuImage.setOnTouchListener(this);

        //滑动
        gestureDetector = new GestureDetector(mActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                synchronized (this) {
                    // The single-pointer check keeps a pinch from also dragging the blur centre.
                    if (e1.getPointerCount() == 1 && e2.getPointerCount() == 1) {
                        // The scroll distances (previous minus current position) go straight to
                        // the filter. The overlay is then refreshed from the filter's new centre.
                        mCurrentFilter.moveMouse(distanceX, distanceY);
                        mGpuImage.requestRender();
                        setBlurRegionViewParams();
                    }
                }
                return true;
            }
        });

        //缩放
        scaleGestureDetector = new ScaleGestureDetector2(mActivity, this);
        scaleGestureDetector.setSpanSlop(5);
        scaleGestureDetector.setMinSpan(5);

        //模糊度调节
        mBlurSeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.blur_seek_bar);
        // 50 is the starting strength and also the value reset returns to.
        mBlurSeekBar.setProgress(50);
        mBlurSeekBar.setOnSeekBarChangeListener(this);
        mBlurValueTxt = (TextView) view.findViewById(AppResources.IdRes.blur_value_text);
        mBlurValueTxt.setText("50");

        //模糊选择类型
        LinearLayout radialBtn = (LinearLayout) view.findViewById(AppResources.IdRes.blur_zoom);
        TabLayoutUtils.initTab(radialBtn, AppResources.DrawableRes.ic_blur_zoom, AppResources.StringRes.blur_zoom, this);
        // mSelectedView tracks the highlighted tab so onBlurBtnClick can clear it before
        // highlighting the next one.
        mSelectedView = radialBtn;
        TabLayoutUtils.initTab((LinearLayout) view.findViewById(AppResources.IdRes.blur_soft), AppResources.DrawableRes.ic_blur_soft, AppResources.StringRes.blur_soft,
                this);
        TabLayoutUtils.initTab((LinearLayout) view.findViewById(AppResources.IdRes.blur_grid), AppResources.DrawableRes.ic_blur_grid, AppResources.StringRes.blur_grid,
                this);
        TabLayoutUtils.setTabSelected(mActivity, mSelectedView, true);
        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_reset).setOnClickListener(this);
    }

    /**
     * isModify is false when the tapped tab's filter is already active; then only the highlight is
     * redone. On a real switch, the seek bar and label take the new filter's stored alpha, so each
     * filter keeps its own strength.
     */
    public void onBlurBtnClick(boolean isModify, int filterIndex, View v) {
        if (isModify) {
            mCurrentFilter = baseBlurFilters.get(filterIndex);
            mGpuImage.setFilter(mCurrentFilter);
            mBlurSeekBar.setProgress(mCurrentFilter.getAlpha());
            mBlurValueTxt.setText(mCurrentFilter.getAlpha() + "");
        }
        TabLayoutUtils.setTabSelected(mActivity, mSelectedView, false);
        mSelectedView = (LinearLayout) v;
        TabLayoutUtils.setTabSelected(mActivity, (LinearLayout) v, true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Calls made with fromUser false return here, so they change neither size nor alpha.
        if (!fromUser) {
            return;
        }
        synchronized (BlurFragment.this) {
            mBlurValueTxt.setText("" + progress);
            if (mCurrentFilter instanceof GridFilter) {
                // The grid filter takes a small fractional size. Progress 50 gives 51/5000 =
                // 0.0102, the same value reset uses. Progress 0 gives 0.0002, never zero.
                mCurrentFilter.setSize((progress + 1) / 5000f);
            } else {
                mCurrentFilter.setSize(progress);
            }
            // Alpha keeps the raw progress so onBlurBtnClick can restore the seek bar when the
            // user switches back to this filter.
            mCurrentFilter.setAlpha(progress);
            mGpuImage.requestRender();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private Bitmap mCurrentBitmap;

    @Override
    public void onClick(View v) {
        boolean isModify;
        int id = v.getId();
        if (id == AppResources.IdRes.blur_zoom) {
            isModify = !(mCurrentFilter instanceof ZoomBlurFilter);
            onBlurBtnClick(isModify, 0, v);
            blurRegionView.setType(0);
        } else if (id == AppResources.IdRes.blur_soft) {
            isModify = !(mCurrentFilter instanceof SoftBlurFilter);
            onBlurBtnClick(isModify, 1, v);
            blurRegionView.setType(1);
        } else if (id == AppResources.IdRes.blur_grid) {
            isModify = !(mCurrentFilter instanceof GridFilter);
            onBlurBtnClick(isModify, 2, v);
            blurRegionView.setType(0);
        } else if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            // The GPU view is hidden while the filtered bitmap is produced on an executor thread.
            mActivity.processing(true);
            mGpuImage.setVisibility(View.GONE);
            ThreadUtils.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap resultBmp = mGpuImage.getGPUImage().getBitmapWithFilterApplied();
                    // Activity callbacks and closing the fragment must run on the UI thread, so
                    // the result is posted back before use.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(resultBmp);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == AppResources.IdRes.btn_reset) {
            // Compares the displayed label, so it depends on the label being kept equal to the
            // progress everywhere it changes.
            if ("50".contentEquals(mBlurValueTxt.getText())) {
                return;
            }
            mBlurSeekBar.setProgress(50);
            mBlurValueTxt.setText("50");
            mCurrentFilter.setAlpha(50);
            // 0.0102 is the grid value for progress 50, because (50+1)/5000 = 0.0102.
            mCurrentFilter.setSize(mCurrentFilter instanceof GridFilter ? 0.0102f : 50);
            mGpuImage.requestRender();
        }
    }

    /**
     * 缩放相关
     */
    @Override
    public boolean onScale(ScaleGestureDetector2 detector) {
        synchronized (BlurFragment.this) {
            // The factor minus 1 is added to the size at each event. A factor of 1.05 adds 0.05,
            // and 0.95 subtracts 0.05.
            mCurrentFilter.addSize(detector.getScaleFactor() - 1);
            mGpuImage.requestRender();
            setBlurRegionViewParams();
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector2 detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector2 detector) {

    }

    public void setBlurRegionViewParams() {
        // The outline takes the filter's own centre and size, so it tracks drags, pinches and tab
        // switches alike.
        blurRegionView.setParams(mCurrentFilter.getMouseX(), mCurrentFilter.getMouseY(), mCurrentFilter.getSize());
    }

    private GestureDetector gestureDetector;
    private ScaleGestureDetector2 scaleGestureDetector;
    /**
     * The one filter that gestures, the seek bar, reset, rendering and the outline all read and
     * modify.
     */
    private OverlayFilter mCurrentFilter;
    private ArrayList<OverlayFilter> baseBlurFilters;
    private LinearLayout mSelectedView;
    private FrameLayout layoutParent;
    private BlurRegionView blurRegionView;
    private GPUImageView mGpuImage;
    private int themeColor;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The outline appears on the first finger down and hides on up, cancel or outside. A
        // lifted second finger (pointer up) does not hide it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setBlurRegionViewParams();
                blurRegionView.show();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                blurRegionView.hide();
                break;
        }

        if (v.getId() == AppResources.IdRes.gpu_image) {
            gestureDetector.onTouchEvent(event);
            scaleGestureDetector.onTouchEvent(event);
        }
        // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the gesture reach
        // this listener.
        return true;

    }
}
