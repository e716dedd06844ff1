/*
 * Builds and shows a progress dialog: a vertical layout with a spinning ring view and an optional
 * message, configured entirely by ProgressDialogParams. The static showProgressDialog entry points
 * reuse the dialog cached under the params' tag if there is one, and otherwise create a new one.
 * onCreateView receives the params, fills in a missing progress drawable and builds the view.
 * createDefault supplies dp-scaled sizes, a translucent rounded background and a white ring.
 */
package com.lb.library.progress;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.lb.library.dialog.CommenBaseDialog;

public class CommenProgressDialog extends CommenBaseDialog {

	/**
	 * Cast from the params given to onCreateView and read only there.
	 */
	private ProgressDialogParams mParams;

	public CommenProgressDialog(Context context, ProgressDialogParams params) {
		super(context, params);
	}

	/**
	 * A finishing Activity is skipped so that no dialog is shown on a window that is going away.
	 * This method only reads DIALOG_CACHE; it never stores the dialog it creates.
	 */
	public static void showProgressDialog(Activity activity, ProgressDialogParams params) {
		if (activity.isFinishing()) {
			return;
		}
		String tag = params.getTag(activity);
		CommenBaseDialog dialog = DIALOG_CACHE.get(tag);

		if (dialog == null) {
			dialog = new CommenProgressDialog(activity, params);
		}
		dialog.show();

	}

	public static void showProgressDialog(Activity activity, String message) {
		// Starts from createDefault, so only the message differs from the standard look.
		ProgressDialogParams params = ProgressDialogParams.createDefault(activity);
		params.message = message;

		showProgressDialog(activity, params);
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected View onCreateView(Context context, CommenBaseDialog.BaseParams params) {
		mParams = (ProgressDialogParams) params;

		// Non-modal dialogs set FLAG_NOT_TOUCH_MODAL, so touches outside the dialog window reach
		// the windows behind it.
		if (!mParams.modal) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(mParams.paddingLeft, mParams.paddingTop, mParams.paddingRight, mParams.paddingBottom);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);

		CommenProgressView progressView = new CommenProgressView(context);
		progressView.setAnimationDuration(mParams.animationDuration);
		progressView.setAnimationInterpolator(mParams.interpolator);
		progressView.setAnimationRepeatMode(mParams.repeatMode);

		// Without a given drawable, a ring with a 4dp stroke in ringColor is created and written
		// back into the params, so it is reused if the same params object builds another dialog.
		if (mParams.progressDrawable == null) {
			int strokeWidth = DensityUtils.dp2px(context, 4f);
			RingProgressDrawable drawable = new RingProgressDrawable(strokeWidth);
			drawable.setColor(mParams.ringColor);
			mParams.progressDrawable = drawable;
		}

		progressView.setProgressDrawable(mParams.progressDrawable);

		// The progress view is a square, size pixels on each side.
		ll.addView(progressView, new LinearLayout.LayoutParams(mParams.size, mParams.size));

		// With a null message no TextView is added and the layout holds only the ring.
		if (mParams.message != null) {
			TextView text = new TextView(context);
			// textSize is already in pixels, since createDefault converts 16sp, hence
			// COMPLEX_UNIT_PX.
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mParams.textSize);
			text.setText(mParams.message);
			text.setTextColor(mParams.textColor);
			text.setGravity(Gravity.CENTER_HORIZONTAL);
			text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			        LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.topMargin = mParams.messageTopMargin;
			ll.addView(text, params2);
		}

		return ll;
	}

	public static class ProgressDialogParams extends CommenBaseDialog.BaseParams {

		public int size;
		public float textSize;
		public int textColor;
		public int messageTopMargin;

		public int animationDuration;
		public Interpolator interpolator;
		public int repeatMode;
		public int ringColor;
		public String message;

		public Drawable progressDrawable;
		public boolean modal;

		public static ProgressDialogParams createDefault(Context context) {

			ProgressDialogParams p = new ProgressDialogParams();

			p.size = DensityUtils.dp2px(context, 48);

			p.width = DensityUtils.dp2px(context, 168f);
			p.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			p.background = DrawableFactory.createRoundRectDrawable(DensityUtils.dp2px(context,8f), 0x40000000);

			p.modal = true;

			p.textSize = DensityUtils.sp2px(context,16f);

			p.dimAmount = 0.35f;
			
			int paddingHorizontal = DensityUtils.dp2px(context,16);
			int pt = DensityUtils.dp2px(context,24);
			p.paddingLeft = paddingHorizontal;
			p.paddingRight = paddingHorizontal;
			p.paddingTop = pt;
			p.paddingBottom = DensityUtils.dp2px(context,16);

			p.messageTopMargin = DensityUtils.dp2px(context,16f);

			p.textColor = 0xCCFFFFFF;

			p.animationDuration = 800;
			p.interpolator = new LinearInterpolator();
			p.repeatMode = ValueAnimator.RESTART;

			p.ringColor = Color.WHITE;

			p.cancelable = false;
			p.canceledOnTouchOutside = false;
			return p;
		}

		/**
		 * Mixes the base hash with message, messageTopMargin, size and textSize by the
		 * multiply-by-31 scheme; colors, modal, the drawable and the animation settings do not
		 * affect the result.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result + (message == null ? 0 : message.hashCode());
			result = prime * result + messageTopMargin;
			result = prime * result + size;
			result = prime * result + Float.floatToIntBits(textSize);
			return result;
		}
	}

}
