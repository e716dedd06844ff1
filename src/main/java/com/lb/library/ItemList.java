/*
 * Generic holder that starts with an empty ArrayList of items.
 */
package com.lb.library;

import java.util.ArrayList;
import java.util.List;

public class ItemList<T> {
    private final List<T> items;

    public ItemList() {
        super();
        this.items = new ArrayList<T>();
    }
}
