package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.database.AppgradeDatabase;

/**
 * Sub-event read from the local database. Its event slug is the slug of the event it opens
 * (the slug column), not the event it is listed in.
 */
public class Subevent extends Entity {

    public static final String ENTITY = "subevent";

    private int restricted;

    public Subevent() {
        super(ENTITY);
    }

    /**
     * The sub-event whose slug is eventSlug; an empty Subevent (restricted 0) when there is none.
     */
    public static Subevent retrieveData(String eventSlug) {
        Subevent subevent = new Subevent();
        Cursor cursor = AppgradeDatabase.getInstance().retrieveSubeventBySlug(eventSlug);
        if (cursor.moveToFirst()) {
            subevent.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            subevent.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
            subevent.setType(cursor.getString(cursor.getColumnIndex("type")));
            subevent.setName(cursor.getString(cursor.getColumnIndex("name")));
            subevent.setInfo(cursor.getString(cursor.getColumnIndex("info")));
            subevent.setEventSlug(cursor.getString(cursor.getColumnIndex("slug")));
            subevent.setRestricted(cursor.getInt(cursor.getColumnIndex("restricted")));
        }
        cursor.close();
        return subevent;
    }

    /**
     * Opens the event with this slug in the main activity.
     */
    public static void changeEvent(MainActivity activity, String slug) {
        activity.changeEvent(slug);
    }

    public int getRestricted() {
        return restricted;
    }

    public void setRestricted(int restricted) {
        this.restricted = restricted;
    }

}
