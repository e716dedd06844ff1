/*
 * Overlay menu for choosing a frame around the freestyle image. It offers a color strip that
 * builds plain color frames, a vertical list of frames loaded on a background thread, and buttons
 * for none, confirm, close and the shop. Each choice is applied to the FreestyleFrameView at once
 * as a preview. show() records the frame in place, and hide() restores it unless confirm has
 * stored the new one first. refreshSelected redraws the selection marks on the none button, the
 * color strip and the frame list after each change.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.graphics.drawable.GradientDrawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.FrameListAdapter;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.freestyle.FreestyleFrameView;

public class FreestyleFrameMenu extends MenuPage implements View.OnClickListener {

    private FrameLayout btnNone;
    private RecyclerView rvColor, recyclerView;
    private ColorAdapter colorAdapter;
    private FrameListAdapter frameListAdapter;
    private Parcelable rvColorState;
    private FrameBean frameBean;
    /**
     * The frame to return to when the menu hides; it is set on show and on confirm.
     */
    private FrameBean.Frame lastFrame;

    private FreestyleActivity mActivity;
    private FreestyleFrameView freestyleFrameView;

    public FreestyleFrameMenu(FreestyleActivity activity, FreestyleFrameView freestyleFrameView) {
        super(activity);
        mActivity = activity;
        this.freestyleFrameView = freestyleFrameView;
        initView();
    }


    @Override
    public int getHeight() {
        // The menu takes 40% of the screen height; for example, a 2000 px screen gives 800 px.
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.freestyle_frame_menu;
    }

    @Override
    public void hide() {
        // This is a reference comparison. A previewed frame differing from lastFrame is undone,
        // while a confirmed one matches because confirm copied it into lastFrame.
        if(lastFrame != freestyleFrameView.getFrame()) {
            freestyleFrameView.setFrame(lastFrame);
            refreshSelected();
        }
    }

    @Override
    public void initView() {
        view.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_shop).setOnClickListener(this);
        btnNone = (FrameLayout) view.findViewById(AppResources.IdRes.btn_none);
        btnNone.setOnClickListener(this);
        rvColor = (RecyclerView) view.findViewById(AppResources.IdRes.rv_color);
        rvColor.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        int[] data = mActivity.getResources().getIntArray(AppResources.ArrayRes.frame_colors);
        colorAdapter = new ColorAdapter(mActivity, data, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // 0 stands for "no frame", so with no frame set the strip marks whichever swatch,
                // if any, holds color 0.
                return freestyleFrameView.getFrame() == null ? 0 : freestyleFrameView.getFrame().getColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // Each swatch click builds a new Frame object from the color, replacing any image
                // frame.
                freestyleFrameView.setFrame(new FrameBean.Frame(color));
                refreshSelected();
            }
        });
        rvColor.setAdapter(colorAdapter);
        rvColor.scrollToPosition(0);

        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.rv_frame);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        frameListAdapter = new FrameListAdapter(mActivity, new FrameListAdapter.FrameSelector() {
            @Override
            public FrameBean.Frame getSelectedFrame() {
                return freestyleFrameView.getFrame();
            }

            @Override
            public void setSelectedFrame(FrameBean.Frame frame) {
                // Selections are applied only while this menu is showing and this activity is in
                // front; at other times they are ignored.
                if (mActivity.isShowMenu(FreestyleFrameMenu.this)
                        && ActivityTracker.getInstance().getCurrentActivity() == mActivity) {
                    freestyleFrameView.setFrame(frame);
                    refreshSelected();
                }
            }
        });
        recyclerView.setAdapter(frameListAdapter);

        // The busy state is raised before the background load and cleared on the UI thread when it
        // finishes. A null result leaves the frame list without data.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameHelper.loadFrameBean(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        if (frameBean != null) {
                            frameListAdapter.setFrameBean(frameBean);
                        }
                    }
                });
            }
        });
        // This runs immediately, without waiting for the frame load, so the none button and the
        // colors reflect the current frame from the start.
        refreshSelected();
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_shop) {
            // frame shop
            ShopActivity.openActivity(mActivity, 2, 5, false, 36);
        } else if (id == AppResources.IdRes.btn_none) {
            //none
            freestyleFrameView.setFrame((FrameBean.Frame)null);
            // After any change, the none button, the color strip and the frame list are re-marked
            // together.
            refreshSelected();
        } else if (id == AppResources.IdRes.btn_confirm) {
            // confirm: keep the current frame
            lastFrame = freestyleFrameView.getFrame();
            mActivity.hideMenu();
        } else if (id == AppResources.IdRes.btn_close) {
            //close
            mActivity.hideMenu();
        }
    }

    /**
     * 刷新选中状态
     */
    private void refreshSelected() {
        // none颜色框效果
        if (freestyleFrameView.getFrame() == null) {
            // With no frame, the none button gets a 2 dp stroke in the frame_selected color with 4
            // dp corners as its highlight. Any other frame clears it.
            GradientDrawable gradientDrawable = new GradientDrawable();
            int bevelDimen = DensityUtils.dpToPx(mActivity, 4.0f);
            gradientDrawable.setStroke(DensityUtils.dpToPx(mActivity, 2.0f), ContextCompat.getColor(mActivity, AppResources.ColorRes.frame_selected));
            gradientDrawable.setCornerRadius(bevelDimen);
            btnNone.setForeground(gradientDrawable);
        } else {
            btnNone.setForeground(null);
        }
        // Saving and restoring the layout manager state around the refresh keeps the color strip's
        // scroll position from jumping while its items rebind.
        rvColorState = rvColor.getLayoutManager().onSaveInstanceState();
        colorAdapter.refreshCheckStates();
        rvColor.getLayoutManager().onRestoreInstanceState(rvColorState);

        frameListAdapter.refreshChecks();
    }

    public void onFrameRefresh() {
        // This refreshes only the frame list's checks, leaving the none button and the color strip
        // as they are.
        frameListAdapter.refreshChecks();
    }


    public void useFrame(FrameBean.Frame frameBean) {
        // A null argument keeps the current frame, unlike btn_none, which clears it; the
        // highlights are refreshed in both cases.
        if(frameBean != null) {
            freestyleFrameView.setFrame(frameBean);
        }
        refreshSelected();
    }

    @Override
    public void show() {
        // This records the frame in place on opening, so hide() can restore it.
        lastFrame = freestyleFrameView.getFrame();
    }


}
