/*
 * Builds the shadow panel for the multi-fit screen: size and opacity seek bars, each paired with a
 * value label, plus a horizontal color palette. Every control writes its value straight into the
 * shared MultiFitConfigure and then asks the activity to refresh the shadow. The configure is
 * therefore the only holder of shadow state, and the color adapter reads the current color back
 * from it. The view is created without a parent; addTo attaches it, and bringToFront reorders it
 * within that same container.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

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

/**
 * 阴影
 */
public class ShadowPanel
{
	private View view;

	private CustomSeekBar sizeSeekBar;
	private TextView sizeValueText;

	private CustomSeekBar opacitySeekBar;
	private TextView opacityValueText;

	private RecyclerView colorList;
	private ColorAdapter colorAdapter;

	private MultiFitActivity activity;
	private MultiFitConfigure configure;

	public ShadowPanel(final MultiFitActivity activity, final MultiFitConfigure configure)
	{
		this.activity = activity;
		this.configure = configure;

		view = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_multifit_shadow, null);
		// Consume touches so they don't reach views underneath the panel
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		// Each seek bar gets its own listener, so size and opacity are stored and refreshed
		// independently of each other.
		sizeSeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.shadow_size_seek_bar);
		opacitySeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.shadow_opacity_seek_bar);
		sizeValueText = (TextView) view.findViewById(AppResources.IdRes.shadow_size_text);
		opacityValueText = (TextView) view.findViewById(AppResources.IdRes.shadow_opacity_text);

		sizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				sizeValueText.setText(String.valueOf(progress));
				// Size progress is stored unchanged, so the label and the configure always hold
				// the same integer.
				configure.setShadowSize(progress);
				// The shadow is refreshed on every progress step, not only when the drag ends.
				activity.refreshShadow();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		opacitySeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				opacityValueText.setText(String.valueOf(progress));
				// Opacity is stored as the raw progress value, with no conversion to an alpha
				// range in this panel.
				configure.setShadowOpacity(progress);
				activity.refreshShadow();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		// The palette uses the same palette_colors array and 16dp spacing as the border panel, so
		// both lists offer the same swatches.
		int[] colorArray = activity.getResources().getIntArray(AppResources.ArrayRes.palette_colors);
		int spacing = DensityUtils.dp2px(activity, 16f);
		colorList = (RecyclerView) view.findViewById(AppResources.IdRes.shadow_color_recycler);
		// The list's size does not depend on adapter contents, since the palette is a fixed
		// resource array.
		colorList.setHasFixedSize(true);
		colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
		colorList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		colorAdapter = new ColorAdapter(activity, colorArray, new ColorAdapter.ColorSelectListener()
		{
			@Override
			public int getSelectedColor()
			{
				return configure.getShadowColor();
			}

			@Override
			public void onColorClick(int position, int color)
			{
				configure.setShadowColor(color);
				activity.refreshShadow();
				// Check states are refreshed only after setShadowColor, so getSelectedColor
				// already returns the new color when the adapter redraws.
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
