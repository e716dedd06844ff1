package com.tormero.appwall.model.finder.selector;

/**
 * The gift for the sidebar placement.
 */
public class SidebarSelector extends GiftSelector {
    public SidebarSelector(boolean next) {
        super("sidebar", next);
    }
}
