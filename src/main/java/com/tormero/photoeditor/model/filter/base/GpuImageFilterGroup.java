package com.tormero.photoeditor.model.filter.base;

import java.util.List;

/**
 * Filter chain of the GPU filter screen, whose slots are swapped one by one.
 */
public class GpuImageFilterGroup extends FilterGroup {

    public GpuImageFilterGroup(List<Filter> filters) {
        super(filters);
    }

    public void replaceFilter(int index, Filter filter) {
        filters.set(index, filter);
        updateMergedFilters();
    }
}
