/*
 * Provides the collage frame menu: a "none" button, a row of solid colors from the frame_colors
 * array, and a list of frames loaded on a background thread. Every choice is applied to
 * collageFrameView at once as a preview, and refreshSelected then re-syncs the none button, the
 * color row and the frame list with whatever frame the view now holds. show remembers the current
 * frame in lastFrame and confirm overwrites it with the previewed frame. When hide runs it puts
 * lastFrame back if the view holds a different frame, so an unconfirmed preview is dropped.
 */
package com.tormero.photoeditor.ui.collage;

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
import com.tormero.photoeditor.AppResources.ArrayRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.colorRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.FrameListAdapter;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.collage.CollageFrameView;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;

public class CollageFrameMenu extends MenuPage implements View.OnClickListener {
    private CollageActivity mActivity;
    private CollageFrameView collageFrameView;
    private RecyclerView recyclerView;

    private FrameListAdapter frameListAdapter;
    private FrameBean frameBean;
    /**
     * Frame in effect when the menu was shown or last confirmed; hide compares it with the view's
     * frame by reference, not by equals.
     */
    private FrameBean.Frame lastFrame;

    private RecyclerView rvColor;
    private ColorAdapter colorAdapter;

    private FrameLayout btnNone;
    private Parcelable rvColorState;

    public CollageFrameMenu(CollageActivity activity, CollageFrameView frameView) {
        super(activity);
        this.mActivity = activity;
        this.collageFrameView = frameView;
        initView();
    }

    private void refreshSelected() {
        // 处理 btnNone 的UI状态
        if (collageFrameView.getFrame() == null) {
            //设置选中状态
            GradientDrawable gd = new GradientDrawable();
            // When no frame is set, the none button is marked with a 2dp stroke in the selected
            // color and 4dp rounded corners; otherwise its foreground is cleared.
            int borderRadius = DensityUtils.dpToPx(mActivity, 4);
            gd.setStroke(DensityUtils.dpToPx(mActivity, 2), ContextCompat.getColor(mActivity, colorRes.color_selected));
            gd.setCornerRadius(borderRadius);
            btnNone.setForeground(gd);
        } else {
            btnNone.setForeground(null);
        }

        // 处理 rvColor 的UI状态
        rvColorState = rvColor.getLayoutManager().onSaveInstanceState();
        colorAdapter.refreshCheckStates();
        rvColor.getLayoutManager().onRestoreInstanceState(rvColorState);


        // 处理 recyclerView 的UI状态
        frameListAdapter.refreshChecks();
    }

    @Override
    public int getHeight() {
        // The menu takes 40% of the screen height, e.g. 800 px on a 2000 px tall screen.
        return (int) (ScreenUtils.getScreenHeight(mActivity) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.collage_frame_menu;
    }

    @Override
    public void hide() {
        // Because color clicks create a new Frame object each time, any color preview differs from
        // lastFrame here and is rolled back, even if the same color was confirmed before.
        if (lastFrame != collageFrameView.getFrame()) {
            collageFrameView.setFrame(lastFrame);
            refreshSelected();
        }
    }

    @Override
    public void initView() {
        view.findViewById(IdRes.btn_close).setOnClickListener(this);
        view.findViewById(IdRes.btn_confirm).setOnClickListener(this);
        view.findViewById(IdRes.btn_shop).setOnClickListener(this);
        btnNone = view.findViewById(IdRes.btn_none);
        btnNone.setOnClickListener(this);

        // 加载颜色列表
        rvColor = view.findViewById(IdRes.rv_color);
        rvColor.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int[] colors = mActivity.getResources().getIntArray(ArrayRes.frame_colors);

        colorAdapter = new ColorAdapter(mActivity, colors, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Reports 0 as the selected color when no frame is set.
                return collageFrameView.getFrame() == null ? 0 : collageFrameView.getFrame().getColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // A color choice becomes a new Frame built from that color, replacing any frame
                // from the list.
                collageFrameView.setFrame(new FrameBean.Frame(color));
                refreshSelected();
            }
        });
        rvColor.setAdapter(colorAdapter);
        rvColor.scrollToPosition(0);

        // 加载边框列表
        recyclerView = (RecyclerView) view.findViewById(IdRes.rv_frame);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        frameListAdapter = new FrameListAdapter(mActivity, new FrameListAdapter.FrameSelector() {
            @Override
            public FrameBean.Frame getSelectedFrame() {
                return collageFrameView.getFrame();
            }

            @Override
            public void setSelectedFrame(FrameBean.Frame frame) {
                // Selections are applied only while this menu is shown and the collage activity is
                // the foreground activity; at any other time they are ignored.
                if (mActivity.isShowMenu(CollageFrameMenu.this)
                        && ActivityTracker.getInstance().getCurrentActivity() == mActivity) {
                    collageFrameView.setFrame(frame);
                    refreshSelected();
                }
            }
        });
        recyclerView.setAdapter(frameListAdapter);

        // The busy state is switched on before loading and switched off on the UI thread once
        // loading finishes, whether or not a FrameBean was returned.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The frames load off the main thread, and the result reaches the adapter through
                // runOnUiThread because RecyclerView adapters must be changed on the UI thread; a
                // null result leaves the frame list without data.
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

        // Runs before the background load finishes, so the none button and color row reflect the
        // current frame immediately; the frame list gets its data later.
        refreshSelected();
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btn_shop) {
            ShopActivity.openActivity(mActivity, 1, 5, false, 36);
        } else if (id == IdRes.btn_none) {
            collageFrameView.setFrame(null);
            refreshSelected();
        } else if (id == IdRes.btn_close || id == IdRes.btn_confirm) {
            // Confirm copies the previewed frame into lastFrame before hiding, so hide finds
            // nothing to undo; close leaves lastFrame as it was.
            if (id == IdRes.btn_confirm) {
                lastFrame = collageFrameView.getFrame();
            }
            mActivity.hideMenu();
        }
    }

    public void onFrameRefresh() {
        frameListAdapter.refreshChecks();
    }

    @Override
    public void show() {
        lastFrame = collageFrameView.getFrame();
    }

    public void useFrame(FrameBean.Frame frame) {
        // A null frame is ignored rather than clearing the frame, but the selection states are
        // still refreshed.
        if (frame != null) {
            collageFrameView.setFrame(frame);
        }
        refreshSelected();
    }
}
