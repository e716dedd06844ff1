/*
 * Runs the frame overlay menu of the multi-fit editor: a colour strip that makes a plain frame of
 * the picked colour, a "none" button, and a frame list loaded on a background thread. Every pick
 * is applied to the configure at once as a preview and the activity redraws. The frame current
 * when show() ran is kept in lastFrame; OK moves that snapshot to the current frame, so any other
 * way of hiding lets hide() put the saved frame back. refreshSelected keeps the none-button
 * outline, colour checks and list checks in step with the configure after every change.
 */
package com.tormero.photoeditor.ui.multifit;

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
import com.lb.library.ThreadUtils;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.FrameListAdapter;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;

public class MultiFitFrameMenu extends MenuPage implements View.OnClickListener {

    private RecyclerView rvColor;
    private ColorAdapter colorAdapter;
    private FrameLayout btnNone;
    private RecyclerView recyclerView;
    private FrameListAdapter frameListAdapter;

    private FrameBean frameBean; //帧数据

    private MultiFitConfigure multiFitConfigure;
    private MultiFitActivity mActivity;

    /**
     * Frame to fall back to when the menu hides; set on show() and on OK, and may be null for no
     * frame.
     */
    private FrameBean.Frame lastFrame;
    /**
     * Holds the colour list's scroll position across a check-state refresh.
     */
    private Parcelable rvColorState;

    public MultiFitFrameMenu(MultiFitActivity multiFitActivity, MultiFitConfigure multiFitConfigure) {
        super(multiFitActivity);
        this.mActivity = multiFitActivity;
        this.multiFitConfigure = multiFitConfigure;
        initView();
    }


    private void refreshSelected() {
        // With no frame, the none button gets a 2 dp stroke in the theme colour with 4 dp rounded
        // corners; otherwise its foreground is cleared.
        if (multiFitConfigure.getFrame() == null) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            int radius = DensityUtils.dpToPx(this.mActivity, 4.0f);
            gradientDrawable.setStroke(DensityUtils.dpToPx(this.mActivity, 2.0f), ContextCompat.getColor(this.mActivity, R.color.color_theme));
            gradientDrawable.setCornerRadius((float) radius);
            this.btnNone.setForeground(gradientDrawable);
        } else {
            this.btnNone.setForeground(null);
        }
        // Saving and restoring the layout manager state around refreshCheckStates keeps the colour
        // strip from jumping while its items rebind.
        this.rvColorState = this.rvColor.getLayoutManager().onSaveInstanceState();
        this.colorAdapter.refreshCheckStates();
        this.rvColor.getLayoutManager().onRestoreInstanceState(this.rvColorState);
        this.frameListAdapter.refreshChecks();
    }


    @Override
    public int getHeight() {
        // 40% of the screen height, e.g. 800 px on a 2000 px tall screen.
        return (int) (((float) ScreenUtils.getScreenHeight(this.mActivity)) * 0.4f);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_fit_frame;
    }

    @Override
    public void hide() {
        // Compared by reference: only if the configure holds a different frame object than the
        // snapshot is the snapshot restored and the screen redrawn.
        if (this.lastFrame != this.multiFitConfigure.getFrame()) {
            this.multiFitConfigure.setFrame(this.lastFrame);
            refreshSelected();
            this.mActivity.refreshFrame();
        }
    }

    @Override
    public void initView() {
        this.view.findViewById(R.id.btn_close).setOnClickListener(this);
        this.view.findViewById(R.id.btn_ok).setOnClickListener(this);
        this.view.findViewById(R.id.btn_shop).setOnClickListener(this);
        this.btnNone = (FrameLayout) this.view.findViewById(R.id.btn_none);
        this.btnNone.setOnClickListener(this);
        this.rvColor = (RecyclerView) this.view.findViewById(R.id.rv_color);
        this.rvColor.setLayoutManager(new LinearLayoutManager(this.mActivity, RecyclerView.HORIZONTAL, false));
        int[] intArray = this.mActivity.getResources().getIntArray(R.array.frame_colors);
        colorAdapter = new ColorAdapter(this.mActivity, intArray, new ColorAdapter.ColorSelectListener() {
            @Override
            public int getSelectedColor() {
                // Reports 0 while no frame is set, otherwise the current frame's colour, for the
                // adapter's check marks.
                return multiFitConfigure.getFrame() == null ? 0 : multiFitConfigure.getFrame().getColor();
            }

            @Override
            public void onColorClick(int position, int color) {
                // A color tap replaces any current frame with a plain frame of the picked color
                // (color). The position is not used.
                multiFitConfigure.setFrame(new FrameBean.Frame(color));
                refreshSelected();
                mActivity.refreshFrame();
            }
        });
        this.rvColor.setAdapter(colorAdapter);
        this.rvColor.scrollToPosition(0);
        this.recyclerView = (RecyclerView) this.view.findViewById(R.id.recycler_view);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.mActivity));
        this.frameListAdapter = new FrameListAdapter(this.mActivity, new FrameListAdapter.FrameSelector() {
            @Override
            public FrameBean.Frame getSelectedFrame() {
                return multiFitConfigure.getFrame();
            }

            @Override
            public void setSelectedFrame(FrameBean.Frame frame) {
                // A list selection is applied only while this menu is showing and the activity is
                // the one currently in front; otherwise it is ignored.
                if (mActivity.isShowMenu(MultiFitFrameMenu.this) && ActivityTracker.getInstance().getCurrentActivity() == mActivity) {
                    multiFitConfigure.setFrame(frame);
                    refreshSelected();
                    mActivity.refreshFrame();

                }
            }
        });
        this.recyclerView.setAdapter(this.frameListAdapter);
        // Shows the processing state while the frame data loads off the UI thread; it is cleared
        // in the posted UI task.
        this.mActivity.processing(true);
        ThreadUtils.BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Loaded on the background executor; the result is read back only inside the
                // runOnUiThread task.
                frameBean = FrameHelper.loadFrameBean(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        // A null result leaves the list adapter without frame data, but the
                        // processing state is still cleared.
                        if (frameBean != null) {
                            frameListAdapter.setFrameBean(frameBean);
                        }
                    }
                });
            }
        });
        // Runs right away, before the background load finishes, so the none button and colour
        // checks reflect the configure from the start.
        refreshSelected();
    }

    @Override
    public boolean isOverlay() {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Close skips the snapshot update and goes straight to hideMenu, so the previewed frame is
        // not kept.
        if (id != R.id.btn_close) {
            if (id != R.id.btn_ok) {
                if (id == R.id.btn_shop) {
                    // Opens the shop with the fixed arguments shown and leaves the menu open.
                    ShopActivity.openActivity(this.mActivity, 4, 5, false, 36);
                } else if (id == R.id.btn_none) {
                    this.multiFitConfigure.setFrame(null);
                    refreshSelected();
                    this.mActivity.refreshFrame();
                }
                return;
            }
            // OK: taking the current frame as the snapshot means a later hide() finds no
            // difference and keeps it.
            this.lastFrame = this.multiFitConfigure.getFrame();
        }
        this.mActivity.hideMenu();
    }

    public void onFrameRefresh() {
        this.frameListAdapter.refreshChecks();
    }

    @Override
    public void show() {
        // Snapshot for hide() to restore if the user leaves without pressing OK.
        this.lastFrame = this.multiFitConfigure.getFrame();
    }

    public void useFrame(FrameBean.Frame frame) {
        // A null frame leaves the configure unchanged, but the selection UI is still refreshed.
        if (frame != null) {
            this.multiFitConfigure.setFrame(frame);
            this.mActivity.refreshFrame();
        }
        refreshSelected();
    }
}
