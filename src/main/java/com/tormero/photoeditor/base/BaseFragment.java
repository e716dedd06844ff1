/*
 * Base for fragments hosted by BaseActivity, adding opt-in main thread bus registration, a
 * back-press hook and the shared exit dialog. When isRegisterAppBus returns true, the fragment
 * registers after its view is created and unregisters before the view is destroyed, so
 * subscriptions follow the view's lifetime.
 */
package com.tormero.photoeditor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.lb.library.DebugFlags;
import com.tormero.base.activity.BFragment;
import com.tormero.event.MainThreadBus;
import com.tormero.photoeditor.dialog.DialogExit;
import com.tormero.photoeditor.dialog.EmptyDialogHelper;

public abstract class BaseFragment extends BFragment<BaseActivity> {
    protected boolean agreeExit;

    public View getRootView() {
        return mRootView;
    }

    protected boolean isRegisterAppBus() {
        return false;
    }

    /**
     * Default false; subclasses return true when they handle back themselves.
     */
    public boolean onBack() {
        return false;
    }

    @Override
    protected void onBindView(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        if (isRegisterAppBus()) {
            try {
                // Unregister errors are swallowed and printed only in debug builds.
                MainThreadBus.getInstance().unregister(this);
            } catch (Exception e) {
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (isRegisterAppBus()) {
            MainThreadBus.getInstance().register(this);
        }
    }

    public void showExitDialog(EmptyDialogHelper listener) {
        DialogExit dialogExit = DialogExit.create();
        dialogExit.setListener(listener);
        // Uses the host activity's fragment manager, so the dialog is not a child of this
        // fragment.
        dialogExit.show(mActivity.getSupportFragmentManager(), DialogExit.class.getSimpleName());
    }
}
