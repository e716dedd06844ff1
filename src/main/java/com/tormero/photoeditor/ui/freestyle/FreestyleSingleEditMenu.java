/*
 * Shows the edit toolbar for the item selected in FreeStyleView, a horizontal scroll of tabs whose
 * clicks all go to onClick. Filter, adjust and fx open the activity's filter menu with 0, 1 and 2.
 * Mosaic and crop open their editors through PhotoIntents with the current photo's path. Rotate
 * and the flips change the selected item and redraw the view, and border opens the add menu with
 * 1. Each click first checks that an item is still selected and otherwise only hides the menu.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.FreestyleItem;

public class FreestyleSingleEditMenu extends MenuPage implements View.OnClickListener {

    private FreestyleActivity mActivity;
    private FreeStyleView mFreeStyleView;
    /**
     * False until the first show, so that first show leaves the scroll position to the one-time
     * layout listener set in initView.
     */
    private boolean init;
    private CustomHorizontalScrollView singleScrollView;

    public FreestyleSingleEditMenu(FreestyleActivity activity, FreeStyleView freeStyleView){
        super(activity);
        mActivity = activity;
        mFreeStyleView = freeStyleView;
        initView();
    }

    @Override
    public void show() {
        if (init) {
            singleScrollView.scrollToStart();
        }
        init = true;
    }

    @Override
    public void hide() {

    }

    @Override
    public int getHeight() {
        return DensityUtils.dp2px(mActivity, 72f);
    }

    @Override
    public boolean isHideActionBar() {
        // Both this and isAnimation return false, opting this menu out of the MenuPage behaviour
        // these flags control.
        return false;
    }

    @Override
    public boolean isAnimation() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.freestyle_single_edit_menu;
    }

    @Override
    public void initView() {
        // The close button shares onClick with the tabs, and each tab gets this menu as its click
        // listener through TabLayoutUtils.
        view.findViewById(AppResources.IdRes.single_close).setOnClickListener(this);

        singleScrollView = (CustomHorizontalScrollView)view.findViewById(AppResources.IdRes.single_scroll_view);

        LinearLayout tabFilter = view.findViewById(AppResources.IdRes.single_filter);
        LinearLayout tabAdjust = view.findViewById(AppResources.IdRes.single_adjust);
        LinearLayout tabFx = view.findViewById(AppResources.IdRes.single_fx);
        LinearLayout tabHtml = view.findViewById(AppResources.IdRes.single_mosaic);
        LinearLayout tabCrop = view.findViewById(AppResources.IdRes.single_crop);
        LinearLayout tabRotate90 = view.findViewById(AppResources.IdRes.single_rotate);
        LinearLayout tabFlipHorizontal = view.findViewById(AppResources.IdRes.single_flip_horizontal);
        LinearLayout tabFlipVertical = view.findViewById(AppResources.IdRes.single_flip_vertical);
        LinearLayout tabBorder = view.findViewById(AppResources.IdRes.single_border);

        TabLayoutUtils.setupTab(tabFilter, AppResources.DrawableRes.ic_single_filter,AppResources.StringRes.filter, this);
        TabLayoutUtils.setupTab(tabAdjust, AppResources.DrawableRes.ic_single_adjust,AppResources.StringRes.adjust, this);
        TabLayoutUtils.setupTab(tabFx, AppResources.DrawableRes.ic_single_fx,AppResources.StringRes.fx, this);
        TabLayoutUtils.setupTab(tabHtml, AppResources.DrawableRes.ic_single_mosaic,AppResources.StringRes.mosaic, this);
        TabLayoutUtils.setupTab(tabCrop, AppResources.DrawableRes.ic_single_crop,AppResources.StringRes.crop, this);
        TabLayoutUtils.setupTab(tabRotate90, AppResources.DrawableRes.ic_single_rotate,AppResources.StringRes.rotate, this);
        TabLayoutUtils.setupTab(tabFlipHorizontal, AppResources.DrawableRes.ic_single_flip_horizontal,AppResources.StringRes.flip_horizontal, this);
        TabLayoutUtils.setupTab(tabFlipVertical, AppResources.DrawableRes.ic_single_flip_vertical,AppResources.StringRes.flip_vertical, this);
        TabLayoutUtils.setupTab(tabBorder, AppResources.DrawableRes.ic_single_border,AppResources.StringRes.border, this);
        singleScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the scroll to the end and back
                // with 1000L runs once, after the first layout has given the row its measured
                // width.
                singleScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                singleScrollView.scrollToEnd();
                singleScrollView.scrollToStart(1000L);
            }
        });

    }

    @Override
    public void onClick(View v){
        FreestyleItem item = mFreeStyleView.getCurrentLayout();
        // In this case every id, close included, only hides the menu, so the branches below can
        // use item without a null check.
        if(item == null){
            //已经没有焦点了
            mActivity.hideMenu();
            return;
        }

        int id = v.getId();
        if(id == AppResources.IdRes.single_close){
            mActivity.hideMenu();
        } else if(id == AppResources.IdRes.single_filter){
            mActivity.showFilterMenu(0);
        } else if(id == AppResources.IdRes.single_adjust){
            mActivity.showFilterMenu(1);
        } else if(id == AppResources.IdRes.single_fx){
            mActivity.showFilterMenu(2);
        } else if(id == AppResources.IdRes.single_mosaic){
            // A selected layout may still have no current photo; mosaic and crop need its path, so
            // they hide the menu instead.
            if(mFreeStyleView.getCurrentPhoto() == null){
                mActivity.hideMenu();
                return;
            }
            PhotoIntents.openMosaicEditor(mActivity, mFreeStyleView.getCurrentPhoto().getPath(), 66);
        } else if(id == AppResources.IdRes.single_crop){
            if(mFreeStyleView.getCurrentPhoto() == null){
                mActivity.hideMenu();
                return;
            }
            PhotoIntents.openCropEditor(mActivity, mFreeStyleView.getCurrentPhoto().getPath(), 65);
        } else if(id == AppResources.IdRes.single_rotate){
            // Rotate and the flips change the item in place and need only a redraw, so the menu
            // stays open.
            item.rotate90();
            mFreeStyleView.invalidate();
        } else if(id == AppResources.IdRes.single_flip_horizontal){
            item.flipHorizontal();
            mFreeStyleView.invalidate();
        } else if(id == AppResources.IdRes.single_flip_vertical){
            item.flipVertical();
            mFreeStyleView.invalidate();
        } else if(id == AppResources.IdRes.single_border){
            mActivity.showAddMenu(1);
        }
    }
}
