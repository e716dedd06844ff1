/*
 * Feeds a ViewPager from a prebuilt list of views, where each page is the view at its index. That
 * view is attached to the container when the page is instantiated and detached when it is
 * destroyed. Both titles are read once from string resources at construction.
 */
package com.tormero.camera.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tormero.beautycam.R;

import java.util.ArrayList;

public class PhotoPagerAdapter extends PagerAdapter {
    private ArrayList<View> views;
    private String allTitle;
    private String albumTitle;

    public PhotoPagerAdapter(Activity activity, ArrayList<View> views) {
        this.views = views;
        allTitle = activity.getString(R.string.photo_all);
        albumTitle = activity.getString(R.string.photo_album);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only position 0 gets the "all" title; every other position shows the album title.
        return position == 0 ? allTitle : albumTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // This works because instantiateItem returns the page view itself as the page key.
        return view == o;
    }
}
