/*
 * Holds the values of one parsed ad config; nothing is checked or derived, so each getter returns
 * what the last setter stored, or else the field default. Unlike the bean AdConfig, interval and
 * subInterval start at 0 here, and the ClassifyInterval list grows by one entry for each setAdNum
 * call.
 */
package com.tormero.appwall.config;

import com.tormero.adv.request.ClassifyInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote ad config read by AppGiftConfigParser and stored by AdPreferences.saveConfig.
 */
public class AdConfig {
    private String curVer;
    private long interval;
    private long subInterval;
    private int dialogStyle;
    private int reopenDialogInterval = 40000;
    private int dialogInterval = -1;
    private int maxClickCount = 3;
    private final List<ClassifyInterval> intervals = new ArrayList<>();

    public void setCurVer(String curVer) {
        this.curVer = curVer;
    }

    public String getCurVer() {
        return curVer;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }

    public void setSubInterval(long subInterval) {
        this.subInterval = subInterval;
    }

    public long getSubInterval() {
        return subInterval;
    }

    public void setDialogStyle(int dialogStyle) {
        this.dialogStyle = dialogStyle;
    }

    /**
     * Returns the value stored by setDialogStyle; the getter and setter names differ.
     */
    public int getGiftDialogShowStyle() {
        return dialogStyle;
    }

    public void setReopenDialogInterval(int reopenDialogInterval) {
        this.reopenDialogInterval = reopenDialogInterval;
    }

    public int getReopenDialogInterval() {
        return reopenDialogInterval;
    }

    public void setDialogInterval(int dialogInterval) {
        this.dialogInterval = dialogInterval;
    }

    /**
     * Returns what setDialogInterval stored, or -1 until it is called.
     */
    public int getGiftDialogIntervalCount() {
        return dialogInterval;
    }

    public void setMaxClickCount(int maxClickCount) {
        this.maxClickCount = maxClickCount;
    }

    public int getMaxClickCount() {
        return maxClickCount;
    }

    /**
     * Appends rather than replaces: two calls leave two entries, and nothing in this class removes
     * them.
     */
    public void setAdNum(ClassifyInterval classifyInterval) {
        intervals.add(classifyInterval);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes show in this config.
     */
    public List<ClassifyInterval> getIntervals() {
        return intervals;
    }
}
