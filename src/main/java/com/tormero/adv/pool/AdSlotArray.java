package com.tormero.adv.pool;

import android.os.SystemClock;

import com.tormero.adv.agent.AdAgent;

/**
 * Fixed-size array of ad slots belonging to a single ad group.
 */
class AdSlotArray {

    private final int capacity;
    private final AdAgent[] slots;

    /**
     * The capacity is fixed here. A negative value makes the array allocation throw
     * NegativeArraySizeException.
     */
    AdSlotArray(int capacity) {
        this.capacity = capacity;
        this.slots = new AdAgent[capacity];
    }

    public int count() {
        int count = 0;
        for (AdAgent slot : slots) {
            if (slot != null) count++;
        }
        return count;
    }

    /**
     * An out-of-range index, including -1, is ignored rather than throwing.
     */
    public void clearSlot(int index) {
        if (index >= 0 && index < slots.length) slots[index] = null;
    }

    public void setSlot(int index, AdAgent agent) {
        if (index >= 0 && index < slots.length) slots[index] = agent;
    }

    /**
     * An out-of-range index returns null, the same as an empty slot.
     */
    public AdAgent getSlot(int index) {
        if (index >= 0 && index < slots.length) return slots[index];
        return null;
    }

    /**
     * @return true if a loaded ad younger than one hour is held.
     */
    public boolean hasValidAd() {
        long now = SystemClock.elapsedRealtime();
        for (AdAgent slot : slots) {
            if (slot != null && slot.getState() == AdAgent.STATE_LOADED
                    && now - slot.getLoadTime() < 3600000L) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes and returns the first loaded ad, or null.
     */
    public AdAgent takeValidAd() {
        for (int i = 0; i < slots.length; i++) {
            AdAgent slot = slots[i];
            if (slot != null && slot.getState() == AdAgent.STATE_LOADED) {
                slots[i] = null;
                return slot;
            }
        }
        return null;
    }

    /**
     * @return index of the first slot that is empty or whose ad is in a state
     *         past loaded, or -1 if there is none.
     */
    public int firstEmptySlot() {
        for (int i = 0; i < slots.length; i++) {
            AdAgent slot = slots[i];
            // An ad in a state past loaded counts as free, so its slot gets overwritten.
            if (slot == null || slot.getState() > AdAgent.STATE_LOADED) return i;
        }
        return -1;
    }

    /** Drops every ad whose state is past loaded. */
    public void removeStale() {
        for (int i = 0; i < slots.length; i++) {
            AdAgent slot = slots[i];
            if (slot != null && slot.getState() > AdAgent.STATE_LOADED) slots[i] = null;
        }
    }

    /**
     * Drops loaded ads that were loaded more than one hour ago.
     * @return true if any ad was removed.
     */
    public boolean removeExpired() {
        long now = SystemClock.elapsedRealtime();
        boolean removed = false;
        for (int i = 0; i < slots.length; i++) {
            AdAgent slot = slots[i];
            if (slot != null && slot.getState() == AdAgent.STATE_LOADED
                    && now - slot.getLoadTime() > 3600000L) {
                slots[i] = null;
                removed = true;
            }
        }
        return removed;
    }
}
