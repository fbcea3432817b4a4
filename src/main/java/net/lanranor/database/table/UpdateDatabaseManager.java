package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawEntity;

/**
 * Writes one page of content items into mTableName for one event. An item with active 0 was
 * deleted on the server and is removed; every other item is inserted or replaced.
 */
public abstract class UpdateDatabaseManager<T extends RawEntity> {

    protected String mTableName;
    protected List<T> mData;
    protected String mEventSlug;

    protected abstract void insert(T item);

    protected void delete(T item) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM " + mTableName + " WHERE _id = ? AND event_slug = ?", new Object[]{item.getId(), mEventSlug});
    }

    protected void insertOrUpdate(ContentValues contentValues) {
        AppgradeDatabase.mSqliteDatabase.insertWithOnConflict(mTableName, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Removes the attachment rows of one item (mode = its table, link = its id).
     */
    protected void deleteAttachments(String mode, long link) {
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM attachment WHERE mode = ? AND link = ? AND event_slug = ?", new Object[]{mode, link, mEventSlug});
    }

    /**
     * Adds one attachment row of the given type (thumbnail or image) per source, in list order.
     */
    protected void insertAttachments(String mode, long link, String type, List<String> sources) {
        if (sources == null) {
            return;
        }
        for (String source : sources) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("event_slug", mEventSlug);
            contentValues.put("type", type);
            contentValues.put("source", source);
            contentValues.put("mode", mode);
            contentValues.put("link", link);
            contentValues.put("sync", 1);
            AppgradeDatabase.mSqliteDatabase.insert("attachment", null, contentValues);
        }
    }

    /**
     * bindString rejects null, so a missing text is stored as an empty string.
     */
    protected static String notNull(String value) {
        return (value != null) ? value : "";
    }

    /**
     * Runs the whole page in one transaction.
     */
    public void execute() {
        if (mData == null) {
            return;
        }
        SQLiteDatabase database = AppgradeDatabase.mSqliteDatabase;
        database.beginTransaction();
        try {
            for (T item : mData) {
                if (item.getActive() == 0) {
                    delete(item);
                } else {
                    insert(item);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
