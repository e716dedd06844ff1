/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; every load answers "no fill", views stay empty. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
