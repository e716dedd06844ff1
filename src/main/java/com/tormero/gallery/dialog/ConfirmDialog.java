/*
 * Builds a title, a message and Cancel and OK buttons with DialogViews. The two-argument
 * constructor fills in the restore title and restore message, so a caller that passes only a
 * listener gets the restore confirmation. Cancel closes without calling the listener.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;

/**
 * A yes/no question; confirming runs the listener and closes the dialog.
 */
public class ConfirmDialog extends BaseDialog {

    private final String title;
    private final String message;
    private final View.OnClickListener listener;

    public ConfirmDialog(Context context, View.OnClickListener listener) {
        this(context, context.getString(R.string.main_restore), context.getString(R.string.gallery_restore_msg), listener);
    }

    public ConfirmDialog(Context context, String title, String message, View.OnClickListener listener) {
        super(context);
        this.title = title;
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, title);
        DialogViews.text(root, message);
        LinearLayout buttons = DialogViews.buttons(root);
        DialogViews.button(buttons, mContext.getString(R.string.cancel), v -> dismiss());
        DialogViews.button(buttons, mContext.getString(R.string.gallery_ok), v -> {
            // The dialog is dismissed first, then the listener receives the OK button's view as
            // its argument.
            dismiss();
            listener.onClick(v);
        });
        return root;
    }
}
