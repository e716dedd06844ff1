/*
 * Lets the user pick a video, either from a grid of all videos or by opening an album from a list,
 * and hands the chosen entry to VideoCutActivity through notifyAddPath. The two lists are pages of
 * a tabbed ViewPager, while a separate grid in the activity layout shows one album's videos on top
 * and is hidden again by onBackPressed. loadDataInBackgroundThread gathers videos and albums into
 * a LoadedData that onDataLoaded unpacks, and show loads one album on a background thread before
 * updating the UI. Bus events from the image repository reload everything and refresh the open
 * album.
 */
package com.tormero.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.CollectionUtil;
import com.lb.library.CutoutUtil;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.beautycam.R;
import com.tormero.camera.activity.base.BaseActivity;
import com.tormero.camera.adapter.PhotoPagerAdapter;
import com.tormero.camera.adapter.VideoAdapter;
import com.tormero.camera.utils.ImageLoader;
import com.tormero.gallery.activity.VideoCutActivity;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.EmptyImageHolderT;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.photoeditor.entity.Album;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends BaseActivity {
    private Toolbar mToolBar;

    /**
     * Carries both query results from loadDataInBackgroundThread to onDataLoaded in one object.
     */
    private final class LoadedData {
        List<ImageEntity> videos;
        List<Album> albums;
    }

    private GridLayoutManager mAllVideoLayoutManager;
    private GridLayoutManager mAlbumVideoLayoutManager;
    private RecyclerView mAllVideoRecyclerView;
    private RecyclerView mAlbumVideoRecyclerView;
    private VideoAdapter mAllVideoAdapter;
    private VideoAdapter mAlbumVideoAdapter;
    private RecyclerView mAllAlbumRecyclerView;
    private AlbumAdapter2 mAllAlbumAdapter;
    private PhotoPagerAdapter mPagerAdapter;
    private ViewPager mSelectViewPager;
    /**
     * Album whose videos are showing or loading; show and onBackPressed set it, and it lets a late
     * background result see that the selection has changed.
     */
    private Album album;

    public static void open(BaseActivity activity) {
        Intent intent = new Intent(activity, VideoSelectActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        mToolBar = findViewById(R.id.toolbar);
        mToolBar.setNavigationOnClickListener(v -> onBackPressed());
        // The same span count and 2dp spacing serve both the all-videos grid and the album grid,
        // so they look alike.
        int spanCount = getResources().getInteger(R.integer.grid_span_count);
        int spacing = DensityUtils.dp2px(this, 2.0F);
        // Each page is inflated from the same recycler_view layout, so its empty view and list are
        // looked up inside that page's root rather than through the activity.
        View viewAll = getLayoutInflater().inflate(R.layout.recycler_view, null);
        videoEmptyView = viewAll.findViewById(R.id.empty_view);
        mAllVideoRecyclerView = viewAll.findViewById(R.id.recycler_view);
        mAllVideoLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        mAllVideoRecyclerView.setLayoutManager(mAllVideoLayoutManager);
        mAllVideoRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, true));
        mAllVideoAdapter = new VideoAdapter(this);
        mAllVideoRecyclerView.setAdapter(mAllVideoAdapter);

        View viewAlbum = getLayoutInflater().inflate(R.layout.recycler_view, null);
        albumEmptyView = viewAlbum.findViewById(R.id.empty_view);
        mAllAlbumRecyclerView = viewAlbum.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager tempLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mAllAlbumRecyclerView.setLayoutManager(tempLayoutManager);
        mAllAlbumAdapter = new AlbumAdapter2();
        mAllAlbumRecyclerView.setAdapter(mAllAlbumAdapter);

        loadData();

        TabLayout tab_layout = findViewById(R.id.tab_layout);
        mSelectViewPager = findViewById(R.id.select_pager);
        tab_layout.setupWithViewPager(mSelectViewPager);
        // Page order sets tab order: all videos first, then albums.
        final ArrayList<View> viewState = new ArrayList<>();
        viewState.add(viewAll);
        viewState.add(viewAlbum);
        mPagerAdapter = new PhotoPagerAdapter(this, viewState);
        mSelectViewPager.setAdapter(mPagerAdapter);
        // This grid comes from the activity layout, not from a pager page, and is the one shown
        // when an album is opened.
        mAlbumVideoRecyclerView = findViewById(R.id.album_photo_list);
        mAlbumVideoLayoutManager = new GridLayoutManager(this, spanCount, RecyclerView.VERTICAL, false);
        mAlbumVideoRecyclerView.setLayoutManager(mAlbumVideoLayoutManager);
        mAlbumVideoRecyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, true));
        mAlbumVideoAdapter = new VideoAdapter(this);
        mAlbumVideoRecyclerView.setAdapter(mAlbumVideoAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_select;
    }

    @Override
    protected boolean interceptBeforeSetContentView(Bundle savedInstanceState) {
        // Cutout mode is switched on here, before the content view exists.
        CutoutUtil.enableCutoutMode(this);
        return super.interceptBeforeSetContentView(savedInstanceState);
    }

    @Override
    protected Object loadDataInBackgroundThread(Object arg) {
        // Reads all videos and the album list from ImageRepository, converting each album entry
        // through AlbumHelper.toAlbum.
        LoadedData result = new LoadedData();
        result.videos = ImageRepository.getInstance().getImages(true, 0L);
        result.albums = CollectionUtil.transformList(ImageRepository.getInstance().getAlbums(3),
                AlbumHelper::toAlbum);
        return result;
    }

    @Override
    protected void onDataLoaded(Object arg, Object t) {
        LoadedData result = (LoadedData) t;
        // Both empty views follow the video list alone, so the albums page shows its empty view
        // whenever there are no videos, whatever the album list holds.
        if (result.videos == null || result.videos.isEmpty()) {
            videoEmptyView.setVisibility(View.VISIBLE);
            albumEmptyView.setVisibility(View.VISIBLE);
        } else {
            videoEmptyView.setVisibility(View.GONE);
            albumEmptyView.setVisibility(View.GONE);
        }
        mAllVideoAdapter.setItems(result.videos);
        mAllAlbumAdapter.setAlbums(result.albums);
    }

    /**
     * Forwards the picked video to VideoCutActivity; this activity itself sets no result.
     */
    public void notifyAddPath(ImageEntity entity) {
        VideoCutActivity.open(this, entity, 1);
    }

    /**
     * Ignores null, which onDataChanged can pass after onBackPressed has cleared album. The query
     * runs in the background, and its result is applied on the UI thread only if album still
     * refers to the same object, so a quick second tap or a back press discards the older result.
     * clearSavedState scrolls to the top for a fresh open; a refresh keeps the scroll position.
     */
    public void show(Album selectAlbum, boolean clearSavedState) {
        if (selectAlbum == null) {
            return;
        }
        album = selectAlbum;
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List videos = ImageRepository.getInstance().getImages(true,
                        selectAlbum.getBucketId());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (album != selectAlbum) {
                            return;
                        }
                        mAlbumVideoAdapter.setItems(videos);
                        if (mAlbumVideoRecyclerView.getVisibility() != View.VISIBLE) {
                            mAlbumVideoRecyclerView.setVisibility(View.VISIBLE);
                        }
                        if(clearSavedState){
                            mAlbumVideoRecyclerView.scrollToPosition(0);
                        }
                        mToolBar.setTitle(selectAlbum.getBucketDisplayName());
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While an album grid is showing, back closes it and restores the default title instead of
        // leaving; clearing album also makes any pending show result be discarded.
        if (mAlbumVideoRecyclerView.isShown()) {
            mAlbumVideoRecyclerView.setVisibility(View.GONE);
            album = null;
            mToolBar.setTitle(R.string.select_videos_title);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected boolean isBlackStatusText() {
        return true;
    }

    private View albumEmptyView;
    private View videoEmptyView;

    /**
     * Lists albums; getItemCount treats a null list as empty, which covers the time before the
     * first load finishes.
     */
    private class AlbumAdapter2 extends RecyclerView.Adapter<AlbumHolder> {
        private List<Album> albums;

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(AlbumHolder holder, int position) {
            bindHolder(holder, position);
        }

        public AlbumHolder createHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(VideoSelectActivity.this).inflate(R.layout.album_item,
                    parent, false);
            return new AlbumHolder(root);
        }

        public void bindHolder(AlbumHolder holder, int position) {
            holder.bind(albums.get(position));
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return albums == null ? 0 : albums.size();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView mAlbumThumb;
        private final TextView mAlbumCount;
        private final TextView mAlumName;

        public AlbumHolder(View itemView) {
            super(itemView);
            mAlbumThumb = itemView.findViewById(R.id.album_thumb);
            mAlumName = itemView.findViewById(R.id.album_name);
            mAlbumCount = itemView.findViewById(R.id.album_count);
            itemView.setOnClickListener(this);
        }

        public void bind(Album album) {
            ImageLoader.loadImage(getApplicationContext(), album.getBucketPath(), mAlbumThumb);
            mAlumName.setText(album.getBucketDisplayName());
            // Appending an empty string turns the count into text; passing the int directly would
            // make setText treat it as a string resource id.
            mAlbumCount.setText(album.getCount() + "");
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is no longer bound to an adapter row, for example
            // during a data change, so the click is dropped.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Opening an album from the list always starts at the top.
            show(mAllAlbumAdapter.albums.get(position), true);
        }
    }

    @Override
    protected boolean isBusNeeded() {
        return true;
    }

    /**
     * Both bus events, a changed image reference or an empty-holder event, lead to the same full
     * refresh.
     */
    @Subscribe
    public void onDataChanged(ImageRef ref) {
        onDataChanged();
    }

    @Subscribe
    public void onDataChanged(EmptyImageHolderT emptyImageHolderT) {
        onDataChanged();
    }

    /**
     * Reloads both tabs and, if an album grid is on screen, reloads it too with clearSavedState
     * false so its scroll position is kept.
     */
    public void onDataChanged() {
        loadData();
        if (mAlbumVideoRecyclerView.isShown()) {
            show(album, false);
        }
    }
}
