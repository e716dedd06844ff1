package com.tormero.appwall.model.finder;

import android.content.Context;

import com.lb.library.ActivityTracker;
import com.tormero.appwall.GiftEntity;
import com.tormero.appwall.util.InstalledAppChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares each gift with the packages installed on the device. A gift is visited while its app
 * is installed.
 */
public class InstalledFilter {

    /**
     * Updates the visited flag of every gift from the package manager.
     *
     * @return the gifts whose flag changed.
     */
    public List<GiftEntity> filterInstalled(List<GiftEntity> gifts) {
        List<GiftEntity> changed = new ArrayList<>();
        Context context = ActivityTracker.getInstance().getApplication();
        if (context == null) {
            return changed;
        }
        for (GiftEntity gift : gifts) {
            boolean installed = InstalledAppChecker.isInstalled(context, gift.getPackageName());
            if (gift.isVisited() != installed) {
                gift.setVisited(installed);
                changed.add(gift);
            }
        }
        return changed;
    }
}
