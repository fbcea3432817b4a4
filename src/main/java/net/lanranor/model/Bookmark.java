/*
 * Models a bookmark on an entity, such as a like, favorite, comment or visit, and loads the
 * bookmarks stored for one entity into a map keyed by their type. The same class also carries
 * comments, using the pub date, sender id and Person fields that Entity.retrieveCommentsByEntityId
 * fills.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.HashMap;

import net.lanranor.database.AppgradeDatabase;

public class Bookmark extends Entity {

    private String mode;
    private String link;
    private int value;
    private long lastUpdate;

    /**
     * Read and written only through its getter and setter; nothing in this class changes it.
     */
    private boolean isSynced;
    private int active;
    private long from_person;
    private Person person;
    private long pub_date;

    /**
     * Passed to the Entity constructor as the entity name of every Bookmark.
     */
    public static final String ENTITY = "bookmark";
    public static final String TYPE_LIKE = "like";
    public static final String TYPE_FAVORITE = "favorite";
    public static final String TYPE_COMMENT = "comment";
    @SuppressWarnings("WeakerAccess")
    public static final String TYPE_VISITED = "visited";

    public Bookmark() {
        super(ENTITY);
    }

    public String getMode() {
        return mode;
    }

    @SuppressWarnings("unused")
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * Reads each row into a new Bookmark and keys it by its type, so the map holds at most one
     * bookmark per type. When two rows share a type the later one in cursor order replaces the
     * earlier; two "like" rows leave only the second. An entity with no rows gets an empty map.
     */
    public static HashMap<String, Bookmark> retrieveSingleBookmarksByEntityId(Entity entity) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveBookmarkByEntityId(entity);
        HashMap<String, Bookmark> bookmarks = new HashMap<>();

        while (cursor.moveToNext()) {

            Bookmark bookmark = new Bookmark();

            // Id, ext id and type go through Entity's setters; the other values are fields of this
            // class.
            bookmark.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bookmark.setActive(cursor.getInt(cursor.getColumnIndex("active")));
            bookmark.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            bookmark.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            bookmark.setLink(cursor.getString(cursor.getColumnIndex("link")));
            bookmark.setValue(cursor.getInt(cursor.getColumnIndex("value")));
            bookmark.setType(cursor.getString(cursor.getColumnIndex("type")));
            bookmark.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));

            bookmarks.put(bookmark.getType(), bookmark);

        }

        cursor.close();

        return bookmarks;

    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }

    public long getFromPerson() {
        return from_person;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public long getPubDate() {
        return pub_date;
    }

}
