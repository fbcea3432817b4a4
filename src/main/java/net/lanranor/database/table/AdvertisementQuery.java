/*
 * Turns each advertisement of a content answer into one advertisement row for the given event. The
 * constructor compiles one INSERT OR REPLACE statement and sets the inherited table name, items
 * and event slug. insert then binds one item's id, the slug and four texts in the SQL's column
 * order and runs the statement.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawAdvertisement;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes advertisement rows for one event.
 */
public class AdvertisementQuery extends UpdateDatabaseManager<RawAdvertisement> {

    private SQLiteStatement sqLiteStatement;

    public AdvertisementQuery(RequestJson<RawAdvertisement> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO advertisement(_id,event_slug,mode,link,photo,type) VALUES (?,?,?,?,?,?)");
        mTableName = "advertisement";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    /**
     * Bindings are cleared first because the one compiled statement is reused for every item, and
     * the column list in the SQL fixes the index of each bind.
     */
    @Override protected void insert(RawAdvertisement advertisement) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, advertisement.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(advertisement.getMode()));
        sqLiteStatement.bindString(4, notNull(advertisement.getLink()));
        sqLiteStatement.bindString(5, notNull(advertisement.getPhoto()));
        sqLiteStatement.bindString(6, notNull(advertisement.getType()));
        sqLiteStatement.execute();
    }
}
