/*
 * Shows a horizontal list of glitch filters for the template editor, plus a seek bar that sets the
 * chosen filter's intensity. Picking a list item or releasing the seek bar pushes the current
 * filter to the TemplateViewGroup. The list adapter and the seek bar listener share the
 * currentFilter field. refreshData rebuilds that field from the template view's state. The
 * constructor must run setupViews before refreshData, because refreshData uses the adapter and the
 * views that setupViews creates.
 */
package com.tormero.photoeditor.ui.template;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.DensityUtils;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.TemplateActivity;
import com.tormero.photoeditor.adapter.GlitchAdapter;
import com.tormero.photoeditor.base.BasePage;
import com.tormero.photoeditor.entity.TemplatePhoto;
import com.tormero.photoeditor.model.filter.base.Filter;
import com.tormero.photoeditor.model.filter3.ShaderEffect;
import com.tormero.photoeditor.utils.EditorConfigs;
import com.tormero.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.tormero.photoeditor.view.seekbar.FilterSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;
import com.tormero.photoeditor.view.template.TemplateViewGroup;

import java.util.List;

public class GlitchFilterPanel extends BasePage
{
	/**
	 * Source and target of the glitch filter: refreshData reads the current one from it, and
	 * selection or seek bar release writes it back.
	 */
	private TemplateViewGroup templateView;
	private FilterSeekBar filterSeekBar;
	private RecyclerView filterList;
	private LinearLayout filterContainer;
	private TextView valueText;

	private GlitchAdapter adapter;
	/**
	 * Built once from EditorConfigs in the constructor. Index 0 is the fallback filter, and it is
	 * the one list position never cast to ShaderEffect.
	 */
	private List<Filter> filters;
	/**
	 * Shared by the seek bar listener, the adapter's selector and refreshData. Only a ShaderEffect
	 * value has an intensity to adjust.
	 */
	private Filter currentFilter;

	public GlitchFilterPanel(TemplateActivity mActivity, TemplateViewGroup templateView)
	{
		super(mActivity);
		this.mActivity = mActivity;
		this.templateView = templateView;

		filters = EditorConfigs.createFilterItems(mActivity);

		setupViews();
		refreshData();
	}

	private void setupViews()
	{
		mContentView = mActivity.getLayoutInflater().inflate(AppResources.LayoutRes.panel_template_glitch, null);

		filterContainer = mActivity.findViewById(AppResources.IdRes.glitch_seek_layout);
		// The container's child at index 0 is the seek bar and the child at index 1 is the value
		// label; reordering the layout breaks these casts.
		valueText = (TextView) filterContainer.getChildAt(1);
		filterSeekBar = (FilterSeekBar) filterContainer.getChildAt(0);
		filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// Dragging changes the filter's intensity and label at once, but the template view
				// is only told on release in onStopTrackingTouch.
				if(currentFilter instanceof ShaderEffect)
				{
					((ShaderEffect) currentFilter).applyIntensity(progress);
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
				templateView.setGlitchFilter(currentFilter);
			}
		});

		int space = DensityUtils.dp2px(mActivity, 2.0F);
		filterList = mContentView.findViewById(AppResources.IdRes.glitch_recycler_view);
		filterList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
		filterList.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
		adapter = new GlitchAdapter(mActivity, filters, new GlitchAdapter.GlitchSelector()
		{
			@Override
			public Filter getSelectedGlitch()
			{
				return currentFilter;
			}

			@Override
			public void setSelectedGlitch(int position, Filter glitch)
			{
				currentFilter = glitch;
				// Position 0 is never cast. Every other position is expected to be a ShaderEffect,
				// and its intensity is reset to the default each time it is picked.
				if(position != 0)
				{
					((ShaderEffect) currentFilter).applyIntensity(((ShaderEffect) currentFilter).getDefaultIntensity());
					filterSeekBar.setProgress(((ShaderEffect) currentFilter).getDefaultIntensity());
					valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getDefaultIntensity()));
				}
				templateView.setGlitchFilter(currentFilter);
				// The container still stays hidden unless the newly chosen filter is a
				// ShaderEffect.
				setFilterVisible(true);
			}
		});
		filterList.setAdapter(adapter);
	}

	public void setFilterVisible(boolean show)
	{
		// INVISIBLE rather than GONE keeps the seek bar's layout space reserved, so the list does
		// not shift.
		filterContainer.setVisibility(show && currentFilter instanceof ShaderEffect ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void refreshData()
	{
		TemplatePhoto currentPhoto = templateView.getCurrentPhoto();

		// The current photo's filter wins. Without a photo, the template view's own filter is
		// used. If the chosen source has none, filters.get(0) is used.
		currentFilter = (currentPhoto == null ?
				templateView.getGlitchFilter() != null ?
						templateView.getGlitchFilter() : filters.get(0)
				: currentPhoto.getGlitchFilter() != null ?
				currentPhoto.getGlitchFilter() : filters.get(0));
		// Called after currentFilter is set so the adapter's checked item, read through
		// getSelectedGlitch, matches it.
		adapter.refreshChecks();
		if(currentFilter instanceof ShaderEffect)
		{
			valueText.setText(String.valueOf(((ShaderEffect) currentFilter).getIntensity()));
			filterSeekBar.setProgress(((ShaderEffect) currentFilter).getIntensity());
		}
	}
}
