/*
 * Returns a new list with the part of the given gift list that starts at the given gift, or just
 * after it when containsSelf is false; indexOf finds the gift through equals.
 */
package com.tormero.appwall.model.finder;

import com.tormero.appwall.GiftEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The gifts that follow the given one in the list (itself included when containsSelf).
 */
public class HeightFilter implements GiftFinder<List<GiftEntity>> {
    private final GiftEntity entity;
    private final boolean containsSelf;

    public HeightFilter(GiftEntity entity, boolean containsSelf) {
        this.entity = entity;
        this.containsSelf = containsSelf;
    }

    @Override
    public List<GiftEntity> findFromSourceData(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        // A missing gift gives an empty list, and with duplicates the first match counts. For
        // example, [A, B, C] with B gives [C], or [B, C] with containsSelf.
        int i = gifts.indexOf(entity);
        if (i >= 0) {
            result.addAll(gifts.subList(containsSelf ? i : i + 1, gifts.size()));
        }
        return result;
    }
}
