/*
 * Gives singleton access to gifts stored in the database. loadGifts reads the rows for the current
 * settings version and passes that same list through InstalledFilter.filterInstalled before
 * returning it. recordClick writes an updated gift back through the given mapper.
 */
package com.tormero.appwall.repository;

import android.content.Context;

import com.lb.library.GiftMapper;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.gift.GiftDBManager;
import com.tormero.appwall.model.finder.InstalledFilter;
import com.tormero.appwall.model.loader.GiftSettings;

import java.util.List;

/**
 * Gifts read straight from the database, for lists that do not use the data source cache.
 */
public class GiftRepository {
    private static final GiftRepository instance = new GiftRepository();

    public static GiftRepository getInstance() {
        return instance;
    }

    public List<GiftEntity> loadGifts(Context context) {
        List<GiftEntity> gifts = GiftDBManager.getInstance().loadGifts(context, GiftSettings.getVersion());
        new InstalledFilter().filterInstalled(gifts);
        return gifts;
    }

    public void recordClick(GiftEntity gift, GiftMapper<GiftEntity> mapper) {
        GiftDBManager.getInstance().updateGift(gift, mapper);
    }
}
