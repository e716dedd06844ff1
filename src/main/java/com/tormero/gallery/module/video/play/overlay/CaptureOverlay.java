/*
 * Shows a captured video frame above the player with close, share and save buttons. setBitmap
 * attaches the overlay, which stops playback if it was running, and shows the frame. Detaching
 * drops the bitmap and resumes playback only if it was playing at attach time. Saving writes a PNG
 * on a background executor, asks the media scanner to index it and then detaches on the main
 * thread. Sharing inserts the image into MediaStore and opens a chooser. The bottom bar's margin
 * is adjusted by orientation.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lb.library.DateFormatUtil;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.IoUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.ToastUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.ScreenSizeHelper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 视频截屏对话框
 */
public class CaptureOverlay extends BaseOverlay implements View.OnClickListener {

    private ImageView mImageView;
    private LinearLayout mBottomLayout;

    private Bitmap mBitmap;

    private boolean mPlayingWhenShow;

    public CaptureOverlay(VideoPlayActivity context) {
        super(context);
    }

    private void saveBitmap(Bitmap bitmap) {
        // The tip string is read before the job is queued and then used on the background thread.
        final String tip = mActivity.getString(R.string.video_save_to);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    // The file name is a timestamp with second precision under DCIM/Screenshots on
                    // external storage.
                    String time = DateFormatUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss");
                    String filePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath() + "/DCIM/Screenshots/" + time + ".png";

                    FileUtils.createFile(filePath, true);
                    File file = new File(filePath);
                    fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                    //发送广播，通知系统媒体库保存文件
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(file));
                    mActivity.sendBroadcast(intent);
                    ToastUtils.showShort(mActivity, tip + filePath);

                    // Detaching touches views, so it is posted to the main thread. The overlay
                    // closes only after a successful save.
                    MainThreadRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            detachFromWindow();
                        }
                    });
                } catch (Exception e) {
                    // Any failure shows a toast and leaves the overlay open.
                    ToastUtils.showShort(mActivity, R.string.screenshot_failed);
                } finally {
                    // The stream is closed on both the success and the failure paths.
                    IoUtils.closeQuietly(fos);
                }
            }
        });
    }

    private void shareBitmap(Bitmap bitmap) {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // insertImage returns null if it fails, and Uri.parse then throws. That
                    // exception, like any failure to start the chooser, is caught silently, and
                    // the overlay stays open either way.
                    String bitmapUrl = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, null, null);
                    Uri uri = Uri.parse(bitmapUrl);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent = Intent.createChooser(intent, mActivity.getString(R.string.share));
                    mActivity.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void attachToWindow() {
        super.attachToWindow();
        // The assignment inside the condition records whether playback was running before stopping
        // it; detachFromWindow reads that flag later.
        if (mPlayingWhenShow = PlaybackManager.getInstance().isPlaying()) {
            PlaybackManager.getInstance().stopPlayback();
        }
    }

    @Override
    protected View createRootView() {
        View root = mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_capture, null);

        mImageView = (ImageView) root.findViewById(R.id.video_capture_image);
        mBottomLayout = (LinearLayout) root.findViewById(R.id.layout_capture_bottom);
        root.findViewById(R.id.video_capture_close).setOnClickListener(this);
        root.findViewById(R.id.video_capture_share).setOnClickListener(this);
        root.findViewById(R.id.video_capture_save).setOnClickListener(this);
        setBottomLayout(mBottomLayout);
        return root;
    }

    @Override
    public void detachFromWindow() {
        super.detachFromWindow();
        mBitmap = null;
        if (mImageView != null) {
            mImageView.setImageDrawable(null);
        }
        // Playback resumes only if it was running when the overlay was attached.
        if (mPlayingWhenShow) {
            PlaybackManager.getInstance().playCurrent();
        }
    }

    @Override
    protected boolean interceptTouchEvent() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_capture_close) {
            detachFromWindow();
        } else if (id == R.id.video_capture_share) {
            // Share and save use the bitmap stored by setBitmap.
            shareBitmap(mBitmap);

        } else if (id == R.id.video_capture_save) {
            saveBitmap(mBitmap);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mBottomLayout != null) {
            setBottomLayout(mBottomLayout);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        // A null bitmap only shows an error toast, and the overlay is not attached.
        if (bitmap == null) {
            ToastUtils.showShort(mActivity, R.string.video_cut_error);
        } else {
            attachToWindow();
            mBitmap = bitmap;
            // mImageView is assigned only in createRootView, so that method must have run before
            // this line.
            mImageView.setImageBitmap(bitmap);
        }
    }

    public void setBottomLayout(LinearLayout bottomLayout) {
        boolean isPortrait = mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();

        // In portrait the bottom margin is the status bar height plus 24dp; in landscape it is
        // just 24dp. At density 3 with a 72px status bar, portrait gives 144px.
        lp.bottomMargin = isPortrait ? (ScreenSizeHelper.getStatusBarHeight((Context) mActivity) + DensityUtils.dp2px(mActivity, 24)) : DensityUtils.dp2px(mActivity, 24);

        bottomLayout.setLayoutParams(lp);
    }
}
