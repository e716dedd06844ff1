/*
 * Shows frame bundles in a vertical list inside the shop and turns a pick into a call on the host
 * ShopActivity. The frame data is loaded off the main thread through BackgroundExecutor and handed
 * to the adapter on the UI thread. Bus events refresh the list's check marks or, for any
 * FrameHolder, close the host activity.
 */
package com.tormero.photoeditor.fragment.pager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.BackgroundExecutor;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.FrameListAdapter;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.FrameBean;
import com.tormero.photoeditor.model.holder.FrameHolder;
import com.tormero.photoeditor.model.holder.FrameRefreshEvent;
import com.tormero.photoeditor.view.editor.frame.FrameHelper;

public class ShopFrameFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private FrameListAdapter frameListAdapter;
    /**
     * Written on the background thread and read in the runnable posted with runOnUiThread, which
     * runs only after the load has finished.
     */
    private FrameBean frameBean;

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.shopFrame;
    }

    @Override
    protected void onBindView(View contentView, LayoutInflater inflater, Bundle savedState) {
        recyclerView = contentView.findViewById(AppResources.IdRes.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        frameListAdapter = new FrameListAdapter(mActivity,
                new FrameListAdapter.FrameSelector() {
                    // Reports no selection, since this fragment keeps no current frame.
                    @Override
                    public FrameBean.Frame getSelectedFrame() {
                        return null;
                    }
                    // Forwards the pick to the host, so this fragment only works inside a
                    // ShopActivity.
                    @Override
                    public void setSelectedFrame(FrameBean.Frame frame) {
                        ((ShopActivity) mActivity).useFrame(frame);
                    }
                });
        recyclerView.setAdapter(frameListAdapter);
        //数据
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameHelper.loadFrameBean(mActivity);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result from loadFrameBean leaves the adapter without data rather
                        // than clearing it.
                        if (frameBean != null) {
                            frameListAdapter.setFrameBean(frameBean);
                        }
                    }
                });
            }
        });
    }

    /**
     * Recomputes the list's check marks whenever a FrameRefreshEvent arrives.
     */
    @Subscribe
    public void onFrameRefresh(FrameRefreshEvent event) {
        frameListAdapter.refreshChecks();
    }

    /**
     * Any FrameHolder posted on the bus while this fragment is registered finishes the host
     * activity.
     */
    @Subscribe
    public void onSelectedFrame(FrameHolder frameHolder) {
        mActivity.finish();
    }
}
