/*
 * Turns each timeline entry of a content answer into one entry row for the given event. The
 * constructor compiles one INSERT OR REPLACE statement and sets the inherited table name, items
 * and event slug. insert binds the id, the slug, seven texts and four numbers in the SQL's column
 * order and runs the statement.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntry;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes timeline entry rows for one event.
 */
public class EntryQuery extends UpdateDatabaseManager<RawEntry> {

    private SQLiteStatement sqLiteStatement;

    public EntryQuery(RequestJson<RawEntry> rawRequestJson, String eventSlug) {
        // Compiled once per writer, so every item reuses the same prepared statement.
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO entry(_id,event_slug,name,info,type,mode,link,language,image,from_person,pub_date,pin_date,premium) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "entry";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawEntry entry) {
        // Clearing drops the previous item's values, since the statement is shared across items.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, entry.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(entry.getName()));
        sqLiteStatement.bindString(4, notNull(entry.getInfo()));
        sqLiteStatement.bindString(5, notNull(entry.getType()));
        sqLiteStatement.bindString(6, notNull(entry.getMode()));
        sqLiteStatement.bindString(7, notNull(entry.getLink()));
        sqLiteStatement.bindString(8, notNull(entry.getLanguage()));
        sqLiteStatement.bindString(9, notNull(entry.getImage()));
        sqLiteStatement.bindLong(10, entry.getFromPerson());
        // The dates go in as the seconds the server sent, with no conversion.
        sqLiteStatement.bindLong(11, entry.getPubDate());
        sqLiteStatement.bindLong(12, entry.getPinDate());
        sqLiteStatement.bindLong(13, entry.getPremium());
        sqLiteStatement.execute();
    }
}
