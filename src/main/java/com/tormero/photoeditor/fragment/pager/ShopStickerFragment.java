/*
 * Lists sticker groups from the app's resource configuration in a three-column grid backed by
 * ShopResourcesAdapter. The grid is filled once while the view is bound, and again whenever a
 * ResourceUpdateEvent arrives on the Otto bus. Each time, the ResourceBean is reloaded in full.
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
import com.tormero.photoeditor.R;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.adapter.ShopResourcesAdapter;
import com.tormero.photoeditor.base.BaseFragment;
import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.model.config.ArtConfig;
import com.tormero.photoeditor.model.holder.ResourceUpdateEvent;
import com.tormero.photoeditor.view.recycler.decoration.GridSpacingDecoration;

public class ShopStickerFragment extends BaseFragment {

    private ShopResourcesAdapter shopResourcesAdapter;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_shop_sticker;
    }

    @Override
    protected boolean isRegisterAppBus() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 37 with RESULT_OK is handled. The adapter's check states are
        // refreshed, and the group named under "key_use_group" in the result is passed to
        // ShopActivity.useResource.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            shopResourcesAdapter.refreshCheckStates();
            String groupName = data.getStringExtra("key_use_group");
            ((ShopActivity) mActivity).useResource(1, groupName);
        }
    }

    @Override
    protected void onBindView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.rv_sticker);
        shopResourcesAdapter = new ShopResourcesAdapter((ShopActivity) mActivity, this, 1);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        int spacing = DensityUtils.dp2px(mActivity, 8.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setAdapter(shopResourcesAdapter);

        // The event argument is never read, so null is passed here to fill the grid with the
        // current stickers right away.
        onResourceUpdate(null);
    }

    @Subscribe
    public void onResourceUpdate(ResourceUpdateEvent event) {
        // Reloads the whole ResourceBean and replaces the adapter's groups with its sticker list
        // rather than patching single entries.
        ResourceBean resourceBean = ArtConfig.loadResourceBean(mActivity);
        shopResourcesAdapter.setGroups(resourceBean.getStickers());
    }
}
