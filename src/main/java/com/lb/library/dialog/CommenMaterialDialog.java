/*
 * Builds a Material-style message dialog as a plain view tree. onCreateView casts its params to
 * DialogParams and stacks an optional title, message, custom content view and button row into a
 * vertical LinearLayout, in that order, adding each part only when its field is non-null.
 * DialogParams carries every text, color, size, typeface, drawable and listener the builders read,
 * and createDefault fills in a usable set. The two static entry points look up a cached dialog by
 * the params' cache key and build a new one only when none is found. Text sizes are applied in
 * pixels, so callers who set sizes by hand must pass pixel values.
 */
package com.lb.library.dialog;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lb.library.ContextUtil;
import com.lb.library.DensityUtils;
import com.lb.library.StateDrawableUtil;
import com.lb.library.ViewBackgroundUtil;

/**
 * Material 风格的对话框，参数见 {@link DialogParams}
 */
public class CommenMaterialDialog extends CommenBaseDialog {

    public CommenMaterialDialog(Context context, DialogParams p) {
        super(context, p);
    }

    /**
     * 先从缓存中取对话框，没有时新建一个
     */
    public static CommenBaseDialog createCommenDialog(Activity activity, DialogParams d) {
        // When a cached dialog exists for the key, it is returned unchanged and d is not applied
        // to it here. A new dialog is built from d only when the lookup finds nothing, and this
        // method does not put that dialog into the cache.
        CommenBaseDialog dialog = DIALOG_CACHE.get(d.getCacheKey(activity));
        if (dialog == null)
            dialog = new CommenMaterialDialog(activity, d);
        return dialog;
    }

    private void setupButton(Context context, final DialogParams params, LinearLayout content_panel) {
        // All button metrics are pixel values from dpToPx: 36 for the row height, 8 for side
        // padding and spacing, and 64 for the minimum button width.
        int buttonHeight = DensityUtils.dpToPx(getContext(), 36.0F);
        int buttonPaddingHoriztonal = DensityUtils.dpToPx(getContext(), 8.0F);
        int buttonSpacerHeight = DensityUtils.dpToPx(getContext(), 8.0F);
        int buttonMinWidth = DensityUtils.dpToPx(getContext(), 64.0F);

        LinearLayout buttonPanelBase = new LinearLayout(context);
        buttonPanelBase.setOrientation(LinearLayout.HORIZONTAL);
        // start padding depends on layout direction
        if (ContextUtil.isRtlLayout(context)) {
            // setPadding takes left, top, right, bottom in absolute order, so under right-to-left
            // layout the start spacing has to go on the right side; the other branch puts it on
            // the left.
            buttonPanelBase.setPadding(0, 0, buttonSpacerHeight, 0);
        } else {
            buttonPanelBase.setPadding(buttonSpacerHeight, 0, 0, 0);
        }
        // END gravity pushes the buttons to the trailing edge in either direction. They keep the
        // order in which they are added (negative, then neutral, then positive), so the positive
        // button sits at the end.
        buttonPanelBase.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        // The row spans the dialog width at a fixed height and gets the button spacing above and
        // below it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                buttonHeight);
        layoutParams.topMargin = buttonSpacerHeight;
        layoutParams.bottomMargin = buttonSpacerHeight;
        content_panel.addView(buttonPanelBase, layoutParams);

        // Each button is built only when its text is non-null, so an empty string still yields a
        // button. allCaps, which the DialogParams constructor sets to true, shows the text
        // upper-cased using the default locale's rules.
        if (params.negativeText != null) {
            TextView negativeButton = new TextView(context);
            negativeButton.setTextColor(params.negativeTextColor);
            negativeButton.setTextSize(COMPLEX_UNIT_PX, params.buttonTextSize);
            negativeButton.setText(params.negativeText);
            negativeButton.setText(params.allCaps ? params.negativeText.toUpperCase() : params.negativeText);
            negativeButton.setSingleLine(true);
            negativeButton.setGravity(Gravity.CENTER);
            if (params.buttonTypeface != null)
                negativeButton.setTypeface(params.buttonTypeface);
            negativeButton.setPadding(buttonPaddingHoriztonal, 0, buttonPaddingHoriztonal, 0);
            negativeButton.setMinWidth(buttonMinWidth);
            // The background drawable comes straight from params; createDefault gives each button
            // its own instance.
            ViewBackgroundUtil.setViewBackground(negativeButton, params.negativeBackground);
            // set click
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener set, the click only reaches the listener with
                    // BUTTON_NEGATIVE, and the dialog stays open unless the listener dismisses it.
                    // Without a listener the click just dismisses.
                    if (params.negativeListener != null)
                        params.negativeListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEGATIVE);
                    else
                        dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Every button gets an end margin, so the last one keeps that spacing from the row's
            // trailing edge, matching the start padding on the other side.
            layoutParams1.setMarginEnd(buttonSpacerHeight);
            buttonPanelBase.addView(negativeButton, layoutParams1);
        }
        if (params.neutralText != null) {
            TextView neutralButton = new TextView(context);
            neutralButton.setTextColor(params.neutralTextColor);
            neutralButton.setTextSize(COMPLEX_UNIT_PX, params.buttonTextSize);
            neutralButton.setText(params.allCaps ? params.neutralText.toUpperCase() : params.neutralText);
            neutralButton.setSingleLine(true);
            if (params.buttonTypeface != null)
                neutralButton.setTypeface(params.buttonTypeface);
            neutralButton.setPadding(buttonPaddingHoriztonal, 0, buttonPaddingHoriztonal, 0);
            neutralButton.setMinWidth(buttonMinWidth);
            neutralButton.setGravity(Gravity.CENTER);
            ViewBackgroundUtil.setViewBackground(neutralButton, params.neutralBackground);
            // set click
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule as the negative button: the listener receives BUTTON_NEUTRAL and
                    // owns dismissal, and with no listener the click dismisses.
                    if (params.neutralListener != null)
                        params.neutralListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_NEUTRAL);
                    else
                        dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.setMarginEnd(buttonSpacerHeight);
            buttonPanelBase.addView(neutralButton, layoutParams1);
        }
        if (params.positiveText != null) {
            TextView positiveButton = new TextView(context);
            positiveButton.setTextColor(params.positiveTextColor);
            positiveButton.setTextSize(COMPLEX_UNIT_PX, params.buttonTextSize);
            positiveButton.setText(params.positiveText);
            positiveButton.setSingleLine(true);
            if (params.buttonTypeface != null)
                positiveButton.setTypeface(params.buttonTypeface);
            positiveButton.setText(params.allCaps ? params.positiveText.toUpperCase() : params.positiveText);
            positiveButton.setPadding(buttonPaddingHoriztonal, 0, buttonPaddingHoriztonal, 0);
            positiveButton.setGravity(Gravity.CENTER);
            positiveButton.setMinWidth(buttonMinWidth);
            ViewBackgroundUtil.setViewBackground(positiveButton, params.positiveBackground);
            // set click
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rule again: the listener gets BUTTON_POSITIVE and must dismiss the
                    // dialog itself if that is wanted.
                    if (params.positiveListener != null)
                        params.positiveListener.onClick(CommenMaterialDialog.this, DialogInterface.BUTTON_POSITIVE);
                    else
                        dismiss();
                }
            });
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams1.setMarginEnd(buttonSpacerHeight);
            buttonPanelBase.addView(positiveButton, layoutParams1);
        }
    }

    private void setupCustomView(Context context, DialogParams params, LinearLayout content_panel) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The custom view is inset by dpToPx(24) on the left, right and bottom, with no top
        // margin; spacing above it comes from the title's bottom margin or the body padding.
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 24.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.bottomMargin = layoutParams.rightMargin;
        // The view must have no parent at this point, which is why onCreateView detaches it before
        // calling here.
        content_panel.addView(params.contentView, layoutParams);
    }

    private void setupMsg(Context context, DialogParams params, LinearLayout content_panel) {
        TextView messageTv = new TextView(context);
        messageTv.setTextColor(params.messageColor);
        messageTv.setTextSize(COMPLEX_UNIT_PX, params.messageTextSize);
        messageTv.setText(params.message);
        messageTv.setLineSpacing(0, 1.2f);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Same insets as the custom view: dpToPx(24) on the left, right and bottom, none on top.
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 24.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        layoutParams.bottomMargin = layoutParams.rightMargin;
        content_panel.addView(messageTv, layoutParams);
    }

    public static void showCommenDialog(Activity activity, DialogParams d) {
        // No dialog is shown for an activity that is already finishing. Otherwise the lookup and
        // creation follow the same cache rule as createCommenDialog.
        if (activity.isFinishing())
            return;
        CommenBaseDialog dialog = DIALOG_CACHE.get(d.getCacheKey(activity));
        if (dialog == null)
            dialog = new CommenMaterialDialog(activity, d);
        // Shows whichever dialog was found or built; a cached one keeps the content it was built
        // with earlier.
        dialog.show();
    }

    @Override
    protected View onCreateView(Context context, BaseParams commenBaseParams) {
        // The cast relies on the constructor accepting only DialogParams.
        DialogParams params = (DialogParams) commenBaseParams;

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // The body padding comes straight from the params. createDefault sets only the top
        // padding, and each part adds its own side margins.
        body.setPadding(params.paddingLeft, params.paddingTop, params.paddingRight, params.paddingBottom);

        if (params.title != null)
            setupTitle(context, params, body);

        if (params.message != null) {
            setupMsg(context, params, body);
        }

        // A content view that is still attached to another parent is removed from it first,
        // because addView throws for a view that already has a parent.
        if (params.contentView != null) {
            if (params.contentView.getParent() != null) {
                ((ViewGroup) params.contentView.getParent()).removeView(params.contentView);
            }
            setupCustomView(context, params, body);
        }

        // The button row is added only when at least one of the three button texts is set;
        // otherwise there is no row and no spacing from it.
        if (params.positiveText != null || params.negativeText != null || params.neutralText != null)
            setupButton(context, params, body);

        return body;
    }

    public void setupTitle(Context context, DialogParams params, LinearLayout content_panel) {
        TextView title = new TextView(context);
        title.setTextColor(params.titleColor);
        title.setTextSize(COMPLEX_UNIT_PX, params.titleTextSize);
        title.setText(params.title);
        title.setMaxLines(2);
        if (params.titleTypeface != null)
            title.setTypeface(params.titleTypeface);
        // The icon is drawn on the title's start side (relative, so it flips under right-to-left)
        // with a dpToPx(8) gap, and vertical centering aligns it with one- or two-line text. It
        // appears only when there is a title, since setupTitle runs only then.
        if (params.icon != null) {
            title.setCompoundDrawablesRelativeWithIntrinsicBounds(params.icon, null, null, null);
            title.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 8.0F));
            title.setGravity(Gravity.CENTER_VERTICAL);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = DensityUtils.dpToPx(context, 24.0F);
        layoutParams.rightMargin = layoutParams.leftMargin;
        // The title gets dpToPx(24) on the sides and dpToPx(20) below, which separates it from the
        // message or content view. It has no top margin, so the space above it is the body's top
        // padding.
        layoutParams.bottomMargin = DensityUtils.dpToPx(context, 20.0F);
        // START gravity keeps the wrap-content title at the leading edge of the vertical body.
        layoutParams.gravity = Gravity.START;
        content_panel.addView(title, layoutParams);
    }

    /**
     * Holds the message dialog's settings as public fields that the builders read directly. Null
     * texts, icon, content view and typefaces are skipped by checks, while colors and sizes are
     * applied as given.
     */
    public static class DialogParams extends BaseParams {

        /**
         * An optional view placed below the message; it is detached from any current parent before
         * being added.
         */
        public View contentView;
        /**
         * Shown at the start of the title; without a title it is not shown.
         */
        public Drawable icon;

        // Title
        public int titleColor;
        /**
         * The title size is in pixels and is applied with the pixel unit.
         */
        public int titleTextSize;
        public String title;
        // Message
        public int messageColor;
        /**
         * Message and button sizes are in pixels; createDefault converts them from sp values of 16
         * and 14.
         */
        public float messageTextSize, buttonTextSize;
        public String message;
        // negativeTextColor,negativeBackground
        public Drawable negativeBackground;
        public int negativeTextColor;
        // neutralTextColor,neutralBackground
        public Drawable neutralBackground;
        public int neutralTextColor;
        // positiveTextColor,positiveBackground
        public Drawable positiveBackground;
        public int positiveTextColor;

        /**
         * One click listener per button; when a listener is null, its button simply dismisses the
         * dialog.
         */
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public DialogInterface.OnClickListener neutralListener;

        /**
         * A null text omits its button, and any non-null text shows it.
         */
        public String positiveText, negativeText, neutralText;
        public Typeface titleTypeface, buttonTypeface;

        /**
         * Every instance starts with allCaps and cancelable set to true; here allCaps upper-cases
         * the button texts.
         */
        public DialogParams() {
            allCaps = true;
            cancelable = true;
        }

        /**
         *
         * @param context
         * @return 给出一个默认DialogParams
         */
        public static DialogParams createDefault(Context context) {
            // default
            DialogParams params = new DialogParams();
            // Only the top padding is set, to dpToPx(24); the parts' own margins supply the side
            // spacing.
            params.paddingTop = DensityUtils.dpToPx(context, 24.0F);
            params.width = -10;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.background = new ColorDrawable(Color.WHITE);
            params.fullWidth = true;
            // Sizes are converted from sp to pixels here because the builders apply them with the
            // pixel unit: 20 for the title, 16 for the message, 14 for the buttons.
            params.titleTextSize = DensityUtils.spToPx(context, 20.0F);
            params.messageTextSize = DensityUtils.spToPx(context, 16.0F);
            params.buttonTextSize = DensityUtils.spToPx(context, 14.0F);
            // The title and buttons share one Typeface instance from the named family in normal
            // style.
            params.titleTypeface = params.buttonTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            params.animate = true;
            params.dimAmount = 0.35F;
            // init colors
            params.messageColor = 0xFF666666;

            // Each button gets its own two-color state drawable, fully transparent first and then
            // the button text color's RGB with alpha 0x1A. Separate instances keep each view's
            // drawable state apart.
            params.negativeBackground = StateDrawableUtil.createSolidStateDrawable(0x00000000, 0x1A1A9EF1);
            params.negativeTextColor = 0xFF1A9EF1;

            params.neutralBackground = StateDrawableUtil.createSolidStateDrawable(0x00000000, 0x1A1A9EF1);
            params.neutralTextColor = 0xFF1A9EF1;

            params.positiveBackground = StateDrawableUtil.createSolidStateDrawable(0x00000000, 0x1A1A9EF1);
            params.positiveTextColor = 0xFF1A9EF1;

            params.titleColor = 0xFF000000;
            return params;
        }

        /**
         * Combines the base hash with message, title, button texts, their colors and the content
         * view using the multiply-by-31 scheme. Sizes, listeners, backgrounds, icon and typefaces
         * are left out, so params that differ only in those produce the same hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = super.hashCode();
            result = prime * result + ((message == null) ? 0 : message.hashCode());
            result = prime * result + messageColor;
            result = prime * result + ((negativeText == null) ? 0 : negativeText.hashCode());
            result = prime * result + ((neutralText == null) ? 0 : neutralText.hashCode());
            result = prime * result + ((contentView == null) ? 0 : contentView.hashCode());
            result = prime * result + negativeTextColor;
            result = prime * result + neutralTextColor;
            result = prime * result + ((positiveText == null) ? 0 : positiveText.hashCode());
            result = prime * result + positiveTextColor;
            result = prime * result + ((title == null) ? 0 : title.hashCode());
            result = prime * result + titleColor;
            return result;
        }

    }
}
