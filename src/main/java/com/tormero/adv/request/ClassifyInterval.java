/*
 * Plain settings holder for one classify value: two counts, a flags integer and a banner string,
 * each with a getter and a setter and no checks.
 */
package com.tormero.adv.request;

public class ClassifyInterval {
    private String classify;
    private int mainCount;
    private int extraCount;
    private int flags;
    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setMainCount(int v) {
        this.mainCount = v;
    }

    public void setBanner(String v) {
        this.banner = v;
    }

    public int getMainCount() {
        return mainCount;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public void setExtraCount(int v) {
        this.extraCount = v;
    }

    public int getExtraCount() {
        return extraCount;
    }

    public void setFlags(int v) {
        flags = v;
    }

    public String getClassify() {
        return classify;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * The classify value prints in quotes and banner without them; null fields print as null.
     */
    @Override public String toString() {
        return "ClassifyInterval{" + "classify='" + classify + '\'' + ", mainCount=" + mainCount + ", extraCount=" +
               extraCount + ", banner=" + banner + ", flags=" + flags + '}';
    }
}
