/*
 * Holds one search key as a kind code and a text. The text is returned as title, key, keyword and
 * display string alike, and two keys are equal only when both kind and text match.
 */
package com.tormero.gallery.entity;

/**
 * A search key. Type 0 is typed text, 1 a month, 2 a place, 3 videos, 4 photos, 5 GIFs.
 */
public class ImageSection {
    private int type;
    private String title;

    public ImageSection(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return title;
    }

    public String getKeyword() {
        return title;
    }

    public void setKeyword(String keyword) {
        this.title = keyword;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageSection)) {
            return false;
        }
        ImageSection s = (ImageSection) o;
        // Two null titles count as equal, and hashCode below mixes the same two fields, so equal
        // keys always hash alike in a set or map.
        return type == s.type && (title == null ? s.title == null : title.equals(s.title));
    }

    @Override
    public int hashCode() {
        return type * 31 + (title == null ? 0 : title.hashCode());
    }

    @Override
    public String toString() {
        return title;
    }
}
