/*
 * Lets the user type an exact crop width and height in pixels in a bottom sheet, and reports the
 * result through SizeSetListener once both values fall inside the allowed range. The range runs
 * from the CropImageView's minimum crop result size up to the image size, and the same bounds are
 * shown as tips under each field. When the crop view has a fixed aspect ratio, two text watchers
 * keep the fields in proportion. A pair of flags stops each watcher from echoing its change back
 * to the other. A lock switch turns the fixed ratio on or off, and turning it on takes the ratio
 * from the current field values.
 */
package com.tormero.photoeditor.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.lb.library.DensityUtils;
import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;
import com.tormero.base.activity.BBottomSheetDialog;
import com.tormero.photoeditor.AppResources;
import com.tormero.photoeditor.base.BaseActivity;
import com.tormero.photoeditor.utils.GradientDrawables;
import com.tormero.photoeditor.view.crop.CropImageView;

/**
 * Bottom-sheet dialog for entering a pixel crop size; the caller constructs it directly and must
 * call setListener before the user can confirm.
 */
public class DialogCropSizeSet extends BBottomSheetDialog<BaseActivity> implements View.OnClickListener {

    /**
     * Values prefilled into the width and height fields when the view is created.
     */
    private int              oldSetWidth;
    private int              oldSetHeight;
    /**
     * Upper bounds for the entered size, inclusive; minWidth and minHeight are the inclusive lower
     * bounds.
     */
    private int              imageWidth;
    private int              imageHeight;
    private int              minWidth;
    private int              minHeight;
    private boolean          isShowLockRatioSwitch;
    /**
     * Lock state read once at construction, used only to set the switch's initial selection; the
     * watchers query the crop view live instead.
     */
    private boolean          isFixAspectRatio;
    private SizeSetListener  listener;
    private AppCompatEditText etWidth;
    private AppCompatEditText etHeight;
    private TextView          tvWidthTip;
    private TextView          tvHeightTip;
    private View              layoutLockRatioSwitch;
    private ImageView         ivLockRatioSwitch;
    private CropImageView     cropImageView;

    //活动标识，标识用户设置etwidth还是etheight
    private boolean isEtHeightChange;
    /**
     * Set only while etWidth's watcher runs; it tells etHeight's watcher that its own change came
     * from code, not from the user.
     */
    private boolean isEtWidthChange;

    public DialogCropSizeSet(int imageWidth, int imageHeight, int oldSetWidth, int oldSetHeight,
                             CropImageView cropImageView, boolean isShowLockRatioSwitch){
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.oldSetWidth = oldSetWidth;
        this.oldSetHeight = oldSetHeight;
        // The lower bounds are copied from the crop view at construction, so later changes to its
        // minimum size do not reach this dialog.
        this.minWidth = cropImageView.getMinCropResultWidth();
        this.minHeight = cropImageView.getMinCropResultHeight();
        this.cropImageView = cropImageView;
        this.isShowLockRatioSwitch = isShowLockRatioSwitch;
        this.isFixAspectRatio = cropImageView.isFixAspectRatio();
    }

    /**
     * Checks width first and shows a toast for only the first failing dimension; both bounds are
     * inclusive, so with minWidth 50 and imageWidth 1000, a width of 1000 passes and 1001 fails.
     */
    private boolean checkSize(int width, int height){
        String message;
        if (width > imageWidth || width < minWidth) {
            message = mActivity
                .getString(AppResources.StringRes.crop_width_range_error, minWidth + "~" + imageWidth);
            ToastUtils.showShort(mActivity, message);
            return false;
        } else if (height > imageHeight || height < minHeight) {
            message = mActivity
                .getString(AppResources.StringRes.crop_height_range_error, minHeight + "~" + imageHeight);
            ToastUtils.showShort(mActivity, message);
            return false;
        } else {
            return true;
        }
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
        // The 16 dp corner radius is converted to pixels for the current screen density.
        int radius = DensityUtils.dip2px(mActivity, 16f);
        // only the top corners are rounded
        float[] radii = {radius, radius, radius, radius, 0, 0, 0, 0};
        return GradientDrawables
            .createCornerRadiiSolid(Color.WHITE, radii);
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    protected View onCreateBottomView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        View dialogView = LayoutInflater.from(getContext())
            .inflate(AppResources.LayoutRes.dialog_crop_size_set, null);
        dialogView.findViewById(AppResources.IdRes.btn_close).setOnClickListener(this);
        dialogView.findViewById(AppResources.IdRes.btn_confirm).setOnClickListener(this);
        etWidth = dialogView.findViewById(AppResources.IdRes.et_width);
        etHeight = dialogView.findViewById(AppResources.IdRes.et_height);
        tvWidthTip = dialogView.findViewById(AppResources.IdRes.tv_width_tip);
        tvHeightTip = dialogView.findViewById(AppResources.IdRes.tv_height_tip);
        layoutLockRatioSwitch = dialogView.findViewById(AppResources.IdRes.layout_lock_ratio_switch);
        ivLockRatioSwitch = dialogView.findViewById(AppResources.IdRes.iv_lock_ratio_switch);

        etWidth.setOnClickListener(this);
        etHeight.setOnClickListener(this);
        ivLockRatioSwitch.setOnClickListener(this);

        // Prefills the fields before the watchers are attached, so these initial values never
        // trigger a ratio recalculation.
        etWidth.setText(String.valueOf(oldSetWidth));
        etHeight.setText(String.valueOf(oldSetHeight));
        tvWidthTip.setText(mActivity
            .getString(AppResources.StringRes.crop_size_range_tip, minWidth + "-" + imageWidth + "px"));
        tvHeightTip.setText(mActivity
            .getString(AppResources.StringRes.crop_size_range_tip, minHeight + "-" + imageHeight + "px"));
        // The lock switch row is removed from layout entirely when the caller does not want it.
        layoutLockRatioSwitch.setVisibility(isShowLockRatioSwitch ? View.VISIBLE : View.GONE);
        ivLockRatioSwitch.setSelected(isFixAspectRatio);

        etWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Raising the flag before etHeight.setText below means etHeight's watcher sees it
                // and does not write back into etWidth, which would otherwise loop between the two
                // fields.
                isEtWidthChange = true;
                String width = s.toString().trim();
                if (width.length() == 0) {
                    // An emptied field is treated as 0, so the partner field becomes 0 instead of
                    // parsing an empty string.
                    width = "0";
                }
                if (cropImageView.isFixAspectRatio() && !isEtHeightChange) {
                    Pair<Float, Float> aspectRatio = cropImageView.getAspectRatio();
                    // The ratio is first divided by second, so the height is width / ratio rounded
                    // half up; with a 4:3 ratio and a width of 800, 800 / 1.333 + 0.5 = 600.5
                    // gives 600.
                    float ratio = aspectRatio.first / aspectRatio.second;
                    int newHeight = (int) (Integer.parseInt(width) / ratio + 0.5f);
                    etHeight.setText(String.valueOf(newHeight));
                }
                isEtWidthChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEtHeightChange = true;
                String height = s.toString().trim();
                if (height.length() == 0) {
                    height = "0";
                }
                // Mirror of the width watcher: the width is height * ratio rounded half up, so 600
                // at 4:3 gives 800, and the isEtWidthChange check stops the echo.
                if (cropImageView.isFixAspectRatio() && !isEtWidthChange) {
                    Pair<Float, Float> aspectRatio = cropImageView.getAspectRatio();
                    float ratio = aspectRatio.first / aspectRatio.second;
                    int newWidth = (int) (Integer.parseInt(height) * ratio + 0.5f);
                    etWidth.setText(String.valueOf(newWidth));
                }
                isEtHeightChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // After a 300 ms delay, the caret moves past the prefilled number and the soft keyboard
        // opens on the width field.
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
        // Hides the keyboard before the dialog is torn down, while etWidth is still attached.
        KeyboardUtils.hideSoftInput(etWidth, mActivity);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_confirm){
            // If parsing fails, the value stays at 0 (or only width was parsed), so checkSize
            // rejects it whenever the minimum is above zero.
            int width = 0, height = 0;
            try {
                width = Integer.parseInt(etWidth.getText().toString());
                height = Integer.parseInt(etHeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!checkSize(width, height)){
                return;
            }
            // On success, control falls through to dismiss() below; a failed check returns early
            // and leaves the dialog open.
            listener.onSizeSet(width, height);
        } else if (id == AppResources.IdRes.et_width) {
            // Tapping a field that already has focus puts the caret at its end and shows the
            // keyboard again.
            etWidth.setSelection(etWidth.getText().length());
            KeyboardUtils.showSoftInput(etWidth, mActivity);
            return;
        } else if (id == AppResources.IdRes.et_height) {
            etHeight.setSelection(etHeight.getText().length());
            KeyboardUtils.showSoftInput(etHeight, mActivity);
            return;
        } else if (id == AppResources.IdRes.iv_lock_ratio_switch) {
            int width = 0, height = 0;
            try {
                width = Integer.parseInt(etWidth.getText().toString());
                height = Integer.parseInt(etHeight.getText().toString());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Unlocking needs no validation, but locking first checks the current size and then
            // uses it as the new aspect ratio, so 800 by 600 locks to 4:3.
            if (ivLockRatioSwitch.isSelected()) {
                ivLockRatioSwitch.setSelected(false);
                cropImageView.setFixedAspectRatio(false);
            } else {
                if (!checkSize(width, height)) {
                    return;
                }
                ivLockRatioSwitch.setSelected(true);
                cropImageView.setFixedAspectRatio(true);
                cropImageView.setAspectRatio(width, height);
            }
            return;
        } else if (id != AppResources.IdRes.btn_close) {
            return;
        }
        dismiss();
    }

    public void setListener(SizeSetListener listener){
        this.listener = listener;
    }

    public interface SizeSetListener{
        void onSizeSet(int width, int height);
    }
}
