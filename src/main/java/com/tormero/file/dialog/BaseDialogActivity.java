/*
 * Turns an activity into a centred floating dialog with a dimmed background and custom enter and
 * exit animations. The window is first stretched to full size in onCreate, then resized by
 * setWindowParams each time it is attached or the configuration changes. Each instance is
 * registered with FileAccessManager from onCreate until onDestroy.
 */
package com.tormero.file.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lb.library.ScreenUtils;
import com.tormero.file.R;
import com.tormero.file.permission.FileAccessManager;

public class BaseDialogActivity extends BaseActivity implements View.OnClickListener {

    private int mDialogWidth;

    private int mDialogHeight;

    private void setDialogDisplaySize() {
        mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Width comes from ScreenUtils.dpToPx with factor 0.9; height wraps the content.
        mDialogWidth = ScreenUtils.dpToPx(this, 0.9f);
    }

    private void setWindowParams() {
        setDialogDisplaySize();
        // 根据自己的需求修改属性
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        wlp.width = mDialogWidth;
        wlp.height = mDialogHeight;
        wlp.horizontalMargin = 0;
        wlp.dimAmount = 0.5f;
        wlp.windowAnimations = R.style.bottom_overlay_dialog_animation;
        // Attributes must be set back on the window for the changes to take effect.
        getWindow().setAttributes(wlp);
    }

    @Override
    public void finish() {
        super.finish();
        // Swaps in the dialog exit animation for the closing transition; 0 means no enter
        // animation for the screen underneath.
        overridePendingTransition(0, R.anim.bottom_overlay_dialog_exit);
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setWindowParams();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reset to full size, then sized again for the new configuration.
        getWindow().setLayout(-1, -1);
        setWindowParams();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileAccessManager.getInstance().registerActivity(this);
        getWindow().setLayout(-1, -1);
    }

    @Override
    protected void onDestroy() {
        FileAccessManager.getInstance().unregisterActivity(this);
        super.onDestroy();
    }


    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent, so layout attributes on the layout's root element are
        // ignored.
        super.setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
    }
}
