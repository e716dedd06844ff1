/*
 * Backs a horizontal list of background choices: seven fixed items at positions 0 to 6 (two icon
 * options, white, black and three preset images), then one item per downloadable group from
 * setGroupBeans. RecyclerView callbacks go through the create and bind helpers into BgHolder,
 * which fills the row and then calls refreshCheckState. refreshCheckState draws the selection
 * stroke, checks the group's batch download state and registers the holder as that group's
 * download listener. A click either reports the position to the listener straight away or, for
 * group items, first checks the group's download state. The listener owns the selected position,
 * and the adapter reads it back on every check refresh.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.StringUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.ColorButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BgMultiFitAdapter extends RecyclerView.Adapter {

    /**
     * Each drawable is a single instance shared by every holder: the fill backs items 0 and 1, and
     * the stroke is set as the foreground of the selected item.
     */
    private final GradientDrawable fillDrawable;
    private final GradientDrawable strokeDrawable;
    private AppCompatActivity activity;
    private BgSelectListener listener;
    private List<ResourceBean.GroupBean> groupBeans;
    private int cornerRadius;

    public BgMultiFitAdapter(AppCompatActivity activity, BgSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Converted to pixels once here, so both drawables use the same 5dp radius.
        cornerRadius = DensityUtils.dp2px(activity, 5f);

        fillDrawable = new GradientDrawable();
        fillDrawable.setColor(ContextCompat.getColor(activity, R.color.option_background));
        fillDrawable.setCornerRadius(cornerRadius);

        strokeDrawable = new GradientDrawable();
        strokeDrawable.setStroke(DensityUtils.dp2px(activity, 2f), ContextCompat.getColor(activity, R.color.selected_stroke));
        strokeDrawable.setCornerRadius(cornerRadius);
    }

    public BgHolder createBgHolder(ViewGroup parent, int viewType) {
        return new BgHolder(LayoutInflater.from(activity).inflate(R.layout.item_bg_multi_fit, parent, false));
    }

    /**
     * The non-empty "check" payload sends every visible row through refreshCheckState only, so
     * text and images are not loaded again.
     */
    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindBgHolder(BgHolder holder, int position) {
        holder.bind(position);
    }

    public void bindBgHolderWithPayloads(BgHolder holder, int position, List<Object> payloads) {
        // With no payload, the base RecyclerView.Adapter implementation forwards to the
        // two-argument onBindViewHolder, which runs a full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refreshCheckState(position);
        }
    }

    /**
     * A null list is allowed: getItemCount then falls back to the seven fixed items and no group
     * rows are bound.
     */
    public void setGroupBeans(List<ResourceBean.GroupBean> groupBeans) {
        this.groupBeans = groupBeans;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Seven built-in options come before the downloadable groups
        if (null != groupBeans) {
            return 7 + groupBeans.size();
        }

        return 7;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBgHolder((BgHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindBgHolderWithPayloads((BgHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createBgHolder(parent, viewType);
    }

    /**
     * onGroupReady is called for a group whose batch download state is 0, and onGroupSelected for
     * the other clicks that get past the state check. getSelectedPosition is asked again on each
     * check refresh to place the stroke.
     */
    public interface BgSelectListener {

        void onGroupReady(ResourceBean.GroupBean groupBean);

        void onGroupSelected(int position, ResourceBean.GroupBean groupBean);

        int getSelectedPosition();
    }

    class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private FrameLayout frame;
        private ImageView mGroupIcon;
        private ColorButton colorButton;
        private TextView mGroupName;
        private DownloadProgressView downloadProgressView;

        /**
         * Null for fixed items, so the download callbacks ignore every event on those rows.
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

        /**
         * Each branch sets the visibility of both the icon and the color button, because a
         * recycled holder may still show the other view from an earlier position.
         */
        public void bind(int position) {
            // Cleared first so that a holder reused from a group row does not keep acting on that
            // group's download events.
            groupBean = null;
            if (position == 0) {
                mGroupName.setText(activity.getString(R.string.bg_option_icon));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Any pending or earlier image load is cleared before the local resource is set,
                // so a late load from a reused holder cannot replace the icon.
                ImageLoader.clearImage(activity, mGroupIcon);
                mGroupIcon.setImageResource(R.drawable.ic_bg_option);
                colorButton.setVisibility(View.GONE);
            } else if (position == 1) {
                mGroupName.setText(activity.getString(R.string.bg_option_icon_alt));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clearImage(activity, mGroupIcon);
                mGroupIcon.setImageResource(R.drawable.ic_bg_option_alt);
                colorButton.setVisibility(View.GONE);
            } else if (position == 2) {
                mGroupName.setText(activity.getString(R.string.white));
                mGroupIcon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setStyle(3);
                colorButton.setRectangleRadius(DensityUtils.dp2px(activity, 5f));
                colorButton.setColor(Color.WHITE, false);
            } else if (position == 3) {
                mGroupName.setText(activity.getString(R.string.black));
                mGroupIcon.setVisibility(View.GONE);
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setStyle(3);
                colorButton.setRectangleRadius(DensityUtils.dp2px(activity, 5f));
                colorButton.setColor(Color.BLACK, false);
            } else if (position == 4) {
                mGroupName.setText(activity.getString(R.string.bg_option_preset));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_preset, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (position == 5) {
                mGroupName.setText(activity.getString(R.string.bg_option_preset_alt));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_preset_alt, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else if (position == 6) {
                mGroupName.setText(activity.getString(R.string.bg_option_preset_extra));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadResourceIntoSized(activity, R.drawable.bg_preset_extra, mGroupIcon, 5);
                colorButton.setVisibility(View.GONE);
            } else {
                // Group rows are shifted by the seven fixed items, for example position 9 reads
                // groupBeans index 2.
                groupBean = groupBeans.get(position - 7);

                mGroupName.setText(TemplateNameResolver.getLocalizedTemplateName(activity, groupBean.getGroup_name()));
                mGroupIcon.setVisibility(View.VISIBLE);
                mGroupIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                colorButton.setVisibility(View.GONE);

                // The thumbnail's local file name is the hash code of its relative URL, so one URL
                // always maps to the same file, and the name may start with a minus sign.
                String path = DownloadUrls.groupPath + groupBean.getGroup_bg_url().hashCode();
                if (new File(path).exists()) {
                    ImageLoader.loadWithSizedPlaceholder(activity, path, mGroupIcon, 5);
                } else {
                    // When there is no local copy, the image is shown from the CDN and a download
                    // to the same path is requested. Once that file exists, later binds take the
                    // local branch.
                    ImageLoader.loadWithCacheSized(activity, DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), mGroupIcon, 5);
                    DownloadHelper.downloadUpdateResumable(DownloadUrls.cdnEditHost + groupBean.getGroup_bg_url(), path, true, null);
                }
            }

            // Background, progress view and stroke are all set here, so a full bind and a payload
            // refresh end in the same check state.
            refreshCheckState(position);
        }

        @Override
        public void onClick(View v) {
            // Positions below 7 reach onGroupSelected with a null group. Group positions first go
            // through the batch download state check.
            int position = getAdapterPosition();

            ResourceBean.GroupBean groupBean = null;
            if (position >= 7) {
                // The group's files go into a folder named after the group, and the URL list is
                // rebuilt the same way as in refreshCheckState.
                String path = DownloadUrls.backgroundPath + this.groupBean.getGroup_name();
                List<String> list = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataListBean : this.groupBean.getDataList()) {
                    list.add(DownloadUrls.cdnEditHost + dataListBean.getUrl());
                }
                int downloadState = DownloadHelper.startBatchDownload(this.groupBean.getGroup_name(), path, list);
                // States 1 and 2 end the click with no callback, state 0 goes to onGroupReady, and
                // any other state falls through to onGroupSelected with this group.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                } else if (downloadState == 0) {
                    listener.onGroupReady(this.groupBean);
                    return;
                }
                groupBean = this.groupBean;
            }
            listener.onGroupSelected(position, groupBean);
        }

        @Override
        public void onDownloadStart(String name) {
            // The name check makes sure a recycled holder only updates its progress view for the
            // group it is showing right now.
            if (null != groupBean && StringUtils.isEqual(groupBean.getGroup_name(), name)) {
                downloadProgressView.setState(2);
                downloadProgressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadProgress(String name, long progress, long total) {
            if (null != groupBean && StringUtils.isEqual(groupBean.getGroup_name(), name)) {
                downloadProgressView.setState(2);
                // Multiplying by 1f makes this a float division, for example 512 of 2048 gives
                // 0.25.
                downloadProgressView.setProgress((progress * 1f) / total);
            }
        }

        @Override
        public void onDownloadEnd(String name, int status) {
            if (null != groupBean && StringUtils.isEqual(groupBean.getGroup_name(), name)) {
                // Status 2 resets the view to state 0 and shows the update dialog. Status 0 sets
                // view state 3, which refreshCheckState also hides the view for, and any other
                // status resets it to state 0.
                if (status == 2) {
                    downloadProgressView.setState(0);

                    DownloadHelper.showUpdateDialog(activity);
                } else {
                    if (status == 0) {
                        downloadProgressView.setState(3);
                    } else {
                        downloadProgressView.setState(0);
                    }
                }
            }
        }

        /**
         * Also called alone for "check" payloads. For group rows it relies on the groupBean set by
         * the last full bind of this holder.
         */
        public void refreshCheckState(int position) {
            // Only the two icon options get the filled background and tint. Every other row clears
            // both, since the holder may have shown an icon option before.
            if (position == 0 || position == 1) {
                frame.setBackground(fillDrawable);
                mGroupIcon.setColorFilter(ContextCompat.getColor(activity, R.color.option_icon_tint));
            } else {
                frame.setBackground(null);
                mGroupIcon.setColorFilter(null);
            }

            if (position >= 7) {
                String path = DownloadUrls.backgroundPath + groupBean.getGroup_name();
                List<String> list = new ArrayList<>();
                for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
                    list.add(DownloadUrls.cdnEditHost + dataListBean.getUrl());
                }
                // The returned state is passed directly to the progress view, and state 3 hides
                // it.
                int downloadState = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), path, list);

                downloadProgressView.setState(downloadState);
                // 绑定监听，用于处理进度变化
                DownloadManager.attachListener(groupBean.getGroup_name(), this);
                downloadProgressView.setVisibility(downloadState == 3 ? View.GONE : View.VISIBLE);
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }

            // The stroke depends only on whether this position equals the listener's selected
            // position, so at most one row shows it.
            frame.setForeground(listener.getSelectedPosition() == position ? strokeDrawable : null);
        }
    }
}
