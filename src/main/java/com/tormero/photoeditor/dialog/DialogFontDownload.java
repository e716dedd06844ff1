package com.tormero.photoeditor.dialog;

import android.graphics.Color;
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
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.FontEntity;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;

public class DialogFontDownload extends BDialog<BaseActivity> implements View.OnClickListener,
    DownloadListener {

    private static final String KEY_FONT = "KEY_FONT";

    private TextView tvDownloadText;
    private ProgressBar mProgressBar;
    private FontEntity fontEntity;

    /**
     * Posted on the progress bar after a successful download; it uses dismissAllowingStateLoss so
     * it still runs if the activity has already saved its state.
     */
    private final Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    public static DialogFontDownload create(FontEntity fontEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_FONT, fontEntity);
        DialogFontDownload downloadFont = new DialogFontDownload();
        downloadFont.setArguments(bundle);
        return downloadFont;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableFactory.createRoundRectDrawable(DensityUtils.dip2px(mActivity, 14f),
            Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            fontEntity = getArguments().getParcelable(KEY_FONT);
        }
        View dialogView = LayoutInflater.from(getContext())
            .inflate(AppResources.LayoutRes.dialog_font_download, null);
        dialogView.findViewById(AppResources.IdRes.btn_dismiss).setOnClickListener(this);
        ImageView ivFontThumb = dialogView.findViewById(AppResources.IdRes.iv_font_thumb);
        // The thumbnail URL is the CDN host followed by the font's thumb path; fontEntity must
        // have come through create(), since it is dereferenced here.
        ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.cdnEditHost + fontEntity.getThumbPath(), ivFontThumb ,8);

        tvDownloadText = dialogView.findViewById(AppResources.IdRes.tv_download_text);
        mProgressBar = dialogView.findViewById(AppResources.IdRes.progress_download);

        return dialogView;
    }

    /**
     * The dialog has a single clickable button, so any click closes it.
     */
    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending auto-dismiss so it cannot run after the view has been torn down.
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }

    @Override
    public void onDownloadEnd(String path, int result) {
        // Callbacks for other paths are ignored, since other downloads may report to this listener
        // too.
        if (fontEntity != null && StringUtils.isEqual(path, fontEntity.getDownloadPath())) {
            // A result of 0 is handled as success; any other result closes the dialog immediately.
            if (result == 0) {
                tvDownloadText.setText(AppResources.StringRes.font_download_complete);
                mProgressBar.setProgress(100);
                // Clearing before posting keeps at most one auto-dismiss pending if the end
                // callback arrives twice.
                mProgressBar.removeCallbacks(mAutoDismissTask);
                mProgressBar.postDelayed(mAutoDismissTask, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onDownloadProgress(String path, long downloadLength, long requestLength) {
        if (fontEntity != null && StringUtils.isEqual(path, fontEntity.getDownloadPath())) {
            // Float division keeps the fraction from truncating to 0; 512 of 2048 bytes with a max
            // of 100 gives 25.
            mProgressBar.setProgress(
                (int) (downloadLength / (float) requestLength * mProgressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String path) {
        if (fontEntity != null && StringUtils.isEqual(path, fontEntity.getDownloadPath())) {
            tvDownloadText.setText(AppResources.StringRes.font_downloading);
            // Resets the bar for this download and shows the in-progress text.
            mProgressBar.setProgress(0);
        }
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams params) {
        super.resetWindowLayoutParams(params);
        params.y = -DensityUtils.dip2px(mActivity, 32f);
    }
}
