package com.tormero.appwall.model.finder.selector;

import com.lb.library.StringUtils;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.finder.GiftFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the gift a carousel shows. A pending reset (the carousel's timer) moves to the next gift;
 * otherwise the last gift stays while it is still available.
 */
public class CarouselSelector implements GiftFinder<CarouselSelector.CarouselResult> {
    /**
     * Type 0 skips gifts whose app is installed; any other type shows all gifts.
     */
    private final int type;
    /**
     * When not empty, only gifts whose click type contains it are shown.
     */
    private final String filter;
    private GiftEntity lastSelected;
    private boolean resetPending;

    public CarouselSelector(int type, String filter) {
        this.type = type;
        this.filter = filter;
    }

    @Override
    public CarouselResult findFromSourceData(List<GiftEntity> gifts) {
        List<GiftEntity> candidates = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (type == 0 && gift.isVisited()) {
                continue;
            }
            if (filter != null && filter.length() > 0 && (gift.getClickUrl() == null || !gift.getClickUrl().contains(filter))) {
                continue;
            }
            candidates.add(gift);
        }
        GiftEntity selected = null;
        if (!candidates.isEmpty()) {
            int index = lastSelected == null ? -1 : candidates.indexOf(lastSelected);
            if (index < 0) {
                selected = candidates.get(0);
            } else if (resetPending) {
                selected = candidates.get((index + 1) % candidates.size());
            } else {
                selected = candidates.get(index);
            }
        }
        boolean changed = !StringUtils.isEqual(selected, lastSelected);
        lastSelected = selected;
        resetPending = false;
        return new CarouselResult(changed, selected);
    }

    public GiftEntity getLastSelected() {
        return lastSelected;
    }

    public void setResetPending(boolean resetPending) {
        this.resetPending = resetPending;
    }

    public void clearLast() {
        lastSelected = null;
    }

    public static class CarouselResult {
        private final boolean changed;
        private final GiftEntity entity;

        CarouselResult(boolean changed, GiftEntity entity) {
            this.changed = changed;
            this.entity = entity;
        }

        public boolean isChanged() {
            return changed;
        }

        public GiftEntity getEntity() {
            return entity;
        }
    }
}
