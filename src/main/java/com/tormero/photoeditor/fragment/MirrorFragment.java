/*
 * Shows a mirror effect over the activity's current bitmap and writes the result back to it. Two
 * tabs, 2D and 3D, each list the loader's layouts behind a leading "none" entry and remember their
 * own selection. Tapping an item or switching tabs goes through setMirrorEntity, which swaps
 * between the plain original image and MirrorView, and loads an overlay bitmap on a background
 * thread when the layout has an over path. Save renders MirrorView into a square bitmap off the UI
 * thread, then passes it to the activity on the UI thread before leaving.
 */
package com.tormero.photoeditor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.DensityUtils;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.PhotoEditorActivity;
import com.tormero.photoeditor.adapter.MainPagerAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.glide.RoundTransform;
import com.tormero.photoeditor.utils.AppSettings;
import com.tormero.photoeditor.utils.TabLayoutUtils;
import com.tormero.photoeditor.view.mirror.MirrorView;
import com.tormero.photoeditor.view.mirror.loader.MirrorLayoutLoader;
import com.tormero.photoeditor.view.mirror.model.MirrorLayout;
import com.tormero.photoeditor.view.mirror.model.MirrorMode;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.viewpager.NoScrollViewPager;
import com.tormero.photoeditor.view.viewpager.TabIndicatorDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 镜像
 */
public class MirrorFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the host context, so this fragment can only be attached to a
     * PhotoEditorActivity.
     */
    private PhotoEditorActivity mActivity;
    /**
     * The bitmap read from the activity in onBindView; it feeds both MirrorView and the fallback
     * ImageView.
     */
    private Bitmap mCurrentBitmap;

    /**
     * Shown while a layout with a non-zero number is selected; hidden otherwise.
     */
    private MirrorView mirrorView;
    /**
     * Shows the unmodified bitmap while the selected layout's number is 0.
     */
    private ImageView originView;

    /**
     * Selection highlight shared by both adapters; each holder sets it as its frame foreground
     * only while its item is the current selection.
     */
    private Drawable drawable;
    private com.tormero.photoeditor.view.viewpager.NoScrollViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Index 0 is the 2D page and index 1 the 3D page; onPageSelected and the save checks rely on
     * this order.
     */
    private List<BasePage> pagerItems;
    private List<String> titles;
    /**
     * Current 2D selection. The Mirror2dPage constructor assigns it, so it is non-null once
     * onBindView has built the pages.
     */
    private MirrorLayout mCurrent2DMirrorEntity;
    /**
     * Current 3D selection, assigned by the Mirror3dPage constructor in the same way.
     */
    private MirrorLayout mCurrent3DMirrorEntity;
    /**
     * The layout most recently requested for the preview.
     */
    private MirrorLayout mRequestedMirrorEntity;

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.fragment_mirror;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity.
        mActivity = (PhotoEditorActivity) context;
    }

    @Override
    protected void onBindView(final View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // consume touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        view.findViewById(AppResources.IdRes.btn_save).setOnClickListener(this);

        mirrorView = (MirrorView) view.findViewById(AppResources.IdRes.mirror_view);
        originView = (ImageView) view.findViewById(AppResources.IdRes.origin_view);
        // The bitmap must be read here, after onAttach has set mActivity.
        mCurrentBitmap = mActivity.getCurrentBitmap();
        mirrorView.initBitmap(mCurrentBitmap);
        originView.setImageBitmap(mCurrentBitmap);

        drawable = ContextCompat.getDrawable(mActivity, AppResources.DrawableRes.shape_item_selected);
        // This editor uses neither optional slot of the shared layout.
        view.findViewById(AppResources.IdRes.optional_view_first).setVisibility(View.GONE);
        view.findViewById(AppResources.IdRes.optional_view_second).setVisibility(View.GONE);

        tabLayout = (TabLayout) view.findViewById(AppResources.IdRes.tab_layout);
        viewPager = (NoScrollViewPager) view.findViewById(AppResources.IdRes.view_pager);
        // create the 2D and 3D pages
        Mirror2dPage page1 = new Mirror2dPage(mActivity);
        Mirror3dPage page2 = new Mirror3dPage(mActivity);
        pagerItems = new ArrayList<>();
        pagerItems.add(page1);
        pagerItems.add(page2);

        titles = new ArrayList<>();
        titles.add(mActivity.getString(AppResources.StringRes.mirror_2d));
        titles.add(mActivity.getString(AppResources.StringRes.mirror_3d));

        MainPagerAdapter pagerAdapter = new MainPagerAdapter(mActivity, pagerItems, titles);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through the tabs.
        viewPager.setScrollable(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        // The indicator is built from 60dp and 2dp, both converted to pixels for the current
        // screen density.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(mActivity, DensityUtils.dpToPx(mActivity, 60f), DensityUtils.dpToPx(mActivity, 2f)));
        TabLayoutUtils.initTabLayout(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reapplies the remembered selection of the tab just shown, so each tab keeps its
                // own choice across switches.
                if (position == 0) {
                    setMirrorEntity(mCurrent2DMirrorEntity);
                } else {
                    setMirrorEntity(mCurrent3DMirrorEntity);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Deferred with post until after onBindView returns. It calls MirrorView directly with no
        // overlay bitmap, so it changes neither view visibility nor mRequestedMirrorEntity.
        mirrorView.post(new Runnable() {
            @Override
            public void run() {
                mirrorView.setMirrorEntity(null, mCurrent2DMirrorEntity);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_close) {
            //离开页面
            onBackPressed();
        } else if (id == AppResources.IdRes.btn_save) {
            // Number 0 means no mirror is chosen on the visible tab, so save just leaves without
            // changing the activity's bitmap.
            if (viewPager.getCurrentItem() == 0 && mCurrent2DMirrorEntity.getNumber() == 0) {
                onBackPressed();
                return;
            }
            if (viewPager.getCurrentItem() == 1 && mCurrent3DMirrorEntity.getNumber() == 0) {
                onBackPressed();
                return;
            }
            // Turns on the activity's processing state before the background render. The UI-thread
            // callback turns it off again.
            mActivity.processing(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Both scales target the same size, so the output is always square. For
                    // example, a size of 1080 with a 540x720 view gives sx 2.0, sy 1.5 and a
                    // 1080x1080 bitmap.
                    int size = AppSettings.getInstance().getExportMinSize();
                    float sx = size / (float) (mirrorView.getWidth());
                    float sy = size / (float) (mirrorView.getHeight());
                    final Bitmap bitmap = mirrorView.createBitmap(sx, sy, size, size);
                    // Handing the bitmap over, dismissing the processing state and leaving all
                    // happen on the UI thread, in that order.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.processing(false);
                            mActivity.onBitmapChanged(bitmap);
                            onBackPressed();
                        }
                    });
                }
            });
        }
    }

    /**
     * Records the request first, then shows the original image for number 0. Otherwise it shows
     * MirrorView: applied at once when there is no over path, or after a background load of the
     * overlay bitmap. It ends by refreshing both pages so their highlights match the current
     * selections.
     */
    public void setMirrorEntity(final MirrorLayout entity) {
        // This acts as a guard for the async branch. A later call replaces it, so an overlay load
        // that finishes afterwards is discarded.
        mRequestedMirrorEntity = entity;
        if (entity.getNumber() == 0) {
            mirrorView.setVisibility(View.GONE);
            originView.setVisibility(View.VISIBLE);
        } else {
            if (entity.getOverPath() == null) {
                mirrorView.setVisibility(View.VISIBLE);
                originView.setVisibility(View.GONE);
                // Without an overlay the layout is applied at once on the calling thread.
                mirrorView.setMirrorEntity(null, entity);
            } else {
                // MirrorView becomes visible before its overlay arrives, so until the load
                // completes it still draws its previous layout.
                mirrorView.setVisibility(View.VISIBLE);
                originView.setVisibility(View.GONE);
                BackgroundExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Glide's submit().get() blocks this background thread until the
                            // overlay has decoded or failed.
                            final Bitmap overBitmap = Glide.with(mActivity).asBitmap().load(entity.getOverPath()).submit().get();

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips a stale load. For example, if layout A (with an
                                    // overlay) is tapped and then layout B, A's finished load sees
                                    // B requested and is dropped.
                                    if (entity != mRequestedMirrorEntity) return;
                                    mirrorView.setMirrorEntity(overBitmap, entity);
                                }
                            });
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // Both pages refresh, not just the visible one, because either list's highlight may now be
        // out of date.
        for (BasePage v : pagerItems) {
            v.refreshData();
        }
    }

    /**
     * Builds the 2D tab's horizontal list and sets the initial 2D selection while it is being
     * constructed.
     */
    private class Mirror2dPage extends BasePage {
        private final Mirror2dAdapter adapter;

        public Mirror2dPage(AppCompatActivity activity) {
            super(activity);
            mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_mirror_page, null);
            // Copied into a new list so that inserting the "none" entry does not change the
            // loader's list.
            List<MirrorLayout> asset = new ArrayList<>(MirrorLayoutLoader.getInstance(activity).getLayouts(MirrorMode.TWO_D));
            // "none" entry at the head of the list
            MirrorLayout none = new MirrorLayout();
            none.setName("");
            asset.add(0, none);
            // Defaults to the first loaded layout, index 1 because "none" is at 0. This requires
            // the loader to return at least one 2D layout, or get(1) throws.
            mCurrent2DMirrorEntity = asset.get(1);
            RecyclerView mRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.recycler_view);
            int space = com.lb.library.DensityUtils.dpToPx(activity, 4);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
            adapter = new Mirror2dAdapter(activity, asset);
            mRecyclerView.setAdapter(adapter);
        }

        @Override
        public void refreshData() {
            // Only the highlight is refreshed; thumbnails and names stay bound.
            adapter.notifyCheckChanged();
        }
    }

    /**
     * One 2D list item. It keeps the layout it is bound to so that clicks and highlight checks can
     * compare it with mCurrent2DMirrorEntity.
     */
    private class Mirror2dHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private TextView name;
        private FrameLayout frame;
        private MirrorLayout mirrorEntity;

        public Mirror2dHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(AppResources.IdRes.mirror_thumb);
            frame = (FrameLayout) itemView.findViewById(AppResources.IdRes.mirror_frame);
            name = (TextView) itemView.findViewById(AppResources.IdRes.mirror_name);
            itemView.setOnClickListener(this);
        }

        public void bind(MirrorLayout mirror) {
            mirrorEntity = mirror;
            // Number 0 gets the tinted "none" icon and label instead of a thumbnail.
            if (mirrorEntity.getNumber() == 0) {
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumb.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.icon_tint));
                thumb.setImageResource(AppResources.DrawableRes.ic_none);
                name.setText(mActivity.getText(AppResources.StringRes.none));
            } else {
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Clears the tint a recycled "none" row may have left on this view.
                thumb.setColorFilter(null);
                // The thumbnail is loaded with corners rounded by 5dp, converted to pixels.
                RequestOptions options = new RequestOptions().transform(new RoundTransform(DensityUtils.dpToPx(mActivity, 5)));
                Glide.with(mActivity).load(mirrorEntity.getThumbPath()).apply(options).into(thumb);
                name.setText(mirrorEntity.getName());
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Tapping the item that is already selected does nothing, which avoids reloading the
            // same overlay.
            if (mCurrent2DMirrorEntity.equals(mirrorEntity)) return;
            mCurrent2DMirrorEntity = mirrorEntity;
            setMirrorEntity(mCurrent2DMirrorEntity);
        }

        public void refreshCheckState() {
            // Matched with equals, so the highlight depends on MirrorLayout's equality and not on
            // the item's position.
            if (mCurrent2DMirrorEntity.equals(mirrorEntity)) {
                frame.setForeground(drawable);
            } else {
                frame.setForeground(null);
            }
        }
    }

    /**
     * Adapter over the 2D list, including the "none" entry; it supports partial rebinds for
     * highlight changes.
     */
    private class Mirror2dAdapter extends RecyclerView.Adapter<Mirror2dHolder> {
        private List<MirrorLayout> items;
        private LayoutInflater inflater;

        public Mirror2dAdapter(Activity activity, List<MirrorLayout> items) {
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        private void notifyCheckChanged() {
            // The "check" payload sends every row through the payload overload below, which only
            // redraws the highlight.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public Mirror2dHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Mirror2dHolder(inflater.inflate(AppResources.LayoutRes.item_mirror, parent, false));
        }

        @Override
        public void onBindViewHolder(Mirror2dHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(Mirror2dHolder holder, int position, List<Object> payloads) {
            // No payload means a full rebind; super delegates to the two-argument
            // onBindViewHolder, which calls bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Same setup as Mirror2dPage, but it loads the THREE_D layouts and sets
     * mCurrent3DMirrorEntity.
     */
    private class Mirror3dPage extends BasePage {
        private final Mirror3dAdapter adapter;

        public Mirror3dPage(AppCompatActivity activity) {
            super(activity);
            mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_mirror_page, null);
            List<MirrorLayout> asset = new ArrayList<>(MirrorLayoutLoader.getInstance(activity).getLayouts(MirrorMode.THREE_D));
            // "none" entry at the head of the list
            MirrorLayout none = new MirrorLayout();
            none.setName("");
            asset.add(0, none);
            // Like the 2D page, this needs at least one 3D layout from the loader, or get(1)
            // throws.
            mCurrent3DMirrorEntity = asset.get(1);
            RecyclerView mRecyclerView = (RecyclerView) mContentView.findViewById(AppResources.IdRes.recycler_view);
            int space = com.lb.library.DensityUtils.dpToPx(activity, 4);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
            adapter = new Mirror3dAdapter(activity, asset);
            mRecyclerView.setAdapter(adapter);
        }

        @Override
        public void refreshData() {
            adapter.notifyCheckChanged();
        }
    }

    /**
     * Same binding as Mirror2dHolder, but clicks and highlight checks use the 3D selection.
     */
    private class Mirror3dHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private TextView name;
        private FrameLayout frame;
        private MirrorLayout mirrorEntity;

        public Mirror3dHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(AppResources.IdRes.mirror_thumb);
            frame = (FrameLayout) itemView.findViewById(AppResources.IdRes.mirror_frame);
            name = (TextView) itemView.findViewById(AppResources.IdRes.mirror_name);
            itemView.setOnClickListener(this);
        }

        public void bind(MirrorLayout mirror) {
            mirrorEntity = mirror;
            if (mirrorEntity.getNumber() == 0) {
                thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                thumb.setColorFilter(ContextCompat.getColor(mActivity, AppResources.ColorRes.icon_tint));
                thumb.setImageResource(AppResources.DrawableRes.ic_none);
                name.setText(mActivity.getText(AppResources.StringRes.none));
            } else {
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setColorFilter(null);
                RequestOptions options = new RequestOptions().transform(new RoundTransform(DensityUtils.dpToPx(mActivity, 5)));
                Glide.with(mActivity).load(mirrorEntity.getThumbPath()).apply(options).into(thumb);
                name.setText(mirrorEntity.getName());
            }
            refreshCheckState();
        }

        @Override
        public void onClick(View v) {
            // Tapping the current 3D selection again is ignored.
            if (mCurrent3DMirrorEntity.equals(mirrorEntity)) return;
            mCurrent3DMirrorEntity = mirrorEntity;
            // setMirrorEntity also refreshes the 2D page, whose highlight does not change.
            setMirrorEntity(mCurrent3DMirrorEntity);
        }

        public void refreshCheckState() {
            if (mCurrent3DMirrorEntity.equals(mirrorEntity)) {
                frame.setForeground(drawable);
            } else {
                frame.setForeground(null);
            }
        }
    }

    /**
     * Adapter over the 3D list, with the same "check" payload handling as Mirror2dAdapter.
     */
    private class Mirror3dAdapter extends RecyclerView.Adapter<Mirror3dHolder> {
        private List<MirrorLayout> items;
        private LayoutInflater inflater;

        public Mirror3dAdapter(Activity activity, List<MirrorLayout> items) {
            this.items = items;
            this.inflater = activity.getLayoutInflater();
        }

        private void notifyCheckChanged() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public Mirror3dHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Mirror3dHolder(inflater.inflate(AppResources.LayoutRes.item_mirror, parent, false));
        }

        @Override
        public void onBindViewHolder(Mirror3dHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public void onBindViewHolder(Mirror3dHolder holder, int position, List<Object> payloads) {
            // An empty payload list takes the full bind path; any payload only updates the
            // highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheckState();
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
