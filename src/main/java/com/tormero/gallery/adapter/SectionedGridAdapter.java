/*
 * Base adapter that lays out sections as one flat list, where each section contributes a header
 * row plus its items. The header sits before or after the items depending on headerAtEnd.
 * resolvePosition turns a flat position into a section and item index, which drives the view type,
 * the span lookup and which bind method runs. Results and the total count are memoized in
 * positionCache, so invalidateCache must be called after any section or item count changes.
 */
package com.tormero.gallery.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * When true, each section's header follows its items instead of preceding them; it is read
     * during resolution, so changing it also needs invalidateCache.
     */
    protected boolean headerAtEnd;
    /**
     * Maps each adapter position to its resolved index pair, plus one entry that holds the total
     * count.
     */
    private final SparseArray<int[]> positionCache = new SparseArray<>();

    public void invalidateCache() {
        positionCache.clear();
        // Clearing alone would not redraw anything; notifyDataSetChanged makes RecyclerView query
        // the fresh counts.
        notifyDataSetChanged();
    }

    public int countAllItems() {
        int total = 0;
        for (int i = 0, sectionCount = getSectionCount(); i < sectionCount; ++i) {
            total += getSectionItemCount(i);
        }
        return total;
    }

    public abstract int getSectionCount();

    public abstract int getSectionItemCount(int sectionIndex);

    public abstract VH createHeaderHolder(ViewGroup parent, int viewType);

    public abstract void bindSectionHeader(VH holder, int sectionIndex, List<Object> payloads);

    public abstract VH createItemHolder(ViewGroup parent, int viewType);

    public abstract void bindSectionItem(VH holder, int sectionIndex, int position, List<Object> payloads);

    public boolean isHeaderPosition(int position) {
        return getItemViewType(position) == 1;
    }

    public boolean isHeaderViewType(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemCount() {
        // The total count is cached under a key that no adapter position uses.
        final int cacheKey = -10;
        int[] cached = positionCache.get(cacheKey);
        if (cached == null) {
            int dataCount = countAllItems();
            int sectionCount = getSectionCount();
            cached = new int[2];
            // Each section adds one extra row for its header, so sections of 2 and 3 items give 7
            // rows.
            cached[0] = dataCount + sectionCount;
            positionCache.put(cacheKey, cached);
        }
        return cached[0];
    }

    @Override
    public int getItemViewType(int position) {
        int[] index = resolvePosition(position);
        // View type 1 marks a header and 2 an item; onCreateViewHolder relies on the same values.
        return index[1] == -1 ? 1 : 2;
    }

    /**
     * Maps an adapter position to {section, item index}; the item index is -1 for a section header.
     */
    protected int[] resolvePosition(int position) {
        int[] index = positionCache.get(position);
        if (index == null) {
            index = new int[2];
            int pos = 0;
            for (int section = 0, count = getSectionCount(); section < count; ++section) {
                if (headerAtEnd) {
                    int countInSection = getSectionItemCount(section);
                    // With headers at the end and sections of 2 and 3 items, positions 0 and 1 are
                    // items, 2 is section 0's header, 3 to 5 are section 1's items and 6 is its
                    // header.
                    if (position == pos + countInSection) {
                        index[0] = section;
                        index[1] = -1;
                        break;
                    }
                    if (position - pos < countInSection) {
                        index[0] = section;
                        index[1] = position - pos;
                        break;
                    }
                    pos += countInSection + 1;
                } else {
                    // With headers first and the same sections, 0 is section 0's header, 1 and 2
                    // are its items, 3 is section 1's header and 4 to 6 are its items.
                    if (position == pos) {
                        index[0] = section;
                        index[1] = -1;
                        break;
                    }
                    int countInSection = getSectionItemCount(section);
                    if (position - pos - 1 < countInSection) {
                        index[0] = section;
                        index[1] = position - pos - 1;
                        break;
                    }
                    pos += countInSection + 1;
                }
            }
            // A position beyond all sections matches nothing and stays cached as {0, 0}.
            positionCache.put(position, index);
        }
        return index;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers fill the whole row; items take one column.
                    return isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        final int[] index = resolvePosition(position);
        if (isHeaderPosition(position)) {
            bindSectionHeader(holder, index[0], null);
        } else {
            bindSectionItem(holder, index[0], index[1], null);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
        final int[] index = resolvePosition(position);
        if (isHeaderPosition(position)) {
            bindSectionHeader(holder, index[0], payloads);
        } else {
            bindSectionItem(holder, index[0], index[1], payloads);
        }
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderViewType(viewType)) {
            return createHeaderHolder(parent, viewType);
        }
        return createItemHolder(parent, viewType);
    }
}
