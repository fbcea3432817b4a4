/*
 * Entity subtype for categories, adding an integer parent reference and using "category" as entity
 * name.
 */
package net.lanranor.model;

public class Category extends Entity {

    private int parent;

    public Category() {
        super(ENTITY);
    }

    public static final String ENTITY = "category";

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

}
