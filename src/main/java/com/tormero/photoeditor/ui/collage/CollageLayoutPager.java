/*
 * Lists the collage templates for the current photo count in a horizontal row and applies the
 * tapped one to collageView. refreshData reloads the list from TemplateHelper only when the
 * activity's photo count has changed, then scrolls to the template collageView is using. Each row
 * shows a thumbnail and an optional shape overlay loaded from assets, tinted to show whether it is
 * the current template. A tap sets the template and sends a "check" payload to every row, so rows
 * only redo their tint instead of reloading images.
 */
package com.tormero.photoeditor.ui.collage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources.IdRes;
import com.tormero.photoeditor.AppResources.LayoutRes;
import com.tormero.photoeditor.AppResources.colorRes;
import com.tormero.photoeditor.activity.CollageActivity;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.StoragePaths;
import com.tormero.photoeditor.view.collage.CollageView;
import com.tormero.photoeditor.view.collage.template.Template;
import com.tormero.photoeditor.view.collage.template.TemplateHelper;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import androidx.core.content.ContextCompat;

import java.util.List;

public class CollageLayoutPager extends BasePage {
    private CollageActivity activity;
    private CollageView collageView;

    /**
     * Starts at 0, so the first refreshData loads templates unless the activity itself reports 0
     * photos, in which case templates stays null and the list is empty.
     */
    private int photoSize;
    private List<Template> templates;
    private RecyclerView layoutList;
    private LayoutAdapter layoutAdapter;

    public CollageLayoutPager(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;

        setupView();
        refreshData();
    }

    private void setupView() {
        mContentView = activity.getLayoutInflater().inflate(LayoutRes.collage_layout_pager, null);
        layoutList = (RecyclerView) mContentView.findViewById(IdRes.rv_layout);
        layoutList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int padding = DensityUtils.dpToPx(activity, 8);
        layoutList.addItemDecoration(new SpaceItemDecoration(padding, true, false, padding, padding));
        layoutAdapter = new LayoutAdapter();
        layoutList.setAdapter(layoutAdapter);
    }

    @Override
    public void refreshData() {
        if (photoSize != activity.getPhotoSize()) {
            photoSize = activity.getPhotoSize();
            templates = TemplateHelper.get().getTemplates(photoSize);
            layoutAdapter.notifyDataSetChanged();
            layoutList.scrollToPosition(templates.indexOf(collageView.getTemplate()));
        }
    }

    /**
     * The adapter is untyped, so the overrides below cast each holder to LayoutHolder before
     * passing it to the typed helpers.
     */
    class LayoutAdapter extends RecyclerView.Adapter {
        public LayoutHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(LayoutRes.item_collage_layout, parent, false);
            return new LayoutHolder(view);
        }

        public void bindHolder(@NonNull LayoutHolder holder, int position) {
            holder.onBind(position);
        }

        /**
         * An empty payload list falls through to the base class, which calls the two-argument
         * onBindViewHolder and so performs a full bind; any payload, such as "check", only
         * re-tints.
         */
        public void bindHolderWithPayloads(@NonNull LayoutHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh();
            }
        }

        @Override
        public int getItemCount() {
            // Before the first load templates is null and the list reports no items.
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindHolder((LayoutHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
            bindHolderWithPayloads((LayoutHolder) holder, position, payloads);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private void notifyCheckChanged() {
            // The "check" payload marks every row as changed, so onBindViewHolder receives a
            // non-empty payload list and skips reloading images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class LayoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Template template;
        private ImageView ivLayout;
        private ImageView ivShape;

        public LayoutHolder(@NonNull View itemView) {
            super(itemView);
            ivLayout = (ImageView) itemView.findViewById(IdRes.iv_layout);
            ivShape = (ImageView) itemView.findViewById(IdRes.iv_shape);
            itemView.setOnClickListener(this);
        }

        public void onBind(int position) {
            // 利用适配器进行绑定数据
            template = templates.get(position);
            // Template paths are relative and are prefixed with StoragePaths.assetPathPrefix
            // before loading.
            ImageLoader.loadWithDefaultPlaceholder(activity, StoragePaths.assetPathPrefix.concat(template.getThumbPath()), ivLayout);
            if (template.getShapePath() != null) {
                ivShape.setVisibility(View.VISIBLE);
                ImageLoader.loadWithPlaceholderRes(activity, StoragePaths.assetPathPrefix.concat(template.getShapePath()), 0, ivShape);
            } else {
                // Rows are recycled, so the shape view must be hidden explicitly when a template
                // has no shape, or the previous row's shape would stay visible.
                ivShape.setVisibility(View.GONE);
            }
            // The tint is applied on every full bind as well, so newly bound rows show the right
            // selection state.
            onRefresh();
        }

        @Override
        public void onClick(View v) {
            // No check is made for the template already in use; tapping it sets it again and
            // refreshes all rows.
            collageView.setTemplate(template);
            layoutAdapter.notifyCheckChanged();
        }

        public void onRefresh() {
            // Uses equals against the template collageView currently holds, so the selected tint
            // follows the view and not the last tapped row.
            if (template.equals(collageView.getTemplate())) {
                ivLayout.setColorFilter(activity.getResources().getColor(colorRes.color_selected));
            } else {
                ivLayout.setColorFilter(ContextCompat.getColor(activity, colorRes.color_unselected));
            }
        }
    }
}
