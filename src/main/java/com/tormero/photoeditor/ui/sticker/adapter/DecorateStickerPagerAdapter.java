/*
 * Supplies a ViewPager2 with one DecorateStickerFragment for each sticker group, so the page count
 * is always the size of the group list given at construction.
 */
package com.tormero.photoeditor.ui.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.fragment.pager.DecorateStickerFragment;

import java.util.List;

public class DecorateStickerPagerAdapter extends FragmentStateAdapter {

    private List<ResourceBean.GroupBean> groups;

    public DecorateStickerPagerAdapter(FragmentActivity fa, List<ResourceBean.GroupBean> groups) {
        super(fa);
        this.groups = groups;
    }

    @Override
    public Fragment createFragment(int position) {
        // The page index is used directly as the group index, so page N shows group N.
        return DecorateStickerFragment.create(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
