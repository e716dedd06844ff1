/*
 * Declares callbacks for starting and ending an edit, selecting or changing an item, and
 * refreshing.
 */
package com.tormero.photoeditor.view.freestyle;

public interface FreestyleListener
{
    void onEditStart();

    void onItemSelected(FreestyleItem item);

    void onEditEnd();

    void onItemChanged(FreestyleItem item);

    void onRefresh();
}
