/*
 * Builds the scale panel for the multi-fit screen: one seek bar whose progress is shown as text
 * and converted to a scale factor. The factor is stored in the shared MultiFitConfigure and
 * applied by the activity on each change. The panel is itself the seek bar's listener, and only
 * progress changes do work; the tracking callbacks are empty. The view is inflated without a
 * parent, so addTo must attach it before bringToFront has any effect.
 */
package com.tormero.photoeditor.ui.multifit;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.activity.MultiFitActivity;
import com.tormero.photoeditor.view.multifit.MultiFitConfigure;
import com.tormero.photoeditor.view.seekbar.CustomSeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBar;
import com.tormero.photoeditor.view.seekbar.SeekBarChangeListener;

/**
 * 缩放
 */
public class ScalePanel implements SeekBarChangeListener
{
	private View view;

	private CustomSeekBar scaleSeekBar;
	private TextView valueText;

	private MultiFitActivity activity;
	private MultiFitConfigure configure;

	public ScalePanel(final MultiFitActivity activity, MultiFitConfigure configure)
	{
		this.activity = activity;
		this.configure = configure;

		view = activity.getLayoutInflater().inflate(AppResources.LayoutRes.layout_multifit_scale, null);
		// Consume touches so they don't reach views underneath the panel
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});

		valueText = (TextView) view.findViewById(AppResources.IdRes.scale_text);
		scaleSeekBar = (CustomSeekBar) view.findViewById(AppResources.IdRes.scale_seek_bar);
		scaleSeekBar.setOnSeekBarChangeListener(this);
	}

	public void addTo(FrameLayout container)
	{
		container.addView(view);
	}

	public void bringToFront(FrameLayout container)
	{
		container.bringChildToFront(view);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		valueText.setText(String.valueOf(progress));
		// Map progress 0..100 to a scale of 0.2..1.0
		configure.setScale(0.2f + progress / 100f * 0.8f);
		// Progress 50, for example, gives 0.2 + 0.5 * 0.8 = 0.6. The activity applies the new
		// scale on every progress step, not only when the drag ends.
		activity.refreshScale();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{

	}

}
