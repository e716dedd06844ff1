/* Stand-in for Google Mobile Ads (com.google.android.gms.ads): called members only; every load answers "no fill", views stay empty. */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The stand-in's only answer: "no fill", posted to the main thread. */
    public static void answerNoFill(final AdLoadCallback<?> callback) {
        AdRequest.answerNoFill(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAdFailedToLoad(AdRequest.noFill());
                }
            }
        });
    }
}
