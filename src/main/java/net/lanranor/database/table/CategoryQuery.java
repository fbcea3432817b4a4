/*
 * Stores category records for one event through a single INSERT OR REPLACE statement compiled in
 * the constructor, so each insert call only rebinds the six parameters and executes it. Null text
 * fields are stored as empty strings. delete first removes the category's rows from
 * categoryRelation and then the category row itself, both matched on the category id and the event
 * slug.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawCategory;
import net.lanranor.database.model.ralf.RequestJson;

public class CategoryQuery extends UpdateDatabaseManager<RawCategory> {

    private SQLiteStatement sqLiteStatement;

    public CategoryQuery(RequestJson<RawCategory> rawRequestJson, String eventSlug) {
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO category(_id,event_slug,ext_id,name,parent,info) VALUES (?,?,?,?,?,?)");
        mTableName = "category";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override public void insert(RawCategory category) {

        // Every call shares this statement, so the previous category's bindings are cleared before
        // rebinding.
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, category.getId());
        sqLiteStatement.bindString(2, this.mEventSlug);
        sqLiteStatement.bindString(3, (category.getExtId() != null) ? category.getExtId() : "");
        sqLiteStatement.bindString(4, (category.getName() != null) ? category.getName() : "");
        sqLiteStatement.bindLong(5, category.getParent());
        sqLiteStatement.bindString(6, (category.getInfo() != null) ? category.getInfo() : "");
        sqLiteStatement.execute();
    }

    @Override public void delete(RawCategory category) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM categoryRelation WHERE category_id = ? AND event_slug = ?", new Object[]{String.valueOf(category.getId()), mEventSlug});
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM category WHERE _id = ? AND event_slug = ?", new Object[]{String.valueOf(category.getId()), mEventSlug});
    }

}
