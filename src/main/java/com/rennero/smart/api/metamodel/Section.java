package com.rennero.smart.api.metamodel;

/**
 * A titled group of a segment's attributes (attributes refer to it by sectionId).
 */
public class Section {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
