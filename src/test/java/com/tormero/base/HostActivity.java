package com.tormero.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormero.base.activity.BActivity;

/**
 * A plain BActivity for the foundation tests: it shows a framework layout and records bindView.
 */
public class HostActivity extends BActivity {

    public View boundRoot;
    public int contentReadyCount;

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void bindView(View root, Bundle savedInstanceState) {
        boundRoot = root;
    }

    @Override
    protected void onContentViewReady() {
        contentReadyCount++;
    }

    /**
     * The TextView under view whose text is exactly text, or null.
     */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static class Second extends HostActivity {
    }
}
