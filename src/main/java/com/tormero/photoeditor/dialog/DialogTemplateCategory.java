/*
 * Shows a bottom sheet listing one category's templates in a two-column staggered grid, and drives
 * each template's download, unzip and selection. show() fills the title and adapter using the
 * views that bindView stored. Each TemplateHolder binds a template, derives its download, save and
 * unzip paths, and attaches itself as the download listener for that URL. A tap either starts a
 * download, is ignored while one runs, or, once the unzipped files are valid, dismisses the sheet
 * and posts a TemplateSelectedEvent. Download callbacks update the row's progress view and are
 * forwarded to the optional DialogTemplateDownload popup, held in a field shared by all rows.
 */
package com.tormero.photoeditor.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.download.DownloadManager;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseBottomSheetDialog;
import com.tormero.photoeditor.entity.TemplateBean;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadProgressView;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.holder.TemplateCategoryDismissEvent;
import com.tormero.photoeditor.model.holder.TemplateSelectedEvent;
import com.tormero.photoeditor.utils.FileUtils;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.utils.ZipUtils;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

import java.util.List;

public class DialogTemplateCategory extends BaseBottomSheetDialog implements View.OnClickListener {

    private TextView tvTitle;
    private RecyclerView recyclerView;
    private TemplateAdapter templateAdapter;

    /**
     * Every row forwards its download callbacks here while this popup is visible; the popup itself
     * ignores URLs other than its own template's.
     */
    private DialogTemplateDownload dialogDownload;

    public DialogTemplateCategory(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view) {
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        tvTitle = view.findViewById(R.id.tv_title);

        recyclerView = view.findViewById(R.id.recycler);
        // Spacing of 8 dp between grid cells, converted to pixels for the current density.
        int spaceSize = DensityUtils.dpToPx(mActivity, 8);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spaceSize));
        // Staggered so each cell can take its own height, computed from the template's aspect
        // ratio in TemplateHolder.bind.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        templateAdapter = new TemplateAdapter(mActivity);
        recyclerView.setAdapter(templateAdapter);
    }

    @Override
    public void dismiss() {
        // Posted on every call, whether from the close button or from a selected template, and
        // before the base class closes the sheet.
        MainThreadBus.getInstance().post(new TemplateCategoryDismissEvent());
        super.dismiss();
    }

    @Override
    protected int getBackgroundRadius() {
        return DensityUtils.dpToPx(mActivity, 16);
    }

    @Override
    protected int getHeight() {
        // Leaves 56 dp of screen above the sheet; e.g. a 2000 px screen at density 3 gives 2000 -
        // 168 = 1832 px.
        return ScreenUtils.getScreenHeight(mActivity) - DensityUtils.dpToPx(mActivity, 56);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_template_category;
    }

    /**
     * Adapter over the list passed to show(); the list is kept by reference.
     */
    private class TemplateAdapter extends RecyclerView.Adapter<TemplateHolder> {
        private List<TemplateBean.Template> templates;
        private LayoutInflater inflater;

        public TemplateAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        public TemplateHolder createHolder(ViewGroup parent, int viewType) {
            return new TemplateHolder(inflater.inflate(R.layout.item_template, parent, false));
        }

        public void bindHolder(TemplateHolder holder, int position) {
            holder.bind(templates.get(position));
        }

        /**
         * With an empty payload list the base three-argument bind falls back to the two-argument
         * one and does a full bind; any payload only refreshes the download state, without
         * reloading the preview.
         */
        public void bindHolderWithPayloads(TemplateHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        /**
         * Replaces the whole list and redraws every row; null is allowed and yields zero items.
         */
        public void setTemplates(List<TemplateBean.Template> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public void onBindViewHolder(TemplateHolder holder, int position, List<Object> payloads) {
            bindHolderWithPayloads(holder, position, payloads);
        }

        @Override
        public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }

    /**
     * Scrolls back to the top so a previous category's scroll position is not kept, then loads the
     * list before showing the sheet.
     */
    public void show(TemplateBean.Type type, List<TemplateBean.Template> templates) {
        tvTitle.setText(TemplateNameResolver.getLocalizedTemplateName(mActivity,type.getType()));
        recyclerView.scrollToPosition(0);
        templateAdapter.setTemplates(templates);
        super.show();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * One grid cell, which is also the DownloadListener for its template's URL; because recycled
     * holders switch templates, each callback is matched against the current template first.
     */
    private class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView ivPreview;
        private DownloadProgressView downloadProgressView;

        private TemplateBean.Template mTemplate;

        public TemplateHolder(View itemView) {
            super(itemView);
            ivPreview = itemView.findViewById(R.id.iv_preview);
            downloadProgressView = itemView.findViewById(R.id.download_progress_view);
            itemView.setOnClickListener(this);
        }

        /**
         * Writes the derived paths back into the template object, so later clicks, callbacks and
         * the popup all read the same values.
         */
        public void bind(TemplateBean.Template template) {
            mTemplate = template;
            // The URL is the CDN host plus the template's relative path; save path and unzip
            // folder both sit under TEMPLATE_PATH and differ only in the flag passed to
            // FileUtils.getFileName.
            mTemplate.setDownloadPath(DownloadUrls.CDN_EDIT_HOST + mTemplate.getTemplate());
            mTemplate.setSavePath(DownloadUrls.TEMPLATE_PATH + FileUtils.getFileName(mTemplate.getDownloadPath(), true));
            mTemplate.setUnzipPath(DownloadUrls.TEMPLATE_PATH + FileUtils.getFileName(mTemplate.getDownloadPath(), false));

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ivPreview.getLayoutParams();
            // Width is half of the screen width minus 32 dp, and height follows the width/height
            // ratio; e.g. a 1080 px screen at density 3 gives (1080 - 96) / 2 = 492 px, and a
            // 600x900 template gives ratio 0.667 and 738 px tall.
            float ratio = (float) mTemplate.getWidth() / mTemplate.getHeight();
            params.width = (ScreenUtils.getScreenWidth(mActivity) - DensityUtils.dpToPx(mActivity, 32)) / 2;
            params.height = (int) (params.width / ratio);
            ivPreview.setLayoutParams(params);

            ImageLoader.loadWithCacheSized(mActivity, DownloadUrls.CDN_EDIT_HOST + mTemplate.getPreview(), ivPreview, 8);

            // already downloaded but not unzipped yet
            int code = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
            // Runs on each bind, so the folder is back before a tap, since the click path only
            // validates it and never unzips.
            if (code == 3 && !FileUtils.pathExists(mTemplate.getUnzipPath())) {
                ZipUtils.unzip(mTemplate.getSavePath(), mTemplate.getUnzipPath());
            }

            // Last, so the progress view reflects the state after the optional unzip.
            refreshCheckState();
        }

        @Override
        public void onClick(View view) {
            // The status code decides the tap: 1 or 2 do nothing, 0 starts a download, any other
            // value is treated as ready and validated before selection.
            int code = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
            if (code == 2 || code == 1) {
                // a download is already running
            } else if (code == 0) {
                // Without a connection a 500 ms toast is shown and nothing starts.
                if (!NetworkUtils.isNetworkConnected(mActivity)) {
                    ToastUtils.showWithDuration(mActivity, R.string.network_unavailable, 500);
                    return;
                }

                // Marks the row at once, before the first onDownloadStart callback arrives.
                downloadProgressView.setState(1);
                DownloadHelper.downloadUpdateResumable(mTemplate.getDownloadPath(), mTemplate.getSavePath(), true, this);

                // Without PhotoEditorManager.enabled, progress appears only on the row.
                if (PhotoEditorManager.enabled) {
                    dialogDownload = DialogTemplateDownload.create(mTemplate);
                    dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
                }
            } else {
                // If the unzipped contents fail validation, the sheet stays open and nothing is
                // posted.
                if (!ZipUtils.isUnzipValid(mTemplate.getSavePath(), mTemplate.getUnzipPath())) {
                    return;
                }
                // dismiss() posts TemplateCategoryDismissEvent, so it reaches the bus before
                // TemplateSelectedEvent.
                dismiss();
                MainThreadBus.getInstance().post(new TemplateSelectedEvent(mTemplate));
            }
        }

        @Override
        public void onDownloadStart(String url) {
            // Guards against callbacks for a template this holder no longer shows.
            if (mTemplate == null || !mTemplate.getDownloadPath().equals(url)) {
                return;
            }
            downloadProgressView.setState(2);
            downloadProgressView.setProgress(0f);
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadStart(url);
            }
        }

        @Override
        public void onDownloadProgress(String url, long progress, long total) {
            if (mTemplate == null || !mTemplate.getDownloadPath().equals(url)) {
                return;
            }
            downloadProgressView.setState(2);
            // Fraction of bytes received, e.g. 30 of 120 gives 0.25; the float cast avoids integer
            // division.
            downloadProgressView.setProgress(progress / (float) total);
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadProgress(url, progress, total);
            }
        }

        @Override
        public void onDownloadEnd(String url, int result) {
            if (mTemplate == null || !mTemplate.getDownloadPath().equals(url)) {
                return;
            }

            // Result 2 resets the row to state 0 and shows DownloadHelper's update dialog; result
            // 0 sets state 3 and unzips the saved file; any other result resets to state 0.
            if (result == 2) {
                downloadProgressView.setState(0);
                DownloadHelper.showUpdateDialog(mActivity);
            } else {
                downloadProgressView.setState(
                        result == 0 ? 3 : 0
                );
                if (result == 0) {
                    ZipUtils.unzip(mTemplate.getSavePath(), mTemplate.getUnzipPath());
                }
            }
            // Forwarded after the row is updated and, on result 0, after the unzip call.
            if (dialogDownload != null && dialogDownload.isVisible()) {
                dialogDownload.onDownloadEnd(url, result);
            }
        }

        /**
         * Attaching on every bind lets a download started earlier keep updating this row after it
         * is rebound.
         */
        public void refreshCheckState() {
            int code = DownloadHelper.startDownload(mTemplate.getDownloadPath(), mTemplate.getSavePath());
            downloadProgressView.setState(code);
            DownloadManager.attachListener(mTemplate.getDownloadPath(), this);

            // hide the progress view once the template is downloaded
            downloadProgressView.setVisibility(code == 3 ? View.GONE : View.VISIBLE);
        }
    }
}
