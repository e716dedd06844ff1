/*
 * Screen for choosing images to add to a destination album passed in the launch intent. A pager
 * holds two recycler pages: a grid of the destination album's bucket images, and a list or grid of
 * the other albums. openAlbum swaps the second page to one album's images, and back swaps it to
 * the album list again. Both image adapters share one SelectionManager, and its listener callbacks
 * here keep the title, the select-all toggle and the complete button in step. Loading runs on the
 * background executor through run() and albumRun, and the results go back to the UI thread, where
 * the lists are set; the complete button hands the selection and destination to
 * ImageActions.addToAlbum.
 */
package com.tormero.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.lb.library.CollectionUtil;
import com.lb.library.DensityUtils;
import com.lb.library.ThreadUtils;
import com.lb.library.ToastUtils;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;
import com.tormero.beautycam.R;
import com.tormero.gallery.adapter.GalleryPagerAdapter;
import com.tormero.gallery.adapter.SelectAdapter;
import com.tormero.gallery.adapter.SelectAlbumAdapter;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.album.SelectionManager;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.base.BaseGalleryActivity;
import com.tormero.gallery.entity.GroupEntity;
import com.tormero.gallery.entity.ImageGroupEntity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.theme.view.ColorImageView;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.util.AppPrefs;
import com.tormero.gallery.util.ImageActions;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;
import com.tormero.gallery.view.viewpager.MyViewPager;
import com.tormero.gallery.view.viewpager.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class AddSelectPictureActivity extends BaseGalleryActivity implements View.OnClickListener, SelectionManager.SelectionListener, Runnable {
    private PagerSlidingTabStrip mMainTabTitle;
    private GalleryRecyclerView photoRecyclerview;
    private GalleryRecyclerView albumRecyclerview;
    private SelectAdapter mPhotoAdapter;
    private SelectAlbumAdapter mAlbumGridAdapter;
    private SelectAdapter mAlbumImageAdapter;
    private MyViewPager mMainViewPager;
    private ColorImageView mSelectAll;
    private SelectionManager mPictureSelector;
    /**
     * True while the second page shows one album's images instead of the album list; set in
     * onLoadAlbumEnded and cleared in onBackPressed, and checked together with the current page to
     * decide which adapter select-all and the all-selected state refer to.
     */
    private boolean isInAlbum;
    private ImageView mComplete;
    /**
     * Read from the intent with AppConfig.lastVersion as default, and passed to every loader and
     * to the album adapter.
     */
    private int mDataType;
    private TextView mSelectCount;
    /**
     * The three decorations are kept as fields because albumRecyclerview swaps between the album
     * list and album images, and each switch must remove and re-add the exact same instances.
     */
    private GridSpacingDecoration mAlbumPhotoDecoration;
    private SpaceItemDecoration mPhotoDecoration;
    private SpaceItemDecoration mAlbumDecoration;
    private GridLayoutManager mAlbumGridLayoutManager, mImageLayoutManager, mPhotoLayoutManager;
    private LinearLayoutManager mAlbumListLayoutManager;
    /**
     * Destination album read from the intent; onSelectSizeChanged, onSelectStateChanged and run()
     * dereference it without a null check.
     */
    private GroupEntity mTargetGroup;
    /**
     * Album that albumRun loads; albumRun reads this field when it executes, not when it is
     * queued.
     */
    private GroupEntity mAlbumGroup;
    private LottieAnimationView mAnimationView;

    /**
     * Needs the views found in bindView (title, pager, tab strip, animation) and ends by queueing
     * the background load, so every field that run() reads is set before that call.
     */
    private void initData() {
        mTargetGroup = getIntent().getParcelableExtra("group_entity");
        if (mTargetGroup != null) {
            mSelectCount.setText(getString(R.string.add_photos_to,mTargetGroup.getBucketName()));
        }
        mDataType = getIntent().getIntExtra("data_type", AppConfig.lastVersion);
        photoRecyclerview = new GalleryRecyclerView(this);
        // Kept hidden behind the loading animation until onLoadEnded makes it visible.
        photoRecyclerview.setVisibility(View.GONE);
        albumRecyclerview = new GalleryRecyclerView(this);
        List<GalleryRecyclerView> viewList = new ArrayList<>(2);
        viewList.add(photoRecyclerview);
        viewList.add(albumRecyclerview);
        List<String> titles = new ArrayList<>(2);
        titles.add(getString(R.string.picture));
        titles.add(getString(R.string.albums));
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(viewList, titles);
        mMainViewPager.setAdapter(adapter);
        mMainTabTitle.setViewPager(mMainViewPager);
        // The all-selected state depends on which page is current, so changing page recomputes the
        // title and select-all state from the current selection size.
        mMainViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (mPictureSelector != null && mPictureSelector.getSelected() != null) {
                    onSelectSizeChanged(mPictureSelector.getSelected().size());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One selector backs both image adapters, so images picked on the first page and inside an
        // album form a single selection.
        mPictureSelector = new SelectionManager();
        mPictureSelector.setListener(this);
        mPhotoAdapter = new SelectAdapter(this, photoRecyclerview, mPictureSelector);
        mPhotoLayoutManager = new GridLayoutManager(this, AppConfig.maxRecentItems);
        // Header rows take the whole row and images one cell each; with a span count of 4, a
        // header position returns 4 and an image position returns 1.
        mPhotoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mPhotoAdapter.isHeader(position) ? mPhotoLayoutManager.getSpanCount() : 1;
            }
        });
        photoRecyclerview.setLayoutManager(mPhotoLayoutManager);
        photoRecyclerview.setAdapter(mPhotoAdapter);
        // The first page keeps both decorations for its whole life; only the second page swaps its
        // decorations.
        photoRecyclerview.addItemDecoration(new SpaceItemDecoration(2));
        photoRecyclerview.addItemDecoration(new GridSpacingDecoration(this, mPhotoAdapter));
        mAlbumGridAdapter = new SelectAlbumAdapter(this, mDataType);
        mAlbumGridLayoutManager = new GridLayoutManager(this, 3);
        mAlbumListLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        if (AppPrefs.getInstance().isViewAsList()) {
            albumRecyclerview.setLayoutManager(mAlbumListLayoutManager);
        } else {
            albumRecyclerview.setLayoutManager(mAlbumGridLayoutManager);
        }
        albumRecyclerview.setAdapter(mAlbumGridAdapter);
        albumRecyclerview.setFastScrollVisibility(false);
        // Bound to albumRecyclerview but only set as its adapter once an album's images have
        // loaded.
        mAlbumImageAdapter = new SelectAdapter(this, albumRecyclerview, mPictureSelector);
        mAlbumPhotoDecoration = new GridSpacingDecoration(this, mAlbumImageAdapter);
        mPhotoDecoration = new SpaceItemDecoration(2);
        // Only the album-list spacing starts attached; the other two are attached when an album is
        // opened.
        mAlbumDecoration = new SpaceItemDecoration(DensityUtils.dipToPx(this, 8.0f));
        albumRecyclerview.addItemDecoration(mAlbumDecoration);
        // Separate grid manager for album images, so the album list managers stay untouched for
        // the way back.
        mImageLayoutManager = new GridLayoutManager(this, AppConfig.maxRecentItems);
        mImageLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAlbumImageAdapter.isHeader(position) ? mImageLayoutManager.getSpanCount() : 1;
            }
        });
        // Runs this activity's run() off the UI thread; its result comes back through
        // runOnUiThread to onLoadEnded.
        ThreadUtils.BackgroundExecutor.getExecutor().execute(this);
    }

    /**
     * Runs on the UI thread with the lists built in run(), filling the first page and the album
     * list before showing the content.
     */
    private void onLoadEnded(LoadResult loadResult) {
        mPhotoAdapter.setGroups(loadResult.images);
        mAlbumGridAdapter.setAlbums(loadResult.albums);
        photoRecyclerview.post(new Runnable() {
            @Override
            public void run() {
                // Posted so the scroll happens after the new items are laid out; with showHidden
                // the grid jumps to its last item, at getItemCount() - 1, otherwise to the top.
                photoRecyclerview.scrollToPosition(AppConfig.showHidden ? mPhotoAdapter.getItemCount() - 1 : 0);
            }
        });
        photoRecyclerview.post(new Runnable() {
            @Override
            public void run() {
                //加载完成隐藏动画
                mAnimationView.pauseAnimation();
                mAnimationView.setVisibility(View.GONE);
                photoRecyclerview.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Extra keys here must match the ones initData reads back.
     */
    public static void open(BaseActivity context, GroupEntity entity, int dataType) {
        Intent intent = new Intent(context, AddSelectPictureActivity.class);
        intent.putExtra("group_entity", entity);
        intent.putExtra("data_type", dataType);
        context.startActivity(intent);
    }

    private void refreshAllSelectState(boolean allSelected) {
        mSelectAll.setSelected(allSelected);
    }

    /**
     * Views are looked up before initData runs, because initData and the load callbacks use these
     * fields.
     */
    @Override
    protected void bindView(View rootView, Bundle savedInstanceState) {
        super.bindView(rootView, savedInstanceState);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        mSelectAll = (ColorImageView) findViewById(R.id.image_to_select_all);
        mSelectAll.setBackgroundView(findViewById(R.id.image_to_select_all_bg));
        mSelectAll.setOnClickListener(this);
        mComplete = (ImageView) findViewById(R.id.image_to_complete);
        mComplete.setOnClickListener(this);
        mSelectCount = (TextView) findViewById(R.id.title_name);
        mMainTabTitle = (PagerSlidingTabStrip) findViewById(R.id.main_tab_title);
        Theme theme = ThemeManager.getInstance().getTheme();
        mMainTabTitle.setTabTextColor(theme.getDividerColor(), theme.getSecondaryTextColor());
        mMainTabTitle.setIndicatorColor(theme.getDividerColor());
        mMainViewPager = (MyViewPager) findViewById(R.id.main_viewpager);
        mAnimationView = (LottieAnimationView) findViewById(R.id.load_anim_view);
        // The animation plays from here until onLoadEnded hides it.
        mAnimationView.setVisibility(View.VISIBLE);
        mAnimationView.playAnimation();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select;
    }

    /**
     * Inside an album on the second page, back returns to the album list instead of leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isInAlbum && mMainViewPager.getCurrentItem() == 1) {
            isInAlbum = false;
            // All three decorations are removed before mAlbumDecoration is added again, so
            // whatever was attached, exactly one copy of the album spacing remains.
            albumRecyclerview.removeItemDecoration(mAlbumPhotoDecoration);
            albumRecyclerview.removeItemDecoration(mPhotoDecoration);
            albumRecyclerview.removeItemDecoration(mAlbumDecoration);
            albumRecyclerview.addItemDecoration(mAlbumDecoration);
            albumRecyclerview.setFastScrollVisibility(false);
            // Uses the same list or grid preference as initData, so the album page looks as it did
            // before the album was opened.
            if (AppPrefs.getInstance().isViewAsList()) {
                albumRecyclerview.setLayoutManager(mAlbumListLayoutManager);
            } else {
                albumRecyclerview.setLayoutManager(mAlbumGridLayoutManager);
            }
            albumRecyclerview.setAdapter(mAlbumGridAdapter);
            // The page now shows albums instead of album images, so the all-selected state is
            // recomputed against the album adapter.
            if (mPictureSelector != null && mPictureSelector.getSelected() != null) {
                onSelectSizeChanged(mPictureSelector.getSelected().size());
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.image_to_select_all) {
            if (isInAlbum && mMainViewPager.getCurrentItem() == 1) {
                // The flag is true only when some of the album's images are not yet selected; when
                // every one already is, false is passed instead.
                mPictureSelector.replaceSelection(mAlbumImageAdapter.getAllImages(), !mPictureSelector.containsAll(mAlbumImageAdapter.getAllImages()));
                mAlbumImageAdapter.refreshSelection();
            } else {
                // On the album list page, a second press after every image is selected calls
                // clear(), which empties the whole selection rather than only those images;
                // otherwise the selection is reset to them.
                if (mMainViewPager.getCurrentItem() == 1 && mPictureSelector.containsAll(mAlbumGridAdapter.getAllImages())) {
                    mPictureSelector.clear();
                } else {
                    if (mMainViewPager.getCurrentItem() == 1 && !mPictureSelector.containsAll(mAlbumGridAdapter.getAllImages())) {
                        mPictureSelector.resetSelection(mAlbumGridAdapter.getAllImages());
                    } else {
                        // First page: the same toggle against the destination bucket's images.
                        if (mPictureSelector.containsAll(mPhotoAdapter.getAllImages())) {
                            mPictureSelector.clear();
                        } else {
                            mPictureSelector.resetSelection(mPhotoAdapter.getAllImages());
                        }
                    }
                }
                mPhotoAdapter.refreshSelection();
            }
        } else if (id == R.id.image_to_complete) {
            // With nothing selected, a short toast is shown and nothing is added.
            if (mPictureSelector.getSelected().isEmpty()) {
                ToastUtils.showShort(this, getString(R.string.selected_picture));
                return;
            }
            ImageActions.addToAlbum(this, mPictureSelector.getSelected(), mTargetGroup);
        }
    }

    /**
     * Both adapters share the selector, so a change made in one must redraw both.
     */
    @Override
    public void onSelectItemChange() {
        mPhotoAdapter.refreshSelection();
        mAlbumImageAdapter.refreshSelection();
    }

    @Override
    public void onSelectSizeChanged(int selectSize) {
        // With nothing selected, the title returns to the destination album name, allowed two
        // lines, and both action buttons are hidden.
        if (selectSize == 0) {
            mSelectCount.setMaxLines(2);
            mSelectCount.setText(getString(R.string.add_photos_to, mTargetGroup.getBucketName()));
            mSelectAll.setVisibility(View.GONE);
            mComplete.setVisibility(View.GONE);
        } else {
            mSelectCount.setMaxLines(1);
            mSelectCount.setText(getString(R.string.selected_count, selectSize));
            mSelectAll.setVisibility(View.VISIBLE);
            mComplete.setVisibility(View.VISIBLE);
        }

        boolean allSelected;
        if (isInAlbum && mMainViewPager.getCurrentItem() == 1) {
            // The size check runs first so a smaller selection fails without the containsAll
            // scan, e.g. 3 selected against 5 images. It uses >= because the selection can hold
            // images from other sources.
            allSelected = selectSize >= mAlbumImageAdapter.getImageCount() && mPictureSelector.containsAll(mAlbumImageAdapter.getAllImages());
        } else if (mMainViewPager.getCurrentItem() == 1) {
            // getAllImages can be null here, for instance before the album list has loaded, so it
            // is checked first; with 4 selected against 6 album images the size test fails without
            // the containsAll scan.
            allSelected = mAlbumGridAdapter.getAllImages() != null
                    && selectSize >= mAlbumGridAdapter.getAllImages().size()
                    && mPictureSelector.containsAll(mAlbumGridAdapter.getAllImages());
        } else {
            allSelected = selectSize >= mPhotoAdapter.getImageCount() && mPictureSelector.containsAll(mPhotoAdapter.getAllImages());
        }
        // The select-all toggle is marked only when every image of the current page's source is in
        // the selection.
        refreshAllSelectState(allSelected);
        mPhotoAdapter.refreshSelection();
        mAlbumImageAdapter.refreshSelection();
    }

    /**
     * Resets the title to the destination name and unmarks select-all; the mode argument is not
     * used.
     */
    @Override
    public void onSelectStateChanged(boolean mode) {
        mSelectCount.setText(getString(R.string.add_photos_to,mTargetGroup.getBucketName()));
        mSelectAll.setSelected(false);
    }

    /**
     * The album to load goes into a field first, since albumRun takes no argument and reads
     * mAlbumGroup when it starts.
     */
    public void openAlbum(GroupEntity entity) {
        mAlbumGroup = entity;
        ThreadUtils.BackgroundExecutor.getExecutor().execute(albumRun);
    }

    /**
     * Loads the chosen album's image groups off the UI thread, then hands them to onLoadAlbumEnded
     * on the UI thread.
     */
    private final Runnable albumRun = new Runnable() {
        @Override
        public void run() {
            final List<ImageGroupEntity> list = ImageRepository.getInstance().loadAlbumImages(mAlbumGroup, mDataType);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onLoadAlbumEnded(list);
                }
            });
        }
    };

    private void onLoadAlbumEnded(List<ImageGroupEntity> list) {
        isInAlbum = true;
        // Hidden while layout, adapter and decorations change, and shown again by the posted
        // scroll below.
        albumRecyclerview.setVisibility(View.GONE);
        mAlbumImageAdapter.setGroups(list);
        // All three decorations are removed first so repeated opens never stack them; the album
        // image grid then gets exactly the image spacing and the 2-pixel gap.
        albumRecyclerview.removeItemDecoration(mAlbumDecoration);
        albumRecyclerview.removeItemDecoration(mAlbumPhotoDecoration);
        albumRecyclerview.removeItemDecoration(mPhotoDecoration);
        albumRecyclerview.addItemDecoration(mAlbumPhotoDecoration);
        albumRecyclerview.addItemDecoration(mPhotoDecoration);
        albumRecyclerview.setFastScrollVisibility(true);
        // The image layout manager goes in before the adapter so the header span rule applies from
        // the first layout.
        albumRecyclerview.setLayoutManager(mImageLayoutManager);
        albumRecyclerview.setAdapter(mAlbumImageAdapter);
        albumRecyclerview.post(new Runnable() {
            @Override
            public void run() {
                albumRecyclerview.scrollToPosition(AppConfig.showHidden ? mAlbumImageAdapter.getItemCount() - 1 : 0);
                albumRecyclerview.setVisibility(View.VISIBLE);
            }
        });
        // The selection may already contain images from this album, so the title and select-all
        // state are recomputed right away.
        if (mPictureSelector != null) {
            onSelectSizeChanged(mPictureSelector.getSelected().size());
        }
    }

    /**
     * Background load started by initData: fetches the destination bucket's images and the albums
     * without location, then filters the album list.
     */
    @Override
    public void run() {
        final LoadResult result = new LoadResult();
        result.images = ImageRepository.getInstance().loadBucketImages(mTargetGroup.getBucketId(), mDataType);
        result.albums = AlbumHelper.getAlbumsWithoutLocation(this, mDataType);
        // Drops any album whose id is 3, but only when mDataType equals AppConfig.MODE_MULTI.
        CollectionUtil.removeIf(result.albums, new CollectionUtil.RemoveFilter() {
            public boolean isRemovable(GroupEntity item) {
                return mDataType == AppConfig.MODE_MULTI
                        && item.getId() == 3;
            }

            @Override
            public boolean canRemove(Object item) {
                return isRemovable((GroupEntity) item);
            }
        });
        // the target album itself is not offered as a source
        int targetIndex = -1;
        // Matched by album path; only the first album whose path matches is removed.
        for (int i = 0; i < result.albums.size(); i++) {
            if (result.albums.get(i).getAlbumPath().equals(mTargetGroup.getAlbumPath())) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            result.albums.remove(targetIndex);
        }
        // Views may only be touched on the UI thread, so the finished lists are applied there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onLoadEnded(result);
            }
        });
    }

    /**
     * Carries both loaded lists from the background run() to onLoadEnded in one object.
     */
    static class LoadResult {
        List<ImageGroupEntity> images;
        List<GroupEntity> albums;
    }
}
