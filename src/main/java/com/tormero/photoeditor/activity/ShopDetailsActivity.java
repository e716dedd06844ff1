/*
 * Shows one shop resource group (its localized name, item count and a grid of previews) and lets
 * the user download the whole group, or pick it once it is downloaded. Callers start it for a
 * result through openActivity with a type and a GroupBean. bindView reads those extras and sets
 * the title, then initData builds the grid and asks DownloadHelper for the group's download state.
 * The progress button drives the rest: state 0 starts setDownload, whose listener feeds the button
 * and an optional dialog, and state 2 returns the group name to the caller.
 */
package com.tormero.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.dialog.DialogResourceDownload;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.manager.DownloadDialogManager;
import com.tormero.photoeditor.model.download.ButtonProgressView;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.utils.ImageLoader;
import com.tormero.photoeditor.utils.TemplateNameResolver;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailsActivity extends BaseActivity {

    private TextView tvGroupName, tvNumber;
    private RecyclerView recyclerView;
    private ButtonProgressView progressView;
    private DialogResourceDownload dialogDownload;

    /**
     * Titles map 0 to background, 1 to sticker and 2 to other, but initData treats every non-zero
     * type as sticker. Type 2 therefore also saves under "/Sticker/".
     */
    private int mResourceType;
    private ResourceBean.GroupBean resource;
    /**
     * Set in initData before setDownload or any holder binds, since both build file paths from it.
     * For type 0 and group "A" it is downloadDir + "/Background/A".
     */
    private String savePath;
    private PreviewAdapter previewAdapter;

    /**
     * The extra keys here must match the ones bindView reads. The result comes back to the
     * caller's onActivityResult with the given requestCode.
     */
    public static void openActivity(AppCompatActivity context, int resourceType, ResourceBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(context, ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        context.startActivityForResult(intent, requestCode);
    }

    public static void openActivity(Fragment fragment, int resourceType, ResourceBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", groupBean);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    protected void bindView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvGroupName = findViewById(R.id.tv_group_name);
        tvNumber = findViewById(R.id.tv_number);
        recyclerView = findViewById(R.id.recycler_view);
        progressView = findViewById(R.id.download_progress);
        // A missing extra falls back to 0, the background type. The switch has no default, so any
        // value outside 0 to 2 leaves the toolbar title unset.
        mResourceType = getIntent().getIntExtra("key_resource_type", 0);
        // initData dereferences this without a null check, so callers must always supply the group
        // bean.
        resource = getIntent().getParcelableExtra("key_group_bean");
        switch (mResourceType) {
            case 0:
                toolbar.setTitle(R.string.shop_title_background);
                break;
            case 1:
                toolbar.setTitle(R.string.shop_title_sticker);
                break;
            case 2:
                toolbar.setTitle(R.string.shop_title_other);
                break;
        }
        // Runs last because it needs the views found above and both extras already read.
        initData();
    }

    @Override
    public void onBackPressed() {
        // Backing out still reports RESULT_OK, but with no "key_use_group" extra. That lets the
        // caller tell a plain return from a pick.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    private void initData() {

        if (mResourceType == 0) {
            tvNumber.setText(String.format(getString(R.string.shop_background_count), resource.getDataList().size()));
            savePath = DownloadHelper.downloadDir + "/Background/" + resource.getGroup_name();
        } else {
            tvNumber.setText(String.format(getString(R.string.shop_sticker_count), resource.getDataList().size()));
            savePath = DownloadHelper.downloadDir + "/Sticker/" + resource.getGroup_name();
        }
        tvGroupName.setText(TemplateNameResolver.getLocalizedTemplateName(this, resource.getGroup_name()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 8), true, true));
        // Three columns by default, four when ScreenUtils reports a large screen.
        int spanCount = 3;
        if (ScreenUtils.isLargeScreen(this)) {
            spanCount = 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter keeps the group's own list, so its item count follows getDataList().
        previewAdapter = new PreviewAdapter(resource.getDataList());
        recyclerView.setAdapter(previewAdapter);
        progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Download starts only from state 0 and only with a network connection. Without
                // one, a short toast appears and nothing else changes. The progress dialog is
                // added only when DownloadDialogManager.showDialog is set.
                if (progressView.getState() == 0) {
                    if (!NetworkUtils.isNetworkAvailable(ShopDetailsActivity.this)) {
                        ToastUtils.showWithDuration(ShopDetailsActivity.this, R.string.no_network, 500);
                        return;
                    }
                    setDownload();
                    if (DownloadDialogManager.showDialog) {
                        dialogDownload = DialogResourceDownload.create(resource);
                        dialogDownload.show(getSupportFragmentManager(), dialogDownload.getTag());
                    }
                } else if (progressView.getState() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_use_group", resource.getGroup_name());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // Every full URL is the CDN host plus the item's relative url. setDownload and bindHolder
        // build the same strings.
        List<String> urlList = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean bean : resource.getDataList()) {
            urlList.add(DownloadUrls.cdnEditHost + bean.getUrl());
        }
        // The returned code decides the button's starting look. 0 leaves it idle, 1 shows zero
        // progress, and 2 re-attaches progress reporting through setDownload. 3 moves the button
        // to state 2, so a tap picks the group.
        switch (DownloadHelper.startBatchDownload(resource.getGroup_name(), savePath, urlList)) {
            case 0:
                progressView.setState(0);
                break;
            case 1:
                progressView.setProgress(0);
                break;
            case 2:
                setDownload();
                break;
            case 3:
                progressView.setState(2);
                break;
        }
    }

    /**
     * Registers a batch download for every item under the group name, with a listener that updates
     * the button and forwards each event to the dialog if it is showing.
     */
    private void setDownload() {
        List<String> urlList = new ArrayList<>();
        for (int i = 0; i < resource.getDataList().size(); i++) {
            urlList.add(DownloadUrls.cdnEditHost + resource.getDataList().get(i).getUrl());
        }
        DownloadHelper.downloadUpdateBatch(resource.getGroup_name(), urlList, savePath, new DownloadListener() {
            @Override
            public void onDownloadStart(String id) {
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadStart(id);
                }
            }

            @Override
            public void onDownloadEnd(String id, int state) {
                // End state 2 resets the button and shows the update dialog. State 1 resets it
                // after a failure toast, and state 0 fills it to 100.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadHelper.showUpdateDialog(ShopDetailsActivity.this);
                } else if (state == 1) {
                    ToastUtils.showWithDuration(ShopDetailsActivity.this, R.string.download_failed, 500);
                    progressView.setState(0);
                } else if (state == 0) {
                    progressView.setProgress(100);
                }
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadEnd(id, state);
                }
            }

            @Override
            public void onDownloadProgress(String id, long progress, long total) {
                // The float cast keeps the division from truncating: 512 of 2048 bytes gives 25,
                // where integer division would give 0.
                progressView.setProgress((float) progress / total * 100f);
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadProgress(id, progress, total);
                }
            }
        });
        // Shows zero progress right away rather than waiting for the first progress callback.
        progressView.setProgress(0);
    }

    /**
     * A non-static inner class, so it reads the activity's resource, savePath, mResourceType and
     * adapter directly.
     */
    class PreviewHolder extends RecyclerView.ViewHolder {

        private String localPath;
        private String imageUrl;

        public PreviewHolder(View itemView) {
            super(itemView);
            // Backgrounds fill their cell with no padding; other types get 20dp on every side.
            int padding = mResourceType == 0 ? 0 : DensityUtils.dpToPx(ShopDetailsActivity.this, 20);
            itemView.setPadding(padding, padding, padding, padding);
            // Groups with getLight() equal to 1 get a light backdrop behind their previews; the
            // rest get none.
            itemView.setBackground(resource.getLight() == 1 ? ContextCompat.getDrawable(ShopDetailsActivity.this, R.drawable.shop_preview_light_bg) : null);
        }

        public void bindImage(String url, int pos) {
            // The local file name is the normalized hash of the full URL inside the group's save
            // folder. The path is therefore the same on every bind.
            localPath = savePath + "/" + DownloadHelper.hashCodeNormalized(url);
            // use the local file once it has been downloaded, otherwise the remote url
            imageUrl = (DownloadHelper.startDownload(url, localPath) == 3) ? localPath : url;
            // A ratio of 0 uses a plain cached load. Otherwise the height comes from the measured
            // cell width. The first bind posts until layout has given the item a width and stores
            // it in the adapter, so later binds compute directly. A width of 300 and ratio 0.75
            // give a height of 400.
            if (resource.getPreviewRatio() == 0f) {
                ImageLoader.loadWithCacheSized(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8);
            } else if (previewAdapter.previewWidth == 0) {
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        previewAdapter.previewWidth = itemView.getWidth();
                        ImageLoader.loadRounded(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8, resource.getPreviewRatio(), (int) (previewAdapter.previewWidth / resource.getPreviewRatio()));
                    }
                });
            } else {
                ImageLoader.loadRounded(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8, resource.getPreviewRatio(), (int) (previewAdapter.previewWidth / resource.getPreviewRatio()));
            }
        }
    }

    /**
     * A raw-typed adapter: inflateHolder and bindHolder keep the PreviewHolder typing, and the
     * overrides below bridge to it.
     */
    private class PreviewAdapter extends RecyclerView.Adapter {
        /**
         * Zero until the first ratio-based bind measures a cell. After that it is shared by every
         * holder.
         */
        private int previewWidth;
        private List<ResourceBean.GroupBean.DataListBean> items;
        private LayoutInflater inflater;

        PreviewAdapter(List<ResourceBean.GroupBean.DataListBean> items) {
            this.items = items;
            inflater = getLayoutInflater();
        }

        public PreviewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new PreviewHolder(inflater.inflate(R.layout.item_shop_details_preview, parent, false));
        }

        public void bindHolder(PreviewHolder holder, int pos) {
            holder.bindImage(DownloadUrls.cdnEditHost + items.get(pos).getUrl(), pos);
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid rather than throwing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns PreviewHolder instances.
            bindHolder((PreviewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

    }
}
