/*
 * Shows a share screen with a horizontal strip of all passed media, each of which can be toggled
 * in the selection, above two rows of apps that can receive them. Callers hand over the media list
 * and the SelectionManager through ObjectCache with share or shareInPreview, and initData reads
 * them back. run then queries matching activities on a background executor, and dataLoadFinish
 * splits them into the two rows on the UI thread. Toggling an image updates the shared
 * SelectionManager and requeries the apps when the count crosses between one and several. Tapping
 * an app resolves content URIs in the background and launches exactly that component.
 */
package com.tormero.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AndroidUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ObjectCache;
import com.lb.library.ScreenUtils;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.adapter.HeaderRecyclerAdapter;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.MediaUris;
import com.tormero.gallery.view.ClickAnimImageView;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;
import com.tormero.gallery.view.square.SquareFrameLayout;
import com.tormero.gallery.view.square.SquareSpec;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements Runnable {
    /**
     * ObjectCache keys under which the static launchers store the media list and selection, and
     * which initData reads back; both sides must use the same key.
     */
    private static final String DATA = "share_data";
    private static final String PICTURE_SELECTOR = "share_selector";
    /**
     * Request code for the launch of the chosen app; onActivityResult ignores it and finishes on
     * any result.
     */
    private static final int REQUEST_CODE = 2018;
    private GridLayoutManager mLineOneLayoutManager;
    private GridLayoutManager mLineTwoLayoutManager;
    private LinearLayoutManager mImageLayoutManager;
    private RecyclerView mImageRecyclerView;
    private RecyclerView mAppRecyclerView1;
    private RecyclerView mAppRecyclerView2;
    private TextView mSelectCount;
    private ShareImageAdapter mShareImageAdapter;
    private AppListAdapter mLineOneAdapter;
    private AppListAdapter mLineTwoAdapter;
    private List<ImageEntity> mAllImages;
    private SelectionManager mPictureSelector;
    /**
     * Number of non-empty app rows, compared in dataLoadFinish to decide whether the image items
     * need rebinding. It is only written in the rebind branch, so it stays 0 after the first load.
     */
    private int mAppLine;
    /**
     * Selection size that the current app list was queried for; getShareApps and uriLoadFinish
     * pick SEND or SEND_MULTIPLE from it.
     */
    private int selectedSize;

    /**
     * Opens the share screen for a result, refusing more than 150 selected items with a toast. A
     * null selectionManager is replaced by a fresh one filled through retainSelected(images).
     */
    public static void share(BaseActivity activity, List<ImageEntity> images,
                             SelectionManager selectionManager) {
        if (selectionManager == null) {
            selectionManager = new SelectionManager();
            selectionManager.retainSelected(images);
        }
        if (selectionManager.getSelected().size() > 150) {
            ToastUtils.showShort(activity, R.string.share_max_count);
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        // The list and manager travel through ObjectCache rather than intent extras, so the
        // receiving screen shares these same objects.
        ObjectCache.put(ShareActivity.DATA, images);
        ObjectCache.put(ShareActivity.PICTURE_SELECTOR, selectionManager);
        activity.startActivityForResult(intent, REQUEST_CODE_SHARE);
    }

    /**
     * Variant used from preview. It starts the screen without requesting a result and skips the
     * 150-item check. When it creates its own manager, it also marks selectItem as selected.
     */
    public static void shareInPreview(BaseActivity activity, List<ImageEntity> images,
                                      SelectionManager selectionManager,
                                      ImageEntity selectItem) {
        if (selectionManager == null) {
            selectionManager = new SelectionManager();
            selectionManager.retainSelected(images);
            selectionManager.updateSelectionAndNotify(selectItem, true);
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        ObjectCache.put(ShareActivity.DATA, images);
        ObjectCache.put(ShareActivity.PICTURE_SELECTOR, selectionManager);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_gallery;
    }

    @Override
    protected void bindView(View rootView, Bundle save) {
        super.bindView(rootView, save);
        initView();
        initData();
    }

    private void initView() {
        mImageRecyclerView = (RecyclerView) findViewById(R.id.image_recyclerview);
        // Kept invisible until the post in dataLoadFinish has scrolled the last selected image
        // into the centre, so the strip never shows at its initial scroll position.
        mImageRecyclerView.setVisibility(View.INVISIBLE);
        mImageLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        mImageRecyclerView.setLayoutManager(mImageLayoutManager);
        mImageRecyclerView.addItemDecoration(new SpaceItemDecoration(4));
        mAppRecyclerView1 = (RecyclerView) findViewById(R.id.app_recyclerview1);
        mAppRecyclerView2 = (RecyclerView) findViewById(R.id.app_recyclerview2);
        mSelectCount = (TextView) findViewById(R.id.select_count);
        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Finishes immediately if either cached object is absent, for example when ObjectCache no
     * longer holds them. Otherwise it shows the count and starts the app query off the main
     * thread.
     */
    private void initData() {
        mAllImages = (List<ImageEntity>) ObjectCache.get(DATA, false);
        mPictureSelector = (SelectionManager) ObjectCache.get(PICTURE_SELECTOR, false);
        if (mAllImages == null || mPictureSelector == null) {
            AndroidUtil.end(this);
            return;
        }
        final int selectedCount = mPictureSelector.getSelected().size();
        this.selectedSize = selectedCount;
        mSelectCount.setText(getString(R.string.selected_count, selectedCount));
        // Both grids start with one span; dataLoadFinish later sets the span count to the row's
        // app count so the apps of a row spread across the width.
        mLineOneLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        mLineTwoLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        mAppRecyclerView1.setLayoutManager(mLineOneLayoutManager);
        mAppRecyclerView2.setLayoutManager(mLineTwoLayoutManager);
        mLineOneAdapter = new AppListAdapter();
        mLineTwoAdapter = new AppListAdapter();
        mAppRecyclerView1.setAdapter(mLineOneAdapter);
        mAppRecyclerView2.setAdapter(mLineTwoAdapter);
        // Runs this.run on a background thread, because queryIntentActivities can be slow.
        ThreadUtils.BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * True when all apps fit in one row: always in landscape, otherwise when size slots of 80dp
     * are narrower than the screen. For example, with 80dp = 240px and a 1080px screen, 4 apps
     * (960px) fit but 5 (1200px) do not.
     */
    private boolean isOneSpan(int size) {
        return ScreenUtils.isLandscapeContext(this)
                || (DensityUtils.dpToPx(this, 80.0f) * size) < ScreenUtils.getScreenWidth(this);
    }

    /**
     * Queries the apps and splits them into rows, then hands the result to the UI thread.
     * changeTitleSize also calls it directly on the UI thread, where runOnUiThread executes the
     * callback immediately.
     */
    @Override
    public void run() {
        List<ResolveInfo> shareApps = getShareApps();
        final AppLists apps = new AppLists();
        apps.lineOneApps = getLineOneAppList(shareApps);
        apps.lineTwoApps = getLineTwoAppList(shareApps, apps.lineOneApps);
        runOnUiThread(() -> dataLoadFinish(apps));
    }

    /**
     * Applies both row lists and counts the non-empty rows. On the first call it creates the image
     * adapter. On later calls it rebinds every image item only when the row count differs from
     * mAppLine.
     */
    private void dataLoadFinish(AppLists lists) {
        int line = 0;
        if (lists.lineOneApps != null) {
            mLineOneLayoutManager.setSpanCount(Math.max(lists.lineOneApps.size(), 1));
            mLineOneAdapter.setApps(lists.lineOneApps);
            if (mLineOneAdapter.getItemCount() > 0) {
                line++;
            }
        }
        if (lists.lineTwoApps != null) {
            mLineTwoLayoutManager.setSpanCount(Math.max(lists.lineTwoApps.size(), 1));
            mLineTwoAdapter.setApps(lists.lineTwoApps);
            if (mLineTwoAdapter.getItemCount() > 0) {
                line++;
            }
        }
        if (mShareImageAdapter == null) {
            mShareImageAdapter = new ShareImageAdapter();
            mImageRecyclerView.setAdapter(mShareImageAdapter);
            // Posted so that the strip has been laid out and getHeight is real. The offset centres
            // the last selected item: height 400 with ratio 0.75 gives width 300, so on a 1080px
            // screen the offset is (1080 - 300) / 2 = 390.
            mImageRecyclerView.post(() -> {
                final ImageEntity ee = mPictureSelector.getLastSelected();
                float ratio = getRatio(ee);
                int imageWidth = (int) (mImageRecyclerView.getHeight() * ratio);
                mImageLayoutManager.scrollToPositionWithOffset(mAllImages.indexOf(ee),
                        (ScreenUtils.getScreenWidth(ShareActivity.this) - imageWidth) / 2);
                mImageRecyclerView.setVisibility(View.VISIBLE);
            });
        } else if (line != mAppLine) {
            mShareImageAdapter.notifyItemRangeChanged(0, mAllImages.size());
            mAppLine = line;
        }
    }

    /**
     * Width-to-height ratio of an item, capped at 0.75 and defaulting to 0.75 for null or zero
     * dimensions. 1080x1920 gives 0.5625, while 1920x1080 gives 1.78, which is capped to 0.75.
     */
    private float getRatio(ImageEntity entity) {
        float ratio = (entity == null || entity.getHeight() == 0 || entity.getWidth() == 0) ? 0.75f :
                entity.getWidth() / (float) entity.getHeight();
        return Math.min(ratio, 0.75f);
    }

    /**
     * Decides the first row. If everything fits, it returns the query list itself, and the second
     * row becomes empty because it starts at that list's size.
     */
    private List<ResolveInfo> getLineOneAppList(List<ResolveInfo> shareApps) {
        int count = 0;
        if (shareApps != null) {
            count = shareApps.size();
        }
        if (isOneSpan(count)) {
            return shareApps;
        }
        ArrayList<ResolveInfo> list = new ArrayList<>();
        // Number of 80dp slots across the screen, using integer division.
        int spanCount = ScreenUtils.getScreenWidth(this)
                / DensityUtils.dpToPx(this, 80.0f);
        if (shareApps == null || shareApps.isEmpty()) {
            return list;
        }
        // With 80dp = 240px on 1080px there are 4 slots. For 6 apps (fewer than 8), the first row
        // takes the first 4 and the second row the remaining 2. For 9 apps, mid is 4 + 1 = 5, so
        // the first row gets 5 and the second row 4, the odd one going to the top.
        if (count < spanCount * 2) {
            for (int i = 0; i < spanCount; i++) {
                list.add(shareApps.get(i));
            }
        } else {
            int mid = count / 2 + (count % 2);
            for (int i = 0; i < mid; i++) {
                list.add(shareApps.get(i));
            }
        }
        return list;
    }

    /**
     * The second row is whatever follows the first row's length in the same ordering, so the two
     * rows never overlap.
     */
    private List<ResolveInfo> getLineTwoAppList(List<ResolveInfo> shareApps, List<ResolveInfo> lineOneApps) {
        ArrayList<ResolveInfo> list = new ArrayList<>();
        for (int i = lineOneApps.size(); i < shareApps.size(); i++) {
            list.add(shareApps.get(i));
        }
        return list;
    }

    /**
     * Builds a query intent matching what uriLoadFinish will send, so that only apps accepting
     * that action and MIME type are listed. With no selection, selectedSize is 0 and the branch
     * for several items is used.
     */
    private List<ResolveInfo> getShareApps() {
        Intent intent = new Intent();
        if (selectedSize == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if (!mPictureSelector.getSelected().get(0).isImage())
                intent.setType("video/*");
            else
                intent.setType("image/*");
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(getMultipleType());
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return getPackageManager().queryIntentActivities(intent, 0);
    }

    private String getMultipleType() {
        boolean hasImage = false;
        boolean hasVideo = false;
        for (ImageEntity entity : mPictureSelector.getSelected()) {
            if (entity.isImage()) {
                hasImage = true;
            } else {
                hasVideo = true;
            }
        }
        return hasVideo ? (hasImage ? "*/*" : "video/*") : "image/*";
    }

    /**
     * selectedSize is assigned before run because getShareApps reads it to choose the action. For
     * example, going from 2 selected to 1 switches the query from SEND_MULTIPLE to SEND.
     */
    private void changeTitleSize() {
        // Switching between single and multiple selection changes the share action, so reload the apps
        if ((selectedSize != 1 && mPictureSelector.getSelected().size() == 1)
                || (selectedSize == 1 && mPictureSelector.getSelected().size() != 1)) {
            selectedSize = mPictureSelector.getSelected().size();
            run();
        }
        selectedSize = mPictureSelector.getSelected().size();
        mSelectCount.setText(getString(R.string.selected_count, selectedSize));
    }

    private static class AppLists {
        List<ResolveInfo> lineOneApps;
        List<ResolveInfo> lineTwoApps;
    }

    /**
     * Holds one row's apps. setApps stores the given list reference and redraws all items, and
     * getItemCount treats a null list as empty.
     */
    private class AppListAdapter extends RecyclerView.Adapter {
        private final PackageManager packageManager = getPackageManager();
        private List<ResolveInfo> apps = new ArrayList<>();

        public AppHolder createAppHolder(ViewGroup parent, int viewType) {
            return new AppHolder(getLayoutInflater().inflate(R.layout.item_share_app_gallery, parent, false));
        }

        public void bindAppHolder(AppHolder holder, int position) {
            ResolveInfo info = apps.get(position);
            holder.bind(info.loadIcon(packageManager), info.loadLabel(packageManager).toString(),
                    info.activityInfo.packageName, info.activityInfo.name);
        }

        public void setApps(List<ResolveInfo> lineInfos) {
            apps = lineInfos;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return apps != null ? apps.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindAppHolder((AppHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createAppHolder(viewGroup, viewType);
        }
    }

    /**
     * Binds one app entry and keeps its package and activity names so that a tap can target that
     * exact component.
     */
    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mImageView;
        private final TextView mTextView;
        private String mPackageName;
        private String mActivityName;

        AppHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.item_puzzle_popup_image);
            mTextView = (TextView) itemView.findViewById(R.id.item_puzzle_popup_name);
            itemView.setOnClickListener(this);
        }

        void bind(Drawable drawable, String appName, String packageName, String activityName) {
            mImageView.setImageDrawable(drawable);
            mTextView.setText(appName);
            mPackageName = packageName;
            mActivityName = activityName;
        }

        @Override
        public void onClick(View v) {
            // Re-checks the live selection at tap time, because images can be deselected on this
            // screen after it opened.
            if (mPictureSelector.getSelected().isEmpty()) {
                ToastUtils.showShort(ShareActivity.this, R.string.selected_picture);
                return;
            }
            if (mPictureSelector.getSelected().size() > 150) {
                ToastUtils.showShort(ShareActivity.this, R.string.share_max_count);
                return;
            }
            try {
                // Copies the selection into a new list before the hand-off, so toggles made while
                // URIs resolve do not change the list being converted. The catch covers only
                // scheduling, not failures inside the background task.
                List<ImageEntity> images = new ArrayList<>(mPictureSelector.getSelected());
                ThreadUtils.BackgroundExecutor.getExecutor().execute(() -> {
                    final ArrayList<Uri> uris = MediaUris.getMediaUris(ShareActivity.this, images);
                    runOnUiThread(() -> uriLoadFinish(uris));
                });
            } catch (Exception e) {
                // skip
            }
        }

        /**
         * Builds the send intent once URIs are ready. It reads selectedSize and the selection at
         * this moment, not at tap time. With one item it sends a single stream taken from
         * uris.get(0); otherwise it sends the whole list.
         */
        private void uriLoadFinish(ArrayList<Uri> uris) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(mPackageName, mActivityName));
            if (selectedSize == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if (!mPictureSelector.getSelected().get(0).isImage())
                    intent.setType("video/*");
                else
                    intent.setType("image/*");
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.setType(getMultipleType());
            }
            // On Android N and later, the read/write grant flags let the receiving app open the
            // content URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    /**
     * Shows every passed item, selected or not, so the user can change the selection here.
     */
    private class ShareImageAdapter extends HeaderRecyclerAdapter {

        @Override
        protected int getDataCount() {
            return mAllImages == null ? 0 : mAllImages.size();
        }

        @Override
        public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(
                    getLayoutInflater().inflate(R.layout.share_image_item, parent, false));
        }

        @Override
        public void bindItem(SimpleHolder holder, int position, List<Object> payloads) {
            ((ImageHolder) holder).bind(mAllImages.get(position));
        }
    }

    /**
     * Shows one media item with a check mark that mirrors the SelectionManager, plus a video icon
     * for non-images.
     */
    private class ImageHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener {
        private final SquareFrameLayout mSquareLayout;
        private final ClickAnimImageView album;
        private final ColorImageView check;
        private final ImageView videoIcon;
        private ImageEntity imageEntity;

        ImageHolder(View itemView) {
            super(itemView);
            mSquareLayout = (SquareFrameLayout) itemView.findViewById(R.id.square_layout);
            album = (ClickAnimImageView) itemView.findViewById(R.id.item_image_view);
            check = (ColorImageView) itemView.findViewById(R.id.item_image_select);
            check.setBackgroundView(itemView.findViewById(R.id.item_image_select_bg));
            videoIcon = (ImageView) itemView.findViewById(R.id.video_icon);
            itemView.setOnClickListener(this);
        }

        void bind(final ImageEntity imageEntity) {
            this.imageEntity = imageEntity;
            // Frame shape follows getRatio, so wide media is capped at the 0.75 shape.
            mSquareLayout.setSquare(SquareSpec.create(1, getRatio(imageEntity)));

            final boolean selected = mPictureSelector.isSelected(this.imageEntity);
            check.setSelected(selected);
            check.setColorEnabled(selected);

            videoIcon.setVisibility(this.imageEntity.isImage() ? View.GONE : View.VISIBLE);
            ImageLoader.loadThumbnail(ShareActivity.this, this.imageEntity, album);
        }

        @Override
        public void onClick(View v) {
            album.startAlpha();
            // Toggles from the check view's current state and writes the result to the manager
            // before refreshing the count, which may also reload the app rows.
            final boolean selected = !check.isSelected();
            mPictureSelector.updateSelectionAndNotify(imageEntity, selected);
            check.setSelected(selected);
            check.setColorEnabled(selected);
            changeTitleSize();
        }
    }

    /**
     * Marks the share as done for any request and result and closes the screen. This is how a
     * caller using share learns that an app was launched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }
}
