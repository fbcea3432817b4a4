package net.lanranor.model;

import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;

/**
 * The event's floorplan menu entry.
 */
public class Floorplan {

    /**
     * The link of the menu row with mode floorplan, or "" when the event has none.
     */
    public static String retrieveFloorplanType() {
        String type = "";
        Cursor cursor = AppgradeDatabase.getInstance().retrieveFloorplanType();
        if (cursor.moveToFirst()) {
            type = cursor.getString(cursor.getColumnIndex("link"));
        }
        cursor.close();
        return type;
    }

}
