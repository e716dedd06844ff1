/*
 * Feeds a ViewPager with prebuilt GalleryRecyclerView pages, one per position, with each page view
 * also serving as its own key object. Titles come from a parallel list that is reused cyclically,
 * and no page state is saved or restored.
 */
package com.tormero.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tormero.gallery.view.recyclerview.GalleryRecyclerView;

import java.util.List;

public class GalleryPagerAdapter extends PagerAdapter {

    private List<GalleryRecyclerView> pages;

    private List<String> titles;

    public GalleryPagerAdapter(List<GalleryRecyclerView> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is both added to the container and returned as the key, which is why
        // isViewFromObject can compare by identity.
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(pages.get(position));
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap with modulo, so with three titles position 4 shows titles.get(1).
        return titles == null ? "" : titles.get(position % titles.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every key makes ViewPager drop and re-instantiate all pages
        // after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
