/*
 * Menu page listing layout templates for the freestyle editor in a two-row grid that scrolls
 * sideways. Templates are fetched from TemplateHelper for the activity's current photo size, and
 * loadTemplates refetches them and rebinds every cell. Tapping a cell sets its template on the
 * FreeStyleView and then sends a "check" payload to every cell. Those cells only update their
 * selected state by comparing their own template with the view's, and skip redrawing the preview.
 */
package com.tormero.photoeditor.ui.freestyle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.FreestyleActivity;
import com.tormero.photoeditor.ui.base.MenuPage;
import com.tormero.photoeditor.view.freestyle.FreeStyleView;
import com.tormero.photoeditor.view.freestyle.FreestylePreviewView;
import com.tormero.photoeditor.view.freestyle.template.Template;
import com.tormero.photoeditor.view.freestyle.template.TemplateHelper;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class FreestyleLayoutMenu extends MenuPage {

    private FreestyleActivity activity;
    private RecyclerView recyclerView;
    private FreeStyleView freeStyleView;
    private List<Template> templates;
    private LayoutAdapter layoutAdapter;

    public FreestyleLayoutMenu(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initView();
    }

    @Override
    public int getHeight() {
        // The height is a fixed 200 dp, converted to pixels for the current density.
        return DensityUtils.dpToPx(activity, 200.0F);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.freestyle_layout_menu;
    }

    public void loadTemplates() {
        templates = TemplateHelper.get().getTemplates(activity.getPhotoSize());
        // A full rebind is needed because the list object itself is replaced, not edited.
        layoutAdapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        ImageView imgReturn = (ImageView) view.findViewById(AppResources.IdRes.iv_return);
        imgReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.hideMenu();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(AppResources.IdRes.rv_layout);
        // With a horizontal orientation, the span count of 2 gives two rows and the grid scrolls
        // sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);
        int spacing = DensityUtils.dpToPx(activity, 8.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        layoutAdapter = new LayoutAdapter();
        recyclerView.setAdapter(layoutAdapter);
        // This must follow the adapter's creation, since loadTemplates notifies layoutAdapter.
        loadTemplates();
    }

    class LayoutAdapter extends RecyclerView.Adapter<LayoutHolder> {

        @NonNull
        @Override
        public LayoutHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LayoutHolder(LayoutInflater.from(activity).inflate(AppResources.LayoutRes.item_freestyle_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LayoutHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull LayoutHolder holder, int position, @NonNull List<Object> payloads) {
            // A bind without a payload falls back to super, which calls the full onBind. Any
            // payload, which here is only "check", just refreshes the selected state.
            if(payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.onRefresh();
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 while templates is still null, so the grid can be attached before loading.
            return templates == null ? 0 : templates.size();
        }

        // 刷新选中状态
        private void refreshChecks() {
            // The "check" payload reaches every cell, so both the old and the new selection are
            // redrawn.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class LayoutHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FreestylePreviewView previewView;
        private Template template;

        public LayoutHolder(View itemView) {
            super(itemView);
            previewView = (FreestylePreviewView) itemView.findViewById(AppResources.IdRes.preview_view);
            itemView.setOnClickListener(this);
        }

        public void onBind(int position) {
            template = templates.get(position);
            previewView.setTemplate(template);
            onRefresh();
        }

        @Override
        public void onClick(View v) {
            // The view's template is updated before the refresh, so each cell compares against the
            // new choice.
            freeStyleView.setTemplate(template);
            layoutAdapter.refreshChecks();
        }

        public void onRefresh() {
            // Selection is decided by equals against the view's current template, so matching
            // templates are all marked.
            previewView.setSelected(template.equals(freeStyleView.getTemplate()));
        }
    }
}
