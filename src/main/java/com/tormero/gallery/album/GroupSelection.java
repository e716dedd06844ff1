/*
 * Tracks selected GroupEntity items in an ordered list next to a separate select-mode flag and
 * reports changes to one listener. Each list change except leaving select mode reports the new
 * size; setSelectMode reports only the mode, even when it empties the list.
 */
package com.tormero.gallery.album;

import com.tormero.gallery.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public class GroupSelection {
  public interface GroupSelectionListener {
    public void onSelectStateChanged(boolean selectMode);

    public void onSelectSizeChanged(int selectSize);
  }

  private GroupSelectionListener listener;
  private final List<GroupEntity> selected = new ArrayList<GroupEntity>();
  private boolean selecting;

  public void clearSelection() {
    selected.clear();
    onGroupSelectionChanged();
  }

  public void setListener(GroupSelectionListener l) {
    listener = l;
  }

  public void updateSelection(GroupEntity item, boolean value) {
    // Removing first keeps each item at most once and moves a reselected item to the end; matching
    // uses GroupEntity equals.
    selected.remove(item);
    if (value) {
      selected.add(item);
    }
    onGroupSelectionChanged();
  }

  private void onGroupSelectionChanged() {
    if (listener != null) {
      listener.onSelectSizeChanged(selected.size());
    }
  }

  public void replaceSelection(List<GroupEntity> items) {
    selected.clear();
    selected.addAll(items);
    onGroupSelectionChanged();
  }

  public void setSelectMode(boolean isSelectMode) {
    selecting = isSelectMode;
    if (!isSelectMode) {
      selected.clear();
    }
    if (listener != null) {
      listener.onSelectStateChanged(isSelectMode);
    }
  }

  public boolean isSelected(GroupEntity item) {
    if (item == null) {
      return false;
    }
    return selected.contains(item);
  }

  public List<GroupEntity> getSelected() {
    // The live list is returned, so changes made through it skip the listener.
    return selected;
  }

  public void retainSelected(List<GroupEntity> items) {
    // Keeps the selected order, drops items no longer present in items, and then reports the size
    // once.
    List<GroupEntity> list = new ArrayList<GroupEntity>();
    for (GroupEntity e : selected) {
      if (items.indexOf(e) != -1) {
        list.add(e);
      }
    }
    replaceSelection(list);
  }

  public boolean isSelectMode() {
    return selecting;
  }
}
