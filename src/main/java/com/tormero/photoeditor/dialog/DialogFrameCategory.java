/*
 * Shows a bottom sheet with one category's frames in a grid, and manages downloading frames on
 * demand. Each cell either loads a built-in preview or fills in the frame's download, save and
 * unzip paths, checks its download state, and draws a progress overlay. Tapping a cell that is not
 * downloaded starts the download and can open a progress dialog. Tapping a ready cell, or
 * finishing a download and unzip, dismisses the sheet and posts a FrameSelectEvent on the
 * main-thread bus. Cells act as download listeners, drop callbacks for other paths, and forward
 * the rest to the shared progress dialog.
 */
package com.tormero.photoeditor.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseBottomSheetDialog;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadTaskManager;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.event.FrameDialogDismissEvent;
import com.tormero.photoeditor.model.event.FrameSelectEvent;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class DialogFrameCategory extends BaseBottomSheetDialog implements View.OnClickListener {
    /**
     * The most recently opened progress dialog, shared by every holder. Callbacks from any holder
     * are forwarded to it while it is visible, and it matches paths itself.
     */
    private DialogFrameDownload dialogDownload;

    /**
     * The frame in use when the sheet was opened. The cell whose frame equals it gets the
     * highlight drawable as its foreground.
     */
    private FrameBean.Frame currentFrame;

    private TextView tvTitle;
    private RecyclerView recyclerView;
    private FrameAdapter frameAdapter;
    /**
     * The highlight drawable is loaded once in bindView and shared by every cell.
     */
    private Drawable drawable;

    public DialogFrameCategory(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_frame_category;
    }

    @Override
    protected int getHeight() {
        // Leaves 56dp of the screen uncovered, e.g. a 2000px screen at density 3 gives 2000 - 168
        // = 1832px.
        return ScreenUtils.getScreenHeight(mActivity) - DensityUtils.dpToPx(mActivity, 56);
    }

    @Override
    protected int getBackgroundRadius() {
        return DensityUtils.dpToPx(mActivity, 16);
    }

    @Override
    protected void bindView(View view) {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        tvTitle = view.findViewById(R.id.tv_title);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Large screens get three columns and others get two.
        int spanCount = ScreenUtils.isLargeScreen(mActivity) ? 3 : 2;
        int space = DensityUtils.dpToPx(mActivity, 8);
        recyclerView.addItemDecoration(new GridSpacingDecoration(space));
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        frameAdapter = new FrameAdapter(mActivity);
        recyclerView.setAdapter(frameAdapter);
        drawable = ContextCompat.getDrawable(mActivity, R.drawable.shape_white_circeframe);
    }

    @Override
    public void dismiss() {
        // Posted before super.dismiss(), so listeners hear of every close: the close button, a tap
        // on a ready frame, and auto-select after a download.
        MainThreadBus.getInstance().post(new FrameDialogDismissEvent());
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        }
    }

    /**
     * currentFrame is set before setFrames so the rebinding cells highlight the right frame.
     * Scrolling to 0 makes each reopening start at the first item.
     */
    public void show(FrameBean.Frame currentFrame, FrameBean.Type type, List<FrameBean.Frame> list) {
        this.currentFrame = currentFrame;
        tvTitle.setText(TemplateNameResolver.getLocalizedTemplateName(mActivity, type.getType()));
        recyclerView.scrollToPosition(0);
        // The list is kept by reference, so later changes to it need another setFrames call.
        frameAdapter.setFrames(list);
        super.show();
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;

        public FrameAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(inflater.inflate(R.layout.item_frame, parent, false));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            holder.bind(frames.get(position));
        }

        /**
         * A non-empty payload only refreshes the overlay and highlight and keeps the loaded
         * preview. An empty one falls back to super, which runs the full two-argument bind.
         */
        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.refreshCheckState();
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Returns zero before the first setFrames.
            return frames == null ? 0 : frames.size();
        }
    }

    /**
     * One grid cell, also registered as the DownloadListener for its frame's path. Recycled
     * holders therefore see callbacks for frames they no longer show.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView ivPreview;
        private DownloadProgressView downloadProgressView;

        private FrameBean.Frame frame;

        public FrameHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            downloadProgressView = itemView.findViewById(R.id.download_progress_view);
            itemView.setOnClickListener(this);
        }

        /**
         * For downloadable frames, bind writes the paths onto the shared Frame object. onClick,
         * refreshCheckState and every callback depend on them, so bind must run before any of
         * those. Save and unzip paths both sit under FRAME_PATH and differ only in the flag passed
         * to getFileName.
         */
        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            if (FrameHelper.isResourceFrame(frame)) {
                ImageLoader.loadDefault(mActivity, DownloadUrls.CDN_EDIT_HOST + frame.getPreview(), ivPreview);
            } else {
                frame.setDownloadPath(DownloadUrls.CDN_EDIT_HOST + frame.getFrame());
                frame.setSavePath(DownloadUrls.FRAME_PATH +
                        FileUtils.getFileName(frame.getDownloadPath(), true));
                frame.setUnzipPath(DownloadUrls.FRAME_PATH +
                        FileUtils.getFileName(frame.getDownloadPath(), false));
                // The returned state picks the preview source.
                int state = DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath());
                // 3: already downloaded
                if (state == 3) {
                    // A local unzipped folder supplies the preview. Otherwise the remote preview
                    // is shown and the archive is unzipped, so later binds can use the local copy.
                    if (FileUtils.pathExists(frame.getUnzipPath())) {
                        ImageLoader.loadWithDefaultPlaceholder(mActivity, frame.getUnzipPath().concat("/preview"), ivPreview);
                    } else {
                        ImageLoader.loadDefault(mActivity, DownloadUrls.CDN_EDIT_HOST + frame.getPreview(), ivPreview);
                        ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                    }
                } else {
                    ImageLoader.loadDefault(mActivity, DownloadUrls.CDN_EDIT_HOST + frame.getPreview(), ivPreview);
                }
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Frames bundled as resources skip all download checks and are selected immediately.
            if (frame != null && !FrameHelper.isResourceFrame(frame)) {
                int state = DownloadHelper.startDownload(frame.getDownloadPath(),
                        frame.getSavePath());
                // 1 and 2: download still in progress
                if (state == 2 || state == 1) {
                    return;
                }
                // 0: not downloaded yet
                if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(mActivity)) {
                        // With no network, a short toast appears and nothing is started.
                        ToastUtils.showWithDuration(mActivity, R.string.no_network, 500);
                        return;
                    }

                    // The overlay switches to state 1 at once, before the first callback arrives.
                    downloadProgressView.setState(1);
                    DownloadHelper.downloadUpdateResumable(frame.getDownloadPath(),
                            frame.getSavePath(), true, this);
                    // The progress dialog opens only when PhotoEditorManager.enabled is set. It is
                    // stored in the outer field so this holder's callbacks reach it.
                    if (PhotoEditorManager.enabled) {
                        dialogDownload = DialogFrameDownload.create(frame);
                        dialogDownload.show(mActivity.getSupportFragmentManager(),
                                dialogDownload.getTag());
                    }
                    // Selection waits for onDownloadEnd, which unzips and then selects.
                    return;
                }

                // A downloaded frame is selected only when unzipIfNeeded returns true.
                if (!ZipUtils.unzipIfNeeded(frame.getSavePath(), frame.getUnzipPath())) {
                    return;
                }
            }
            // dismiss() runs first, so FrameDialogDismissEvent is posted before FrameSelectEvent.
            dismiss();
            MainThreadBus.getInstance().post(new FrameSelectEvent(frame));
        }

        @Override
        public void onDownloadEnd(final String path, int result) {
            // Drops callbacks whose path differs from the current frame's download path, e.g.
            // after this holder was rebound.
            if (frame == null || frame.getDownloadPath() == null ||
                    !frame.getDownloadPath().equals(path)) {
                return;
            }
            // Result 2 resets the overlay and shows the update dialog. Result 0 sets the overlay
            // to 3 and unzips. Any other result resets the overlay to 0.
            if (result == 2) {
                downloadProgressView.setState(0);
                DownloadHelper.showUpdateDialog(mActivity);
            } else if (result == 0) {
                downloadProgressView.setState(3);
                // Captured in a local so the selection uses the frame that finished, even if the
                // holder is rebound before the unzip completes.
                final FrameBean.Frame downloadedFrame = frame;
                ZipUtils.unzipWithCallback(frame.getSavePath(), frame.getUnzipPath(),
                        new ZipUtils.UnzipCallback() {
                            @Override
                            public void onUnzipFinished() {
                                // Auto-selects only inside a BaseEditorActivity and only if the
                                // task manager still reports the path as downloaded.
                                // MainThreadRunner makes dismiss and the event post run on the
                                // main thread.
                                if (mActivity instanceof BaseEditorActivity &&
                                        DownloadTaskManager.getInstance().isDownloaded(path)) {
                                    MainThreadRunner.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismiss();
                                            MainThreadBus.getInstance().post(new FrameSelectEvent(downloadedFrame));
                                        }
                                    });
                                }
                            }
                        });
            } else {
                downloadProgressView.setState(0);
            }
            // Forwarded after local handling, and the dialog repeats the path check.
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadEnd(path, result);
            }
        }

        @Override
        public void onDownloadProgress(final String path, final long loadedBytes, final long totalBytes) {
            if (frame == null || frame.getDownloadPath() == null ||
                    !frame.getDownloadPath().equals(path)) {
                return;
            }
            downloadProgressView.setState(2);
            // Passes a 0..1 fraction, e.g. 250 of 1000 bytes gives 0.25.
            downloadProgressView.setProgress((float) loadedBytes / totalBytes);
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadProgress(path, loadedBytes, totalBytes);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (frame == null || frame.getDownloadPath() == null ||
                    !frame.getDownloadPath().equals(path)) {
                return;
            }
            downloadProgressView.setState(2);
            downloadProgressView.setProgress(0);
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadStart(path);
            }
        }

        /**
         * Re-reads the download state into the overlay, re-attaches this holder as listener for
         * the path, and hides the overlay once the state is 3. It dereferences frame, so it must
         * run after bind.
         */
        public void refreshCheckState() {
            if (!FrameHelper.isResourceFrame(frame)) {
                int state = DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath());
                downloadProgressView.setState(state);
                DownloadManager.attachListener(frame.getDownloadPath(), this);
                downloadProgressView.setVisibility(state == 3 ?
                        View.GONE : View.VISIBLE);
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }
            ((FrameLayout) itemView).setForeground(frame.equals(currentFrame) ? drawable : null);
        }
    }
}
