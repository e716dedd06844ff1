/*
 * Shows a horizontal list of glitch filters for the multi-fit screen, with an intensity seek bar
 * for the chosen filter. The current choice lives in glitchFilter. It is pushed to the shared
 * MultiFitConfigure, after which the activity re-renders the bitmap. refreshData reads the choice
 * back from the configure and falls back to the first list item when none is set. The seek bar row
 * is looked up in the activity rather than in this panel's layout. The activity's layout must
 * therefore already contain it when the panel is built.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

import java.util.List;

public class GlitchPanel extends BasePage
{
	private MultiFitActivity activity;
	private MultiFitConfigure configure;

	private FilterSeekBar filterSeekBar;
	private LinearLayout filterContainer;
	private TextView valueText;

	private RecyclerView glitchList;
	private GlitchAdapter glitchAdapter;

	/**
	 * At position 0 selection does not cast the item; every other position is cast to ShaderEffect
	 * when selected.
	 */
	private List<Filter> glitches;
	/**
	 * Stays null until refreshData first runs at the end of the constructor.
	 */
	private Filter glitchFilter;

	public GlitchPanel(MultiFitActivity activity, MultiFitConfigure configure)
	{
		super(activity);
		this.activity = activity;
		this.configure = configure;
		glitches = EditorConfigs.createFilterItems(activity);
		// initViews must run before refreshData, because refreshData uses the adapter, seek bar
		// and label that initViews creates.
		initViews();
		refreshData();
	}

	private void initViews()
	{
		mContentView = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_multifit_glitch, null);
		// Found through the activity, not mContentView. The row's first child must be a
		// FilterSeekBar and its second a TextView, or the casts below fail.
		filterContainer = (LinearLayout) activity.findViewById(AppResources.IdRes.filter_seek_bar_layout);
		filterSeekBar = (FilterSeekBar) filterContainer.getChildAt(0);
		valueText = (TextView) filterContainer.getChildAt(1);
		filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Only shader effects carry an intensity, so dragging does nothing for other
				// filters. Intensity and label update live, while the configure and bitmap wait
				// for the drag to end.
				if (glitchFilter instanceof ShaderEffect)
				{
					ShaderEffect glitch = (ShaderEffect) glitchFilter;
					glitch.applyIntensity(progress);
					valueText.setText(String.valueOf(progress));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Committing on release means the bitmap re-renders once per drag rather than at
				// every progress step.
				configure.setGlitchFilter(glitchFilter);
				activity.refreshBitmap();
			}
		});

		int spacing = DensityUtils.dp2px(activity, 2f);
		glitchList = (RecyclerView) mContentView.findViewById(AppResources.IdRes.glitch_recycler);
		glitchList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
		glitchList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
		glitchAdapter = new GlitchAdapter(activity, glitches, new GlitchAdapter.GlitchSelector()
		{

			@Override
			public Filter getSelectedGlitch()
			{
				return glitchFilter;
			}

			@Override
			public void setSelectedGlitch(int position, Filter glitch)
			{
				glitchFilter = glitch;
				// A new selection at any position except 0 resets the effect to its default
				// intensity, with the seek bar and label synced to it. The intensity set earlier
				// in a drag is lost.
				if (position != 0)
				{
					ShaderEffect shaderEffect = (ShaderEffect) glitchFilter;
					shaderEffect.applyIntensity(shaderEffect.getDefaultIntensity());
					filterSeekBar.setProgress(shaderEffect.getDefaultIntensity());
					valueText.setText(String.valueOf(shaderEffect.getDefaultIntensity()));
				}
				configure.setGlitchFilter(glitchFilter);
				activity.refreshBitmap();
				// The row still stays hidden unless the chosen filter is a ShaderEffect, because
				// of the check in setFilterVisible.
				setFilterVisible(true);
			}
		});
		glitchList.setAdapter(glitchAdapter);
	}

	public void setFilterVisible(boolean visible)
	{
		// INVISIBLE keeps the row's layout space reserved, so hiding it does not shift neighboring
		// views.
		filterContainer.setVisibility((visible && glitchFilter instanceof ShaderEffect) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void refreshData()
	{
		// A null configure value means no glitch is set, so the first item is chosen. The glitches
		// list must be non-empty, or get(0) throws.
		glitchFilter = configure.getGlitchFilter() == null ? glitches.get(0) : configure.getGlitchFilter();
		glitchAdapter.refreshChecks();

		if (glitchFilter instanceof ShaderEffect)
		{
			ShaderEffect glitch = (ShaderEffect) glitchFilter;
			valueText.setText(String.valueOf(glitch.getIntensity()));
			// This shows the filter's stored intensity rather than its default, unlike a fresh
			// pick in setSelectedGlitch.
			filterSeekBar.setProgress(glitch.getIntensity());
		}
	}
}
