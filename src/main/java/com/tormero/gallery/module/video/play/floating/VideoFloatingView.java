/*
 * A floating-window player. It renders the current video into a TextureView whose surface it hands
 * to the PlaybackManager singleton, and it shows the title, progress, a loading spinner and the
 * controls. While attached to a window it is registered on the main-thread bus and updates itself
 * from item, play-state, buffering, progress and display events. The control bar hides three
 * seconds after a touch ends.
 */
package com.tormero.gallery.module.video.play.floating;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.lb.library.DrawableFactory;
import com.lb.library.FileUtils;
import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.event.BufferingEvent;
import com.tormero.gallery.module.video.play.event.ItemChangedEvent;
import com.tormero.gallery.module.video.play.event.MediaDisplayEvent;
import com.tormero.gallery.module.video.play.event.PlayStateEvent;
import com.tormero.gallery.module.video.play.event.ProgressEvent;
import com.tormero.gallery.module.video.play.player.SurfaceDisplay;

public class VideoFloatingView extends FrameLayout implements TextureView.SurfaceTextureListener, View.OnClickListener {
	private ImageEntity mMediaItem;
	/**
	 * True until the first BufferingEvent; while it is true, item changes only resize the surface.
	 */
	private boolean isFirstPlayVideo = true;
	private final View mControlContainer;
	private final ProgressBar mSeekbar;
	private final TextView mTitleView;
	private final ProgressBar mProgressBar;
	private final ImageView mPlayPauseView;
	private final TextureView mTextureView;

	private final Runnable mAutoHideTask = new Runnable() {
		@Override
		public void run() {
			mControlContainer.setVisibility(View.GONE);
		}
	};

	public VideoFloatingView(Context context) {
		super(context);
		inflate(context, R.layout.layout_video_float_window, this);
		findViewById(R.id.float_previous).setOnClickListener(this);
		findViewById(R.id.float_next).setOnClickListener(this);
		findViewById(R.id.float_close).setOnClickListener(this);
		findViewById(R.id.float_full).setOnClickListener(this);

		mTitleView = (TextView) findViewById(R.id.float_title_text);
		mProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		mPlayPauseView = (ImageView) findViewById(R.id.float_play);
		mPlayPauseView.setOnClickListener(this);

		mTextureView = (TextureView) findViewById(R.id.float_texture_view);
		mTextureView.setSurfaceTextureListener(this);

		mSeekbar = (ProgressBar) findViewById(R.id.float_progressbar);
		// The current entity is read during construction, so PlaybackManager must already hold
		// one.
		mSeekbar.setMax((int) (PlaybackManager.getInstance().getCurrentEntity().getDuration()));
		mSeekbar.setProgressDrawable(DrawableFactory.createGradientDrawable(0xFFFFFFFF, 0xFF1FC46F, 0));
		mControlContainer = findViewById(R.id.float_controller);
	}

	/**
	 * Returns without changes while there is no item or any dimension is zero, for example before
	 * the first layout. In portrait the width comes from the height alone: a height of 640 gives a
	 * width of 360.
	 */
	private void resetSurfaceSize(int width, int height) {
		// Landscape videos fill the window, portrait ones get a 9:16 width
		if (mMediaItem == null || mMediaItem.getWidth() == 0 || mMediaItem.getHeight() == 0
				|| width == 0 || height == 0) {
			return;
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTextureView.getLayoutParams();
		if (mMediaItem != null && mMediaItem.getWidth() > mMediaItem.getHeight()) {
			layoutParams.width = width;
			layoutParams.height = height;
		} else {
			layoutParams.height = height;
			if (mMediaItem != null && mMediaItem.getWidth() != 0 && mMediaItem.getHeight() != 0) {
				layoutParams.width = height * 9 / 16;
			} else {
				layoutParams.width = width;
			}
		}

		mTextureView.setLayoutParams(layoutParams);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mAutoHideTask);
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Removing the task first keeps at most one hide pending, so the bar hides 3000 ms
			// after the last release.
			removeCallbacks(mAutoHideTask);
			postDelayed(mAutoHideTask, 3000);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Starts playback if it is paused. The handlers are then called directly, so the UI
		// matches the current state before any bus event arrives.
		if (!PlaybackManager.getInstance().isPlaying()) {
			PlaybackManager.getInstance().playCurrent();
		}
		isFirstPlayVideo = true;
		onMediaItemChanged(new ItemChangedEvent());
		onMediaPlayStateChanged(PlayStateEvent.of(PlaybackManager.getInstance().isPlaying()));

		// Registration comes after those direct calls; onDetachedFromWindow removes it.
		MainThreadBus.getInstance().register(this);
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.float_previous) {
			if (PlaybackManager.getInstance().getPlaylistSize() > 1) {
				PlaybackManager.getInstance().playPrevious();
			} else {
				ToastUtils.showShort(getContext(), R.string.player_previous_no_more_tips);
			}
		} else if (vId == R.id.float_next) {
			if (PlaybackManager.getInstance().getPlaylistSize() > 1) {
				PlaybackManager.getInstance().playNext();
			} else {
				ToastUtils.showShort(getContext(), R.string.player_next_no_more_tips);
			}
		} else if (vId == R.id.float_play) {
			PlaybackManager.getInstance().togglePlayPause();
		} else if (vId == R.id.float_full) {
			VideoPlayActivity.open(getContext(), true);
		} else if (vId == R.id.float_close) {
			PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofEmptyDefault());
			PlaybackManager.getInstance().clearPlayerState();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		MainThreadBus.getInstance().unregister(this);
	}

	@Subscribe
	public void onMediaDisplayChanged(MediaDisplayEvent event) {
		// Any display type other than 2 closes this window through the manager.
		if (event.getDisplay().getType() != 2) {
			PlaybackManager.getInstance().hideFloatingWindow();
		}
	}

	@Subscribe
	public void onMediaItemChanged(ItemChangedEvent event) {
		if (isFirstPlayVideo) {
			resetSurfaceSize(getWidth(), getHeight());
		} else if (PlaybackManager.getInstance().getCurrentEntity().getPath().equals(mMediaItem.getPath())) {
			mProgressBar.setVisibility(View.GONE);
			mTextureView.setVisibility(View.VISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			mTextureView.setVisibility(View.GONE);
		}

		mMediaItem = PlaybackManager.getInstance().getCurrentEntity();
		mTitleView.setText(FileUtils.getFileTitle(mMediaItem.getPath()));
		mSeekbar.setMax((int) (mMediaItem.getDuration()));
	}

	@Subscribe
	public void onMediaPlayStateChanged(PlayStateEvent event) {
		mPlayPauseView.setSelected(event.getPlaying());
	}

	@Subscribe
	public void onMediaPrepared(BufferingEvent event) {
		// Cleared on every buffering event, so later item changes go through the path comparison.
		isFirstPlayVideo = false;
		if (event.getBuffering()) {
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			if (!isFirstPlayVideo) {
				mProgressBar.setVisibility(View.GONE);
				mTextureView.setVisibility(View.VISIBLE);
			}
			resetSurfaceSize(getWidth(), getHeight());
		}
	}

	@Subscribe
	public void onMusicProgressChanged(ProgressEvent event) {
		mSeekbar.setProgress(event.getProgress());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetSurfaceSize(w, h);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// Only for display type 2 is the texture wrapped in a Surface and handed over; isFirstTime
		// then serves as the buffering flag. Any other type closes the window.
		if (PlaybackManager.getInstance().getPlayerState().getType() == 2) {
			PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofSurface(new Surface(surface)));
			onMediaPrepared(BufferingEvent.of(PlaybackManager.getInstance().isFirstTime()));
		} else {
			PlaybackManager.getInstance().hideFloatingWindow();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		//Do nothing
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		if (PlaybackManager.getInstance().getPlayerState().getType() == 2) {
			PlaybackManager.getInstance().setPlayerState(SurfaceDisplay.ofSurface((Surface) null));
		}

		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		//Do nothing
	}

	/**
	 * The drag handle and the whole view share one detector, and with it one last position and one
	 * moved flag.
	 */
	public void setGestureDetector(FloatingViewGestureDetector gestureDetector) {
		findViewById(R.id.float_move).setOnTouchListener(gestureDetector);
		setOnTouchListener(gestureDetector);
	}

	public void toggleControlContainer() {
		mControlContainer.setVisibility(mControlContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
