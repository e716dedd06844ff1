/*
 * Lets the user put a border on the current photo: a frame from a list loaded on a background
 * thread, a plain colour, or none, previewed on a FrameView sized to the photo's aspect ratio. The
 * colour click, the list pick, the shop result, the bus event and the none button all set the
 * frame on frameView and then call refreshSelected. That method redraws the selection marks on the
 * none button, the colour list and the frame list from frameView.getFrame(), so frameView is the
 * single record of the choice. Save collapses an expanded bottom sheet first; otherwise it passes
 * the frame to the activity and leaves.
 */
package com.tormero.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.adapter.FrameListAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.model.holder.FrameHolder;
import com.tormero.photoeditor.model.holder.FrameRefreshEvent;
import com.tormero.photoeditor.view.EditFrameLayout;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.editor.frame.FrameView;

/**
 * 边框
 */
public class FrameFragment extends BaseFragment implements View.OnClickListener {

    private PhotoEditorActivity mActivity;
    private Bitmap mCurrentBitmap;

    private EditFrameLayout contentView;
    private LinearLayout ll_bottom_sheet;
    private FrameLayout btnNone;

    private RecyclerView rvColor;

    private RecyclerView recyclerView;


    private FrameListAdapter frameListAdapter;
    private ColorAdapter colorAdapter;

    /**
     * Assigned on the background thread and read back on the UI thread; if it stays null the
     * fragment exits instead of filling the list.
     */
    private FrameBean frameBean;

    private FrameView frameView;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_frame;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 36 is the request code passed to ShopActivity.openActivity in onClick; the chosen frame
        // arrives under "key_use_frame", and the marks are refreshed even when no frame came back.
        if (requestCode == 36 && Activity.RESULT_OK == resultCode) {
            if (frameView != null && data != null) {
                FrameBean.Frame frame = data.getParcelableExtra("key_use_frame");
                if (frame != null) {
                    frameView.setFrame(frame);
                }
                refreshSelected();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a PhotoEditorActivity; any other host makes this cast throw.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        mCurrentBitmap = mActivity.getCurrentBitmap();

        contentView = rootView.findViewById(AppResources.IdRes.content_view);
        // Returning true consumes every touch on the content area, so it goes no further.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ll_bottom_sheet = rootView.findViewById(AppResources.IdRes.ll_bottom_sheet);

        View menuLayout = rootView.findViewById(AppResources.IdRes.btn_shop);
        menuLayout.setOnClickListener(this);
        btnNone = rootView.findViewById(AppResources.IdRes.btn_none);
        btnNone.setOnClickListener(this);

        rootView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        rootView.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);

        rvColor = rootView.findViewById(AppResources.IdRes.rv_color);
        rvColor.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        int[] colorArrays = mActivity.getResources().getIntArray(AppResources.ArrayRes.frame_colors);
        colorAdapter = new ColorAdapter(mActivity, colorArrays,
                new ColorAdapter.ColorSelectListener() {
                    @Override
                    public int getSelectedColor() {
                        // With no frame set, transparent is reported as the selected colour.
                        return frameView.getFrame() == null ? Color.TRANSPARENT : frameView.getFrame().getColor();
                    }

                    @Override
                    public void onColorClick(int position, int color) {
                        // A colour pick builds a plain-colour frame that replaces whatever frame
                        // was set.
                        FrameBean.Frame frame = new FrameBean.Frame(color);
                        FrameFragment.this.frameView.setFrame(frame);
                        refreshSelected();
                    }
                });
        rvColor.setAdapter(colorAdapter);
        rvColor.scrollToPosition(0);

        recyclerView = rootView.findViewById(AppResources.IdRes.rv_frame);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        frameListAdapter = new FrameListAdapter(mActivity, new FrameListAdapter.FrameSelector() {

            @Override
            public FrameBean.Frame getSelectedFrame() {
                return frameView.getFrame();
            }

            @Override
            public void setSelectedFrame(FrameBean.Frame frame) {
                // Picks are dropped unless this fragment is visible and its activity is the
                // tracker's current one, for example while ShopActivity is in front.
                if (!isVisible() || ActivityTracker.getInstance().getCurrentActivity() != mActivity) {
                    return;
                }
                frameView.setFrame(frame);
                refreshSelected();
            }
        });
        recyclerView.setAdapter(frameListAdapter);

        // The busy state stays on until the UI-thread callback below turns it off, whether or not
        // loading succeeded.
        mActivity.processing(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameHelper.loadFrameBean(mActivity);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.processing(false);
                        if (frameBean == null) {
                            // A null result from FrameHelper.loadFrameBean closes the fragment.
                            onBackPressed();
                        } else {
                            frameListAdapter.setFrameBean(frameBean);
                        }
                    }
                });
            }
        });

        frameView = rootView.findViewById(AppResources.IdRes.frame_view);
        setFrameViewSize();

        // Each size change of the content area reruns the fit below.
        contentView.setOnViewSizeChangeListener(new EditFrameLayout.OnViewSizeChangeListener() {
            @Override
            public void onViewSizeChanged(int newWidth, int newHeight) {
                setFrameViewSize();
            }
        });
    }

    /**
     * Posted so contentView has been laid out and reports real sizes. Besides fitting the view,
     * this reapplies the bitmap and the activity's saved frame, so an unsaved choice is replaced
     * on every size change.
     */
    private void setFrameViewSize() {
        frameView.post(new Runnable() {
            @Override
            public void run() {
                float viewRatio = (float) contentView.getWidth() / contentView.getHeight();
                float imageRatio = (float) mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
                // Fits the image inside the area. For a 1080x1500 area (ratio 0.72) and a
                // 4000x3000 image (ratio 1.333), the else branch gives width 1080 and height 1080
                // / 1.333 = 810.
                if (viewRatio > imageRatio) {
                    params.height = contentView.getHeight();
                    params.width = (int) (contentView.getHeight() * imageRatio);
                } else {
                    params.width = contentView.getWidth();
                    params.height = (int) (contentView.getWidth() / imageRatio);
                }

                frameView.setLayoutParams(params);
                frameView.setImageBitmap(mCurrentBitmap);
                frameView.setFrame(mActivity.getCurrentFrame());
                refreshSelected();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(ll_bottom_sheet);
            // The first press of save only collapses an expanded sheet; a second press commits.
            if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                mActivity.onFrameChanged(frameView.getFrame());
                onBackPressed();
            }
        } else if (id == AppResources.IdRes.btn_shop) {
            ShopActivity.openActivity(this, 0, 5, false, 36);
        } else if (id == AppResources.IdRes.btn_none) {
            frameView.setFrame(null);
            refreshSelected();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending downloads are cancelled when the view goes away.
        DownloadManager.cancelAll();
        super.onDestroyView();
    }

    /**
     * Bus event carrying a frame chosen elsewhere; handled like a list pick.
     */
    @Subscribe
    public void onSelectedFrame(FrameHolder holder) {
        frameView.setFrame(holder.getFrame());
        refreshSelected();
    }

    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent event) {
        frameListAdapter.refreshChecks();
    }

    /**
     * Scroll state of the colour list, captured only to be restored at once in refreshSelected.
     */
    private Parcelable rvColorState;

    private void refreshSelected() {
        if (frameView.getFrame() == null) {
            // With no frame, the none button gets a 2dp stroke in the selected-border colour with
            // 4dp rounded corners.
            int radius = DensityUtils.dpToPx(mActivity, 4);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setStroke(DensityUtils.dpToPx(mActivity, 2), ContextCompat.getColor(mActivity, AppResources.ColorRes.selected_border));
            drawable.setCornerRadius(radius);
            btnNone.setForeground(drawable);
        } else {
            btnNone.setForeground(null);
        }

        // Saving and restoring the layout manager state around refreshCheckStates keeps the colour
        // list at its scroll position.
        rvColorState = rvColor.getLayoutManager().onSaveInstanceState();
        colorAdapter.refreshCheckStates();
        rvColor.getLayoutManager().onRestoreInstanceState(rvColorState);

        frameListAdapter.refreshChecks();
    }
}
