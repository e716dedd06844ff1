/*
 * Lets a view holder react when dragging of its item starts and ends.
 */
package com.tormero.photoeditor.view.recycler.drag;

public interface ItemDragListener {
    void onItemDragStart();

    void onItemDragEnd();
}
