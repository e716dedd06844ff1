package com.tormero.gallery.view.recyclerview;

/**
 * Told when a dragged item moves from one adapter position to another.
 */
public interface ItemMoveListener {

    void onItemMove(int fromPosition, int toPosition);
}
