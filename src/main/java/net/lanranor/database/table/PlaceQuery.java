/*
 * Turns one page of place items into place-table rows for one event. The inherited execute runs
 * the page in one transaction, calling insert for active items and delete for items whose active
 * is 0. insert reuses one compiled INSERT OR REPLACE, so a place sent again overwrites its row by
 * _id.
 */
package net.lanranor.database.table;

import android.database.sqlite.SQLiteStatement;

import net.lanranor.database.AppgradeDatabase;
import net.lanranor.database.model.ralf.RawPlace;
import net.lanranor.database.model.ralf.RequestJson;

/**
 * Writes place rows for one event; a deleted place also loses its company links.
 */
public class PlaceQuery extends UpdateDatabaseManager<RawPlace> {

    private SQLiteStatement sqLiteStatement;

    public PlaceQuery(RequestJson<RawPlace> rawRequestJson, String eventSlug) {
        // Compiled once and reused for each item; insert's bind indexes 1 to 11 follow this column
        // order.
        sqLiteStatement = AppgradeDatabase.mSqliteDatabase.compileStatement("INSERT OR REPLACE INTO place(_id,event_slug,ext_id,type,name,info,x,y,width,height,floor) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        mTableName = "place";
        mData = rawRequestJson.content;
        mEventSlug = eventSlug;
    }

    @Override protected void insert(RawPlace place) {
        sqLiteStatement.clearBindings();
        sqLiteStatement.bindLong(1, place.getId());
        sqLiteStatement.bindString(2, mEventSlug);
        sqLiteStatement.bindString(3, notNull(place.getExtId()));
        sqLiteStatement.bindString(4, notNull(place.getType()));
        sqLiteStatement.bindString(5, notNull(place.getName()));
        sqLiteStatement.bindString(6, notNull(place.getInfo()));
        sqLiteStatement.bindLong(7, place.getX());
        sqLiteStatement.bindLong(8, place.getY());
        sqLiteStatement.bindLong(9, place.getWidth());
        sqLiteStatement.bindLong(10, place.getHeight());
        sqLiteStatement.bindLong(11, place.getFloor());
        sqLiteStatement.execute();
    }

    @Override protected void delete(RawPlace place) {
        super.delete(place);
        // After the place row is removed, its company links for this event are removed too, in the
        // same transaction.
        AppgradeDatabase.mSqliteDatabase.execSQL("DELETE FROM rel_company_place WHERE place_id = ? AND event_slug = ?", new Object[]{place.getId(), mEventSlug});
    }
}
