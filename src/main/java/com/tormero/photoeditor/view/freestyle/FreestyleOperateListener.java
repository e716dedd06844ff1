package com.tormero.photoeditor.view.freestyle;

/**
 * What the freestyle view tells its host: the selection was cleared, an item was tapped, the
 * selection moved to another item, a photo was added (the template no longer fits) or photos
 * were removed.
 */
public interface FreestyleOperateListener {
    void onUnselected();

    void onSelected(FreestyleItem item);

    void onTemplateChanged();

    void onSelectedChanged(FreestyleItem item);

    void onPhotosChanged();
}
