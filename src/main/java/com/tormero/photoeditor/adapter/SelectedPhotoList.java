/*
 * Keeps the ordered list of photos the user has selected, and reports the new count to one
 * optional listener after each change in size. add does not reject repeats, and photos are
 * compared by their getData value rather than by object identity. move reorders without notifying,
 * since the size does not change.
 */
package com.tormero.photoeditor.adapter;

import com.tormero.photoeditor.entity.Photo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectedPhotoList {

    private final ArrayList<Photo> photos = new ArrayList<>();
    private SelectSizeListener listener;

    private void notifySizeChanged() {
        if (listener != null) {
            listener.onSelectSizeChanged(photos.size());
        }
    }

    public void clear() {
        photos.clear();
        notifySizeChanged();
    }

    public void removeAt(int position) {
        photos.remove(position);
        notifySizeChanged();
    }

    /**
     * Moves an element by swapping it one step at a time toward toPosition, shifting those in
     * between by one. Example: from 0 to 2 on [A,B,C] swaps 0 with 1, then 1 with 2, giving
     * [B,C,A]. Equal positions do nothing; both indices must be within the list.
     */
    public void move(int fromPosition, int toPosition) {
        if (fromPosition == 0 && toPosition == 0) {
            return;
        }
        if (fromPosition < toPosition) {
            int index = fromPosition;
            while (index < toPosition) {
                Collections.swap(photos, index, ++index);
            }
        } else {
            int index = fromPosition;
            while (index > toPosition) {
                Collections.swap(photos, index, --index);
            }
        }
    }

    public void setListener(SelectSizeListener listener) {
        this.listener = listener;
    }

    public void add(Photo photo) {
        photos.add(photo);
        notifySizeChanged();
    }

    public void replaceAll(ArrayList<Photo> selectedPhotos) {
        photos.clear();
        photos.addAll(selectedPhotos);
        notifySizeChanged();
    }

    /**
     * For each selected photo, every photo in latestPhotos with equal data is added, so kept
     * entries take the latest objects in the selection's order and unmatched ones are dropped; the
     * listener then gets the new size.
     */
    public void keepMatching(List<Photo> latestPhotos) {
        ArrayList<Photo> selectedPhotos = new ArrayList<>();
        for (Photo item : photos) {
            for (Photo photo : latestPhotos) {
                if (item.getData().equals(photo.getData())) {
                    selectedPhotos.add(photo);
                }
            }
        }
        replaceAll(selectedPhotos);
    }

    /**
     * Counts selected entries whose data equals that of p; 0 means it is not selected.
     */
    public int countSame(Photo p) {
        int count = 0;
        for (Photo item : photos) {
            if (item.getData().equals(p.getData())) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns the live list itself, so changes made through it bypass the listener.
     */
    public ArrayList<Photo> getPhotos() {
        return photos;
    }


    public interface SelectSizeListener {
        void onSelectSizeChanged(int count);
    }

}
