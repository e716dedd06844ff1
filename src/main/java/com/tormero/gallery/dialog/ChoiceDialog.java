/*
 * A template for single-choice dialogs: subclasses supply the title, the labels and the index to
 * mark. getContentView adds one DialogViews item per label, accent-coloured when its index equals
 * getCheckedIndex. A tap dismisses and then passes the index and its label to onChoice.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.gallery.base.BaseDialog;

/**
 * A titled list of choices, the current one marked; picking one closes the dialog.
 */
abstract class ChoiceDialog extends BaseDialog {

    ChoiceDialog(Context context) {
        super(context);
    }

    protected abstract String getTitle();

    protected abstract String[] getChoices();

    protected abstract int getCheckedIndex();

    protected abstract void onChoice(int index, String title);

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, getTitle());
        final String[] choices = getChoices();
        // An index outside the array, such as -1, leaves every item unmarked.
        int checked = getCheckedIndex();
        for (int i = 0; i < choices.length; i++) {
            final int index = i;
            DialogViews.item(root, choices[i], i == checked, v -> {
                dismiss();
                onChoice(index, choices[index]);
            });
        }
        return root;
    }
}
