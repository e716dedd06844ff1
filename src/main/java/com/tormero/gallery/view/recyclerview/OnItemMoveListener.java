package com.tormero.gallery.view.recyclerview;

/**
 * Told when a dragged item moves from one adapter position to another.
 */
public interface OnItemMoveListener extends ItemMoveListener {
}
