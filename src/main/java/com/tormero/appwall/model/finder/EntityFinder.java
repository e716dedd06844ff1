package com.tormero.appwall.model.finder;

import com.tormero.appwall.GiftEntity;

import java.util.List;

/**
 * Finds the cached entry of the same package as the given gift.
 */
public class EntityFinder implements GiftFinder<GiftEntity> {
    private final GiftEntity entity;

    public EntityFinder(GiftEntity entity) {
        this.entity = entity;
    }

    @Override
    public GiftEntity findFromSourceData(List<GiftEntity> gifts) {
        int i = gifts.indexOf(entity);
        return i >= 0 ? gifts.get(i) : null;
    }
}
