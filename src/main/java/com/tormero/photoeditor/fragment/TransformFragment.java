/*
 * Straightens and skews a bitmap taken from a crop fragment, or else from the hosting crop
 * activity. The bitmap is shown in a guide image view sized to fit its frame. The displayed matrix
 * is always rebuilt as the fit scale, then the X perspective, then the rotation (with a zoom that
 * keeps the corners filled), then the Y perspective. One cursor seek bar serves three tabs.
 * currentSelectView decides which transform the bar and Reset act on, and each tab keeps its own
 * last value so that switching tabs can restore it. Apply renders a full-size bitmap on a worker
 * thread and hands it back on the UI thread. The view sizes used by every transform are only set
 * once the posted layout runnable has run.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.CropActivity;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.CursorSeekBar;
import com.tormero.photoeditor.view.editor.transform.GuideImageView;

public class TransformFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CursorSeekBar.CursorSeekBarListener {
    private BaseActivity mActivity;
    private GuideImageView guideImageView;
    private Bitmap mCurrentBitmap;
    private CursorSeekBar cursorSeekBar;
    private TextView tvCurrentTransformAngle;
    /**
     * originalMatrix holds only the fit-to-view scale, and matrixTemp is reused to hold the
     * composed result. The three component matrices must be combined in the order X, rotate, Y
     * every time, or the preview will jump when another tab is changed.
     */
    private Matrix originalMatrix = new Matrix(), matrixTemp = new Matrix(), rotateMatrix = new Matrix(), perspectiveXMatrix = new Matrix(), perspectiveYMatrix = new Matrix();
    /**
     * currentSelectView is one of the three tab layouts and picks the transform that the seek bar
     * and Reset apply to.
     */
    private LinearLayout layoutX, layoutY, layoutRotate, currentSelectView;

    /**
     * Progress values are in degrees, one per tab. The guide view sizes stay 0 until the posted
     * layout runnable sets them.
     */
    private float progressX, progressY, progressRotate, guideViewWidth, guideViewHeight;

    private CropFragment cropFragment;

    /**
     * With this constructor cropFragment stays null, so the bitmap is read from and returned to
     * the host activity, which must then be a CropActivity.
     */
    public TransformFragment() {
    }

    public TransformFragment(CropFragment cropFragment) {
        this.cropFragment = cropFragment;
    }

    /**
     * Either argument may be null; the given layout becomes currentSelectView even when it is
     * null.
     */
    public void changeSelectView(LinearLayout old, LinearLayout newLayout) {
        if (old != null)
            TabLayoutUtils.setSelected(mActivity, old, false);
        if (newLayout != null) {
            TabLayoutUtils.setSelected(mActivity, newLayout, true);
        }
        currentSelectView = newLayout;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragmentTransform;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
    }

    @Override
    protected void onBindView(final View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        // The bitmap source is chosen here, and the same choice decides where Apply delivers the
        // result.
        mCurrentBitmap = cropFragment != null ? cropFragment.getTransformBitmap() : ((CropActivity) mActivity).getTransformBitmap();
        view.findViewById(AppResources.IdRes.btnBack).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btnApply).setOnClickListener(this);
        guideImageView = view.findViewById(AppResources.IdRes.guideImageView);
        view.findViewById(AppResources.IdRes.btnReset).setOnClickListener(this);

        tvCurrentTransformAngle = view.findViewById(AppResources.IdRes.tvTransformAngle);

        cursorSeekBar = view.findViewById(AppResources.IdRes.cursorSeekBar);
        cursorSeekBar.setListener(this);

        layoutX = view.findViewById(AppResources.IdRes.layoutX);
        layoutX.setOnClickListener(this);
        ((ImageView) layoutX.findViewById(AppResources.IdRes.icon)).setImageResource(AppResources.DrawableRes.iconX);
        ((TextView) layoutX.findViewById(AppResources.IdRes.label)).setText("X");

        layoutY = view.findViewById(AppResources.IdRes.layoutY);
        layoutY.setOnClickListener(this);
        ((ImageView) layoutY.findViewById(AppResources.IdRes.icon)).setImageResource(AppResources.DrawableRes.iconY);
        ((TextView) layoutY.findViewById(AppResources.IdRes.label)).setText("Y");


        layoutRotate = view.findViewById(AppResources.IdRes.layoutRotate);
        layoutRotate.setOnClickListener(this);
        ((ImageView) layoutRotate.findViewById(AppResources.IdRes.icon)).setImageResource(AppResources.DrawableRes.iconRotate);
        ((TextView) layoutRotate.findViewById(AppResources.IdRes.label)).setText(mActivity.getString(AppResources.StringRes.rotate));
        currentSelectView = layoutRotate;
        // Null is passed as the old tab because nothing is selected yet; the rotate tab is the
        // starting tab.
        changeSelectView(null, currentSelectView);

        // Posting waits until layout has run, so the frame has real, nonzero width and height to
        // fit against.
        guideImageView.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout frameLayout = view.findViewById(AppResources.IdRes.layoutFrame);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideImageView.getLayoutParams();

                float ratio = (float) mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight();
                float scale;
                // The image fills the width when it is relatively wider than the frame, and the
                // height otherwise. For example, a 2000×1000 bitmap (ratio 2) in a 1000×1500 frame
                // (ratio 0.67) gets 1000×500 and a scale of 0.5.
                if (ratio > (float) frameLayout.getWidth() / frameLayout.getHeight()) {
                    params.width = frameLayout.getWidth();
                    params.height = (int) (frameLayout.getWidth() / ratio);
                    scale = (float) params.width / mCurrentBitmap.getWidth();
                } else {
                    params.height = frameLayout.getHeight();
                    params.width = (int) (frameLayout.getHeight() * ratio);
                    scale = (float) params.height / mCurrentBitmap.getHeight();
                }

                // These sizes become the pivot for rotation and the base for the perspective
                // corner maths.
                guideViewWidth = params.width;
                guideViewHeight = params.height;
                guideImageView.setLayoutParams(params);
                // The view's own transform is taken first and the fit scale is appended to it, so
                // bitmap pixels map onto the resized view.
                Matrix matrix = guideImageView.getMatrix();
                originalMatrix.set(matrix);
                originalMatrix.postScale(scale, scale);
                guideImageView.setImageMatrix(originalMatrix);
                guideImageView.setShowGuide(true);
                guideImageView.setImageBitmap(mCurrentBitmap);
            }
        });
        guideImageView.setOnRotateListener(new GuideImageView.OnRotateListener() {
            @Override
            public void onRotate(float rotate) {
                // Gesture rotation deltas add up into the stored angle, which is clamped to the
                // range −25 to 25 degrees.
                progressRotate += rotate;
                if (progressRotate > 25){
                    progressRotate = 25;
                }else if (progressRotate < -25){
                    progressRotate = -25;
                }
                // A rotate gesture switches to the rotate tab, so the seek bar reflects the angle.
                changeSelectView(currentSelectView, layoutRotate);
                cursorSeekBar.setProgress(progressRotate, false);
                // Rotation is about the view centre, and then a zoom about the same centre grows
                // the image so the rotated picture still covers the view.
                rotateMatrix.setRotate(progressRotate, guideViewWidth / 2, guideViewHeight / 2);
                double a = progressRotate * Math.PI / 180;
                double k = Math.tan(Math.abs(a));
                double sin = Math.sin(Math.abs(a));
                double cos = Math.cos(Math.abs(a));
                float multiplyRotate;
                if (guideViewWidth >= guideViewHeight) {
                    // For a 1000×500 view at 10°, k≈0.176, sin≈0.174 and cos≈0.985. That gives
                    // ((1000−88)×0.174+508)/500 ≈ 1.33. At 0° the factor is exactly 1.
                    multiplyRotate = (float) (((guideViewWidth - k * guideViewHeight) * sin + guideViewHeight / cos) / guideViewHeight);
                } else {
                    multiplyRotate = (float) (((guideViewHeight - k * guideViewWidth) * sin + guideViewWidth / cos) / guideViewWidth);
                }
                rotateMatrix.postScale(multiplyRotate, multiplyRotate, guideViewWidth / 2, guideViewHeight / 2);
                // The composed matrix is rebuilt from scratch in the fixed order X, rotate, Y.
                matrixTemp.set(originalMatrix);
                matrixTemp.postConcat(perspectiveXMatrix);
                matrixTemp.postConcat(rotateMatrix);
                matrixTemp.postConcat(perspectiveYMatrix);
                guideImageView.setImageMatrix(matrixTemp);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btnBack) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btnApply) {
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // This ratio maps view pixels back to bitmap pixels. A 2000 px bitmap in a
                    // 1000 px view gives 2, so the output keeps the source size.
                    float multiplySize = (float) mCurrentBitmap.getWidth() / guideImageView.getWidth();
                    mCurrentBitmap = guideImageView.createBitmap(multiplySize, mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight());
                    // Delivering the result and closing the screen happen back on the UI thread,
                    // after the processing state is cleared.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            if (cropFragment != null)
                                cropFragment.setCurrentBitmap(mCurrentBitmap);
                            else
                                ((CropActivity) mActivity).setCurrentBitmap(mCurrentBitmap);
                            onBackPressed();
                        }
                    });
                }
            });
        } else if (id == AppResources.IdRes.btnReset) {
            // Only the matrix of the current tab is reset. The other two are kept and recomposed
            // in the usual order.
            if (currentSelectView == layoutX)
                perspectiveXMatrix.reset();
            if (currentSelectView == layoutY)
                perspectiveYMatrix.reset();
            if (currentSelectView == layoutRotate)
                rotateMatrix.reset();
            matrixTemp.set(originalMatrix);
            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);
            guideImageView.setImageMatrix(matrixTemp);
            cursorSeekBar.setProgress(0, false);
        } else if (id == AppResources.IdRes.layoutX) {
            // Tapping the tab that is already selected does nothing.
            if (currentSelectView == layoutX)
                return;
            changeSelectView(currentSelectView, layoutX);
            // The seek bar is restored to the stored value for the newly selected tab.
            cursorSeekBar.setProgress(progressX, false);
        } else if (id == AppResources.IdRes.layoutY) {
            if (currentSelectView == layoutY)
                return;
            changeSelectView(currentSelectView, layoutY);
            cursorSeekBar.setProgress(progressY, false);
        } else if (id == AppResources.IdRes.layoutRotate) {
            if (currentSelectView == layoutRotate)
                return;
            changeSelectView(currentSelectView, layoutRotate);
            cursorSeekBar.setProgress(progressRotate, false);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onProgressChanged(CursorSeekBar cursorSeekBar, float progress, boolean fromUser) {
        // The label shows the truncated whole degree, so 12.7 shows as "12°".
        tvCurrentTransformAngle.setText((int) progress + "\u00b0");
        if (currentSelectView == layoutX) {
            progressX = progress;
            // The X skew pushes one vertical edge outward and spreads it vertically. For a 1000 px
            // wide view at 25°: n≈0.466, extend=500 and offsetY=1500×0.466≈699.
            double n = Math.tan(Math.abs(progress * Math.PI / 180));
            float extend = Math.abs(progress / 25 * guideViewWidth * 0.5f);
            float offsetY = (float) ((guideViewWidth + extend) * n);
            // Corners are listed as top-left, top-right, bottom-left, bottom-right. dst uses the
            // same order, and setPolyToPoly with 4 points produces a perspective mapping.
            float[] src = new float[]{0, 0, guideViewWidth, 0, 0, guideViewHeight, guideViewWidth, guideViewHeight};
            float[] dst;
            // A positive value moves the right edge out and keeps the left edge fixed. A negative
            // value moves the left edge out instead.
            if (progress >= 0) {
                dst = new float[]{0, 0, guideViewWidth + extend, 0 - offsetY, 0, guideViewHeight, guideViewWidth + extend, guideViewHeight + offsetY};
            } else {
                dst = new float[]{0 - extend, 0 - offsetY, guideViewWidth, 0, 0 - extend, guideViewHeight + offsetY, guideViewWidth, guideViewHeight};
            }
            matrixTemp.set(originalMatrix);
            perspectiveXMatrix.setPolyToPoly(src, 0, dst, 0, 4);
            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);
            guideImageView.setImageMatrix(matrixTemp);
        }
        // Exactly one of these three blocks runs, chosen by the selected tab. Rotation uses the
        // same cover-zoom formula as the gesture listener.
        if (currentSelectView == layoutRotate) {
            progressRotate = progress;
            rotateMatrix.setRotate(progress, guideViewWidth / 2, guideViewHeight / 2);
            double a = progress * Math.PI / 180;
            double k = Math.tan(Math.abs(a));
            double sin = Math.sin(Math.abs(a));
            double cos = Math.cos(Math.abs(a));
            float multiplyRotate;
            if (guideViewWidth >= guideViewHeight) {
                multiplyRotate = (float) (((guideViewWidth - k * guideViewHeight) * sin + guideViewHeight / cos) / guideViewHeight);
            } else {
                multiplyRotate = (float) (((guideViewHeight - k * guideViewWidth) * sin + guideViewWidth / cos) / guideViewWidth);
            }
            rotateMatrix.postScale(multiplyRotate, multiplyRotate, guideViewWidth / 2, guideViewHeight / 2);
            matrixTemp.set(originalMatrix);
            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);
            guideImageView.setImageMatrix(matrixTemp);
        }

        // The Y skew mirrors the X case. A positive value lifts the top edge by extend and widens
        // it by offsetX on both sides. A negative value lowers the bottom edge and widens that
        // edge instead.
        if (currentSelectView == layoutY) {
            progressY = progress;
            double n = Math.tan(Math.abs(progress * Math.PI / 180));
            float extend = Math.abs(progress / 25 * guideViewHeight * 0.5f);
            float offsetX = (float) ((guideViewHeight + extend) * n);
            float[] src = new float[]{0, 0, guideViewWidth, 0, 0, guideViewHeight, guideViewWidth, guideViewHeight};
            float[] dst;
            if (progress >= 0) {
                dst = new float[]{0 - offsetX, 0 - extend, guideViewWidth + offsetX, 0 - extend, 0, guideViewHeight, guideViewWidth, guideViewHeight};
            } else {
                dst = new float[]{0, 0, guideViewWidth, 0, 0 - offsetX, guideViewHeight + extend, guideViewWidth + offsetX, guideViewHeight + extend};
            }
            matrixTemp.set(originalMatrix);
            perspectiveYMatrix.setPolyToPoly(src, 0, dst, 0, 4);
            matrixTemp.postConcat(perspectiveXMatrix);
            matrixTemp.postConcat(rotateMatrix);
            matrixTemp.postConcat(perspectiveYMatrix);
            guideImageView.setImageMatrix(matrixTemp);
        }
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar cursorSeekBar) {

    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar cursorSeekBar) {

    }
}
