/*
 * Feeds a ViewPager with BaseCustomPagerItem2 cards. A card attaches its own content to the
 * container when instantiated and detaches it when destroyed, and the card object itself is the
 * page key, matched against its content view. Titles come from a parallel list that is reused
 * cyclically, and no state is saved.
 */
package com.tormero.gallery.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.tormero.gallery.module.home.BaseCustomPagerItem2;

import java.util.List;

public class HomePagerAdapter extends PagerAdapter {

    private final List<BaseCustomPagerItem2> cards;

    private final List<String> titles;

    public HomePagerAdapter(List<BaseCustomPagerItem2> cards, List<String> titles) {
        this.cards = cards;
        this.titles = titles;
    }

    @Override
    public void startUpdate(View container) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        BaseCustomPagerItem2 item = cards.get(position);
        // The card, not its view, is returned as the key, so isViewFromObject must look through
        // getContentView.
        item.attachToParent((ViewGroup) container);
        return item;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        cards.get(position).detachFromParent();
    }

    @Override
    public void finishUpdate(View container) {

    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((BaseCustomPagerItem2) object).getContentView();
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
        // With two titles, position 3 shows titles.get(1).
        return titles == null ? "" : titles.get(position % titles.size());
    }

    @Override
    public int getItemPosition(Object object) {
        // Every card is reported as changed, so notifyDataSetChanged rebuilds all pages.
        return PagerAdapter.POSITION_NONE;
    }

}
