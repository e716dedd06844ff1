/*
 * Shows a sticker's icon with a progress bar and status text while that sticker downloads. create
 * packs the sticker into the arguments, and onCreateView reads it back, builds the view and
 * registers the dialog as a download listener. Each download callback acts only when
 * StickerDownloads.matchesItem accepts its resource id for this sticker, updating the text and
 * bar. The end callback either schedules an automatic dismiss or closes the dialog at once, and
 * the close button dismisses it too.
 */
package com.tormero.camera.dialog;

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
import com.tormero.base.activity.BDialog;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.model.download.StickerDownloads;
import com.tormero.camera.utils.ImageLoader;
import com.tormero.download.DownloadListener;
import com.tormero.face.entity.StickerItem;

public class DialogStickerDownload extends BDialog<BaseActivity> implements View.OnClickListener, DownloadListener {
    public static final String KEY_STICKER_ITEM = "KEY_STICKER_ITEM";
    private StickerItem mStickerItem;
    /**
     * Posted on the progress bar after a successful download. It is removed in onDestroyView and
     * before each repost, so at most one is pending.
     */
    private final Runnable mAutoDismissTask = new Runnable() {
        @Override
        public void run() {
            dismissAllowingStateLoss();
        }
    };
    private TextView mDownloadTextView;
    private ProgressBar mProgressBar;

    public static DialogStickerDownload create(StickerItem sticker) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_STICKER_ITEM, sticker);
        DialogStickerDownload dialog = new DialogStickerDownload();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableFactory.createRoundRectDrawable(DensityUtils.dp2px(mActivity, 14.0F), Color.WHITE);
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the sticker passed in by create; without arguments mStickerItem keeps its current
        // value, which is null on a fresh dialog.
        if (getArguments() != null) {
            mStickerItem = getArguments().getParcelable(KEY_STICKER_ITEM);
        }
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sticker_download, null);
        view.findViewById(R.id.close_dialog).setOnClickListener(this);
        ImageLoader.loadStickerIcon((ImageView) view.findViewById(R.id.effect_icon), mStickerItem, 1);
        mDownloadTextView = view.findViewById(R.id.download_text_view);
        mProgressBar = view.findViewById(R.id.download_progress_bar);
        // Registers for download callbacks; the matching removal is in onDestroyView, so callbacks
        // stop once the views are torn down.
        StickerDownloads.addListener(this);
        return view;
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams layoutParams) {
        super.resetWindowLayoutParams(layoutParams);
        // Applies a negative vertical offset of 32dp on top of the base layout params.
        layoutParams.y = -DensityUtils.dp2px(mActivity, 32.0F);
    }

    @Override
    public void onDestroyView() {
        StickerDownloads.removeListener(this);
        mProgressBar.removeCallbacks(mAutoDismissTask);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // If the base start throws, the dialog dismisses itself instead of letting the exception
        // escape.
        try {
            super.onStart();
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDownloadProgress(String resourceId, long bytesWritten, long bytesSize) {
        if (StickerDownloads.matchesItem(resourceId, mStickerItem)) {
            // Scales the byte fraction to the bar's maximum: 512 of 1024 bytes with a max of 100
            // gives 50. The float multiply keeps the division from truncating to 0.
            mProgressBar.setProgress((int) ((bytesWritten / (bytesSize * 1.F)) * mProgressBar.getMax()));
        }
    }

    @Override
    public void onDownloadStart(String resourceId) {
        if (StickerDownloads.matchesItem(resourceId, mStickerItem)) {
            mDownloadTextView.setText(R.string.effect_downloading);
            mProgressBar.setProgress(0);
        }
    }

    @Override
    public void onDownloadEnd(String resourceId, int status) {
        if (StickerDownloads.matchesItem(resourceId, mStickerItem)) {
            // The text switches to downloaded whatever the status. Status 0 fills the bar and
            // schedules dismissal 4000 ms later; any other status closes the dialog right away.
            mDownloadTextView.setText(R.string.effect_downloaded);
            if (status == 0) {
                mProgressBar.setProgress(100);
                mProgressBar.removeCallbacks(mAutoDismissTask);
                mProgressBar.postDelayed(mAutoDismissTask, 4000);
            } else {
                dismissAllowingStateLoss();
            }
        }
    }
}
