/*
 * Builds the player control overlay in code and keeps it in step with playback. The top bar holds
 * the title; the bottom bar holds the seek row and a row of text buttons. The buttons' integer
 * tags route clicks in onClick to the shared PlaybackManager, the PlayController or the hosting
 * activity. While attached, the view listens on the main-thread bus for item, play-state and
 * progress events. A posted hideTask dismisses the overlay HIDE_DELAY ms after the last show, and
 * using the controls re-arms that timer.
 */
package com.tormero.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.tormero.beautycam.R;
import com.tormero.event.MainThreadBus;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.module.video.play.PlaybackManager;
import com.tormero.gallery.module.video.play.event.ItemChangedEvent;
import com.tormero.gallery.module.video.play.event.PlayStateEvent;
import com.tormero.gallery.module.video.play.event.ProgressEvent;
import com.tormero.gallery.module.video.util.TimeFormatter;

/**
 * The player's controls over the video: title, play/pause, previous/next, the seek bar with the
 * time, and lock, speed, capture and floating window. They hide by themselves after a few
 * seconds; while locked only the lock shows.
 */
public class VideoOverlayView extends FrameLayout implements View.OnClickListener {

    /** Titles of the loop types stored in PlayerPreferences: play once, loop one, loop all. */
    public static final int[] loopString = {
            R.string.gallery_loop_none,
            R.string.gallery_loop_single,
            R.string.gallery_loop_all
    };

    /**
     * In ms: the controls fade out 4 seconds after the last show.
     */
    private static final long HIDE_DELAY = 4000;

    /**
     * Must be set before the speed, capture or lock buttons are clicked, since onClick calls it
     * directly.
     */
    private PlayController controller;
    private final TextView titleView;
    private final TextView playView;
    private final TextView timeView;
    private final TextView lockView;
    private final SeekBar seekBar;
    private final LinearLayout topBar;
    private final LinearLayout bottomBar;
    private boolean locked;
    /**
     * Only stored and returned; nothing in this view applies it.
     */
    private int ratio;
    /**
     * One shared instance, so removeCallbacks cancels exactly the pending hide.
     */
    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            dismiss(true);
        }
    };

    public VideoOverlayView(Context context) {
        this(context, null);
    }

    public VideoOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        topBar = new LinearLayout(context);
        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        topBar.addView(titleView);
        addView(topBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        bottomBar = new LinearLayout(context);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        LinearLayout seekRow = new LinearLayout(context);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(new SeekBar.SeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Updates from ProgressEvent arrive with fromUser false, so only the user's own
                // drags reach the playback manager and the time label here.
                if (fromUser) {
                    PlaybackManager.getInstance().setPlayMode(progress);
                    timeView.setText(TimeFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // The hide timer is cancelled while the thumb is held, so the controls stay up
                // during a drag.
                removeTask();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // On release the timer is re-armed without fading in again.
                show(false);
            }
        });
        seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        timeView = new TextView(context);
        timeView.setTextColor(0xffffffff);
        seekRow.addView(timeView);
        bottomBar.addView(seekRow);
        LinearLayout buttons = new LinearLayout(context);
        // The tag numbers 1 to 7 are what onClick switches on; a new button needs a new tag and a
        // matching case.
        button(buttons, R.string.gallery_previous, 1);
        playView = button(buttons, R.string.gallery_play, 2);
        button(buttons, R.string.gallery_next, 3);
        button(buttons, R.string.gallery_speed, 4);
        button(buttons, R.string.gallery_capture, 5);
        button(buttons, R.string.gallery_float_window, 6);
        lockView = button(buttons, R.string.gallery_lock, 7);
        bottomBar.addView(buttons);
        addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    private TextView button(LinearLayout parent, int text, int tag) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(0xffffffff);
        // 10 dp in pixels: at density 3 this gives 30 px on each side.
        int padding = (int) (getResources().getDisplayMetrics().density * 10);
        view.setPadding(padding, padding, padding, padding);
        view.setTag(tag);
        view.setOnClickListener(this);
        parent.addView(view);
        return view;
    }

    public void setController(PlayController controller) {
        this.controller = controller;
    }

    public ImageEntity getMediaItem() {
        return PlaybackManager.getInstance().getCurrentEntity();
    }

    public void setRatioView(int ratio, boolean fromUser) {
        this.ratio = ratio;
    }

    public int getRatio() {
        return ratio;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Locking hides the top bar and every row of the bottom bar, including the seek row.
        int visibility = locked ? View.GONE : View.VISIBLE;
        topBar.setVisibility(visibility);
        for (int i = 0; i < bottomBar.getChildCount(); i++) {
            bottomBar.getChildAt(i).setVisibility(visibility);
        }
        // The buttons row is then shown again, with only the lock visible while locked, so the
        // user can still unlock; unlocking shows every button.
        LinearLayout buttons = (LinearLayout) lockView.getParent();
        buttons.setVisibility(View.VISIBLE);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View child = buttons.getChildAt(i);
            child.setVisibility(child == lockView || !locked ? View.VISIBLE : View.GONE);
        }
        lockView.setSelected(locked);
    }

    /** Shows the controls and hides them again after a few seconds. */
    public void show(boolean animated) {
        // Cancelling first means repeated show calls push the hide back instead of stacking
        // several pending hides.
        removeTask();
        setVisibility(View.VISIBLE);
        if (animated) {
            setAlpha(0f);
            // Fades in from transparent over 200 ms; an unanimated show keeps the current alpha.
            animate().alpha(1f).setDuration(200).start();
        }
        postDelayed(hideTask, HIDE_DELAY);
    }

    public void dismiss(boolean animated) {
        removeTask();
        // Fades only when visible. The end action sets GONE and then restores alpha to 1, so a
        // later unanimated show is not left transparent.
        if (animated && getVisibility() == View.VISIBLE) {
            animate().alpha(0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    setAlpha(1f);
                }
            }).start();
        } else {
            setVisibility(View.GONE);
        }
    }

    public void removeTask() {
        removeCallbacks(hideTask);
    }

    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            dismiss(true);
        } else {
            show(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any button click re-arms the hide timer before it acts.
        show(false);
        PlaybackManager manager = PlaybackManager.getInstance();
        switch ((Integer) v.getTag()) {
            case 1:
                manager.playPrevious();
                break;
            case 2:
                manager.togglePlayPause();
                break;
            case 3:
                manager.playNext();
                break;
            case 4:
                controller.showSpeedControl();
                break;
            case 5:
                controller.captureFrame(getMediaItem());
                break;
            // The cast on the next line requires the view to live in a VideoPlayActivity.
            case 6:
                ((VideoPlayActivity) getContext()).showFloatingWindow();
                break;
            case 7:
                // The lock goes through the controller with the flipped state rather than calling
                // setLocked here, so the controller decides what else changes.
                controller.setLocked(!locked, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pulls the current item and play state at once, so the view shows the present state
        // without waiting for the next bus event.
        onItemChanged(new ItemChangedEvent());
        onPlayStateChanged(PlayStateEvent.of(PlaybackManager.getInstance().isPlaying()));
        MainThreadBus.getInstance().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering and cancelling the hide on detach keeps bus events and the pending hide
        // from touching a detached view.
        MainThreadBus.getInstance().unregister(this);
        removeTask();
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void onItemChanged(ItemChangedEvent event) {
        ImageEntity item = getMediaItem();
        titleView.setText(item.getDisplayName());
        // The entity's long duration is cast to int to serve as the seek bar maximum.
        seekBar.setMax((int) item.getDuration());
    }

    @Subscribe
    public void onPlayStateChanged(PlayStateEvent event) {
        playView.setText(event.getPlaying() ? R.string.gallery_pause : R.string.gallery_play);
    }

    @Subscribe
    public void onProgressChanged(ProgressEvent event) {
        seekBar.setProgress(event.getProgress());
        // Worked example: progress 65000 and duration 3725000 read "01:05 / 1:02:05".
        timeView.setText(TimeFormatter.format(event.getProgress()) + " / " + TimeFormatter.format(getMediaItem().getDuration()));
    }
}
