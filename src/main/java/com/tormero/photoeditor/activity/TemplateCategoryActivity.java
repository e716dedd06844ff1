/*
 * Lists template categories from the loaded TemplateBean in a RecyclerView, each row showing a
 * localized name; tapping a row opens a dialog with the templates filtered to that category. The
 * activity listens on the app event bus: a TemplateHolder event closes it, and a
 * TemplateUpdateEvent reloads the bean, refreshes the list and dismisses an open dialog.
 */
package com.tormero.photoeditor.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.dialog.DialogTemplateCategory;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.TemplateHolder;
import com.tormero.photoeditor.model.holder.TemplateUpdateEvent;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.template.TemplateFilter;

/**
 * 画面模板分类列表Activity
 */
public class TemplateCategoryActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TemplateBean templateBean;
    private DialogTemplateCategory dialogTemplateCategory;
    private CategoryAdapter categoryAdapter;

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_template_category;
    }

    @Override
    protected boolean isRegisterAppBus() {
        // Opts into the bus registration that the @Subscribe handlers below depend on.
        return true;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
        // 设置返回按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The bean may be null, in which case the adapter reports zero rows.
        templateBean = ArtConfig.loadTemplateBean(this);
        recyclerView = (RecyclerView) findViewById(AppResources.IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryAdapter(this);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Subscribe
    public void onSelectedTemplate(TemplateHolder holder) {
        // Any TemplateHolder posted on the bus closes this screen.
        finish();
    }

    @Subscribe
    public void onTemplateUpdate(TemplateUpdateEvent event) {
        templateBean = ArtConfig.loadTemplateBean(this);
        categoryAdapter.notifyDataSetChanged();
        // An open dialog still shows templates from the old bean, so it is dismissed rather than
        // left out of date.
        if (dialogTemplateCategory != null && dialogTemplateCategory.isShowing()) {
            dialogTemplateCategory.dismiss();
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        private Context context;

        public CategoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(context).inflate(AppResources.LayoutRes.item_template_category, parent, false));
        }

        @Override
        public void onBindViewHolder(CategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The row count reads the current templateBean field, which onTemplateUpdate replaces
            // before notifying.
            return templateBean == null ? 0 : templateBean.getTypes().size();
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tvType;
        /**
         * Set in bind, so the click handler uses the category of the row's current position after
         * recycling.
         */
        private TemplateBean.Type type;

        public CategoryHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(AppResources.IdRes.tv_type);
            itemView.setOnClickListener(this);
        }

        private void bind(int position) {
            type = templateBean.getTypes().get(position);
            // Use the localized template name
            tvType.setText(TemplateNameResolver.getLocalizedTemplateName(TemplateCategoryActivity.this, type.getType()));
        }

        @Override
        public void onClick(View v) {
            // One dialog is shared by all rows and created on the first tap; a tap while it is
            // showing does nothing.
            if (dialogTemplateCategory == null) {
                dialogTemplateCategory = new DialogTemplateCategory(TemplateCategoryActivity.this);
            }
            if (!dialogTemplateCategory.isShowing()) {
                dialogTemplateCategory.show(type, TemplateFilter.getTemplatesByType(templateBean, type.getType()));
            }
        }
    }
}
