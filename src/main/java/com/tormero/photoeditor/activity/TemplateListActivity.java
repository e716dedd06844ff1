/*
 * Shows the poster templates grouped by type in a vertical list, where each type adds a title row
 * and a horizontal row of template thumbnails. Each thumbnail checks its download state through
 * DownloadHelper.startDownload and registers itself as the DownloadListener for its URL. A tap
 * either starts a resumable download, is ignored while one is pending, or unzips the archive and
 * posts a TemplateSelectEvent on the main-thread bus. The activity subscribes to that event and,
 * depending on how it was opened, opens TemplateActivity or returns the template to its caller.
 * TemplateUpdateEvent reloads the shared templateBean and TemplateRefreshEvent only rebinds, which
 * re-queries every visible download state.
 */
package com.tormero.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.ActivityTracker;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.dialog.DialogTemplateCategory;
import com.tormero.photoeditor.dialog.DialogTemplateDownload;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.manager.params.PosterParams;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.TemplateRefreshEvent;
import com.tormero.photoeditor.model.holder.TemplateSelectEvent;
import com.tormero.photoeditor.model.holder.TemplateUpdateEvent;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.template.TemplateFilter;

import java.util.List;

public class TemplateListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passes PosterParams but no OPEN_TYPE extra, so bindView falls back to TYPE_SELECT and reads
     * the params back out.
     */
    public static void openActivity(Activity activity, int requestCode, PosterParams posterParams) {
        Intent intent = new Intent(activity, TemplateListActivity.class);
        intent.putExtra(PosterParams.TAG, posterParams);
        activity.startActivityForResult(intent, requestCode);
    }

    private static final String OPEN_TYPE = "open_type";
    public static final int TYPE_SELECT = 0;
    public static final int TYPE_CHANGE_SELECT = 1;

    /**
     * Sends no PosterParams, so posterParams stays null in this mode; onSelectedTemplate then only
     * hands the template back through setResult.
     */
    public static void changeSelect(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, TemplateListActivity.class);
        intent.putExtra(OPEN_TYPE, TYPE_CHANGE_SELECT);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Shared by every holder and read through position / 2, so it must be loaded before the
     * adapter is first asked for its item count.
     */
    private TemplateBean templateBean;
    private RecyclerView recyclerView;
    private TemplateListAdapter templateListAdapter;
    private PosterParams posterParams;
    private DialogTemplateCategory dialogTemplateCategory;
    /**
     * The activity keeps a single download dialog; each holder forwards its own download callbacks
     * to it only while it is visible.
     */
    private DialogTemplateDownload dialogDownload;
    private int openType;

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return AppResources.LayoutRes.activity_template_list;
    }

    @Override
    protected void bindView(View contentView, Bundle savedInstanceState) {
        // A missing extra reads as TYPE_SELECT, which is what openActivity relies on.
        openType = getIntent().getIntExtra(OPEN_TYPE, TYPE_SELECT);
        if (openType == TYPE_SELECT) {
            posterParams = getIntent().getParcelableExtra(PosterParams.TAG);
        }
        Toolbar toolbar = findViewById(AppResources.IdRes.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View btnMore = findViewById(AppResources.IdRes.more);
        btnMore.setOnClickListener(this);
        // Loaded before setAdapter because getItemCount dereferences templateBean immediately.
        templateBean = ArtConfig.loadTemplateBean(this);
        recyclerView = findViewById(AppResources.IdRes.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        templateListAdapter = new TemplateListAdapter();
        recyclerView.setAdapter(templateListAdapter);
        ArtConfig.registerTemplateConfig();
    }

    @Override
    public void onClick(View v) {
        // The "more" button is the only view that uses this listener, so the View argument is not
        // checked.
        startActivity(new Intent(this, TemplateCategoryActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Holders register as download listeners and hold references to this activity, so pending
        // downloads are cancelled when it goes away.
        DownloadManager.cancelAll();
    }

    @Subscribe
    public void onTemplateUpdate(TemplateUpdateEvent update) {
        // Reloads from ArtConfig and rebinds fully, so type rows get freshly filtered template
        // lists.
        templateBean = ArtConfig.loadTemplateBean(this);
        templateListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onTemplateRefresh(TemplateRefreshEvent refresh) {
        // Keeps the current templateBean; rebinding still calls refreshCheckState for each visible
        // thumbnail, so download states are queried again.
        templateListAdapter.notifyDataSetChanged();
    }

    /**
     * Even positions are titles (view type 0) and odd positions are template rows (type 1). With 3
     * types there are 6 items, and position 5 is the row for type index 5 / 2 = 2.
     */
    public class TemplateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // Each type takes two rows: its title followed by its templates
        @Override
        public int getItemCount() {
            return templateBean.getTypes().size() * 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2 == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                TemplateTitleHolder titleHolder = (TemplateTitleHolder) holder;
                titleHolder.bind(position);
            } else {
                TypeRowHolder typeRowHolder = (TypeRowHolder) holder;
                typeRowHolder.bindType(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list falls through to the default full bind; a non-empty one only
            // refreshes download states in a row, and a title with a payload is left unchanged.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else if (getItemViewType(position) == 1) {
                ((TypeRowHolder) holder).refreshCheckStates();
            }
        }

        /**
         * View type 0 inflates a title; every other value inflates a type row, matching
         * getItemViewType.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TemplateTitleHolder(LayoutInflater.from(TemplateListActivity.this)
                        .inflate(AppResources.LayoutRes.item_template_title, parent, false));
            }
            return new TypeRowHolder(LayoutInflater.from(TemplateListActivity.this)
                    .inflate(AppResources.LayoutRes.item_template_type, parent, false));
        }
    }

    /**
     * A tap shows every template of this type in the category dialog, which is created lazily once
     * and reused.
     */
    private class TemplateTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TemplateBean.Type type;
        private TextView tvTitle;

        public TemplateTitleHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(AppResources.IdRes.tv_title);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            type = templateBean.getTypes().get(position / 2);
            tvTitle.setText(TemplateNameResolver.getLocalizedTemplateName(TemplateListActivity.this, type.getType()));
        }

        @Override
        public void onClick(View v) {
            if (dialogTemplateCategory == null) {
                dialogTemplateCategory = new DialogTemplateCategory(TemplateListActivity.this);
            }
            // The isShowing guard stops repeated taps from showing the dialog twice.
            if (!dialogTemplateCategory.isShowing()) {
                dialogTemplateCategory.show(type, TemplateFilter.getTemplatesByType(templateBean, type.getType()));
            }
        }
    }

    /**
     * Each row owns one nested horizontal RecyclerView and adapter, built once when the holder is
     * created; bindType only swaps in a new template list when the holder is recycled.
     */
    private class TypeRowHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private TemplateItemAdapter itemAdapter;
        private TemplateBean.Type type;

        public TypeRowHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(AppResources.IdRes.recycler_view);
            // 8dp is converted to pixels once per row and used for all spacing values of the item
            // decoration.
            int space = DensityUtils.dp2px(TemplateListActivity.this, 8.0F);
            recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
            recyclerView.setLayoutManager(new LinearLayoutManager(TemplateListActivity.this, RecyclerView.HORIZONTAL, false));
            itemAdapter = new TemplateItemAdapter(TemplateListActivity.this);
            recyclerView.setAdapter(itemAdapter);
        }

        public void refreshCheckStates() {
            itemAdapter.notifyCheckChanged();
        }

        public void bindType(int position) {
            type = templateBean.getTypes().get(position / 2);
            itemAdapter.setTemplates(TemplateFilter.getTemplatesByType(templateBean, type.getType()));
        }
    }

    /**
     * Raw adapter type; the typed helper methods cast each holder to TemplateHolder, since this
     * adapter only ever creates that holder.
     */
    private class TemplateItemAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private List<TemplateBean.Template> templates;

        public TemplateItemAdapter(Activity context) {
            this.inflater = context.getLayoutInflater();
        }

        public TemplateHolder createTemplateHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(inflater.inflate(AppResources.LayoutRes.item_template, parent, false));
        }

        public void notifyCheckChanged() {
            // The "check" payload makes RecyclerView call the payload overload, so thumbnails
            // re-read their state without reloading previews.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        public void bindTemplateHolder(TemplateHolder holder, int position) {
            holder.bind(templates.get(position));
        }

        public void bindTemplateHolderWithPayloads(TemplateHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                // With no payloads the base implementation routes to onBindViewHolder(holder,
                // position), which does the full bind.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        public void setTemplates(List<TemplateBean.Template> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before setTemplates is first called the list is null, and the row shows nothing.
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTemplateHolder((TemplateHolder) holder, position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            bindTemplateHolderWithPayloads((TemplateHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTemplateHolder(parent, viewType);
        }
    }

    /**
     * Binds one template thumbnail, turns taps into download or select actions, and mirrors
     * download callbacks into its progress view and the shared dialog.
     */
    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private TemplateBean.Template template;
        private ImageView ivPreview;
        private DownloadProgressView progressView;

        public TemplateHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(AppResources.IdRes.iv_preview);
            progressView = itemView.findViewById(AppResources.IdRes.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * Needs bind to have run first, because it reads the download and save paths that bind
         * sets on the template. The view is hidden only for state 3 and shown for every other
         * state.
         */
        public void refreshCheckState() {
            int downloadState = DownloadHelper.startDownload(template.getDownloadPath(), template.getSavePath());
            progressView.setState(downloadState);
            // Re-attaching on each refresh lets a recycled holder receive callbacks for the URL it
            // now shows.
            DownloadManager.attachListener(template.getDownloadPath(), this);
            progressView.setVisibility(downloadState == 3 ? View.GONE : View.VISIBLE);
        }

        /**
         * Derives all three paths from the template's relative path. The download URL is
         * cdnEditHost plus that path, and the save and unzip locations live under templatePath,
         * using the two getFileName variants of the URL. The paths are written onto the template
         * object itself, which is later passed to the download dialog and to TemplateSelectEvent.
         */
        public void bind(TemplateBean.Template template) {
            this.template = template;
            this.template.setDownloadPath(DownloadUrls.cdnEditHost + template.getTemplate());
            this.template.setSavePath(DownloadUrls.templatePath + FileUtils.getFileName(this.template.getDownloadPath(), true));
            this.template.setUnzipPath(DownloadUrls.templatePath + FileUtils.getFileName(this.template.getDownloadPath(), false));
            ImageLoader.loadWithCacheSized(TemplateListActivity.this, DownloadUrls.cdnEditHost + template.getPreview(), ivPreview, 8);

            // Already downloaded but not yet extracted
            int state = DownloadHelper.startDownload(this.template.getDownloadPath(), this.template.getSavePath());
            // An archive with state 3 whose unzip folder is missing is extracted right away, so a
            // later tap finds the files in place.
            if (state == 3 && !FileUtils.pathExists(this.template.getUnzipPath())) {
                ZipUtils.unzip(template.getSavePath(), template.getUnzipPath());
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Only state 0 starts a download, states 1 and 2 make the tap a no-op, and any other
            // value goes to unzip and select.
            int downloadState = DownloadHelper.startDownload(template.getDownloadPath(), template.getSavePath());
            if (downloadState == 2 || downloadState == 1) {
                return;
            }
            if (downloadState == 0) {
                // Without a connection the download is never started and a short toast (500) is
                // shown instead.
                if (!NetworkUtils.isConnected(TemplateListActivity.this)) {
                    ToastUtils.showWithDuration(TemplateListActivity.this, AppResources.StringRes.network_error, 500);
                    return;
                }
                // State 1 is set at once so the thumbnail changes before the first listener
                // callback arrives.
                progressView.setState(1);
                DownloadHelper.downloadUpdateResumable(template.getDownloadPath(), template.getSavePath(), true, this);
                // The progress dialog is only created when PhotoEditorManager.enabled is set, and
                // the list download runs either way.
                if(PhotoEditorManager.enabled){
                    dialogDownload = DialogTemplateDownload.create(template);
                    dialogDownload.show(getSupportFragmentManager(), dialogDownload.getTag());
                }
            } else {
                // If extraction cannot be ensured, nothing is posted and the user stays on the
                // list.
                if (!ZipUtils.ensureUnzipped(template.getSavePath(), template.getUnzipPath())) {
                    return;
                }
                TemplateSelectEvent selectEvent = new TemplateSelectEvent(template);
                // Every live TemplateListActivity is subscribed, so each one receives this event
                // and onSelectedTemplate decides which of them acts.
                MainThreadBus.getInstance().post(selectEvent);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            // Holders are recycled, so callbacks for a URL this holder no longer shows are
            // dropped.
            if (template == null || !template.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            progressView.setProgress(0);
            if(dialogDownload !=null && dialogDownload.isVisible()){
                dialogDownload.onDownloadStart(url);
            }
        }

        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            if (template == null || !template.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            // Progress is a 0 to 1 fraction, for example 512 of 2048 bytes gives 0.25.
            float p = (float) progress / total;
            progressView.setProgress(p);
            if(dialogDownload !=null && dialogDownload.isVisible()){
                dialogDownload.onDownloadProgress(url, progress, total);
            }
        }

        @Override
        public void onDownloadEnd(String url, int state) {
            if (template == null || !template.getDownloadPath().equals(url)) {
                return;
            }
            // End state 2 resets the view to 0 and shows DownloadHelper's update dialog, state 0
            // marks the thumbnail 3 and unzips straight away, and anything else resets it to 0 so
            // a tap can retry.
            if (state == 2) {
                progressView.setState(0);
                DownloadHelper.showUpdateDialog(TemplateListActivity.this);
            } else if (state == 0) {
                progressView.setState(3);
                ZipUtils.unzip(template.getSavePath(), template.getUnzipPath());
            } else {
                progressView.setState(0);
            }
            // The dialog hears about the end whatever the outcome, after the thumbnail has been
            // updated.
            if(dialogDownload !=null && dialogDownload.isVisible()){
                dialogDownload.onDownloadEnd(url, state);
            }
        }
    }

    /**
     * Counts the live TemplateListActivity instances so that only one of them handles the shared
     * event. If a select-mode instance and a change-select instance are both alive, size is 2, so
     * the select-mode one ignores the event and the change-select one returns the template and
     * finishes.
     */
    @Subscribe
    public void onSelectedTemplate(TemplateSelectEvent selectEvent) {
        int size = 0;
        for (Activity activity : ActivityTracker.getInstance().getActivities()) {
            if (activity instanceof TemplateListActivity) {
                size++;
            }
        }
        if (openType == TYPE_SELECT && size == 1) {
            // posterParams.setTemplate returns the params that are passed on, so this branch needs
            // the PosterParams extra that only openActivity supplies.
            TemplateActivity.openActivity(TemplateListActivity.this, 0, posterParams.setTemplate(selectEvent.getTemplate()));
        } else if (openType == TYPE_CHANGE_SELECT && size > 1) {
            Intent intent = new Intent();
            // Callers of changeSelect read the chosen template from the "key_template" extra of
            // the result.
            intent.putExtra("key_template", selectEvent.getTemplate());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
