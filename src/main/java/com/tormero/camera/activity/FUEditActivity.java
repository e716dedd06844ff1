/*
 * Shows one gallery image in an OpenGL surface so that FuDataHelper's face effects can be applied
 * to it and the result saved. The image arrives as a parcelable extra. Glide decodes it off the
 * main thread at up to 720x1280, and an ImageRenderer draws it into the GLSurfaceView while
 * calling back into this activity around every render. Each rendered frame goes to a BaseCapture
 * built for the image. Pressing save starts that capture, and when it ends the activity opens the
 * share screen or shows an error. Holding the compare button hides the effect until the finger
 * lifts.
 */
package com.tormero.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.faceunity.a.f.n;
import com.faceunity.a.o.f;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.activity.camera.capture.CaptureListener;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.ui.FrameLayoutObserver;
import com.tormero.camera.model.ui.TouchStateImageView;
import com.tormero.camera.utils.GoCameraHomeDelegate;
import com.tormero.download.DownloadManager;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.render.ImageRenderer;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.photoeditor.activity.ShareActivity;
import com.tormero.photoeditor.manager.params.ShareParams;

import java.util.ArrayList;

public class FUEditActivity extends BaseActivity implements View.OnClickListener,
        com.faceunity.a.i.b_2, CaptureListener, FrameLayoutObserver.OnSizeChangedListener, TouchStateImageView.OnTouchStateChangedListener {
    /**
     * Extra key under which start() stores the image and interceptBeforeSetContentView reads it
     * back.
     */
    private static final String KEY_IMAGE = "KEY_IMAGE";

    private GLSurfaceView mGLSurfaceView;

    private ImageEntity mImageEntity;
    private ImageRenderer mPhotoRenderer;
    private BottomOverlayManager mCameraBottomController;
    private FrameLayoutObserver mSurfaceContainer;
    private BaseCapture mBaseTaken;

    /**
     * Request code passed to startActivityForResult by start(), so the calling activity can
     * recognise this screen's result.
     */
    public static final int REQUEST_CODE = 32;

    public static void start(Activity activity, ImageEntity image) {
        Intent intent = new Intent(activity, FUEditActivity.class);
        intent.putExtra(KEY_IMAGE, image);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        mImageEntity = getIntent().getParcelableExtra(KEY_IMAGE);
        if (mImageEntity == null) {
            return true;
        }

        FuDataHelper.getInstance().registerRender();
        mBaseTaken = BaseCapture.createForImage(mImageEntity, this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected boolean isBusNeeded() {
        return true;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(this, true);

        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR exists only from API 26, so the white bar with dark
        // icons is set only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.WHITE);
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        findViewById(R.id.fu_edit_back).setOnClickListener(this);
        findViewById(R.id.fu_edit_save).setOnClickListener(this);
        mSurfaceContainer = findViewById(R.id.fu_edit_gl_view_container);
        mGLSurfaceView = findViewById(R.id.fu_edit_gl_view);
        // A tap on the photo runs the bottom overlay's back handling, the same call that
        // onBackPressed makes first.
        mGLSurfaceView.setOnClickListener(this);
        // The renderer gets this activity as its callback, which is how the onSurface*, onRender*
        // and onDrawFrameAfter methods below are reached.
        mPhotoRenderer = new ImageRenderer(mGLSurfaceView, this);

        TouchStateImageView imageView = findViewById(R.id.fu_edit_compare);
        imageView.setVisibility(View.VISIBLE);
        imageView.bringToFront();
        imageView.setOnTouchStateChangedListener(this);

        FrameLayout contentFrame = findViewById(R.id.fu_edit_bottom);
        // The overlay is created in edit mode and given the same capture object that the save
        // button and the rendered frames use.
        mCameraBottomController = new BottomOverlayManager(this, contentFrame, BottomOverlayManager.OVERLAY_TYPE_EDIT, null);
        mCameraBottomController.notifyActivityCreated();
        mCameraBottomController.applyTheme(StyleFactory.forIndex(2, false));
        mCameraBottomController.showEdit(false, mBaseTaken);

        loadData();
    }

    @Override
    protected Bitmap loadDataInBackgroundThread(Object param) {
        try {
            return Glide.with(this).asBitmap()
                    .load(mImageEntity.getPath())
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .submit(720, 1280)
                    .get();
        } catch (Exception e) {
            DebugFlags.log(getClass().getSimpleName(), e);
            return null;
        }
    }

    @Override
    protected void onDataLoaded(Object param, Object data) {
        Bitmap bitmap = (Bitmap) data;
        if (bitmap != null) {
            mPhotoRenderer.setBitmap(bitmap);
        } else if (mImageEntity != null && FileUtils.exists(mImageEntity.getPath())) {
            ToastUtils.showShort(this, "Photo load failed :" + mImageEntity.getPath());
        } else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fu_edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                ImageEntity entity = data.getParcelableExtra("PHOTO_EDITOR_ENTITY");
                // copy old params.
                if (mImageEntity != null) {
                    entity.setBucketId(mImageEntity.getBucketId());
                    entity.setBucketName(mImageEntity.getBucketName());
                    entity.setDateTaken(mImageEntity.getDateTaken());
                }
                mImageEntity = entity;
                loadData();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mCameraBottomController.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fu_edit_back) {
            onBackPressed();
        } else if (view.getId() == R.id.fu_edit_save) {
            // Starting the capture lets onRenderAfter feed it frames, and onTakeEnded receives the
            // outcome.
            mBaseTaken.start();
        } else if (view.getId() == R.id.fu_edit_gl_view) {
            mCameraBottomController.handleBackPressed();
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
        DownloadManager.cancelAll();

        FuDataHelper.getInstance().clearCategory(2);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mPhotoRenderer != null) {
            mPhotoRenderer.pause();
        }
        super.onPause();
        mSurfaceContainer.setOnSizeChangedListener(null);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mPhotoRenderer != null) {
            mPhotoRenderer.resume();
        }
        mSurfaceContainer.setOnSizeChangedListener(this);
    }

    @Override
    public void onSurfaceCreated() {
        FuDataHelper.getInstance().initialize(2);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
    }

    @Override
    public void onRenderBefore(m option) {
        FuDataHelper.getInstance().applyDeviceConfig(option);
    }

    @Override
    public void onRenderAfter(n out, l option) {
        n.b_2 frame = out.a();
        if (frame == null || frame.a() <= 0) {
            return;
        }
        mBaseTaken.onFrame(frame.a(), f.a, f.a, frame.b(), frame.c());
    }

    @Override
    public void onDrawFrameAfter() {

    }

    @Override
    public void onSurfaceDestroy() {
        FuDataHelper.getInstance().release();
        mBaseTaken.stop();
    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    @Override
    public void onTakeStarted(BaseCapture taken) {

    }

    @Override
    public void onTakeProgress(BaseCapture taken, long percent) {

    }

    @Override
    public void onTakeEnded(BaseCapture taken) {
        if (taken.hasResult()) {
            ToastUtils.showShort(this, R.string.save_photo_success);
            ImageEntity file = taken.getImageEntity();
            ArrayList<String> paths = new ArrayList<>();
            paths.add(file.getPath());
            ShareActivity.openActivity(this, new ShareParams()
                    .setImagePaths(paths)
                    .setHomeDelegate(new GoCameraHomeDelegate()));
        } else {
            ToastUtils.showShort(this, R.string.save_error_message);
        }
    }

    @Override
    public void onTouchStateChanged(boolean isDown) {
        mPhotoRenderer.setEffectEnabled(!isDown);
    }

}
