/*
 * Drives the camera screen's main bottom bar: a photo/video tab strip, a gallery thumbnail button
 * and filter, sticker and beauty buttons. createRootView inflates the layout, wires the click and
 * centre-index listeners, and starts the first thumbnail load. loadGalleryImage queries the
 * repository on a background executor and posts only the image load back to the main thread. It
 * runs again on three bus event types, which are delivered only between onActivityCreated and
 * onActivityDestroyed. Tab index 1 is record mode: a user switch to it first needs the record
 * permissions, and setRecordModel moves both the tab strip and the shutter button.
 */
package com.tormero.camera.activity.camera.bottom;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import com.squareup.otto.Subscribe;
import com.lb.library.DebugFlags;
import com.lb.library.MainThreadRunner;
import com.lb.library.StateDrawableUtil;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.permission.PermissionHelper;
import com.lb.library.permission.PermissionRequest;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.ActivityFuCamera;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.camera.model.style.PanelStyle;
import com.tormero.camera.model.ui.OperationItemView;
import com.tormero.camera.model.ui.TakenButton;
import com.tormero.camera.model.ui.scroll.AutoCenterLayout;
import com.tormero.camera.model.ui.scroll.OnCenterIndexChangedListener;
import com.tormero.camera.state.EmptyState;
import com.tormero.camera.utils.DialogStyles;
import com.tormero.camera.utils.ImageLoader;
import com.tormero.event.MainThreadBus;
import com.tormero.file.util.FileUtils;
import com.tormero.gallery.activity.PhotoPreviewActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;

import java.util.List;

public class MainBottomOverlay extends BaseBottomOverlay implements View.OnClickListener, OnCenterIndexChangedListener {
    /**
     * Tab strip whose centred index selects photo (0) or video (1). It stays null until
     * createRootView runs, which setRecordModel checks.
     */
    private AutoCenterLayout mAutoCenterLayout;
    private OperationItemView mGalleryItemView;
    private OperationItemView mFilterItemView;
    private OperationItemView mStickerItemView;
    private OperationItemView mBeautyItemView;


    public MainBottomOverlay(BaseActivity activity, BottomOverlayManager manager, TakenButton cameraButton) {
        super(activity, manager, cameraButton);
    }

    private void loadGalleryImage() {
        // The null check makes this a no-op before createRootView, so a bus event that arrives
        // before the view exists loads nothing.
        if (mGalleryItemView != null) {
            BackgroundExecutor.getInstance().execute(() -> {
                // The bucket id and the thumbnail path lookup run off the main thread. Only the
                // ImageLoader call, which touches a view, is posted back.
                int bucketId = FileUtils.getBucketId(CameraStorage.getSavePath());
                String thumb = ImageRepository.getInstance().getThumbnailPath(bucketId);
                MainThreadRunner.getInstance().post(() -> {
                    ImageLoader.loadGalleryThumbnail(mGalleryItemView.getImageView(), thumb);
                });
            });
        }
    }

    @Override
    protected View createRootView() {
        // Inflated with no parent, so the view is not attached here. The caller that gets it from
        // createRootView places it in a container.
        View view = mActivity.getLayoutInflater().inflate(R.layout.layout_bottom_overlay_main, null);

        mAutoCenterLayout = view.findViewById(R.id.camera_auto_scroll_view);
        mAutoCenterLayout.setOnCenterIndexChangedListener(this);
        mAutoCenterLayout.setTakenButton(mTakeButton);

        mGalleryItemView = view.findViewById(R.id.camera_gallery);
        mFilterItemView = view.findViewById(R.id.camera_filter);
        mStickerItemView = view.findViewById(R.id.camera_sticker);
        mBeautyItemView = view.findViewById(R.id.camera_beauty);

        mGalleryItemView.setOnClickListener(this);
        mFilterItemView.setOnClickListener(this);
        mStickerItemView.setOnClickListener(this);
        mBeautyItemView.setOnClickListener(this);

        // Loads the thumbnail once at creation. Later refreshes come only from the onDataChanged
        // bus handlers.
        loadGalleryImage();
        return view;
    }

    @Override
    public void explainTag(PanelStyle style, Object tag, View v) {
        if ("bottomBackground".equals(tag)) {
            // Only a transparent side colour gets the shutter background. Any other value leaves
            // the bar transparent.
            if (style.getSideColor() == Color.TRANSPARENT) {
                v.setBackground(mActivity.getResources().getDrawable(R.drawable.camera_shutter_layout_bg));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if ("galleryView".equals(tag)) {
            OperationItemView operationItemView = (OperationItemView) v;
            operationItemView.getTextView().setTextColor(style.getTextColor(style.isBottomVisible()));
            // The translucent shadow is drawn only while the bottom panel is visible. Otherwise a
            // transparent shadow colour hides it.
            operationItemView.getTextView().setShadowLayer(1f, 1f, 1f, style.isBottomVisible() ? 0x99000000 : Color.TRANSPARENT);
        } else if ("operationItemView".equals(tag)) {
            int id = v.getId();
            OperationItemView operationItemView = (OperationItemView) v;
            // Filter, sticker and beauty swap to pre-shadowed vector drawables when the bottom
            // panel is visible. Any other operation item has its icon tinted with the text colour
            // instead.
            if (R.id.camera_filter == id) {
                operationItemView.getImageView().setImageResource(style.isBottomVisible() ?
                        R.drawable.vector_filters_shadow : R.drawable.vector_filters);
                operationItemView.getTextView().setShadowLayer(1f, 1f, 1f, style.isBottomVisible() ? 0x99000000 : Color.TRANSPARENT);
            } else if (R.id.camera_sticker == id) {
                operationItemView.getImageView().setImageResource(style.isBottomVisible() ?
                        R.drawable.vector_stickers_shadow: R.drawable.vector_stickers);
                operationItemView.getTextView().setShadowLayer(1f, 1f, 1f, style.isBottomVisible() ? 0x99000000 : Color.TRANSPARENT);
            } else if (R.id.camera_beauty == id) {
                operationItemView.getImageView().setImageResource(style.isBottomVisible() ?
                        R.drawable.vector_beauty_shadow: R.drawable.vector_beauty);
                operationItemView.getTextView().setShadowLayer(1f, 1f, 1f, style.isBottomVisible() ? 0x99000000 : Color.TRANSPARENT);
            } else {
                ImageViewCompat.setImageTintList(operationItemView.getImageView(), ColorStateList.valueOf(style.getTextColor(style.isBottomVisible())));
            }
            // Runs for every operation item, whichever icon branch ran above.
            operationItemView.getTextView().setTextColor(style.getTextColor(style.isBottomVisible()));
        } else if ("autoCenterChild".equals(tag)) {
            TextView textView = (TextView) v;
            // The tab label colour is a state list built from the side panel's shadow and text
            // colours, so a tab's colour follows its view state.
            textView.setTextColor(StateDrawableUtil.createTextColorStateList(style.getShadowColor(style.isSideVisible()), style.getTextColor(style.isSideVisible())));
        }
    }

    @Override
    protected Animation getInAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    protected Animation getOutAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(300);
        return alphaAnimation;
    }

    @Override
    protected int getOverlayType() {
        return OVERLAY_MAIN;
    }

    @Override
    public void onActivityCreated() {
        super.onActivityCreated();
        // Otto delivers events to the @Subscribe methods only while this object is registered.
        MainThreadBus.getInstance().register(this);
    }

    @Override
    public void onActivityDestroyed() {
        // Unregisters before the base teardown, so no thumbnail reload starts during or after
        // destruction.
        MainThreadBus.getInstance().unregister(this);
        super.onActivityDestroyed();
    }

    @Override
    public void onCenterIndexChanged(int index, boolean fromUser) {
        // Switching to the video tab needs the record permissions first
        if (fromUser && index == 1 && !PermissionHelper.hasPermissions(mActivity, ActivityFuCamera.PERMISSIONS_RECORD)) {
            final CommenMaterialDialog.DialogParams params =
                    DialogStyles.createMaterialDialog(mActivity);
            params.message = mActivity.getString(R.string.m_permissions_camera_ask);
            PermissionHelper.requestPermissions(new PermissionRequest.Builder(mActivity, 2,
                    ActivityFuCamera.PERMISSIONS_RECORD).setDialogParams(params).build());
            return;
        }
        if (DebugFlags.DEBUG) Log.e("MainBottomOverlay", "onCenterIndexChanged: index: " + index);
        ((ActivityFuCamera) mActivity).onCenterIndexChanged(index, fromUser);
        if (mTakeButton != null) {
            mTakeButton.setRecordModel(index == 1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_gallery) {
            // A disabled thumbnail image ignores the click. Otherwise the image list of the save
            // folder's bucket loads in the background. The preview then opens at position 0 from
            // that background task.
            if (mGalleryItemView.getImageView().isEnabled()) {
                BackgroundExecutor.getInstance().execute(() -> {
                    List<ImageEntity> entities = ImageRepository.getInstance().getImages(FileUtils.getBucketId(CameraStorage.getSavePath()));
                    PhotoPreviewActivity.openPreviewActivity(mActivity, entities, 0,
                            null, true);
                });
            }
        } else if (v.getId() == R.id.camera_beauty) {
            mCameraBottomController.showBeauty(true);
        } else if (v.getId() == R.id.camera_filter) {
            mCameraBottomController.showFilter(true);
        } else if (v.getId() == R.id.camera_sticker) {
            mCameraBottomController.showSticker("sticker", true);
        }
    }

    @Subscribe
    public void onDataChanged(EmptyState emptyState) {
        loadGalleryImage();
    }

    @Subscribe
    public void onDataChanged(ImageRef imageRef) {
        loadGalleryImage();
    }

    @Subscribe
    public void onDataChanged(EmptyImageHolderT holderT) {
        loadGalleryImage();
    }

    /**
     * Programmatic mode switch: true selects tab 1 and false tab 0. The shutter is set directly
     * too, so it changes even when the tab strip is not created yet.
     */
    public void setRecordModel(boolean v) {
        if (mAutoCenterLayout != null) {
            mAutoCenterLayout.setCurrentItem(v ? 1 : 0);
        }
        if (mTakeButton != null) {
            mTakeButton.setRecordModel(v);
        }
    }

    @Override
    public void updateString() {
        // Reapplies localized labels. It does nothing until the root view exists.
        if (mRootView != null) {
            ((TextView) mRootView.findViewById(R.id.camera_photo_tab)).setText(R.string.camera_photo);
            ((TextView) mRootView.findViewById(R.id.camera_video_tab)).setText(R.string.camera_video);
            // update runs from the view's message queue after this method returns, once both tab
            // labels hold their new text.
            mAutoCenterLayout.post(new Runnable() {
                @Override
                public void run() {
                    mAutoCenterLayout.update();
                }
            });
            mGalleryItemView.getTextView().setText(R.string.camera_gallery);
            mFilterItemView.getTextView().setText(R.string.camera_filter);
            mStickerItemView.getTextView().setText(R.string.camera_sticker);
            mBeautyItemView.getTextView().setText(R.string.camera_beauty);
        }
    }
}
