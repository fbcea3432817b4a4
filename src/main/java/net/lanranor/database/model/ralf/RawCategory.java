/*
 * Holds one category as read from the server, with a name, an info text and a long parent, each
 * only read through its getter.
 */
package net.lanranor.database.model.ralf;

/**
 * Category item of the category endpoint.
 */
public class RawCategory extends RawEntity {

    private String name;
    private String info;
    private long parent;

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getParent() {
        return parent;
    }

}
