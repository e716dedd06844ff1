/*
 * Menu of actions on the photo selected in a StitchView. Each tap first needs a selected photo and
 * closes the menu if there is none. Rotate and the flips change the photo and reload it in the
 * view; filter opens the activity's filter menu. Mosaic and crop start editors on the photo's path
 * with request codes 66 and 65, replace opens photo selection with code 50, and delete removes the
 * photo. Delete is shown and allowed only while more than one photo is present.
 */
package com.tormero.photoeditor.ui.stitch;

import android.view.View;
import android.view.ViewTreeObserver;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.DrawableRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.StringRes;
import com.tormero.photoeditor.activity.PhotoSelectActivity;
import com.tormero.photoeditor.activity.StitchActivity;
import com.tormero.photoeditor.entity.StitchPhoto;
import com.tormero.photoeditor.manager.PhotoSelectListener;
import com.tormero.photoeditor.manager.params.PhotoSelectParams;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.utils.PhotoIntents;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CustomHorizontalScrollView;
import com.tormero.photoeditor.view.stitch.StitchView;

public class StitchSingleEditMenu extends MenuPage implements View.OnClickListener {
    private StitchActivity mActivity;
    private StitchView stitchView;

    private CustomHorizontalScrollView singleScrollView;
    /**
     * False until the first show, so the first show does not cancel the scroll run by the layout
     * listener.
     */
    private boolean init;

    public StitchSingleEditMenu(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.mActivity = activity;
        this.stitchView = stitchView;

        initView();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.stitch_single_edit_menu;
    }

    @Override
    public void initView() {
        View v = view.findViewById(IdRes.menu_close);
        v.setOnClickListener(this);

        singleScrollView = (CustomHorizontalScrollView) view.findViewById(IdRes.single_edit_scroll_view);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_filter), DrawableRes.ic_menu_filter, StringRes.filter, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_mosaic), DrawableRes.ic_menu_mosaic, StringRes.mosaic, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_rotate), DrawableRes.ic_menu_rotate, StringRes.rotate, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_crop), DrawableRes.ic_menu_crop, StringRes.crop, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_flip_vertical), DrawableRes.ic_menu_flip_vertical, StringRes.flip_vertical, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_flip_horizontal), DrawableRes.ic_menu_flip_horizontal, StringRes.flip_horizontal, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_replace), DrawableRes.ic_menu_replace, StringRes.replace, this);
        TabLayoutUtils.setupMenuItem(view.findViewById(IdRes.menu_delete), DrawableRes.ic_menu_delete, StringRes.delete, this);

        // Runs once, because the listener removes itself on the first layout. It jumps to the end
        // of the item row and then scrolls back to the start via scrollToStart(1000L).
        singleScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                singleScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                singleScrollView.scrollToEnd();
                singleScrollView.scrollToStart(1000L);
            }
        });
    }

    @Override
    public int getHeight() {
        // Fixed menu height: 72dp converted to pixels.
        return DensityUtils.dp2px(mActivity, 72.0f);
    }

    @Override
    public void show() {
        View deleteView = view.findViewById(IdRes.menu_delete);
        // The photo count can change between shows, so the visibility of the delete button is
        // recomputed each time.
        deleteView.setVisibility(stitchView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
        if (init) {
            singleScrollView.scrollToStart();
        }
        init = true;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isHideActionBar() {
        return false;
    }

    @Override
    public boolean isAnimation() {
        return false;
    }

    @Override
    public void onClick(View v) {

        // Checked before the id dispatch, so with no selected photo every button, close included,
        // only hides the menu.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            mActivity.hideMenu();
            return;
        }

        int id = v.getId();
        if (id == IdRes.menu_close) {
            mActivity.hideMenu();
        } else if (id == IdRes.menu_filter) {
            mActivity.showFilterMenu(1);
        } else if (id == IdRes.menu_mosaic) {
            PhotoIntents.openMosaicEditor(mActivity, photo.getRealPath(), 66);
        } else if (id == IdRes.menu_crop) {
            PhotoIntents.openCropEditor(mActivity, photo.getRealPath(), 65);
        } else if (id == IdRes.menu_rotate) {
            photo.rotate(mActivity);
            // Rotation reloads with both flags true, while the flips below pass false for both.
            stitchView.loadPhoto(photo, true, true);
        } else if (id == IdRes.menu_flip_vertical) {
            photo.vFlip(mActivity);
            stitchView.loadPhoto(photo, false, false);
        } else if (id == IdRes.menu_flip_horizontal) {
            photo.hFlip(mActivity);
            stitchView.loadPhoto(photo, false, false);
        } else if (id == IdRes.menu_replace) {
            // Replacement is requested with request code 50, and the selection is limited to
            // between 1 and 6 photos.
            PhotoSelectActivity.openActivity(mActivity, 50, new PhotoSelectParams().setMinCount(1).setMaxCount(6).setSelectListener(new PhotoSelectListener()));
        } else if (id == IdRes.menu_delete) {
            // Count checked again because the button's visibility was only set when the menu was
            // shown.
            if (stitchView.getPhotos().size() > 1) {
                stitchView.deletePhoto(photo);
                mActivity.hideMenu();
            }
        }
    }
}
