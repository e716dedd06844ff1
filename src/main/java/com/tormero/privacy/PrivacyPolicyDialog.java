/*
 * Modal consent dialog with agree and refuse buttons and a description whose link opens
 * PrivacyPolicyActivity. Back presses and outside touches cannot cancel it, so it closes only
 * through its two buttons or dismissAll(). A static field holds the most recently created
 * instance. showDialog sets it, and onDismiss clears it only if it still points at the dismissed
 * dialog, so an older dialog cannot clear a newer one. A button click dismisses the dialog, stores
 * the choice through PrivacyPolicyHelper and then notifies the listener.
 */
package com.tormero.privacy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lb.library.ViewBackgroundUtil;
import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.tormero.beautycam.R;

public class PrivacyPolicyDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private static PrivacyPolicyDialog sPrivacyPolicyDialog;
    private PrivacyPolicyListener mPrivacyPolicyListener;

    public PrivacyPolicyDialog(Context context, PrivacyPolicyListener listener) {
        // Holo dialog theme without an action bar; setupWindow sets the width and background again
        // after show().
        super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);

        mPrivacyPolicyListener = listener;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, null);
        TextView contentView = (TextView) view.findViewById(R.id.privacy_description);
        contentView.setText(getDescription());
        // LinkMovementMethod routes taps to the ClickableSpan; without it the link text would not
        // respond.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        View agreeView = view.findViewById(R.id.privacy_agree);
        agreeView.setOnClickListener(this);
        ViewBackgroundUtil.setBackground(agreeView, DrawableFactory.createRippleDrawable(0, 0x1a000000));

        View exitView = view.findViewById(R.id.privacy_refuse);
        exitView.setOnClickListener(this);
        ViewBackgroundUtil.setBackground(exitView, DrawableFactory.createRippleDrawable(0, 0x1a000000));

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(view);
        setOnDismissListener(this);
    }

    public static void dismissAll() {
        // The field is cleared only if dismiss() does not throw; an exception is printed and the
        // reference is kept.
        if (sPrivacyPolicyDialog != null) {
            try {
                sPrivacyPolicyDialog.dismiss();
                sPrivacyPolicyDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CharSequence getDescription() {
        String description = getContext().getString(R.string.privacy_policy_description);
        SpannableString s = new SpannableString(description);
        ColoredClickableSpan span = new ColoredClickableSpan(0xff009688);
        span.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrivacyPolicyParams params = null;
                if(mPrivacyPolicyListener != null) {
                    params = mPrivacyPolicyListener.getParams();
                }
                // With no listener, or a listener that returns no params, a default that sets only
                // the url is used.
                if (params == null) {
                    params = new PrivacyPolicyParams().setUrl("https://policy-host.example/privacy.txt");
                }
                PrivacyPolicyActivity.open(getContext(), params);
            }
        });
        String key = getContext().getString(R.string.privacy_policy_link);
        // The span covers the last occurrence of the link string inside the description.
        int startIndex = description.lastIndexOf(key);
        s.setSpan(span, startIndex, startIndex + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private int getDialogWidth() {
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // The ratio is chosen from the value widthPixels / densityDpi. For example, 1080 px at 480
        // dpi gives 2.25, which selects 0.88 in portrait, so the width is (int)(1080 * 0.88) = 950
        // px.
        float density = 1.0f * dm.widthPixels / dm.densityDpi;
        int screenWidth = dm.widthPixels;
        boolean isLandscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float ratio;
        if (density <= 2f) {
            ratio = isLandscape ? 0.7f : 0.9f;
        } else if (density <= 2.25f) {
            ratio = isLandscape ? 0.68f : 0.88f;
        } else if (density <= 3.75f) {
            ratio = isLandscape ? 0.62f : 0.8f;
        } else if (density <= 4.8f) {
            ratio = isLandscape ? 0.6f : 0.7f;
        } else {
            ratio = isLandscape ? 0.5f : 0.6f;
        }
        return (int) (screenWidth * ratio);
    }

    private void setupWindow(Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.horizontalMargin = 0F;
        params.dimAmount = 0.5F;
        window.setAttributes(params);
        // A white rounded rectangle with 2 dp corners replaces the theme's window background.
        window.setBackgroundDrawable(DrawableFactory.createRoundRectDrawable(
                (float) DensityUtils.dp2px(getContext(), 2), 0xffffffff));
    }

    public static void showDialog(Context context, PrivacyPolicyListener listener) {
        if (context != null) {
            try {
                // Each call builds a new dialog and overwrites the static reference. If building
                // or showing fails, the listener gets onRefused, so callers are not left waiting.
                sPrivacyPolicyDialog = new PrivacyPolicyDialog(context, listener);
                sPrivacyPolicyDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onRefused();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // If dismiss() fails, the error is printed and the choice is still recorded and reported.
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v.getId() == R.id.privacy_agree) {
            PrivacyPolicyHelper.setAgreed(getContext(), true);
            if (mPrivacyPolicyListener != null) {
                mPrivacyPolicyListener.onAgreed();
            }
        } else if (v.getId() == R.id.privacy_refuse) {
            // Refusing stores false, which overwrites any earlier agreement.
            PrivacyPolicyHelper.setAgreed(getContext(), false);
            if (mPrivacyPolicyListener != null) {
                mPrivacyPolicyListener.onRefused();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (sPrivacyPolicyDialog == this) {
            sPrivacyPolicyDialog = null;
        }
    }

    @Override
    public void show() {
        // The window attributes are set after super.show(), and this step is skipped when the
        // dialog has no window.
        super.show();
        if (getWindow() != null) {
            setupWindow(getWindow());
        }
    }

}
