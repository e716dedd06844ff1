/*
 * Hosts the photo picker as two tabs, a picture page and an album page, over a MyViewPager with a
 * tab strip. It asks for storage permission itself instead of relying on the base class's
 * automatic check. Once access is held, it scans albums through AlbumManager. A RESULT_OK from
 * PickImageActivity is passed straight back to this activity's caller, and the page items are
 * detached when the activity is destroyed.
 */
package com.tormero.gallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lb.library.AndroidUtil;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtils;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.gallery.adapter.HomePagerAdapter;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.dialog.MaterialDialogs;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.home.BaseCustomPagerItem2;
import com.tormero.gallery.module.home.PickAlbumPageItem;
import com.tormero.gallery.module.home.PickPageItem;
import com.tormero.gallery.module.theme.AppTheme;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.gallery.view.viewpager.MyViewPager;
import com.tormero.gallery.view.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class PickPhotoActivity extends BaseActivity  {

    private PagerSlidingTabStrip mMainTabTitle;

    private MyViewPager mMainViewPager;

    private List<BaseCustomPagerItem2> mViews;

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);

        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.select_photo);

        mMainTabTitle = findViewById(R.id.main_tab_title);
        mMainViewPager = findViewById(R.id.main_viewpager);
        initData();
        // Applied after initData so the tab strip is set up before its colours change.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    private void initData() {

        PickPageItem authPageItem = new PickPageItem(this);
        PickAlbumPageItem videoPageItem = new PickAlbumPageItem(this);
        // The page order matches the titles list below: pictures first, then albums.
        mViews = new ArrayList<>(2);
        mViews.add(authPageItem);
        mViews.add(videoPageItem);

        List<String> titles = new ArrayList<>(2);
        //图片
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));

        HomePagerAdapter adapter = new HomePagerAdapter(mViews, titles);
        // A limit of 2 keeps both pages alive when switching tabs.
        mMainViewPager.setOffscreenPageLimit(2);
        mMainViewPager.setAdapter(adapter);
        mMainTabTitle.setViewPager(mMainViewPager);

        // Scans at once when storage permission is already held. Otherwise it asks through a
        // Material dialog, and onPermissionsGranted scans once access is given.
        if (!PermissionUtils.hasPermissions(this, getStoragePermissions())) {
            PermissionUtils.requestPermissions(new PermissionRequest.Builder(this, REQUEST_CODE_STROAGE_PERMISSION, getStoragePermissions()
            ).setDialogParams(MaterialDialogs.create(this)).build());
        } else {
            AlbumManager.getInstance().scanAlbums();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pick;
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);

        // Casts the theme to AppTheme. The selected colour is used for both the selected tab text
        // and the indicator.
        AppTheme appTheme = (AppTheme) theme;
        mMainTabTitle.setTabTextColor(appTheme.getTabSelectedColor(), appTheme.getTabUnselectedColor());
        mMainTabTitle.setIndicatorColor(appTheme.getTabSelectedColor());
    }

    @Override
    protected boolean autoCheckPermission() {
        // Turns off the base class's automatic permission check, because initData requests the
        // permission itself.
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Rechecks every storage permission, because a grant may cover only some of them. A
        // partial grant is handled as a denial.
        if (PermissionUtils.hasPermissions(this, getStoragePermissions())) {
            AlbumManager.getInstance().scanAlbums();
        } else {
            onPermissionsDenied(requestCode, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful pick is forwarded with its data, and the picker ends so control returns to
        // its caller.
        if (requestCode == REQUEST_CODE_PICK && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            //直接返回到选择器
            AndroidUtil.end(this);
        } else if (requestCode == REQUEST_CODE_STROAGE_PERMISSION) {
            // When returning with the storage permission request code, it rescans if access was
            // given and closes the picker if not.
            if (PermissionUtils.hasPermissions(this, getStoragePermissions())) {
                AlbumManager.getInstance().rescanAlbums();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every page item before the activity goes away.
        for (BaseCustomPagerItem2 pagerItem : mViews) {
            pagerItem.detachFromParent();
        }
        super.onDestroy();
    }
}
