package com.tormero.appwall.model.finder;

import com.tormero.appwall.GiftEntity;

import java.util.List;

/**
 * Picks a result from the cached gift list.
 */
public interface GiftFinder<T> {
    T findFromSourceData(List<GiftEntity> gifts);
}
