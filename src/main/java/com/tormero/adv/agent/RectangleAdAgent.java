/*
 * Banner agent that always requests a medium rectangle and reports type 3; on close it asks a
 * RectangleAdsContainer for the next ad and does nothing for other containers.
 */
package com.tormero.adv.agent;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.tormero.adv.RectangleAdsContainer;

public class RectangleAdAgent extends BannerAdAgent {

    protected RectangleAdAgent(Context context, String groupName, String admobId, int admobIndex, int admobIdLength) {
        super(context, groupName, admobId, admobIndex, admobIdLength);
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    protected AdSize getAdSize() {
        return AdSize.MEDIUM_RECTANGLE;
    }

    @Override
    protected void releaseOnClose() {
        if (container instanceof RectangleAdsContainer) {
            ((RectangleAdsContainer) container).loadNextAd();
        }
    }
}
