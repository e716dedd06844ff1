package com.tormero.appwall.model.finder.selector;

/**
 * The gift for the rate placement.
 */
public class RateSelector extends GiftSelector {
    public RateSelector(boolean next) {
        super("rate", next);
    }
}
