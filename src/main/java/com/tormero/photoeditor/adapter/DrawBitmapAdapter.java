/*
 * Lists bitmap pen styles, some bundled as assets and some fetched online as zip archives, and
 * reports taps to a listener that holds the selected style. For online styles, bind, click and
 * refreshCheckState each read the style's state from DownloadHelper.startDownload. A tap on a
 * style that is not downloaded starts a resumable download with the holder as its listener. The
 * holder's download callbacks then drive the DownloadProgressView and unzip the archive on
 * success. A tap on a ready style reports it to the listener, then refreshes every item through
 * the "check" payload, which redraws only the progress view and the outline.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.AppResources.ColorRes;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.StringRes;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.draw.BitmapPenStyle;
import com.tormero.photoeditor.view.square.SquareFrameLayout;

import java.util.List;

public class DrawBitmapAdapter extends RecyclerView.Adapter<DrawBitmapAdapter.BitmapHolder> {
    /**
     * Outline with a 2dp stroke and 4dp corners, set as the foreground of the selected item.
     */
    private GradientDrawable checkedDrawable;
    private AppCompatActivity activity;
    /**
     * Read only; its size is the item count and its order is the display order.
     */
    private List<BitmapPenStyle> bitmapStyles;
    private OnBitmapStyleSelectListener listener;

    public DrawBitmapAdapter(AppCompatActivity activity, List<BitmapPenStyle> bitmapStyles, OnBitmapStyleSelectListener listener) {
        this.activity = activity;
        this.bitmapStyles = bitmapStyles;
        this.listener = listener;

        checkedDrawable = new GradientDrawable();
        checkedDrawable.setStroke(DensityUtils.dpToPx(activity, 2f), ContextCompat.getColor(activity, ColorRes.colorPrimary));
        checkedDrawable.setCornerRadius(DensityUtils.dpToPx(activity, 4f));
    }

    @Override
    public BitmapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BitmapHolder(LayoutInflater.from(activity).inflate(LayoutRes.itemBitmap, parent, false));
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, int position, List<Object> payloads) {
        // A non-empty payload from refreshCheckStates updates only the progress view and the
        // outline and keeps the loaded thumbnail.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, int position) {
        holder.bind(position);
    }

    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public int getItemCount() {
        return bitmapStyles.size();
    }

    public interface OnBitmapStyleSelectListener {
        void onBitmapStyleSelected(BitmapPenStyle bitmapStyle);

        BitmapPenStyle getSelectedBitmapStyle();
    }

    // download states: 0 not downloaded, 1 waiting, 2 downloading, 3 downloaded
    class BitmapHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private SquareFrameLayout frameLayout;
        private ImageView thumb;
        private DownloadProgressView downloadProgressView;
        /**
         * The style this holder shows. Download callbacks compare its download path with the event
         * id, so a recycled holder ignores events for a style it no longer shows.
         */
        private BitmapPenStyle bitmapPenStyle;

        public BitmapHolder(View itemView) {
            super(itemView);
            frameLayout = itemView.findViewById(IdRes.frameLayout);
            thumb = itemView.findViewById(IdRes.thumb);
            downloadProgressView = itemView.findViewById(IdRes.downloadProgressView);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            bitmapPenStyle = bitmapStyles.get(position);
            if (bitmapPenStyle.isOnline()) {
                // The returned value is read as a download state. Until it is 3, only the remote
                // preview image is available.
                int state = DownloadHelper.startDownload(bitmapPenStyle.getDownloadPath(), bitmapPenStyle.getSavePath());
                if (state != 3) {
                    ImageLoader.loadWithCacheSized(activity, DownloadUrls.cdnEditHost + bitmapPenStyle.getPreview(), thumb, 5);
                } else {
                    // The archive is downloaded but not unpacked yet: the remote preview is shown
                    // for now and the archive is unzipped, so a later bind can load the local
                    // icon.
                    if (!FileUtils.pathExists(bitmapPenStyle.getUnzipPath())) {
                        ImageLoader.loadWithCacheSized(activity, DownloadUrls.cdnEditHost + bitmapPenStyle.getPreview(), thumb, 5);
                        ZipUtils.unzip(bitmapPenStyle.getSavePath(), bitmapPenStyle.getUnzipPath());
                    } else {
                        ImageLoader.loadWithSizedPlaceholder(activity, bitmapPenStyle.getUnzipPath().concat("/icon"), thumb, 5);
                    }
                }
            } else {
                // A bundled style's unzip path is relative, so it is prefixed with the asset path
                // prefix to reach its icon.
                ImageLoader.loadWithSizedPlaceholder(activity, StoragePaths.assetPathPrefix.concat(bitmapPenStyle.getUnzipPath()).concat("/icon"), thumb, 5);
            }
            // Also shows the progress view and registers the holder for download events.
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            if (bitmapPenStyle.isOnline()) {
                int state = DownloadHelper.startDownload(bitmapPenStyle.getDownloadPath(), bitmapPenStyle.getSavePath());
                // Waiting or downloading: the tap is ignored, because the progress view already
                // shows that state.
                if (state == 2 || state == 1) {
                    return;
                } else if (state == 0) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showWithDuration(activity, StringRes.toastNoNetwork, 500);
                        return;
                    } else {
                        // The waiting state is shown at once; the callbacks below later move the
                        // view to downloading, then to downloaded or back to not downloaded.
                        downloadProgressView.setState(1);
                        DownloadHelper.downloadUpdateResumable(bitmapPenStyle.getDownloadPath(), bitmapPenStyle.getSavePath(), true, this);
                        return;
                    }
                } else if (!ZipUtils.tryUnzip(bitmapPenStyle.getSavePath(), bitmapPenStyle.getUnzipPath())) {
                    return;
                }
            }
            listener.onBitmapStyleSelected(bitmapPenStyle);
            // Refreshes every item so the previous selection loses its outline.
            refreshCheckStates();
        }

        @Override
        public void onDownloadStart(String id) {
            if (bitmapPenStyle != null && bitmapPenStyle.getDownloadPath() != null && bitmapPenStyle.getDownloadPath().equals(id)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadEnd(final String id, int state) {
            if (bitmapPenStyle != null && bitmapPenStyle.getDownloadPath() != null && bitmapPenStyle.getDownloadPath().equals(id)) {
                // An end state of 2 resets the view and shows the update dialog, 0 is treated as
                // success and unpacks the archive, and any other value resets the view to not
                // downloaded.
                if (state == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                } else {
                    if (state == 0) {
                        downloadProgressView.setState(3);
                        ZipUtils.unzip(bitmapPenStyle.getSavePath(), bitmapPenStyle.getUnzipPath());
                    } else {
                        downloadProgressView.setState(0);
                    }
                }
            }
        }

        @Override
        public void onDownloadProgress(String id, long bytesSoFar, long totalBytes) {
            if (bitmapPenStyle != null && bitmapPenStyle.getDownloadPath() != null && bitmapPenStyle.getDownloadPath().equals(id)) {
                downloadProgressView.setState(2);
                // Shows the fraction done; for example, 512 of 2048 bytes gives 0.25.
                downloadProgressView.setProgress((float) bytesSoFar / totalBytes);
            }
        }

        public void refreshCheckState(int position) {
            if (bitmapPenStyle.isOnline()) {
                // The state is read again on each check refresh, so the progress view matches the
                // current download.
                int state = DownloadHelper.startDownload(bitmapPenStyle.getDownloadPath(), bitmapPenStyle.getSavePath());
                downloadProgressView.setState(state);

                // Registers this holder with DownloadManager for the style's download path; the
                // callbacks above then filter events by that path.
                DownloadManager.attachListener(bitmapPenStyle.getDownloadPath(), this);

                // Hidden once the style is downloaded.
                downloadProgressView.setVisibility(state != 3 ? View.VISIBLE : View.GONE);
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }

            // Outlined when this style equals the listener's selection, by BitmapPenStyle.equals.
            frameLayout.setForeground(bitmapPenStyle.equals(listener.getSelectedBitmapStyle()) ? checkedDrawable : null);
        }
    }
}
