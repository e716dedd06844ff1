package com.tormero.photoeditor.entity;

/**
 * A sticker of the built-in or history lists: its file or asset path and its kind.
 */
public class DefaultSticker {
    private String path;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
