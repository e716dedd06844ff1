/*
 * Builds the border editing panel for the multi-fit screen: a width seek bar and a horizontal
 * color palette. Both controls write into the shared MultiFitConfigure and then ask the activity
 * to redraw the border. The panel keeps no border state of its own. The color adapter reads the
 * current color back from the configure through getSelectedColor. The view is inflated without a
 * parent, so addTo must attach it before bringToFront can reorder it.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.ColorAdapter;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

public class BorderPanel
{
	private View view;
	private RecyclerView colorList;
	private CustomSeekBar widthSeekBar;

	private ColorAdapter colorAdapter;

	private MultiFitActivity activity;
	private MultiFitConfigure configure;

	public BorderPanel(final MultiFitActivity activity, final MultiFitConfigure configure)
	{
		this.activity = activity;
		this.configure = configure;
		// Inflating with a null parent leaves the view detached until addTo puts it into a
		// container.
		view = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_multifit_border, null);
		// Consume touches so they don't reach views underneath the panel
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		widthSeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.border_width_seek_bar);
		widthSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Raw progress is stored as the width ratio with no conversion here. The border is
				// redrawn on every progress change, not only when the drag ends.
				configure.setBorderWidthRatio(progress);
				activity.refreshBorder();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// animStart is called with true when touch tracking begins and with false when it
				// ends, so the two calls always come in pairs.
				widthSeekBar.animStart(true);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				widthSeekBar.animStart(false);
			}
		});

		int[] colorArray = activity.getResources().getIntArray(AppResources.ArrayRes.palette_colors);
		// Spacing is 16dp converted to pixels for the current screen density, then handed to the
		// item decoration.
		int spacing = DensityUtils.dp2px(activity, 16f);
		colorList = (RecyclerView) view.findViewById(AppResources.IdRes.border_color_recycler);
		// The palette comes from a fixed resource array, so the list's size does not depend on
		// adapter contents.
		colorList.setHasFixedSize(true);
		colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
		colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		colorAdapter = new ColorAdapter(activity, colorArray, new ColorAdapter.ColorSelectListener()
		{
			@Override
			public int getSelectedColor()
			{
				return configure.getBorderColor();
			}

			@Override
			public void onColorClick(int position, int color)
			{
				configure.setBorderColor(color);
				activity.refreshBorder();
				// Check states are refreshed only after the configure is updated, so
				// getSelectedColor already returns the new color when the adapter redraws.
				colorAdapter.refreshCheckStates();
			}
		});
		colorList.setAdapter(colorAdapter);
	}

	public void addTo(FrameLayout container)
	{
		container.addView(view);
	}

	public void bringToFront(FrameLayout container)
	{
		container.bringChildToFront(view);
	}
}
