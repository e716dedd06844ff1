/*
 * Seek preview panel. While shown it displays a frame bitmap, a progress bar over the clip
 * duration, and a time label relative to the position captured at attach time. showFrame and
 * updateProgress do nothing unless the panel is attached. Detaching resets the start position and
 * restores the loading drawable, so the next show does not display an old frame.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.util.TimeFormatter;
import com.tormero.gallery.module.video.play.PlaybackManager;

public class FrameOverlay extends BaseOverlay {
	
	private ImageView frameImage;
	private TextView timeText;
	private ProgressBar progressBar;
			
	private int startPosition;

	public FrameOverlay(VideoPlayActivity activity) {
		super(activity);
	}
	
	@Override
	protected View createRootView() {
		View root = mActivity.getLayoutInflater().inflate(R.layout.layout_video_overlay_seek, null);
		frameImage = (ImageView) root.findViewById(R.id.video_frame_image);
		timeText = (TextView) root.findViewById(R.id.video_frame_text);
		progressBar = (ProgressBar) root.findViewById(R.id.video_frame_progress);
		return root;
	}

	public void showFrame(Bitmap bitmap) {
		if (bitmap != null && mRootView != null && mRootView.getParent() != null) {
			frameImage.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * The label is the position followed by the signed distance from startPosition. For example,
	 * start 60000 and position 65000 give the formatted 65000 followed by [+ and the formatted
	 * 5000]. Moving back before the start gives a minus sign.
	 */
	public void updateProgress(ImageEntity entity, int position) {
		if (mRootView == null || mRootView.getParent() == null) {
			return;
		}
		progressBar.setMax((int) entity.getDuration());
		progressBar.setProgress(position);
		StringBuilder text = new StringBuilder();
		text.append(TimeFormatter.format(position));
		text.append("[");
		long gap;
		if (position >= startPosition) {
			text.append("+");
			gap = position - startPosition;
		} else {
			text.append("-");
			gap = startPosition - position;
		}
		text.append(TimeFormatter.format(gap));
		text.append("]");
		timeText.setText(text.toString());
	}
	
	@Override
	public void attachToWindow() {
		super.attachToWindow();
		// Taken on every attach, after super.attachToWindow, as the reference point for the signed
		// offset in updateProgress.
		startPosition = PlaybackManager.getInstance().getPlayMode();
	}
	
	@Override
	public void detachFromWindow() {
		super.detachFromWindow();
		startPosition = 0;
		if (frameImage != null) {
			frameImage.setImageResource(R.drawable.anim_player_frame_loading);
		}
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
