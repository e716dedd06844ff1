package com.tormero.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.DensityUtils;
import com.lb.library.DrawableFactory;
import com.tormero.base.activity.BDialog;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;

public class DialogErrorTip extends BDialog<BaseActivity> implements View.OnClickListener {

    private ErrorTipListener listener;

    @Override
    protected Drawable createBackgroundDrawable() {
        return DrawableFactory.createRoundRectDrawable(DensityUtils.dip2px(mActivity, 14f),
            Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext())
            .inflate(AppResources.LayoutRes.dialog_error_tip, null);
        dialogView.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(this);
        dialogView.findViewById(AppResources.IdRes.btn_action).setOnClickListener(this);

        return dialogView;
    }

    /**
     * Every click ends in dismiss(); the cancel branch is empty, so only btn_action does extra
     * work, calling the listener if present.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_cancel){
        } else if (id == AppResources.IdRes.btn_action){
            if (listener != null){
                listener.onActionClick();
            }
        }
        dismiss();
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams params) {
        super.resetWindowLayoutParams(params);
        // Offsets the window vertically by minus 32 dp from the base class position, as the other
        // centered dialogs here do.
        params.y = -DensityUtils.dip2px(mActivity, 32f);
    }

    public void setListener(ErrorTipListener listener){
        this.listener = listener;
    }

    public interface ErrorTipListener{
        void onActionClick();
    }
}
