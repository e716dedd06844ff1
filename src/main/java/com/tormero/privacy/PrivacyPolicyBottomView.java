/*
 * Consent bar shown at the bottom of a container, with a check box, a start button and a link to
 * the full policy. show() adds the inflated root view to the given container, or to the activity's
 * content view when none was given, and tags the container with this object; dismiss() undoes
 * both. The start button accepts consent only while the check box is selected. It then removes the
 * bar, stores agreement through PrivacyPolicyHelper and calls onAgreed; otherwise it shows a hint
 * view for two seconds.
 */
package com.tormero.privacy;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.tormero.beautycam.R;

public class PrivacyPolicyBottomView implements View.OnClickListener {

    private View mRootView;
    private ViewGroup mViewGroup;
    private TextView mStartView, mAgreeView, mLinkView;
    private ImageView mImageView;
    private View mToastView;
    private Activity mActivity;
    private int mThemeColor;

    private PrivacyPolicyListener mPrivacyPolicyListener;

    /**
     * Hides the hint view. showStartTip posts it with a delay, and dismiss runs it directly.
     */
    private final Runnable mDismissTask = new Runnable() {
        @Override
        public void run() {
            mToastView.setVisibility(View.GONE);
        }
    };

    private boolean mActivityWhite;

    public PrivacyPolicyBottomView(Activity activity, ViewGroup group, boolean isWhite, int themeColor) {
        mActivity = activity;
        mThemeColor = themeColor;
        mActivityWhite = isWhite;
        mViewGroup = group;

        // Inflated with no parent so that show() decides where it is attached.
        mRootView = activity.getLayoutInflater().inflate(R.layout.layout_privacy_policy_bottom, null);
        mImageView = (ImageView) mRootView.findViewById(R.id.privacy_check);
        mAgreeView = (TextView) mRootView.findViewById(R.id.privacy_agree_text);
        mLinkView = (TextView) mRootView.findViewById(R.id.privacy_link);
        mStartView = (TextView) mRootView.findViewById(R.id.privacy_start);
        mToastView = mRootView.findViewById(R.id.privacy_toast);

        ViewBackgroundUtil.setBackground(mToastView, DrawableFactory.createRoundRectDrawable((float) DensityUtils.dp2px(mActivity, 48), 0x66000000));

        mImageView.setSelected(false);
        // The tint comes from a state list built from a faint color that matches the background
        // and the theme color.
        ImageViewCompat.setImageTintList(mImageView, StateDrawableUtil.createTextColorStateList(isWhite ? 0x22000000 : 0x33ffffff, mThemeColor));
        resetStartViewBackground();
        mAgreeView.setTextColor(isWhite ? 0x8a000000 : 0xb3ffffff);
        mLinkView.setTextColor(mThemeColor);
        // The underline comes from a paint flag, not from a span.
        mLinkView.getPaint().setFlags(mLinkView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mLinkView.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        mStartView.setOnClickListener(this);
    }

    /**
     * Runs only while the root view is attached. It clears the container tag and cancels the hint
     * timer so a queued hide cannot fire later, then hides the hint at once.
     */
    private void dismiss() {
        if (mRootView != null && mRootView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            parent.removeView(mRootView);
            parent.setTag(R.id.privacy_header, null);

            mToastView.removeCallbacks(mDismissTask);
            mDismissTask.run();
        }
    }

    private void resetStartViewBackground() {
        // 50 * 2 = 100 dp, converted to pixels for the corner radius.
        int radius = DensityUtils.dp2px(mActivity, 50 * 2);
        Drawable backgroundDrawable;
        // When unselected, the button gets one flat faint drawable. When selected, it gets a state
        // drawable that pairs the theme color with the same color at alpha (int)(255 * 0.8f) =
        // 204.
        if (!mImageView.isSelected()) {
            backgroundDrawable = DrawableFactory.createRoundRectDrawable((float) radius, (mActivityWhite ? 0x22000000 : 0x33ffffff));
        } else {
            backgroundDrawable = StateDrawableUtil.createStateDrawable(DrawableFactory.createRoundRectDrawable((float) radius, mThemeColor),
                    DrawableFactory.createRoundRectDrawable((float) radius, ColorUtils.setAlphaComponent(mThemeColor, (int) (0xff * 0.8f))));
        }
        ViewBackgroundUtil.setBackground(mStartView, backgroundDrawable);
    }

    private void showStartTip() {
        // Removing the queued task first restarts the two-second timer on repeated taps, so hides
        // do not stack.
        mToastView.removeCallbacks(mDismissTask);
        mToastView.setVisibility(View.VISIBLE);
        mToastView.postDelayed(mDismissTask, 2000);
    }

    @Override
    public void onClick(View v) {
        // The check box toggles its own selected state, and the start button's look follows it.
        if (v == mImageView) {
            v.setSelected(!v.isSelected());
            resetStartViewBackground();
        } else if (v == mStartView) {
            if (mImageView.isSelected()) {
                dismiss();
                PrivacyPolicyHelper.setAgreed(mActivity, true);

                if (mPrivacyPolicyListener != null) {
                    mPrivacyPolicyListener.onAgreed();
                }
            } else {
                showStartTip();
            }
        } else {
            // Any other click comes from the link view. Without a listener nothing opens, and a
            // null params falls back to a default that sets only the url.
            if (mPrivacyPolicyListener != null) {
                PrivacyPolicyParams params = mPrivacyPolicyListener.getParams();
                if (params == null) {
                    params = new PrivacyPolicyParams().setUrl("https://policy-host.example/privacy.txt");
                }
                PrivacyPolicyActivity.open(mActivity, params);
            }
        }
    }

    /**
     * The activity is replaced before dismiss(), so when group is null, show() below attaches to
     * the new activity's content view.
     */
    public void replaceContainer(Activity activity, ViewGroup group) {
        mActivity = activity;
        dismiss();
        mViewGroup = group;
        show();
    }

    public void setPrivacyPolicyListener(PrivacyPolicyListener listener) {
        mPrivacyPolicyListener = listener;
    }

    public void show() {
        // Calling show() again while the bar is attached does nothing.
        if (mRootView.getParent() == null) {
            ViewGroup container = mViewGroup;
            if (container == null) {
                container = (ViewGroup) mActivity.findViewById(android.R.id.content);
            }
            container.addView(mRootView);
            container.setTag(R.id.privacy_header, this);
        }
    }

}
