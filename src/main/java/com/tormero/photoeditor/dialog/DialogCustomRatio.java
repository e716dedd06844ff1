package com.tormero.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.tormero.base.activity.BDialog;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.entity.RatioEntity;
import com.tormero.photoeditor.utils.GradientDrawables;

public class DialogCustomRatio extends BDialog<BaseActivity> implements View.OnClickListener {

    private static final String KEY_RATIO_ENTITY = "key_ratio_entity";

    private CustomRatioListener listener;
    /**
     * Read back from the arguments in onCreateView, so it must be supplied through create() before
     * the dialog is shown.
     */
    private RatioEntity currentRatioEntity;
    private AppCompatTextView tvCustomRatioTip;
    private AppCompatEditText etWidth;
    private AppCompatEditText etHeight;

    /**
     * Both values must be within 0.5 to 2 inclusive: 1.5 by 0.5 passes, 3 by 1 fails; the tip is
     * shown on failure and is hidden again only when the view is recreated.
     */
    private boolean checkSize(float width, float height){
        boolean result = true;
        if (width > 2 || width < 0.5 || height > 2  || height < 0.5) {
            result = false;
            tvCustomRatioTip.setVisibility(View.VISIBLE);
        }
        return result;
    }

    /**
     * Stores the entity in the arguments bundle so it can be read back in onCreateView when the
     * view is built.
     */
    public static DialogCustomRatio create(RatioEntity currentRatioEntity) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_RATIO_ENTITY, currentRatioEntity);
        DialogCustomRatio dialogCustomRatio = new DialogCustomRatio();
        dialogCustomRatio.setArguments(bundle);
        return dialogCustomRatio;
    }

    @Override
    protected Drawable createBackgroundDrawable() {
        return GradientDrawables
            .createRoundedSolid(Color.WHITE, DensityUtils.dip2px(mActivity, 4f));
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getArguments() != null) {
            currentRatioEntity = getArguments().getParcelable(KEY_RATIO_ENTITY);
        }
        View dialogView = LayoutInflater.from(getContext())
            .inflate(AppResources.LayoutRes.dialog_custom_ratio, null);
        dialogView.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(this);
        dialogView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        etWidth = dialogView.findViewById(AppResources.IdRes.et_width);
        etHeight = dialogView.findViewById(AppResources.IdRes.et_height);
        etWidth.setOnClickListener(this);
        etHeight.setOnClickListener(this);
        tvCustomRatioTip = dialogView.findViewById(AppResources.IdRes.tv_custom_ratio_tip);

        etWidth.setText(String.valueOf(currentRatioEntity.getWidth()));
        etHeight.setText(String.valueOf(currentRatioEntity.getHeight()));
        // The range tip starts hidden and appears only after a rejected confirm.
        tvCustomRatioTip.setVisibility(View.GONE);

        // After a 300 ms delay, the caret moves to the end of the width value and the keyboard
        // opens.
        dialogView.postDelayed(new Runnable() {
            @Override
            public void run() {
                etWidth.setSelection(etWidth.getText().length());
                KeyboardUtils.showSoftInput(etWidth, mActivity);
            }
        }, 300);

        return dialogView;
    }

    @Override
    public void dismiss() {
        KeyboardUtils.hideSoftInput(etWidth, mActivity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_confirm){
            // A field that fails to parse leaves 0, which is below 0.5 and so always shows the tip
            // instead of confirming.
            float width = 0, height = 0;
            try {
                width = Float.parseFloat(etWidth.getText().toString());
                height = Float.parseFloat(etHeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!checkSize(width, height)){
                return;
            }
            // After notifying the listener, control falls through to dismiss(); btn_cancel also
            // reaches it, and other ids return.
            listener.onRatioSet(width, height);
        } else if (id == AppResources.IdRes.et_width) {
            etWidth.setSelection(etWidth.getText().length());
            KeyboardUtils.showSoftInput(etWidth, mActivity);
            return;
        } else if (id == AppResources.IdRes.et_height) {
            etHeight.setSelection(etHeight.getText().length());
            KeyboardUtils.showSoftInput(etHeight, mActivity);
            return;
        } else if (id != AppResources.IdRes.btn_cancel) {
            return;
        }
        dismiss();
    }

    public void setListener(CustomRatioListener listener){
        this.listener = listener;
    }

    @Override
    protected void resetWindowLayoutParams(WindowManager.LayoutParams params) {
        super.resetWindowLayoutParams(params);
        // Offsets the window vertically by minus 32 dp from the position set by the base class.
        params.y = -DensityUtils.dip2px(mActivity, 32f);
    }

    public interface CustomRatioListener{
        void onRatioSet(float width, float height);
    }
}
