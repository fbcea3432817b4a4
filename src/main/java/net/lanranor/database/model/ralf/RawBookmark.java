/*
 * Holds one bookmark item as read from the server, each field exposed only through a getter with
 * no setter.
 */
package net.lanranor.database.model.ralf;

/**
 * Bookmark item (favorite, visited, like, comment) of the bookmark endpoints.
 */
public class RawBookmark extends RawEntity {

    private long last_update;
    private String mode;
    private String link;
    private int value;
    private String name;
    /**
     * name and info are free text that sit beside value; the class does not combine or check them.
     */
    private String info;
    private long from_person;
    /**
     * pub_date is a long kept in whatever unit the answer uses; nothing here converts it, unlike
     * last_update, which has its own field.
     */
    private long pub_date;

    public long getLastUpdate() {
        return last_update;
    }

    public String getMode() {
        return mode;
    }

    public String getLink() {
        return link;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getInfo() {
        return info;
    }

    public long getFromPerson() {
        return from_person;
    }

    public long getPubDate() {
        return pub_date;
    }

}
