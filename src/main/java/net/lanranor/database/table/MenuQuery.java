/*
 * Turns each menu item of a content answer into one menu row for the given event. The constructor
 * compiles one INSERT OR REPLACE statement and sets the inherited table name, items and event
 * slug. insert binds the id, the slug, six texts and the numeric sort in the SQL's column order,
 * then runs the statement.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawMenu;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes menu rows for one event.
 */
public class MenuQuery extends UpdateDatabaseManager<RawMenu> {

    private SQLiteStatement sqLiteStatement;

    public MenuQuery(RequestJson<RawMenu> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO menu(_id,event_slug,name,info,mode,link,type,icon,sort) VALUES (?,?,?,?,?,?,?,?,?)");
        mTableName = "menu";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawMenu menu) {
        // Bindings are cleared first because the one compiled statement is reused for every item.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, menu.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(menu.getName()));
        sqLiteStatement.bindString(4, notNull(menu.getInfo()));
        sqLiteStatement.bindString(5, notNull(menu.getMode()));
        sqLiteStatement.bindString(6, notNull(menu.getLink()));
        // type comes from the shared RawEntity field, which for menus distinguishes main_menu from
        // home_menu.
        sqLiteStatement.bindString(7, notNull(menu.getType()));
        sqLiteStatement.bindString(8, notNull(menu.getIcon()));
        // sort goes in as a whole number, unlike the text values bound before it.
        sqLiteStatement.bindLong(9, menu.getSort());
        sqLiteStatement.execute();
    }
}
