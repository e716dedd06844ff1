/*
 * Starts from the library's default DialogParams for the context, then overrides the title,
 * message, positive and negative text colours from the current theme.
 */
package com.tormero.gallery.dialog;

import android.content.Context;

import com.lb.library.dialog.CommenMaterialDialog;
import com.tormero.base.theme.Theme;
import com.tormero.base.theme.ThemeManager;

/**
 * Parameters for the library's material dialogs in the current theme's colours.
 */
public class MaterialDialogs {

    public static CommenMaterialDialog.DialogParams createParams(Context context) {
        CommenMaterialDialog.DialogParams params = CommenMaterialDialog.DialogParams.createDefault(context);
        Theme theme = ThemeManager.getInstance().getTheme();
        params.titleColor = theme.getPrimaryTextColor();
        params.messageColor = theme.getSecondaryTextColor();
        params.positiveTextColor = theme.getAccentColor();
        // The negative button takes the same secondary colour as the message, while the positive
        // button gets the accent colour.
        params.negativeTextColor = theme.getSecondaryTextColor();
        return params;
    }

    /**
     * An alias that returns exactly what createParams returns.
     */
    public static CommenMaterialDialog.DialogParams create(Context context) {
        return createParams(context);
    }
}
