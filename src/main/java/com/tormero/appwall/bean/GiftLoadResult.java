package com.tormero.appwall.bean;

import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.finder.InstalledFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Gifts of one load with the sync intervals that came with them.
 */
public class GiftLoadResult {
    private final List<GiftEntity> gifts = new ArrayList<>();
    private final AdConfig config = new AdConfig();

    public List<GiftEntity> getGifts() {
        return gifts;
    }

    public AdConfig getConfig() {
        return config;
    }

    public boolean isEmpty() {
        return gifts.isEmpty();
    }

    public int getGiftCount() {
        return gifts.size();
    }

    /**
     * Orders the gifts by index and marks the ones installed on this device as visited.
     */
    public void normalize() {
        Collections.sort(gifts, new Comparator<GiftEntity>() {
            @Override
            public int compare(GiftEntity o1, GiftEntity o2) {
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });
        new InstalledFilter().filterInstalled(gifts);
    }

    /**
     * A gift of the other result replaces the one with the same package; new ones are added.
     */
    public void merge(GiftLoadResult other) {
        for (GiftEntity gift : other.getGifts()) {
            int i = gifts.indexOf(gift);
            if (i >= 0) {
                gifts.set(i, gift);
            } else {
                gifts.add(gift);
            }
        }
    }

    /**
     * @return true when a gift of this package changed its installed (visited) state.
     */
    public boolean updateInstallState(String packageName, boolean installed) {
        boolean changed = false;
        for (GiftEntity gift : gifts) {
            if (packageName.equals(gift.getPackageName()) && gift.isVisited() != installed) {
                gift.setVisited(installed);
                changed = true;
            }
        }
        return changed;
    }

    public void clear() {
        gifts.clear();
    }

    @Override
    public String toString() {
        return "GiftLoadResult{gifts=" + gifts.size() + "}";
    }
}
