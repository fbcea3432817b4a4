package net.lanranor.database.version;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

/**
 * Brings a database of any older version to the current schema by dropping all of its tables and
 * creating the tables of AppgradeDatabase's schema again. updateTable is emptied too, so the next
 * sync fetches all content anew; local data not yet sent to the server is lost.
 */
public class DatabaseVersion22 {

    public static void update(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE ? AND name != ?", new String[]{"table", "sqlite_%", "android_metadata"});
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();

        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }

        AppgradeDatabase.DatabaseHelper.createAllTables(db);
    }
}
