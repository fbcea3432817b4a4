/*
 * Adds category handling to the per-table writers. manageCategoryRelations replaces the
 * categoryRelation rows of one item with one row per id in its category list. delete removes those
 * rows after the inherited delete. Rows are keyed by event slug, mTableName and the item id as
 * text, so a subclass must set both fields before either method runs.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;

/**
 * Base of the tables whose items carry category ids. The relation rows have mode = mTableName and
 * link = the item id, as the readers of categoryRelation expect.
 */
public abstract class EntityUpdater<T extends RawEntity> extends UpdateDatabaseManager<T> {

    /**
     * Compiled lazily, on the first item that has categories, and then reused for every later
     * item.
     */
    private SQLiteStatement mCategoryStatement;

    protected void manageCategoryRelations(T item) {
        // Old rows are removed before the null check, so an item sent with a null list keeps no
        // category rows.
        deleteCategoryRelations(item);

        List<Long> categoryIds = item.getCategory();
        if (categoryIds == null) {
            return;
        }
        if (mCategoryStatement == null) {
            mCategoryStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT INTO categoryRelation(event_slug,category_id,link,mode) VALUES (?,?,?,?)");
        }
        for (Long categoryId : categoryIds) {
            mCategoryStatement.clearBindings();
            mCategoryStatement.bindString(1, mEventSlug);
            mCategoryStatement.bindLong(2, categoryId);
            // link is written as the id's decimal string, the same form deleteCategoryRelations
            // compares against.
            mCategoryStatement.bindString(3, String.valueOf(item.getId()));
            mCategoryStatement.bindString(4, mTableName);
            mCategoryStatement.execute();
        }
    }

    @Override protected void delete(T item) {
        super.delete(item);
        deleteCategoryRelations(item);
    }

    private void deleteCategoryRelations(T item) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM categoryRelation WHERE mode = ? AND link = ? AND event_slug = ?", new Object[]{mTableName, String.valueOf(item.getId()), mEventSlug});
    }

}
