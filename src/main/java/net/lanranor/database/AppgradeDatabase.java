/*
 * Provides the app's one shared SQLite connection and the read and write methods over its event
 * content: companies, people, sessions, products, places, bookmarks, notes, mail and menus. Most
 * methods limit rows to the slug returned by AppgradeApplication.getCurrentEventSlug(). Tables key
 * rows by (_id, event_slug), so the data of several events sits side by side in the same tables.
 * Most read methods return an open Cursor that the caller must close; the boolean and count
 * helpers close their own cursors. getInstance must run first, because its constructor opens the
 * file through the nested helper and assigns the static connection field. On that first open, the
 * helper creates the schema or migrates it step by step up to version 22.
 */
package net.lanranor.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.lanranor.AppgradeApplication;
import net.lanranor.database.version.DatabaseVersion10;
import net.lanranor.database.version.DatabaseVersion11;
import net.lanranor.database.version.DatabaseVersion12;
import net.lanranor.database.version.DatabaseVersion13;
import net.lanranor.database.version.DatabaseVersion14;
import net.lanranor.database.version.DatabaseVersion15;
import net.lanranor.database.version.DatabaseVersion16;
import net.lanranor.database.version.DatabaseVersion17;
import net.lanranor.database.version.DatabaseVersion18;
import net.lanranor.database.version.DatabaseVersion19;
import net.lanranor.database.version.DatabaseVersion20;
import net.lanranor.database.version.DatabaseVersion21;
import net.lanranor.database.version.DatabaseVersion22;
import net.lanranor.database.version.DatabaseVersion3;
import net.lanranor.database.version.DatabaseVersion4;
import net.lanranor.database.version.DatabaseVersion5;
import net.lanranor.database.version.DatabaseVersion6;
import net.lanranor.database.version.DatabaseVersion7;
import net.lanranor.database.version.DatabaseVersion8;
import net.lanranor.database.version.DatabaseVersion9;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.Interaction;
import net.lanranor.model.Note;
import net.lanranor.model.User;

/**
 * Lazily built singleton. Every instance method goes through the static mSqliteDatabase field, so
 * methods behave the same no matter which reference calls them.
 */
public class AppgradeDatabase {

    /**
     * Passed to SQLiteOpenHelper as the target schema version. When the stored version is lower,
     * onUpgrade runs each step below this number. Raising it needs a matching step in onUpgrade
     * and the same change in createAllTables.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * Set once by getInstance and never cleared, so the connection stays open for the life of the
     * process.
     */
    private static AppgradeDatabase sDatabase = null;
    /**
     * Shared, publicly reachable connection. It is null until the first getInstance call builds
     * the instance. That matters most for the static updateLastUpdateForTable, which reads this
     * field without calling getInstance itself.
     */
    public static SQLiteDatabase mSqliteDatabase;

    private AppgradeDatabase() {
        // getWritableDatabase below opens the file and, through this helper, triggers onCreate on
        // a fresh install or onUpgrade when the stored version is older.
        DatabaseHelper databaseHelper = new DatabaseHelper();
        mSqliteDatabase = databaseHelper.getWritableDatabase();
        // Write-ahead logging lets readers on other threads keep querying while a write is in
        // progress on the same connection.
        mSqliteDatabase.enableWriteAheadLogging();
    }

    /**
     * Synchronized so that two threads calling at once cannot both see null and open the database
     * twice.
     */
    public static synchronized AppgradeDatabase getInstance() {
        if (sDatabase == null)
            sDatabase = new AppgradeDatabase();
        return sDatabase;
    }

    /**
     * Convenience overload that supplies the current event slug.
     */
    public long retrieveLastUpdateForType(String type) {
        return retrieveLastUpdateForType(type, AppgradeApplication.getCurrentEventSlug());
    }

    /**
     * Returns 0 when no row exists for this type and slug. (type, event_slug) is the table's
     * primary key, so at most one row can match and moveToFirst picks it.
     */
    public long retrieveLastUpdateForType(String type, String eventSlug) {
        long lastUpdate = 0;
        Cursor cursor = mSqliteDatabase.query("updateTable", new String[]{"lastUpdate"}, "type = ? AND event_slug = ?", new String[]{type, eventSlug}, null, null, null);
        if (cursor.moveToFirst()) {
            lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
        }
        cursor.close();
        return lastUpdate;
    }

    /**
     * Returns the menu rows of one type for the current event in ascending sort order. The caller
     * owns the returned cursor.
     */
    public Cursor retrieveMenuByType(String type) {

        final String querySQL = "SELECT * FROM menu WHERE type = ? AND event_slug = ?  ORDER BY sort";

        return mSqliteDatabase.rawQuery(querySQL, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * The LEFT JOIN attaches an optional subtitle from meta. A menu with no matching meta row
     * still appears, with a null subtitle. meta's primary key is (mode, link, name, event_slug),
     * and all four are fixed by the join, so each menu gets at most one subtitle and rows are not
     * duplicated.
     */
    public Cursor retrieveHomeMenu() {

        final String querySQL = "SELECT menu.*, meta.info AS subtitle  FROM menu LEFT JOIN meta ON meta.link=menu._id AND meta.mode='menu'  AND meta.type='entity_meta'  AND meta.name='home_button_subtitle'  AND meta.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'  WHERE menu.type='home_menu'  AND menu.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'  ORDER BY sort";

        return mSqliteDatabase.rawQuery(querySQL, null);
    }

    /**
     * COUNT(*) always yields exactly one row, even when nothing matches. That is why moveToFirst
     * is not checked before getInt(0) here and in the other count helpers.
     */
    public boolean hasMenuByMode(String mode) {
        boolean hasMenu = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM menu WHERE mode = ? AND event_slug = ? ", new String[]{mode, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasMenu = true;
        cursorCount.close();
        return hasMenu;
    }

    /**
     * Returns only the columns a company list needs, ordered by name for the current event.
     */
    public Cursor retrieveAllCompanies() {
        String[] columns = new String[]{"_id", "name", "premium", "photo", "product_count"};
        String selection = "event_slug = ?";
        String[] selectionArgs = new String[]{AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("company", columns, selection, selectionArgs, null, null, "name");
    }

    /**
     * premium is an INTEGER column. SQLite applies numeric affinity to the text literal '1', so it
     * matches rows storing the integer 1.
     */
    public boolean hasAnyPremiumProduct() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasPremium = true;

        cursorCount.close();
        return hasPremium;
    }

    /**
     * Same count pattern as hasAnyPremiumProduct, applied to the company table.
     */
    public boolean hasAnyPremiumCompany() {
        boolean hasPremium = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE premium = '1' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasPremium = true;
        cursorCount.close();
        return hasPremium;
    }

    /**
     * Agenda rows of one person for the current event, in whatever order SQLite returns them,
     * since no ORDER BY is given.
     */
    public Cursor retrieveParticipantAgenda(long person_id) {
        String[] columns = new String[]{"_id", "name", "startdate", "enddate", "object_type_id"};
        String selection = "person_id = ? AND event_slug = ?";
        String[] selectionArgs = new String[]{String.valueOf(person_id), AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("participant_agenda", columns, selection, selectionArgs, null, null, null);
    }

    /**
     * Builds one SQL string from optional join fragments. A category join keeps only persons in
     * the listed categories. A like join keeps only persons who liked the given interaction. A
     * favorite join either filters to favorites or just exposes a favorite column. queryComplement
     * is inserted verbatim right after the type condition, so it has to be empty or start with a
     * connector such as AND.
     */
    public Cursor retrieveAllPersonsByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds, Interaction interaction) {
        // categoryIds is a comma-separated id list placed inside IN (...) as is, for example
        // "3,7". A person in both categories joins twice; the GROUP BY further down folds that
        // back into one row.
        String categoryQuery = TextUtils.isEmpty(categoryIds) ? "" : " INNER JOIN categoryRelation ON categoryRelation.link=person._id AND categoryRelation.mode = 'person' AND categoryRelation.category_id IN ( " + categoryIds + " )  AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        // Skipped when there is no interaction or its id is 0. The entity name is escaped as a SQL
        // string literal, and the numeric id is appended directly.
        String likeQuery = interaction == null || interaction.getId() == 0 ? "" : " INNER JOIN bookmark ON bookmark.from_person=person._id AND bookmark.mode=" + DatabaseUtils.sqlEscapeString(String.valueOf(interaction.getEntity())) + " AND bookmark.type='like' AND bookmark.link=" + interaction.getId() + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        // With showOnlyFavorite, the INNER JOIN drops persons lacking a favorite bookmark of value
        // 1. Otherwise the LEFT JOIN keeps every person, and the favorite column is 1 or null.
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite + " ON person._id=" + bookmarkTableNameFavorite + ".link AND " + bookmarkTableNameFavorite + ".mode='person'  AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".value = 1  AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // GROUP BY person._id removes duplicates created by the joins. COLLATE LOCALIZED sorts
        // names using the device locale's collation as provided by Android's SQLite.
        final String querySQL = "SELECT person.*, " + bookmarkTableNameFavorite + ".value AS favorite FROM person" //
                + categoryQuery //
                + likeQuery //
                + bookmarksQueryFavorite //
                + " WHERE person.type = " + DatabaseUtils.sqlEscapeString(type) + " " + queryComplement //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY person._id" //
                + " ORDER BY person.name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(querySQL, null);
    }

    /**
     * The varargs are bound to any ? placeholders that the caller puts in queryComplement or
     * categoryIds. type itself is escaped inline and does not use a placeholder. The image
     * attachment join adds a source column, and the GROUP BY keeps one row per subevent even when
     * it has several images.
     */
    public Cursor retrieveAllSubeventByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds, String... args) {
        String categoryQuery = TextUtils.isEmpty(categoryIds) ? "" : " INNER JOIN categoryRelation ON categoryRelation.link=subevent._id AND categoryRelation.mode = 'subevent' AND categoryRelation.category_id IN ( " + categoryIds + " )  AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite + " ON subevent._id=" + bookmarkTableNameFavorite + ".link AND " + bookmarkTableNameFavorite + ".mode='subevent'  AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".value = 1  AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // pub_time is compared with the current time in seconds, so subevents with a future
        // publication time are hidden. user_level 0 is visible to everyone. Otherwise the row
        // shows when its bits overlap User.getPremium(): for example, level 2 with premium 3 gives
        // 2 & 3 = 2, which is shown, while premium 1 gives 0, which is hidden.
        final String querySQL = "SELECT subevent.*, attachment.source, " + bookmarkTableNameFavorite + ".value AS favorite FROM subevent" //
                + categoryQuery //
                + bookmarksQueryFavorite //
                + " LEFT JOIN attachment ON  attachment.link = subevent._id AND attachment.type = 'image' AND attachment.mode = 'subevent' AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE subevent.type = " + DatabaseUtils.sqlEscapeString(type) + " " + queryComplement //
                + " AND subevent.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000 //
                + " AND (subevent.user_level = 0 " //
                + " OR subevent.user_level & " + User.getPremium() + ")" //
                + " GROUP BY subevent._id" //
                + " ORDER BY subevent.start_time ASC, subevent.name ASC";

        return mSqliteDatabase.rawQuery(querySQL, args);
    }

    /**
     * True when at least one subevent of this type is already published and has an end_time before
     * now, both measured in epoch seconds. Each condition reads the clock separately; the two
     * readings can differ by a few milliseconds, which the division to seconds usually absorbs.
     */
    public boolean hasAnyPastSubeventByType(String type) {
        final String querySQL = "SELECT subevent.* " //
                + " FROM subevent" //
                + " WHERE subevent.type = ? " //
                + " AND subevent.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " AND subevent.pub_time < " + Calendar.getInstance().getTimeInMillis() / 1000 //
                + " AND subevent.end_time < " + Calendar.getInstance().getTimeInMillis() / 1000;

        Cursor cursor = mSqliteDatabase.rawQuery(querySQL, new String[]{type});
        // getCount walks the whole result. The query selects full rows only to learn whether any
        // exist.
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * Adds three LEFT JOIN fragments. note_relation_link is non-null when a note is linked to the
     * company. favorite and visited are 1 or null, taken from their bookmark rows. Only the
     * favorite join switches to INNER when showOnlyFavorite is set; the visited join never
     * filters.
     */
    public Cursor retrieveAllCompaniesByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds) {
        String categoryQuery = TextUtils.isEmpty(categoryIds) ? "" : " INNER JOIN categoryRelation ON  categoryRelation.link=company._id AND categoryRelation.mode= 'company' AND categoryRelation.category_id IN ( " + categoryIds + " )  AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite + " ON " + bookmarkTableNameFavorite + ".link=company._id AND " + bookmarkTableNameFavorite + ".mode='company'  AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".value =1  AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String bookmarkTableNameVisited = "bookmarkvisited";
        String bookmarksQueryVisit = "LEFT JOIN bookmark AS " + bookmarkTableNameVisited + " ON  " + bookmarkTableNameVisited + ".link=company._id AND " + bookmarkTableNameVisited + ".mode='company'  AND " + bookmarkTableNameVisited + ".type = 'visited' AND " + bookmarkTableNameVisited + ".value =1  AND " + bookmarkTableNameVisited + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String notesQuery = " LEFT JOIN note_relation ON  note_relation.link=company._id AND note_relation.mode ='company'  AND note_relation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        // Several notes or several category matches per company multiply rows, and the GROUP BY
        // collapses them back to one per company.
        final String querySQL = "SELECT company.*, note_relation.link AS note_relation_link, " + bookmarkTableNameFavorite + ".value AS favorite, " + bookmarkTableNameVisited + ".value AS visited " //
                + " FROM company" //
                + categoryQuery //
                + notesQuery //
                + bookmarksQueryFavorite //
                + bookmarksQueryVisit //
                + " WHERE company.type = " + DatabaseUtils.sqlEscapeString(type) + " " + queryComplement //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY company._id" //
                + " ORDER BY company.name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(querySQL, null);
    }

    /**
     * Place ids of stands held by favorited companies. There is no GROUP BY, so a place shared by
     * two favorite companies appears twice. bookmark.value is a TEXT column, hence the quoted '1'.
     */
    public Cursor retrieveAllFavoriteCompaniesWithPlace() {
        final String querySQL = "SELECT place._id" //
                + " FROM place" //

                + " INNER JOIN rel_company_place" //
                + " ON  rel_company_place.place_id=place._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " INNER JOIN bookmark" //
                + " ON  bookmark.link=rel_company_place.company_id" //
                + " AND bookmark.mode = 'company' " //
                + " AND bookmark.type = 'favorite' " //
                + " AND bookmark.value = '1' " //
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(querySQL, null);
    }

    /**
     * Same shape as retrieveAllFavoriteCompaniesWithPlace, but it reads 'visited' bookmarks
     * instead of 'favorite'.
     */
    public Cursor retrieveAllVisitedCompaniesWithPlace() {
        final String querySQL = "SELECT place._id" //
                + " FROM place" //

                + " INNER JOIN rel_company_place" //
                + " ON  rel_company_place.place_id=place._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " INNER JOIN bookmark" //
                + " ON  bookmark.link=rel_company_place.company_id" //
                + " AND bookmark.mode = 'company' " //
                + " AND bookmark.type = 'visited' " //
                + " AND bookmark.value = '1' " //
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(querySQL, null);
    }

    /**
     * Both joins are LEFT, so a company without a stand is still returned with null place columns.
     * A company with several stands yields one row per stand.
     */
    public Cursor retrieveCompanyById(long company_id) {
        final String rawQuery = "SELECT company.*, place.name AS place_name, place._id AS place__id" //
                + " FROM company" //
                + " LEFT JOIN rel_company_place" //
                + " ON  rel_company_place.company_id=company._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN place" //
                + " ON  place._id=rel_company_place.place_id" //
                + " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE company._id= ? AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(company_id)});
    }

    /**
     * entity.getEntity() serves as the bookmark mode. Only bookmarks whose value is 1 are
     * returned, whatever their type.
     */
    public Cursor retrieveBookmarkByEntityId(Entity entity) {
        final String rawQuery = "SELECT * FROM bookmark" //
                + " WHERE link = ?" //
                + " AND mode = ?" //
                + " AND value = 1" //
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getId()), String.valueOf(entity.getEntity())});
    }

    /**
     * The INNER JOIN on person drops comments whose author has no person row in this event. Active
     * comments come back oldest first by pub_date.
     */
    public Cursor retrieveCommentsByEntityId(Entity entity) {
        final String rawQuery = "SELECT bookmark.*,person.name AS person_name,person.photo AS person_photo" //
                + " FROM bookmark" //
                + " INNER JOIN person" //
                + " ON  person._id=bookmark.from_person" //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE bookmark.link = ?" //
                + " AND bookmark.mode = ?" //
                + " AND bookmark.active='1'" //
                + " AND bookmark.type='comment'" //
                + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY pub_date";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{String.valueOf(entity.getId()), String.valueOf(entity.getEntity())});
    }

    /**
     * Finds the row by its natural key (mode, link, type, from_person, event) rather than by _id,
     * and rewrites every column, including _id. event_slug is not in the values, so the row keeps
     * its slug. If no row matches, nothing changes and nothing reports it.
     */
    public void updateBookmark(Bookmark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", bookmark.getId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());

        mSqliteDatabase.update("bookmark", contentValues, "mode=?  AND link=?  AND type =? AND from_person =? AND event_slug =?", new String[]{bookmark.getMode(), bookmark.getLink(), bookmark.getType(), String.valueOf(bookmark.getFromPerson()), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * SQLiteDatabase.insert returns -1 on failure, otherwise the new rowid. In the schema built by
     * createAllTables, bookmark declares no primary key, so that rowid is not the _id column.
     * Nothing here prevents a second row with the same natural key.
     */
    public long createBookmark(Bookmark bookmark) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", bookmark.getId());
        contentValues.put("ext_id", bookmark.getExtId());
        contentValues.put("active", bookmark.getActive());
        contentValues.put("name", bookmark.getName());
        contentValues.put("info", bookmark.getInfo());
        contentValues.put("value", bookmark.getValue());
        contentValues.put("mode", bookmark.getMode());
        contentValues.put("link", bookmark.getLink());
        contentValues.put("type", bookmark.getType());
        contentValues.put("sync", bookmark.isSynced());
        contentValues.put("last_update", bookmark.getLastUpdate());
        contentValues.put("from_person", bookmark.getFromPerson());
        contentValues.put("pub_date", bookmark.getPubDate());
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        return mSqliteDatabase.insert("bookmark", "_id", contentValues);
    }

    /**
     * A nonzero id deletes by _id. An id of 0 falls back to the same natural key that
     * updateBookmark uses, so rows that were never given an id can still be removed.
     */
    public void deleteBookmark(Bookmark bookmark) {
        final String query;
        final Object[] bindArgs;
        if (bookmark.getId() != 0) {
            query = "DELETE FROM bookmark WHERE _id=" + bookmark.getId() + " AND event_slug = ?";
            bindArgs = new Object[]{AppgradeApplication.getCurrentEventSlug()};
        } else {
            query = "DELETE FROM bookmark WHERE mode = ? AND link = ? AND type = ? AND from_person = ? AND event_slug = ?";
            bindArgs = new Object[]{bookmark.getMode(), bookmark.getLink(), bookmark.getType(), String.valueOf(bookmark.getFromPerson()), AppgradeApplication.getCurrentEventSlug()};
        }
        mSqliteDatabase.execSQL(query, bindArgs);
    }

    /**
     * bookmark_count's primary key is (type, mode, link, event_slug), so CONFLICT_REPLACE acts as
     * an upsert. Calling with count 4 and then count 5 for the same key leaves one row holding 5.
     */
    public void updateBookmarkCount(String type, String mode, String link, int count) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("type", type);
        contentValues.put("mode", mode);
        contentValues.put("link", link);
        contentValues.put("count", count);

        mSqliteDatabase.insertWithOnConflict("bookmark_count", "mode", contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The query is wrapped in % wildcards for a substring match on search_ascii. Any % or _ inside
     * the query also act as wildcards. SQLite's LIKE ignores case only for ASCII letters.
     */
    public Cursor getCompaniesMatches(String query) {
        String selection = "search_ascii LIKE ? AND event_slug = ?";
        String[] selectionArgs = new String[]{"%" + query + "%", AppgradeApplication.getCurrentEventSlug()};
        return mSqliteDatabase.query("company", // Table to query
                new String[]{"_id", "name"},   // columns to return
                selection,                // columns for the WHERE clause
                selectionArgs,                 // values for the WHERE clause
                null,              // don't group the rows
                null,               // don't filter by row groups
                "name"              // sort order
        );
    }

    /**
     * Names and ids of companies linked to one stand. The place id is quoted; SQLite still
     * compares it numerically because of the column's INTEGER affinity.
     */
    public Cursor retrieveCompanyByStandId(long stand_id) {
        final String query = "SELECT company.name, company._id" //
                + " FROM company" //
                + " INNER JOIN rel_company_place" //
                + " ON  rel_company_place.company_id=company._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " INNER JOIN place" //
                + " ON  place._id=rel_company_place.place_id" //
                + " AND place._id='" + stand_id + "' " //
                + " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * INNER joins keep only companies with at least one stand. GROUP BY folds companies with
     * several stands into one row, whose place__id comes from one of the matched stands.
     */
    public Cursor retrieveCompaniesWithPlaces() {
        final String rawQuery = "SELECT company.*, place._id AS place__id" //
                + " FROM company" //
                + " INNER JOIN rel_company_place" //
                + " ON  rel_company_place.company_id=company._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " INNER JOIN place" //
                + " ON  place._id=rel_company_place.place_id" //
                + " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY company._id ORDER BY name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Returns the link column of floorplan menu entries for the current event.
     */
    public Cursor retrieveFloorplanType() {
        final String rawQuery = "SELECT link FROM menu WHERE mode = 'floorplan' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reads the floorplan background image URL from the entity_meta row named background_image.
     */
    public Cursor retrieveFloorplanImageUrl() {
        final String queryText = "SELECT info FROM meta WHERE name='background_image' AND type='entity_meta' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Categories attached to one entity, where entityTable is the relation mode and entityId is
     * appended to the SQL. GROUP BY removes duplicate relation rows, and results are ordered by
     * category name.
     */
    public Cursor retrieveCategoryByEntityId(String entityTable, long entityId) {
        final String queryText = "SELECT category.*  FROM category INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id AND categoryRelation.mode= ? AND categoryRelation.link = " + entityId + " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' GROUP BY category._id ORDER BY category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityTable});
    }

    /**
     * entityName plays two roles. It is the table name pasted into the JOIN, so it must name an
     * existing table with _id and type columns. It is also the bound relation mode. The result is
     * every category used by entities of that table and type.
     */
    public Cursor retrieveCategoryByEntity(String entityName, String entityType) {
        final String queryText = "SELECT category.*  FROM category" //
                + " INNER JOIN categoryRelation ON  categoryRelation.category_id" //
                + " = category._id AND categoryRelation.mode= ? " //
                + " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " INNER JOIN " + entityName + " ON  " + entityName + "._id=categoryRelation.link" //
                + " AND " + entityName + ".type= ? " //
                + " WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' GROUP BY category._id ORDER BY category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityName, entityType});
    }

    /**
     * Only _id and name are returned, for the single matching place in the current event.
     */
    public Cursor retrievePlaceById(long place_id) {
        final String[] columns = new String[]{"_id", "name"};
        final String selection = "_id = ? AND event_slug = ?";
        final String[] selectionArgs = new String[]{String.valueOf(place_id), AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("place", columns, selection, selectionArgs, null, null, null);

    }

    /**
     * Every stand of one company, with the company's own place label added under an aliased
     * column.
     */
    public Cursor retrievePlaceByCompanyId(long companyId) {
        final String queryText = "SELECT place.*, company.company_place_name AS company_company_place_name" //
                + " FROM place" //
                + " INNER JOIN rel_company_place" //
                + " ON  rel_company_place.place_id=place._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " INNER JOIN company" //
                + " ON  company._id=rel_company_place.company_id" //
                + " AND company._id=" + companyId //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Places whose type is not 'floor', each with an optional company. The LEFT joins keep
     * unassigned stands with null company columns. GROUP BY keeps one row per place, even when
     * several companies share it.
     */
    public Cursor retrieveAllStands() {
        final String queryText = "SELECT place.*, company._id AS company__id, company.name AS company_name" //
                + " FROM place" //
                + " LEFT JOIN rel_company_place ON  rel_company_place.place_id=place._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN company" //
                + " ON  company._id=rel_company_place.company_id" //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE place.type != 'floor'" //
                + " AND   place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY place._id";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the places of one type for the current event with the columns _id, name, info and
     * floor.
     */
    public Cursor retrievePlaceByType(String type) {
        final String[] columns = new String[]{"_id", "name", "info", "floor"};
        final String selection = "type = ? AND event_slug= ?";
        final String[] selectionArgs = new String[]{type, AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("place", // Table to query
                columns,      // columns to return
                selection,    // columns for the WHERE clause
                selectionArgs, null, null, null);
    }

    /**
     * Like retrieveAllVisibleServicesName, but narrowed to one info value.
     */
    public Cursor retrievePlaceByTypeAndInfo(String type, String info) {
        final String[] columns = new String[]{"_id", "name", "info", "floor"};
        final String selection = "type = ? AND info = ? AND event_slug = ?";
        final String[] selectionArgs = new String[]{type, info, AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("place", // Table to query
                columns,      // columns to return
                selection,    // columns for the WHERE clause
                selectionArgs, null, null, null);
    }

    /**
     * Service places are every type except the structural ones listed. Grouping by (type, info)
     * returns one row per distinct service label, and rows with a null info are skipped.
     */
    public Cursor retrieveAllVisibleServicesName() {
        final String rawQuery = "SELECT * FROM place WHERE type NOT IN ('wall','stand','hidden_wall', 'floor')  AND info IS NOT NULL  AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' GROUP BY type, info ORDER BY info";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Reuses the service query and only checks whether it returned any rows.
     */
    public boolean hasAnyVisibleService() {
        final Cursor cursor = retrieveAllVisibleServicesName();
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * True when the current event has at least one company row.
     */
    public boolean hasExhibitors() {
        boolean hasExhibitors = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM company WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasExhibitors = true;

        cursorCount.close();
        return hasExhibitors;
    }

    /**
     * LIMIT 1 stops at the first company linked to a place, so getCount is 0 or 1.
     */
    public boolean hasExhibitorsWithStands() {
        final String queryText = "SELECT company._id AS company__id" //
                + " FROM place" //
                + " JOIN rel_company_place ON  rel_company_place.place_id=place._id" //
                + " AND rel_company_place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " JOIN company" //
                + " ON  company._id=rel_company_place.company_id" //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LIMIT 1";

        final Cursor cursor = mSqliteDatabase.rawQuery(queryText, null);
        boolean hasRows = cursor.getCount() > 0;
        cursor.close();
        return hasRows;
    }

    /**
     * One row with the largest x, y, height and width over all places of the event. The maxima are
     * taken independently and may come from different places. They are null when the event has no
     * places.
     */
    public Cursor retrieveMapMaxSize() {
        final String queryText = "SELECT MAX(x) AS MAX_X, MAX(y) AS MAX_Y, MAX(height) AS MAX_HEIGHT, MAX(width) AS MAX_WIDTH  FROM place WHERE place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the single advertisement with this id in the current event.
     */
    public Cursor retrieveAdvertisementById(long id) {
        final String[] columns = new String[]{"_id", "type", "link", "mode", "photo"};
        final String where = "_id = ? AND event_slug= ?";

        return mSqliteDatabase.query("advertisement", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Advertisements of one type for the current event, in unspecified order.
     */
    public Cursor retrieveAdvertisementsByType(String type) {
        final String[] columns = new String[]{"_id", "type", "link", "mode", "photo"};
        final String where = "type = ? AND event_slug= ?";

        return mSqliteDatabase.query("advertisement", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                new String[]{type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * The thumbnail join exposes attachment.source. Categories and favorites work as in
     * retrieveAllPersonsByType, and GROUP BY keeps one row per product when several thumbnails or
     * categories match.
     */
    public Cursor retrieveAllProducts(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds) {
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String favoriteJoinType = showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ";
        String bookmarksQueryFavorite = favoriteJoinType + "bookmark AS " + bookmarkTableNameFavorite + " ON  " + bookmarkTableNameFavorite + ".link=product._id AND " + bookmarkTableNameFavorite + ".mode='product'  AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".value =1  AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String categoryQuery = TextUtils.isEmpty(categoryIds) ? "" : " INNER JOIN categoryRelation ON  categoryRelation.link=product._id AND categoryRelation.mode= 'product' AND categoryRelation.category_id IN ( " + categoryIds + " )  AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        final String queryText = "SELECT product.*, attachment.source, " + bookmarkTableNameFavorite + ".value AS favorite FROM product" //
                + " LEFT JOIN attachment" //
                + " ON  attachment.link = product._id" //
                + " AND attachment.type = 'thumbnail' AND attachment.mode = 'product' AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + categoryQuery //
                + bookmarksQueryFavorite //
                + " WHERE product.type =" + DatabaseUtils.sqlEscapeString(type) + " " + queryComplement //
                + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY product._id" //
                + " ORDER BY product.name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * One product with its thumbnail, owning company and place, each through a LEFT JOIN. A
     * product without a company or place still comes back, with nulls in those columns.
     */
    public Cursor retrieveProductById(long product_id) {
        final String queryText = "SELECT product.*, attachment.source,company.name AS company_name, company._id AS company__id, company.company_place_name AS company_company_place_name, company.photo AS company_photo, place.name AS place_name, place._id AS place__id" //
                + " FROM product" //
                + " LEFT JOIN attachment" //
                + " ON  attachment.link=product._id" //
                + " AND attachment.type = 'thumbnail'" //
                + " AND attachment.mode = 'product' " //
                + " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN company" //
                + " ON  company._id=product.company" //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN place" //
                + " ON  place._id=product.place" //
                + " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE product._id=" + product_id //
                + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Attachment sources of one type for a product. Rows with an empty source are excluded.
     */
    public Cursor retrieveAttachmentsByProductId(long product_id, String attachment_type) {
        final String[] columns = new String[]{"source"};
        final String where = "link=? AND mode=? AND type =? AND source <> '' AND event_slug = ?";

        return mSqliteDatabase.query("attachment", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                new String[]{String.valueOf(product_id), "product", attachment_type, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Returns every non-empty attachment of an entity together with its type, so callers can tell
     * images from other kinds.
     */
    public Cursor retrieveAttachmentsByEntityId(String entityName, long entityId) {
        final String[] columns = new String[]{"source", "type"};
        final String where = "link=? AND mode=? AND source <> '' AND event_slug = ?";

        return mSqliteDatabase.query("attachment", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                new String[]{String.valueOf(entityId), entityName, AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Counts all products of the current event; true when the count is above zero.
     */
    public boolean hasAnyProduct() {
        final Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE event_slug = ?", new String[]{AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        boolean hasRows = cursorCount.getInt(0) > 0;
        cursorCount.close();
        return hasRows;
    }

    /**
     * company is quoted here, but the column's INTEGER affinity makes the comparison numeric.
     */
    public boolean hasProducts(long company_id) {
        boolean hasProducts = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM product WHERE company = '" + company_id + "' AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasProducts = true;

        cursorCount.close();
        return hasProducts;
    }

    /**
     * True when at least one person of the given type exists for the current event.
     */
    public boolean hasPersonsByType(String type) {
        boolean hasPersons = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM person WHERE type = ? AND event_slug = ?", new String[]{type, AppgradeApplication.getCurrentEventSlug()});
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasPersons = true;
        cursorCount.close();
        return hasPersons;
    }

    /**
     * True when the current event has any subevent, whatever its type or publication time.
     */
    public boolean hasSubevents() {
        boolean hasSubevent = false;
        Cursor cursorCount = mSqliteDatabase.rawQuery("SELECT COUNT(*) FROM subevent WHERE event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'", null);
        cursorCount.moveToFirst();
        if (cursorCount.getInt(0) > 0)
            hasSubevent = true;
        cursorCount.close();
        return hasSubevent;
    }

    /**
     * Uses two separate category joins. The first, only when categoryIds is set, filters rows. The
     * second, aliased categoryRelation2 and category2, is always a LEFT JOIN that supplies a
     * category name. So a session filtered on category 3 can still show the name of another of its
     * categories, since GROUP BY keeps one of the joined rows.
     */
    public Cursor retrieveAllOnGoingsByType(String type, String queryComplement, boolean showOnlyFavorite, String categoryIds) {
        String categoryQuery = TextUtils.isEmpty(categoryIds) ? "" : " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' AND categoryRelation.category_id IN ( " + categoryIds + " )  AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String bookmarkTableNameFavorite = "bookmarkfavorite";
        String bookmarksQueryFavorite = (showOnlyFavorite ? " INNER JOIN " : " LEFT JOIN ") + "bookmark AS " + bookmarkTableNameFavorite + " ON  " + bookmarkTableNameFavorite + ".link=ongoing._id AND " + bookmarkTableNameFavorite + ".mode='ongoing'  AND " + bookmarkTableNameFavorite + ".type = 'favorite' AND " + bookmarkTableNameFavorite + ".value =1  AND " + bookmarkTableNameFavorite + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String categoryRelationTableName = "categoryRelation2";
        String categoryTableName = "category2";
        String categoryRelationTable = " LEFT JOIN categoryRelation AS " + categoryRelationTableName + " ON  " + categoryRelationTableName + ".mode = 'ongoing' AND " + categoryRelationTableName + ".link = ongoing._id AND " + categoryRelationTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LEFT JOIN category AS " + categoryTableName + " ON  " + categoryTableName + "._id = " + categoryRelationTableName + ".category_id AND " + categoryTableName + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        final String queryText = "SELECT ongoing.* , " + bookmarkTableNameFavorite + ".value AS favorite, " + categoryTableName + ".name AS category FROM ongoing" //
                + categoryQuery //
                + bookmarksQueryFavorite //
                + categoryRelationTable //
                + " WHERE ongoing.type = " + DatabaseUtils.sqlEscapeString(type) + " " + queryComplement //
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY ongoing._id" //
                + " ORDER BY ongoing.startdate ASC, ongoing.name ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Both modes require startdate <= currentDate and enddate >= endDate; the second mode also
     * requires enddate < currentDate. With currentDate 1000 and endDate 500, a session running 400
     * to 700 matches only the second mode, while one running 900 to 1200 matches only the first.
     */
    public Cursor retrieveOnGoingSessionsByTime(Long currentDate, Long endDate, boolean isOnGoingSession) {
        String filterQuery;
        if (isOnGoingSession)
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate;
        else
            filterQuery = " WHERE ongoing.startdate <= " + currentDate + " AND ongoing.enddate >= " + endDate + " AND ongoing.enddate < " + currentDate;

        // The INNER JOIN on meta keeps only sessions that have a question_enable flag set to '1'.
        String metaTable = " INNER JOIN meta ON  meta.mode = 'ongoing' AND meta.link = ongoing._id AND meta.name = 'question_enable' AND meta.info = '1'  AND meta.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        // Correlated subquery: for each session it counts questions with status 2 or 3. The next
        // subquery counts those with status 0 the same way.
        String questionCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing' AND (question.status= 2   OR  question.status= 3) AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        String questionPendingCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing' AND question.status= 0 AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        // There is no GROUP BY in this query, so a session linked to several categories appears
        // once per category.
        String categoryRelationTable = " LEFT JOIN categoryRelation ON  categoryRelation.mode = 'ongoing' AND categoryRelation.link = ongoing._id AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LEFT JOIN category ON  category._id = categoryRelation.category_id AND category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        final String queryText = "SELECT ongoing._id,ongoing.name,ongoing.startdate,ongoing.enddate,category.name AS category," //
                + "  ( " + questionCount + " ) as question_count ," //
                + "  ( " + questionPendingCount + " ) as question_count_pending " //
                + " FROM ongoing" //
                + categoryRelationTable //
                + metaTable //
                + filterQuery //
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY ongoing.startdate";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Questions for one session and status, with their like and comment totals from
     * bookmark_count. bookmark_value and bookmark__id come from the current participant's own
     * like, if any. The INNER JOIN on person drops questions without a known author. Results are
     * sorted by likes, then comments, then newest first.
     */
    public Cursor retrieveQuestionsByOnGoingId(Long onGoingId, int status) {
        final String queryText = "SELECT question._id,question.from_person,question.info,question.status,person.name,like_count.count AS like, comment_count.count AS comment," //
                + " bookmark.value AS bookmark_value" //
                + ", bookmark._id AS bookmark__id" //
                + " FROM question" //
                + " INNER JOIN person ON  person._id = question.from_person AND person.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN bookmark_count AS like_count " //
                + " ON  like_count.link = question._id AND like_count.mode = 'question' AND like_count.type = 'like'  AND like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN bookmark_count AS comment_count " //
                + " ON  comment_count.link = question._id AND comment_count.mode = 'question' AND comment_count.type = 'comment' AND comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN bookmark" //
                + " ON  bookmark.link=question._id AND bookmark.mode = 'question' AND bookmark.type = 'like' AND bookmark.from_person = " + User.getParticipantId() + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE question.link = '" + onGoingId + "'" //
                + "  AND  question.mode = 'ongoing' AND question.status= " + status //
                + " AND  question.event_slug= '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY question._id" //
                + " ORDER BY like DESC, comment DESC, question.pub_date DESC ";

        return mSqliteDatabase.rawQuery(queryText, null);
    }


    /**
     * entity is both the table name written into the SQL and the bookmark mode bound three times,
     * once per join. It therefore has to name a table with _id and event_slug columns.
     */
    public Cursor retrieveInteractionEntityById(String entity, long id) {
        final String rawQuery = "SELECT " + entity + ".*, like_count.count AS like_count, comment_count.count AS comment_count, bookmark.value AS bookmark_value, bookmark._id AS bookmark__id FROM " + entity //
                + " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = " + entity + "._id AND like_count.mode = ? AND like_count.type = 'like'  AND like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = " + entity + "._id AND comment_count.mode = ? AND comment_count.type = 'comment' AND comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " LEFT JOIN bookmark ON  bookmark.link=" + entity + "._id AND bookmark.mode = ? AND bookmark.type = 'like' AND bookmark.from_person = " + User.getParticipantId() + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE " + entity + "._id=" + id + " AND " + entity + ".event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{entity, entity, entity});
    }

    /**
     * Returns one row per local calendar day that has sessions, using each day's earliest
     * startdate as reached by the ORDER BY. The stringQuery text is pasted after the type
     * condition and so needs its own leading connector.
     */
    public Cursor retrieveOnGoingsDatesByType(String type, String stringQuery, long categoryId) {
        String categoryQuery = "";
        // A categoryId of 0 means no category filter.
        if (categoryId != 0) {
            categoryQuery = " INNER JOIN categoryRelation ON  categoryRelation.link=ongoing._id AND categoryRelation.mode= 'ongoing' AND categoryRelation.category_id= " + categoryId + " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        }

        // Groups sessions by local calendar day
        final String queryText = "SELECT " //
                + "ongoing.startdate," //
                + "  strftime('%Y-%m-%d', datetime(ongoing.startdate + " + TimeZone.getDefault().getRawOffset() + "/1000, 'unixepoch')) AS days " //
                + " FROM ongoing" //
                + categoryQuery //
                + " WHERE ongoing.type = " + DatabaseUtils.sqlEscapeString(type) + " " //
                + stringQuery //
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " GROUP BY days" //
                + "  ORDER BY ongoing.startdate ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Counts sessions of this type whose enddate is after now, in epoch seconds. The count query
     * always returns one row, so the column lookup cannot find an empty cursor.
     */
    public int retrieveNextOnGoingsByType(String type) {
        final String queryText = "SELECT count(*) as count" + "  FROM ongoing WHERE enddate > " + Calendar.getInstance().getTimeInMillis() / 1000 //
                + " AND type = ?" //
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY enddate DESC";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type});
        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /**
     * Mirror of retrieveNextOnGoingsByType with enddate before now. A session ending exactly at
     * the current second is counted by neither.
     */
    public int retrievePastOnGoingsByType(String type) {
        final String queryText = "SELECT count(*) as count" + "  FROM ongoing WHERE enddate < " + Calendar.getInstance().getTimeInMillis() / 1000 //
                + " AND type = ?" //
                + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY enddate DESC";

        Cursor cursor = mSqliteDatabase.rawQuery(queryText, new String[]{type});
        cursor.moveToFirst();

        int count = cursor.getInt(cursor.getColumnIndex("count"));
        cursor.close();
        return count;
    }

    /**
     * A single session with its place and company names through LEFT joins, plus the count of
     * questions in status 2 or 3.
     */
    public Cursor retrieveOnGoingById(long ongoing_id) {
        final String questionCount = " SELECT COUNT(_id) FROM question WHERE  question.link = ongoing._id AND question.mode = 'ongoing' AND (question.status= 2   OR  question.status= 3) AND question.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";
        final String query = "SELECT ongoing.*, place.name AS place_name, place._id AS place__id, company.name AS company_name, company.photo AS company_photo, " //
                + " ( " + questionCount + " ) as question_count " //
                + " FROM ongoing" //

                + " LEFT JOIN place" //
                + " ON  place._id=ongoing.place" //
                + " AND place.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " LEFT JOIN company" //
                + " ON  company._id=ongoing.company" //
                + " AND company.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //

                + " WHERE ongoing._id=" + ongoing_id //
                + " AND ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * tableName can be any table with _id, event_slug and alarm columns. true stores 1 and false
     * stores 0.
     */
    public void updateAlarmByEntityId(String tableName, long entity_id, boolean isChecked) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("alarm", isChecked ? 1 : 0);

        mSqliteDatabase.update(tableName, contentValues, "_id = ? AND event_slug = ?", new String[]{String.valueOf(entity_id), AppgradeApplication.getCurrentEventSlug()});
    }


    /**
     * Sessions linked to one person through rel_ongoing_person, in ascending start order.
     */
    public Cursor retrieveOnGoingsByPersonId(long person_id) {
        final String queryText = "SELECT ongoing.*  FROM ongoing" //
                + " INNER JOIN rel_ongoing_person ON  rel_ongoing_person.ongoing_id = ongoing._id AND rel_ongoing_person.person_id = " + person_id + " AND rel_ongoing_person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE ongoing.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY ongoing.startdate ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * A mail counts as unread while its readdate is the text '0', and appointments are left out.
     * The INNER JOIN on person means mail from senders missing in this event's person table is not
     * counted.
     */
    public int countUnreadMailsWithPerson(long my_participant_id) {
        final String rawQuery = "SELECT mail.*  FROM mail" //
                + " INNER JOIN person" //
                + " ON  person._id = mail.from_person" //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE mail.type != 'appointment' AND mail.to_person=" + my_participant_id + " AND mail.readdate == '0' AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * currentDate is in milliseconds and divided by 1000 to compare with the seconds stored in
     * enddate. Only appointments, and meetings with status 1, that end after that moment are
     * counted.
     */
    public int countMeetingAppointmentWithPerson(long my_participant_id, long currentDate) {
        final String rawQuery = "SELECT mail.*   FROM mail" //
                + " INNER JOIN person" //
                + " ON  person._id = mail.from_person" //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE (" //
                + "mail.type == 'appointment'" //
                + " OR (mail.type == 'meeting'" //
                + " AND mail.status == 1" //
                + ")" //
                + ") " //
                + " AND mail.to_person=" + my_participant_id //
                + " AND mail.enddate > " + currentDate / 1000 //
                + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        Cursor cursor = mSqliteDatabase.rawQuery(rawQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Received mail from known senders, excluding appointments, newest first by createddate.
     */
    public Cursor retrieveInboxMailsWithPerson(long my_participant_id) {
        final String rawQuery = "SELECT mail.*, person.name AS person_name" //
                + " FROM mail" //
                + " INNER JOIN person" //
                + " ON  person._id = mail.from_person" //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE mail.type != 'appointment' AND mail.to_person=" + my_participant_id //
                + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY mail.createddate DESC ";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * For sent mail the person join is on to_person, so person_name is the recipient.
     */
    public Cursor retrieveSentMailsWithPerson(long my_participant_id) {
        final String rawQuery = "SELECT mail._id, mail.name, mail.createddate, mail.status, mail.from_person, mail.to_person, mail.readdate, mail.type, person.name AS person_name" //
                + " FROM mail" //
                + " INNER JOIN person" //
                + " ON  person._id = mail.to_person" //
                + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE mail.type != 'appointment'" //
                + " AND mail.from_person=" + my_participant_id //
                + " AND mail.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY mail.createddate DESC ";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Removes every mail row of the current event.
     */
    public void deleteAllMails() {
        mSqliteDatabase.delete("mail", "event_slug = ?", new String[]{AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Appointments of any status, plus meetings with status 1 or 0.
     */
    public Cursor retrieveMeetingsAndAppointments() {
        final String[] columns = new String[]{"_id", "name", "info", "type", "startdate", "enddate", "readdate", "status", "local", "alarm", "to_person", "from_person", "ext_id"};
        final String where = "(type = ? OR ( type = ? AND status in (?,?))) AND event_slug = ?";

        return mSqliteDatabase.query("mail", columns, where, new String[]{"appointment", "meeting", String.valueOf(1), String.valueOf(0), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * Marks the mail read by storing the current epoch time in seconds. The Locale given to
     * Calendar does not change the epoch value.
     */
    public void readMail(long id) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("readdate", Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);

        mSqliteDatabase.update("mail", contentValues, "_id = ? AND event_slug = ?", new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});

    }

    /**
     * Returns a single mail row with the full set of columns used by the mail views.
     */
    public Cursor retrieveMailById(long message_id) {
        final String[] columns = new String[]{"_id", "name", "info", "type", "startdate", "enddate", "readdate", "createddate", "status", "local", "alarm", "to_person", "from_person", "ext_id"};
        final String where = "_id = ? AND event_slug = ?";

        return mSqliteDatabase.query("mail", columns, where, new String[]{String.valueOf(message_id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * The unqualified _id in the join resolves to person._id, because rel_ongoing_person has no
     * _id column.
     */
    public Cursor retrievePersonByOnGoingId(long ongoing_id) {
        final String queryText = "SELECT person.*  FROM person" //
                + " INNER JOIN rel_ongoing_person ON  rel_ongoing_person.person_id = _id AND rel_ongoing_person.ongoing_id = " + ongoing_id + " AND rel_ongoing_person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE person.event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " ORDER BY person.name ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the full person row for the given id within the current event.
     */
    public Cursor retrievePersonById(long person_id) {
        final String queryText = "SELECT person.*  FROM person" //
                + " WHERE person._id = " + person_id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the hyperlink row with this id in the current event.
     */
    public Cursor retrieveHyperlinkById(long hyperlink_id) {
        final String queryText = "SELECT hyperlink.*  FROM hyperlink" //
                + " WHERE hyperlink._id = " + hyperlink_id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Returns the subevent with this id in the current event.
     */
    public Cursor retrieveSubeventById(long subevent_id) {
        final String queryText = "SELECT subevent.*  FROM subevent" //
                + " WHERE subevent._id = " + subevent_id + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Unlike the other lookups, this one does not filter on the current event_slug. It matches the
     * slug column across the rows of every event.
     */
    public Cursor retrieveSubeventBySlug(String event_slug) {
        final String queryText = "SELECT * FROM subevent WHERE slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{event_slug});
    }

    /**
     * Returns the info values of a person's 'social' meta entries.
     */
    public Cursor retrieveAllSocialNetworkByPersonId(long person_id) {
        final String queryText = "SELECT info FROM meta WHERE name='social' AND mode='person' AND link=" + person_id + " AND event_slug='" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Removes the note, then its relation rows, then its 'note' attachments. No foreign keys
     * exist, so each table has to be cleaned explicitly.
     */
    public void deleteNote(Note note) {
        mSqliteDatabase.delete("note", "_id = ? AND event_slug = ?", new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});
        deleteNoteRelations(note.getId());
        deleteAttachment("note", String.valueOf(note.getId()));
    }

    /**
     * Deletes every attachment of one mode and link within the current event.
     */
    private void deleteAttachment(String mode, String link) {
        mSqliteDatabase.delete("attachment", "mode = ? AND link = ? AND event_slug = ?", new String[]{mode, link, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Deletes every relation row of one note within the current event.
     */
    private void deleteNoteRelations(long noteId) {
        mSqliteDatabase.delete("note_relation", "note_id = ? AND event_slug = ?", new String[]{String.valueOf(noteId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Updates the note's own columns, then rewrites its attachments and relations wholesale. Both
     * helpers delete first and insert the current lists, so re-saving never duplicates them.
     */
    public void updateNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("ralf_id", note.getRalfId());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());

        mSqliteDatabase.update("note", contentValues, "_id = ? AND event_slug = ?", new String[]{String.valueOf(note.getId()), AppgradeApplication.getCurrentEventSlug()});

        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
    }

    /**
     * Clears the old links first. Each key of the assoc map is a mode, and each Long in its list
     * becomes one note_relation row pointing at that linked entity.
     */
    private void createNoteRelations(Note note) {
        deleteNoteRelations(note.getId());

        for (String mode : note.getAssocHashMap().keySet()) {
            for (Long link : note.getAssocHashMap().get(mode)) {

                ContentValues contentValues = new ContentValues();

                contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
                contentValues.put("mode", mode);
                contentValues.put("link", link);
                contentValues.put("note_id", note.getId());

                mSqliteDatabase.insert("note_relation", null, contentValues);

            }
        }
    }

    /**
     * Because note._id is INTEGER PRIMARY KEY AUTOINCREMENT, insert returns that _id. It is set on
     * the note before the attachment and relation writes, because both key their rows on
     * note.getId(). If the insert fails, that id is -1.
     */
    public long createNote(Note note) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("name", note.getName());
        contentValues.put("info", note.getInfo());
        contentValues.put("sync", note.isSynced());
        contentValues.put("active", note.getActive());
        contentValues.put("pub_date", note.getPubDate());

        long noteId = mSqliteDatabase.insert("note", null, contentValues);
        note.setId(noteId);
        createAttachments("note", note.getId(), note.getPhotoArrayList());
        createNoteRelations(note);
        return noteId;
    }

    /**
     * Only notes whose active flag is 1, newest pub_date first. A null column list returns every
     * column.
     */
    public Cursor retrieveAllNotes() {
        String selection = "active = 1 AND event_slug = ?";
        String[] selectionArgs = new String[]{AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("note", null, selection, selectionArgs, null, null, "pub_date DESC");
    }

    /**
     * Returns the full note row for this id in the current event.
     */
    public Cursor retrieveNoteById(long id) {
        final String queryText = "SELECT * FROM note WHERE _id = ? AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * One row per relation mode with the number of linked entities of that mode.
     */
    public Cursor retrieveNoteAssocCount(long id) {
        final String queryText = "SELECT mode, COUNT(*) as count FROM note_relation WHERE note_id = ? AND event_slug = ? GROUP BY mode";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns each (mode, link) pair linked to the note, in unspecified order.
     */
    public Cursor retrieveNoteAssoc(long id) {
        final String queryText = "SELECT mode, link FROM note_relation WHERE note_id= ? AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Returns the _id and source of every attachment stored for the note.
     */
    public Cursor retrieveNoteAttach(long id) {
        final String queryText = "SELECT _id, source FROM attachment WHERE link = ? AND mode = ? AND event_slug = ?";
        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(id), "note", AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Replace-all semantics: deletes existing attachments for this mode and link, then inserts one
     * row per source. An empty list therefore leaves none.
     */
    private void createAttachments(String mode, long link, ArrayList<String> attachments) {
        deleteAttachment(mode, String.valueOf(link));
        for (String source : attachments) {
            createAttachment(mode, link, source);
        }
    }

    /**
     * Inserts one attachment row. type and sync are left to their column defaults or null.
     */
    private void createAttachment(String mode, long link, String source) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("event_slug", AppgradeApplication.getCurrentEventSlug());
        contentValues.put("source", source);
        contentValues.put("link", link);
        contentValues.put("mode", mode);

        mSqliteDatabase.insert("attachment", null, contentValues);
    }

    /**
     * Notes linked to one entity; mode is bound and assocId is appended to the SQL.
     */
    public Cursor retrieveNoteByEntityId(String mode, long assocId) {
        final String query = "SELECT note.*   FROM note" //
                + " INNER JOIN note_relation ON  note_relation.note_id=note._id" //
                + " AND note_relation.mode = ?" //
                + " AND note_relation.link = " + assocId //
                + " AND note_relation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" //
                + " WHERE note.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

        return mSqliteDatabase.rawQuery(query, new String[]{mode});
    }

    /**
     * Same query as retrieveCategoryByEntityId, with the parameters in the opposite order.
     */
    public Cursor retrieveCategoriesFromElement(long id, String entityName) {
        final String queryText = "SELECT category.*  FROM category INNER JOIN categoryRelation ON  categoryRelation.category_id = category._id AND categoryRelation.mode= ? AND categoryRelation.link = " + id + " AND categoryRelation.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE category.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' GROUP BY category._id ORDER BY category.name";

        return mSqliteDatabase.rawQuery(queryText, new String[]{entityName});
    }

    /**
     * Returns one webview entry with this id for the current event.
     */
    public Cursor retrieveWebviewById(long id) {
        final String[] columns = new String[]{"_id", "name", "info", "sort", "type", "mode"};
        final String where = "_id = ? AND event_slug = ?";

        return mSqliteDatabase.query("webview", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                new String[]{String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);
    }

    /**
     * An empty search becomes "%%", which matches every row whose search_ascii is not null.
     * Results are ordered by sort.
     */
    public Cursor retrieveWebviewByType(String type, String search) {
        final String[] columns = new String[]{"_id", "name", "info", "icon", "sort", "type", "search_ascii", "mode"};
        final String where = "search_ascii LIKE ? AND type = ? AND event_slug = ?";
        final String[] selectionArgs = new String[]{"%" + search + "%", type, AppgradeApplication.getCurrentEventSlug()};

        return mSqliteDatabase.query("webview", // Table to query
                columns,    // columns to return
                where,      // columns for the WHERE clause
                selectionArgs, null, null, "sort");
    }

    /**
     * types is raw SQL placed inside IN (...) and so must already be quoted, for example
     * "'news','person_post'". The contains check is a plain substring test on that text.
     */
    public Cursor retrieveEntries(String types) {
        String joinPerson = "";
        String wherePerson = "";
        if (types.contains("person_post")) {
            joinPerson = " LEFT JOIN person ON  person._id=entry.from_person"
                    + " AND person.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'";

            // Person posts are only shown while their author still exists
            wherePerson = " AND ((entry.type = 'person_post' AND person._id IS NOT NULL) OR entry.type != 'person_post')";

        }

        // Only entries already published before now are shown. Pinned entries come first by
        // pin_date, then the rest by pub_date. The like and comment totals and the current
        // participant's like come from the same joins as retrieveInteractionEntityById.
        final String rawQuery = "SELECT entry.*, like_count.count AS like_count, comment_count.count AS comment_count, bookmark.value AS bookmark_value, bookmark._id AS bookmark__id FROM entry" + joinPerson + " LEFT JOIN bookmark_count AS like_count  ON  like_count.link = entry._id AND like_count.mode = 'entry' AND like_count.type = 'like' AND like_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LEFT JOIN bookmark_count AS comment_count  ON  comment_count.link = entry._id AND comment_count.mode = 'entry' AND comment_count.type = 'comment' AND comment_count.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' LEFT JOIN bookmark ON  bookmark.link = entry._id AND bookmark.mode = 'entry' AND bookmark.type = 'like' AND bookmark.from_person = " + User.getParticipantId() + " AND bookmark.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' WHERE entry.type IN (" + types + ") AND entry.pub_date < " + Calendar.getInstance().getTimeInMillis() / 1000 + " AND entry.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'" + wherePerson + " GROUP BY entry._id ORDER BY entry.pin_date DESC, entry.pub_date DESC";

        return mSqliteDatabase.rawQuery(rawQuery, null);
    }

    /**
     * Returns the hyperlinks attached to one entity, given by mode and link, for the current
     * event.
     */
    public Cursor retrieveHyperlinksByEntityId(String entity, long id) {
        final String[] columns = new String[]{"_id", "icon", "name", "url"};
        final String where = "mode =? AND link =? AND event_slug = ?";

        return mSqliteDatabase.query("hyperlink", columns, where, new String[]{entity, String.valueOf(id), AppgradeApplication.getCurrentEventSlug()}, null, null, null);

    }

    /**
     * Static and reads the shared field directly, so it only works after getInstance has opened
     * the database. It updates an existing (type, slug) row and inserts nothing, so a type with no
     * row stays unrecorded.
     */
    public static void updateLastUpdateForTable(String tableName, long lastUpdate) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("lastUpdate", lastUpdate);
            mSqliteDatabase.update("updateTable", contentValues, "type = ? AND event_slug = ?", new String[]{tableName, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Reassigns bookmarks stored with from_person 0 to the current participant id.
     * removeUserIdFromBookmarks below performs the reverse step.
     */
    public void updateUserIdFromBookmarks() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", User.getParticipantId());
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?", new String[]{"0", AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * Resets the current participant's bookmarks back to from_person "0". The text value is stored
     * in an INTEGER column and converted by affinity, so updateUserIdFromBookmarks can match it
     * again.
     */
    public void removeUserIdFromBookmarks() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("from_person", "0");
        mSqliteDatabase.update("bookmark", contentValues, "from_person =? AND event_slug =?", new String[]{String.valueOf(User.getParticipantId()), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * LIMIT 1 after ORDER BY sort returns only the lowest-sorted menu of this type.
     */
    public Cursor retrieveFirstMenu(String type) {
        final String rawQuery = "SELECT mode,link FROM menu WHERE type = ? AND event_slug = ?  ORDER BY sort LIMIT 1 ";

        return mSqliteDatabase.rawQuery(rawQuery, new String[]{type, AppgradeApplication.getCurrentEventSlug()});
    }


    /**
     * Takes the slug as an argument, so it can check an event other than the current one.
     */
    public boolean hasMenuByEventSlug(String eventSlug) {
        final String query = "SELECT * FROM menu WHERE menu.event_slug = ?";
        Cursor cursor = mSqliteDatabase.rawQuery(query, new String[]{eventSlug});
        final int size = cursor.getCount();
        cursor.close();
        return size > 0;
    }

    /**
     * Menu entries whose link equals the given value, for the current event.
     */
    public Cursor retrieveMenuByLink(String link) {
        return mSqliteDatabase.rawQuery("SELECT * FROM menu WHERE link=? AND event_slug =?", new String[]{link, AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * App-level resources are meta rows with mode 'app' and link '0'. Returns "" when no row
     * exists, and null when the row's info is NULL.
     */
    public String retrieveResource(String name, String eventSlug) {
        String info = "";
        Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta WHERE mode = ?  AND link =?  AND name =?  AND event_slug =?", new String[]{"app", "0", name, eventSlug});
        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }
        cursor.close();
        return info;
    }

    /**
     * Sessions owned by one company, sorted by name.
     */
    public Cursor retrieveOnGoingsByCompanyId(long companyId) {
        final String queryText = "SELECT * FROM ongoing WHERE company = ? AND event_slug = ? ORDER BY name ASC";

        return mSqliteDatabase.rawQuery(queryText, new String[]{String.valueOf(companyId), AppgradeApplication.getCurrentEventSlug()});
    }

    /**
     * The unqualified company column resolves to product.company, because attachment has no such
     * column. GROUP BY keeps one row per product when several thumbnails exist.
     */
    public Cursor retrieveProductsByCompanyId(long companyId) {
        final String queryText = "SELECT product.*, attachment.source AS attachment_source" //
                + " FROM product" //

                + " LEFT JOIN attachment" //
                + " ON  attachment.link = product._id" //
                + " AND attachment.type = 'thumbnail'" //
                + " AND attachment.mode = 'product'" //
                + " AND attachment.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"

                + " WHERE company = " + companyId //
                + " AND product.event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "'"

                + " GROUP BY product._id" //
                + " ORDER BY product.name COLLATE LOCALIZED ASC";

        return mSqliteDatabase.rawQuery(queryText, null);
    }

    /**
     * Looks up one entity_meta value by entity, id and key. Returns "" when absent and null when
     * the stored info is NULL.
     */
    public String retrieveMeta(String entity, long entityId, String metaKey) {
        String info = "";


        Cursor cursor = mSqliteDatabase.rawQuery("SELECT * FROM meta" //
                + " WHERE mode = ? " //
                + " AND link =? " //
                + " AND name =? " //
                + " AND type =? " //
                + " AND event_slug =?" //
                , new String[]{entity, String.valueOf(entityId), metaKey, "entity_meta", AppgradeApplication.getCurrentEventSlug()});

        if (cursor.moveToFirst()) {
            info = cursor.getString(cursor.getColumnIndex("info"));
        }

        cursor.close();

        return info;
    }


    /**
     * entityName is pasted in as a table name, which must have _id, name, type and event_slug
     * columns.
     */
    public Cursor retrieveByTableAndId(String entityName, long entityId) {
        String query = "SELECT _id,name, type FROM " + entityName + " WHERE _id = " + entityId + " AND event_slug = '" + AppgradeApplication.getCurrentEventSlug() + "' ";
        return mSqliteDatabase.rawQuery(query, null);
    }

    /**
     * Owns the schema: creates it on a fresh install and migrates older files.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Database file name in the app's private storage.
         */
        private static final String DATABASE_NAME = "database.db";

        public DatabaseHelper() {
            // Uses the application context so the helper holds no shorter-lived context.
            super(AppgradeApplication.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when the file does not exist yet. It builds the latest schema directly and
         * skips every migration step, so a schema change must go both into createAllTables and
         * into a new version step.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }

        /**
         * Steps are cumulative and ordered: a file at version 10 runs steps 11 through 22 in
         * sequence, each on top of the previous result. SQLiteOpenHelper runs this inside a
         * transaction, so a thrown exception rolls the whole upgrade back.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Records each old-to-new version transition in the debug log.
            Log.d("30984582", oldVersion + " -> " + newVersion);
            if (oldVersion < 3)
                DatabaseVersion3.update(db);

            if (oldVersion < 4)
                DatabaseVersion4.update(db);

            if (oldVersion < 5)
                DatabaseVersion5.update(db);

            if (oldVersion < 6) {
                DatabaseVersion6.update(db);
            }

            if (oldVersion < 7) {
                DatabaseVersion7.update(db);
            }

            if (oldVersion < 8) {
                DatabaseVersion8.update(db);
            }

            if (oldVersion < 9) {
                DatabaseVersion9.update(db);
            }

            if (oldVersion < 10) {
                DatabaseVersion10.update(db);
            }

            if (oldVersion < 11) {
                DatabaseVersion11.update(db);
            }

            if (oldVersion < 12) {
                DatabaseVersion12.update(db);
            }

            if (oldVersion < 13) {
                // This step also receives oldVersion, so it can vary its work by starting version.
                DatabaseVersion13.update(db, oldVersion);
            }

            if (oldVersion < 14) {
                DatabaseVersion14.update(db);
            }

            if (oldVersion < 15) {
                DatabaseVersion15.update(db);
            }

            if (oldVersion < 16) {
                DatabaseVersion16.update(db);
            }

            if (oldVersion < 17) {
                DatabaseVersion17.update(db);
            }

            if (oldVersion < 18) {
                DatabaseVersion18.update(db);
            }

            if (oldVersion < 19) {
                DatabaseVersion19.update(db);
            }

            if (oldVersion < 20) {
                DatabaseVersion20.update(db);
            }

            if (oldVersion < 21) {
                DatabaseVersion21.update(db);
            }

            if (oldVersion < 22) {
                DatabaseVersion22.update(db);
            }
        }


        /**
         * Public and static so other code can rebuild the tables on any database handle. Most
         * content tables use (_id, event_slug) as the primary key, which lets the same id exist
         * once per event.
         */
        public static void createAllTables(SQLiteDatabase db) {
            // Holds one last-sync timestamp per data type and event, read and written by
            // retrieveLastUpdateForType and updateLastUpdateForTable.
            final String CREATE_DATABASE_UPDATE_TABLE = "CREATE TABLE updateTable (event_slug TEXT,type TEXT NOT NULL,lastUpdate INTEGER NOT NULL,PRIMARY KEY (type,event_slug) )";
            final String CREATE_COMPANY_TABLE = "CREATE TABLE company (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT NOT NULL,info TEXT,address TEXT,phone TEXT,email TEXT,site TEXT,photo TEXT,search_ascii TEXT,product_count INTEGER,company_place_name TEXT,premium INTEGER DEFAULT 0,note INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_CATEGORY_TABLE = "CREATE TABLE category (_id INTEGER,event_slug TEXT,ext_id TEXT,name TEXT,parent INTEGER,info TEXT,PRIMARY KEY (_id,event_slug) )";
            // Uses an autoincrement surrogate key, so nothing stops the same category-to-entity
            // link from being stored twice. This is one reason list queries group by entity id.
            final String CREATE_CATEGORY_RELATION_TABLE = "CREATE TABLE categoryRelation (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,category_id INTEGER,link TEXT,mode TEXT)";
            final String CREATE_ONGOING_TABLE = "CREATE TABLE ongoing (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,startdate INTEGER DEFAULT 0,enddate INTEGER DEFAULT 0,search_ascii TEXT,ongoing_place_name TEXT,slido TEXT,alarm INTEGER DEFAULT 0,company INTEGER, place INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_PERSON_TABLE = "CREATE TABLE person (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,job_title TEXT, headline TEXT, phone TEXT, premium INTEGER DEFAULT 0, mail TEXT, company INTEGER, company_name TEXT, attending_start_time TEXT,attending_end_time TEXT,is_available_for_meeting TEXT,search_ascii TEXT,photo TEXT,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_PERSON_ONGOING_RELATION_TABLE = "CREATE TABLE rel_ongoing_person (ongoing_id INTEGER NOT NULL,person_id INTEGER NOT NULL,ongoing_type TEXT,event_slug TEXT,PRIMARY KEY (ongoing_id, person_id,event_slug) )";
            final String CREATE_PLACE_TABLE = "CREATE TABLE place (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,x INTEGER,y INTEGER,width INTEGER,height INTEGER,floor INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_COMPANY_PLACE_RELATION_TABLE = "CREATE TABLE rel_company_place (company_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (company_id, place_id,event_slug) ) ";
            final String CREATE_PERSON_PLACE_RELATION_TABLE = "CREATE TABLE rel_person_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ";
            final String CREATE_ENTRY_PLACE_RELATION_TABLE = "CREATE TABLE rel_entry_place (ongoing_id INTEGER NOT NULL,place_id INTEGER NOT NULL,event_slug TEXT,PRIMARY KEY (ongoing_id, place_id,event_slug) ) ";
            final String CREATE_ADVERTISEMENT_TABLE = "CREATE TABLE advertisement (_id INTEGER,event_slug TEXT,mode TEXT,link TEXT,photo TEXT,type TEXT,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_PRODUCT_TABLE = "CREATE TABLE product (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,cod TEXT,brand TEXT,sort TEXT,product_place_name TEXT,premium INTEGER DEFAULT 0,search_ascii TEXT,ongoing INTEGER DEFAULT 0,place INTEGER DEFAULT 0,company INTEGER DEFAULT 0,person INTEGER DEFAULT 0,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_ATTACHMENT_TABLE = "CREATE TABLE attachment (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,type TEXT,source TEXT,mode TEXT,link INTEGER NOT NULL,sync INTEGER DEFAULT 0)";
            final String CREATE_NOTE_TABLE = "CREATE TABLE note (_id INTEGER PRIMARY KEY AUTOINCREMENT,ralf_id INTEGER,event_slug TEXT,sync INTEGER DEFAULT 0,active INTEGER,pub_date INTEGER DEFAULT 0,type TEXT,name TEXT,info TEXT)";
            final String CREATE_NOTE_RELATION_TABLE = "CREATE TABLE note_relation (_id INTEGER PRIMARY KEY AUTOINCREMENT,event_slug TEXT,note_id INTEGER,mode TEXT,link TEXT)";
            final String CREATE_ENTRY_TABLE = "CREATE TABLE entry (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,type TEXT,mode TEXT,link TEXT,language TEXT,image TEXT,from_person INTEGER,pub_date INTEGER,pin_date INTEGER,premium INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_WEBVIEW_TABLE = "CREATE TABLE webview (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,icon TEXT,sort INTEGER,search_ascii TEXT,mode TEXT,PRIMARY KEY (_id,event_slug) )";
            // The key (mode, link, name, event_slug) allows one value per name for each entity and
            // event. retrieveMeta and retrieveResource rely on that when reading only the first
            // row.
            final String CREATE_META_TABLE = "CREATE TABLE meta (_id INTEGER,event_slug TEXT,type TEXT,name TEXT,info TEXT,sort INTEGER,mode TEXT,link TEXT, PRIMARY KEY (mode, link,name,event_slug) )";
            final String CREATE_MAIL_TABLE = "CREATE TABLE mail (_id INTEGER,event_slug TEXT,type TEXT,ext_id TEXT,name TEXT,info TEXT,createddate TEXT,startdate TEXT,enddate TEXT,local TEXT,from_person INTEGER DEFAULT 0,to_person INTEGER DEFAULT 0,status INTEGER,parent INTEGER DEFAULT 0,alarm INTEGER DEFAULT 0,readdate TEXT,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_MENU_TABLE = "CREATE TABLE menu (_id INTEGER,event_slug TEXT,name TEXT,info TEXT,mode TEXT,link TEXT,type TEXT,icon TEXT,sort INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_HYPERLINK_TABLE = "CREATE TABLE hyperlink (_id INTEGER,event_slug TEXT,name TEXT,url TEXT,mode TEXT,link TEXT,icon TEXT,PRIMARY KEY (_id,event_slug) )";
            // Declares no primary key, so duplicate bookmarks are possible. Updates and deletes
            // match on the natural key instead.
            final String CREATE_BOOKMARK_TABLE = "CREATE TABLE bookmark (_id INTEGER,event_slug TEXT,ext_id TEXT,active INTEGER,name TEXT,info TEXT,type TEXT,value TEXT NOT NULL,last_update INTEGER,sync INTEGER DEFAULT 0,mode TEXT NOT NULL,link TEXT NOT NULL,pub_date INTEGER,from_person INTEGER)";
            // The composite key lets updateBookmarkCount replace a count in place.
            final String CREATE_BOOKMARK_COUNT_TABLE = "CREATE TABLE bookmark_count (type TEXT,count INTEGER,mode TEXT,link TEXT,event_slug TEXT, PRIMARY KEY (type, mode, link, event_slug))";
            final String CREATE_SUBEVENT_TABLE = "CREATE TABLE subevent (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,name TEXT,info TEXT,slug TEXT,timezone TEXT,start_time INTEGER,end_time INTEGER,pub_time INTEGER,address TEXT,search_ascii TEXT,user_level INTEGER,restricted INTEGER,register_enable INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_QUESTION_TABLE = "CREATE TABLE question (_id INTEGER,event_slug TEXT,ext_id TEXT,type TEXT,mode TEXT,link TEXT,info TEXT,pub_date INTEGER,status INTEGER,premium INTEGER,from_person INTEGER,PRIMARY KEY (_id,event_slug) )";
            final String CREATE_PARTICIPANT_AGENDA_TABLE = "CREATE TABLE participant_agenda (_id INTEGER,event_slug TEXT,id INTEGER,object_id INTEGER,object_type_id INTEGER,name TEXT,type TEXT,person_id INTEGER,startdate INTEGER,enddate INTEGER,recorddate INTEGER,PRIMARY KEY (_id,event_slug) )";

            // None of the statements reference another table, so their order does not matter.
            db.execSQL(CREATE_DATABASE_UPDATE_TABLE);
            db.execSQL(CREATE_COMPANY_TABLE);
            db.execSQL(CREATE_CATEGORY_TABLE);
            db.execSQL(CREATE_CATEGORY_RELATION_TABLE);
            db.execSQL(CREATE_ONGOING_TABLE);
            db.execSQL(CREATE_PERSON_TABLE);
            db.execSQL(CREATE_PERSON_ONGOING_RELATION_TABLE);
            db.execSQL(CREATE_PLACE_TABLE);
            db.execSQL(CREATE_COMPANY_PLACE_RELATION_TABLE);
            db.execSQL(CREATE_PERSON_PLACE_RELATION_TABLE);
            db.execSQL(CREATE_ENTRY_PLACE_RELATION_TABLE);
            db.execSQL(CREATE_ADVERTISEMENT_TABLE);
            db.execSQL(CREATE_PRODUCT_TABLE);
            db.execSQL(CREATE_ATTACHMENT_TABLE);
            db.execSQL(CREATE_NOTE_TABLE);
            db.execSQL(CREATE_NOTE_RELATION_TABLE);
            db.execSQL(CREATE_ENTRY_TABLE);
            db.execSQL(CREATE_WEBVIEW_TABLE);
            db.execSQL(CREATE_META_TABLE);
            db.execSQL(CREATE_MAIL_TABLE);
            db.execSQL(CREATE_MENU_TABLE);
            db.execSQL(CREATE_HYPERLINK_TABLE);
            db.execSQL(CREATE_BOOKMARK_TABLE);
            db.execSQL(CREATE_BOOKMARK_COUNT_TABLE);
            db.execSQL(CREATE_SUBEVENT_TABLE);
            db.execSQL(CREATE_QUESTION_TABLE);
            db.execSQL(CREATE_PARTICIPANT_AGENDA_TABLE);
        }
    }
}
