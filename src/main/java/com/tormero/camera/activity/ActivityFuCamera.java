/*
 * Runs the beauty-camera screen: a live filtered preview with photo, burst and video capture,
 * countdown, front-screen flash, ratio and theme changes. bindView wires a Camera1Renderer, an
 * OrientationSensor, the inner CameraRenderListener and a PreviewRenderer, and enables the camera
 * only once camera permission is held. A shutter press goes through startTaken, the optional
 * countdown and front-flash delay, and then startTakeCallback, which configures and starts
 * mBaseTaken. From then on onRenderAfter feeds each rendered frame to mBaseTaken, and
 * mOnTakeStateListener drives the shutter and bottom panels. Ratio and camera switches request a
 * one-shot blurred snapshot of the next frame, which covers the surface while it fades out and
 * back in.
 */
package com.tormero.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ImageViewCompat;

import com.faceunity.a.f.l;
import com.faceunity.a.f.m;
import com.lb.library.AndroidUtil;
import com.lb.library.ClickThrottle;
import com.lb.library.ContextUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.DebugFlags;
import com.lb.library.DensityUtils;
import com.lb.library.ObjectCache;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.permission.PermissionUtils;
import com.lb.library.permission.SettingsDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.App;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.activity.camera.bottom.BottomOverlayListener;
import com.tormero.camera.activity.camera.bottom.BottomOverlayManager;
import com.tormero.camera.activity.camera.capture.BaseCapture;
import com.tormero.camera.activity.camera.capture.CaptureListener;
import com.tormero.camera.activity.camera.capture.TextureCapture;
import com.tormero.camera.activity.camera.capture.VideoRecorder;
import com.tormero.camera.activity.camera.helper.CameraScreenHelper;
import com.tormero.camera.activity.camera.overlay.ExposureCompensationSeekView;
import com.tormero.camera.activity.camera.overlay.FlashAnimationView;
import com.tormero.camera.activity.camera.overlay.FloatingTakenButton;
import com.tormero.camera.activity.camera.popup.PopupCameraMore;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.style.StyleFactory;
import com.tormero.camera.model.style.TagExplainer;
import com.tormero.camera.model.ui.AutoDismissTextView;
import com.tormero.camera.model.ui.CameraFocusView;
import com.tormero.camera.model.ui.CameraSurfaceView;
import com.tormero.camera.model.ui.CameraTopView;
import com.tormero.camera.model.ui.CountDownView;
import com.tormero.camera.model.ui.SwitchImageButton;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.rotate.RotationManager;
import com.tormero.camera.state.EmptyState;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.camera.utils.FuDataPreferences;
import com.tormero.camera.utils.MediaUtils;
import com.tormero.camera.utils.NavigationUtils;
import com.tormero.camera.watermarks.WaterMarkLayout;
import com.tormero.download.DownloadManager;
import com.tormero.face.beauty.FuDataHelper;
import com.tormero.face.camera.Camera1Renderer;
import com.tormero.face.camera.CameraFocusListener;
import com.tormero.face.camera.CameraStateListener;
import com.tormero.face.camera.IndexHolder;
import com.tormero.face.camera.OrientationSensor;
import com.tormero.face.camera.PhotoCaptureListener;
import com.tormero.face.camera.PreviewRenderer;
import com.tormero.face.util.SoundPlayer;
import com.tormero.gallery.LocationHelper;
import com.tormero.language.LanguageHelper;
import com.tormero.update.UpdateManager2;

import java.util.List;
import java.util.Locale;

import unnamed.JPmsUtl;

public class ActivityFuCamera extends BaseActivity
        implements View.OnClickListener,
        CameraSurfaceView.OnCameraGestureListener,
        CameraStateListener,
        CameraFocusListener,
        BottomOverlayListener,
        TagExplainer,
        SwitchImageButton.OnImageIndexChangedListener,
        OrientationSensor.OnOrientationChangedListener {

    /**
     * Intent extra read in interceptBeforeSetContentView to choose the first bottom panel;
     * KEY_START_FOR_EFFECT is the ObjectCache key under which the three-argument open stores its
     * extra object.
     */
    public static final String KEY_START_FOR = "KEY_START_FOR";
    public static final String KEY_START_FOR_EFFECT = "KEY_START_FOR_EFFECT";
    /**
     * Launch modes matched in bindView: each listed value opens its own panel, and any other
     * value, including START_FOR_NONE, shows the main panel.
     */
    public static final int START_FOR_NONE = 0;
    public static final int START_FOR_STICKER = 3;
    public static final int START_FOR_AR_MESH = 4;
    public static final int START_FOR_BACKGROUND = 6;
    public static final int START_FOR_GESTURE = 7;
    public static final int START_FOR_FACE_WRAP = 8;
    public static final int START_FOR_BEAUTY = 10;
    public static final int START_FOR_FILTER = 11;

    /**
     * Permission sets checked with PermissionUtils; camera is required to enable the camera, and
     * audio only decides whether record mode is allowed.
     */
    public static final String[] PERMISSIONS_CAMERA = new String[]{Manifest.permission.CAMERA};
    public static final String[] PERMISSIONS_RECORD = new String[]{Manifest.permission.RECORD_AUDIO};
    public static final int REQUEST_PERMISSION_LOCATION = 246;
    public static final String IS_FIRST_ENTER_KEY = "IS_FIRST_ENTER_KEY";

    /**
     * Request codes shared by the permission request, its settings dialog and onActivityResult, so
     * a return from system settings is told apart from a return from the app's settings screen
     * (REQUEST_SETTING).
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    public static final int REQUEST_PERMISSION_RECORD = 2;
    public static final int REQUEST_SETTING = 3;

    /**
     * Retry for a ratio change that arrived while the preview was mid-fade: it reposts itself
     * every 300 ms until isSurfaceViewPrepared is true, then applies the stored "resize" index to
     * the resize button. There is no retry limit.
     */
    private final Runnable mChangePreviewRatioTask = new Runnable() {
        @Override
        public void run() {
            if (isSurfaceViewPrepared()) {
                int index = FuDataPreferences.getInstance().getInt("resize", 0);
                mResizeButton.setDrawableIndex(index, true);
            } else {
                mMainHandler.postDelayed(this, 300L);
            }
        }
    };

    /**
     * Main-looper handler for the delayed shutter, the ratio retry and tracking hints posted from
     * the render callbacks.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CameraFocusView mCameraFocusView;
    private ExposureCompensationSeekView mCompensationSeekView;
    private CameraSurfaceView mCameraSurfaceView;
    private CountDownView mCountDownView;
    private FlashAnimationView mFlashAnimationView;
    private BottomOverlayManager mCameraBottomController;
    private TakenButton mTakePicBtn;
    private View mFlashView;
    private SwitchImageButton mTorchButton;
    private SwitchImageButton mFlashButton;
    private ImageView mBlurImageView;
    private AutoDismissTextView mDescriptionView;
    private SwitchImageButton mResizeButton;
    private PreviewRenderer mCameraRenderer;
    private CameraRenderListener mCameraRecordHelper;
    private Camera1Renderer mCustomCamera;

    private int mStartFor;
    private OrientationSensor mCameraSensorHelper;

    private CameraTopView mTopLayout;
    private FloatingTakenButton mFloatingTakenButton;
    private View mGridLineView;
    private TextView mContinuousShootingCloseBtn;
    /**
     * Active capture for the current mode; replaced in onCenterIndexChanged and when the burst
     * preference changes, and read on every rendered frame by CameraRenderListener.
     */
    private BaseCapture mBaseTaken;
    /**
     * Cleared when a single shot is handed to FUSaveActivity and set again in onResume, so no new
     * capture can start while the save screen is up.
     */
    private boolean mTakenEnable;

    /**
     * True from the moment startTaken accepts a press until startTakeCallback runs or stopTaken
     * clears it; startTaken refuses to run while it is set, which blocks double starts during the
     * countdown and the 500 ms front-flash wait.
     */
    private boolean isTakeCallbackHandler;

    /**
     * Capture callbacks that keep the shutter state (0 idle, 1 countdown or burst, 2 recording)
     * and the bottom panels in step with the capture's lifecycle.
     */
    private final CaptureListener mOnTakeStateListener = new CaptureListener() {
        @Override
        public void onTakeEnded(BaseCapture capture) {
            // Hides the front-flash overlay. Brightness is put back only when hd_preview is off,
            // because with hd_preview on it stays raised for the whole resumed period and onPause
            // restores it.
            if (mFlashView.getVisibility() == View.VISIBLE) {
                mFlashView.setVisibility(View.GONE);
                if (!FuDataPreferences.getInstance().getBoolean("hd_preview", true)) {
                    MediaUtils.setScreenBrightness(ActivityFuCamera.this, false);
                }
            }
            mTakePicBtn.setState(0);
            mCameraBottomController.popToRoot();
            // Only a single, non-burst result goes to the save screen, and only when auto_save is
            // off; mTakenEnable then blocks shooting until the activity resumes.
            if (capture.hasResult() && !capture.isBurst()) {
                if (!FuDataPreferences.getInstance().getBoolean("auto_save", true)) {
                    mTakenEnable = false;
                    FUSaveActivity.start(ActivityFuCamera.this, capture.getImageEntity(), mCameraSurfaceView);
                }
            }
            // Resets the capture so the same instance can take the next shot.
            capture.reset();
        }

        @Override
        public void onTakeProgress(BaseCapture capture, long timeMills) {
            // Non-burst progress comes from a VideoRecorder, whose maximum duration turns elapsed
            // time into a fraction; for example 15000 ms of a 60000 ms limit gives 0.25.
            if (capture.isBurst()) {
                mCameraBottomController.updateBurstCount(capture, timeMills);
            } else {
                float maxDuration = ((VideoRecorder) capture).getMaxDuration();
                float progress = timeMills / maxDuration;
                mCameraBottomController.updateCaptureStatus(timeMills, progress);
            }
        }

        @Override
        public void onTakeStarted(BaseCapture capture) {
            // Burst sets the shutter to state 1 so the next press stops it; a single photo leaves
            // it at 0 and plays the flash animation; video sets state 2 and starts the recording
            // panel at zero.
            if (capture.isImage()) {
                if (capture.isBurst()) {
                    mCameraBottomController.showContinuousShootOverlay();
                    mTakePicBtn.setState(1);
                } else {
                    mTakePicBtn.setState(0);
                    mFlashAnimationView.startAnimation();
                }
            } else {
                mTakePicBtn.setState(2);
                mCameraBottomController.showRecordingOverlay(true);
                mCameraBottomController.updateCaptureStatus(0L, 0);
            }

        }
    };

    /**
     * Fills in the capture's mirror flag, location, device orientation and watermark bitmap right
     * before starting it, so each shot reflects the state at that moment rather than at the press.
     * It runs either directly or after the 500 ms front-flash delay.
     */
    private final Runnable startTakeCallback = new Runnable() {
        @Override
        public void run() {
            if (DebugFlags.enabled){
                Log.e("CameraTaken", "startTaken :333");
            }
            mBaseTaken.setMirror(mCustomCamera.isFrontCamera());
            mBaseTaken.setLocation(LocationHelper.getInstance().getLastLocation(),
                    LocationHelper.getInstance().getAddress());
            mBaseTaken.setOrientation(mCameraSensorHelper.getOrientation());

            mBaseTaken.setBitmap(waterMarkLayout.getBitmap());

            mBaseTaken.start();


            // Clearing the guard here is enough because mBaseTaken.isTaking then blocks startTaken
            // while the capture runs.
            isTakeCallbackHandler = false;

        }
    };

    private long recordVideoTime;
    private WaterMarkLayout waterMarkLayout;

    // 获取倒计时间
    private int getCountDownTime() {
        int countDown = FuDataPreferences.getInstance().getInt("timer", 0);
        if (countDown == 3) {
            return 10 * 1000;
        } else if (countDown == 2) {
            return 5 * 1000;
        } else if (countDown == 1) {
            return 3 * 1000;
        }
        return 0;
    }

    /**
     * Opens the camera in the given mode. For the beauty, filter, sticker and none modes it first
     * returns without starting anything when JPmsUtl.checkCamImg reports false; the other modes
     * skip that check.
     */
    public static void open(Context context, int startFor) {
        Activity activity = (Activity) context;
        if (START_FOR_BEAUTY == startFor) {
            boolean all = JPmsUtl.checkCamImg(activity);
            if (!all) return;
        }
        if (START_FOR_FILTER == startFor) {
            boolean all = JPmsUtl.checkCamImg(activity);
            if (!all) return;
        }
        if (START_FOR_STICKER == startFor) {
            boolean all = JPmsUtl.checkCamImg(activity);
            if (!all) return;
        }
        if (START_FOR_NONE == startFor) {
            boolean all = JPmsUtl.checkCamImg(activity);
            if (!all) return;
        }
        // ClickThrottle drops rapid repeat launches, so only one activity starts per burst of
        // taps.
        if (ClickThrottle.isClickAllowed()) {
            Intent intent = new Intent(context, ActivityFuCamera.class);
            intent.putExtra(KEY_START_FOR, startFor);
            ContextUtil.startActivitySafely(context, intent);
        }
    }

    /**
     * Variant that passes an extra object through ObjectCache instead of the intent; it does not
     * run the JPmsUtl.checkCamImg check.
     */
    public static void open(Context context, int startFor, Object extra) {
        if (ClickThrottle.isClickAllowed()) {
            Intent intent = new Intent(context, ActivityFuCamera.class);
            intent.putExtra(KEY_START_FOR, startFor);
            ObjectCache.put(KEY_START_FOR_EFFECT, extra);
            ContextUtil.startActivitySafely(context, intent);
        }
    }

    @Override
    protected boolean isTranslucentStatusStyle() {
        return false;
    }

    @Override
    protected boolean isBusNeeded() {
        return true;
    }

    /**
     * Runs before the layout is inflated: it registers rendering, sets up the window, keeps the
     * screen on, enables cutout mode and reads mStartFor, which bindView needs for its first
     * panel.
     */
    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        FuDataHelper.getInstance().registerRender();
        CameraScreenHelper.setupWindow(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CutoutUtil.enableCutoutMode(this);
        mStartFor = getIntent().getIntExtra(KEY_START_FOR, START_FOR_NONE);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Builds the camera objects before the views because the listeners and the first
     * onContinuousShootingPreferenceChanged call need them; mBaseTaken must exist or that call
     * returns without setting the close button.
     */
    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        // The update check runs only when the enter_camera preference is set.
        if (FuDataPreferences.getInstance().getBoolean("enter_camera", false)) {
            UpdateManager2.getInstance().checkUpdateInMainActivity(this, savedInstanceState);
        }


        mCustomCamera = new Camera1Renderer();
        mCustomCamera.setListener(this);

        mCameraSensorHelper = new OrientationSensor(this);
        mCameraSensorHelper.setOrientationListener(this);

        mCameraRecordHelper = new CameraRenderListener();

        // The screen always starts in photo mode, so the first capture is an image capture.
        mBaseTaken = BaseCapture.createForCamera(true, mOnTakeStateListener);

        View spaceView = findViewById(R.id.space_view);
        ViewGroup.LayoutParams layoutParams = spaceView.getLayoutParams();
        // Space height is 204 dp plus the status bar height; for example 612 px plus a 72 px bar
        // at density 3 gives 684 px.
        layoutParams.height = DensityUtils.dpToPx(this, 204f) + NavigationUtils.getStatusBarHeight(this);
        spaceView.setLayoutParams(layoutParams);

        mBlurImageView = (ImageView) findViewById(R.id.blur_image_view);

        mFlashView = findViewById(R.id.front_flash_view);
        mTopLayout = findViewById(R.id.camera_top_view);
        findViewById(R.id.camera_home).setOnClickListener(this);
        findViewById(R.id.camera_switch).setOnClickListener(this);
        findViewById(R.id.camera_more).setOnClickListener(this);

        mContinuousShootingCloseBtn = findViewById(R.id.continuous_shooting_close_btn);
        mContinuousShootingCloseBtn.setOnClickListener(this);

        onContinuousShootingPreferenceChanged(false);

        mCameraSurfaceView = (CameraSurfaceView) findViewById(R.id.fu_base_gl_surface);
        mCameraSurfaceView.setOnCameraGestureListener(this);

        // Keeps the watermark layer the same size as the preview after every layout pass. The
        // listener only fires after layout, by which time waterMarkLayout has been assigned
        // further down.
        mCameraSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {


            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                waterMarkLayout.setLayoutParams(mCameraSurfaceView.getWidth(), mCameraSurfaceView.getHeight());

            }
        });

        mCountDownView = (CountDownView) findViewById(R.id.camera_count_down);

        mTorchButton = (SwitchImageButton) findViewById(R.id.camera_torch);
        mTorchButton.setOnImageIndexChangedListener(this);
        mFlashButton = (SwitchImageButton) findViewById(R.id.camera_flash);
        mFlashButton.setOnImageIndexChangedListener(this);
        mResizeButton = (SwitchImageButton) findViewById(R.id.camera_resize);
        mResizeButton.setOnImageIndexChangedListener(this);
        int resizeMode = FuDataPreferences.getInstance().getInt("resize", 0);
        mResizeButton.setDrawableIndex(resizeMode, false);

        // Taps on the resize button are ignored while the preview is faded out for a ratio or
        // camera change, so a second change cannot begin before the first finishes.
        mResizeButton.setOnClickListener(v -> {
            if (isSurfaceViewPrepared()) {
                mResizeButton.onClick(v);
            }
        });

        mGridLineView = findViewById(R.id.fu_base_grid_line);
        mDescriptionView = (AutoDismissTextView) findViewById(R.id.fu_base_description);

        mTakePicBtn = (TakenButton) findViewById(R.id.fu_base_take_pic);
        mTakePicBtn.setOnClickListener(this);

        mFloatingTakenButton = (FloatingTakenButton) findViewById(R.id.floating_shutter_button);
        mFloatingTakenButton.bindTakeButton(mTakePicBtn);

        mFlashAnimationView = (FlashAnimationView) findViewById(R.id.flash_anim_view);
        mCameraFocusView = (CameraFocusView) findViewById(R.id.photograph_focus);
        mCompensationSeekView = (ExposureCompensationSeekView) findViewById(R.id.exposure_compensation_seek);
        mCompensationSeekView.setCameraFocusView(mCameraFocusView);

        waterMarkLayout = findViewById(R.id.water_mark_layout);

        FrameLayout bottomUpView = (FrameLayout) findViewById(R.id.fu_base_bottom);
        mCameraBottomController = new BottomOverlayManager(this, bottomUpView,
                BottomOverlayManager.OVERLAY_TYPE_MAIN, mTakePicBtn);
        mCameraBottomController.notifyActivityCreated();
        mCameraBottomController.setListener(this);

        // Renderer configuration: a front camera with a custom camera source. The lambda assigned
        // to config.g replaces the listener set on mCustomCamera above with the one it is given
        // and returns mCustomCamera, so the renderer drives this activity's camera object.
        com.faceunity.a.f.e config =
                new com.faceunity.a.f.e();
        config.a(com.faceunity.a.g.a_2.CAMERA_FRONT);
        config.a(com.faceunity.a.g.b_2.CUSTOM);
        config.g = cameraListener -> {
            mCustomCamera.setListener(cameraListener);
            return mCustomCamera;
        };
        mCameraRenderer = new PreviewRenderer(mCameraSurfaceView, config, mCameraRecordHelper);


        // Without camera permission the preview stays disabled until onPermissionsGranted or
        // onActivityResult calls onCameraPermissionReady; with it the camera starts at once.
        if (!PermissionUtils.hasPermissions(this, PERMISSIONS_CAMERA)) {
            CommenMaterialDialog.DialogParams dialogParams = DialogStyles.createMaterialDialog(this);
            dialogParams.message = getString(R.string.m_permissions_camera_ask);
            PermissionUtils.requestPermissions(
                    new PermissionRequest.Builder(this, REQUEST_PERMISSION_CAMERA, PERMISSIONS_CAMERA)
                            .setDialogParams(dialogParams)
                            .build());
        } else {
            onCameraPermissionReady();
        }

        // 跳过来的时候，也要显示对应的子页
        if (mStartFor == START_FOR_BEAUTY) {
            mCameraBottomController.showBeauty(false);
        } else if (mStartFor == START_FOR_FILTER) {
            mCameraBottomController.showFilter(false);
        } else if (mStartFor == START_FOR_STICKER) {
            mCameraBottomController.showSticker("sticker", false);
        } else if (mStartFor == START_FOR_AR_MESH) {
            mCameraBottomController.showSticker("mesh", false);
        } else if (mStartFor == START_FOR_BACKGROUND) {
            mCameraBottomController.showSticker("background", false);
        } else if (mStartFor == START_FOR_GESTURE) {
            mCameraBottomController.showSticker("gesture", false);
        } else if (mStartFor == START_FOR_FACE_WRAP) {
            mCameraBottomController.showSticker("facewrap", false);
        } else {
            mCameraBottomController.showMain(false);
        }


        // Loads the focus and shutter sounds; released in onDestroy.
        SoundPlayer.getInstance().load(getApplicationContext());
    }

    /**
     * The only place the camera is enabled, reached from bindView, onPermissionsGranted or a
     * settings return.
     */
    private void onCameraPermissionReady() {
        mCustomCamera.setCameraEnabled(true);
    }

    /**
     * The burst close button shows only when the continuous_shooting preference is on and the
     * capture is in photo mode. With checkCount true an image capture is rebuilt so it reflects
     * the new preference; a video recorder is left as it is.
     */
    private void onContinuousShootingPreferenceChanged(final boolean checkCount) {
        if (mBaseTaken == null) return;
        boolean continuousShooting = FuDataPreferences.getInstance().getBoolean("continuous_shooting", false);
        if (mContinuousShootingCloseBtn != null) {
            ViewBackgroundUtil.setVisible(mContinuousShootingCloseBtn, continuousShooting && mBaseTaken.isImage());
        }
        if (checkCount && mBaseTaken.isImage()) {
            mBaseTaken = BaseCapture.createForCamera(true, mOnTakeStateListener);
        }
    }

    /**
     * Margin work is posted so mTopLayout has been measured: with the top bar hidden the close
     * button sits 16 dp from the top, otherwise 16 dp below the bar; for example a 150 px bar at
     * density 3 gives 150 + 48 = 198 px.
     */
    private void onThemeChanged(PanelStyle style) {
        mTopLayout.post(() -> {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mContinuousShootingCloseBtn.getLayoutParams();
            int margin = DensityUtils.dpToPx(this, 16f);
            if (!style.isTopVisible()) {
                layoutParams.topMargin = margin;
            } else {
                layoutParams.topMargin = mTopLayout.getHeight() + margin;
            }
            mContinuousShootingCloseBtn.setLayoutParams(layoutParams);
        });
        // Passes this activity as the TagExplainer, so tagged views are restyled through
        // explainTag before the bottom panels get the theme.
        StyleFactory.applyToTags(mContentView, style, this);
        if (mCameraBottomController != null) {
            mCameraBottomController.applyTheme(style);
        }
        // A visible top bar gets the gradient background and light status-bar icons; a hidden one
        // goes transparent with dark icons.
        if (style.isTopVisible()) {
            CameraScreenHelper.setLightStatusBar(this, false);
            mTopLayout.setBackgroundResource(R.drawable.camera_top_layout_bg);
        } else {
            CameraScreenHelper.setLightStatusBar(this, true);
            mTopLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }


    /**
     * Prepared means fully opaque: ratio and camera switches set alpha to 0 and fade it back over
     * 1200 ms, and any value below 1 in between counts as busy.
     */
    public boolean isSurfaceViewPrepared() {
        return mCameraSurfaceView != null && mCameraSurfaceView.getAlpha() == 1f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the camera settings dialog re-checks permission; still without it, the
        // screen closes because it cannot work without the camera.
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (PermissionUtils.hasPermissions(this, PERMISSIONS_CAMERA)) {
                onCameraPermissionReady();
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_PERMISSION_RECORD) {
            boolean hasPermission = PermissionUtils.hasPermissions(this, PERMISSIONS_RECORD);
            mCameraBottomController.getMainOverlay().setRecordModel(hasPermission);
        } else if (requestCode == REQUEST_SETTING && data != null) {
            // Chooses English when use_english_key is set, otherwise the device default, then
            // pushes it through onConfigurationChanged and LanguageHelper so later getString calls
            // use it. Texts already on screen are refreshed by hand because they keep their old
            // strings.
            if (data.getBooleanExtra("is_language_changed", false)) {
                Locale locale;
                if (FuDataPreferences.getInstance().getBoolean("use_english_key", false)) {
                    locale = new Locale("en", "");
                } else {
                    locale = Locale.getDefault();
                }
                Configuration config = getResources().getConfiguration();
                config.setLocale(locale);
                // setLocales exists only from API 24; older versions rely on setLocale alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    config.setLocales(new LocaleList(locale));
                }
                onConfigurationChanged(config);
                LanguageHelper.onActivityCreated(this, null);
                // 刷新下Button
                mCameraBottomController.updateStrings();
                // 刷新人脸识别提示
                mCameraRecordHelper.refreshTrackingText();
                mContinuousShootingCloseBtn.setText(R.string.setting_timed_burst_primary_text);
            }
            if (data.getBooleanExtra("is_floating_button_changed", false)) {
                mFloatingTakenButton.onPreferenceChanged();
            }
            if (data.getBooleanExtra("is_vibration_feedback_changed", false)) {
                mTakePicBtn.setVibrationFeedback(FuDataPreferences.getInstance().getBoolean("vibration_feedback", false));
            }
            if (data.getBooleanExtra("is_continuous_shooting_changed", false)) {
                onContinuousShootingPreferenceChanged(true);
            }
            if (data.getBooleanExtra("is_path_changed", false)) {
                // 更新路径
                mCameraBottomController.getMainOverlay().onDataChanged((EmptyState) null);
            }
        }
    }

    /**
     * Styles tagged views. For "topImage" it uses shadowed icons or the selected state when the
     * top bar is visible and tints the remaining views with the style's text color; for the two
     * shutter tags it uses the white theme when the bottom bar is hidden.
     */
    @Override
    public void explainTag(PanelStyle style, Object tag, View view) {
        if ("topImage".equals(tag)) {
            if (R.id.camera_home == view.getId()) {
                ((ImageView) view).setImageResource(style.isTopVisible() ? R.drawable.vector_home_shadow : R.drawable.vector_home);
            } else if (R.id.camera_flash == view.getId()
                    || R.id.camera_resize == view.getId()) {
                view.setSelected(style.isTopVisible());
            } else if (R.id.camera_switch == view.getId()) {
                ((ImageView) view).setImageResource(style.isTopVisible() ? R.drawable.vector_switch_front_shadow : R.drawable.vector_switch_front);
            } else if (R.id.camera_more == view.getId()) {
                ((ImageView) view).setImageResource(style.isTopVisible() ? R.drawable.vector_more_shadow : R.drawable.vector_more);
            } else if (R.id.camera_torch == view.getId()) {
                view.setSelected(style.isTopVisible());
            } else {
                ImageViewCompat.setImageTintList((ImageView) view, ColorStateList.valueOf(style.getTextColor(!style.isTopVisible())));
            }
        } else if ("shutButton".equals(tag)) {
            TakenButton button = (TakenButton) view;
            button.setWhiteTheme(!style.isBottomVisible());
        } else if ("floatShutButton".equals(tag)) {
            FloatingTakenButton button = (FloatingTakenButton) view;
            button.setWhiteTheme(!style.isBottomVisible());
        }
    }


    public BottomOverlayManager getCameraBottomController() {
        return mCameraBottomController;
    }

    public PreviewRenderer getCameraRenderer() {
        return mCameraRenderer;
    }

    public CameraSurfaceView getCameraSurfaceView() {
        return mCameraSurfaceView;
    }

    public CountDownView getCountDownView() {
        return mCountDownView;
    }

    public WaterMarkLayout getWaterMarkLayout() {
        return waterMarkLayout;
    }

    /**
     * Record mode is read from the shutter button, which the main overlay switches between photo
     * and video.
     */
    public boolean isRecordModel() {
        return mTakePicBtn.isRecordModel();
    }

    /**
     * An open panel consumes Back first; otherwise the screen returns to MainActivity and ends
     * itself.
     */
    @Override
    public void onBackPressed() {
        if (mCameraBottomController.handleBackPressed()) return;
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    @Override
    public void onBottomOverlayChanged(int overlayType) {
        boolean supportTorch = mCustomCamera.isFlashSupported();
        // The count-down, recording, save and burst panels hide the top bar. Recording adds the
        // torch button, aligned with the top bar's padding, and burst hides the burst close button.
        if (overlayType == BottomOverlayManager.OVERLAY_TYPE_RECORDING
                || overlayType == BottomOverlayManager.OVERLAY_TYPE_COUNT_DOWN
                || overlayType == BottomOverlayManager.OVERLAY_TYPE_CONTINUOUS_SHOOT
                || overlayType == BottomOverlayManager.OVERLAY_TYPE_SAVE) {
            mTopLayout.setVisibility(View.INVISIBLE);
            if (overlayType == BottomOverlayManager.OVERLAY_TYPE_RECORDING) {
                if (supportTorch) {
                    mTorchButton.setVisibility(View.VISIBLE);
                    // The torch starts from the flash button's state: index 1 stays 1, and any
                    // other index becomes 0; for example flash index 2 turns the torch off.
                    mTorchButton.setDrawableIndex(mFlashButton.getDrawableIndex() != 1 ? 0 : 1, false);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mTorchButton.getLayoutParams();
                    layoutParams.topMargin = mTopLayout.getPaddingTop();
                    mTorchButton.setLayoutParams(layoutParams);
                } else {
                    mTorchButton.setVisibility(View.INVISIBLE);
                }
            } else if (overlayType == BottomOverlayManager.OVERLAY_TYPE_CONTINUOUS_SHOOT) {
                mContinuousShootingCloseBtn.setVisibility(View.GONE);
            }
        } else {
            mTopLayout.setVisibility(View.VISIBLE);
            // The torch is hidden again only when the camera supports it; otherwise it was never
            // made visible.
            if (supportTorch) {
                mTorchButton.setVisibility(View.INVISIBLE);
            }
            // Back at other panels, the burst close button's visibility comes from the preference
            // again.
            onContinuousShootingPreferenceChanged(false);
        }
    }

    /**
     * Switching cameras resets exposure compensation to the middle of the seek range, 0.5; the
     * change goes through runOnUiThread so the view is touched on the UI thread.
     */
    @Override
    public void onCameraChanged(com.faceunity.a.g.a_2 facing, int cameraId) {
        runOnUiThread(() -> mCompensationSeekView.setExposureCompensation(0.5f));
    }

    /**
     * Every focus plays the focus sound. In photo mode with focus_shoot on, a completed focus with
     * no popup open and no cancel triggers startTaken 300 ms later, and startTaken's own guards
     * still apply.
     */
    @Override
    public void onCameraFocus(boolean success, boolean isCancelFocus) {
        SoundPlayer.getInstance().playFocus();
        if (mBaseTaken.isImage() && FuDataPreferences.getInstance().getBoolean("focus_shoot", false)) {
            if (PopupCameraMore.getShowingPopup() == null && !isCancelFocus) {
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startTaken();
                    }
                }, 300L);
            }
        }
    }

    @Override
    public void onCameraOpened() {
        // Flash controls depend on which camera opened, so they are rebuilt on the UI thread each
        // time a camera opens.
        runOnUiThread(() -> setupFlash(false));
    }

    /**
     * Front camera in photo mode uses the flash icon set and the "flash" preference (default 2).
     * Front camera in video mode without a torch hides the button. Every other case uses the torch
     * set and the "torch" preference (default 0); on the back camera the button is hidden when no
     * torch is available.
     */
    private void setupFlash(boolean isResetIndex) {
        boolean isFrontCamera = mCustomCamera.isFrontCamera();
        if (!isFrontCamera) {
            mFlashButton.setVisibility(mCustomCamera.isTorchAvailable() ? View.VISIBLE : View.GONE);
        } else if (mBaseTaken.isImage()) {
            mFlashButton.setVisibility(View.VISIBLE);
            mFlashButton.setDrawableResArray(R.array.flash_image_array);
            mFlashButton.setShadowDrawableResArray(R.array.flash_shadow_image_array);
            mFlashButton.setDrawableIndex(
                    FuDataPreferences.getInstance().getInt("flash", 2), isResetIndex);
            return;
        } else if (!mCustomCamera.isTorchAvailable()) {
            mFlashButton.setVisibility(View.GONE);
            return;
        } else {
            mFlashButton.setVisibility(View.VISIBLE);
        }

        mFlashButton.setDrawableResArray(R.array.torch_image_array);
        mFlashButton.setShadowDrawableResArray(R.array.torch_shadow_image_array);
        int index = FuDataPreferences.getInstance().getInt("torch", 0);
        mFlashButton.setDrawableIndex(index, isResetIndex);
    }

    /**
     * Index 0 is photo and any other index is video. The old capture is stopped and detached first
     * so its late callbacks cannot touch the UI, then a new capture is made and the burst button,
     * flash and watermark are refreshed; the watermark and floating shutter show only in photo
     * mode.
     */
    public void onCenterIndexChanged(int index, boolean isCenterChanged) {

        if (DebugFlags.enabled){
            Log.e("FUCameraActivity", "onCenterIndexChanged: index:" + index);
        }

        if (mBaseTaken != null) {
            mBaseTaken.stop();
            mBaseTaken.setListener(null);
        }
        boolean isImage = index == 0;
        mFloatingTakenButton.setVisibility(isImage ? View.VISIBLE : View.INVISIBLE);
        mBaseTaken = BaseCapture.createForCamera(isImage,
                mOnTakeStateListener);
        onContinuousShootingPreferenceChanged(false);
        setupFlash(true);
        waterMarkLayout.setVisibility(index==0?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_home) {
            AndroidUtil.start(this, MainActivity.class);
            AndroidUtil.end(this);
        } else if (v.getId() == R.id.camera_switch) {
            requestCameraSwitch();
        } else if (v.getId() == R.id.camera_more) {
            PopupCameraMore.show(ActivityFuCamera.this, v);
        } else if (v.getId() == R.id.continuous_shooting_close_btn) {
            // Removing the preference turns burst off, since it is read with a default of false,
            // and rebuilds the image capture.
            FuDataPreferences.getInstance().remove("continuous_shooting");
            onContinuousShootingPreferenceChanged(true);
        } else if (v.getId() == R.id.fu_base_take_pic) {
            // In both modes a press within 500 ms of the last accepted one is dropped; for example
            // presses at 1000 ms and 1300 ms start only once.
            int state = mTakePicBtn.getState();
            long now = SystemClock.elapsedRealtime();
            if (isRecordModel()) {
                if (now - recordVideoTime > 500L) {
                    recordVideoTime = now;
                } else {
                    return;
                }
            } else {
                if (now - recordVideoTime > 500L) {
                    recordVideoTime = now;
                } else {
                    return;
                }
            }

            // State 0 starts a capture; any other state stops the countdown, burst or recording in
            // progress.
            if (state == 0) {
                startTaken();
            } else {
                stopTaken();
            }
        }
    }

    /**
     * Pushes the configuration into Resources so later string lookups follow it; onActivityResult
     * calls this directly after a language change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //获取系统的Dispaly的宽高信息
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        resources.updateConfiguration(newConfig, dm);
    }

    /**
     * The renderer is released before the location, sound and download helpers, and the rotation
     * state is reset only after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (mCameraRenderer != null) {
            mCameraRenderer.release();
        }
        LocationHelper.getInstance().stopLocationUpdates(this);
        SoundPlayer.getInstance().release();
        if (mCameraBottomController != null) {
            mCameraBottomController.notifyActivityDestroyed();
        }
        DownloadManager.cancelAll();
        PopupCameraMore.releasePopupWindow();
        super.onDestroy();
        RotationManager.getInstance().resetRotation();
    }

    /**
     * The grid is shown and hidden through alpha, so its layout never changes.
     */
    public void onGridLinePreferenceChanged() {
        boolean showGridLine = FuDataPreferences.getInstance().getBoolean("reference_line", false);
        mGridLineView.setAlpha(showGridLine ? 1F : 0F);
    }

    /**
     * Handles index changes from the flash, resize and torch buttons, whether from a tap (isClick)
     * or set in code.
     */
    @Override
    public void onImageIndexChanged(final SwitchImageButton button, int index, final boolean isClick) {
        if (mFlashButton == button) {
            boolean isFrontCamera = mCustomCamera.isFrontCamera();
            if (isFrontCamera) {
                // On the front camera the light sensor runs only at index 0, the case in which
                // startTaken consults isDark to decide on the screen flash.
                mCameraSensorHelper.setLightSensorEnabled(index == 0);
            }
            if (!isClick) return;
            // Only taps are saved: under "flash" for the front camera, under "torch" otherwise,
            // matching the keys setupFlash reads back.
            FuDataPreferences.getInstance().putInt(isFrontCamera ? "flash" : "torch", index);
            if (!mCustomCamera.isTorchAvailable()) return;
            mCustomCamera.setTorch(index == 1);
        } else if (mResizeButton == button) {
            // When width divided by height is at most 4/3, index 0 is replaced by 1; for example
            // 1080/2340 ≈ 0.46, so portrait phones never keep index 0.
            if ((float) App.screenWidth / App.screenHeight <= 4 / 3F) {
                if (index == 0) {
                    button.setDrawable(1);
                    index = 1;
                }
            }
            // A tapped ratio change waits for the next rendered frame: its blurred snapshot covers
            // the hidden preview, then the ratio is saved, applied to the camera and surface,
            // restyled and faded back in over 1200 ms. A change set in code applies at once,
            // without the snapshot or saving.
            if (isClick) {
                final int ratio = index;
                mCameraRecordHelper.setBitmapCallback(new PhotoCaptureListener() {
                    @Override
                    public void onBitmapTaken(Bitmap bitmap) {
                        if (mCameraSurfaceView.getAlpha() > 0F) {
                            mCameraSurfaceView.setAlpha(0F);
                            mBlurImageView.setImageBitmap(bitmap);
                        }
                        FuDataPreferences.getInstance().putInt("resize", ratio);
                        mCustomCamera.setResizeMode(ratio);
                        onThemeChanged(mCameraSurfaceView.setSurfaceViewSize(ratio));
                        mCameraSurfaceView.setAlphaDelay(1F, 1200);
                        FuDataHelper.getInstance().handleStickerRatio(ActivityFuCamera.this, 0, ratio);
                    }
                });
            } else {
                mCustomCamera.setResizeMode(index);
                onThemeChanged(mCameraSurfaceView.setSurfaceViewSize(index));
            }
        } else if (button == mTorchButton) {
            if (!isClick) return;
            mFlashButton.setDrawableIndex(index, false);
            FuDataPreferences.getInstance().putInt("torch", index);
            mCustomCamera.setTorch(index == 1);
        }
    }

    /**
     * With volume_pick on, either volume key acts as a shutter press and is consumed, so the
     * volume does not change.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                && FuDataPreferences.getInstance().getBoolean("volume_pick", false)) {
            mTakePicBtn.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * An index of -1 is skipped, so the renderer keeps its last orientation.
     */
    @Override
    public void onOrientationSensorChanged(int inputIndex, int sensorRotation) {
        if (inputIndex != -1) {
            mCameraRenderer.setDeviceOrientation(inputIndex);
        }
    }

    /**
     * Pausing stops the renderer and sensor, restores brightness raised by hd_preview and stops
     * any capture, so no recording or countdown outlives the screen.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (mCameraRenderer != null) {
            mCameraRenderer.onPause();
        }

        if (mCameraSensorHelper != null) {
            mCameraSensorHelper.stop();
        }

        if (FuDataPreferences.getInstance().getBoolean("hd_preview", true)) {
            MediaUtils.setScreenBrightness(this, false);
        }

        stopTaken();
    }

    /**
     * Shows a dialog that leads to system settings; the request code set here is the one
     * onActivityResult checks on return.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        CommenMaterialDialog.DialogParams dialogParams = DialogStyles.createMaterialDialog(this);
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            dialogParams.message = getString(R.string.m_permissions_camera_ask_again);
        } else if (requestCode == REQUEST_PERMISSION_RECORD) {
            dialogParams.message = getString(R.string.m_permissions_audio_ask_again);
        }
        new SettingsDialog.Builder(this)
                .setDialogParams(dialogParams)
                .setRequestCode(requestCode)
                .build().show();
    }

    /**
     * The full permission set is checked again; when it is still incomplete the call falls through
     * to onPermissionsDenied, and any other request code is ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        boolean hasPermission = false;
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            hasPermission = PermissionUtils.hasPermissions(this, PERMISSIONS_CAMERA);
            if (hasPermission) {
                onCameraPermissionReady();
                return;
            }
        } else if (requestCode == REQUEST_PERMISSION_RECORD) {
            hasPermission = PermissionUtils.hasPermissions(this, PERMISSIONS_RECORD);
            if (hasPermission) {
                mCameraBottomController.getMainOverlay().setRecordModel(true);
                return;
            }
        } else {
            return;
        }
        onPermissionsDenied(requestCode, perms);
    }

    /**
     * Bus event (isBusNeeded returns true). It acts only when the index differs from the button
     * and saves it first. If the preview is busy the retry task is removed and posted again, so
     * only one retry is ever pending.
     */
    @com.squareup.otto.Subscribe
    public void onPreviewRatioChanged(IndexHolder indexHolder) {
        if (indexHolder.getIndex() != mResizeButton.getDrawableIndex()) {
            FuDataPreferences.getInstance().putInt("resize", indexHolder.getIndex());
            if (isSurfaceViewPrepared()) {
                mResizeButton.setDrawableIndex(indexHolder.getIndex(), true);
            } else {
                mMainHandler.removeCallbacks(mChangePreviewRatioTask);
                mMainHandler.postDelayed(mChangePreviewRatioTask, 300L);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mCameraRenderer != null) {
            mCameraRenderer.onResume();
        }

        if (mCameraSensorHelper != null) {
            mCameraSensorHelper.start();
        }

        if (FuDataPreferences.getInstance().getBoolean("hd_preview", true)) {
            MediaUtils.setScreenBrightness(this, true);
        }
        // Location updates start on each resume but stop only in onDestroy.
        LocationHelper.getInstance().startLocationUpdates(this, false);
        onGridLinePreferenceChanged();

        // Clears a front-flash overlay that may have been left up, and reenables shooting after a
        // return from the save screen.
        mFlashView.setVisibility(View.GONE);

        mTakenEnable = true;

    }

    @Override
    public void requestCameraFocus(float x, float y) {
        // No focus while the save panel is on top.
        if (mCameraBottomController.getTopOverlayType() == BottomOverlayManager.OVERLAY_TYPE_SAVE) {
            return;
        }
        // Closing an open panel with this tap marks the focus as a cancel, which keeps focus_shoot
        // from firing in onCameraFocus.
        boolean isCancelFocus = mCameraBottomController.handleBackPressed();
        // The camera maps the tap to a focus area from the preview size and the focus ring's
        // width, and exposure compensation restarts at the middle, 0.5.
        int cw = mCameraSurfaceView.getWidth();
        int ch = mCameraSurfaceView.getHeight();
        int foW = mCameraFocusView.getFocusWidth();
        mCustomCamera.setFocus(x, y, cw, ch, foW, isCancelFocus, this);
        mCameraFocusView.showCameraFocus(x, y);
        mCompensationSeekView.show();
        mCompensationSeekView.setExposureCompensation(0.5f);
    }

    @Override
    public void requestCameraSwitch() {

        // A switch is accepted only while the shutter is idle. The next rendered frame becomes a
        // blurred cover, then startCapture is called on the renderer and the preview fades back in
        // over 1200 ms.
        if (mTakePicBtn.getState() == 0) {

            mCameraRecordHelper.setBitmapCallback(bitmap -> {

                if (mCameraSurfaceView.getAlpha() > 0f) {
                    mCameraSurfaceView.setAlpha(0f);
                    mBlurImageView.setImageBitmap(bitmap);
                }
                mCameraRenderer.startCapture();
                mCameraSurfaceView.setAlphaDelay(1f, 1200);
            });

        }
    }

    @Override
    public void requestCameraZoom(float scale) {
        // Zoom requests are dropped when the camera reports no zoom support.
        if (mCustomCamera.isZoomSupported()) {
            mCustomCamera.setZoom(scale);
        }
    }

    @Override
    public void showDescription(String description) {
        // A null or empty text hides the description; otherwise it shows with duration 0, while
        // tracking hints use 2000 ms.
        if (TextUtils.isEmpty(description)) {
            mDescriptionView.dismiss();
        } else {
            mDescriptionView.setTextAndShow(description, 0);
        }
    }

    public void startTaken() {
        if (DebugFlags.enabled) {
            Log.e("CameraTaken", "startTaken mCountDownView.isRunning():" + mCountDownView.isRunning());
            Log.e("CameraTaken", "startTaken mBaseTaken.isTaking():" + mBaseTaken.isTaking());
            Log.e("CameraTaken", "startTaken !mCameraRenderer.isCameraPreviewFrame():" + !mCameraRenderer.isTextureReady());
            Log.e("CameraTaken", "startTaken !mTakenEnable:" + !mTakenEnable);
            Log.e("CameraTaken", "startTaken isTakeCallbackHandler:" + isTakeCallbackHandler);
        }
        // Refuses while a countdown runs, a capture is taking, the preview texture is not ready,
        // the save screen has shooting disabled, or an earlier press is still pending.
        if (mCountDownView.isRunning() || mBaseTaken.isTaking() || !mCameraRenderer.isTextureReady() || !mTakenEnable || isTakeCallbackHandler) {
            return;
        }
        if (DebugFlags.enabled) {
            Log.e("CameraTaken", "startTaken :222");
        }
        isTakeCallbackHandler = true;
        // getCountDownTime reads the preference on each call; only a positive value sets shutter
        // state 1 and shows the countdown panel.
        if (getCountDownTime() > 0) {
            mTakePicBtn.setState(1);
            mCameraBottomController.showCountDown(false);
        }

        mCountDownView.countDown(getCountDownTime(), new Runnable() {
            @Override
            public void run() {
                // Screen flash applies to the front camera with burst off, when the flash index is
                // 1 without a torch or index 0 while the sensor reports dark. Only photos show the
                // white overlay, with brightness raised unless hd_preview already raised it, and
                // the start waits 500 ms so the screen is lit.
                if (mCustomCamera.isFrontCamera()
                        && !FuDataPreferences.getInstance().getBoolean("continuous_shooting", false)) {
                    int index = mFlashButton.getDrawableIndex();
                    if ((index == 1 && !mCustomCamera.isTorchAvailable())
                            || (index == 0 && mCameraSensorHelper.isDark())) {
                        if (!mTakePicBtn.isRecordModel()) {
                            if (!FuDataPreferences.getInstance().getBoolean("hd_preview", true)) {
                                MediaUtils.setScreenBrightness(ActivityFuCamera.this, true);
                            }
                            mFlashView.setVisibility(View.VISIBLE);
                        }
                        mMainHandler.postDelayed(startTakeCallback, 500L);
                        return;
                    }
                }
                startTakeCallback.run();
            }
        });
    }

    public void stopTaken() {
        // A running countdown is cancelled and the panels and shutter are reset. A capture still
        // waiting out the front-flash delay is dropped and the screen reset as after a capture.
        // Otherwise the active capture is stopped. The repeat guard is cleared either way.
        if (mCountDownView.isRunning()) {
            mCameraBottomController.popToRoot();
            mCountDownView.cancel();
            mTakePicBtn.setState(0);
        } else if (isTakeCallbackHandler) {
            mMainHandler.removeCallbacks(startTakeCallback);
            mOnTakeStateListener.onTakeEnded(mBaseTaken);
        } else {
            mBaseTaken.stop();
        }

        isTakeCallbackHandler = false;
    }

    /**
     * Render callbacks for the preview. It tracks the surface size, caches the texture transform,
     * serves one-shot snapshot requests and posts face-tracking hints to the main thread.
     */
    private final class CameraRenderListener implements com.faceunity.a.i.b_2 {
        private final FuDataHelper faceDetector = FuDataHelper.getInstance();

        /**
         * Volatile because setBitmapCallback sets it from UI code while onRenderAfter reads and
         * clears it in the render callbacks; a later request before the next frame replaces the
         * callback.
         */
        private volatile boolean pendingCapture;
        private PhotoCaptureListener bitmapCallback;

        private int surfaceWidth;
        private int surfaceHeight;
        private int textureWidth;
        private int textureHeight;
        private float[] transformMatrix;

        /**
         * Starts at -1 so a first state of 0 shows no hint; onSurfaceCreated sets it to 1, so
         * losing tracking after that shows the hint.
         */
        private int trackingState = -1;
        /**
         * Cached so the render callbacks need no resource lookup; refreshTrackingText reloads it
         * after a language change.
         */
        private String trackingText = getString(R.string.fu_base_is_tracking_text);

        public void refreshTrackingText() {
            trackingText = getString(R.string.fu_base_is_tracking_text);
        }

        public void setBitmapCallback(PhotoCaptureListener photoCapture) {
            bitmapCallback = photoCapture;
            pendingCapture = true;
        }

        @Override
        public void onDrawFrameAfter() {
            // State 1 when getAiMode is positive, else 0. A hint is posted only on a change; for
            // example 1 then 0 shows the hint and 0 then 1 dismisses it.
            int state = faceDetector.getAiMode() > 0 ? 1 : 0;
            if (trackingState != state) {
                if (trackingState == -1 && state == 0) return;
                trackingState = state;
                mMainHandler.post(() -> showTrackingHint(state));
            }
        }

        @Override
        public void onRenderAfter(com.faceunity.a.f.n frame, l image) {
            com.faceunity.a.f.n.b_2 input = frame.a();
            // Frames are skipped until the surface size is known or when the frame carries no
            // usable input.
            if (input == null || input.a() <= 0 || surfaceWidth == 0 || surfaceHeight == 0) return;

            // The transform is rebuilt only after a surface change cleared it or when the frame
            // size differs from textureWidth and textureHeight, so unchanged frames reuse the
            // cached matrix.
            if (transformMatrix == null || textureWidth != input.b() || textureHeight != input.c()) {
                textureWidth = input.b();
                textureHeight = input.c();
                transformMatrix = com.faceunity.a.o.f.a(surfaceWidth, surfaceHeight, textureWidth, textureHeight);
            }

            // Every drawn frame reaches the current capture, which decides whether to record or
            // grab it.
            mBaseTaken.onFrame(input.a(), transformMatrix, com.faceunity.a.o.f.a, surfaceWidth, surfaceHeight);
            // Cleared before the capture so exactly one blurred snapshot at surface size is taken
            // per request.
            if (pendingCapture) {
                pendingCapture = false;
                TextureCapture.captureFrame(new TextureCapture.CaptureRequest()
                        .setTextureId(input.a())
                        .setTextureCoords(transformMatrix)
                        .setVertexCoords(com.faceunity.a.o.f.a)
                        .setBlur(true)
                        .setWidth(surfaceWidth)
                        .setHeight(surfaceHeight)
                        .setCallback(bitmapCallback));
            }
        }

        @Override
        public void onRenderBefore(m image) {
            faceDetector.applyDeviceConfig(image);
        }

        /**
         * Clearing the matrix forces the next frame to rebuild it for the new surface size.
         */
        @Override
        public void onSurfaceChanged(int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            transformMatrix = null;
        }

        @Override
        public void onSurfaceCreated() {
            // Setting 1 here makes a later 0 visible as a change, so the no-face hint can appear.
            trackingState = 1;
            faceDetector.initialize(0);
        }

        @Override
        public void onSurfaceDestroy() {
            // Drops an unserved snapshot request, since no further frame will arrive to satisfy
            // it.
            pendingCapture = false;
            faceDetector.release();
        }

        private void showTrackingHint(int state) {
            // State 1 removes the hint only if it is still the tracking text; state 0 shows it for
            // 2000 ms.
            if (state == 1) {
                mDescriptionView.dismissByText(trackingText);
            } else {
                mDescriptionView.setTextAndShow(trackingText, 2000);
            }
        }
    }

}
