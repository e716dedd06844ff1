/*
 * Shows image groups from ImageRepository in a grid with AppConfig.maxRecentItems columns. The
 * recycler view starts hidden, and the empty view is attached only when a load ends.
 * isScrollToBottom is true after construction and after DataChangeEvent, DataReloadEvent or
 * SlideModeChangeEvent. While it is set, the next onLoadEnded scrolls once after layout and then
 * clears it. ImageRef events reload without scrolling, and ColumnsChangeEvent only changes the
 * grid's span count.
 */
package com.tormero.gallery.module.home;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.squareup.otto.Subscribe;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.adapter.PickAdapter;
import com.tormero.gallery.base.BaseActivity;
import com.tormero.gallery.module.data.ImageRepository;
import com.tormero.gallery.module.image2.ColumnsChangeEvent;
import com.tormero.gallery.module.image2.DataChangeEvent;
import com.tormero.gallery.module.image2.DataReloadEvent;
import com.tormero.gallery.module.image2.ImageRef;
import com.tormero.gallery.module.image2.SlideModeChangeEvent;
import com.tormero.gallery.util.AppConfig;
import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;
import com.tormero.gallery.view.recyclerview.GridSpacingDecoration;
import com.tormero.gallery.view.recyclerview.SpaceItemDecoration;

import java.util.List;

public class PickPageItem extends com.tormero.gallery.module.home.BaseCustomPagerItem2 {
private GalleryRecyclerView mRecyclerView;
private PickAdapter mAdapter;
private GridLayoutManager mLayoutManager;
private boolean isScrollToBottom;
private View mEmptyView;

public PickPageItem(BaseActivity activity) {
        super(activity);
        // Set before the views are built so that the first load scrolls.
        isScrollToBottom=true;
        initView();
        initData();
        }

private void initView(){
        mContentView=mActivity.getLayoutInflater().inflate(R.layout.layout_recyclerview,null);

        mRecyclerView=(GalleryRecyclerView)mContentView.findViewById(R.id.recyclerview);
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(2));
        // Stays hidden here; onLoadEnded attaches the empty view only once data has arrived.
        mRecyclerView.setVisibility(View.GONE);
        mEmptyView=mContentView.findViewById(R.id.empty_view);
        }

private void initData(){
        // The span count read here is the same value onColumnsChange reapplies later.
        mLayoutManager=new GridLayoutManager(mActivity,AppConfig.maxRecentItems);
        mRecyclerView.setLayoutManager(mLayoutManager);
        if(mAdapter==null){
        mAdapter=new PickAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);
        }
        // GridSpacingDecoration is given the adapter, so it has to be added after the adapter is
        // created.
        mRecyclerView.addItemDecoration(new GridSpacingDecoration(mActivity,mAdapter));
        }

public void attachToParent(ViewGroup parent){
        super.attachToParent(parent);
        // Registers after super has queued the first load, not before it.
        MainThreadBus.getInstance().register(this);
        }

public void detachFromParent(){
        MainThreadBus.getInstance().unregister(this);
        super.detachFromParent();
        }

protected Object loadInBackground(){
        return ImageRepository.getInstance().getGroups();
        }

public boolean onBackPressed(){
        return false;
        }

@Subscribe
public void onColumnsChange(ColumnsChangeEvent event){
        if(mLayoutManager!=null){
        mLayoutManager.setSpanCount(AppConfig.maxRecentItems);
        }
        }

@Subscribe
public void onDataChange(ImageRef event){
        // Leaves isScrollToBottom untouched, so the list keeps its current scroll position.
        load();
        }

@Subscribe
public void onDataChange(DataChangeEvent event){
        isScrollToBottom=true;
        load();
        }

@Subscribe
public void onDataChange(DataReloadEvent event){
        isScrollToBottom=true;
        load();
        }

protected void onLoadEnded(Object data){
        // Raw cast that relies on getGroups returning the list the adapter expects.
        mAdapter.setGroups((List)data);

        if(isScrollToBottom){
        // Posting defers the scroll until the recycler view has had a pass to handle the new
        // adapter data.
        mRecyclerView.post(new Runnable(){
@Override
public void run(){
        // With showHidden set and 40 items, this scrolls to position 39; otherwise it scrolls to
        // position 0.
        mRecyclerView.scrollToPosition(AppConfig.showHidden?mAdapter.getItemCount()-1:0);
        // Cleared only after the scroll has run, so later ImageRef reloads do not jump.
        isScrollToBottom=false;
        mRecyclerView.setEmptyView(mEmptyView);
        }
        });
        }else{
        mRecyclerView.setEmptyView(mEmptyView);
        }
        }

@Subscribe
public void onSlideModeChange(SlideModeChangeEvent event){
        isScrollToBottom=true;
        load();
        }
        }
