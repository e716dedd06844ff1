/*
 * Shows one downloadable sticker group in a four-column grid and manages fetching it. The group
 * arrives as a parcelable argument set by create. onBindView derives each sticker's CDN URL and
 * the local path it will be saved to, then initData asks DownloadHelper for the group's state.
 * Once the group is on disk, the grid shows local paths and a tap posts the path on the bus.
 * Otherwise the grid shows remote URLs, a tap opens the shop details page, and the progress button
 * starts a batch download whose callbacks feed the button and an optional dialog.
 */
package com.tormero.photoeditor.fragment.pager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;
import com.tormero.download.DownloadListener;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogResourceDownload;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.manager.PhotoEditorManager;
import com.tormero.photoeditor.model.download.ButtonProgressView;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.holder.LabelHolder;
import com.tormero.photoeditor.ui.sticker.adapter.DownloadStickerAdapter;
import com.tormero.photoeditor.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DecorateStickerFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key shared by create and onBindView for the group.
     */
    private static final String KEY_GROUP_BEAN = "key_group_bean";

    private ResourceBean.GroupBean groupBean;
    private DownloadStickerAdapter downloadStickerAdapter;
    /**
     * Local file paths for the group's stickers, shown instead of urls once state 3 is reported.
     */
    private List<String> imagePaths;
    private String saveFolderPath;
    /**
     * Final, and cleared before refilling in onBindView, so a rebound view does not append the
     * URLs twice.
     */
    private final List<String> urls = new ArrayList<>();
    private RecyclerView stickerRecyclerView;
    private DialogResourceDownload dialogDownload;
    private ButtonProgressView buttonProgressView;
    /**
     * True only when startBatchDownload returned 3. It decides whether a sticker tap posts the
     * sticker or opens the shop page.
     */
    private boolean isLocal;

    public static DecorateStickerFragment create(ResourceBean.GroupBean groupBean) {
        DecorateStickerFragment fragment = new DecorateStickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_GROUP_BEAN, groupBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_decorate_sticker;
    }

    public void initData() {
        // Called on every refresh, and the returned state picks the branch below. State 2 also
        // starts a download at once. The default branch sets the button state to 0, the only state
        // in which a button click starts a download.
        int state = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), saveFolderPath, urls);
        isLocal = state == 3;
        switch (state) {
            case 1:
                buttonProgressView.setVisibility(View.VISIBLE);
                downloadStickerAdapter.setData(urls, isLocal);
                buttonProgressView.setProgress(0);
                break;
            case 2:
                buttonProgressView.setVisibility(View.VISIBLE);
                downloadStickerAdapter.setData(urls, isLocal);
                startDownload();
                break;
            // 已下载
            case 3:
                buttonProgressView.setVisibility(View.GONE);
                downloadStickerAdapter.setData(imagePaths, isLocal);
                break;
            default:
                buttonProgressView.setVisibility(View.VISIBLE);
                downloadStickerAdapter.setData(urls, isLocal);
                buttonProgressView.setState(0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 38 is the request code passed to ShopDetailsActivity below, so returning from that page
        // rereads the download state.
        if (requestCode == 38) {
            initData();
        }
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        // Consumes every touch on the page background so it does not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        groupBean = getArguments().getParcelable(KEY_GROUP_BEAN);
        groupBean = getArguments().getParcelable(KEY_GROUP_BEAN);
        // The group name becomes a folder under the helper's download directory: downloadDir +
        // "/Sticker/" + name.
        saveFolderPath = DownloadHelper.downloadDir + "/Sticker/" + groupBean.getGroup_name();
        urls.clear();
        for (ResourceBean.GroupBean.DataListBean dataBean : groupBean.getDataList()) {
            // Each item's relative url is joined to the CDN host.
            urls.add(DownloadUrls.cdnEditHost + dataBean.getUrl());
        }
        imagePaths = FileUtils.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 1);
        stickerRecyclerView = rootView.findViewById(R.id.decorate_sticker_recycler);
        buttonProgressView = rootView.findViewById(R.id.button_progress_view);
        buttonProgressView.setOnClickListener(this);

        stickerRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        stickerRecyclerView.setLayoutManager(layoutManager);
        downloadStickerAdapter = new DownloadStickerAdapter(mActivity, new DownloadStickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String url) {
                // Before the group is local, a tap closes any open download dialog and opens shop
                // details for the group with 2 and request code 38; onActivityResult handles the
                // return.
                if (!isLocal) {
                    if (dialogDownload != null) {
                        dialogDownload.dismissAllowingStateLoss();
                        dialogDownload = null;
                    }
                    ShopDetailsActivity.openActivity(DecorateStickerFragment.this, 2, groupBean, 38);
                    return;
                }
                // When the group is local, url holds a path from imagePaths, since initData passed
                // those paths to the adapter.
                MainThreadBus.getInstance().post(new LabelHolder(url));
            }
        });
        stickerRecyclerView.setAdapter(downloadStickerAdapter);

        initData();
    }

    @Override
    public void onClick(View view) {
        // Acts only in button state 0; in any other state the click does nothing. Without a
        // network connection a 500 ms toast is shown and nothing starts. The dialog appears only
        // when PhotoEditorManager.enabled is set, but the download starts either way.
        if (buttonProgressView.getState() == 0) {
            if (!NetworkUtils.isNetworkConnected(mActivity)) {
                ToastUtils.showWithDuration(mActivity, R.string.network_unavailable, 500);
                return;
            }
            if (PhotoEditorManager.enabled) {
                dialogDownload = DialogResourceDownload.create(groupBean);
                dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
            }
            startDownload();
        }
    }

    public void startDownload() {
        buttonProgressView.setProgress(0);
        // A copy of urls is handed over, so the helper works on its own list.
        ArrayList<String> downloadUrls = new ArrayList<>(urls);
        DownloadHelper.downloadUpdateBatch(groupBean.getGroup_name(), downloadUrls, saveFolderPath, new DownloadListener() {

            @Override
            public void onDownloadEnd(String url, int min) {
                // initData rereads the state, so a completed group switches the grid to local
                // paths. min 2 shows the update dialog, and min 1 shows a download error toast.
                initData();
                if (min == 2) {
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (min == 1) {
                    ToastUtils.showWithDuration(mActivity, R.string.download_error, 500);
                }
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadEnd(url, min);
                }
            }

            @Override
            public void onDownloadProgress(String url, long progress, long length) {
                // The float cast comes before the division, so the result is not truncated: 512 of
                // 2048 bytes gives 0.25 * 100 = 25. A length of 0 yields NaN or Infinity, not an
                // exception.
                buttonProgressView.setProgress((float) progress / length * 100);
                // Each callback is forwarded to the dialog only while it is both set and visible.
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadProgress(url, progress, length);
                }
            }

            @Override
            public void onDownloadStart(String url) {
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadStart(url);
                }
            }
        });
    }
}
