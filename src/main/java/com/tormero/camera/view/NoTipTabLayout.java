/*
 * A tab layout that clears the tooltip of each tab view as it is added, through all four addTab
 * overloads, so long-pressing a tab shows no tooltip. Each override calls the superclass first and
 * then clears the tooltip.
 */
package com.tormero.camera.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.tabs.TabLayout;

public class NoTipTabLayout extends TabLayout {
    public NoTipTabLayout(Context context) {
		super(context);
	}

    public NoTipTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    public NoTipTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        // A null tooltip text removes any tooltip from the tab view.
        TooltipCompat.setTooltipText(tab.view, null);
    }

    @Override
    public void addTab(Tab tab, int position) {
        super.addTab(tab, position);
        TooltipCompat.setTooltipText(tab.view, null);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        TooltipCompat.setTooltipText(tab.view, null);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        TooltipCompat.setTooltipText(tab.view, null);
    }
}
