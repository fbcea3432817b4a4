/*
 * Maps rows from AppgradeDatabase cursors into Entry objects, either as a list filtered by type or
 * as a single entry by id. Both loaders read the same columns through the setters, attach a "like"
 * Bookmark when the row carries a nonzero bookmark_value, and close the cursor before returning.
 * The list loader also flattens line breaks in info and reads pin_date. For person posts it
 * fetches the author Person through one further query per such row.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * Entry keeps its own pub_date, likes and from_person fields, and its accessors for them override
 * Interaction's, so values set on an Entry are read back from these fields and not from
 * Interaction's.
 */
public class Entry extends Interaction {

    /**
     * The constructor passes this up as the entity name, and it is reused as the mode of the like
     * bookmarks built below.
     */
    public static final String ENTITY = "entry";

    public static final String TYPE_TWITTER = "twitter";
    public static final String TYPE_FACEBOOK = "facebook";
    public static final String TYPE_INSTAGRAM = "instagram";
    public static final String TYPE_RSS = "rss";

    public static final String TYPE_SHORT_POST = "short_post";
    public static final String TYPE_PERSON_POST = "person_post";

    public static final String TYPE_NEWS = "news";
    public static final String TYPE_FEATURED = "featured";

    public static final String TYPE_PUSH = "push";

    private String image;
    private String slug;
    private String mode;
    private String link;
    private int comments;
    private int premium;
    private long from_person;
    private long pub_date, pin_date;
    private int likes;

    private Person person;

    public Entry() {
        super(ENTITY);
    }

    public long getFromPerson() {
        return from_person;
    }

    public void setFromPerson(long from_person) {
        this.from_person = from_person;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getPubDate() {
        return pub_date;
    }

    public void setPubDate(long pub_date) {
        this.pub_date = pub_date;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        this.premium = premium;
    }

    /**
     * Runs one query for the given type and walks every row, so an empty result gives an empty
     * list, never null. The cursor is closed once all rows are read, and each person_post row adds
     * one Person query of its own.
     */
    public static List<Entry> retrieveAllData(String type) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveEntries(type);
        List<Entry> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Entry entry = new Entry();
            entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
            entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            entry.setPinDate(cursor.getLong(cursor.getColumnIndex("pin_date")));
            entry.setName(cursor.getString(cursor.getColumnIndex("name")));
            entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
            entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
            entry.setType(cursor.getString(cursor.getColumnIndex("type")));
            entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
            entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
            entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

            // Flatten line breaks so the info fits a single-line preview
            String info = cursor.getString(cursor.getColumnIndex("info"));
            if (info != null) {
                // The alternation tries \r\n first, so a Windows line end becomes one space:
                // "a\r\nb" gives "a b", while "a\n\nb" gives "a  b" with two spaces.
                info = info.replaceAll("\\r\\n|\\r|\\n", " ");
            }
            // This overwrites the raw info set above with the flattened text.
            entry.setInfo(info);
            Bookmark bookmark = new Bookmark();
            // A zero bookmark_value means no like bookmark, so the map gets no "like" key and
            // bookmark__id is ignored. Any nonzero value, e.g. 1, stores a Bookmark whose link is
            // this entry's id as text, e.g. "42".
            int value = cursor.getInt(cursor.getColumnIndex("bookmark_value"));
            Long bookmarkId = cursor.getLong(cursor.getColumnIndex("bookmark__id"));
            if (value != 0) {
                bookmark.setId(bookmarkId);
                bookmark.setValue(value);
                bookmark.setMode(Entry.ENTITY);
                bookmark.setLink(String.valueOf(entry.getId()));
                bookmark.setType("like");
                entry.getBookmarks().put("like", bookmark);
            }
            // The author is looked up only for person posts that name one; other types, or a
            // from_person of 0, leave person null.
            if (entry.getType().equals(Entry.TYPE_PERSON_POST) && entry.getFromPerson() != 0)
                entry.setPerson(Person.retrieveSimpleData(entry.getFromPerson()));
            list.add(entry);
        }
        cursor.close();
        return list;
    }

    /**
     * Reads only the first row of the by-id query. Unlike retrieveAllData it neither reads
     * pin_date nor flattens info nor loads the person, so those stay 0, multi-line and null.
     */
    public static Entry retrieveData(long id) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, id);
        cursor.moveToFirst();
        Entry entry = new Entry();
        entry.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
        entry.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
        entry.setName(cursor.getString(cursor.getColumnIndex("name")));
        entry.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        entry.setMode(cursor.getString(cursor.getColumnIndex("mode")));
        entry.setLink(cursor.getString(cursor.getColumnIndex("link")));
        entry.setType(cursor.getString(cursor.getColumnIndex("type")));
        entry.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));

        entry.setPremium(cursor.getInt(cursor.getColumnIndex("premium")));
        entry.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
        entry.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

        Bookmark bookmark = new Bookmark();
        int value = cursor.getInt(cursor.getColumnIndex("bookmark_value"));
        Long bookmarkId = cursor.getLong(cursor.getColumnIndex("bookmark__id"));
        // The same rule as in retrieveAllData applies: only a nonzero bookmark_value yields the
        // "like" bookmark.
        if (value != 0) {
            bookmark.setId(bookmarkId);
            bookmark.setValue(value);
            bookmark.setMode(Entry.ENTITY);
            bookmark.setLink(String.valueOf(entry.getId()));
            bookmark.setType("like");
            entry.getBookmarks().put("like", bookmark);
        }
        cursor.close();
        return entry;
    }

    public long getPinDate() {
        return pin_date;
    }

    public void setPinDate(long pin_date) {
        this.pin_date = pin_date;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }
}
