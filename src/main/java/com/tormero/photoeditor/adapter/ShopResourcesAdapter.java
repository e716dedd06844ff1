/*
 * Shows the shop's resource groups, one row per group, each with a localized name and a preview
 * image from the CDN host. Clicking a row opens that group's details through the given fragment,
 * passing the adapter's group type. Data arrives only through setGroups, so the list is empty
 * until it is called. The RecyclerView overrides delegate to createHolder, bindHolder and
 * bindHolderWithPayloads. A payload such as the "check" from refreshCheckStates calls the holder's
 * refresh instead of a full bind.
 */
package com.tormero.photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;

import java.util.List;

public class ShopResourcesAdapter extends RecyclerView.Adapter {

    private ShopActivity activity;
    private List<ResourceBean.GroupBean> groups;
    private Fragment fragment;

    /**
     * Passed unchanged to ShopDetailsActivity on every click.
     */
    private int groupType;

    public ShopResourcesAdapter(ShopActivity activity, Fragment fragment, int groupType) {
        this.activity = activity;
        this.fragment = fragment;
        this.groupType = groupType;
    }

    public ResourcesHolder createHolder(ViewGroup viewGroup, int type) {
        return new ResourcesHolder(
                LayoutInflater.from(activity).inflate(AppResources.LayoutRes.itemShopResource, viewGroup, false));
    }

    public void refreshCheckStates() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public void bindHolder(ResourcesHolder holder, int position) {
        holder.bind(position);
    }

    public void bindHolderWithPayloads(ResourcesHolder holder, int position, List<Object> payloads) {
        // An empty payload list falls back to the superclass, which runs the full bind through the
        // two-argument onBindViewHolder.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.refresh();
        }
    }

    /**
     * Replaces the list by reference and redraws every row; passing null leaves the list empty.
     */
    public void setGroups(List<ResourceBean.GroupBean> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((ResourcesHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List payloads) {
        bindHolderWithPayloads((ResourcesHolder) holder, position, payloads);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    class ResourcesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mGroupImagePreview;
        private TextView mGroupName;
        private ResourceBean.GroupBean groupBean;

        public ResourcesHolder(@NonNull View itemView) {
            super(itemView);
            mGroupImagePreview = itemView.findViewById(AppResources.IdRes.groupPreview);
            mGroupName = itemView.findViewById(AppResources.IdRes.groupName);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            groupBean = groups.get(position);
            // The group name is shown through TemplateNameResolver rather than as stored.
            mGroupName.setText(TemplateNameResolver.getLocalizedTemplateName(activity, groupBean.getGroup_name()));
            // The preview URL is the CDN host joined directly to the group's relative preview
            // path.
            ImageLoader.loadPreviewImage(activity, DownloadUrls.cdnEditHost + groupBean.getPreview_bg_url(), mGroupImagePreview);
            refresh();
        }

        public void refresh() {

        }

        @Override
        public void onClick(View v) {
            // Opens details for the group last bound to this holder, passing 37 as the last
            // argument.
            ShopDetailsActivity.openActivity(fragment, groupType, groupBean, 37);
        }
    }
}
