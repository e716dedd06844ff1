/*
 * Builds the sticker picker pages for ViewPager2. Positions 0 to 2 are fixed tabs (history,
 * default and local), and each later position shows a downloaded group. The page count comes from
 * the groups list, so group indices line up with page positions, including the three fixed tabs.
 */
package com.tormero.photoeditor.ui.sticker.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.tormero.photoeditor.entity.ResourceBean;
import com.tormero.photoeditor.fragment.pager.DefaultStickerFragment;
import com.tormero.photoeditor.fragment.pager.DownloadStickerFragment;
import com.tormero.photoeditor.fragment.pager.HistoryStickerFragment;
import com.tormero.photoeditor.fragment.pager.LocalStickerFragment;

import java.util.List;

public class StickerPagerAdapter extends FragmentStateAdapter {
    private List<ResourceBean.GroupBean> groups;

    public StickerPagerAdapter(FragmentActivity fa, List<ResourceBean.GroupBean> groups) {
        super(fa);
        this.groups = groups;
    }

    @Override
    public Fragment createFragment(int position) {
        if (position == 0) {
            return new HistoryStickerFragment();
        } else if (position == 1) {
            return new DefaultStickerFragment();
        } else if (position == 2) {
            return LocalStickerFragment.create(2);
        }
        // Only positions 3 and up read the list, for example page 3 uses groups.get(3), so entries
        // 0 to 2 only make up the count.
        return DownloadStickerFragment.create(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }
}
