/*
 * Lists every album except camera folders, each with a switch that marks the album as hidden. The
 * activity is its own background task: run() gathers the sorted albums, drops any whose path is a
 * camera folder, and hands the list to the UI thread. There, onLoadEnded swaps it into mTotalList,
 * which the adapter reads. Clicking a switch flips the entity's hide flag in memory, saves it off
 * the UI thread and sets hasChange, so that onPause later posts an event on the main-thread bus. A
 * DataChangeEvent reruns the whole load.
 */
package com.tormero.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.squareup.otto.Subscribe;
import com.airbnb.lottie.LottieAnimationView;
import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.lb.library.FileUtils;
import com.lb.library.ThreadUtils;
import com.lb.library.storage.StorageHelper;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.camera.model.storage.CameraStorage;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.HeaderRecyclerAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image.ImageLoader;
import com.tormero.gallery.module.image2.DataChangeEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.CountFormatter;
import com.tormero.gallery.view.CustomToolbarLayout;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ExcludeAlbumActivity extends BaseActivity implements Runnable {

    /**
     * Backing list for AlbumAdapter. It is changed only on the UI thread, in onLoadEnded; run()
     * builds a separate list and passes it over through runOnUiThread.
     */
    private final List<GroupEntity> mTotalList = new ArrayList<>();

    private AlbumAdapter mAlbumAdapter;

    private GalleryRecyclerView mRecyclerView;
    private LottieAnimationView mAnimationView;
    private View mEmptyView;

    /**
     * Clears and refills the same list object, so the adapter keeps reading from it. The empty
     * view is attached and the loading animation hidden only once a load has finished.
     */
    private void onLoadEnded(List<GroupEntity> groupList) {
        mTotalList.clear();
        mTotalList.addAll(groupList);
        mAlbumAdapter.notifyDataSetChanged();
        mRecyclerView.setEmptyView(mEmptyView);
        mAnimationView.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void bindView(View view, Bundle state) {
        super.bindView(view, state);
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.attachToActivity(this, R.string.exclude_album);
        mAnimationView = mContentView.findViewById(R.id.load_anim_view);
        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.playAnimation();
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setFastScrollVisibility(false);
        mEmptyView = findViewById(R.id.empty_view);
        mRecyclerView.setHasFixedSize(false);
        int padding = DensityUtils.dip2px(this, 2f);
        mRecyclerView.setPadding(padding, padding, padding, padding);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAlbumAdapter = new AlbumAdapter();
        mAlbumAdapter.setHasStableIds(false);
        mRecyclerView.setAdapter(mAlbumAdapter);
        // Starts the first load; run() executes on the background executor.
        ThreadUtils.BackgroundExecutor.getInstance().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected boolean needRegisterAppBus() {
        return true;
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // Each event queues another full reload, and every finished load replaces the whole list.
        ThreadUtils.BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * Set by any switch click and never cleared in this class, so once true every later onPause
     * posts the event.
     */
    private boolean hasChange = false;

    @Override
    protected void onPause() {
        if (hasChange) {
            // Posts ImageRef.ofIndex(0) on the main-thread bus only when at least one switch was
            // toggled.
            MainThreadBus.getInstance().post(ImageRef.ofIndex(0));
        }
        super.onPause();
    }

    @Override
    public void run() {
        List<GroupEntity> list = AlbumHelper.getAllAlbumsSorted(this);
        // Builds one camera path per storage root; a root "/sdcard", for example, gives
        // "/sdcard/DCIM/Camera".
        List<String> cameraPaths = CollectionUtil.transformList(StorageHelper.getStoragePaths(this), new CollectionUtil.Transformer<String, String>() {
            @Override
            public String transform(String sourceValue) {
                return sourceValue + "/DCIM/Camera";
            }
        });
        cameraPaths.add(CameraStorage.getCameraPath());
        // Camera folders are not offered for exclusion
        CollectionUtil.removeIf(list, new CollectionUtil.RemoveFilter<GroupEntity>() {
            @Override
            public boolean canRemove(GroupEntity value) {
                // List.contains compares with equals, so only an exact string match removes an
                // album; a trailing slash or any other difference keeps it in the list.
                return cameraPaths.contains(value.getAlbumPath());
            }
        });
        // The adapter and views may only be touched on the UI thread, so the result is handed over
        // here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(list);
            }
        });
    }

    class AlbumAdapter extends HeaderRecyclerAdapter {

        @Override
        protected int getDataCount() {
            return mTotalList.size();
        }

        @Override
        public SimpleHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.item_exclude_album_layout, parent, false));
        }

        @Override
        public void bindItem(SimpleHolder holder, int position, List<Object> partial) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // With no payload the whole row is rebound; a payload-carrying update only re-syncs
            // the switch from the entity.
            if (partial == null || partial.isEmpty()) {
                itemHolder.bind(mTotalList.get(position));
            } else {
                itemHolder.refreshCheckState();
            }
        }
    }

    class ItemHolder extends HeaderRecyclerAdapter.SimpleHolder implements View.OnClickListener {

        ImageView album;
        ImageView sdCard;

        TextView title;
        TextView count;

        ColorImageView excludeSwitch;
        
        GroupEntity groupEntity;

        ItemHolder(View view) {
            super(view);
            album = view.findViewById(R.id.album_item_image);
            sdCard = view.findViewById(R.id.album_item_sdcard);
            title = view.findViewById(R.id.album_item_title);
            count = view.findViewById(R.id.album_item_count);
            excludeSwitch = view.findViewById(R.id.exclude_switch);
            excludeSwitch.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupThumbnail(ExcludeAlbumActivity.this, groupEntity, album);
            // Shows the SD-card badge only when AppConfig.showSDLogo is on, the album is not built
            // in, and its path is on an SD card.
            boolean b = AppConfig.showSDLogo && !AlbumHelper.isBuiltInAlbum(groupEntity)
                    && FileUtils.isOnSdCard(ExcludeAlbumActivity.this, groupEntity.getPath());
            sdCard.setVisibility(b ? View.VISIBLE : View.GONE);

            int photoCount = groupEntity.getImageCount();
            int videoCount = groupEntity.getVideoCount();
            StringBuilder builder = new StringBuilder();

            String photoText = null;
            String videoText = null;
            // Zero counts add no text. Three photos and one video, for example, give the
            // photos_format text, then ", ", then the video_format text; zero photos and zero
            // videos give an empty string.
            if (photoCount > 1) {
                photoText = getString(R.string.photos_format, CountFormatter.format(photoCount));
            } else if (photoCount == 1) {
                photoText = getString(R.string.photo_format, CountFormatter.format(photoCount));
            }
            if (!TextUtils.isEmpty(photoText)) {
                builder.append(photoText);
            }
            if (videoCount > 1) {
                videoText = getString(R.string.videos_format, CountFormatter.format(videoCount));
            } else if (videoCount == 1) {
                videoText = getString(R.string.video_format, CountFormatter.format(videoCount));
            }
            if (!TextUtils.isEmpty(videoText)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(videoText);
            }
            count.setText(builder.toString());
            title.setText(groupEntity.getBucketName());

            // Must be stored before refreshCheckState, which reads the hide flag from it.
            this.groupEntity = groupEntity;
            refreshCheckState();
        }

        void refreshCheckState() {
            excludeSwitch.setSelected(groupEntity.isHide());
            excludeSwitch.setColorEnabled(excludeSwitch.isSelected());
        }

        @Override
        public void onClick(View v) {
            // v is always excludeSwitch, the only view this listener is set on, so its current
            // selection is inverted.
            boolean isSelected = !v.isSelected();
            excludeSwitch.setSelected(isSelected);
            excludeSwitch.setColorEnabled(isSelected);
            groupEntity.setHide(isSelected);
            hasChange = true;
            // Captures the entity so the background write targets this album even if the holder is
            // rebound before the task runs.
            final GroupEntity entity = groupEntity;
            ThreadUtils.BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Saves the flag by bucket id off the UI thread; the in-memory entity was
                    // already updated above.
                    ImageRepository.getInstance().updateHidden(entity.getBucketId(), entity.isHide());
                }
            });
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ExcludeAlbumActivity.class);
        context.startActivity(intent);
    }
}
