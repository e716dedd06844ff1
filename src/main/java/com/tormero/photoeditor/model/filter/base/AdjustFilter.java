package com.tormero.photoeditor.model.filter.base;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of adjust items of one photo (brightness, contrast ...), drawn as one filter chain.
 */
public class AdjustFilter extends FilterGroup {

    public AdjustFilter(List<Filter> filters) {
        super(filters);
    }

    public void add(Filter filter) {
        addFilter(filter);
    }

    public void clear() {
        filters.clear();
        updateMergedFilters();
    }

    public int size() {
        return filters.size();
    }

    public List<Filter> getItems() {
        return filters;
    }

    public AdjustFilter copy() {
        return new AdjustFilter(new ArrayList<>(filters));
    }
}
