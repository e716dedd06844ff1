package com.tormero.appwall.bean;

/**
 * Start index, show count and show limit of one gift placement ("wall", "carousel", ...).
 */
public class GiftCounter {
    private int startIndex;
    private int showCount;
    private int showLimit;

    public GiftCounter(String id) {
        startIndex = defaultStartIndex(id);
        showCount = defaultShowCount(id);
        showLimit = defaultShowLimit(id);
    }

    public static int defaultStartIndex(String id) {
        return 0;
    }

    /**
     * For the carousel this is the number of seconds each gift stays shown.
     */
    public static int defaultShowCount(String id) {
        return "carousel".equals(id) ? 5 : 1;
    }

    public static int defaultShowLimit(String id) {
        return 3;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }
}
