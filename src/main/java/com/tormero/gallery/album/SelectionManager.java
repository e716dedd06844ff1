/*
 * Keeps the ordered list of selected ImageEntity items and the select-mode flag, mirrors the mode
 * onto the SlidingSelectLayout, and tells one listener about mode and size changes, plus item
 * changes through updateSelectionAndNotify. Reselecting an item moves it to the end, which is the
 * item getLastSelected returns.
 */
package com.tormero.gallery.album;

import com.tormero.gallery.entity.ImageEntity;
import com.tormero.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectionManager {
  public interface SelectionListener {
    public void onSelectStateChanged(boolean selectMode);

    public void onSelectSizeChanged(int selectSize);

    public void onSelectItemChange();
  }

  private List<ImageEntity> selected = new ArrayList<ImageEntity>();
  private boolean selectMode;
  private SelectionListener listener;
  private SlidingSelectLayout slidingLayout;

  /**
   * Items of c1 absent from c2, in c1 order; the HashSet makes the lookup depend on ImageEntity
   * hashCode and equals.
   */
  private List<ImageEntity> difference(List<ImageEntity> c1, List<ImageEntity> c2) {
    List<ImageEntity> result = new LinkedList<ImageEntity>();
    Set<ImageEntity> set2 = new HashSet<ImageEntity>(c2);
    for (ImageEntity item : c1) {
      if (!set2.contains(item)) {
        result.add(item);
      }
    }
    return result;
  }

  private void notifySizeChanged() {
    if (listener != null) {
      listener.onSelectSizeChanged(selected.size());
    }
  }

  private void notifyItemChanged() {
    if (listener != null) {
      listener.onSelectItemChange();
    }
  }

  public void clear() {
    selected.clear();
    notifySizeChanged();
  }

  public void setListener(SelectionListener l) {
    listener = l;
  }

  public void updateSelection(ImageEntity item, boolean value) {
    selected.remove(item);
    if (value) {
      selected.add(item);
    }
    notifySizeChanged();
  }

  public void setSlidingLayout(SlidingSelectLayout layout) {
    slidingLayout = layout;
  }

  public void replaceSelection(List<ImageEntity> items, boolean append) {
    // Matching items are first removed and then appended when append is true, so [A, B] with items
    // [B, C] gives [A, B, C] when appending and [A] otherwise; the field now points at a new list,
    // so one taken earlier from getSelected no longer tracks the selection.
    selected = difference(selected, items);
    if (append) {
      selected.addAll(items);
    }
    notifySizeChanged();
  }

  public void setSelectMode(boolean isSelectMode) {
    selectMode = isSelectMode;

    if (slidingLayout != null) {
      slidingLayout.setSelectorEnable(isSelectMode);
    }
    // Leaving select mode empties the list but reports only the state change, not the new size.
    if (!isSelectMode) {
      selected.clear();
    }
    if (listener != null) {
      listener.onSelectStateChanged(isSelectMode);
    }
  }

  public boolean isSelected(ImageEntity item) {
    if (item == null) {
      return false;
    }
    return selected.contains(item);
  }

  public boolean containsAll(List<ImageEntity> items) {
    if (items == null) {
      return false;
    }
    // An empty items list returns true.
    return new HashSet<ImageEntity>(selected).containsAll(items);
  }

  public List<ImageEntity> getSelected() {
    return selected;
  }

  public void updateSelectionAndNotify(ImageEntity item, boolean value) {
    selected.remove(item);
    if (value) {
      selected.add(item);
    }
    notifySizeChanged();
    // The size callback fires before the item callback.
    notifyItemChanged();
  }

  public void resetSelection(List<ImageEntity> items) {
    selected.clear();
    selected.addAll(items);
    notifySizeChanged();
  }

  public ImageEntity getLastSelected() {
    ImageEntity lastSelected = null;
    if (selected.size() > 0) {
      lastSelected = selected.get(selected.size() - 1);
    }
    return lastSelected;
  }

  public void retainSelected(List<ImageEntity> items) {
    List<ImageEntity> list = new ArrayList<ImageEntity>();
    for (ImageEntity e : selected) {
      if (items.indexOf(e) != -1) {
        list.add(e);
      }
    }
    resetSelection(list);
  }

  public boolean isSelectMode() {
    return selectMode;
  }

  public boolean allItemsValid() {
    for (ImageEntity item : selected) {
      // True only if every selected item is a favorite, and also true for an empty selection.
      if (!item.isFavorite()) {
        return false;
      }
    }
    return true;
  }
}
