/*
 * Builds a title, a single-line EditText and Cancel and OK buttons, and asks for the soft keyboard
 * through isShowSoftInput. TYPE_ALBUM selects the main_rename title, and any other type value
 * selects gallery_rename. The OK button passes this dialog and the current text to onConfirm and
 * never dismisses by itself, so closing is left to that callback.
 */
package com.tormero.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;

/**
 * Asks for a name (of an image, or of an album when the type is 1). The listener fills the field
 * and decides on confirm whether the dialog closes.
 */
public class EditTextDialog extends BaseDialog {

    public interface EditTextListener {
        void onInit(EditText editText);

        void onConfirm(Dialog dialog, String text);
    }

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ALBUM = 1;

    private final int type;
    private final EditTextListener listener;
    /**
     * Stays null until getContentView runs, so getEditText returns null before the body is built.
     */
    private EditText editText;

    public EditTextDialog(Context context, EditTextListener listener) {
        this(context, TYPE_IMAGE, listener);
    }

    public EditTextDialog(Context context, int type, EditTextListener listener) {
        super(context);
        this.type = type;
        this.listener = listener;
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    protected boolean isShowSoftInput() {
        return true;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(type == TYPE_ALBUM ? R.string.main_rename : R.string.gallery_rename));
        editText = new EditText(mContext);
        editText.setSingleLine(true);
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = DialogViews.buttons(root);
        DialogViews.button(buttons, mContext.getString(R.string.cancel), v -> dismiss());
        DialogViews.button(buttons, mContext.getString(R.string.gallery_ok), v -> listener.onConfirm(EditTextDialog.this, editText.getText().toString()));
        // onInit runs after the field and buttons are in the layout but before the body is
        // returned, so it can prefill or select text ahead of display.
        listener.onInit(editText);
        return root;
    }
}
