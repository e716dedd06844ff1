/*
 * Volume panel for up and down gestures. adjustVolume steps the volume through VolumeController,
 * shows the result on a 0 to 15 scale with a label and an icon, and posts a PositionEvent on
 * MainThreadBus with the clamped volume. Each showVolume schedules the panel to close after 700
 * ms. adjustVolume cancels any pending close first, so repeated steps keep the panel on screen.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.module.video.play.VolumeController;
import com.tormero.gallery.module.video.play.event.PositionEvent;
import com.tormero.gallery.module.video.play.view.SeekBarNoThumb;
import com.tormero.gallery.util.UiUtils;

public class VolumeOverlay extends BaseOverlay {
	
	private ImageView iconView;
	private TextView textView;
	private SeekBarNoThumb seekBar;
	
	/**
	 * Maximum volume from VolumeController, read on the first adjustment. 0 means it has not been
	 * read yet.
	 */
	private int maxVolume = 0;
	
	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			detachFromWindow();
		}
	};
	
	public VolumeOverlay(VideoPlayActivity activity) {
		super(activity);
	}

	@Override
	protected View createRootView() {
		View root = mActivity.getLayoutInflater().inflate(R.layout.layout_video_player_volume_tip, null);
		iconView = (ImageView) root.findViewById(R.id.video_play_tip_image);
		textView = (TextView) root.findViewById(R.id.video_play_tip_text);
		seekBar = (SeekBarNoThumb) root.findViewById(R.id.video_play_tip_progress);
		seekBar.setProgressDrawable(UiUtils.createBottomProgressDrawable(mActivity));
		root.setBackgroundColor(Color.RED);
		return root;
	}

	public void showVolume(int value) {
		String text = mActivity.getString(R.string.cl_volume) + ":" + value;
		textView.setText(text);
		seekBar.setProgress(value);
		
		int res = value > 0 ? R.drawable.video_ic_player_volume_dialog_2 : R.drawable.video_ic_player_volume_dialog_1;
		iconView.setImageResource(res);
		seekBar.postDelayed(hideRunnable, 700);
	}
	
	/**
	 * Example with a maximum of 30: the step is 2, so volume 20 going up becomes 22 and is shown
	 * as 22 * 15 / 30 = 11. With a maximum of 15 the step is 1. The raw value goes to setVolume,
	 * and the clamped 0 to maxVolume value is used for the display and the event.
	 */
	public void adjustVolume(boolean isUp) {
		attachToWindow();
		seekBar.removeCallbacks(hideRunnable);
		int currentVolume = VolumeController.getInstance().getVolume();
		if (maxVolume == 0) {
			maxVolume = VolumeController.getInstance().getMaxVolume();
		}
		// one step is a fifteenth of the maximum volume, at least 1
		int offset = Math.max(1, maxVolume / 15);
		if (isUp) {
			currentVolume = currentVolume + offset;
		} else {
			currentVolume = currentVolume -offset;
		}
		VolumeController.getInstance().setVolume(currentVolume);
		currentVolume = MathUtils.clamp(currentVolume, 0, maxVolume);
		showVolume(currentVolume * 15 / maxVolume);
		MainThreadBus.getInstance().post(PositionEvent.of(currentVolume));
	}
	
	/**
	 * Each time the panel is added, this sets the seek bar to 15 steps before showVolume writes a
	 * value to it.
	 */
	@Override
	protected void addRootViewToParent() {
		super.addRootViewToParent();
		seekBar.setMax(15);
		seekBar.setProgress(VolumeController.getInstance().getVolume());
	}

	@Override
	public void attachToWindow() {
		super.attachToWindow();
	}
	
	@Override
	public void detachFromWindow() {
		super.detachFromWindow();
	}
	
	@Override
	protected int getWidth() {
		return FrameLayout.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	protected int getHeight() {
		return FrameLayout.LayoutParams.WRAP_CONTENT;
	}
}
