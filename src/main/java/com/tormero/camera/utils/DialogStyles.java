/*
 * Builds parameter objects for the library's material dialog and material list dialog with one
 * shared look: the app's dialog background, landscape support, theme-colored button text, dark
 * title text and ripple button backgrounds. Callers receive the params and may adjust them further
 * before showing a dialog.
 */
package com.tormero.camera.utils;

import android.content.Context;

import com.lb.library.DrawableFactory;
import com.lb.library.dialog.CommenMaterialDialog;
import com.lb.library.dialog.CommenMaterialListDialog;
import com.tormero.beautycam.R;

public class DialogStyles
{
    public static CommenMaterialDialog.DialogParams createMaterialDialog(Context context)
    {
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.createDefault(context);
        params.background = context.getResources().getDrawable(R.drawable.dialog_background);
        params.supportLandscape = true;
        params.negativeTextColor = context.getResources().getColor(R.color.color_theme);
        // Positive reuses the negative color, so both buttons always match the theme color read
        // just above.
        params.positiveTextColor = params.negativeTextColor;
        params.titleColor = 0xDB000000;
        params.messageColor = 0x8A000000;
        // Built by two separate calls, so each button holds its own drawable instance.
        params.positiveBackground = DrawableFactory.createRippleDrawable(0x00000000,
                0x33000000);
        params.negativeBackground = DrawableFactory.createRippleDrawable(0x00000000,
                0x33000000);
        return params;
    }

    public static CommenMaterialListDialog.ListParams createMaterialListDialog(Context context)
    {
        CommenMaterialListDialog.ListParams params = CommenMaterialListDialog.ListParams.create(context, null);
        params.background = context.getResources().getDrawable(R.drawable.dialog_background);
        params.supportLandscape = true;
        params.negativeTextColor = context.getResources().getColor(R.color.color_theme);
        params.positiveTextColor = params.negativeTextColor;
        params.titleColor = 0xDB000000;
        // Selected list items take the same theme color as the buttons, while unselected item text
        // uses the same dark color as the title.
        params.itemSelectedColor = params.negativeTextColor;
        params.itemTextColor = 0xDB000000;
        params.positiveBackground = DrawableFactory.createRippleDrawable(0x00000000,
                0x33000000);
        params.negativeBackground = DrawableFactory.createRippleDrawable(0x00000000,
                0x33000000);
        return params;
    }
}
