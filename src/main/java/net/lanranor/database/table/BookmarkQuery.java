/*
 * Writes bookmark records from a request into the bookmark table for one event. The constructor
 * keeps the request content and the event slug in inherited fields. insert maps one bookmark onto
 * column values, adding the slug and a sync value of 1. insertOrUpdate then looks for a row with
 * the same _id and event slug, updates it when one is found and inserts a new row otherwise.
 */
package net.lanranor.database.table;

import android.content.ContentValues;
import android.database.Cursor;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawBookmark;
import net.lanranor.database.model.ralf.RequestJson;

public class BookmarkQuery extends EntityUpdater<RawBookmark> {


    ContentValues contentValues;


    public BookmarkQuery(RequestJson<RawBookmark> rawRequestJson, String eventSlug) {
        mTableName = "bookmark";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override public void insert(RawBookmark bookmark) {
        // A fresh ContentValues on each call keeps the previous bookmark's values out of this one.
        contentValues = new ContentValues();

        contentValues.put("event_slug", mEventSlug);
        contentValues.put("_id", bookmark.getId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("type", bookmark.getType());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("sync", 1);
        contentValues.put("value", bookmark.getValue());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());

        insertOrUpdate(contentValues);
    }

    @Override protected void insertOrUpdate(ContentValues contentValues) {
        // _id must be present because the Long is unboxed here; insert always puts it.
        long id = contentValues.getAsLong("_id");
        final Cursor c = AppgradeDatabase.mSqliteDatabase.rawQuery("SELECT * FROM bookmark WHERE _id=? AND event_slug=?", new String[]{String.valueOf(id), mEventSlug});
        // Rows are keyed by _id together with event_slug, so the same id can be stored once per
        // event.
        if (c.getCount() > 0) {
            AppgradeDatabase.mSqliteDatabase.update(mTableName, contentValues, "_id=? AND event_slug=?", new String[]{String.valueOf(id), mEventSlug});
        } else {
            AppgradeDatabase.mSqliteDatabase.insert(mTableName, "_id", contentValues);
        }
        c.close();
    }

}
