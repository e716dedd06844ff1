/*
 * Hosts the main gallery screen: a view pager with a pictures page at index 0 and an album
 * container at index 1, a tab strip, and a title flipper. The tab index saved in prefs is read
 * before the content view is set, restored by a posted setCurrentItem, and saved again on each
 * page change. mCurrentPagerItem tracks the selected page and receives forwarded menu clicks, back
 * presses, popup item queries and scroll requests. On bind, the activity also runs itself on a
 * background executor to fetch trashed images, then passes them on the UI thread to
 * ImageActions.trashExpiredImages.
 */
package com.tormero.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.lb.library.AndroidUtil;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.HomePagerAdapter;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.AlbumManager;
import com.tormero.gallery.module.hide.database.HideImageDao;
import com.tormero.gallery.module.home.AlbumGridPageItem;
import com.tormero.gallery.module.home.AlbumListPageItem;
import com.tormero.gallery.module.home.BaseCustomPagerItem;
import com.tormero.gallery.module.home.BaseCustomPagerItem2;
import com.tormero.gallery.module.home.ContentPageItem;
import com.tormero.gallery.module.home.PicturePageItem;
import com.tormero.gallery.module.image2.BooleanHolder;
import com.tormero.gallery.module.image2.ImageSelectionBuilder;
import com.tormero.gallery.module.image2.SelectionBuilder;
import com.tormero.gallery.popup.ListPopup;
import com.tormero.gallery.popup.MainPopup;
import com.tormero.gallery.popup.MenuItem;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.util.UiUtils;
import com.tormero.gallery.view.viewpager.MyViewPager;
import com.tormero.gallery.view.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseGalleryActivity implements
        ListPopup.MenuItemClickListener, View.OnClickListener, Runnable {

    public static final String ACTION_OPEN_PRIVACY = "open_privacy";

    /**
     * Set from outside through changeAllImageCount; the collage menu item needs a value of at
     * least 1.
     */
    private int mAllImageCount;

    /**
     * Read from prefs in interceptBeforeSetContentView, so it already holds the saved tab when
     * initData runs.
     */
    private int mLastIndex;

    private MyViewPager mMainViewPager;
    private PagerSlidingTabStrip mMainTabTitle;

    private MainPopup mMainTitleMenu;

    /**
     * Order matters: replaceAlbumItem and onViewAsChange assume index 1 is the ContentPageItem.
     */
    private List<BaseCustomPagerItem2> views;

    private ViewFlipper mTitleViewFlipper;
    private ViewGroup mOperationView;

    /**
     * Tracks whether the title flipper currently shows the selection operation view, so
     * changeTitleView swaps views only when this state changes.
     */
    private boolean isSelect;

    /**
     * Stays null from bind until the posted tab restore fires, whenever the saved index is not 0.
     */
    private BaseCustomPagerItem mCurrentPagerItem;

    private void initData() {
        // Copies the isBottomToTopSlide preference into AppConfig.showHidden before the pages are
        // built.
        AppConfig.showHidden = AppPrefs.getInstance().isBottomToTopSlide();

        PicturePageItem pictureFragment = new PicturePageItem(this);
        ContentPageItem albumFragment = new ContentPageItem(this);
        // The album container's child depends on the view-as-list preference; onViewAsChange makes
        // the same choice later.
        albumFragment.replaceChildPageItem(AppPrefs.getInstance().isViewAsList() ?
                new AlbumListPageItem(this) : new AlbumGridPageItem(this));

        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.picture));
        titleList.add(getString(R.string.albums));

        views = new ArrayList<>();
        views.add(pictureFragment);
        views.add(albumFragment);

        HomePagerAdapter adapter = new HomePagerAdapter(views, titleList);
        // A limit of 2 keeps both pages alive while the user swipes between them.
        mMainViewPager.setOffscreenPageLimit(2);
        mMainViewPager.setAdapter(adapter);
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mLastIndex = position;
                AppPrefs.getInstance().setLastTabIndex(mLastIndex);
                mCurrentPagerItem = (BaseCustomPagerItem) views.get(position);
                // Hides the soft keyboard when any page other than index 2 is selected.
                if (position != 2) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mMainTabTitle.setViewPager(mMainViewPager);

        // A saved index other than 0 is restored after layout by posting setCurrentItem, and
        // onPageSelected then sets mCurrentPagerItem. For index 0 it is set directly, because the
        // page shown at first does not fire onPageSelected.
        if (mLastIndex != 0) {
            mMainViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mMainViewPager.setCurrentItem(mLastIndex, false);
                }
            });
        } else {
            mCurrentPagerItem = (BaseCustomPagerItem) views.get(mLastIndex);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery_main;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle state) {
        mLastIndex = AppPrefs.getInstance().getLastTabIndex();
        return super.interceptBeforeSetContentView(state);
    }

    @Override
    protected void bindView(View view, Bundle state) {
        super.bindView(view, state);
        mTitleViewFlipper = findViewById(R.id.title_switcher);
        mOperationView = mTitleViewFlipper.findViewById(R.id.main_operation);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.image_main_iv_function_pup).setOnClickListener(this);

        View appWall = findViewById(R.id.appwall);
        appWall.setVisibility(View.VISIBLE);

        mMainTabTitle = findViewById(R.id.main_tab_title);
        mMainViewPager = findViewById(R.id.main_viewpager);
        initData();
        // Loads trashed images off the UI thread; see run().
        ThreadUtils.BackgroundExecutor.getInstance().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Override
    protected boolean isCheckScroll() {
        return true;
    }

    @Subscribe
    public void onViewAsChange(BooleanHolder holder) {
        replaceAlbumItem(AppPrefs.getInstance().isViewAsList() ?
                new AlbumListPageItem(this) : new AlbumGridPageItem(this));
    }

    public void replaceAlbumItem(BaseCustomPagerItem pagerItem) {
        ContentPageItem subPagerItem = (ContentPageItem) views.get(1);
        subPagerItem.replaceChildPageItem(pagerItem);
    }

    @Override
    public void onMenuItemClick(MenuItem menuItem, View anchor) {
        // Search, collage, create video and settings are handled here; any other item goes to the
        // current page, if there is one.
        if (menuItem.getResId() == R.string.search_photos) {
            AndroidUtil.start(this, SearchActivity.class);
        } else if (menuItem.getResId() == R.string.collage) {
            if (mAllImageCount < 1) {
                ToastUtils.showShort(this, R.string.not_play_slide);
            } else {
                // Opens the collage dialog with an empty preselection.
                ImageActions.openCollageDialog(this, new ArrayList<>());
            }
        } else if (menuItem.getResId() == R.string.create_video) {
            ImageActions.showGift(this);
        } else if (menuItem.getResId() == R.string.setting) {
            SettingActivity.openSetting(this);
        } else {
            if (mCurrentPagerItem != null) {
                mCurrentPagerItem.onMenuItemClick(menuItem, anchor);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_OPEN_PRIVACY)) {
            mMainViewPager.setCurrentItem(2, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume posts a new ImageSelectionBuilder on the main-thread bus.
        MainThreadBus.getInstance().post(ImageSelectionBuilder.create());
        // Set by startShortcutRequest and consumed once here to leave the current page's select
        // mode.
        if (isShortcutResume) {
            isShortcutResume = false;
            mCurrentPagerItem.stopSelectModel();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches every page item before the activity is destroyed.
        for (BaseCustomPagerItem2 item : views) {
            item.detachFromParent();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The current page gets the back press first; if it returns true, the press is consumed.
        if (mCurrentPagerItem != null && mCurrentPagerItem.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.image_main_iv_function_pup) {
            mMainTitleMenu = new MainPopup(MainActivity.this, this);
            mMainTitleMenu.show(v);
        } else if (id == R.id.back_btn) {
            // The toolbar back button skips the page's own back handling and calls the superclass
            // directly.
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Edit and puzzle results first call the current page's onBackPressed, then reload albums;
        // request code 1 only reloads. Neither path checks resultCode.
        if (requestCode == REQUEST_CODE_EDIT || requestCode == REQUEST_CODE_PUZZLE || requestCode == 1) {
            if (requestCode != 1) {
                if (mCurrentPagerItem != null) {
                    mCurrentPagerItem.onBackPressed();
                }
            }
            AlbumManager.getInstance().reload();
        } else if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SHARE
                || requestCode == REQUEST_CODE_SET_AS
                || requestCode == REQUEST_CODE_ADD_TO)) {
            if (mCurrentPagerItem != null) {
                mCurrentPagerItem.onBackPressed();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION_FOR_TRASH) {
            // On Android 11 and later, once all-files access is granted, the trash is shown with a
            // trash time of 30. Both values are saved to prefs and a SelectionBuilder is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    AppConfig.hideTrash = false;
                    AppConfig.trashTime = 30;
                    AppPrefs.getInstance().setHideTrash(AppConfig.hideTrash);
                    AppPrefs.getInstance().setTrashTime(AppConfig.trashTime);
                    MainThreadBus.getInstance().post(SelectionBuilder.create());
                }
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        mMainTabTitle.setTabTextColor(theme.getDividerColor(), theme.getSecondaryTextColor());
        mMainTabTitle.setIndicatorColor(theme.getDividerColor());
    }

    @Override
    public List<MenuItem> getMainPopupItem() {
        // These popup queries all go to the current page without a null check; the fourth maps to
        // getForthSubPopupItem.
        return mCurrentPagerItem.getMainPopupItem();
    }

    @Override
    public List<MenuItem> getTopSubPopupItem() {
        return mCurrentPagerItem.getTopSubPopupItem();
    }

    @Override
    public List<MenuItem> getTopMorePopupItem() {
        return mCurrentPagerItem.getTopMorePopupItem();
    }

    @Override
    public List<MenuItem> getFirstSubPopupItem() {
        return mCurrentPagerItem.getFirstSubPopupItem();
    }

    @Override
    public List<MenuItem> getSecondSubPopupItem() {
        return mCurrentPagerItem.getSecondSubPopupItem();
    }

    @Override
    public List<MenuItem> getThirdSubPopupItem() {
        return mCurrentPagerItem.getThirdSubPopupItem();
    }

    @Override
    public List<MenuItem> getFourthSubPopupItem() {
        return mCurrentPagerItem.getForthSubPopupItem();
    }

    public void changeAllImageCount(int count) {
        this.mAllImageCount = count;
    }

    public int getAllImageCount() {
        return mAllImageCount;
    }

    /**
     * Swiping and tabs are set on every call, but the flipper changes only when the select state
     * does. On entering select mode, the current page's operation title view replaces whatever
     * mOperationView held, and child 1 is shown.
     */
    public void changeTitleView(boolean isSelect) {
        mMainViewPager.setScrollble(!isSelect);
        UiUtils.setTabsEnabled(mMainTabTitle, !isSelect);
        if (this.isSelect != isSelect) {
            this.isSelect = isSelect;
            if (this.isSelect) {
                View titleView = ((BaseCustomPagerItem) views.get(mMainViewPager.getCurrentItem())).getOperationTitleView();
                mOperationView.removeAllViews();
                mOperationView.addView(titleView);
                mTitleViewFlipper.setDisplayedChild(1);
            } else {
                mTitleViewFlipper.setDisplayedChild(0);
            }
        }
    }

    @Override
    public void run() {
        // Runs on the background executor started in bindView.
        List<ImageEntity> trashedImages = HideImageDao.getInstance().getTrashedImages();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTrashFinish(trashedImages);
            }
        });
    }

    private void loadTrashFinish(List<ImageEntity> entities) {
        // Passes the trashed images to ImageActions, which handles the expired ones.
        ImageActions.trashExpiredImages(this, entities);
    }

    private boolean isShortcutResume;

    public void startShortcutRequest() {
        isShortcutResume = true;
    }

    @Override
    public void scrollToItem(ImageEntity requestItem) {
        if (mCurrentPagerItem != null) {
            mScrollIndex = mCurrentPagerItem.scrollToItem(requestItem);
        }
    }


}
