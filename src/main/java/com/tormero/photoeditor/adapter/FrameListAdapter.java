/*
 * Lays out frame categories as alternating rows: each even position is a category title and the
 * odd position after it is a horizontal strip of that category's frames, each strip backed by its
 * own nested thumbnail adapter. Tapping a thumbnail either selects the frame through FrameSelector
 * or, for a frame that has to be downloaded, starts the download and shows its progress on the
 * thumbnail and, when PhotoEditorManager.enabled is set, in a dialog. After a successful download
 * the archive is unzipped and the frame may be selected automatically. A "check" refresh travels
 * from the outer list to each strip and then to each thumbnail, redrawing only download state and
 * the selection border.
 */
package com.tormero.photoeditor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.MainThreadRunner;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseEditorActivity;
import com.tormero.photoeditor.dialog.DialogFrameCategory;
import com.tormero.photoeditor.dialog.DialogFrameDownload;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadManager;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.List;

public class FrameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private FrameBean frameBean;
    private FrameSelector selector;
    /**
     * Shared by all thumbnail holders: created when a click starts a download and replaced by each
     * later one; download callbacks forward to it only while it is visible.
     */
    private @Nullable
    DialogFrameDownload downloadDialog;
    /**
     * One drawable loaded at construction and set as the foreground of whichever thumbnail matches
     * the selected frame.
     */
    private Drawable selectedForeground;
    /**
     * Created on the first title click and reused afterwards.
     */
    private DialogFrameCategory categoryDialog;

    public FrameListAdapter(AppCompatActivity activity, FrameSelector selector) {
        this.activity = activity;
        this.selector = selector;
        this.selectedForeground = ContextCompat.getDrawable(activity, AppResources.DrawableRes.frame_selected_foreground);
    }

    public void refreshChecks() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void setFrameBean(FrameBean frameBean) {
        // Replacing the bean rebuilds all rows, since both the row count and each row's category
        // come from it.
        this.frameBean = frameBean;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Two rows per category, a title and a strip; with 3 types the count is 6, and with no
        // bean the list is empty.
        return frameBean == null ? 0 : frameBean.getTypes().size() * 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions are titles (type 0) and odd positions strips (type 1); position 5 is the
        // strip of category 5 / 2 = 2.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((FrameTitleHolder) holder).bind(position);
        } else {
            ((FrameTypeHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Titles have no check state, so a payload is only acted on for strips, which pass it
            // down to their thumbnails.
            if (getItemViewType(position) == 1) {
                ((FrameTypeHolder) holder).refreshChecks();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type from getItemViewType picks the layout, so holders of one kind are never
        // bound at a position of the other.
        return viewType == 0 ? new FrameTitleHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_frame_title, parent, false))
                : new FrameTypeHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_frame_type, parent, false));
    }

    public interface FrameSelector {
        void setSelectedFrame(FrameBean.Frame frame);

        FrameBean.Frame getSelectedFrame();
    }

    private class FrameTypeHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private FrameThumbAdapter thumbAdapter;
        private FrameBean.Type type;

        public FrameTypeHolder(@NonNull View itemView) {
            super(itemView);
            this.recyclerView = itemView.findViewById(AppResources.IdRes.recycler_view);
            // 8 dp converted to pixels for the current screen density and used for the spacing
            // passed to the decoration.
            int decoration = DensityUtils.dp2px(activity, 8.0F);
            recyclerView.addItemDecoration(new SpaceItemDecoration(decoration, true, false, decoration, decoration));
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // Each strip holder owns one thumbnail adapter for its lifetime; rebinding only swaps
            // the frame list inside it.
            thumbAdapter = new FrameThumbAdapter(activity);
            recyclerView.setAdapter(thumbAdapter);
        }

        public void refreshChecks() {
            thumbAdapter.refreshChecks();
        }

        public void bind(int position) {
            // Integer division maps the strip row back to its category: row 3 uses types.get(1),
            // the same category as the title at row 2.
            type = frameBean.getTypes().get(position / 2);
            thumbAdapter.setFrames(FrameHelper.filterFramesByType(frameBean, type.getType()));
        }
    }

    private class FrameTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvTitle;
        private FrameBean.Type type;

        public FrameTitleHolder(@NonNull View itemView) {
            super(itemView);
            this.tvTitle = itemView.findViewById(AppResources.IdRes.tv_title);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            type = frameBean.getTypes().get(position / 2);
            tvTitle.setText(TemplateNameResolver.getLocalizedTemplateName(activity, type.getType()));
        }

        @Override
        public void onClick(View v) {
            // 显示画框宫格弹窗
            if (categoryDialog == null) {
                categoryDialog = new DialogFrameCategory(activity);
            }
            // Skipped while the dialog is already open so repeated taps do not reopen it; it
            // receives the current selection, this title's category and that category's frames.
            if (!categoryDialog.isShowing()) {
                categoryDialog.show(selector.getSelectedFrame(), type, FrameHelper.filterFramesByType(frameBean, type.getType()));
            }
        }
    }

    private class FrameThumbAdapter extends RecyclerView.Adapter<FrameHolder> {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;

        /**
         * The inflater comes from the outer adapter's activity, which is what the strip holder
         * passes in.
         */
        public FrameThumbAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @NonNull
        @Override
        public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameHolder(inflater.inflate(AppResources.LayoutRes.item_frame, parent, false));
        }

        public void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
            holder.bind(frames.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position, @NonNull List<Object> payloads) {
            // Same payload rule as the outer list: a payload only refreshes download state and the
            // border, without reloading the preview.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public int getItemCount() {
            // frames stays null until the owning strip is first bound, so an unbound strip shows
            // no items.
            return frames == null ? 0 : frames.size();
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    /**
     * Binds one frame thumbnail and also receives download callbacks for that frame's archive;
     * since holders are recycled and rebound, each callback first checks that its URL matches the
     * frame currently bound.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView ivPreview;
        private DownloadProgressView downloadProgressView;
        private FrameBean.Frame frame;

        public FrameHolder(@NonNull View itemView) {
            super(itemView);
            this.ivPreview = itemView.findViewById(AppResources.IdRes.iv_preview);
            this.downloadProgressView = itemView.findViewById(AppResources.IdRes.download_progress_view);
            itemView.setOnClickListener(this);
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;

            // Resource frames need no download: only their preview image is loaded from the CDN
            // host.
            if (FrameHelper.isResourceFrame(frame)) {
                ImageLoader.loadDefault(activity, DownloadUrls.cdnEditHost+ frame.getPreview(), ivPreview);
            } else {
                // Download URL, archive path and unzip path are all derived from the frame's file
                // path on each bind; the same download path yields one name with the true flag for
                // the saved archive and one with the false flag for the unzip directory under
                // framePath.
                frame.setDownloadPath(DownloadUrls.cdnEditHost + frame.getFrame());
                frame.setSavePath(DownloadUrls.framePath + FileUtils.getFileName(frame.getDownloadPath(), true));
                frame.setUnzipPath(DownloadUrls.framePath + FileUtils.getFileName(frame.getDownloadPath(), false));
                // The returned state uses the same codes as in onClick, where 3 means the archive
                // is already downloaded.
                int downloadState = DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath());
                if (downloadState == 3) {
                    // A downloaded archive that has not been extracted yet shows the remote
                    // preview and starts the unzip, so a later bind can load the local preview
                    // once the unzip path exists.
                    if (FileUtils.pathExists(frame.getUnzipPath())) {
                        ImageLoader.loadWithDefaultPlaceholder(activity, frame.getUnzipPath()+"/preview", ivPreview);
                    } else {
                        ImageLoader.loadDefault(activity, DownloadUrls.cdnEditHost + frame.getPreview(), ivPreview);
                        ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                    }
                } else {
                    ImageLoader.loadDefault(activity, DownloadUrls.cdnEditHost + frame.getPreview(), ivPreview);
                }
            }
            // Each bind ends with the check refresh so the download indicator and border match the
            // current state.
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // A resource frame, or a null frame, goes straight to selection below; any other frame
            // reaches it only when its state is not 0, 1 or 2 and its archive is already unzipped.
            if (frame != null && !FrameHelper.isResourceFrame(frame)) {
                // 下载状态：0 未下载，1、2 下载中，3 已下载
                int state = DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath());
                switch (state) {
                    case 0:
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            // Shows the in-progress state right away, before the first callback
                            // arrives.
                            downloadProgressView.setState(1);
                            // This holder is the listener, so progress is drawn into whatever
                            // frame it is bound to when each callback fires; the URL check in the
                            // callbacks stops a rebound holder from showing another frame's
                            // progress.
                            DownloadHelper.downloadUpdateResumable(frame.getDownloadPath(), frame.getSavePath(), true, this);
                            if (PhotoEditorManager.enabled) {
                                downloadDialog = DialogFrameDownload.create(frame);
                                downloadDialog.show(activity.getSupportFragmentManager(), downloadDialog.getTag());
                            }
                        } else {
                            // Toast shown for 500 ms.
                            ToastUtils.showWithDuration(activity, AppResources.StringRes.network_unavailable, 500);
                        }
                        // Starting a download never selects the frame here; selection can happen
                        // later from onDownloadEnd if shouldApply allows it.
                        return;
                    case 1:
                    case 2:
                        return;
                    default:
                        // A downloaded archive that is not unzipped yet cannot be selected, so the
                        // tap is ignored.
                        if (!ZipUtils.isUnzipped(frame.getSavePath(), frame.getUnzipPath())) {
                            return;
                        }
                        break;
                }
            }
            selector.setSelectedFrame(frame);
        }

        public void refreshCheckState() {
            // Resource frames keep this false, which hides the download indicator.
            boolean download = false;
            if (!FrameHelper.isResourceFrame(frame)) {
                int downloadState = DownloadHelper.startDownload(frame.getDownloadPath(), frame.getSavePath());
                downloadProgressView.setState(downloadState);
                // Registers this holder for the frame's download URL on each bind and refresh, so
                // a recycled holder keeps receiving callbacks for the frame it now shows.
                com.tormero.download.DownloadManager.attachListener(frame.getDownloadPath(), this);
                download = downloadState != 3;
            }
            // The indicator is visible for every state other than 3 and hidden once the archive is
            // downloaded.
            downloadProgressView.setVisibility(download ? View.VISIBLE : View.GONE);

            // 设置边框
            if (frame.equals(selector.getSelectedFrame())) {
                ((FrameLayout) itemView).setForeground(selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            // Callbacks for a URL other than the bound frame's are dropped.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);

                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadStart(url);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long currentByte, long totalByte) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                downloadProgressView.setState(2);
                // Fraction of bytes received; 250 of 1000 bytes gives 0.25. With totalByte 0 the
                // float division yields Infinity, or NaN when currentByte is also 0.
                downloadProgressView.setProgress((float) currentByte / totalByte);

                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadProgress(url, currentByte, totalByte);
                }
            }
        }

        @Override
        public void onDownloadEnd(final String url, int statusCode) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                // Status 2 resets the indicator and shows the update dialog; status 0 marks the
                // frame downloaded and unzips it; any other status resets the indicator to not
                // downloaded.
                if (statusCode == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                } else if (statusCode == 0) {
                    downloadProgressView.setState(3);
                    // Captured in a final local because the holder can be rebound to another frame
                    // before the unzip callback runs.
                    final FrameBean.Frame downloadedFrame = frame;
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath(), new ZipUtils.UnzipCallback() {
                        @Override
                        public void onUnzipFinished() {
                            // Auto-selection happens only inside a BaseEditorActivity and only if
                            // the download manager reports that this URL should still be applied;
                            // it is posted through MainThreadRunner so the selection runs on the
                            // main thread.
                            if (activity instanceof BaseEditorActivity) {
                                if (DownloadManager.getInstance().shouldApply(url)) {
                                    MainThreadRunner.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selector.setSelectedFrame(downloadedFrame);
                                        }
                                    });
                                }
                            }
                        }
                    });
                } else {
                    downloadProgressView.setState(0);
                }

                // The dialog is told after the holder has updated its own indicator.
                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadEnd(url, statusCode);
                }
            }
        }
    }
}
