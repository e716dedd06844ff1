/*
 * Pairs an integer id with a name, both fixed at construction and read back through getters.
 */
package com.tormero.photoeditor.model.holder;

public class IdNamePair {
    private int id;
    private String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
