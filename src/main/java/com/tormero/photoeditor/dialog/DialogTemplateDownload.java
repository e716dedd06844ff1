/*
 * Popup that shows one template's preview and mirrors its download progress, fed by callbacks that
 * DialogTemplateCategory forwards. create() passes the template through fragment arguments, and
 * onCreateView reads it back and builds the views that the callbacks later update. Each callback
 * acts only when its URL equals the template's download path. On result 0 it schedules its own
 * dismissal after four seconds; on any other result it closes at once.
 */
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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;

public class DialogTemplateDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {

    private static final String KEY_TEMPLATE = "KEY_TEMPLATE";

    private TextView tvDownloadText;
    private ProgressBar mProgressBar;

    private TemplateBean.Template template;

    /**
     * Storing the template as a Parcelable argument lets the fragment framework restore it when
     * the dialog is recreated.
     */
    public static DialogTemplateDownload create(TemplateBean.Template template) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_TEMPLATE, template);
        DialogTemplateDownload dialog = new DialogTemplateDownload();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableFactory.createRoundRectDrawable(DensityUtils.dpToPx(mActivity, 14), Color.WHITE);
    }

    /**
     * Only the dismiss button gets this listener; dismissAllowingStateLoss does not fail when the
     * host's state has already been saved.
     */
    @Override
    public void onClick(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments template stays null, and every download callback then does nothing.
        if (getArguments() != null) {
            template = getArguments().getParcelable(KEY_TEMPLATE);
        }

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_template_download, null);
        layout.findViewById(R.id.btn_dismiss).setOnClickListener(this);

        ImageView ivPreview = layout.findViewById(R.id.iv_template_preview);
        ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.CDN_EDIT_HOST + template.getPreview(), ivPreview, 8);

        tvDownloadText = layout.findViewById(R.id.tv_download_text);
        mProgressBar = layout.findViewById(R.id.progress_bar);
        return layout;
    }

    /**
     * Posted through the progress bar so it runs on the UI thread; onDestroyView removes it so it
     * cannot fire after the views are gone.
     */
    private final Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };

    @Override
    public void onDestroyView() {
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }

    @Override
    public void onDownloadStart(String url) {
        if (template != null && StringUtils.isEqual(url, template.getDownloadPath())) {
            tvDownloadText.setText(R.string.downloading);
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadProgress(String url, long progress, long total) {
        if (template != null && StringUtils.isEqual(url, template.getDownloadPath())) {
            // Scales the fraction to the bar's maximum, e.g. 30 of 120 bytes with a max of 100
            // gives 25.
            mProgressBar.setProgress((int) ((progress / (float) total) * mProgressBar.getMax()));
        }
    }

    @Override
    public void onDownloadEnd(String url, int result) {
        if (template != null && StringUtils.isEqual(url, template.getDownloadPath())) {
            if (result == 0) {
                tvDownloadText.setText(R.string.download_complete);
                mProgressBar.setProgress(100);
                // Removing before posting keeps a single pending dismissal if the end callback
                // arrives more than once.
                mProgressBar.removeCallbacks(mAutoDismissTask);
                mProgressBar.postDelayed(mAutoDismissTask, 4 * 1000);
            } else {
                // Any non-zero result closes the popup immediately.
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams params) {
        super.resetWindowLayoutParams(params);
        // Shifts the window 32 dp in the negative y direction from where the base layout places
        // it.
        params.y = -DensityUtils.dpToPx(mActivity, 32);
    }
}
