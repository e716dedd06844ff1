package com.lb.library.dialog;

import android.content.Context;

/**
 * {@link CommenMaterialDialog} 的另一个名字。
 */
public class CommenDialog extends CommenMaterialDialog {

    public CommenDialog(Context context, DialogParams p) {
        super(context, p);
    }
}
