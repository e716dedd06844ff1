/*
 * Exit-dialog content made of a single native ad container from AdManager, with its poster
 * background redrawn for the theme on each getContentView call.
 */
package com.tormero.adv.dialog.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lb.library.ViewBackgroundUtil;
import com.tormero.adv.AdManager;
import com.tormero.adv.AdResources;
import com.tormero.adv.NativeAdsContainer;

public class NativeAdsLayout extends ExitDialogLayout {
    private String groupName;
    private NativeAdsContainer adsContainer;
    private View posterView;

    public NativeAdsLayout(Context context, String groupName) {
        super(context);
        this.groupName = groupName;
    }

    @Override
    public View getContentView(boolean isDarkTheme) {
        View ret = super.getContentView(isDarkTheme);

        if (posterView != null) {
            ViewBackgroundUtil.updateBackground(posterView, isDarkTheme);
        }

        return ret;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, boolean isDarkTheme) {
        adsContainer = AdManager.getInstance().createNativeAdsContainer(groupName, AdResources.LayoutResourceIds.admob_native);
        if (adsContainer != null) {
            // The container itself becomes the root view and takes the native_ads_wrapper id.
            adsContainer.setId(AdResources.ViewResourceIds.native_ads_wrapper);
            posterView = adsContainer.findViewById(AdResources.ViewResourceIds.native_poster);
        }

        // This is null when AdManager creates no container; the base class then keeps mContentView
        // null and tries again on the next call.
        return adsContainer;
    }
}
