/*
 * Shows a bundled drawable in a GPU-rendered image view with a shader effect built from a texture
 * resource, and lets a seek bar set that effect's intensity. Each user drag updates the value
 * label, pushes the new intensity into the effect and asks the view to re-render. Apply hides the
 * view, then on a background thread shrinks the rendered bitmap to a 150×150 thumbnail and writes
 * it as a JPEG into the editor cache directory. Every touch on the root view and on the GPU view
 * is consumed here.
 */
package com.tormero.photoeditor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.model.filter3.Pixel4Effect;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.BitmapUtils;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.GPUImageView;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.io.File;

public class TestFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, SeekBarChangeListener{


    private GPUImageView mGpuImage;
    private FrameLayout layoutParent;
    private CustomSeekBar mBlurSeekBar;
    private TextView mBlurValueTxt;
    private Bitmap mCurrentBitmap;
    private int themeColor;

    private ShaderEffect mCurrentFilter;

    private PhotoEditorActivity mActivity;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragmentTest;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
        // The bitmap has to exist before the aspect ratio and the image are set below, because
        // both read its size.
        mCurrentBitmap = BitmapFactory.decodeResource(mActivity.getResources(), AppResources.DrawableRes.sourceImage);

        themeColor = mActivity.getResources().getColor(AppResources.ColorRes.themeColor);

        layoutParent = view.findViewById(AppResources.IdRes.layoutParent);

        mGpuImage = view.findViewById(AppResources.IdRes.gpuImage);
        int bgColor = mActivity.getResources().getColor(AppResources.ColorRes.backgroundColor);
        // Color channels are 0–255 ints, and the view takes 0–1 floats, so 128 becomes about
        // 0.502.
        mGpuImage.setBackgroundColor(Color.red(bgColor) / 255f,
                Color.green(bgColor) / 255f,
                Color.blue(bgColor) / 255f);
        // Float division keeps the fraction, so a 1200×800 image gives a ratio of 1.5 rather than
        // 1.
        mGpuImage.setRatio((float) mCurrentBitmap.getWidth() / mCurrentBitmap.getHeight());
        mGpuImage.setImage(mCurrentBitmap);

        Pixel4Effect pixelEffect = new Pixel4Effect(mActivity, AppResources.DrawableRes.lutTexture);
        // The effect is kept through its ShaderEffect type so that the seek bar code works on that
        // type alone.
        mCurrentFilter = pixelEffect;
        mGpuImage.setFilter(pixelEffect);
        mGpuImage.setOnTouchListener(this);

        mBlurSeekBar = view.findViewById(AppResources.IdRes.blurSeekBar);
        // The seek bar and the label both start from the effect's current intensity, so they agree
        // with the picture before the first drag.
        mBlurSeekBar.setProgress(mCurrentFilter.getIntensity());
        mBlurSeekBar.setOnSeekBarChangeListener(this);
        mBlurValueTxt = view.findViewById(AppResources.IdRes.blurValueText);
        mBlurValueTxt.setText(mCurrentFilter.getIntensity() + "");

        view.findViewById(AppResources.IdRes.btnBack).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btnApply).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btnReset).setOnClickListener(this);

    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btnBack) {
            onBackPressed();
        } else if (id == AppResources.IdRes.btnApply) {
            mGpuImage.setVisibility(View.GONE);
            // The rendered bitmap is read, scaled and written off the UI thread.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    BitmapUtils.saveBitmap(BitmapUtils.createThumbnail(mGpuImage.getGPUImage().getBitmap(), 150, 150), new File(StoragePaths.getEditorCacheDir(), "filter_thumb_glitch_12.jpg"), Bitmap.CompressFormat.JPEG, false);
                }
            });
        } else if (id == AppResources.IdRes.btnReset) {

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes where fromUser is false are ignored, so only real drags re-apply the intensity.
        if (fromUser) {
            // The label update, the intensity change and the render request run as one block under
            // the fragment's own lock.
            synchronized (this) {
                mBlurValueTxt.setText(progress + "");
                mCurrentFilter.applyIntensity(progress);
                mGpuImage.requestRender();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }


}
