/*
 * Builds one equal-width text tab per adapter page and keeps the row in step with the pager
 * through a page-change listener. Selecting a page recolours the titles, while scrolling only
 * moves the underline, which onDraw slides from the current tab toward the next one.
 * notifyDataSetChanged rebuilds every tab from the adapter and must run after setViewPager, since
 * it reads the pager; setViewPager calls it once itself.
 */
package com.tormero.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab titles for a ViewPager: one text tab per page (the adapter's page titles) inside a
 * LinearLayout, the current one coloured and underlined; tapping a tab selects its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int selectedColor = Color.BLACK;
    private int unselectedColor = Color.GRAY;
    /**
     * The page whose tab is coloured and underlined, set by scrolls, selections and rebuilds.
     */
    private int currentPosition;
    /**
     * How far, from 0 toward 1, the scroll has moved from currentPosition to the next page.
     */
    private float currentOffset;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the tab row to the strip's width, so the weighted tabs share it evenly.
        setFillViewport(true);
        // Without this, a ViewGroup skips onDraw and the underline is never drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The underline starts black; only setIndicatorColor changes it later, not
        // setTabTextColor.
        indicatorPaint.setColor(selectedColor);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentOffset = positionOffset;
                // Redraws only the underline; text colours change in onPageSelected.
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter, the row stays empty and onDraw draws nothing.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 gives each tab the same share of the row.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        currentPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    public void setTabTextColor(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View child = tabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == currentPosition ? selectedColor : unselectedColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentOffset > 0f && next != null) {
            // Moves both edges part way to the next tab: tabs at 0-200 and 200-400 with offset 0.5
            // give 100-300.
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float height = getResources().getDisplayMetrics().density * 2;
        float width = (right - left) / 4;
        float center = (left + right) / 2;
        // The bar is a quarter of the span wide and 2 dp tall at the bottom edge, so a 100-300
        // span gives 175-225.
        canvas.drawRect(center - width / 2, getHeight() - height, center + width / 2, getHeight(), indicatorPaint);
    }
}
