/*
 * Base record for items read from the database: it carries id, external id, type, name and info,
 * plus optional category, attachment, link, bookmark and comment data, and its static helpers turn
 * database cursors into these objects. The grouping helpers walk a cursor once, build one Entity
 * per row and collect them into a map from type to list, keeping cursor order within each list.
 * Each helper closes the cursor it reads, so a cursor passed in cannot be used again afterwards.
 * Subclasses such as Category and Bookmark call the constructor with their own entity name.
 */
package net.lanranor.model;

import android.annotation.SuppressLint;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.util.ResourceManager;

@SuppressWarnings("unused")
public class Entity {

    private long id;
    private String ext_id;
    private String type;
    private List<Category> category;
    private Attachment attachment;
    private List<Hyperlink> hyperlinks;
    /**
     * Entity name given at construction, such as "ongoing", "product" or the table name passed to
     * getDataByEntityNameAndEntityId.
     */
    private String entity;
    private String name;
    private String info;
    private HashMap<String, Bookmark> bookmarks;
    private ArrayList<Bookmark> commentList;
    private String event_slug;
    private String photo;
    private String categorySession;

    public static final String META_TYPE_CONFIG = "config";
    public static final String META_TYPE_ENTITY_META = "entity_meta";

    public static final String MODE_APP = "app";
    public static final String MODE_URL = "url";

    /**
     * Only bookmarks and commentList are created here, both empty; category, attachment and
     * hyperlinks stay null until set.
     */
    public Entity(String entity) {

        this.entity = entity;
        this.bookmarks = new HashMap<>();
        this.commentList = new ArrayList<>();

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getExtId() {
        return ext_id;
    }

    public void setExtId(String ext_id) {
        this.ext_id = ext_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public List<Hyperlink> getHyperlinks() {
        return hyperlinks;
    }

    public void setHyperlinks(List<Hyperlink> hyperlinks) {
        this.hyperlinks = hyperlinks;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public HashMap<String, Bookmark> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(HashMap<String, Bookmark> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public String getEventSlug() {
        return event_slug;
    }

    public void setEventSlug(String event_slug) {
        this.event_slug = event_slug;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setCategorySession(String categorySession) {
        this.categorySession = categorySession;
    }

    public String getCategorySession() {
        return categorySession;
    }

    /**
     * Only the name column is read, so each Category keeps id 0, a null type and parent 0.
     */
    public static ArrayList<Category> retrieveAllCategoriesByEntity(String entity, long entityId) {

        ArrayList<Category> categoryList = new ArrayList<>();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveCategoryByEntityId(entity, entityId);

        while (cursor.moveToNext()) {

            Category category = new Category();

            category.setName(cursor.getString(cursor.getColumnIndex("name")));
            categoryList.add(category);

        }

        cursor.close();

        return categoryList;

    }

    /**
     * Each row becomes a Bookmark used as a comment, with a Person built from the same row; the
     * person's id is the comment's from_person value, and its name and photo come from the
     * person_name and person_photo columns.
     */
    public static ArrayList<Bookmark> retrieveCommentsByEntityId(Entity entity) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveCommentsByEntityId(entity);
        ArrayList<Bookmark> comments = new ArrayList<>();

        while (cursor.moveToNext()) {

            Bookmark comment = new Bookmark();

            comment.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
            comment.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
            comment.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            comment.setName(cursor.getString(cursor.getColumnIndex("name")));
            comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));

            Person person = new Person();
            person.setId(comment.getFromPerson());
            person.setName(cursor.getString(cursor.getColumnIndex("person_name")));
            person.setPhoto(cursor.getString(cursor.getColumnIndex("person_photo")));
            comment.setPerson(person);

            comments.add(comment);

        }

        cursor.close();

        return comments;

    }

    public ArrayList<Bookmark> getCommentList() {
        return commentList;
    }

    public void setCommentList(ArrayList<Bookmark> commentList) {
        this.commentList = commentList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Returns an Entity even when no row matches; it then carries the given entity name but keeps
     * id 0 and a null name and type.
     */
    public static Entity getDataByEntityNameAndEntityId(String entityName, long entityId) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveByTableAndId(entityName, entityId);
        Entity entity = new Entity(entityName);

        // Only the first row is read; any further rows are ignored.
        if (cursor.moveToFirst()) {
            entity.setId(entityId);
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));
        }

        cursor.close();

        return entity;
    }

    protected static HashMap<String, List<Entity>> getOnGoingHashMap(Cursor cursor) {

        // The formats and separator are built once per call and reused for every row.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat(ResourceManager.getString(R.string.date_format), Locale.getDefault());
        @SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormat = new SimpleDateFormat(ResourceManager.getString(R.string.time_format), Locale.getDefault());
        String rangeSeparator = ResourceManager.getString(R.string.attraction_hour);
        HashMap<String, List<Entity>> hashMap = new HashMap<>();

        while (cursor.moveToNext()) {

            Entity entity = new Entity("ongoing");

            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));

            // Start and end are multiplied by 1000 because format reads a Number as milliseconds
            // since the epoch.
            long startDate = (cursor.getLong(cursor.getColumnIndex("startdate")) * 1000);
            long endDate = (cursor.getLong(cursor.getColumnIndex("enddate")) * 1000);

            // Info joins the start day, start time, the attraction_hour string and end time; with
            // formats such as "dd/MM" and "HH:mm" and a separator "to", a row running from 10:00
            // to 11:30 gives "05/06 - 10:00 to 11:30".
            entity.setInfo(dateFormat.format(startDate) + " - " + timeFormat.format(startDate) + " " + rangeSeparator + " " + timeFormat.format(endDate));

            // The first row of a type creates its list and later rows of that type append to it,
            // so cursor order is kept inside each group.
            List<Entity> entityList = hashMap.get(entity.getType());

            if (entityList == null) {

                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);

            }

            entityList.add(entity);

        }

        cursor.close();

        return hashMap;

    }

    /**
     * Groups product rows by type like getOnGoingHashMap, but fills a thumbnail instead of info.
     */
    protected static HashMap<String, List<Entity>> getProductsHashMap(Cursor cursor) {

        HashMap<String, List<Entity>> hashMap = new HashMap<>();

        while (cursor.moveToNext()) {

            Entity entity = new Entity("product");

            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));

            // Each product gets exactly one thumbnail, taken from the attachment_source column
            // even when that value is null; its image and small image lists stay empty.
            String source = cursor.getString(cursor.getColumnIndex("attachment_source"));

            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add(source);

            Attachment attachment = new Attachment();
            attachment.setThumbnail(arrayList);

            entity.setAttachment(attachment);

            List<Entity> entityList = hashMap.get(entity.getType());

            if (entityList == null) {

                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);

            }

            entityList.add(entity);

        }

        cursor.close();

        return hashMap;

    }

    /**
     * Same grouping as the other helpers, with the entity name passed in rather than fixed.
     */
    protected static HashMap<String, List<Entity>> getEntityHashMap(String entityName, Cursor cursor) {

        HashMap<String, List<Entity>> hashMap = new HashMap<>();

        while (cursor.moveToNext()) {

            Entity entity = new Entity(entityName);

            entity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            entity.setName(cursor.getString(cursor.getColumnIndex("name")));
            entity.setType(cursor.getString(cursor.getColumnIndex("type")));

            // If reading a photo column the cursor lacks throws, the catch lets the row load with
            // photo left null.
            try {
                entity.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            } catch (Exception ignored) {

            }

            List<Entity> entityList = hashMap.get(entity.getType());

            if (entityList == null) {

                entityList = new ArrayList<>();
                hashMap.put(entity.getType(), entityList);

            }

            entityList.add(entity);

        }

        cursor.close();

        return hashMap;

    }

    /**
     * Builds one Hyperlink per row with id, icon, name and url, in cursor order; an entity with no
     * links gets an empty list.
     */
    protected static ArrayList<Hyperlink> retrieveHyperlinksByEntityId(String entityName, long entityId) {

        Cursor cursorHyperlinks = AppgradeDatabase.getInstance().retrieveHyperlinksByEntityId(entityName, entityId);
        ArrayList<Hyperlink> hyperlinks = new ArrayList<>();

        while (cursorHyperlinks.moveToNext()) {

            Hyperlink hyperlink = new Hyperlink();

            hyperlink.setId(cursorHyperlinks.getLong(cursorHyperlinks.getColumnIndex("_id")));
            hyperlink.setIcon(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("icon")));
            hyperlink.setName(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("name")));
            hyperlink.setUrl(cursorHyperlinks.getString(cursorHyperlinks.getColumnIndex("url")));

            hyperlinks.add(hyperlink);

        }

        cursorHyperlinks.close();

        return hyperlinks;

    }

}
