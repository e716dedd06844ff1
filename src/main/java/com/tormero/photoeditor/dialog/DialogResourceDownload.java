/*
 * Shows a small dialog with a resource group's background preview and a progress bar for that
 * group's download, reusing the frame download layout. The group travels in the arguments Bundle
 * from create and is read back in onCreateView. Callbacks are matched against the group name
 * rather than a URL or file path, so the download must be reported under that name. On result 0 it
 * shows the completed text, fills the bar and closes itself after 4 seconds. Other results close
 * it immediately.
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
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;

public class DialogResourceDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    private static final String KEY_GROUP_BEAN = "KEY_GROUP_BEAN";
    private ProgressBar mProgressBar;
    private TextView tvDownloadText;

    private ResourceBean.GroupBean resource;

    /**
     * Posted on the progress bar so onDestroyView can remove it. dismissAllowingStateLoss lets it
     * run after the host state is saved.
     */
    private final Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    /**
     * Instances must come from this factory, because onCreateView dereferences the resource read
     * from the arguments.
     */
    public static DialogResourceDownload create(ResourceBean.GroupBean resource) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_GROUP_BEAN, resource);
        DialogResourceDownload fragment = new DialogResourceDownload();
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
        // Closes only the dialog; nothing here cancels the download.
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            resource = getArguments().getParcelable(KEY_GROUP_BEAN);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frame_download, null);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        ImageView ivPreview = view.findViewById(R.id.iv_download_preview);
        // The preview comes from the group's background URL on the CDN host.
        ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.CDN_EDIT_HOST + resource.getGroup_bg_url(), ivPreview, 8);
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
        // Only events whose path equals the group name apply here.
        if (resource == null || !StringUtils.isEqual(path, resource.getGroup_name())) {
            return;
        }
        if (result == 0) {
            tvDownloadText.setText(R.string.download_complete);
            mProgressBar.setProgress(100);
            // Clears any pending task before posting, so repeated success callbacks keep a single
            // 4000ms timer.
            mProgressBar.removeCallbacks(mAutoDismissTask);
            mProgressBar.postDelayed(mAutoDismissTask, 4000);
        } else {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDownloadProgress(String path, long loadedBytes, long totalBytes) {
        if (resource == null || !StringUtils.isEqual(path, resource.getGroup_name())) {
            return;
        }
        // Scales to the bar's max, e.g. 300 of 1200 bytes with max 100 gives 25.
        mProgressBar.setProgress((int) (loadedBytes / (float) totalBytes * mProgressBar.getMax()));
    }

    @Override
    public void onDownloadStart(String path) {
        if (resource == null || !StringUtils.isEqual(path, resource.getGroup_name())) {
            return;
        }
        tvDownloadText.setText(R.string.downloading);
        // Resets the bar for a fresh start.
        mProgressBar.setProgress(0);
    }
}
