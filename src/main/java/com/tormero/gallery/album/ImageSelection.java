/*
 * Holds picked ImageEntity items in order, duplicates allowed, and reports the count to one
 * listener after each add, removal or clear.
 */
package com.tormero.gallery.album;

import com.tormero.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageSelection {
  private final List<ImageEntity> items = new ArrayList<ImageEntity>();
  private ImageSelectionListener listener;

  public interface ImageSelectionListener {
    public void onSelectSizeChanged(int selectSize);
  }

  public void clear() {
    items.clear();
    onSelectedSizeChanged();
  }

  /**
   * 移除一个位置数据
   */
  public void removeAt(int location) {
    // Throws IndexOutOfBoundsException when location is outside 0 to size minus one.
    items.remove(location);
    onSelectedSizeChanged();
  }

  public void moveItem(int fromLocation, int toLocation) {
    if (fromLocation == 0 && toLocation == 0) {
      return;
    }
    // Shifts one item by adjacent swaps, the same as removing it and inserting at toLocation:
    // moving 0 to 2 turns [A, B, C] into [B, C, A]; equal positions change nothing, and no
    // notification is sent since the size is unchanged.
    if (fromLocation < toLocation) {
      while (fromLocation < toLocation) {
        Collections.swap(items, fromLocation, fromLocation + 1);
        ++fromLocation;
      }
    } else {
      while (fromLocation > toLocation) {
        Collections.swap(items, fromLocation, fromLocation -1);
        --fromLocation;
      }
    }
  }

  public void setListener(ImageSelectionListener l) {
    listener = l;
  }

  public void addItem(ImageEntity item) {
    items.add(item);
    onSelectedSizeChanged();
  }

  private void onSelectedSizeChanged() {
    if (listener != null) {
      listener.onSelectSizeChanged(items.size());
    }
  }

  public List<ImageEntity> getItems() {
    return items;
  }
}
