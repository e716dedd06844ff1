package com.lb.library.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话框的基类：内容由 {@link #onCreateView} 给出，窗口大小、背景、遮罩和可取消性取自 {@link BaseParams}。
 * 正在显示的对话框按 {@link BaseParams#getCacheKey} 缓存，同一 Activity 里同样的参数不会弹出第二个。
 */
public abstract class CommenBaseDialog extends Dialog {

    /**
     * width 取这个值时按屏幕计算宽度，见 {@link #computeWidth()}。
     */
    public static final int WIDTH_AUTO = -10;

    public static final DialogCache DIALOG_CACHE = new DialogCache();

    private final BaseParams mBaseParams;
    private final String mCacheKey;
    private final Activity mActivity;

    public CommenBaseDialog(Context context, BaseParams params) {
        super(context);
        mBaseParams = params;
        mActivity = context instanceof Activity ? (Activity) context : null;
        mCacheKey = mActivity != null ? params.getCacheKey(mActivity) : null;
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mBaseParams.onDismissListener != null) {
                    mBaseParams.onDismissListener.onDismiss(dialog);
                }
            }
        });
    }

    protected abstract View onCreateView(Context context, BaseParams params);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(onCreateView(getContext(), mBaseParams));
        setCancelable(mBaseParams.cancelable);
        setCanceledOnTouchOutside(mBaseParams.cancelable && mBaseParams.canceledOnTouchOutside);

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(mBaseParams.background != null ? mBaseParams.background : new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = computeWidth();
            lp.height = mBaseParams.height;
            lp.dimAmount = mBaseParams.dimAmount;
            window.setAttributes(lp);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            if (!mBaseParams.animate) {
                window.setWindowAnimations(0);
            }
        }
    }

    /**
     * WIDTH_AUTO：fullWidth 时取屏幕宽度的 90% 减去左右外边距，否则包裹内容。横屏时 supportLandscape
     * 让宽度按屏幕短边计算，与竖屏一样宽。其他值原样使用。
     */
    private int computeWidth() {
        if (mBaseParams.width != WIDTH_AUTO) {
            return mBaseParams.width;
        }
        if (!mBaseParams.fullWidth) {
            return WindowManager.LayoutParams.WRAP_CONTENT;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int base = mBaseParams.supportLandscape ? Math.min(dm.widthPixels, dm.heightPixels) : dm.widthPixels;
        return (int) (base * 0.9f) - mBaseParams.marginLeft - mBaseParams.marginRight;
    }

    @Override
    public void show() {
        if (mActivity != null && mActivity.isFinishing()) {
            return;
        }
        CommenBaseDialog cached = DIALOG_CACHE.get(mCacheKey);
        if (cached != null && cached != this && cached.isShowing()) {
            return;
        }
        super.show();
        DIALOG_CACHE.put(mCacheKey, this);
    }

    /**
     * Called whenever the window goes away, also when a DialogFragment owns the dismiss listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        DIALOG_CACHE.remove(mCacheKey, this);
    }

    /**
     * 关闭所有正在显示的对话框。
     */
    public static void dismissAll() {
        for (CommenBaseDialog dialog : DIALOG_CACHE.values()) {
            dialog.dismiss();
        }
    }

    /**
     * 关闭属于 activity 的对话框。
     */
    public static void dismissDialogInActivity(Activity activity) {
        for (CommenBaseDialog dialog : DIALOG_CACHE.values()) {
            if (dialog.mActivity == activity) {
                dialog.dismiss();
            }
        }
    }

    public static class DialogCache {
        private final Map<String, CommenBaseDialog> map = new HashMap<>();

        public synchronized CommenBaseDialog get(String key) {
            return key == null ? null : map.get(key);
        }

        synchronized void put(String key, CommenBaseDialog dialog) {
            if (key != null) {
                map.put(key, dialog);
            }
        }

        synchronized void remove(String key, CommenBaseDialog dialog) {
            if (key != null && map.get(key) == dialog) {
                map.remove(key);
            }
        }

        synchronized List<CommenBaseDialog> values() {
            return new ArrayList<>(map.values());
        }
    }

    public static class BaseParams {

        /**
         * 像素；WIDTH_AUTO 见 {@link CommenBaseDialog#computeWidth()}。
         */
        public int width = WIDTH_AUTO;
        public int height = WindowManager.LayoutParams.WRAP_CONTENT;
        public int paddingLeft, paddingTop, paddingRight, paddingBottom;
        public int marginLeft, marginTop, marginRight, marginBottom;
        public Drawable background;
        public boolean fullWidth;
        public boolean supportLandscape;
        public boolean animate;
        public float dimAmount;
        public boolean allCaps;
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        public DialogInterface.OnDismissListener onDismissListener;
        /**
         * 不为 null 时代替 hashCode 区分同一 Activity 里的对话框。
         */
        public String tag;

        public String getTag(Activity activity) {
            return activity.getClass().getName() + "@" + System.identityHashCode(activity) + "#"
                    + (tag != null ? tag : String.valueOf(hashCode()));
        }

        public String getCacheKey(Activity activity) {
            return getTag(activity);
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + width;
            result = prime * result + height;
            result = prime * result + paddingLeft;
            result = prime * result + paddingTop;
            result = prime * result + paddingRight;
            result = prime * result + paddingBottom;
            result = prime * result + marginLeft;
            result = prime * result + marginRight;
            result = prime * result + (fullWidth ? 1 : 0);
            result = prime * result + (cancelable ? 1 : 0);
            return result;
        }
    }
}
