/*
 * Supplies a fixed list of pre-built pages and their titles to the paging base adapter, which
 * attaches whichever page createPage returns. A null page list yields zero pages and a null title
 * list yields null titles.
 */
package com.tormero.photoeditor.adapter;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.base.BasePagerAdapter;

import java.util.List;

public class MainPagerAdapter extends BasePagerAdapter {
    private AppCompatActivity activity;
    private List<BasePage> pages;
    private List<String> titles;

    public MainPagerAdapter(AppCompatActivity activity, List<BasePage> pages, List<String> titles) {
        this.activity = activity;
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pages == null ? 0 : pages.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? null : titles.get(position);
    }

    @Override
    public BasePage createPage(int position) {
        // Returns the same instance each time, so a page instantiated again after being destroyed
        // reattaches the content view it kept.
        return pages.get(position);
    }
}
