/*
 * Wraps CropImageView so the user can crop, rotate and flip the activity's current bitmap, choose
 * an aspect ratio from a horizontal list, or type an exact free size in a dialog. Both the save
 * and transform buttons request an asynchronous crop. The isSave flag, set just before each
 * request, tells onCropImageComplete whether to hand the result to the activity and close, or to
 * keep it as transformBitmap and open a TransformFragment that receives this fragment. oldSetWidth
 * and oldSetHeight hold the last chosen crop size; new bitmaps, the dialog and window resizes
 * update them.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.RatioAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogCropSizeSet;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.crop.CropImageView;

import java.util.List;

public class CropFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, CropImageView.OnCropImageCompleteListener,
        CropImageView.OnCropWindowSizeChangeListener, CropImageView.OnClickCenterTextListener {

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_crop;
    }

    private CropImageView mCropImageView;
    private PhotoEditorActivity mActivity;
    private RatioEntity currentRatio;
    private Bitmap currentBitmap;
    private RatioAdapter ratioAdapter;
    private RecyclerView rvRatio;
    private Bitmap transformBitmap;
    private boolean isSave;
    private int imageWidth, imageHeight;
    private int oldSetWidth, oldSetHeight;

    /**
     * Holds only the result of a transform-button crop, and is null until one completes.
     */
    public Bitmap getTransformBitmap() {
        return transformBitmap;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        mCropImageView = (CropImageView) view.findViewById(AppResources.IdRes.crop_image_view);
        mCropImageView.setOnCropImageCompleteListener(this);
        mCropImageView.setOnCropWindowSizeChangeListener(this);
        mCropImageView.setOnClickCenterTextListener(this);

        // A bitmap kept in the field from an earlier binding of this instance is reused; the
        // activity's bitmap is used only when none is set.
        if (currentBitmap == null) {
            currentBitmap = mActivity.getCurrentBitmap();
        }

        setCurrentBitmap(currentBitmap);

        view.findViewById(AppResources.IdRes.btn_back).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_rotate).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_flip_vertical).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_flip_horizontal).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_transform).setOnClickListener(this);

        List<RatioEntity> ratioEntities = EditorConfigs.getRatiosWithoutEmpty(mActivity);
        // The first entry is the default, and isRatioSelected compares entries against it to draw
        // the checks.
        currentRatio = ratioEntities.get(0);

        rvRatio = view.findViewById(AppResources.IdRes.rv_ratio);
        rvRatio.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        ratioAdapter = new RatioAdapter(mActivity, ratioEntities, new RatioAdapter.OnRatioSelectListener() {
            @Override
            public void onRatioSelected(RatioEntity ratioEntity) {
                setRatio(ratioEntity);
                // The refresh runs after setRatio so that isRatioSelected sees the new
                // currentRatio.
                ratioAdapter.refreshChecks();
            }

            @Override
            public boolean isRatioSelected(RatioEntity ratio) {
                return currentRatio.equals(ratio);
            }
        });
        rvRatio.setAdapter(ratioAdapter);
    }

    /**
     * When isFixed is true, at least two values are required (width, then height), and fewer throw
     * ArrayIndexOutOfBoundsException. When it is false, the values are ignored.
     */
    public void setCropRatio(boolean isFixed, float... aspectRatio) {
        mCropImageView.setFixedAspectRatio(isFixed);
        if (isFixed) {
            mCropImageView.setAspectRatio(aspectRatio[0], aspectRatio[1]);
        }
    }

    public void setCropFreeSize(int setWidth, int setHeight) {
        oldSetWidth = setWidth;
        oldSetHeight = setHeight;
        mCropImageView.setCropFreeSize(oldSetWidth, oldSetHeight);
    }

    public void setCurrentBitmap(Bitmap currentBitmap) {
        this.currentBitmap = currentBitmap;
        // The crop rect is reset before the new image loads. The full image size becomes both the
        // size limit and the last chosen size.
        mCropImageView.resetCropRect();
        mCropImageView.setImageBitmap(this.currentBitmap);
        oldSetWidth = imageWidth = this.currentBitmap.getWidth();
        oldSetHeight = imageHeight = this.currentBitmap.getHeight();
    }

    public void setRatio(RatioEntity ratio) {
        // Reselecting the current ratio is ignored, except for the entry at position 0, which is
        // always re-applied.
        if (currentRatio.equals(ratio) && ratio.getPosition() != 0) {
            return;
        }
        currentRatio = ratio;
        // A positive width means a fixed ratio; for example width 4 and height 3 give
        // setAspectRatio(4, 3). Zero or negative width means free cropping.
        setCropRatio(currentRatio.getWidth() > 0, currentRatio.getWidth(), currentRatio.getHeight());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_back) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            // The flag must be set before the request because the completion callback reads it to
            // pick the path.
            isSave = true;
            mCropImageView.getCroppedImageAsync();
        } else if (id == AppResources.IdRes.btn_rotate) {
            mCropImageView.rotateImage(90);
        } else if (id == AppResources.IdRes.btn_flip_vertical) {
            mCropImageView.flipImageVertically();
        } else if (id == AppResources.IdRes.btn_flip_horizontal) {
            mCropImageView.flipImageHorizontally();
        } else if (id == AppResources.IdRes.btn_transform) {
            isSave = false;
            mCropImageView.getCroppedImageAsync();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        if (!isSave) {
            // TransformFragment gets this fragment and can read the crop back through
            // getTransformBitmap.
            transformBitmap = result.getBitmap();
            mActivity.startFragment(new TransformFragment(this));
        } else {
            // A null crop result is not passed on, but the fragment still closes.
            if (result.getBitmap() != null) {
                mActivity.onBitmapChanged(result.getBitmap());
            }
            onBackPressed();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClickCenterText() {
        // The dialog gets the image size as the limit and the last chosen size as its start. The
        // final argument is true only when the current ratio's width is negative.
        DialogCropSizeSet set = new DialogCropSizeSet(imageWidth, imageHeight, oldSetWidth, oldSetHeight, mCropImageView, currentRatio
                .getWidth() < 0);
        set.setListener(new DialogCropSizeSet.SizeSetListener() {
            @Override
            public void onSizeSet(int width, int height) {
                setCropFreeSize(width, height);
            }
        });
        set.show(mActivity.getSupportFragmentManager(), DialogCropSizeSet.class.getSimpleName());
    }

    @Override
    public void onCropWindowSizeChanged(int width, int height) {
        // Drag resizes update the stored size so the next dialog opens with the window's current
        // dimensions.
        oldSetWidth = width;
        oldSetHeight = height;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches this fragment as completion listener once its view is gone.
        mCropImageView.setOnCropImageCompleteListener(null);
    }
}
