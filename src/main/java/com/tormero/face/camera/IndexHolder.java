/*
 * Holds one int index, set at construction and only read afterwards.
 */
package com.tormero.face.camera;

/**
 * 索引Holder
 */
public class IndexHolder {

    private int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

}
