package com.tormero.appwall.model.finder.selector;

/**
 * The gift for the interstitial placement.
 */
public class InterstitialSelector extends GiftSelector {
    public InterstitialSelector(boolean next) {
        super("interstitial", next);
    }
}
