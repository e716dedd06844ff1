/*
 * Lists background choices in one row per entry. Positions 0 to 7 are fixed built-in entries, and
 * position 8 onward maps to a downloadable group at index position minus 8. Each holder also acts
 * as a DownloadListener keyed by group name, so download events update its progress view. A tap on
 * a group asks DownloadHelper for a batch download and, based on the returned status, calls
 * onGroupDownload, calls onGroupSelected, or does nothing. The listener owns the selected position
 * and color, which refreshCheckState reads on every full bind and on every "check" payload update.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.ColorButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgAdapter extends RecyclerView.Adapter<BgAdapter.BgHolder> {

    private BaseActivity activity;
    private BgListener listener;
    private List<ResourceBean.GroupBean> groups;
    /**
     * Both drawables share cornerRadius. selectedBackground fills the area behind entries 0 and 2.
     * selectedBorder is a 2dp stroke set as the foreground of the row the listener reports as
     * selected.
     */
    private GradientDrawable selectedBackground;
    private GradientDrawable selectedBorder;
    /**
     * The corner radius in pixels, converted from 5dp once in the constructor.
     */
    private int cornerRadius;

    public BgAdapter(BaseActivity activity, BgListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.cornerRadius = DensityUtils.dp2px(activity, 5.0F);

        selectedBackground = new GradientDrawable();
        selectedBackground.setColor(ContextCompat.getColor(activity, R.color.color_item_background));
        selectedBackground.setCornerRadius(cornerRadius);

        selectedBorder = new GradientDrawable();
        selectedBorder.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, R.color.color_selected));
        selectedBorder.setCornerRadius(cornerRadius);
    }

    @Override
    public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BgHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg, parent, false));
    }

    @Override
    public void onBindViewHolder(BgHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * A non-empty payload reruns only refreshCheckState; an empty one falls back to the full bind.
     */
    @Override
    public void onBindViewHolder(BgHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    /**
     * Keeps the given reference and redraws every row; a null list still leaves the 8 fixed
     * entries.
     */
    public void setGroups(List<ResourceBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    // Eight fixed entries come before the downloadable groups
    @Override
    public int getItemCount() {
        // For example, 3 groups give 11 rows.
        return groups != null ? groups.size() + 8 : 8;
    }

    /**
     * Sends the "check" payload to every row so that each row reruns refreshCheckState without
     * reloading its image.
     */
    public void notifyCheckChanged() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private FrameLayout frame;
        private ImageView mGroupIcon;
        private ColorButton colorButton;
        private TextView mGroupName;
        private DownloadProgressView downloadProgressView;
        /**
         * bind sets this only for positions 8 and above and resets it to null for the fixed
         * entries. The download callbacks compare its group name with the event key.
         */
        private ResourceBean.GroupBean groupBean;

        public BgHolder(View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.frame);
            mGroupIcon = itemView.findViewById(R.id.group_icon);
            colorButton = itemView.findViewById(R.id.color_button);
            mGroupName = itemView.findViewById(R.id.group_name);
            downloadProgressView = itemView.findViewById(R.id.download_progress_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ResourceBean.GroupBean group = null;
            // Fixed entries report their index with a null group and never reach the download
            // code.
            int index = getAdapterPosition();
            if (index < 8) {
                listener.onGroupSelected(index, group);
                return;
            }
            // The target folder is backgroundPath plus the group name, with one CDN URL per data
            // item. refreshCheckState builds the same inputs.
            String url = DownloadUrls.backgroundPath + groupBean.getGroup_name();
            List<String> urlList = new ArrayList<>();
            for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
                urlList.add(DownloadUrls.cdnEditHost + dataListBean.getUrl());
            }
            int status = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), url, urlList);
            // Status 1 or 2 returns with no callback. Status 0 calls onGroupDownload, and any
            // other value selects the group.
            if (status == 2 || status == 1) {
                return;
            }
            if (status == 0) {
                listener.onGroupDownload(groupBean);
            } else {
                listener.onGroupSelected(index, groupBean);
            }
        }

        public void bind(int position) {
            // groupBean is reset first so that a recycled holder bound to a fixed entry does not
            // keep a group from an earlier row. Each fixed position then shows either the icon or
            // the color button and hides the other.
            groupBean = null;
            if (position == 0) {
                mGroupName.setText(activity.getString(R.string.bg_gallery));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clearImage(activity, mGroupIcon);
                mGroupIcon.setImageResource(R.drawable.ic_bg_gallery);
                colorButton.setVisibility(View.GONE);
            } else if (position == 1) {
                mGroupName.setText(activity.getString(R.string.bg_color));
                mGroupIcon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setStyle(1);
                colorButton.setRectangleRadius(DensityUtils.dp2px(activity, 5.0F));
                colorButton.setColor(Color.TRANSPARENT, false);
            } else if (position == 2) {
                mGroupName.setText(activity.getString(R.string.bg_blur));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clearImage(activity, mGroupIcon);
                mGroupIcon.setImageResource(R.drawable.ic_bg_blur);
                colorButton.setVisibility(View.GONE);
            } else if (position == 3) {
                mGroupName.setText(activity.getString(R.string.bg_white));
                mGroupIcon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setStyle(3);
                colorButton.setRectangleRadius(DensityUtils.dp2px(activity, 5.0F));
                colorButton.setColor(Color.WHITE, false);
            } else if (position == 4) {
                mGroupName.setText(activity.getString(R.string.bg_black));
                mGroupIcon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setStyle(3);
                colorButton.setRectangleRadius(DensityUtils.dp2px(activity, 5.0F));
                colorButton.setColor(Color.BLACK, false);
            } else if (position == 5) {
                mGroupName.setText(activity.getString(R.string.bg_gradient));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_gradient_thumb, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (position == 6) {
                mGroupName.setText(activity.getString(R.string.bg_texture));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_texture_thumb, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (position == 7) {
                mGroupName.setText(activity.getString(R.string.bg_pattern));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_pattern_thumb, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else {
                // The group index skips the 8 fixed entries; for example, position 10 reads
                // groups.get(2).
                groupBean = groups.get(position - 8);
                mGroupName.setText(TemplateNameResolver.getLocalizedTemplateName(activity, groupBean.getGroup_name()));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The local thumbnail path is groupPath plus the hash code of the thumbnail URL.
                // If that file exists, it is loaded from disk. Otherwise the CDN image is shown
                // and a resumable download to that path is started.
                String url = DownloadUrls.groupPath + groupBean.getGroup_bg_url().hashCode();
                if (new File(url).exists()) {
                    ImageLoader.loadWithSizedPlaceholder(activity, url, mGroupIcon, 5);
                } else {
                    ImageLoader.loadWithCacheSized(activity, DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), mGroupIcon, 5);
                    DownloadHelper.downloadUpdateResumable(DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), url, true, null);
                }
                colorButton.setVisibility(View.GONE);
            }
            refreshCheckState(position);
        }

        /**
         * Entry 1 shows the listener's selected color in its button only while entry 1 is
         * selected, and transparent otherwise. Entries 0 and 2 get the filled background and a
         * normal-color icon tint. All other entries clear both.
         */
        public void refreshCheckState(int position) {
            if (position == 1) {
                frame.setBackground(null);
                if (listener.getSelectedPosition() == 1) {
                    colorButton.setColor(listener.getSelectedColor(), true);
                } else {
                    colorButton.setColor(Color.TRANSPARENT, false);
                }
            } else if (position == 0 || position == 2) {
                frame.setBackground(selectedBackground);
                mGroupIcon.setColorFilter(ContextCompat.getColor(activity, R.color.color_normal));
            } else {
                frame.setBackground(null);
                mGroupIcon.setColorFilter(null);
            }

            // Each refresh of a group row queries DownloadHelper with the group's inputs, shows
            // the returned status, and registers this holder under the group name. The progress
            // view is hidden only when the status is 3.
            if (position >= 8) {
                String url = DownloadUrls.backgroundPath + groupBean.getGroup_name();
                List<String> urlList = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
                    urlList.add(DownloadUrls.cdnEditHost + dataListBean.getUrl());
                }
                int status = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), url, urlList);
                downloadProgressView.setState(status);
                DownloadManager.attachListener(groupBean.getGroup_name(), this);
                if (status != 3) {
                    downloadProgressView.setVisibility(View.VISIBLE);
                } else {
                    downloadProgressView.setVisibility(View.GONE);
                }
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }
            // Only the row that matches getSelectedPosition gets the border; every other row has
            // its foreground cleared.
            frame.setForeground(listener.getSelectedPosition() == position ? selectedBorder : null);
        }

        @Override
        public void onDownloadProgress(String url, long downLength, long allLength) {
            // Events are keyed by group name, so a holder now showing a fixed entry or a different
            // group ignores them.
            if (groupBean == null || !StringUtils.isEqual(groupBean.getGroup_name(), url)) {
                return;
            }
            downloadProgressView.setState(2);
            // The fraction of bytes received; for example, 250 of 1000 gives 0.25. The float cast
            // avoids integer division.
            downloadProgressView.setProgress(downLength / (float) allLength);
        }

        @Override
        public void onDownloadEnd(String url, int status) {
            if (groupBean == null || !StringUtils.isEqual(groupBean.getGroup_name(), url)) {
                return;
            }

            // End status 2 resets the view to state 0 and shows an update dialog. Otherwise status
            // 0 becomes view state 3, and any other status becomes 0.
            if (status == 2) {
                downloadProgressView.setState(0);
                DownloadHelper.showUpdateDialog(activity);
            } else {
                downloadProgressView.setState(status == 0 ? 3 : 0);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (groupBean == null || !StringUtils.isEqual(groupBean.getGroup_name(), url)) {
                return;
            }
            // A started download shows state 2 with the progress bar at zero.
            downloadProgressView.setState(2);
            downloadProgressView.setProgress(0);
        }
    }

    /**
     * Supplies the selection that every refresh reads back, and receives taps on fixed entries and
     * on groups.
     */
    public interface BgListener {

        void onGroupSelected(int position, ResourceBean.GroupBean groupBean);

        void onGroupDownload(ResourceBean.GroupBean groupBean);

        int getSelectedPosition();

        int getSelectedColor();
    }
}
