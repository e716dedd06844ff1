/*
 * Builds and runs the camera's bottom watermark panel: a ViewPager2 of watermark groups with a
 * TabLayout of page titles, a "none" button, and a location line with an edit control.
 * createRootView inflates the layout, wires the pager, tabs and listeners, fills the location text
 * and then starts WatermarkLoader. The pager adapter reports picks back through
 * onWatermarkItemSelected and unziped, which render the chosen watermark into the activity's
 * watermark layout. Otto subscriptions, live on the main-thread bus from onActivityCreated to
 * onActivityDestroyed, refresh the location text and reload the groups off the main thread. The
 * selected watermark and position are kept in the adapter and read by the page callback, the none
 * button and the unzip handler.
 */
package com.tormero.camera.activity.camera.overlay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.squareup.otto.Subscribe;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.ScreenUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.request.PermissionBuilder;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.EditLocationActivity;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.adapter.WatermarkItemAdapter;
import com.tormero.camera.activity.camera.adapter.WatermarkPagerAdapter;
import com.tormero.camera.activity.camera.bottom.BaseBottomOverlay;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.watermarks.Watermark;
import com.tormero.camera.watermarks.WatermarkLoader;
import com.tormero.camera.watermarks.WatermarkParser;
import com.tormero.camera.watermarks.WatermarkPlaceholder;
import com.tormero.camera.watermarks.WatermarkUpdateEvent;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.LocationHelper;
import com.tormero.photoeditor.utils.StorageUtils;

import java.util.List;

public class WatermarkBottomOverlay extends BaseBottomOverlay implements View.OnClickListener, WatermarkItemAdapter.WatermarkItemSelectListener {
    private View mWatermarkNoneView;
    private TabLayout mTabLayout;
    private TextView currentLocationTextView;
    private WatermarkPagerAdapter mWatermarkPagerAdapter;
    private ViewPager2 mWatermarkViewPager;

    public WatermarkBottomOverlay(BaseActivity activity, BottomOverlayManager manager, TakenButton take) {
        super(activity, manager, take);
    }

    @Override
    protected View createRootView() {
        View containerView = mActivity.getLayoutInflater().inflate(R.layout.layout_watermark_control, null);
        //Bottom Container
        View bottomContainerView = containerView.findViewById(R.id.watermark_container);
        ViewGroup.LayoutParams lp = bottomContainerView.getLayoutParams();
        // The panel height is 60% of the gap between the screen's long and short sides, truncated
        // to int; for example, a 2340x1080 screen gives 0.6 × 1260 = 756 px.
        lp.height = (int) (0.6F * (float) (ScreenUtils.getLongSide(mActivity) - ScreenUtils.getShortSide(mActivity)));
        bottomContainerView.setLayoutParams(lp);

        //Location TextView
        currentLocationTextView = (TextView) containerView.findViewById(R.id.current_location_text_view);
        //Edit Location
        final View editLocationView = containerView.findViewById(R.id.edit_location);
        editLocationView.setOnClickListener(this);

        //Setup ViewPager
        mWatermarkPagerAdapter = new WatermarkPagerAdapter(mActivity, this, editLocationView);
        mWatermarkViewPager = (ViewPager2) containerView.findViewById(R.id.watermark_view_pager);
        mWatermarkViewPager.setAdapter(mWatermarkPagerAdapter);
        mWatermarkViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The edit-location control shows only on the page that holds the selected
                // watermark, and only if that watermark isFormat. Any other page, or no selection,
                // hides it with INVISIBLE, which keeps its space in the layout.
                if (position == mWatermarkPagerAdapter.getSelectedPosition()) {
                    Watermark watermark = mWatermarkPagerAdapter.getSelectedWatermark();
                    if (watermark != null && watermark.isFormat()) {
                        editLocationView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                editLocationView.setVisibility(View.INVISIBLE);
            }
        });
        // currentLocationTextView is already assigned here, so this fills the location text at
        // once; onDataChanged does nothing while that view is null.
        onDataChanged(null);
        mTabLayout = (TabLayout) containerView.findViewById(R.id.watermark_tab_layout);
        // updateString needs both mTabLayout and mWatermarkViewPager, so it must run after both
        // are set. It attaches the tab titles and refreshes the location text again.
        updateString();
        mWatermarkNoneView = containerView.findViewById(R.id.watermark_none);
        mWatermarkNoneView.setOnClickListener(this);
        // Nothing is selected at first, so "none" starts disabled; onWatermarkItemSelected enables
        // it once a non-null watermark is picked.
        mWatermarkNoneView.setEnabled(false);

        if (mTakeButton == null) {
            View takeButtonSpace = containerView.findViewById(R.id.take_button_space);
            takeButtonSpace.setVisibility(View.GONE);
        }

        //Load data
        WatermarkLoader.checkAndLoadWatermark();
        return containerView;
    }

    @Override
    public void explainTag(PanelStyle panelStyle, Object tagObject, View view) {
        super.explainTag(panelStyle, tagObject, view);
        // The layout tags map to fixed ARGB colours; the high byte is alpha. For example,
        // 0x4FFFFFFF is white at alpha 0x4F (about 31%).
        if ("bottomBackground".equals(tagObject)) {
            int color = panelStyle.getSideColor();
            view.setBackgroundColor(color);
        } else if ("effectNoneView".equals(tagObject)) {
            // The icon is full white when enabled and translucent white when disabled, so it
            // follows the enabled state that onWatermarkItemSelected sets on the none view.
            ColorStateList colorStateList = StateDrawableUtil.createEnabledDisabledColorStateList(0xFFFFFFFF, 0x4FFFFFFF);
            ImageViewCompat.setImageTintList((ImageView) view, colorStateList);
        } else if ("effectTabLayout".equals(tagObject)) {
            // Tab text and icons are white normally, and the selected tab takes the panel style's
            // background colour.
            ColorStateList colorStateList = StateDrawableUtil.createTextColorStateList(0xFFFFFFFF, panelStyle.getBackgroundColor());
            TabLayout tabLayout = (TabLayout) view;
            tabLayout.setTabIconTint(colorStateList);
            tabLayout.setTabTextColors(0xFFFFFFFF, panelStyle.getBackgroundColor());
        } else if ("dividerView".equals(tagObject)) {
            // This is white at alpha 0x1A, about 10%; the expanded background below is black at
            // 0x66, about 40%.
            int color = 0x1AFFFFFF;
            view.setBackgroundColor(color);
        } else if ("expandedBackground".equals(tagObject)) {
            int color = 0x66000000;
            view.setBackgroundColor(color);
        }
    }

    @Override
    protected int getOverlayType() {
        // PopupCameraMore compares the top overlay type with OVERLAY_WATERMARK to toggle this panel.
        return OVERLAY_WATERMARK;
    }

    @Override
    public int[] getTakeButtonLocation() {
        // Returns 48 dp twice, then 8 dp plus mNavigationHeight, then 255. At density 3 that is
        // 144, 144 and 24 + mNavigationHeight.
        int[] location = new int[4];
        location[0] = DensityUtils.dpToPx(mActivity, 48f);
        location[1] = location[0];
        location[2] = DensityUtils.dpToPx(mActivity, 8f) + mNavigationHeight;
        location[3] = 255;
        return location;
    }

    public ViewPager2 getWatermarkViewPager() {
        return mWatermarkViewPager;
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // Registration and unregistration pair up across the activity lifecycle, so the @Subscribe
        // methods below stop receiving events after destroy.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onActivityDestroyed() {
        super.onActivityDestroyed();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // "None" clears the adapter's selection and renders no watermark; the null pick also
        // disables this button. It then refreshes the page at the adapter's selected position so
        // its items redraw.
        if (id == R.id.watermark_none) {
            mWatermarkPagerAdapter.setSelectedWatermark(null);
            onWatermarkItemSelected(null);
            mWatermarkPagerAdapter.updateSelection(mWatermarkPagerAdapter.getSelectedPosition());
        } else if (id == R.id.edit_location) {
            // With location permission and an enabled provider, this opens EditLocationActivity.
            // With permission but no provider, it opens the system location settings and logs the
            // error if nothing handles that intent. Without permission, it requests fine and
            // coarse location behind a styled explanation dialog under request code 246.
            if (LocationHelper.getInstance().hasLocationPermission(mActivity)) {
                LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                boolean enableProvider = LocationHelper.hasEnabledProvider(locationManager);
                if (enableProvider) {
                    //start editLocationActivity
                    Intent intent = new Intent(mActivity, EditLocationActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mActivity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                CommenMaterialDialog.DialogParams params = StorageUtils.createStyledDialogBuilder(mActivity);
                params.message = mActivity.getString(R.string.m_permissions_location_ask);
                PermissionBuilder builder = new PermissionBuilder((ActivityFuCamera) mActivity, 246,
                        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .setDialogParams(params);
                PermissionHelper.request(builder.build());
            }
        }
    }

    //设置位置数据更新
    @Subscribe
    public void onDataChanged(WatermarkPlaceholder placeholder) {
        // The text prefers a non-empty saved EDIT_LOCATION value, then LocationHelper's locality,
        // and otherwise shows the label alone. For example, a saved "Paris" gives the
        // current_location label followed by "Paris". The placeholder argument is not read.
        if (currentLocationTextView != null) {
            String locationName = FuDataPreferences.getInstance().getString("EDIT_LOCATION", null);
            if (TextUtils.isEmpty(locationName)) {
                locationName = LocationHelper.getInstance().getLocality();
                if (locationName == null) {
                    currentLocationTextView.setText(mActivity.getString(R.string.current_location));
                } else {
                    currentLocationTextView.setText(mActivity.getString(R.string.current_location) + locationName);
                }
            } else {
                currentLocationTextView.setText(mActivity.getString(R.string.current_location) + locationName);
            }
        }
    }

    @Subscribe
    public void onStickerConfigDownloaded(WatermarkUpdateEvent event) {
        // This acts only for an enabled event once the adapter exists. Parsing the groups runs on
        // the background executor, and setItems is posted back to the main thread because it
        // changes the pager's views.
        if (event.isEnabled() && mWatermarkPagerAdapter != null) {
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List groups = WatermarkParser.loadWatermarkGroups();
                    MainThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            mWatermarkPagerAdapter.setItems(groups);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onWatermarkItemSelected(Watermark watermark) {
        // "None" is enabled exactly when a watermark is shown. A null watermark is passed on as
        // well, so the layout builder also handles clearing.
        mWatermarkNoneView.setEnabled(watermark != null);
        WatermarkParser.buildWatermarkLayout(watermark, ((ActivityFuCamera) mActivity).getWaterMarkLayout());
    }

    @Override
    public void unziped(String path, int index) {
        // This reacts only when the unpacked path belongs to the adapter's last watermark, so
        // unpacks of other items are ignored. It then makes that watermark the selection and
        // renders it.
        Watermark watermark = mWatermarkPagerAdapter.getLastWatermark();
        if (path.equals(WatermarkLoader.getWatermarkPath(watermark))) {
            mWatermarkPagerAdapter.setSelectedWatermark(watermark);
            mWatermarkPagerAdapter.setSelectedPosition(watermark.getIndex());
            onWatermarkItemSelected(watermark);
            // Both the watermark's own page index and the unpacked index are refreshed, skipping
            // the duplicate when they match. For example, indexes 2 and 5 refresh pages 2 and 5,
            // while 3 and 3 refresh page 3 once.
            if (watermark.getIndex() != index) {
                mWatermarkPagerAdapter.updateSelection(watermark.getIndex());
            }
            mWatermarkPagerAdapter.updateSelection(index);
        }
    }

    @Override
    public void updateString() {
        if (mTabLayout != null) {
            // A new mediator is attached on each call so the tab titles are re-read from
            // getPageTitle after a string change. The location text is refreshed too, because its
            // label is a string resource.
            new TabLayoutMediator(mTabLayout, mWatermarkViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    tab.setText(mWatermarkPagerAdapter.getPageTitle(position));
                }
            }).attach();
            onDataChanged(null);
        }
    }
}
