/*
 * Displayed at the bottom and at full width, because isBottom and isMatchWidth both return true.
 * It holds a title and two plain items, and neither item is drawn as checked. Each item calls its
 * own listener method.
 */
package com.tormero.gallery.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.tormero.beautycam.R;
import com.tormero.gallery.base.BaseDialog;

/**
 * Chooses the collage kind; the dialog closes when the listener accepts the choice.
 */
public class CollageDialog extends BaseDialog {

    public interface OnCollageClickListener {
        boolean onPuzzleClick();

        boolean onFreeStyleClick();
    }

    private final OnCollageClickListener listener;

    public CollageDialog(Context context, OnCollageClickListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    @Override
    protected boolean isMatchWidth() {
        return true;
    }

    @Override
    protected View getContentView() {
        LinearLayout root = DialogViews.column(mContext);
        DialogViews.title(root, mContext.getString(R.string.collage));
        DialogViews.item(root, mContext.getString(R.string.gallery_puzzle), false, v -> {
            // Dismissal waits on the listener's answer: on false the sheet stays open for another
            // pick, unlike the other dialogs here, which always dismiss.
            if (listener.onPuzzleClick()) {
                dismiss();
            }
        });
        DialogViews.item(root, mContext.getString(R.string.gallery_free_style), false, v -> {
            if (listener.onFreeStyleClick()) {
                dismiss();
            }
        });
        return root;
    }
}
