/*
 * Lists the decorate resource groups in a three-column shop grid and keeps it in step with stored
 * decorate data. onBindView wires a ShopResourcesAdapter to the host ShopActivity with the value
 * 2, then loads the groups by calling the bus handler directly; later DecorateUpdateEvents reload
 * them the same way.
 */
package com.tormero.photoeditor.fragment.pager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ShopResourcesAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.DecorateUpdateEvent;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

public class ShopDecorateFragment extends BaseFragment {

    private ShopResourcesAdapter shopResourcesAdapter;

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    protected int getViewLayoutId() {
        return AppResources.LayoutRes.shopResources;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 37 with RESULT_OK, check states are refreshed first, then the group
        // name returned under "key_use_group" goes to the ShopActivity with the same 2 given to
        // the adapter.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK){
            shopResourcesAdapter.refreshCheckStates();
            final String groupName = data.getStringExtra("key_use_group");
            ((ShopActivity) mActivity).useResource(2,groupName);
        }
    }

    @Override
    protected void onBindView(View contentView, LayoutInflater inflater, Bundle savedState) {
        RecyclerView recyclerView = contentView.findViewById(AppResources.IdRes.recyclerView);
        shopResourcesAdapter = new ShopResourcesAdapter((ShopActivity) mActivity,this ,
                2);
        // Three columns with an 8 dp gap between cells.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        int spacing = DensityUtils.dpToPx(mActivity, 8);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setAdapter(shopResourcesAdapter);
        //数据
        onDecorateUpdate(null);
    }

    @Subscribe
    public void onDecorateUpdate(DecorateUpdateEvent event) {
        ResourceBean resourceBean = ArtConfig.loadDecorateBean(mActivity);
        shopResourcesAdapter.setGroups(resourceBean.getDecorates());
    }
}
