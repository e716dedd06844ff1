/*
 * Shows a captured photo or video on a GL surface with beauty rendering so the user can review it
 * and save it. start packs the image entity and the camera preview's top, width and height into
 * the intent. interceptBeforeSetContentView reads the entity and builds the capture object.
 * bindView sizes the surface from the preview geometry and the stored resize mode, then loadData
 * decodes the bitmap off the main thread, and onDataLoaded hands it to the ImageRenderer. Render
 * callbacks pass the rendered texture to the capture, whose start and end drive a progress dialog
 * and toasts. FuDataHelper is initialized for category 1 when the surface is created and cleared
 * for that category on destroy.
 */
package com.tormero.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.faceunity.a.f.n;
import com.faceunity.a.o.f;
import com.lb.library.CutoutUtil;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.ToastUtils;
import com.lb.library.progress.CommenProgressDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.activity.camera.capture.CaptureListener;
import com.tormero.camera.activity.camera.screen.FullScreenHelper;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.ui.CameraSurfaceView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.TouchStateImageView;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.render.ImageRenderer;
import com.tormero.gallery.activity.OldVideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;

/**
 * Acts as the renderer's callback, the capture's listener and the compare button's touch listener
 * all at once, so these callbacks share mPhotoRenderer and mBaseTaken.
 */
public class FUSaveActivity extends BaseActivity implements View.OnClickListener, com.faceunity.a.i.b_2,
        CaptureListener, TouchStateImageView.OnTouchStateChangedListener {
    /**
     * Intent extra keys: start writes them and bindView reads them back, using 1 as the default
     * when an extra is absent.
     */
    private static final String KEY_HEIGHT = "KEY_EXTRA_HEIGHT";
    private static final String KEY_IMAGE = "KEY_IMAGE";
    private static final String KEY_TOP = "KEY_EXTRA_TOP";
    private static final String KEY_WIDTH = "KEY_EXTRA_WIDTH";
    private ImageEntity mImageEntity;
    private BaseCapture mBaseTaken;
    private BottomOverlayManager mCameraBottomController;
    private ImageRenderer mPhotoRenderer;
    private TouchStateImageView touchStateImageView;
    private CameraSurfaceView mCameraSurfaceView;

    /**
     * Records the preview surface's geometry at launch so this screen can place its own surface at
     * the same top offset and size.
     */
    public static void start(Context context, ImageEntity entity, CameraSurfaceView glSurfaceView) {
        Intent intent = new Intent(context, FUSaveActivity.class);
        intent.putExtra(KEY_IMAGE, entity);
        int top = glSurfaceView.getTop();
        int width = glSurfaceView.getWidth();
        int height = glSurfaceView.getHeight();
        intent.putExtra(KEY_TOP, top);
        intent.putExtra(KEY_WIDTH, width);
        intent.putExtra(KEY_HEIGHT, height);
        context.startActivity(intent);
    }

    @Override
    protected void bindView(View bottomView, Bundle savedInstanceState) {
        // The stored "resize" value picks the layout: 0 uses the preview's size, 1 uses a 4:3
        // ratio, and any other value gives a square.
        int resizeType = FuDataPreferences.getInstance().getInt("resize", 0);

        FullScreenHelper.setupFullScreen(this);
        mCameraSurfaceView = findViewById(R.id.fu_save_gl_view);
        mCameraSurfaceView.setOnClickListener(this);
        mPhotoRenderer = new ImageRenderer(mCameraSurfaceView, this);

        FrameLayout mCameraBottomLayout = findViewById(R.id.fu_edit_bottom);
        mCameraBottomController = new BottomOverlayManager(this, mCameraBottomLayout, BottomOverlayManager.OVERLAY_TYPE_SAVE,
                new TakenButton(this));
        mCameraBottomController.notifyActivityCreated();
        // mBaseTaken was built in interceptBeforeSetContentView, and this step relies on that
        // having happened; mImageEntity below must also already be set.
        mCameraBottomController.showSave(false, mBaseTaken);

        ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams)
                mCameraSurfaceView.getLayoutParams();

        constraintParams.topMargin = getIntent().getIntExtra(KEY_TOP, 1);
        int width = mImageEntity.getWidth();
        int height = mImageEntity.getHeight();

        // A portrait image (width smaller than height) takes the preview's exact width and height.
        if (resizeType == 0) {
            if (width < height) {
                constraintParams.dimensionRatio = null;
                constraintParams.width = getIntent().getIntExtra(KEY_WIDTH, 1);
                constraintParams.height = getIntent().getIntExtra(KEY_HEIGHT, 1);
            } else {
                int contentHeight = getIntent().getIntExtra(KEY_HEIGHT, 1);
                constraintParams.dimensionRatio = null;
                constraintParams.width = getIntent().getIntExtra(KEY_WIDTH, 1);
                // Landscape case, for example a preview of width 1080 and height 1440: height =
                // 1080*1080/1440 = 810, and topMargin = (1440-810)/2 = 315, which centres the
                // surface vertically.
                constraintParams.height = constraintParams.width * constraintParams.width / contentHeight;
                constraintParams.topMargin = (contentHeight - constraintParams.height) / 2;
                FullScreenHelper.setupFullScreen(this, true);
            }
        } else if (resizeType == 1) {
            if (width < height) {
                constraintParams.dimensionRatio = "w,4:3";
            } else {
                constraintParams.dimensionRatio = "w,3:4";
                // In 4:3 mode a landscape image doubles the preview's top offset.
                constraintParams.topMargin = constraintParams.topMargin * 2;
            }
            FullScreenHelper.setupFullScreen(this, true);
        } else {
            constraintParams.dimensionRatio = "w,1:1";
            FullScreenHelper.setupFullScreen(this, true);
        }
        mCameraSurfaceView.setLayoutParams(constraintParams);

        // The bottom panel theme depends on the orientation (width > height) together with the
        // resize type.
        PanelStyle styleFactory = StyleFactory.forFlag(width > height, resizeType);
        mCameraBottomController.applyTheme(styleFactory);
        // Videos get a play button instead of the compare button, so touchStateImageView stays
        // null for them.
        if (mImageEntity.isVideo()) {
            View play = findViewById(R.id.camera_video_play);
            play.setVisibility(View.VISIBLE);
            play.setOnClickListener(this);
        } else {
            touchStateImageView = findViewById(R.id.fu_save_compare);
            touchStateImageView.bringToFront();
            touchStateImageView.setOnTouchStateChangedListener(this);
        }

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fu_save;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        ImageEntity imageEntity = getIntent().getParcelableExtra(KEY_IMAGE);
        mImageEntity = imageEntity;
        if (imageEntity == null) {
            // With no image in the intent, this returns true before any capture is created, which
            // leaves mBaseTaken null.
            return true;
        }

        mBaseTaken = BaseCapture.createForImage(imageEntity, this);
        CutoutUtil.enableCutoutMode(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected boolean isBusNeeded() {
        return true;
    }

    @Override
    protected Bitmap loadDataInBackgroundThread(Object extra) {
        try {
            // Round the decode size down to even dimensions
            int width = (mImageEntity.getWidth() >> 1) << 1;
            int height = (mImageEntity.getHeight() >> 1) << 1;
            // submit(...).get() blocks until Glide finishes decoding, which is acceptable only
            // because this runs on the background loader thread; any failure is logged and yields
            // null.
            Bitmap bitmap = Glide.with(this)
                    .asBitmap()
                    .load(mImageEntity.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .submit(width, height)
                    .get();
            return bitmap;
        } catch (Exception e) {
            DebugFlags.logError(getClass().getSimpleName(), e);
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // An open bottom panel consumes the first back press, so the activity closes only when
        // nothing is left to dismiss.
        if (mCameraBottomController.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fu_edit_back) {
            onBackPressed();
        } else if (v.getId() == R.id.fu_edit_save) {
            mBaseTaken.start();
        } else if (v.getId() == R.id.fu_save_gl_view) {
            // A tap on the preview surface collapses the bottom panel the same way that back does.
            mCameraBottomController.handleBackPressed();
        } else if (v.getId() == R.id.camera_video_play) {
            OldVideoPlayActivity.openVideo(this, mImageEntity);
        }
    }

    @Override
    protected void onDataLoaded(Object extra, Object data) {
        Bitmap bitmap = (Bitmap) data;
        if (bitmap != null) {
            mPhotoRenderer.setBitmap(bitmap);
        } else {
            // A null bitmap closes the screen when the file is gone, but keeps the screen open
            // with a toast when the file still exists.
            if (mImageEntity == null || !FileUtils.exists(mImageEntity.getPath())) {
                finish();
            } else {
                ToastUtils.showShort(this, "Photo load failed :" + mImageEntity.getPath());
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mCameraBottomController != null) {
            mCameraBottomController.notifyActivityDestroyed();
        }

        if (mPhotoRenderer != null) {
            mPhotoRenderer.release();
        }
        // Pairs with initialize(1) in onSurfaceCreated, releasing the data for that same category.
        FuDataHelper.getInstance().clearCategory(1);
        super.onDestroy();
    }

    @Override
    public void onDrawFrameAfter() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPhotoRenderer != null) {
            mPhotoRenderer.pause();
        }
    }

    @Override
    public void onRenderAfter(n input, l output) {
        n.b_2 texture = input.a();
        // Only a positive texture id is forwarded, so frames with no texture, or with id 0, never
        // reach the capture.
        if (texture != null && texture.a() > 0) {
            // The texture's width and height come from texture.b() and texture.c(), with f.a
            // passed for both matrix arguments.
            mBaseTaken.onFrame(texture.a(), f.a, f.a, texture.b(), texture.c());
        }
    }

    @Override
    public void onRenderBefore(m inputData) {
        // Applies the device configuration to each input before it is rendered.
        FuDataHelper.getInstance().applyDeviceConfig(inputData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPhotoRenderer != null) {
            mPhotoRenderer.resume();
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onSurfaceCreated() {
        FuDataHelper.getInstance().initialize(1);
    }

    @Override
    public void onSurfaceDestroy() {
        FuDataHelper.getInstance().release();
        // The capture is stopped together with the GL resources, because it consumes textures from
        // this surface.
        mBaseTaken.stop();
    }

    @Override
    public void onTakeEnded(BaseCapture capture) {
        CommenProgressDialog.dismissAll();
        // Only a capture that produced a result closes the screen; otherwise the user stays here
        // and can try saving again.
        if (capture.hasResult()) {
            ToastUtils.showShort(this, capture.isImage() ? R.string.save_photo_success :
                    R.string.save_video_success);
            finish();
        } else {
            ToastUtils.showShort(this, R.string.save_error_message);
        }
    }

    @Override
    public void onTakeProgress(BaseCapture baseTaken, long duration) {
    }

    @Override
    public void onTakeStarted(BaseCapture baseTaken) {
        CommenProgressDialog.showProgressDialog(FUSaveActivity.this,
                getString(R.string.common_waiting));
    }

    @Override
    public void onTouchStateChanged(boolean down) {
        // While the compare button is held, compare is disabled; releasing the button enables it
        // again.
        mPhotoRenderer.setCompareEnabled(!down);
    }

    public void selectFilter(String index) {
        if (touchStateImageView != null) {
            // The "origin" filter hides the compare button, and every other filter index shows it;
            // for videos this does nothing, because the button was never bound.
            boolean isOrigin = "origin".equals(index);
            if (isOrigin) {
                touchStateImageView.setVisibility(View.GONE);
            } else {
                touchStateImageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
