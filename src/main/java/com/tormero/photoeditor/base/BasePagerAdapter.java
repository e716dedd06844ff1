/*
 * Adapts BasePage objects to ViewPager: each instantiated page is attached to the container and
 * remembered by position in a sparse array, so getPage finds only pages currently alive. The page
 * object itself is the pager's item key, matched to views through its content view.
 */
package com.tormero.photoeditor.base;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public abstract class BasePagerAdapter extends PagerAdapter {

    private final SparseArray<BasePage> pages = new SparseArray<>();

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePage page = createPage(position);
        page.attachToParent(container);
        pages.put(position, page);
        return page;
    }

    // Detaches the page and forgets it
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePage) object).detachFromParent();
        pages.remove(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == ((BasePage) object).getContentView();
    }

    public abstract BasePage createPage(int position);

    /**
     * Returns null for positions not currently instantiated.
     */
    public BasePage getPage(int position) {
        return pages.get(position);
    }

}
