/*
 * Copies, in list order, the gifts whose visited flag is false into a new list and leaves the
 * input unchanged; InstalledFilter sets that flag from whether the app is installed.
 */
package com.tormero.appwall.model.finder.selector;

import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.model.finder.GiftFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Every gift whose app is not installed, for the gift wall.
 */
public class WallSelector implements GiftFinder<List<GiftEntity>> {
    @Override
    public List<GiftEntity> findFromSourceData(List<GiftEntity> gifts) {
        List<GiftEntity> result = new ArrayList<>();
        for (GiftEntity gift : gifts) {
            if (!gift.isVisited()) {
                result.add(gift);
            }
        }
        return result;
    }
}
