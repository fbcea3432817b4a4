/*
 * Holds image source strings for one entity in thumbnail, image and small image lists, and can
 * fill them from the attachment rows stored for that entity.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Attachment {

    public static final String TYPE_THUMBNAIL = "thumbnail";
    public static final String TYPE_IMAGE = "image";

    /**
     * Lists start empty rather than null, so callers can add to them right away.
     */
    private List<String> thumbnail = new ArrayList<>();
    private List<String> image = new ArrayList<>();
    private List<String> small_image = new ArrayList<>();

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getSmallImage() {
        return small_image;
    }

    public void setSmallImage(List<String> small_image) {
        this.small_image = small_image;
    }

    /**
     * Builds an Attachment from every row for the entity: rows typed "thumbnail" or "image" add
     * their source to the matching list in cursor order, any other type is skipped, and the small
     * image list is left empty.
     */
    public static Attachment retrieveAttachmentByEntityId(String entityName, long entityId) {

        Cursor cursor = AppgradeDatabase.getInstance().retrieveAttachmentsByEntityId(entityName, entityId);
        Attachment attachment = new Attachment();

        while (cursor.moveToNext()) {
            switch (cursor.getString(cursor.getColumnIndex("type"))) {
                case TYPE_THUMBNAIL:
                    attachment.getThumbnail().add(cursor.getString(cursor.getColumnIndex("source")));
                    break;
                case TYPE_IMAGE:
                    attachment.getImage().add(cursor.getString(cursor.getColumnIndex("source")));
                    break;
            }
        }

        // The cursor is closed here, so the caller never holds it.
        cursor.close();

        return attachment;

    }
    
}
