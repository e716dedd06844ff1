package com.tormero.appwall.model.finder.selector;

/**
 * The gift for the dialog placement.
 */
public class DialogSelector extends GiftSelector {
    public DialogSelector(boolean next) {
        super("dialog", next);
    }
}
