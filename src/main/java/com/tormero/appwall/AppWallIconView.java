/*
 * Shows the gift wall icon with the number of available gifts and opens the gift wall when the
 * icon is tapped. The count is read from AppWallManager on attach and on each data change while
 * the view is attached.
 */
package com.tormero.appwall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormero.adv.AdResources;
import com.tormero.appwall.model.GiftDataSource;

public class AppWallIconView extends RelativeLayout implements View.OnClickListener, GiftDataSource.DataChangeListener {

    private TextView mAppNum;

    public AppWallIconView(Context context) {
        super(context);
        init(context);
    }

    public AppWallIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates into this layout itself, so the count and icon views are found as its own
        // children.
        LayoutInflater.from(context).inflate(
                AdResources.LayoutResourceIds.appwall_icon_view, this);
        mAppNum = (TextView) findViewById(AdResources.ViewResourceIds.appwall_app_num);
        findViewById(AdResources.ViewResourceIds.appwall_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppWallManager.getInstance().openGiftWall(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        // Fills in the count before registering, so it is current at once instead of waiting for
        // the first notification.
        onDataChanged();
        AppWallManager.getInstance().addAppWallListener(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onDataChanged() {
        setAppNum(AppWallManager.getInstance().getGiftCount());
    }

    @Override
    protected void onDetachedFromWindow() {
        AppWallManager.getInstance().removeAppWallListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * 设置显示的应用个数
     */
    public void setAppNum(int num) {
        // The null check covers a layout with no count view.
        if (mAppNum != null) {
            mAppNum.setText(String.valueOf(num));
        }
    }

    public void setImageResource(int resId) {
        ImageView imageView = (ImageView) findViewById(AdResources.ViewResourceIds.appwall_icon);
        imageView.setImageResource(resId);
    }

}
