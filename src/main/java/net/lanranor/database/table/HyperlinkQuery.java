/*
 * Turns each hyperlink of a content answer into one hyperlink row for the given event. The
 * constructor compiles one INSERT OR REPLACE statement and sets the inherited table name, items
 * and event slug. insert binds the id, the slug and the five texts (name, url, mode, link, icon)
 * in the SQL's column order, then runs the statement.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawHyperlink;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes hyperlink rows for one event.
 */
public class HyperlinkQuery extends UpdateDatabaseManager<RawHyperlink> {

    private SQLiteStatement sqLiteStatement;

    public HyperlinkQuery(RequestJson<RawHyperlink> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO hyperlink(_id,event_slug,name,url,mode,link,icon) VALUES (?,?,?,?,?,?,?)");
        mTableName = "hyperlink";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawHyperlink hyperlink) {
        // Bindings are cleared first because the one compiled statement is reused for every item.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, hyperlink.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(hyperlink.getName()));
        sqLiteStatement.bindString(4, notNull(hyperlink.getUrl()));
        sqLiteStatement.bindString(5, notNull(hyperlink.getMode()));
        sqLiteStatement.bindString(6, notNull(hyperlink.getLink()));
        sqLiteStatement.bindString(7, notNull(hyperlink.getIcon()));
        sqLiteStatement.execute();
    }
}
