package com.tormero.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormero.base.activity.BBottomSheetDialog;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;

public class DialogExit extends BBottomSheetDialog<BaseActivity> implements View.OnClickListener {

    private EmptyDialogHelper listener;

    /**
     * Plain factory; there are no arguments to pass.
     */
    public static DialogExit create(){
        return new DialogExit();
    }

    @Override
    public int getNavigationBarColor() {
        return Color.WHITE;
    }

    @Override
    public boolean isNavigationTransparent() {
        return true;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        // A flat white fill, so this sheet has no rounded corners.
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    protected View onCreateBottomView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext())
            .inflate(AppResources.LayoutRes.dialog_exit, null);
        dialogView.findViewById(AppResources.IdRes.btn_exit).setOnClickListener(this);
        dialogView.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(this);

        return dialogView;
    }

    /**
     * Any click closes the sheet; btn_exit also calls the listener first if one has been set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_exit){
            if (listener != null){
                listener.noOp();
            }
        } else if (id == AppResources.IdRes.btn_cancel){
        }
        dismiss();
    }

    public void setListener(EmptyDialogHelper listener){
        this.listener = listener;
    }
}
