package net.lanranor.database.version;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseVersion13 {

    public static void update(SQLiteDatabase db, int oldVersion) {
        // Superseded by DatabaseVersion22, which drops every table and rebuilds the current schema.
    }
}
