/*
 * Brightness panel driven by gestures. adjustBrightness moves a seek bar by a fraction, shows a
 * percentage label and an icon, and writes the value both to the window's screen brightness and to
 * PlayerPreferences. The static helpers read and apply brightness for any Activity. When the
 * window follows the system, they fall back to the system brightness setting. Values are fractions
 * from 0 to 1 throughout, and the seek bar stores them scaled by its maximum.
 */
package com.tormero.gallery.module.video.play.overlay;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.math.MathUtils;

import com.lb.library.DebugFlags;
import com.tormero.beautycam.R;
import com.tormero.gallery.activity.VideoPlayActivity;
import com.tormero.gallery.module.video.play.PlayerPreferences;
import com.tormero.gallery.module.video.play.view.SeekBarNoThumb;
import com.tormero.gallery.util.UiUtils;

public class BrightnessOverlay extends BaseOverlay {
	
	private ImageView iconView;
	private TextView textView;
	private SeekBarNoThumb seekBar;
	
	public BrightnessOverlay(VideoPlayActivity activity) {
		super(activity);
	}
	
	/**
	 * Returns the window's brightness override. When that is -1 (follow the system), it returns
	 * the system setting divided by 255, so 128 gives about 0.50. If neither value can be read,
	 * the result is 0.
	 */
	public static float getScreenBrightness(Activity activity) {
		float screenBrightness = -1f;
		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				screenBrightness = attributes.screenBrightness;
			}
		}
		
		if (screenBrightness == -1f) {
			try {
				int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
				screenBrightness = brightness / 255.0f;
			} catch (Exception e) {
				if (DebugFlags.enabled) {
					e.printStackTrace();
				}
			}
		}
		
		if (screenBrightness == -1f) {
			screenBrightness = 0f;
		}
		return  screenBrightness;
		
	}
	
	public static void setScreenBrightness(Activity activity, float screenBrightness) {
		Window window = activity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				attributes.screenBrightness = screenBrightness;
				window.setAttributes(attributes);
				PlayerPreferences.getInstance().setBrightnessValue(screenBrightness);
			}
		}
	}
	
	/**
	 * Same lookup as getScreenBrightness, but done on the 0 to 255 scale and divided at the end.
	 * The later -1 check only matches when no window attributes were read, and then gives 0.
	 */
	protected float getCurrentBrightness() {
		float screenBrightness = -1f;
		Window window = mActivity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				 screenBrightness = attributes.screenBrightness * 255;
			}
		}
		
		// a window brightness of -1 (scaled to -255) means the system setting is used
		if (screenBrightness == -255f) {
			try {
				int brightness = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 1);
				screenBrightness = brightness;
			} catch (Exception e) {
				if (DebugFlags.enabled) {
					e.printStackTrace();
				}
			}
		}
		
		if (screenBrightness == -1f) {
			screenBrightness = 0f;
		}
		return  screenBrightness / 255.0f;
		
	}

	
	/**
	 * attachToWindow must run first, because seekBar, textView and iconView are only set once
	 * createRootView has run. Example with a seek bar maximum of 100, progress 40 and offset 0.15:
	 * the clamped result is 0.55, progress becomes 55, the label ends in 55% and the high icon is
	 * shown. A result of 0 shows the off text instead of 0%.
	 */
	public void adjustBrightness(float offset) {
		attachToWindow();
		float newBrightness = MathUtils.clamp((float)seekBar.getProgress() / seekBar.getMax() + offset, 0.0f, 1.0f);
		seekBar.setProgress((int) (newBrightness * seekBar.getMax()));
		
		int brightnessValue = (int) (newBrightness * 100);
		String text = brightnessValue == 0 ? mActivity.getString(R.string.cl_brightness) + ":" +
				mActivity.getString(R.string.off) : (mActivity.getString(R.string.cl_brightness) + ":" + brightnessValue + "%");
		setWindowBrightness(offset, newBrightness);
		textView.setText(text);
		
		int brightnessIcon = getBrightnessIcon(newBrightness);
		// getBrightnessIcon in this class never returns 0, so only a subclass returning 0 reaches
		// the branch that hides the icon.
		if (brightnessIcon != 0) {
			iconView.setImageResource(brightnessIcon);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}
	
	protected void setWindowBrightness(float offset, float newBrightness) {
		Window window = mActivity.getWindow();
		if (window != null) {
			WindowManager.LayoutParams attributes = window.getAttributes();
			if (attributes != null) {
				attributes.screenBrightness = newBrightness;
				window.setAttributes(attributes);
				PlayerPreferences.getInstance().setBrightnessValue(newBrightness);
			}
		}
	}
	
	/**
	 * Each time the panel is added, the seek bar is synced to the current brightness so gestures
	 * start from the real level. super runs first because it creates the view, and with it
	 * seekBar, on first use.
	 */
	@Override
	protected void addRootViewToParent() {
		super.addRootViewToParent();
		float brightness = getCurrentBrightness();
		seekBar.setProgress((int) (brightness * seekBar.getMax()));
	}

	@Override
	public void attachToWindow() {
		super.attachToWindow();
	}
	
	protected int getBrightnessIcon(float brightness) {
		if (brightness < 0.5f) {
			return R.drawable.video_ic_player_brightness_low;
		} else {
			return R.drawable.video_ic_player_brightness_high;
		}
	}
	
	/**
	 * -1 means there is no stored value. The current level is read and then written back as an
	 * explicit override, which also saves it in PlayerPreferences.
	 */
	public void applyBrightness(Activity activity, float brightness) {
		if (brightness == -1) {
			brightness = getScreenBrightness(activity);
		}
		setScreenBrightness(activity, brightness);
	}

	@Override
	protected View createRootView() {
		View root = mActivity.getLayoutInflater().inflate(R.layout.layout_video_player_brightness_tip, null);
		iconView = (ImageView) root.findViewById(R.id.video_play_tip_image);
		textView = (TextView) root.findViewById(R.id.video_play_tip_text);
		seekBar = (SeekBarNoThumb) root.findViewById(R.id.video_play_tip_progress);
		seekBar.setProgressDrawable(UiUtils.createBottomProgressDrawable(mActivity));
		return root;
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
	
	@Override
	protected boolean needBackground() {
		return false;
	}
}
