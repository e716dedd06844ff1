package com.tormero.appwall.model.finder.selector;

import com.tormero.adv.settings.AdPreferences;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.finder.GiftFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks the gifts of one placement in turn. Gifts whose app is installed, or that were clicked
 * the maximum number of times, are skipped. Only a selection that is shown (next == true) moves
 * the turn on.
 */
public abstract class GiftSelector implements GiftFinder<GiftEntity> {
    private static final Map<String, Integer> turns = new HashMap<>();
    private final String placement;
    private final boolean next;

    protected GiftSelector(String placement, boolean next) {
        this.placement = placement;
        this.next = next;
    }

    static List<GiftEntity> candidates(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        int maxClickCount = AdPreferences.getMaxClickCount();
        for (GiftEntity gift : gifts) {
            if (!gift.isVisited() && gift.getPosition() < maxClickCount) {
                result.add(gift);
            }
        }
        return result;
    }

    @Override
    public GiftEntity findFromSourceData(List<GiftEntity> gifts) {
        List<GiftEntity> candidates = candidates(gifts);
        if (candidates.isEmpty()) {
            return null;
        }
        Integer turn = turns.get(placement);
        int index = (turn == null ? 0 : turn) % candidates.size();
        if (next) {
            turns.put(placement, index + 1);
        }
        return candidates.get(index);
    }
}
