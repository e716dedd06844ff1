/*
 * Shows background image groups, with row 0 as a built-in default entry and every later row a
 * downloadable group from ResourceBean. Each group icon comes from a locally cached file when it
 * exists; otherwise it comes from the remote URL while that file is fetched for next time. Each
 * holder also acts as a DownloadListener for its group, keyed by group name. refreshCheckState
 * queries DownloadHelper.startBatchDownload for the group, shows the result in the
 * DownloadProgressView and attaches the holder to DownloadManager; the download callbacks then
 * update that view. Clicks defer, report a finished download or select the group through
 * GroupSelectListener, depending on the same query.
 */
package com.tormero.photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.StringUtil;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgImageGroupAdapter extends RecyclerView.Adapter<BgImageGroupAdapter.GroupHolder> {

    private AppCompatActivity activity;

    private List<ResourceBean.GroupBean> groups;

    private GradientDrawable normalBackground;
    private GradientDrawable selectedBackground;

    private GroupSelectListener listener;

    public BgImageGroupAdapter(AppCompatActivity activity, List<ResourceBean.GroupBean> groups, GroupSelectListener listener) {
        this.activity = activity;
        this.groups = groups;
        this.listener = listener;
    }

    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_image_group, parent, false));
    }

    public void onBindViewHolder(GroupHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Same split as the other adapters: an empty payload list means a full bind, and any payload
     * only refreshes the download view and selection frame.
     */
    public void onBindViewHolder(GroupHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null group list shows no rows.
        return groups == null ? 0 : groups.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private FrameLayout frame;
        private ImageView mGroupIcon;
        private TextView mGroupName;
        private DownloadProgressView downloadProgressView;

        /**
         * Set in bind and read by the click and download callbacks; after recycling it holds the
         * holder's current group, which is why each callback compares against it.
         */
        private ResourceBean.GroupBean groupBean;

        public GroupHolder(@NonNull View itemView) {
            super(itemView);
            frame = itemView.findViewById(R.id.group_frame);
            mGroupIcon = itemView.findViewById(R.id.group_icon);
            mGroupName = itemView.findViewById(R.id.group_name);
            downloadProgressView = itemView.findViewById(R.id.download_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // 显示文本
            groupBean = groups.get(position);
            // Row 0 is the default entry: its groupBean is still read from the list, but its name
            // and icon come from resources. clearImage runs first so an image ImageLoader placed
            // there for a previously bound group does not remain.
            if (position == 0) {
                frame.setBackground(normalBackground);
                mGroupName.setText(activity.getString(R.string.bg_group_default));
                mGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clearImage(activity, mGroupIcon);
                mGroupIcon.setImageResource(R.drawable.ic_bg_group_default);
            } else {
                frame.setBackground(null);
                mGroupName.setText(TemplateNameResolver.getLocalizedTemplateName(activity, groupBean.getGroup_name()));  // 使用本地化名字
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                // The cached icon file is named by the URL's hashCode, an int that may be
                // negative, e.g. a hash of -42 gives a name ending in -42; the same URL string
                // maps to the same file each time.
                String filePath = DownloadUrls.BG_ICON_DIR + groupBean.getGroup_bg_url().hashCode();
                if(new File(filePath).exists()){
                    ImageLoader.loadWithSizedPlaceholder(activity, filePath, mGroupIcon, 5);
                }else{
                    // Without the file, the icon loads from BASE_URL plus the relative URL, and a
                    // resumable download writes it to filePath so later binds take the local
                    // branch.
                    ImageLoader.loadWithCacheSized(activity, DownloadUrls.BASE_URL + groupBean.getGroup_bg_url(), mGroupIcon, 5);
                    DownloadHelper.downloadUpdateResumable(DownloadUrls.BASE_URL + groupBean.getGroup_bg_url(), filePath, true, null);
                }
            }

            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == 0) {
                // Row 0 reports a null group, so onGroupSelected must accept null.
                listener.onGroupSelected(position, null);
            } else {
                // The group folder and URL list are built exactly as in refreshCheckState, and the
                // group name is the download key, so both calls and the download callbacks refer
                // to the same batch.
                String groupPath = DownloadUrls.BG_IMAGE_DIR + groupBean.getGroup_name();
                List<String> groupUrls = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean itemPath : groupBean.getDataList()) {
                    groupUrls.add(DownloadUrls.BASE_URL + itemPath.getUrl());
                }
                int downloadState = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), groupPath, groupUrls);
                // Results 1 and 2 return without notifying the listener, 0 goes to
                // onGroupDownloaded instead of selection, and only other values reach
                // onGroupSelected.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                }
                if (downloadState == 0) {
                    listener.onGroupDownloaded(groupBean);
                    return;
                }
                listener.onGroupSelected(position, groupBean);
            }
        }

        @Override
        public void onDownloadEnd(String downloadKey, int state) {
            // The holder may have been rebound to another group since it attached, so only events
            // whose key equals its current group name touch the view.
            if (groupBean != null && StringUtil.isEqual(groupBean.getGroup_name(), downloadKey)) {
                // Result 2 resets the view and shows DownloadHelper's update dialog; otherwise 0
                // becomes view state 3 and any other result becomes 0.
                if (state == 2) {
                    downloadProgressView.setState(0);
                    DownloadHelper.showUpdateDialog(activity);
                }else{
                    downloadProgressView.setState(state == 0 ? 3 : 0);
                }
            }
        }

        @Override
        public void onDownloadProgress(String downloadKey, long downloaded, long totalSize) {
            if (groupBean != null && StringUtil.isEqual(groupBean.getGroup_name(), downloadKey)) {
                downloadProgressView.setState(2);
                // The cast comes before the division so the result is a fraction: 512 of 2048
                // bytes gives 0.25, where integer division would give 0.
                downloadProgressView.setProgress((float)downloaded / totalSize);
            }
        }

        @Override
        public void onDownloadStart(String downloadKey) {
            if (groupBean != null && StringUtil.isEqual(groupBean.getGroup_name(), downloadKey)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0);
            }
        }

        /**
         * Runs on every full bind and every payload bind, so each bound row re-queries its group's
         * download state and attaches itself again as that group's listener.
         */
        public void refreshCheckState(int position) {
            GradientDrawable foreground = null;
            if (position == 0) {
                downloadProgressView.setVisibility(View.GONE);
            } else {
                // 判断展示 下载 按钮
                String groupPath = DownloadUrls.BG_IMAGE_DIR + groupBean.getGroup_name();
                List<String> groupUrls = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean itemPath : groupBean.getDataList()) {
                    groupUrls.add(DownloadUrls.BASE_URL + itemPath.getUrl());
                }
                int downloadState = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), groupPath, groupUrls);
                downloadProgressView.setState(downloadState);
                DownloadManager.attachListener(groupBean.getGroup_name(), this);
                // State 3 hides the progress view; any other state keeps it visible so the state
                // set above is shown.
                if(downloadState == 3){
                    downloadProgressView.setVisibility(View.GONE);
                }else{
                    downloadProgressView.setVisibility(View.VISIBLE);
                }
                // 选中效果
                if (listener.getSelectedIndex() == position) {
                    foreground = selectedBackground;
                }
            }
            frame.setForeground(foreground);
        }
    }

    /**
     * getSelectedIndex is compared with adapter positions, so it must count the default row 0.
     */
    public interface GroupSelectListener {
        int getSelectedIndex();

        void onGroupSelected(int listIndex, ResourceBean.GroupBean group);
        void onGroupDownloaded(ResourceBean.GroupBean group);
    }

}
