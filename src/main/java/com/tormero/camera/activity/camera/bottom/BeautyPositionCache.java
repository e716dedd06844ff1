/*
 * Keeps, per filter type key, a chosen BeautyItem and the horizontal scroll state of a
 * RecyclerView, so a list can be brought back to where it was when the same type is shown again.
 * saveScrollPosition records the first visible child's adapter position and left edge, and
 * restoreScrollPosition replays them through scrollToPositionWithOffset.
 */
package com.tormero.camera.activity.camera.bottom;

import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormero.face.entity.BeautyItem;

public class BeautyPositionCache {
    private final SparseArray<BeautyItem> items = new SparseArray<>(3);
    private final SparseArray<Point> scrollPositions = new SparseArray<>(3);

    public BeautyItem getItem(int filterType) {
        return items.get(filterType);
    }

    public void setItem(int filterType, BeautyItem item) {
        items.put(filterType, item);
    }

    public void saveScrollPosition(RecyclerView recyclerView, int filterType) {
        // The layout manager must be a LinearLayoutManager or the cast throws; with no layout
        // manager set, nothing is saved.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        int selectedViewPosition = 0;
        int selectedViewCenterX = 0;
        // The first attached child is the leftmost one on screen; with no children the saved state
        // stays (0, 0).
        View selectedView = layoutManager.getChildAt(0);
        if (selectedView != null) {
            selectedViewPosition = layoutManager.getPosition(selectedView);
            selectedViewCenterX = selectedView.getLeft();
        }

        Point point = scrollPositions.get(filterType);
        if (point == null) {
            point = new Point();
        }
        // x holds the adapter position and y the child's left offset in pixels, e.g. a child at
        // position 4 scrolled 30 px off the left edge saves (4, -30), which restore passes
        // straight back.
        point.x = selectedViewPosition;
        point.y = selectedViewCenterX;
        scrollPositions.put(filterType, point);
    }

    public void restoreScrollPosition(RecyclerView recyclerView, int filterType) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        Point point = scrollPositions.get(filterType);
        if (point != null) {
            layoutManager.scrollToPositionWithOffset(point.x, point.y);
        } else {
            // A type that was never saved restores to the start of the list.
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }
}
