/*
 * Shows a small dialog with one frame's preview and a progress bar for that frame's download. The
 * frame travels in the arguments Bundle from create and is read back in onCreateView. Download
 * callbacks come from outside, such as DialogFrameCategory, and are ignored unless the path equals
 * the frame's download path. On result 0 it shows the completed text, fills the bar and closes
 * itself 4 seconds later. Any other result closes it at once.
 */
package com.tormero.photoeditor.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.StringUtils;
import com.tormero.base.activity.BDialog;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;

public class DialogFrameDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    private static final String KEY_FRAME = "KEY_FRAME";
    private ProgressBar mProgressBar;
    private TextView tvDownloadText;

    private FrameBean.Frame frame;

    /**
     * Posted on the progress bar so onDestroyView can cancel it. dismissAllowingStateLoss lets it
     * run even after the host state is saved.
     */
    private final Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * The frame is stored as a Parcelable argument so a recreated fragment gets it back.
     * onCreateView dereferences frame, so instances must come from this factory.
     */
    public static DialogFrameDownload create(FrameBean.Frame frame) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAME, frame);
        DialogFrameDownload fragment = new DialogFrameDownload();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableFactory.createRoundRectDrawable(DensityUtils.dpToPx(mActivity, 14), -1);
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams params) {
        super.resetWindowLayoutParams(params);
        // Moves the window 32dp up from its default position.
        params.y = -DensityUtils.dpToPx(mActivity, 32);
    }

    @Override
    public void onClick(View v) {
        // Closes only this dialog; nothing here stops the download.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            frame = getArguments().getParcelable(KEY_FRAME);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frame_download, null);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        ImageView ivPreview = view.findViewById(R.id.iv_download_preview);
        ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.CDN_EDIT_HOST + frame.getPreview(), ivPreview, 8);
        tvDownloadText = view.findViewById(R.id.tv_download_text);
        mProgressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onDestroyView() {
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }

    @Override
    public void onDownloadEnd(String path, int result) {
        if (frame == null || !StringUtils.isEqual(path, frame.getDownloadPath())) {
            return;
        }
        if (result == 0) {
            tvDownloadText.setText(R.string.download_complete);
            mProgressBar.setProgress(100);
            // Clears any pending task before posting, so repeated success callbacks leave a single
            // 4000ms timer.
            mProgressBar.removeCallbacks(mAutoDismissTask);
            mProgressBar.postDelayed(mAutoDismissTask, 4000);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDownloadProgress(String path, long loadedBytes, long totalBytes) {
        if (frame == null || !StringUtils.isEqual(path, frame.getDownloadPath())) {
            return;
        }
        // Scales to the bar's max, e.g. 300 of 1200 bytes with max 100 gives 25.
        mProgressBar.setProgress((int) (loadedBytes / (float) totalBytes * mProgressBar.getMax()));
    }

    @Override
    public void onDownloadStart(String path) {
        if (frame == null || !StringUtils.isEqual(path, frame.getDownloadPath())) {
            return;
        }
        tvDownloadText.setText(R.string.downloading);
        // Resets the bar for a fresh start.
        mProgressBar.setProgress(0);
    }
}
