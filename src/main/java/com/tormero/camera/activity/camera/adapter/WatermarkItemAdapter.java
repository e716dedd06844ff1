/*
 * Shows the watermarks of one WatermarkGroup as thumbnails, downloading a watermark's zip on the
 * first tap and unzipping it before it is applied. The shared WatermarkPagerAdapter panel holds
 * the selected watermark and its position. WatermarkLoader keeps download status, listeners and a
 * pending position keyed by zip URL, so the position read at tap time lasts until the download
 * ends. Unzipping goes to WatermarkUnzipper together with the selectListener and that position.
 * Payload binds only redraw the selection border.
 */
package com.tormero.camera.activity.camera.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lb.library.DebugFlags;
import com.lb.library.FileUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.camera.model.download.DownloadProgressView;
import com.tormero.camera.watermarks.Watermark;
import com.tormero.camera.watermarks.WatermarkGroup;
import com.tormero.camera.watermarks.WatermarkLoader;
import com.tormero.camera.watermarks.WatermarkUnzipper;
import com.tormero.download.DownloadListener;

import java.util.List;

public class WatermarkItemAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    private final List<Watermark> watermarks;
    private final WatermarkPagerAdapter panel;
    private WatermarkItemSelectListener selectListener;

    public WatermarkItemAdapter(WatermarkGroup group, Activity activity, WatermarkPagerAdapter panel) {
        // Taken once from the group; getItemCount treats a null list as empty.
        this.watermarks = group.getWatermarks();
        this.activity = activity;
        this.panel = panel;
    }

    public WatermarkHolder createWatermarkHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return new WatermarkHolder(inflater.inflate(R.layout.water_mark_item_view, parent, false));
    }

    public void bindWatermark(WatermarkHolder holder, int position) {
        holder.bindView(watermarks.get(position));
    }

    public void bindWatermarkWithPayload(WatermarkHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // The base payload overload forwards to the two-argument onBindViewHolder, which leads
            // to bindWatermark.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.setUpBorder();
        }
    }

    public void setSelectListener(WatermarkItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getItemCount() {
        return watermarks == null ? 0 : watermarks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWatermark((WatermarkHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWatermarkWithPayload((WatermarkHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createWatermarkHolder(parent, viewType);
    }

    public interface WatermarkItemSelectListener {
        void onWatermarkItemSelected(Watermark watermark);

        void unziped(String outPath, int index);
    }

    public class WatermarkHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final AppCompatImageView thumbView;
        private final DownloadProgressView mDownloadProgressView;
        private Watermark watermark;

        public WatermarkHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.image_view);
            mDownloadProgressView = (DownloadProgressView) itemView.findViewById(R.id.watermark_progress);
            itemView.setOnClickListener(this);
        }

        public void bindView(Watermark watermark) {
            this.watermark = watermark;
            // Loading with the application context ties the Glide request to the application
            // rather than to the activity.
            Glide.with(activity.getApplicationContext())
                    .load(watermark.getThumbUrl())
                    .placeholder(R.drawable.watermark_default_icon).into(thumbView);

            // Status is read and this holder registered under the zip URL with the "watermark"
            // key; the status value goes straight into the progress view as its state.
            int status = WatermarkLoader.getDownloadStatus(watermark.getZipUrl(), "watermark");
            WatermarkLoader.addDownloadListener(watermark.getZipUrl(), "watermark", this);

            mDownloadProgressView.setState(status);
            setUpBorder();
        }

        @Override
        public void onClick(View v) {
            String url = watermark.getZipUrl();
            int status = WatermarkLoader.getDownloadStatus(url, "watermark");
            // Taps while the status is 1 or 2 are ignored.
            if (status == 2 || status == 1) {
                return;
            }
            // currentItem is the visible pager page; selectedPosition is read here, before
            // setSelectedPosition overwrites it below.
            int currentItem = panel.getBottomOverlay().getWatermarkViewPager().getCurrentItem();
            int selectedPosition = panel.getSelectedPosition();
            if (status == 0) {
                // With no network the tap only shows a toast and changes nothing.
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.showWithDuration(activity, R.string.p_network_request_exception, 0);

                    return;
                }
                panel.applyWatermark(watermark, currentItem);
                // The panel's selected position is parked under the URL so onDownloadEnd can hand
                // it to the unzip step.
                WatermarkLoader.putPendingCount(url, selectedPosition);
                mDownloadProgressView.setState(1);
                WatermarkLoader.startDownload(url, "watermark", this);
            } else {
                panel.setSelectedWatermark(watermark);
                panel.setSelectedPosition(currentItem);
                // Each watermark unzips into the watermark directory plus "/mark" and its key. If
                // that path is missing, the zip is unzipped asynchronously and selectListener gets
                // the result; otherwise the watermark is selected at once.
                String outPath = WatermarkLoader.getWatermarkDir() + "/mark" + watermark.getKey();
                if (!FileUtils.exists(outPath)) {
                    watermark.setIndex(currentItem);
                    WatermarkUnzipper.unzipAsync(WatermarkLoader.getWatermarkPath(watermark),
                            outPath, selectListener, selectedPosition);
                } else {
                    selectListener.onWatermarkItemSelected(watermark);
                    // This passes the position read before the update. For example, with position
                    // 1 selected and page 2 showing, the panel's position becomes 2 while
                    // updateSelection receives 1.
                    panel.updateSelection(selectedPosition);
                }
                if (DebugFlags.debug) {
                    ToastUtils.showLong(activity, "" + watermark.getKey());
                }

            }
        }

        @Override
        public void onDownloadStart(String path) {
            // Events are matched by a path ending in the zip URL, so events for other watermarks,
            // or events before any bind, are dropped.
            if (path != null && watermark != null && path.endsWith(watermark.getZipUrl())) {
                mDownloadProgressView.setState(2);
                mDownloadProgressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadProgress(String path, long progress, long total) {
            if (path != null && watermark != null && path.endsWith(watermark.getZipUrl())) {
                mDownloadProgressView.setState(2);
                // Progress is the downloaded fraction: for example, 512 of 2048 gives 0.25.
                mDownloadProgressView.setProgress((float) progress / (float) total);
            }
        }

        @Override
        public void onDownloadEnd(String path, int state) {
            if (path != null && watermark != null && path.endsWith(watermark.getZipUrl())) {
                // End state 0 sets progress state 3, removes the parked position and unzips into
                // the watermark directory; any other end state resets the view to 0, so the next
                // tap downloads again.
                if (state == 0) {
                    mDownloadProgressView.setState(3);
                    String outPath = WatermarkLoader.getWatermarkPath(watermark);
                    int selectedPosition = WatermarkLoader.removePendingCount(watermark.getZipUrl());
                    WatermarkUnzipper.unzipAsync(outPath, WatermarkLoader.getWatermarkDir(), selectListener, selectedPosition);
                } else {
                    mDownloadProgressView.setState(0);
                }
            }
        }

        public void setUpBorder() {
            ((FrameLayout) itemView).setForeground(watermark == panel.getSelectedWatermark() ?
                    ActivityCompat.getDrawable(activity, R.drawable.shape_sticker_selected) : null);
        }
    }
}
