/*
 * Builds the new-album prompt from DialogViews: a title, a single-line name field, and Cancel and
 * OK buttons. OK trims the typed name and rejects a blank one or a path AlbumHelper already knows,
 * showing a short toast in either case. Otherwise it hands the listener this dialog and the album
 * directory joined with the name. Nothing here dismisses the dialog on success; the listener
 * receives it so it can do that.
 */
package com.tormero.gallery.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lb.library.ToastUtils;
import com.tormero.beautycam.R;
import com.tormero.gallery.album.AlbumHelper;
import com.tormero.gallery.base.BaseDialog;
import com.tormero.gallery.util.StoragePaths;

/**
 * Asks for the name of a new album and hands the listener its folder path under the album
 * directory. An empty name or one already used keeps the dialog open.
 */
public class NewAlbumDialog extends BaseDialog {

    /**
     * Callbacks that the caller supplies; neither one may be null, since getContentView calls both
     * without a check.
     */
    public interface NewAlbumListener {
        void onBind(EditText editText);

        /**
         * Runs only after both checks pass; the path already holds the directory and the trimmed
         * name.
         */
        void onConfirm(Dialog dialog, String path);
    }

    private final NewAlbumListener listener;

    public NewAlbumDialog(Context context, NewAlbumListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * The dialog opens on a text field, so it asks BaseDialog to raise the soft keyboard.
     */
    @Override
    protected boolean isShowSoftInput() {
        return true;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(R.string.new_album));
        final EditText editText = new EditText(mContext);
        editText.setSingleLine(true);
        editText.setHint(R.string.new_album_name);
        root.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = DialogViews.buttons(root);
        DialogViews.button(buttons, mContext.getString(R.string.cancel), v -> dismiss());
        DialogViews.button(buttons, mContext.getString(R.string.gallery_ok), v -> {
            // Trimming first means input of only spaces counts as empty.
            String name = editText.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtils.showShort(mContext, R.string.new_album_name);
                return;
            }
            // The name is appended to the getAlbumDir() string as it is, with no separator
            // inserted.
            String path = StoragePaths.getAlbumDir() + name;
            if (AlbumHelper.hasAlbumPath(path)) {
                ToastUtils.showShort(mContext, R.string.name_has_existed);
                return;
            }
            listener.onConfirm(NewAlbumDialog.this, path);
        });
        // The listener gets the field before the view is returned, so it can fill it in or watch
        // it before the dialog shows.
        listener.onBind(editText);
        return root;
    }
}
