package com.tormero.appwall.bean;

/**
 * Sync intervals that come with a gift load. The defaults equal those of GiftSettings.
 */
public class AdConfig {
    private long interval = 6 * 24 * 60 * 60 * 1000L;
    private long subInterval = 10 * 60 * 60 * 1000L;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }
}
