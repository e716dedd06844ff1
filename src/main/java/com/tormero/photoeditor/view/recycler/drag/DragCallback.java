/*
 * Reports drag moves by adapter position and decides which positions may be dragged at all.
 */
package com.tormero.photoeditor.view.recycler.drag;

public interface DragCallback {

    boolean onItemMove(int from, int to);

    boolean canDrag(int pos);

}
