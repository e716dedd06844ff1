/*
 * Shows one sticker group as a four-column grid, with a progress button that runs a batch download
 * of the group's images. onBindView reads the group from the arguments and builds the remote URL
 * list and the matching local file paths. initData then asks DownloadHelper for the group's state
 * and uses it to choose which list the adapter shows and how the button looks. A click on the
 * button in state 0 calls startDownload, whose listener calls initData again when a download ends,
 * so the grid and button are rebuilt from the new state. The isLocal flag, set by initData,
 * decides whether tapping a sticker posts its path on the main thread bus or opens the shop
 * details screen.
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
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.ShopDetailsActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.dialog.DialogResourceDownload;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.manager.DownloadConfig;
import com.tormero.photoeditor.model.download.ButtonProgressView;
import com.tormero.photoeditor.model.download.DownloadHelper;
import com.tormero.photoeditor.model.download.DownloadUrls;
import com.tormero.photoeditor.model.holder.IdNamePair;
import com.tormero.photoeditor.ui.sticker.adapter.DownloadStickerAdapter;
import com.tormero.photoeditor.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadStickerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which create stores the group and onBindView reads it back.
     */
    private static final String KEY_GROUP_BEAN = "key_group_bean";
    /**
     * Full remote URLs, one for each item of the group's data list and in the same order. The list
     * is final, so onBindView clears and refills it rather than replacing it.
     */
    private final List<String> urls = new ArrayList<>();
    private RecyclerView stickerRecyclerView;
    private DownloadStickerAdapter downloadStickerAdapter;
    private ResourceBean.GroupBean groupBean;
    /**
     * True only when the last startBatchDownload call returned 3. In that case the adapter shows
     * imagePaths and a sticker tap selects the sticker instead of opening the shop.
     */
    private boolean isLocal;
    private ButtonProgressView buttonProgressView;
    private String saveFolderPath;
    /**
     * Local file paths from FileUtils.buildDownloadPaths, shown only when the group is in state 3.
     */
    private List<String> imagePaths;
    /**
     * Set only when onClick shows the dialog while DownloadConfig.showDownloadDialog is on. It is
     * dismissed and cleared when a non-local sticker tap opens the shop.
     */
    private DialogResourceDownload dialogDownload;

    public static DownloadStickerFragment create(ResourceBean.GroupBean groupBean) {
        final DownloadStickerFragment fragment = new DownloadStickerFragment();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_GROUP_BEAN, groupBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_download_sticker;
    }

    /**
     * Maps the state returned by startBatchDownload. State 1 shows the URLs with the button at
     * zero progress. State 2 shows the URLs and starts startDownload. State 3 hides the button and
     * shows the local paths. Any other value shows the URLs with the button in state 0, so a click
     * can start a download. This runs on bind, after any return from the shop with request code
     * 38, and at the end of each download.
     */
    public void initData() {
        int state = DownloadHelper.startBatchDownload(groupBean.getGroup_name(), saveFolderPath, urls);
        // Must be set before setData, because the adapter receives the flag and the sticker click
        // listener reads it.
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
        // 38 is the request code passed to ShopDetailsActivity.openActivity below. The result code
        // is ignored, so any return from the shop re-reads the download state.
        if (requestCode == 38) {
            initData();
        }
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // 点击穿透
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the page root, so touches never reach
                // views lying behind this page.
                return true;
            }
        });
        groupBean = getArguments().getParcelable(KEY_GROUP_BEAN);
        groupBean = getArguments().getParcelable(KEY_GROUP_BEAN);
        // Folder under the download directory named after the group; the same group name is also
        // the key passed to DownloadHelper.
        saveFolderPath = DownloadHelper.downloadDir + "/Sticker/" + groupBean.getGroup_name();
        urls.clear();
        for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
            // Each item's url is appended to cdnEditHost to form the address that is downloaded
            // and shown.
            urls.add(DownloadUrls.cdnEditHost + dataListBean.getUrl());
        }
        imagePaths = FileUtils.buildDownloadPaths(groupBean.getDataList(), groupBean.getGroup_name(), 1);
        stickerRecyclerView = view.findViewById(AppResources.IdRes.sticker_recycler_view);

        buttonProgressView = view.findViewById(AppResources.IdRes.download_progress_button);
        buttonProgressView.setOnClickListener(this);

        stickerRecyclerView.setHasFixedSize(true);

        // Four thumbnails per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);

        stickerRecyclerView.setLayoutManager(layoutManager);
        downloadStickerAdapter = new DownloadStickerAdapter(mActivity, new DownloadStickerAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(String path) {
                // 如果不是本地，就打开商店，本地就选择贴纸
                if (!isLocal) {
                    // Closes the download dialog before leaving for the shop. The
                    // allowing-state-loss variant avoids an exception if the fragment state is
                    // already saved.
                    if (dialogDownload != null) {
                        dialogDownload.dismissAllowingStateLoss();
                        dialogDownload = null;
                    }
                    // Request code 38 brings control back to onActivityResult, which reruns
                    // initData.
                    ShopDetailsActivity.openActivity(DownloadStickerFragment.this, 1, groupBean, 38);
                } else {
                    // Posts the local path with id 2. The other sticker pages post 1 or the
                    // sticker's own type in the same slot.
                    MainThreadBus.getInstance().post(new IdNamePair(2, path));
                }
            }
        });
        stickerRecyclerView.setAdapter(downloadStickerAdapter);
        // Has to run last, because initData uses the adapter and the button set up above.
        initData();
    }

    @Override
    public void onClick(View v) {
        // Only state 0 starts a download; a click in any other state does nothing.
        if (buttonProgressView.getState() == 0) {
            if (!NetworkUtils.isNetworkConnected(mActivity)) {
                ToastUtils.showWithDuration(mActivity, AppResources.StringRes.network_unavailable, 500);
                return;
            }
            // 判断显不显示dialog
            if (DownloadConfig.showDownloadDialog) {
                dialogDownload = DialogResourceDownload.create(groupBean);

                dialogDownload.show(mActivity.getSupportFragmentManager(), dialogDownload.getTag());
            }

            startDownload();
        }
    }

    public void startDownload() {

        buttonProgressView.setProgress(0);

        // Copies the list, so the helper gets a list of its own that later clears of urls in
        // onBindView do not touch.
        ArrayList<String> downloadUrls = new ArrayList<>(urls);
        DownloadHelper.downloadUpdateBatch(groupBean.getGroup_name(), downloadUrls, saveFolderPath, new DownloadListener() {
            @Override
            public void onDownloadEnd(String url, int state) {
                // Rereads the state first, so the grid and button are already updated before the
                // update dialog (state 2) or the failure toast (state 1) appears. Events reach the
                // dialog only while it is visible.
                initData();
                if (state == 2) {
                    DownloadHelper.showUpdateDialog(mActivity);
                } else if (state == 1) {
                    ToastUtils.showWithDuration(mActivity, AppResources.StringRes.download_failed, 500);
                }
                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadEnd(url, state);
                }
            }

            @Override
            public void onDownloadProgress(String url, long current, long total) {

                // Converts bytes to a percentage, for example 512 of 2048 gives 25.
                buttonProgressView.setProgress((float) current / (float) total * 100);

                if (dialogDownload != null && dialogDownload.isVisible()) {
                    dialogDownload.onDownloadProgress(url, current, total);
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
