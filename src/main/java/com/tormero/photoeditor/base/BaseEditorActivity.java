/*
 * Base for editor screens: they run full screen in immersive mode, finish every tracked
 * ShopActivity before creation, and can show the shared exit confirmation dialog. isChange is a
 * flag left to subclasses.
 */
package com.tormero.photoeditor.base;

import android.app.Activity;
import android.os.Bundle;

import com.lb.library.ActivityTracker;
import com.tormero.photoeditor.activity.ShopActivity;
import com.tormero.photoeditor.dialog.DialogExit;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;

public abstract class BaseEditorActivity extends BaseActivity {
    protected boolean isChange;

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void setFeatureBeforeSuperOnCreate(Bundle savedInstanceState) {
        super.setFeatureBeforeSuperOnCreate(savedInstanceState);
        // Close any open shop page before the editor is shown
        for (Activity act : ActivityTracker.getInstance().getActivities()) {
            if (act instanceof ShopActivity) {
                act.finish();
            }
        }
    }

    /**
     * Shown through this activity's fragment manager under the dialog's simple class name;
     * listener is handed to the dialog as given.
     */
    public void showExitDialog(EmptyDialogHelper listener) {
        DialogExit dialogExit = DialogExit.create();
        dialogExit.setListener(listener);
        dialogExit.show(getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }
}
