package com.tormero.photoeditor.model.effects;

import com.tormero.photoeditor.model.filter.AdjustableFilter;
import com.tormero.photoeditor.model.filter.IntensityFilter;
import com.tormero.photoeditor.model.filter.base.Filter;

/**
 * Maps the value of an adjust item to the seek bar progress (0..100) and back. Items whose minimum
 * level is below zero are two-sided: progress 50 is their neutral value.
 */
public class FilterParams {
    public static final int MAX_PROGRESS = 100;
    public static final int NEUTRAL_PROGRESS = 50;

    private FilterParams() {
    }

    /** Whether the item is two-sided (its seek bar starts from the middle). */
    public static boolean isNeutral(Filter filter) {
        return filter instanceof IntensityFilter && ((IntensityFilter) filter).getMinLevel() < 0;
    }

    public static boolean isDoubleOrientation(Filter filter) {
        return isNeutral(filter);
    }

    /** Whether the item changes the picture at its current value. */
    public static boolean isEnabled(Filter filter) {
        if (filter instanceof AdjustableFilter) {
            return ((AdjustableFilter) filter).isEnabled();
        }
        if (filter instanceof IntensityFilter) {
            return !((IntensityFilter) filter).isZero();
        }
        return true;
    }

    /** Current value of the item as seek bar progress. */
    public static int getValue(Filter filter) {
        if (filter instanceof AdjustableFilter) {
            AdjustableFilter adjustable = (AdjustableFilter) filter;
            return adjustable.getMaxLevel() == 0 ? 0 : adjustable.getLevel() * MAX_PROGRESS / adjustable.getMaxLevel();
        }
        if (filter instanceof IntensityFilter) {
            int intensity = ((IntensityFilter) filter).getIntensity();
            return isNeutral(filter) ? (intensity + MAX_PROGRESS) / 2 : intensity;
        }
        return filter.getStrength();
    }

    /** Sets the item from seek bar progress. */
    public static void setValue(Filter filter, int progress) {
        if (filter instanceof AdjustableFilter) {
            AdjustableFilter adjustable = (AdjustableFilter) filter;
            adjustable.setLevel(progress * adjustable.getMaxLevel() / MAX_PROGRESS);
        } else if (filter instanceof IntensityFilter) {
            ((IntensityFilter) filter).setIntensity(isNeutral(filter) ? progress * 2 - MAX_PROGRESS : progress);
        } else {
            filter.setStrength(progress);
        }
    }

    /** Progress of the item's default (neutral) value, where a reset puts the seek bar. */
    public static int getDefaultValue(Filter filter) {
        if (filter instanceof AdjustableFilter || filter instanceof IntensityFilter) {
            return isNeutral(filter) ? NEUTRAL_PROGRESS : 0;
        }
        return MAX_PROGRESS;
    }

    public static int getDefaultProgress(Filter filter) {
        return getDefaultValue(filter);
    }

    public static int getProgress(Filter filter) {
        return getDefaultValue(filter);
    }

    public static void setProgress(Filter filter, int progress) {
        setValue(filter, progress);
    }

    /** Text shown for a progress: -50..+50 on a two-sided bar, 0..100 otherwise. */
    public static String formatValue(int progress, boolean neutral) {
        if (!neutral) {
            return String.valueOf(progress);
        }
        int value = progress - NEUTRAL_PROGRESS;
        return value > 0 ? "+" + value : String.valueOf(value);
    }

    public static String formatProgress(int progress, boolean neutral) {
        return formatValue(progress, neutral);
    }
}
