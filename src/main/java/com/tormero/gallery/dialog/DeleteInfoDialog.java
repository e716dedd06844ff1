/*
 * Builds a Delete title, a message with the number of items, and Cancel and Delete buttons with
 * DialogViews. Delete dismisses and then calls the listener with the button view; Cancel only
 * dismisses.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;
import com.tormero.gallery.entity.ImageEntity;

import java.util.List;

/**
 * Asks before deleting the given items; confirming runs the listener and closes the dialog.
 */
public class DeleteInfoDialog extends BaseDialog {

    /**
     * Only its size is read here, when the body is built, so an empty list shows a count of 0; the
     * items themselves are never touched.
     */
    private final List<ImageEntity> entities;
    private final View.OnClickListener listener;

    public DeleteInfoDialog(Context context, List<ImageEntity> entities, View.OnClickListener listener) {
        super(context);
        this.entities = entities;
        this.listener = listener;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(R.string.delete));
        DialogViews.text(root, mContext.getString(R.string.gallery_delete_msg, String.valueOf(entities.size())));
        LinearLayout buttons = DialogViews.buttons(root);
        DialogViews.button(buttons, mContext.getString(R.string.cancel), v -> dismiss());
        DialogViews.button(buttons, mContext.getString(R.string.delete), v -> {
            dismiss();
            listener.onClick(v);
        });
        return root;
    }
}
