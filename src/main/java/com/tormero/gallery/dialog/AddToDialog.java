/*
 * Builds a body with a title, a message naming the item count and the target album's bucket name,
 * and Cancel, Copy and Move buttons, all made by DialogViews. Copy and Move both dismiss and then
 * call onAddTo, with false for copy and true for move. Cancel only dismisses and never calls the
 * listener.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;
import com.tormero.gallery.entity.GroupEntity;

/**
 * Asks whether the items added to an album are moved or copied there.
 */
public class AddToDialog extends BaseDialog {

    public interface OnAddToListener {
        void onAddTo(boolean isMove);
    }

    private final int count;
    private final GroupEntity group;
    private final OnAddToListener listener;

    public AddToDialog(Context context, int count, GroupEntity group, OnAddToListener listener) {
        super(context);
        this.count = count;
        this.group = group;
        this.listener = listener;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(R.string.add_photos));
        // count becomes the first format argument as a string, and the album's bucket name becomes
        // the second.
        DialogViews.text(root, mContext.getString(R.string.gallery_add_to_msg, String.valueOf(count), group.getBucketName()));
        LinearLayout buttons = DialogViews.buttons(root);
        DialogViews.button(buttons, mContext.getString(R.string.cancel), v -> dismiss());
        DialogViews.button(buttons, mContext.getString(R.string.copy_to), v -> {
            // The dialog is dismissed before the listener runs, so it is already closing when the
            // copy or move starts.
            dismiss();
            listener.onAddTo(false);
        });
        DialogViews.button(buttons, mContext.getString(R.string.move_to), v -> {
            dismiss();
            listener.onAddTo(true);
        });
        return root;
    }
}
