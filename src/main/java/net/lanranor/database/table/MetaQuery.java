/*
 * Turns each config item of a content answer into one meta row for the given event. The
 * constructor compiles one INSERT OR REPLACE statement and sets the inherited table name, items
 * and event slug. insert binds the id, slug, type, name, info, sort, mode and link. delete
 * replaces the inherited delete with one that matches on mode, link and name.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawConfig;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes the config endpoint's rows into meta for one event. A meta row is identified by mode,
 * link and name (the table's key), so a deletion matches those rather than _id.
 */
public class MetaQuery extends UpdateDatabaseManager<RawConfig> {

    private SQLiteStatement sqLiteStatement;

    public MetaQuery(RequestJson<RawConfig> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO meta(_id,event_slug,type,name,info,sort,mode,link) VALUES (?,?,?,?,?,?,?,?)");
        mTableName = "meta";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawConfig config) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, config.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(config.getType()));
        sqLiteStatement.bindString(4, notNull(config.getName()));
        sqLiteStatement.bindString(5, notNull(config.getInfo()));
        sqLiteStatement.bindLong(6, config.getSort());
        sqLiteStatement.bindString(7, notNull(config.getMode()));
        sqLiteStatement.bindString(8, notNull(config.getLink()));
        sqLiteStatement.execute();
    }

    @Override protected void delete(RawConfig config) {
        // This does not call the inherited delete. Mode, link and name go through the same notNull
        // as in insert, so a deletion matches the values insert stored; every meta row of the
        // event with those three values is removed.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM meta WHERE mode = ? AND link = ? AND name = ? AND event_slug = ?", new Object[]{notNull(config.getMode()), notNull(config.getLink()), notNull(config.getName()), mEventSlug});
    }
}
