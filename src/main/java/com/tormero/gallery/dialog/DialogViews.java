/*
 * Static helpers that build dialog bodies in code rather than from layouts. column makes the
 * vertical root, and title, text, item, buttons and button each create a view, style it, append it
 * to the given parent and return it. Because each helper appends, the call order sets the order on
 * screen. Colours come from the ThemeManager theme at the moment each view is built, so a theme
 * change only shows in dialogs built afterwards.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;

/**
 * Builds the plain dialog bodies: a column with a title, text lines and a row of buttons.
 */
class DialogViews {

    static LinearLayout column(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 20);
        // The bottom padding is half of the 20dp used on the other sides.
        root.setPadding(padding, padding, padding, padding / 2);
        return root;
    }

    static TextView title(LinearLayout root, CharSequence text) {
        // Built on text, so a title shares its padding and full-width params; only the size (18sp)
        // and the colour are overridden.
        TextView view = text(root, text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(ThemeManager.getInstance().getTheme().getPrimaryTextColor());
        return view;
    }

    static TextView text(LinearLayout root, CharSequence text) {
        TextView view = new TextView(root.getContext());
        view.setText(text);
        view.setTextColor(ThemeManager.getInstance().getTheme().getSecondaryTextColor());
        view.setPadding(0, dp(root.getContext(), 8), 0, dp(root.getContext(), 8));
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** A tappable line, e.g. one choice of a list. */
    static TextView item(LinearLayout root, CharSequence text, boolean checked, View.OnClickListener listener) {
        // Starts as a text line, then becomes a tap target: accent colour when checked and primary
        // colour otherwise, at least 44dp tall, with the text centred vertically.
        TextView view = text(root, text);
        Theme theme = ThemeManager.getInstance().getTheme();
        view.setTextColor(checked ? theme.getAccentColor() : theme.getPrimaryTextColor());
        view.setMinHeight(dp(root.getContext(), 44));
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setOnClickListener(listener);
        return view;
    }

    static LinearLayout buttons(LinearLayout root) {
        LinearLayout row = new LinearLayout(root.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity.END aligns the buttons to the end side, respecting RTL, and they keep the order
        // in which they are added.
        row.setGravity(Gravity.END);
        root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    static TextView button(LinearLayout row, CharSequence text, View.OnClickListener listener) {
        TextView view = new TextView(row.getContext());
        view.setText(text);
        view.setTextColor(ThemeManager.getInstance().getTheme().getAccentColor());
        int padding = dp(row.getContext(), 12);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(listener);
        row.addView(view);
        return view;
    }

    static int dp(Context context, float dp) {
        // Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before the int cast.
        // Example: 12dp at density 2.625 is 31.5, plus 0.5 gives 32.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
